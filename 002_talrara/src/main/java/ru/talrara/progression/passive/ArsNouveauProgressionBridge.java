/*
 * Links Ars Nouveau mana and spell events to passive-tree mechanics and active masteries for
 * server players. It raises maximum mana, doubles regeneration once a player has been still for
 * two seconds, and counts casts toward Arcane Focus and Arcane Conduit procs. A proc queues a mana
 * refund and shortens sector 3 cooldowns. The bridge also spends mana to soften magical damage and
 * pays queued refunds at the end of the next player tick. Per-player counters live in static maps
 * keyed by the func_110124_au UUID and are dropped on logout; the handlers are instance methods,
 * so an instance must be registered on the event bus.
 */
package ru.talrara.progression.passive;

import com.hollingsworth.arsnouveau.api.event.ManaRegenCalcEvent;
import com.hollingsworth.arsnouveau.api.event.MaxManaCalcEvent;
import com.hollingsworth.arsnouveau.api.event.SpellCastEvent;
import com.hollingsworth.arsnouveau.api.mana.IMana;
import com.hollingsworth.arsnouveau.common.capability.ManaCapability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvents;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ArsNouveauProgressionBridge {
    /**
     * These are static HashMaps, so every bridge instance shares them.
     */
    private static final Map<UUID, Integer> CASTS = new HashMap<>();
    private static final Map<UUID, Integer> FOCUS_CASTS = new HashMap<>();
    /**
     * Identifies which Arcane Focus activation the focus counter belongs to, using its activeUntil
     * value.
     */
    private static final Map<UUID, Long> FOCUS_WINDOWS = new HashMap<>();
    private static final Map<UUID, Double> PENDING_REFUNDS = new HashMap<>();
    private static final Map<UUID, Long> STILL_SINCE = new HashMap<>();

    @SubscribeEvent
    public void onMaximumMana(MaxManaCalcEvent event) {
        if (event.getEntityLiving() instanceof ServerPlayerEntity
            && PassiveMechanicsEffects.hasMechanic((ServerPlayerEntity) event.getEntityLiving(), Mechanics.ARCANE_RESONANCE)) {
            // Adds a flat 100 to the maximum computed so far.
            event.setMax(event.getMax() + 100);
        }
    }

    @SubscribeEvent
    public void onManaRegen(ManaRegenCalcEvent event) {
        if (!(event.getEntityLiving() instanceof ServerPlayerEntity)) {
            return;
        }
        ServerPlayerEntity player = (ServerPlayerEntity) event.getEntityLiving();
        // Sums the squares of two components of func_213322_ci; the 0.0004 threshold matches a
        // magnitude of 0.02.
        double horizontalMotion = player.func_213322_ci().field_72450_a * player.func_213322_ci().field_72450_a
            + player.func_213322_ci().field_72449_c * player.func_213322_ci().field_72449_c;
        if (horizontalMotion >= 0.0004D) {
            STILL_SINCE.remove(player.func_110124_au());
            return;
        }
        long now = ProgressionClock.now();
        // The still timer starts at the first regen calculation without motion, and any motion
        // removes it. Example: since 10,000 and now 12,000 gives exactly 2,000, which qualifies
        // for doubled regen.
        long since = STILL_SINCE.computeIfAbsent(player.func_110124_au(), ignored -> now);
        if (PassiveMechanicsEffects.hasMechanic(player, Mechanics.SILENT_RITUAL) && now - since >= 2_000L) {
            event.setRegen(event.getRegen() * 2.0D);
        }
    }

    @SubscribeEvent
    public void onCast(SpellCastEvent event) {
        // Non-players and missing or empty spells are ignored before any counter moves.
        if (!(event.getEntityLiving() instanceof ServerPlayerEntity) || event.spell == null || event.spell.isEmpty()) {
            return;
        }
        ServerPlayerEntity player = (ServerPlayerEntity) event.getEntityLiving();
        double refund = 0.0D;
        long cooldownReduction = 0L;
        if (ActiveMasteryRuntime.activeRune(player, ActiveMasteryDefinition.ARCANE_FOCUS) == 1) {
            long focusWindow = ActiveMasteryRuntime.activeUntil(player, ActiveMasteryDefinition.ARCANE_FOCUS);
            // A changed activeUntil marks a new focus window, so the count restarts from zero; the
            // boxed equals also handles the first cast, when no window is stored yet.
            if (!Long.valueOf(focusWindow).equals(FOCUS_WINDOWS.get(player.func_110124_au()))) {
                FOCUS_WINDOWS.put(player.func_110124_au(), focusWindow);
                FOCUS_CASTS.put(player.func_110124_au(), 0);
            }
            int casts = FOCUS_CASTS.getOrDefault(player.func_110124_au(), 0) + 1;
            // Every third cast in a window refunds half the casting cost, at least 1 mana, and
            // requests 1,500 ms off: cost 30 refunds 15, and cost 1 refunds 1.
            if (casts >= 3) {
                FOCUS_CASTS.put(player.func_110124_au(), 0);
                refund = Math.max(refund, Math.max(1.0D, event.spell.getCastingCost() * 0.50D));
                cooldownReduction = Math.max(cooldownReduction, 1_500L);
            } else {
                FOCUS_CASTS.put(player.func_110124_au(), casts);
            }
        }
        if (PassiveMechanicsEffects.hasMechanic(player, Mechanics.ARCANE_CONDUIT)) {
            int casts = CASTS.getOrDefault(player.func_110124_au(), 0) + 1;
            // Every fifth cast refunds 40%, at least 1, and requests 2,000 ms off. When both procs
            // fire, the larger refund and the larger reduction win instead of adding: cost 30
            // gives max(15, 12) = 15 and 2,000 ms.
            if (casts >= 5) {
                CASTS.put(player.func_110124_au(), 0);
                refund = Math.max(refund, Math.max(1.0D, event.spell.getCastingCost() * 0.40D));
                cooldownReduction = Math.max(cooldownReduction, 2_000L);
            } else {
                CASTS.put(player.func_110124_au(), casts);
            }
        }
        if (refund > 0.0D) {
            // Refunds are summed per player and paid in onPlayerTick, not during the cast event.
            PENDING_REFUNDS.merge(player.func_110124_au(), refund, Double::sum);
        }
        // A cast proc shortens the running cooldowns of sector 3 abilities.
        long now = ProgressionClock.now();
        if (cooldownReduction > 0L) {
            PassiveTreeData tree = PassiveTreeData.get(player.func_184102_h());
            // A snapshot is synced only when at least one cooldown actually changed.
            if (tree.reduceActiveCooldownsForSector(
                player.func_110124_au(),
                3,
                now,
                cooldownReduction
            ) > 0) {
                ProgressionNetwork.syncSnapshot(player);
            }
        }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acts once per tick, in the END phase, on the server side only.
        if (event.phase != TickEvent.Phase.END
            || !(event.player instanceof ServerPlayerEntity)
            || event.player.field_70170_p.field_72995_K) {
            return;
        }
        ServerPlayerEntity player = (ServerPlayerEntity) event.player;
        // The queue entry is removed before the capability lookup; when there is no mana
        // capability, the amount is not re-queued.
        Double refund = PENDING_REFUNDS.remove(player.func_110124_au());
        if (refund == null || refund <= 0.0D) {
            return;
        }
        IMana mana =
            ManaCapability.getMana(player).orElse(null);
        if (mana != null) {
            mana.addMana(refund);
            player.field_70170_p.func_184133_a(
                null,
                player.func_233580_cy_(),
                SoundEvents.field_190021_aL,
                SoundCategory.PLAYERS,
                0.35F,
                1.35F
            );
        }
    }

    /**
     * HIGH priority runs before normal-priority listeners, so they see the reduced amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onMagicHurt(LivingHurtEvent event) {
        if (!(event.getEntityLiving() instanceof ServerPlayerEntity)
            || !PassiveTreeEffects.isMagical(event.getSource())) {
            return;
        }
        ServerPlayerEntity player = (ServerPlayerEntity) event.getEntityLiving();
        if (!PassiveMechanicsEffects.hasMechanic(player, Mechanics.ARCANE_WARD)) {
            return;
        }
        LazyOptional<IMana> capability = ManaCapability.getMana(player);
        IMana mana = capability.orElse(null);
        // Costs 8 mana per damage point, at least 8: 5 damage costs 40 mana and drops to 3.75,
        // while 0.5 damage costs 8.
        double cost = Math.max(8.0D, event.getAmount() * 8.0D);
        // If the player cannot pay the full cost, no mana is spent and the damage is unchanged.
        if (mana == null || mana.getCurrentMana() < cost) {
            return;
        }
        mana.removeMana(cost);
        event.setAmount(event.getAmount() * 0.75F);
        player.field_70170_p.func_184133_a(
            null,
            player.func_233580_cy_(),
            SoundEvents.field_187767_eL,
            SoundCategory.PLAYERS,
            0.35F,
            1.55F
        );
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears all five maps, so counters, windows and queued refunds do not carry over to the
        // next login.
        CASTS.remove(event.getPlayer().func_110124_au());
        FOCUS_CASTS.remove(event.getPlayer().func_110124_au());
        FOCUS_WINDOWS.remove(event.getPlayer().func_110124_au());
        PENDING_REFUNDS.remove(event.getPlayer().func_110124_au());
        STILL_SINCE.remove(event.getPlayer().func_110124_au());
    }
}
