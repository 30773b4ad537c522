// Stand-in for Minecraft's FolderName: a folder inside the world folder.
package net.minecraft.world.storage;

public class FolderName {
    public static final FolderName field_237246_b_ = new FolderName("stats");
    public static final FolderName field_237247_c_ = new FolderName("playerdata");

    private final String fileName;

    public FolderName(String fileName) {
        this.fileName = fileName;
    }

    public String func_237255_a_() {
        return fileName;
    }
}
