// Stand-in for Minecraft's TextFieldWidget: a one-line text input with its text, length limit,
// colours, suggestion and change listener; typed characters are appended and backspace removes the
// last one. Rendering draws its text through the font renderer, which records it.
package net.minecraft.client.gui.widget;

import java.util.function.Consumer;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.util.text.ITextComponent;

public class TextFieldWidget extends Widget {
    private final FontRenderer fontRenderer;
    private String text = "";
    private int maxStringLength = 32;
    private int cursorCounter;
    private boolean enableBackgroundDrawing = true;
    private int enabledColor = 14737632;
    private int disabledColor = 7368816;
    private String suggestion;
    private Consumer<String> responder;

    public TextFieldWidget(FontRenderer font, int x, int y, int width, int height, ITextComponent title) {
        super(x, y, width, height, title);
        this.fontRenderer = font;
    }

    public void func_212954_a(Consumer<String> responder) {
        this.responder = responder;
    }

    public void func_146178_a() {
        cursorCounter++;
    }

    /**
     * The listener hears only a change, with the cut text; Minecraft calls it on every accepted
     * set and passes the uncut value.
     */
    public void func_146180_a(String value) {
        String next = value.length() > maxStringLength ? value.substring(0, maxStringLength) : value;
        if (!next.equals(text)) {
            text = next;
            if (responder != null) {
                responder.accept(text);
            }
        }
    }

    public String func_146179_b() {
        return text;
    }

    public void func_146203_f(int length) {
        this.maxStringLength = length;
        if (text.length() > length) {
            func_146180_a(text.substring(0, length));
        }
    }

    public void func_146185_a(boolean enableBackgroundDrawing) {
        this.enableBackgroundDrawing = enableBackgroundDrawing;
    }

    public void func_146193_g(int color) {
        this.enabledColor = color;
    }

    public void func_146204_h(int color) {
        this.disabledColor = color;
    }

    public void func_195612_c(String suggestion) {
        this.suggestion = suggestion;
    }

    public void func_146195_b(boolean focused) {
        func_230996_d_(focused);
    }

    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        if (!field_230694_p_) {
            return false;
        }
        boolean inside = mouseX >= field_230690_l_ && mouseX < field_230690_l_ + field_230688_j_
                && mouseY >= field_230691_m_ && mouseY < field_230691_m_ + field_230689_k_;
        func_146195_b(inside);
        return inside && button == 0;
    }

    @Override
    public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
        if (!func_230999_j_() || !field_230693_o_) {
            return false;
        }
        // Only backspace is handled; Minecraft's field also takes delete, arrow, home and end keys
        // and the copy, cut, paste and select-all shortcuts.
        if (keyCode == 259) {
            if (!text.isEmpty()) {
                func_146180_a(text.substring(0, text.length() - 1));
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean func_231042_a_(char codePoint, int modifiers) {
        if (!func_230999_j_() || !field_230693_o_ || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') {
            return false;
        }
        if (text.length() < maxStringLength) {
            func_146180_a(text + codePoint);
        }
        return true;
    }

    @Override
    public void func_230431_b_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        String shown = text.isEmpty() && suggestion != null ? suggestion : text;
        if (shown.isEmpty()) {
            return;
        }
        fontRenderer.func_238405_a_(matrixStack, shown, field_230690_l_ + (enableBackgroundDrawing ? 4 : 0),
                field_230691_m_ + (field_230689_k_ - 8) / 2, field_230693_o_ ? enabledColor : disabledColor);
    }
}
