// Stand-in for Minecraft's MainWindow: a fixed 854x480 window at GUI scale 2 (427x240 scaled); no
// real window is opened.
package net.minecraft.client;

public class MainWindow {
    private final int framebufferWidth = 854;
    private final int framebufferHeight = 480;
    private final double guiScaleFactor = 2.0D;

    public long func_198092_i() {
        return 0L;
    }

    public int func_198091_l() {
        return framebufferHeight;
    }

    public double func_198100_s() {
        return guiScaleFactor;
    }

    public int func_198107_o() {
        return (int) (framebufferWidth / guiScaleFactor);
    }

    public int func_198087_p() {
        return (int) (framebufferHeight / guiScaleFactor);
    }
}
