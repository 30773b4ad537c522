// Stand-in for Minecraft's Color: a text colour as RGB, named when it is one of the 16 chat colours.
package net.minecraft.util.text;

import java.util.Locale;

public final class Color {
    final int value;
    final String name;

    private Color(int value, String name) {
        this.value = value;
        this.name = name;
    }

    static Color of(TextFormatting formatting) {
        return new Color(formatting.color, formatting.name().toLowerCase(Locale.ROOT));
    }

    static Color parse(String text) {
        if (text.startsWith("#")) return new Color(Integer.parseInt(text.substring(1), 16), null);
        TextFormatting formatting = TextFormatting.valueOf(text.toUpperCase(Locale.ROOT));
        if (formatting.color == null) throw new IllegalArgumentException("Not a colour: " + text);
        return of(formatting);
    }

    String serialize() {
        return name != null ? name : String.format("#%06X", value);
    }
}
