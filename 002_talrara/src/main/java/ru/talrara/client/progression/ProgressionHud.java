/*
 * Shows short on-screen notices for XP gains and level-ups. notice() stores the newest XP amount
 * and the new level with a start time in volatile fields. The overlay handler reads those fields
 * each frame, fades each notice out after its visible period, and clears it when the fade ends.
 * Logout clears both fields.
 */
package ru.talrara.client.progression;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.Minecraft;
import net.minecraft.util.SoundEvents;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ProgressionHud {
    private static final long VISIBLE_MILLIS = 4000L;
    private static final long FADE_MILLIS = 1000L;
    private static final long XP_VISIBLE_MILLIS = 1800L;
    private static final long XP_FADE_MILLIS = 700L;
    private static volatile Notice notice;
    private static volatile XpNotice xpNotice;

    private ProgressionHud() {
    }

    /**
     * Each call replaces the previous notice rather than adding to it, so a second gain restarts
     * the timer and shows only the new amount. The glory and toNext arguments are not used here.
     */
    public static void notice(long amount, long glory, int oldLevel,
                              int level, long toNext) {
        long now = System.currentTimeMillis();
        if (amount > 0L) {
            xpNotice = new XpNotice(amount, now);
        }
        // A level notice and the sound appear only when the level actually rises. An equal or
        // lower level is ignored.
        if (level > oldLevel) {
            notice = new Notice(level, now);
            Minecraft minecraft = Minecraft.func_71410_x();
            if (minecraft.field_71439_g != null) {
                minecraft.field_71439_g.func_184185_a(SoundEvents.field_187802_ec,
                        0.65F, 1.0F);
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggedOutEvent event) {
        notice = null;
        xpNotice = null;
    }

    @SubscribeEvent
    public static void onOverlay(RenderGameOverlayEvent.Post event) {
        // Drawing only on the ALL element runs this once per frame instead of once per overlay
        // element.
        if (event.getType() != RenderGameOverlayEvent.ElementType.ALL) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g == null || mc.field_71474_y.field_74319_N) {
            return;
        }

        long now = System.currentTimeMillis();
        MatrixStack stack = event.getMatrixStack();
        // Each field is copied to a local first, so a concurrent notice() or a reset cannot null
        // it partway through the checks.
        XpNotice xp = xpNotice;
        if (xp != null) {
            // For example, an XP notice started at 0 ms is opaque until 1800 ms, fades until 2500
            // ms, and is then cleared.
            if (now >= xp.startedAt + XP_VISIBLE_MILLIS + XP_FADE_MILLIS) {
                xpNotice = null;
            } else {
                int alpha = alpha(now, xp.startedAt,
                        XP_VISIBLE_MILLIS, XP_FADE_MILLIS);
                // Near-transparent frames at the end of the fade are skipped. The alpha goes into
                // the top byte of the text color.
                if (alpha > 3) {
                    mc.field_71466_p.func_238405_a_(stack, xpText(xp.amount),
                            xpX(), xpY(), (alpha << 24) | 0xa8e08d);
                }
            }
        }

        Notice value = notice;
        if (value == null) {
            return;
        }
        if (now >= value.startedAt + VISIBLE_MILLIS + FADE_MILLIS) {
            notice = null;
            return;
        }

        int alpha = alpha(now, value.startedAt, VISIBLE_MILLIS, FADE_MILLIS);
        String text = levelText(value.level);
        // The level text sits right-aligned 12 pixels from the right edge of the window and 54
        // pixels above its bottom.
        int x = mc.func_228018_at_().func_198107_o() - mc.field_71466_p.func_78256_a(text) - 12;
        int y = mc.func_228018_at_().func_198087_p() - 54;
        if (alpha > 3) {
            mc.field_71466_p.func_238405_a_(stack, text, x, y,
                    (alpha << 24) | 0xffd98a);
        }
    }

    /**
     * Opacity stays 1 until start + visible, then falls linearly over fade. With the XP timings,
     * 2150 ms after start gives 1 - 350/700 = 0.5, which rounds to alpha 128. The clamp keeps any
     * timing within 0..255.
     */
    private static int alpha(long now, long start, long visible, long fade) {
        float opacity = now <= start + visible ? 1.0F
                : 1.0F - (float) (now - start - visible) / fade;
        return Math.max(0, Math.min(255, Math.round(255.0F * opacity)));
    }

    /**
     * For example, an amount of 25 gives "+25 опыта!".
     */
    static String xpText(long amount) {
        return "+" + amount + " опыта!";
    }

    static int xpX() {
        return 12;
    }

    static int xpY() {
        return 12;
    }

    static String levelText(int level) {
        return "Уровень повышен до " + level + "!";
    }

    /**
     * An immutable level and start time, replaced as a whole, so the renderer never sees a
     * half-updated notice.
     */
    private static final class Notice {
        final int level;
        final long startedAt;

        Notice(int level, long startedAt) {
            this.level = level;
            this.startedAt = startedAt;
        }
    }

    private static final class XpNotice {
        final long amount;
        final long startedAt;

        XpNotice(long amount, long startedAt) {
            this.amount = amount;
            this.startedAt = startedAt;
        }
    }
}
