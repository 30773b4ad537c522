// Stand-in for Minecraft's FontRenderer: every character is 6 px wide and lines are 9 px high;
// draw calls draw nothing and record the drawn text, in order, for the client to print.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.util.IReorderingProcessor;
import net.minecraft.util.text.ITextComponent;

public class FontRenderer {
    private static final int CHAR_WIDTH = 6;

    public final int field_78288_b = 9;
    private final List<String> drawn = new ArrayList<>();

    public int func_78256_a(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int func_238405_a_(MatrixStack matrixStack, String text, float x, float y, int color) {
        return record(text, x);
    }

    public int func_238421_b_(MatrixStack matrixStack, String text, float x, float y, int color) {
        return record(text, x);
    }

    public int func_243248_b(MatrixStack matrixStack, ITextComponent text, float x, float y, int color) {
        return record(text.getString(), x);
    }

    public int func_238422_b_(MatrixStack matrixStack, IReorderingProcessor text, float x, float y, int color) {
        return record(text.text(), x);
    }

    /**
     * Cuts by character count, so a width of 20 keeps 3 characters; Minecraft cuts by measured
     * glyph widths.
     */
    public String func_238412_a_(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        return text.length() <= chars ? text : text.substring(0, chars);
    }

    /**
     * The lines are plain text here; Minecraft's wrapped lines keep the component's styles.
     */
    public List<IReorderingProcessor> func_238425_b_(ITextComponent text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<IReorderingProcessor> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                while (word.length() > perLine) {
                    if (line.length() > 0) {
                        lines.add(IReorderingProcessor.of(line.toString()));
                        line.setLength(0);
                    }
                    lines.add(IReorderingProcessor.of(word.substring(0, perLine)));
                    word = word.substring(perLine);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(IReorderingProcessor.of(line.toString()));
                    line.setLength(0);
                } else if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(IReorderingProcessor.of(line.toString()));
        }
        return lines;
    }

    /** The text drawn since the list was last cleared, oldest first; the client clears it. */
    public List<String> drawnText() {
        return drawn;
    }

    private int record(String text, float x) {
        drawn.add(text);
        return (int) x + func_78256_a(text);
    }
}
