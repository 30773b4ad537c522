/*
 * Shows a pulsing combat icon near the top-right of the HUD while a combat timer is running.
 * setCombatMillis turns a remaining duration into an absolute wall-clock deadline, isInCombat
 * compares the current time against it, and the overlay draws only while the deadline lies ahead.
 * Logout zeroes the deadline.
 */
package ru.talrara.client;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ClientCombatState {
    private static final ResourceLocation COMBAT_ICON = new ResourceLocation("talrara",
            "textures/gui/progression/combat_status_v1.png");
    /**
     * Absolute deadline in epoch millis; 0 means not in combat.
     */
    private static volatile long combatUntilMs;

    private ClientCombatState() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.register(ClientCombatState.class);
    }

    public static void setCombatMillis(long remainingMs) {
        // Zero or negative clears the timer; for example 5000 at time T gives a deadline of T +
        // 5000.
        combatUntilMs = remainingMs <= 0L ? 0L : System.currentTimeMillis() + remainingMs;
    }

    public static boolean isInCombat() {
        return combatUntilMs > System.currentTimeMillis();
    }

    @SubscribeEvent
    public static void onLoggedOut(ClientPlayerNetworkEvent.LoggedOutEvent event) {
        combatUntilMs = 0L;
    }

    @SubscribeEvent
    public static void onOverlay(RenderGameOverlayEvent.Post event) {
        if (event.getType() != RenderGameOverlayEvent.ElementType.ALL || !isInCombat()) {
            return;
        }
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71474_y.field_74319_N) return;

        // 36 pixels from the right edge leaves a 10-pixel margin beside the 26-pixel icon,
        // matching y = 10.
        int x = minecraft.func_228018_at_().func_198107_o() - 36;
        int y = 10;
        MatrixStack stack = event.getMatrixStack();
        // Alpha swings between 0.56 and 0.88, with one full cycle taking about 2π × 170 ≈ 1068 ms.
        float pulse = 0.72F + 0.16F * (float) Math.sin(System.currentTimeMillis() / 170.0D);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.color4f(1.0F, 1.0F, 1.0F, pulse);
        minecraft.func_110434_K().func_110577_a(COMBAT_ICON);
        // Scales the whole 32×32 texture into a 26×26 square. Alpha is reset to 1 afterwards so
        // later HUD drawing isn't faded.
        AbstractGui.func_238466_a_(stack, x, y, 26, 26, 0.0F, 0.0F, 32, 32, 32, 32);
        RenderSystem.color4f(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
