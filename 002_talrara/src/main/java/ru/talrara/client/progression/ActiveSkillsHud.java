/*
 * Draws a stack of panels in the bottom-right corner, one for each equipped active mastery,
 * showing its hotkey letter, icon, name, remaining cooldown and a readiness bar. render runs on
 * the post-overlay event and reads one ClientPassiveState snapshot. It counts the resolvable slots
 * first to place the top of the stack, then draws each panel 25 pixels below the previous one.
 * renderSlot rebuilds the full cooldown length from the selected rune, a trial mask bit and the
 * ability rank to scale the bar, while the remaining time comes from the snapshot and
 * ClientGameClock.
 */
package ru.talrara.client.progression;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.AbstractGui;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.talrara.client.ClientGameClock;
import ru.talrara.progression.passive.ActiveMasteryDefinition;
import ru.talrara.progression.passive.RuneDefinition;

/** HUD showing equipped active masteries and their cooldowns. */
public final class ActiveSkillsHud {
    private static final int WIDTH = 138;
    private static final int HEIGHT = 23;
    private ActiveSkillsHud() {}
    @SubscribeEvent
    public static void render(RenderGameOverlayEvent.Post event) {
        // Only the ALL pass is handled, so the panels are drawn once per frame rather than once
        // per overlay element.
        if (event.getType() != RenderGameOverlayEvent.ElementType.ALL) return;
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71439_g == null || minecraft.field_71439_g.func_184812_l_()
                || minecraft.field_71474_y.field_74319_N) return;
        ClientPassiveState.Snapshot snapshot = ClientPassiveState.get();
        if (snapshot.loading) return;
        int visible = 0;
        // Counted before drawing because the top edge depends on how many panels follow. Slots
        // whose id resolves to no definition are skipped here and in the drawing loop alike, which
        // keeps the two loops in step.
        for (int slot = 0; slot < 5; slot++) if (ActiveMasteryDefinition.byNetworkId(snapshot.equippedActiveId(slot)) != null) visible++;
        if (visible == 0) return;
        int x = left(event.getWindow().func_198107_o());
        int y = top(event.getWindow().func_198087_p(), visible);
        for (int slot = 0; slot < 5; slot++) {
            ActiveMasteryDefinition ability = ActiveMasteryDefinition.byNetworkId(snapshot.equippedActiveId(slot));
            if (ability == null) continue;
            renderSlot(event.getMatrixStack(), minecraft, snapshot, ability, slot, keyName(slot), x, y);
            y += 25;
        }
    }
    /**
     * The right edge sits 7 pixels in from the screen edge; for example, a width of 427 gives x =
     * 282.
     */
    static int left(int guiWidth) { return guiWidth - WIDTH - 7; }
    static int top(int guiHeight, int visibleSlots) {
        // Leaves 27 pixels at the bottom plus 25 per panel (23 tall with a 2-pixel gap). For
        // example, height 240 with 2 panels gives 240-27-50=163, and the second panel ends at
        // 188+23=211.
        return guiHeight - 27 - Math.max(0, visibleSlots) * 25;
    }
    static String keyName(int slot) {
        switch (slot) { case 0: return "V"; case 1: return "B"; case 2: return "G"; case 3: return "Y"; case 4: return "N"; default: return "?"; }
    }
    private static void renderSlot(MatrixStack stack, Minecraft minecraft,
                                   ClientPassiveState.Snapshot snapshot, ActiveMasteryDefinition ability,
                                   int slot, String key, int x, int y) {
        long now = ClientGameClock.nowMillis();
        // Clamped at zero so an expired cooldown reads as ready.
        long remaining = Math.max(0L, snapshot.activeCooldownUntilMillis(slot) - now);
        RuneDefinition rune = RuneDefinition.get(ability, snapshot.selectedRune(ability.networkId));
        // Without a selected rune, the ability's base cooldown is the full length.
        long total = rune == null ? ability.cooldownMillis : rune.cooldownMillis();
        // With bit 4 of greatTrialMask set, only the part a rune adds above the base is halved;
        // for example, base 10000 and rune 16000 give 13000.
        if ((snapshot.greatTrialMask & 4) != 0 && total > ability.cooldownMillis)
            total = ability.cooldownMillis + (total - ability.cooldownMillis) / 2L;
        // Each rank above 1 removes 4%, with a floor of 1000 ms; for example, 13000 at rank 3
        // gives round(13000*0.92)=11960.
        total = Math.max(1_000L, Math.round(total * (1.0D - (snapshot.abilityRank(ability.networkId) - 1) * 0.04D)));
        // ready is the filled fraction of the bar; for example, 2990 ms left of 11960 gives 0.75,
        // which fills 54 of the 72 bar pixels.
        double ready = total <= 0L ? 1.0D : 1.0D - Math.min(1.0D, remaining / (double) total);
        // A dark background comes first, then one-pixel top, bottom, left and right borders and
        // two small corner studs.
        AbstractGui.func_238467_a_(stack, x, y, x + WIDTH, y + HEIGHT, 0xD4080909);
        AbstractGui.func_238467_a_(stack, x + 1, y + 1, x + WIDTH - 1, y + 2, 0xFF8A6635);
        AbstractGui.func_238467_a_(stack, x + 1, y + HEIGHT - 2, x + WIDTH - 1, y + HEIGHT - 1, 0xFF59401F);
        AbstractGui.func_238467_a_(stack, x + 1, y + 2, x + 2, y + HEIGHT - 2, 0xFF6F512B);
        AbstractGui.func_238467_a_(stack, x + WIDTH - 2, y + 2, x + WIDTH - 1, y + HEIGHT - 2, 0xFF6F512B);
        AbstractGui.func_238467_a_(stack, x + 3, y + 3, x + 5, y + 5, 0xFFB48A4B);
        AbstractGui.func_238467_a_(stack, x + WIDTH - 5, y + 3, x + WIDTH - 3, y + 5, 0xFFB48A4B);
        ProgressionUi.abilityIcon(stack, ability, x + 5, y + 3, 17);
        // The name is fitted to 82 pixels so it stays clear of the right-aligned cooldown text.
        String name = ProgressionUi.fit(minecraft.field_71466_p, ability.displayName, 82);
        minecraft.field_71466_p.func_238405_a_(stack, key, x + 26, y + 3, 0xFFFFD98A);
        minecraft.field_71466_p.func_238405_a_(stack, name, x + 38, y + 3, 0xFFE8DDC7);
        String cooldown = remaining <= 0L ? "ГОТОВ" : formatCooldown(remaining);
        int cooldownColor = remaining <= 0L ? 0xFF8FD18A : 0xFFD6AA65;
        minecraft.field_71466_p.func_238405_a_(stack, cooldown,
                x + WIDTH - 5 - minecraft.field_71466_p.func_78256_a(cooldown), y + 12, cooldownColor);
        int barX = x + 26, barY = y + 14, barWidth = 72;
        AbstractGui.func_238467_a_(stack, barX, barY, barX + barWidth, barY + 4, 0xFF211B15);
        int filled = (int) Math.round(barWidth * ready);
        if (filled > 0) {
            AbstractGui.func_238467_a_(stack, barX, barY, barX + filled, barY + 4, 0xFF78602D);
            AbstractGui.func_238467_a_(stack, barX, barY, barX + filled, barY + 1, 0xFFB58A42);
        }
    }
    private static String formatCooldown(long millis) {
        // From 10 s up, the time shows as whole seconds rounded up (10001 ms shows 11). Below that
        // it shows one decimal, with Locale.ROOT keeping a dot, so 2500 shows 2.5.
        if (millis >= 10_000L) return (millis + 999L) / 1_000L + "с";
        return String.format(Locale.ROOT, "%.1fс", millis / 1_000.0D);
    }
}
