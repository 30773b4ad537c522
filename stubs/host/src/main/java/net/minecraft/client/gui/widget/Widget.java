// Stand-in for Minecraft's Widget: a rectangle on a screen with its message, active, visible and
// focus flags; rendering draws its message through the font renderer, which records it.
package net.minecraft.client.gui.widget;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.client.gui.IGuiEventListener;
import net.minecraft.util.text.ITextComponent;

public abstract class Widget extends AbstractGui implements IGuiEventListener {
    public int field_230690_l_;
    public int field_230691_m_;
    protected int field_230688_j_;
    protected int field_230689_k_;
    public boolean field_230693_o_ = true;
    public boolean field_230694_p_ = true;
    private ITextComponent message;
    private boolean focused;

    public Widget(int x, int y, int width, int height, ITextComponent title) {
        this.field_230690_l_ = x;
        this.field_230691_m_ = y;
        this.field_230688_j_ = width;
        this.field_230689_k_ = height;
        this.message = title;
    }

    public ITextComponent func_230458_i_() {
        return message;
    }

    public boolean func_230999_j_() {
        return focused;
    }

    protected void func_230996_d_(boolean focused) {
        this.focused = focused;
    }

    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        if (field_230694_p_) {
            func_230431_b_(matrixStack, mouseX, mouseY, partialTicks);
        }
    }

    /**
     * Minecraft also draws the button texture; here only the message is drawn.
     */
    public void func_230431_b_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        func_238471_a_(matrixStack, Minecraft.func_71410_x().field_71466_p, message.getString(),
                field_230690_l_ + field_230688_j_ / 2, field_230691_m_ + (field_230689_k_ - 8) / 2,
                field_230693_o_ ? 0xFFFFFF : 0xA0A0A0);
    }

    public void func_230982_a_(double mouseX, double mouseY) {
    }

    @Override
    public boolean func_231047_b_(double mouseX, double mouseY) {
        return field_230693_o_ && field_230694_p_ && mouseX >= field_230690_l_ && mouseY >= field_230691_m_
                && mouseX < field_230690_l_ + field_230688_j_ && mouseY < field_230691_m_ + field_230689_k_;
    }

    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        if (button == 0 && func_231047_b_(mouseX, mouseY)) {
            func_230982_a_(mouseX, mouseY);
            return true;
        }
        return false;
    }
}
