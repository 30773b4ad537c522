// Stand-in for Minecraft's IFormattableTextComponent: a component whose style and siblings can be changed.
package net.minecraft.util.text;

import java.util.function.UnaryOperator;

public interface IFormattableTextComponent extends ITextComponent {
    IFormattableTextComponent func_230530_a_(Style style);

    IFormattableTextComponent func_230529_a_(ITextComponent sibling);

    default IFormattableTextComponent func_240700_a_(UnaryOperator<Style> modifier) {
        return func_230530_a_(modifier.apply(func_150256_b()));
    }

    default IFormattableTextComponent func_240699_a_(TextFormatting formatting) {
        return func_230530_a_(func_150256_b().func_240712_a_(formatting));
    }

    default IFormattableTextComponent func_240701_a_(TextFormatting... formattings) {
        Style style = func_150256_b();
        for (TextFormatting formatting : formattings) style = style.func_240712_a_(formatting);
        return func_230530_a_(style);
    }
}
