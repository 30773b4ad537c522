/*
 * Replaces the vanilla health and armor icons with two framed bars drawn above the hotbar area.
 * hideVanillaHearts cancels the vanilla HEALTH and ARMOR elements, and render draws the
 * replacements once per frame after the whole overlay. Both skip when there is no field_71439_g or
 * when func_184812_l_ is true, so vanilla elements stay visible exactly when the custom bars are
 * not drawn. Each bar is a colored backing, then a texture frame from drawForgedFrame, then
 * centered text formatted by HeroLevelPower.displayed.
 */
package ru.talrara.client.progression;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.talrara.progression.HeroLevelPower;

public final class HeroStatsHud {
    private static final ResourceLocation HEALTH_FRAME =
            new ResourceLocation("talrara", "textures/gui/hud_health_frame.png");
    private static final ResourceLocation ARMOR_FRAME =
            new ResourceLocation("talrara", "textures/gui/hud_armor_frame.png");
    private static final int WIDTH = 89;
    private static final int HEIGHT = 18;
    private static final int HEALTH_SOURCE_HEIGHT = 15;
    private static final int ARMOR_SOURCE_HEIGHT = 14;
    private static final int INNER_LEFT = 5;
    private static final int INNER_RIGHT = 84;

    private HeroStatsHud() {
    }

    /**
     * Runs at HIGHEST priority so the cancel happens before lower-priority listeners see these
     * elements.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hideVanillaHearts(RenderGameOverlayEvent.Pre event) {
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71439_g == null || minecraft.field_71439_g.func_184812_l_()) {
            return;
        }
        if (event.getType() == RenderGameOverlayEvent.ElementType.HEALTH
                || event.getType() == RenderGameOverlayEvent.ElementType.ARMOR) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void render(RenderGameOverlayEvent.Post event) {
        // Reacting only to ALL keeps the bars from being drawn once per overlay element.
        if (event.getType() != RenderGameOverlayEvent.ElementType.ALL) {
            return;
        }

        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71439_g == null || minecraft.field_71439_g.func_184812_l_()
                || minecraft.field_71474_y.field_74319_N) {
            return;
        }

        MatrixStack poseStack = event.getMatrixStack();
        int x = event.getWindow().func_198107_o() / 2 - 91;
        int y = event.getWindow().func_198087_p() - 44;

        // Health is clamped at zero and the maximum at one, so the ratio below never divides by
        // zero and the text never shows a negative value.
        double health = Math.max(0.0D, minecraft.field_71439_g.func_110143_aJ());
        double maxHealth = Math.max(1.0D, minecraft.field_71439_g.func_110138_aP());
        String healthText = HeroLevelPower.displayed(health)
                + "/" + HeroLevelPower.displayed(maxHealth);
        // Fill width is the 79-pixel inner span times the clamped ratio; for example 10 of 20
        // health gives 79 * 0.5 = 39.5, which rounds to 40 pixels.
        int healthBar = (int) Math.round(
                (INNER_RIGHT - INNER_LEFT) * Math.max(0.0D, Math.min(1.0D, health / maxHealth)));
        // The dark backing covers rows y+5 to y+14, so the empty part of the bar stays visible
        // behind the frame.
        AbstractGui.func_238467_a_(poseStack, x + INNER_LEFT, y + 5,
                x + INNER_RIGHT, y + HEIGHT - 4, 0xE8351714);
        if (healthBar > 0) {
            AbstractGui.func_238467_a_(poseStack, x + INNER_LEFT, y + 5,
                    x + INNER_LEFT + healthBar, y + HEIGHT - 4, 0xFF7B211F);
            // A one-pixel lighter strip along the top of the filled part.
            AbstractGui.func_238467_a_(poseStack, x + INNER_LEFT, y + 5,
                    x + INNER_LEFT + healthBar, y + 6, 0xFFAA3A35);
        }
        // The frame is drawn after the fills so its texture sits over their edges, and the text is
        // drawn last so it lies on top of both.
        drawForgedFrame(poseStack, minecraft, HEALTH_FRAME, HEALTH_SOURCE_HEIGHT, x, y);
        minecraft.field_71466_p.func_238405_a_(poseStack, healthText,
                x + (WIDTH - minecraft.field_71466_p.func_78256_a(healthText)) / 2, y + 5, 0xFFFFB2A8);

        // The armor box sits one pixel above the health box, 19 pixels higher.
        int armorY = y - HEIGHT - 1;
        String armorText = "БРОНЯ " + HeroLevelPower.displayed(
                minecraft.field_71439_g.func_70658_aO());
        // Switches to the shorter label when the full one is wider than the 79-pixel inner span.
        if (minecraft.field_71466_p.func_78256_a(armorText) > INNER_RIGHT - INNER_LEFT) {
            armorText = "БРН " + HeroLevelPower.displayed(
                    minecraft.field_71439_g.func_70658_aO());
        }
        AbstractGui.func_238467_a_(poseStack, x + INNER_LEFT, armorY + 5,
                x + INNER_RIGHT, armorY + HEIGHT - 4, 0xE824252A);
        AbstractGui.func_238467_a_(poseStack, x + INNER_LEFT, armorY + 5,
                x + INNER_RIGHT, armorY + 6, 0xFF4B4C52);
        drawForgedFrame(poseStack, minecraft, ARMOR_FRAME, ARMOR_SOURCE_HEIGHT, x, armorY);
        minecraft.field_71466_p.func_238405_a_(poseStack, armorText,
                x + (WIDTH - minecraft.field_71466_p.func_78256_a(armorText)) / 2, armorY + 5, 0xFFE0D6C8);
    }

    // Top cap, one stretched middle row repeated, then bottom cap.
    private static void drawForgedFrame(MatrixStack poseStack, Minecraft minecraft,
            ResourceLocation texture, int sourceHeight, int x, int y) {
        // The texture must be bound before the three draw calls below, which all sample from it.
        minecraft.func_110434_K().func_110577_a(texture);
        // Copies the top five texture rows to the first five screen rows.
        AbstractGui.func_238463_a_(poseStack, x, y, 0, 0, WIDTH, INNER_LEFT,
                WIDTH, sourceHeight);
        int middleSourceY = 7;
        // Screen rows 5 to 13 each repeat texture row 7, stretching the frame to HEIGHT whatever
        // the source height.
        for (int row = INNER_LEFT; row < HEIGHT - 4; row++) {
            AbstractGui.func_238463_a_(poseStack, x, y + row, 0, middleSourceY,
                    WIDTH, 1, WIDTH, sourceHeight);
        }
        // The last four texture rows fill screen rows 14 to 17; for the 15-row health texture
        // these are rows 11 to 14.
        AbstractGui.func_238463_a_(poseStack, x, y + HEIGHT - 4, 0, sourceHeight - 4,
                WIDTH, 4, WIDTH, sourceHeight);
    }
}
