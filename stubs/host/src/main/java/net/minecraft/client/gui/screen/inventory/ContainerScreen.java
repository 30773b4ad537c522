// Stand-in for Minecraft's ContainerScreen: a screen over a container, with the panel size and
// position and where its two titles go; it draws its background layer, buttons and foreground
// layer in that order (the titles reach the font renderer, which records them); a click on a slot
// goes to the player controller.
package net.minecraft.client.gui.screen.inventory;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.gui.IHasContainer;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.container.ClickType;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.Slot;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;

public abstract class ContainerScreen<T extends Container> extends Screen implements IHasContainer<T> {
    protected int field_146999_f = 176;
    protected int field_147000_g = 166;
    protected int field_238742_p_;
    protected int field_238743_q_;
    protected int field_238744_r_;
    protected int field_238745_s_;
    protected final T field_147002_h;
    protected final PlayerInventory field_213127_e;
    protected final ITextComponent field_213128_w;
    protected int field_147003_i;
    protected int field_147009_r;

    public ContainerScreen(T container, PlayerInventory inventory, ITextComponent title) {
        super(title);
        this.field_147002_h = container;
        this.field_213127_e = inventory;
        this.field_213128_w = new TranslationTextComponent("container.inventory");
        this.field_238742_p_ = 8;
        this.field_238743_q_ = 6;
        this.field_238744_r_ = 8;
        this.field_238745_s_ = this.field_147000_g - 94;
    }

    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        this.field_147003_i = (this.field_230708_k_ - this.field_146999_f) / 2;
        this.field_147009_r = (this.field_230709_l_ - this.field_147000_g) / 2;
    }

    /**
     * No slots, items, highlights or held stack are drawn here, unlike Minecraft.
     */
    @Override
    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        func_230450_a_(matrixStack, partialTicks, mouseX, mouseY);
        super.func_230430_a_(matrixStack, mouseX, mouseY, partialTicks);
        matrixStack.func_227860_a_();
        matrixStack.func_227861_a_(field_147003_i, field_147009_r, 0.0D);
        func_230451_b_(matrixStack, mouseX, mouseY);
        matrixStack.func_227865_b_();
    }

    protected abstract void func_230450_a_(MatrixStack matrixStack, float partialTicks, int mouseX, int mouseY);

    protected void func_230451_b_(MatrixStack matrixStack, int mouseX, int mouseY) {
        field_230712_o_.func_243248_b(matrixStack, field_230704_d_, field_238742_p_, field_238743_q_, 4210752);
        field_230712_o_.func_243248_b(matrixStack, field_213128_w, field_238744_r_, field_238745_s_, 4210752);
    }

    /**
     * This draws nothing; Minecraft shows the hovered slot's item tooltip when the cursor holds no
     * stack.
     */
    protected void func_230459_a_(MatrixStack matrixStack, int mouseX, int mouseY) {
    }

    /** A click on a slot goes to the player controller (shift-click moves the stack); elsewhere to the children. */
    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        // Slots are tried before the children here; Minecraft asks the children first and throws
        // the held stack when the click is outside the panel.
        for (Slot slot : field_147002_h.field_75151_b) {
            double x = mouseX - field_147003_i - slot.field_75223_e;
            double y = mouseY - field_147009_r - slot.field_75221_f;
            if (x >= -1 && x < 17 && y >= -1 && y < 17) {
                field_230706_i_.field_71442_b.func_187098_a(field_147002_h.field_75152_c, slot.field_75222_d, button,
                        func_231173_s_() ? ClickType.QUICK_MOVE : ClickType.PICKUP, field_230706_i_.field_71439_g);
                return true;
            }
        }
        return super.func_231044_a_(mouseX, mouseY, button);
    }

    @Override
    public T func_212873_a_() {
        return field_147002_h;
    }

    @Override
    public boolean func_231177_au__() {
        return false;
    }
}
