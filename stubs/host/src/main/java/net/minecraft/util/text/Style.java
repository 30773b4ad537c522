// Stand-in for Minecraft's Style: an immutable colour, formatting flags and click/hover events; setters return copies.
package net.minecraft.util.text;

import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;

public class Style {
    public static final Style field_240709_b_ = new Style(null, false, false, false, false, false, null, null);

    /**
     * Unlike Minecraft's Style, this one holds no insertion text or font, so neither is kept,
     * copied or serialized.
     */
    final Color color;
    final boolean bold;
    final boolean italic;
    final boolean underlined;
    final boolean strikethrough;
    final boolean obfuscated;
    final ClickEvent clickEvent;
    final HoverEvent hoverEvent;

    Style(Color color, boolean bold, boolean italic, boolean underlined, boolean strikethrough, boolean obfuscated,
            ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public Style func_240715_a_(ClickEvent event) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, event, hoverEvent);
    }

    public Style func_240716_a_(HoverEvent event) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, event);
    }

    public Style func_240712_a_(TextFormatting formatting) {
        return switch (formatting) {
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true, clickEvent, hoverEvent);
            case BOLD -> new Style(color, true, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated, clickEvent, hoverEvent);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated, clickEvent, hoverEvent);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
            case RESET -> field_240709_b_;
            default -> new Style(Color.of(formatting), bold, italic, underlined, strikethrough, obfuscated,
                    clickEvent, hoverEvent);
        };
    }
}
