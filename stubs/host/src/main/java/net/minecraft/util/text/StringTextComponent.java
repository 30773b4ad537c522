// Stand-in for Minecraft's StringTextComponent: a component holding literal text.
package net.minecraft.util.text;

/**
 * Unlike Minecraft's StringTextComponent, which counts two components equal when text, style and
 * siblings match, this stub keeps Object's identity equals.
 */
public class StringTextComponent extends TextComponent {
    public static final ITextComponent field_240750_d_ = new StringTextComponent("");

    private final String text;

    public StringTextComponent(String text) {
        this.text = text;
    }

    @Override
    String contents() {
        return text;
    }

    @Override
    TextComponent copyRaw() {
        return new StringTextComponent(text);
    }
}
