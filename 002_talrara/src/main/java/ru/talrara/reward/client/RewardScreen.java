/*
 * Draws the rewards container as a three-row chest. The background is built from two pieces of the
 * chest texture, and the label area shows one of two translated lines depending on whether the
 * first 27 slots hold anything.
 */
package ru.talrara.reward.client;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.gui.screen.inventory.ContainerScreen;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;

import ru.talrara.reward.RewardContainer;

/** Three-row chest screen for the rewards container, drawn from the generic chest texture. */
public final class RewardScreen extends ContainerScreen<RewardContainer> {
    private static final ResourceLocation CHEST_TEXTURE =
            new ResourceLocation("textures/gui/container/generic_54.png");

    public RewardScreen(RewardContainer menu, PlayerInventory inventory, ITextComponent title) {
        super(menu, inventory, title);
        // 168 is the height of the two background pieces drawn below, 71 + 97 pixels. 74 is also
        // the y at which the empty or hint line is drawn.
        this.field_147000_g = 168;
        this.field_238745_s_ = 74;
    }

    @Override
    public void func_230430_a_(MatrixStack matrices, int mouseX, int mouseY, float partialTicks) {
        // func_230446_a_ runs before the superclass pass and func_230459_a_ runs after it, so what
        // they draw sits beneath and above the container contents.
        this.func_230446_a_(matrices);
        super.func_230430_a_(matrices, mouseX, mouseY, partialTicks);
        this.func_230459_a_(matrices, mouseX, mouseY);
    }

    @Override
    protected void func_230451_b_(MatrixStack matrices, int mouseX, int mouseY) {
        this.field_230712_o_.func_243248_b(matrices, this.field_230704_d_, 8, 6, 0x404040);
        // Only the first 27 slots are checked, and the container must have at least that many or
        // subList throws.
        ITextComponent empty = ((RewardContainer) this.field_147002_h).field_75151_b.subList(0, 27).stream()
                .allMatch(slot -> !slot.func_75216_d())
                ? new TranslationTextComponent("screen.talrara.rewards.empty")
                : new TranslationTextComponent("screen.talrara.rewards.hint");
        this.field_230712_o_.func_243248_b(matrices, empty, 8, this.field_238745_s_, 0x404040);
    }

    @Override
    protected void func_230450_a_(MatrixStack matrices, float partialTicks, int mouseX, int mouseY) {
        this.field_230706_i_.func_110434_K().func_110577_a(CHEST_TEXTURE);
        // Three 18-pixel rows plus a 17-pixel header give 71. The lower piece starts at v=126 in
        // the texture, so the texture rows in between are left out.
        int rowsHeight = 3 * 18 + 17;
        this.func_238474_b_(matrices, this.field_147003_i, this.field_147009_r, 0, 0, this.field_146999_f, rowsHeight);
        this.func_238474_b_(matrices, this.field_147003_i, this.field_147009_r + rowsHeight,
                0, 126, this.field_146999_f, 97);
    }
}
