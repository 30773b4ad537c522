/*
 * Adjusts soul network events for players who have certain progression mechanics. onFill enlarges
 * the network capacity. onPayment halves the cost of some payments and can cancel the damage a
 * payment would deal. Per-player counters and cooldowns live in static maps keyed by the UUID from
 * func_110124_au. onLogout clears all four maps, and it is the only place that removes entries.
 */
package ru.talrara.progression.passive;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import wayoftime.bloodmagic.core.data.SoulTicket;
import wayoftime.bloodmagic.event.SoulNetworkEvent;

public final class BloodMagicProgressionBridge {
    /**
     * Counts ARCANE_CONDUIT payments for each player, from 0 to 3, between halvings.
     */
    private static final Map<UUID, Integer> PAYMENTS = new HashMap<UUID, Integer>();

    @SubscribeEvent
    public void onFill(SoulNetworkEvent.Fill event) {
        if (event.getNetwork().getPlayer() instanceof ServerPlayerEntity
                && PassiveMechanicsEffects.hasMechanic(
                (ServerPlayerEntity) event.getNetwork().getPlayer(), Mechanics.ARCANE_RESONANCE)) {
            // Raises the cap by 25% and rounds up, so 10000 becomes 12500 and 3 becomes ceil(3.75)
            // = 4.
            event.setMaximum((int) Math.ceil(event.getMaximum() * 1.25));
        }
    }

    /**
     * Counts ARCANE_FOCUS payments within the current focus window.
     */
    private static final Map<UUID, Integer> FOCUS_PAYMENTS = new HashMap<UUID, Integer>();
    /**
     * Holds the activeUntil value of the focus window that the counter belongs to.
     */
    private static final Map<UUID, Long> FOCUS_WINDOWS = new HashMap<UUID, Long>();
    /**
     * Holds the ProgressionClock time at which damage cancelling is next available.
     */
    private static final Map<UUID, Long> EMPTY_NETWORK_GUARD = new HashMap<UUID, Long>();

    @SubscribeEvent
    public void onPayment(SoulNetworkEvent.Syphon.User event) {
        if (!(event.getUser() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getUser();
        boolean reduce = false;
        if (ActiveMasteryRuntime.activeRune(player, ActiveMasteryDefinition.ARCANE_FOCUS) == 1) {
            long until = ActiveMasteryRuntime.activeUntil(player, ActiveMasteryDefinition.ARCANE_FOCUS);
            // A new activeUntil value marks a new focus activation, so the counter restarts from
            // zero. Without this reset, payments from an earlier window would carry over.
            if (!Long.valueOf(until).equals(FOCUS_WINDOWS.get(player.func_110124_au()))) {
                FOCUS_WINDOWS.put(player.func_110124_au(), until); FOCUS_PAYMENTS.put(player.func_110124_au(), 0);
            }
            int n = FOCUS_PAYMENTS.getOrDefault(player.func_110124_au(), 0) + 1;
            // Every third payment in the window is halved.
            if (n >= 3) { FOCUS_PAYMENTS.put(player.func_110124_au(), 0); reduce = true; }
            else FOCUS_PAYMENTS.put(player.func_110124_au(), n);
        }
        if (PassiveMechanicsEffects.hasMechanic(player, Mechanics.ARCANE_CONDUIT)) {
            int n = PAYMENTS.getOrDefault(player.func_110124_au(), 0) + 1;
            // Every fourth payment is halved. If both counters trigger on the same payment, the
            // cost is still halved only once.
            if (n >= 4) { PAYMENTS.put(player.func_110124_au(), 0); reduce = true; }
            else PAYMENTS.put(player.func_110124_au(), n);
        }
        if (reduce) {
            SoulTicket t = event.getTicket();
            // (amount + 1) / 2 rounds up, so 7 becomes 4 and 1 stays 1. The max clamps a negative
            // result, such as -1 from -3, to 0.
            event.setTicket(new SoulTicket(t.getDescription(), Math.max(0, (t.getAmount() + 1) / 2)));
        }
        if (event.shouldDamage() && PassiveMechanicsEffects.hasMechanic(
                player, Mechanics.RESTORATION_SIGIL)) {
            long now = ProgressionClock.now();
            // An absent entry defaults to 0, so the first cancellation is not held back by an
            // earlier one.
            long ready = EMPTY_NETWORK_GUARD.getOrDefault(player.func_110124_au(), 0L);
            if (now >= ready) {
                // Cancels the damage at most once per 90,000 units of ProgressionClock.now().
                EMPTY_NETWORK_GUARD.put(player.func_110124_au(), now + 90_000L);
                event.setShouldDamage(false);
            }
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        PAYMENTS.remove(event.getPlayer().func_110124_au());
        FOCUS_PAYMENTS.remove(event.getPlayer().func_110124_au());
        FOCUS_WINDOWS.remove(event.getPlayer().func_110124_au());
        EMPTY_NETWORK_GUARD.remove(event.getPlayer().func_110124_au());
    }
}
