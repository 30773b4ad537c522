// Stand-in for Minecraft's TextComponent: the shared base holding a component's style and siblings.
package net.minecraft.util.text;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub has no equals or hashCode, so components compare by identity, unlike Minecraft's,
 * which compare style and siblings.
 */
public abstract class TextComponent implements IFormattableTextComponent {
    final List<ITextComponent> siblings = new ArrayList<>();
    private Style style = Style.field_240709_b_;

    abstract String contents();

    abstract TextComponent copyRaw();

    @Override
    public Style func_150256_b() {
        return style;
    }

    @Override
    public IFormattableTextComponent func_230530_a_(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public IFormattableTextComponent func_230529_a_(ITextComponent sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public IFormattableTextComponent func_230532_e_() {
        TextComponent copy = copyRaw();
        copy.style = style;
        for (ITextComponent sibling : siblings) copy.siblings.add(sibling.func_230532_e_());
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(contents());
        for (ITextComponent sibling : siblings) text.append(sibling.getString());
        return text.toString();
    }
}
