/*
 * Draws a framed health bar inside a tooltip from a "value" string and a "ratio" float held in the
 * NBT data. getSize and draw both take their width from width, so the space reserved always
 * matches what is painted.
 */
package ru.talrara.client.progression;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.awt.Dimension;

import mcp.mobius.waila.api.ICommonAccessor;
import mcp.mobius.waila.api.ITooltipRenderer;
import mcp.mobius.waila.api.RenderContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.MathHelper;

public final class JadeRpgHealthRenderer implements ITooltipRenderer {
    private static final int MIN_WIDTH = 112;
    private static final int HEIGHT = 11;

    @Override
    public Dimension getSize(CompoundNBT data, ICommonAccessor accessor) {
        return new Dimension(width(data), HEIGHT);
    }

    @Override
    public void draw(CompoundNBT data, ICommonAccessor accessor, int x, int y) {
        MatrixStack poseStack = RenderContext.matrixStack;
        Minecraft minecraft = Minecraft.func_71410_x();
        String value = data.func_74779_i("value");
        int width = width(data);
        int innerWidth = width - 4;
        // The fill spans the inner width times the ratio clamped to 0..1; at the 112-pixel minimum
        // the inner width is 108, so a ratio of 0.25 fills 27 pixels.
        int fill = Math.round(innerWidth * MathHelper.func_76131_a(data.func_74760_g("ratio"), 0.0F, 1.0F));
        // Three nested rectangles, each inset by one more pixel, form an outer edge, a border and
        // the empty track.
        AbstractGui.func_238467_a_(poseStack, x, y, x + width, y + HEIGHT, 0xFF170D0C);
        AbstractGui.func_238467_a_(poseStack, x + 1, y + 1, x + width - 1, y + HEIGHT - 1, 0xFF6B4830);
        AbstractGui.func_238467_a_(poseStack, x + 2, y + 2, x + width - 2, y + HEIGHT - 2, 0xFF351714);
        if (fill > 0) {
            AbstractGui.func_238467_a_(poseStack, x + 2, y + 2, x + 2 + fill, y + HEIGHT - 2, 0xFF8F2925);
        }
        minecraft.field_71466_p.func_238405_a_(poseStack, value,
                x + (width - minecraft.field_71466_p.func_78256_a(value)) / 2, y + 1, 0xFFFFB1A7);
    }

    /**
     * The bar is at least 112 pixels wide and otherwise the text width plus 12, so long values
     * still fit between the borders.
     */
    private static int width(CompoundNBT data) {
        return Math.max(MIN_WIDTH,
                Minecraft.func_71410_x().field_71466_p.func_78256_a(data.func_74779_i("value")) + 12);
    }
}
