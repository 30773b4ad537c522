// Stand-in for Minecraft's IReorderingProcessor: one line of laid-out text for the font renderer.
package net.minecraft.util;

@FunctionalInterface
public interface IReorderingProcessor {
    String text();

    static IReorderingProcessor of(String text) {
        return () -> text;
    }

    static String toPlainString(IReorderingProcessor line) {
        return line.text();
    }
}
