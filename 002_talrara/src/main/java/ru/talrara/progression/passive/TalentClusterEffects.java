/*
 * Adjusts damage in Forge hurt events according to the talent clusters a player has allocated.
 * onHurt sends each hit to applyOutgoing when a server player dealt it and to applyIncoming when a
 * server player took it. Each path builds ten boolean signals from the player's CombatState and
 * picks, per sector, the strongest cluster whose signal fired. It then applies that sector's
 * effects and at most one weave, and scales the event amount. Compiled progress and every cooldown
 * sit in static maps keyed by player UUID; logout or death clears them, together with
 * TalentCulminationRuntime.
 */
package ru.talrara.progression.passive;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.EffectInstance;
import net.minecraft.potion.Effects;
import net.minecraft.util.DamageSource;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvents;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;

public final class TalentClusterEffects {
    /**
     * Holds one compiled progress per player UUID; compiled() rebuilds an entry whenever the
     * stored revision no longer matches the tree's revision.
     */
    private static final Map<UUID, Cached> CACHE = new HashMap<>();
    /**
     * Combat state is created lazily by whichever path touches the player first and is shared by
     * both paths.
     */
    private static final Map<UUID, CombatState> STATES = new HashMap<>();
    /**
     * This map and the four after it store, per UUID, the System.currentTimeMillis moment until
     * which an action stays blocked; only ready() reads and writes them.
     */
    private static final Map<UUID, Long> CRAFT_REPAIR = new HashMap<>();
    /**
     * Shared by repairHeld and repairWorstArmor, so a held-item repair also blocks an armor repair
     * for its duration, and the reverse.
     */
    private static final Map<UUID, Long> WEAVE_REPAIR = new HashMap<>();
    /**
     * Shared by LEY_TRAVELER and RUNIC_BULWARK, so absorption from either weave blocks the other.
     */
    private static final Map<UUID, Long> WEAVE_WARD = new HashMap<>();
    private static final Map<UUID, Long> WEAVE_FEEDBACK = new HashMap<>();
    private static final Map<UUID, Long> PAYOFF_COOLDOWN = new HashMap<>();
    /**
     * One absolute expiry per Sector ordinal, written by readySector; a zero slot means that
     * sector is ready.
     */
    private static final Map<UUID, long[]> ASCENDANCY_COOLDOWN = new HashMap<>();

    /**
     * kind() returns null for hits it cannot classify, so every consumer must tolerate a null
     * kind.
     */
    private enum AttackKind { MELEE, PROJECTILE, MAGIC }

    /**
     * Caches values derived from a progress snapshot so they are not recomputed on every hit.
     */
    private static final class Cached {
        final int revision;
        final TalentClusterProgress progress;
        final long window;
        final boolean needsClanSignal;

        Cached(int revision, TalentClusterProgress progress) {
            this.revision = revision;
            this.progress = progress;
            this.window = TalentClusterRules.windowMillis(progress);
            // The flag is true only if some sector has a tier above zero in the cluster indexed by
            // the BOND trigger's ordinal. When it is false, signal 7 skips the clan lookup
            // entirely.
            this.needsClanSignal = signalAllocated(progress, TalentCluster.Trigger.BOND.ordinal());
        }
    }

    /**
     * The outgoing fields track hits the player dealt and the incoming fields track hits the
     * player took. Chain and focus counters are capped at 9.
     */
    private static final class CombatState {
        UUID outgoingTarget;
        UUID incomingSource;
        long outgoingAt;
        long incomingAt;
        /**
         * Set only at the end of applyIncoming, so it always holds the time of the previous hit
         * the player took.
         */
        long lastHurtAt;
        int outgoingChain;
        int outgoingFocus;
        int incomingChain;
        int incomingFocus;
        AttackKind lastOutgoing;
        AttackKind lastIncoming;
        final RecentTargets outgoingTargets = new RecentTargets();
        final RecentTargets incomingSources = new RecentTargets();
    }

    /**
     * An access-ordered LinkedHashMap capped at eight entries; once a put pushes the size past 8,
     * the least recently used id is evicted.
     */
    private static final class RecentTargets extends LinkedHashMap<UUID, Long> {
        RecentTargets() { super(8, 0.75F, true); }
        @Override
        protected boolean removeEldestEntry(Map.Entry<UUID, Long> eldest) {
            return size() > 8;
        }

        /**
         * Drops ids last seen more than window ms ago, stamps the current id and returns how many
         * distinct ids remain. Example with window 3000: A at 0 and B at 1000, then C at 3500,
         * drops A (3500 ms old) and returns 2.
         */
        int record(UUID id, long now, long window) {
            entrySet().removeIf(entry -> now - entry.getValue() > window);
            put(id, now);
            return size();
        }
    }

    /**
     * LOWEST priority runs this after handlers of higher priority, so the scaling applies to
     * whatever amount they left.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onHurt(LivingHurtEvent event) {
        // Synthetic progression damage is never fed back into the cluster routines.
        if (PassiveTreeEffects.isSyntheticProgressionDamage(event.getSource())) return;

        // A single wall-clock reading in milliseconds is shared by every window and cooldown
        // touched during this hit.
        long now = System.currentTimeMillis();
        Entity attacker = event.getSource().func_76346_g();
        // Both branches can run for one event, but each returns early when the other side is a
        // player, so player-versus-player hits get no cluster handling.
        if (attacker instanceof ServerPlayerEntity) {
            applyOutgoing((ServerPlayerEntity) attacker, event.getEntityLiving(), event.getSource(), event, now);
        }
        if (event.getEntityLiving() instanceof ServerPlayerEntity) {
            applyIncoming((ServerPlayerEntity) event.getEntityLiving(), attacker, event.getSource(), event, now);
        }
    }

    private static void applyOutgoing(ServerPlayerEntity player, net.minecraft.entity.LivingEntity target,
            DamageSource source, LivingHurtEvent event, long now) {
        // Self-hits, hits on players and hits whose kind cannot be classified are ignored.
        AttackKind kind = kind(source, player);
        if (kind == null || target == player || target instanceof PlayerEntity) return;
        Cached compiled = compiled(player);
        TalentClusterProgress progress = compiled.progress;
        CombatState state = STATES.computeIfAbsent(player.func_110124_au(), ignored -> new CombatState());
        // The signals also update the chain, focus and recent-target bookkeeping, so they must be
        // computed exactly once per hit.
        boolean[] active = outgoingSignals(player, target, kind, state, now, compiled.window, compiled.needsClanSignal);
        // triggered holds one cluster index per sector ordinal, or -1 when no active cluster in
        // that sector has positive power.
        int[] triggered = triggeredClusters(progress, active);
        // Per-sector engine bonuses are not multiplied in directly. They are merged once at the
        // end by weightedEngineMultiplier, which discounts the second and third largest.
        double[] engines = new double[PassiveNode.Sector.values().length];
        double multiplier = 1.0D;
        int cluster;

        // ASSAULT fires natively on melee hits; for other kinds it fires only when cross-linked,
        // and then gives 35% of its power. Example: power 0.2 on a projectile hit gives an engine
        // bonus of 0.07.
        cluster = triggered[PassiveNode.Sector.ASSAULT.ordinal()];
        if (cluster >= 0 && (kind == AttackKind.MELEE
                || progress.crossLinked(PassiveNode.Sector.ASSAULT, cluster))) {
            double bonus = TalentClusterRules.power(progress, PassiveNode.Sector.ASSAULT, cluster);
            engines[PassiveNode.Sector.ASSAULT.ordinal()] =
                    kind == AttackKind.MELEE ? bonus : bonus * 0.35D;
            // From ENGINE rank on, the target receives an effect lasting 24 ticks at amplifier 0.
            if (progress.tier(PassiveNode.Sector.ASSAULT, cluster) >= TalentCluster.Stage.ENGINE.rank) {
                target.func_195064_c(new EffectInstance(Effects.field_76437_t, 24, 0));
            }
            // Only ASSAULT calls payoff on outgoing hits.
            payoff(player, progress, PassiveNode.Sector.ASSAULT, cluster, now);
            ascendancyOutgoing(player, target, progress, PassiveNode.Sector.ASSAULT, cluster, now);
            multiplier *= dualConstellation(player, progress, PassiveNode.Sector.ASSAULT, active, cluster);
            multiplier *= TalentCulminationRuntime.outgoing(progress, PassiveNode.Sector.ASSAULT, cluster,
                    player, target, source, event.getAmount(), now);
        }

        cluster = triggered[PassiveNode.Sector.HUNT.ordinal()];
        // HUNT follows the same pattern as ASSAULT, with projectile as its native kind.
        if (cluster >= 0 && (kind == AttackKind.PROJECTILE
                || progress.crossLinked(PassiveNode.Sector.HUNT, cluster))) {
            double bonus = TalentClusterRules.power(progress, PassiveNode.Sector.HUNT, cluster);
            engines[PassiveNode.Sector.HUNT.ordinal()] =
                    kind == AttackKind.PROJECTILE ? bonus : bonus * 0.35D;
            int tier = progress.tier(PassiveNode.Sector.HUNT, cluster);
            if (tier >= TalentCluster.Stage.ENGINE.rank) {
                // At tier 4 and above, both effects on the target last twice as long, and the
                // first one also rises to amplifier 1.
                target.func_195064_c(new EffectInstance(Effects.field_76421_d, tier >= 4 ? 60 : 30, tier >= 4 ? 1 : 0));
                target.func_195064_c(new EffectInstance(Effects.field_188423_x, tier >= 4 ? 100 : 50, 0));
            }
            ascendancyOutgoing(player, target, progress, PassiveNode.Sector.HUNT, cluster, now);
            multiplier *= dualConstellation(player, progress, PassiveNode.Sector.HUNT, active, cluster);
            multiplier *= TalentCulminationRuntime.outgoing(progress, PassiveNode.Sector.HUNT, cluster,
                    player, target, source, event.getAmount(), now);
        }

        cluster = triggered[PassiveNode.Sector.ARCANE.ordinal()];
        // ARCANE fires off its native magic kind only through hybridAccess, which needs a
        // converter node as well as a cross-link.
        if (cluster >= 0 && (kind == AttackKind.MAGIC
                || hybridAccess(progress, PassiveNode.Sector.ARCANE, cluster))) {
            double bonus = TalentClusterRules.power(progress, PassiveNode.Sector.ARCANE, cluster);
            engines[PassiveNode.Sector.ARCANE.ordinal()] =
                    kind == AttackKind.MAGIC ? bonus : bonus * 0.35D;
            // lastOutgoing is still the previous hit's kind here, because it is updated only at
            // the end. An ENGINE-rank cluster adds 12% when the attack kind switches, for example
            // from melee to magic.
            if (progress.tier(PassiveNode.Sector.ARCANE, cluster) >= TalentCluster.Stage.ENGINE.rank
                    && state.lastOutgoing != null && state.lastOutgoing != kind) multiplier *= 1.12D;
            ascendancyOutgoing(player, target, progress, PassiveNode.Sector.ARCANE, cluster, now);
            multiplier *= dualConstellation(player, progress, PassiveNode.Sector.ARCANE, active, cluster);
            multiplier *= TalentCulminationRuntime.outgoing(progress, PassiveNode.Sector.ARCANE, cluster,
                    player, target, source, event.getAmount(), now);
        }

        cluster = triggered[PassiveNode.Sector.CRAFT.ordinal()];
        ItemStack held = player.func_184614_ca();
        // CRAFT fires for any attack kind, but only with a non-empty held stack whose func_77984_f
        // is true, and it contributes a quarter of its power.
        if (cluster >= 0 && !held.func_190926_b() && held.func_77984_f()) {
            engines[PassiveNode.Sector.CRAFT.ordinal()] =
                    TalentClusterRules.power(progress, PassiveNode.Sector.CRAFT, cluster) * 0.25D;
            int tier = progress.tier(PassiveNode.Sector.CRAFT, cluster);
            // ready() is evaluated last, so the 8-second CRAFT_REPAIR cooldown is consumed only
            // when the rank and damage conditions already hold. The held stack's damage value
            // drops by 1, or by 3 at ASCENDANCY rank, floored at 0.
            if (tier >= TalentCluster.Stage.ENGINE.rank && held.func_77952_i() > 0
                    && ready(CRAFT_REPAIR, player.func_110124_au(), now, 8_000L)) {
                held.func_196085_b(Math.max(0, held.func_77952_i() - (tier >= TalentCluster.Stage.ASCENDANCY.rank ? 3 : 1)));
                player.field_71071_by.func_70296_d();
            }
            ascendancyOutgoing(player, target, progress, PassiveNode.Sector.CRAFT, cluster, now);
            multiplier *= dualConstellation(player, progress, PassiveNode.Sector.CRAFT, active, cluster);
            multiplier *= TalentCulminationRuntime.outgoing(progress, PassiveNode.Sector.CRAFT, cluster,
                    player, target, source, event.getAmount(), now);
        }

        cluster = triggered[PassiveNode.Sector.WANDERER.ordinal()];
        // The first two tests match the movement test used by signal 2; without movement, WANDERER
        // still fires through hybridAccess.
        if (cluster >= 0 && (player.func_70051_ag() || !player.func_233570_aj_()
                || hybridAccess(progress, PassiveNode.Sector.WANDERER, cluster))) {
            engines[PassiveNode.Sector.WANDERER.ordinal()] =
                    TalentClusterRules.power(progress, PassiveNode.Sector.WANDERER, cluster) * 0.25D;
            if (progress.tier(PassiveNode.Sector.WANDERER, cluster) >= TalentCluster.Stage.ENGINE.rank) {
                player.func_195064_c(new EffectInstance(Effects.field_76424_c, 50, 0));
            }
            ascendancyOutgoing(player, target, progress, PassiveNode.Sector.WANDERER, cluster, now);
            multiplier *= dualConstellation(player, progress, PassiveNode.Sector.WANDERER, active, cluster);
            multiplier *= TalentCulminationRuntime.outgoing(progress, PassiveNode.Sector.WANDERER, cluster,
                    player, target, source, event.getAmount(), now);
        }

        cluster = triggered[PassiveNode.Sector.GUARD.ordinal()];
        // On outgoing hits, GUARD adds no engine bonus; a cross-linked GUARD cluster gives a flat
        // 5% plus whatever the culmination runtime returns.
        if (cluster >= 0 && progress.crossLinked(PassiveNode.Sector.GUARD, cluster)) {
            multiplier *= 1.05D;
            multiplier *= TalentCulminationRuntime.outgoing(progress, PassiveNode.Sector.GUARD, cluster,
                    player, target, source, event.getAmount(), now);
        }

        // At most one weave applies per hit: the highest-scoring one that is unlocked and whose
        // conditions fit this hit.
        TalentWeave weave = strongestWeave(progress, triggered, kind, player, held, state, now, false);
        if (weave != null) {
            multiplier *= applyOutgoingWeave(weave, progress, triggered, player, target, held, now);
            feedback(player, weave, now);
        }
        boolean chronicle = MasteryProgressData.get(player.func_184102_h())
                .hasGreatTrial(player.func_110124_au(), 4);
        multiplier *= weightedEngineMultiplier(chronicle, engines);
        // The combined multiplier is capped at 4 and the result floored at 0. Example: 10 damage
        // with a raw multiplier of 5.2 becomes 40.
        event.setAmount((float) Math.max(0.0D, event.getAmount() * Math.min(4.0D, multiplier)));
        // Recorded after all checks, so signal 6, the ARCANE bonus and the weave tests all compare
        // against the previous hit.
        state.lastOutgoing = kind;
    }

    /**
     * Sorts a copy of the bonuses and counts the largest in full, the second at 35% (55% with the
     * chronicle trial) and the third at 15% (25%); negative values count as zero. Example without
     * the chronicle, bonuses 0.4, 0.2 and 0.1: 1 + 0.4 + 0.07 + 0.015 = 1.485. Null or empty input
     * gives 1.0.
     */
    static double weightedEngineMultiplier(boolean chronicle, double... bonuses) {
        double[] sorted = bonuses == null ? new double[0] : bonuses.clone();
        Arrays.sort(sorted);
        double first = sorted.length < 1 ? 0.0D : sorted[sorted.length - 1];
        double second = sorted.length < 2 ? 0.0D : sorted[sorted.length - 2];
        double third = sorted.length < 3 ? 0.0D : sorted[sorted.length - 3];
        return 1.0D + Math.max(0.0D, first)
                + Math.max(0.0D, second) * (chronicle ? 0.55D : 0.35D)
                + Math.max(0.0D, third) * (chronicle ? 0.25D : 0.15D);
    }

    private static void applyIncoming(ServerPlayerEntity player, Entity attacker, DamageSource source,
            LivingHurtEvent event, long now) {
        // Hits with no attacking entity and hits from players are left unchanged. Unlike the
        // outgoing path, a null kind does not stop processing here.
        if (attacker == null || attacker instanceof PlayerEntity) return;
        AttackKind kind = kind(source, attacker);
        CombatState state = STATES.computeIfAbsent(player.func_110124_au(), ignored -> new CombatState());
        Cached compiled = compiled(player);
        TalentClusterProgress progress = compiled.progress;
        // Incoming signals reuse the outgoing layout, so a cluster index means the same trigger on
        // both paths.
        boolean[] active = incomingSignals(player, attacker, kind, state, now, compiled.window, compiled.needsClanSignal);
        int[] triggered = triggeredClusters(progress, active);
        double multiplier = 1.0D;
        int cluster;

        cluster = triggered[PassiveNode.Sector.GUARD.ordinal()];
        if (cluster >= 0) {
            int tier = progress.tier(PassiveNode.Sector.GUARD, cluster);
            // GUARD reduction is capped at 42%, so this factor never drops below 0.58.
            multiplier *= 1.0D - Math.min(0.42D, TalentClusterRules.power(progress, PassiveNode.Sector.GUARD, cluster));
            // Both top-ups can happen on one hit. Example: a func_110139_bj of 1.8 is raised to
            // 2.0 here, then to 3.0 by the MUTATION step below.
            if (tier >= TalentCluster.Stage.ENGINE.rank && player.func_110139_bj() < 2.0F) {
                player.func_110149_m(Math.min(2.0F, player.func_110139_bj() + 0.5F));
            }
            if (tier >= TalentCluster.Stage.MUTATION.rank
                    && progress.crossLinked(PassiveNode.Sector.GUARD, cluster)
                    && player.func_110139_bj() < 4.0F) {
                player.func_110149_m(Math.min(4.0F, player.func_110139_bj() + 1.0F));
            }
            // The GUARD slot of the sector cooldown array limits this to once per 8 seconds.
            if (tier >= TalentCluster.Stage.ASCENDANCY.rank
                    && readySector(player.func_110124_au(), PassiveNode.Sector.GUARD, now, 8_000L)) {
                PassiveTreeEffects.raiseAbsorption(player, 2.0F, 8.0F);
                player.func_195064_c(new EffectInstance(Effects.field_76429_m, 40, 0));
                stageFeedback(player, "Возвышение: оплот", 0.72F);
            }
            multiplier *= dualConstellationDefense(player, progress, PassiveNode.Sector.GUARD, active, cluster);
            // Non-living attackers are passed to the culmination runtime as null.
            multiplier *= TalentCulminationRuntime.incoming(progress, PassiveNode.Sector.GUARD, cluster,
                    player, attacker instanceof net.minecraft.entity.LivingEntity
                            ? (net.minecraft.entity.LivingEntity) attacker : null, source,
                    event.getAmount(), now);
        }

        cluster = triggered[PassiveNode.Sector.WANDERER.ordinal()];
        // Unlike the outgoing check, airborne alone is not enough here: func_70051_ag must be
        // true, and the source must be a projectile or magical.
        if (cluster >= 0 && player.func_70051_ag()
                && (source.func_76352_a() || PassiveTreeEffects.isMagical(source))) {
            multiplier *= 1.0D - Math.min(0.36D, TalentClusterRules.power(progress, PassiveNode.Sector.WANDERER, cluster));
            multiplier *= TalentCulminationRuntime.incoming(progress, PassiveNode.Sector.WANDERER, cluster,
                    player, attacker instanceof net.minecraft.entity.LivingEntity
                            ? (net.minecraft.entity.LivingEntity) attacker : null, source,
                    event.getAmount(), now);
        }

        cluster = triggered[PassiveNode.Sector.CRAFT.ordinal()];
        // Needs a func_70658_aO of at least 12; the reduction is 60% of CRAFT power, capped at
        // 30%.
        if (cluster >= 0 && player.func_70658_aO() >= 12) {
            multiplier *= 1.0D - Math.min(0.30D,
                    TalentClusterRules.power(progress, PassiveNode.Sector.CRAFT, cluster) * 0.60D);
            multiplier *= TalentCulminationRuntime.incoming(progress, PassiveNode.Sector.CRAFT, cluster,
                    player, attacker instanceof net.minecraft.entity.LivingEntity
                            ? (net.minecraft.entity.LivingEntity) attacker : null, source,
                    event.getAmount(), now);
        }

        cluster = triggered[PassiveNode.Sector.ASSAULT.ordinal()];
        // A cross-linked ASSAULT cluster returns 12% of the incoming amount to a living attacker,
        // capped at 4. Example: 20 damage reflects 2.4, and 50 reflects 4. This does not lower the
        // player's own damage; only the culmination factor does.
        if (cluster >= 0 && progress.crossLinked(PassiveNode.Sector.ASSAULT, cluster)
                && attacker instanceof net.minecraft.entity.LivingEntity && event.getAmount() > 0.0F) {
            ((net.minecraft.entity.LivingEntity) attacker).func_70097_a(
                    new net.minecraft.util.EntityDamageSource("talrara_cluster", player),
                    Math.min(4.0F, event.getAmount() * 0.12F));
            multiplier *= TalentCulminationRuntime.incoming(progress, PassiveNode.Sector.ASSAULT, cluster,
                    player, (net.minecraft.entity.LivingEntity) attacker, source, event.getAmount(), now);
        }

        // HUNT and ARCANE have no built-in incoming effect; they only forward matching hits to the
        // culmination runtime.
        cluster = triggered[PassiveNode.Sector.HUNT.ordinal()];
        if (cluster >= 0 && source.func_76352_a()) {
            multiplier *= TalentCulminationRuntime.incoming(progress, PassiveNode.Sector.HUNT, cluster,
                    player, attacker instanceof net.minecraft.entity.LivingEntity
                            ? (net.minecraft.entity.LivingEntity) attacker : null, source,
                    event.getAmount(), now);
        }

        cluster = triggered[PassiveNode.Sector.ARCANE.ordinal()];
        if (cluster >= 0 && PassiveTreeEffects.isMagical(source)) {
            multiplier *= TalentCulminationRuntime.incoming(progress, PassiveNode.Sector.ARCANE, cluster,
                    player, attacker instanceof net.minecraft.entity.LivingEntity
                            ? (net.minecraft.entity.LivingEntity) attacker : null, source,
                    event.getAmount(), now);
        }

        // The weave search sets incoming to true, so only defensive weaves can qualify here.
        TalentWeave weave = strongestWeave(progress, triggered, kind, player,
                player.func_184614_ca(), state, now, true);
        if (weave != null) {
            multiplier *= applyIncomingWeave(weave, progress, triggered, player, attacker, event.getAmount(), now);
            feedback(player, weave, now);
        }
        // The damage left always keeps at least 15% of the original amount. Example: 10 damage
        // with a multiplier of 0.05 becomes 1.5, not 0.5.
        event.setAmount((float) Math.max(event.getAmount() * 0.15D, event.getAmount() * multiplier));
        state.lastIncoming = kind;
        // Written after the signals were built, so signal 3 and COUNTEROFFENSIVE always see the
        // hit before this one.
        state.lastHurtAt = now;
    }

    /**
     * Returns ten signals, and signal i gates cluster i in strongestTriggered. Chain counts hits
     * that each land within window of the previous hit, on any target; focus counts such hits on
     * the same target. Example with window 4000: hits at 0, 2000 and 3500 give chain 3, so signal
     * 0 fires.
     */
    private static boolean[] outgoingSignals(ServerPlayerEntity player, net.minecraft.entity.LivingEntity target,
            AttackKind kind, CombatState state, long now, long window, boolean needsClanSignal) {
        // outgoingAt starts at 0, so a player's first hit falls outside any realistic window and
        // resets chain and focus to 1.
        boolean sameWindow = now - state.outgoingAt <= window;
        state.outgoingChain = sameWindow ? Math.min(9, state.outgoingChain + 1) : 1;
        boolean sameTarget = sameWindow && target.func_110124_au().equals(state.outgoingTarget);
        state.outgoingFocus = sameTarget ? Math.min(9, state.outgoingFocus + 1) : 1;
        state.outgoingTarget = target.func_110124_au();
        state.outgoingAt = now;
        boolean[] signals = new boolean[10];
        signals[0] = state.outgoingChain >= 3;
        signals[1] = player.func_110143_aJ() <= player.func_110138_aP() * 0.5F;
        signals[2] = player.func_70051_ag() || !player.func_233570_aj_();
        signals[3] = now - state.lastHurtAt <= window;
        signals[4] = target.func_110143_aJ() <= target.func_110138_aP() * 0.35F;
        // Counts distinct targets hit within the window, so striking three different mobs in time
        // sets signal 5.
        signals[5] = state.outgoingTargets.record(target.func_110124_au(), now, window) >= 3;
        signals[6] = state.lastOutgoing != null && state.lastOutgoing != kind;
        // hasNearbyClanmate runs only when the compiled progress flagged the BOND trigger cluster,
        // which keeps the entity search off most hits.
        signals[7] = needsClanSignal && hasNearbyClanmate(player);
        signals[8] = state.outgoingFocus >= 3;
        signals[9] = target.func_110138_aP() >= 40.0F;
        return signals;
    }

    /**
     * Mirrors outgoingSignals, but signal 4 tests the player's own func_110143_aJ, signal 9 tests
     * the attacker, and a null source never counts toward focus or distinct sources.
     */
    private static boolean[] incomingSignals(ServerPlayerEntity player, Entity attacker, AttackKind kind,
            CombatState state, long now, long window, boolean needsClanSignal) {
        UUID sourceId = attacker == null ? null : attacker.func_110124_au();
        boolean sameWindow = now - state.incomingAt <= window;
        state.incomingChain = sameWindow ? Math.min(9, state.incomingChain + 1) : 1;
        boolean sameSource = sameWindow && sourceId != null && sourceId.equals(state.incomingSource);
        state.incomingFocus = sameSource ? Math.min(9, state.incomingFocus + 1) : 1;
        state.incomingSource = sourceId;
        state.incomingAt = now;
        boolean[] signals = new boolean[10];
        signals[0] = state.incomingChain >= 3;
        signals[1] = player.func_110143_aJ() <= player.func_110138_aP() * 0.5F;
        signals[2] = player.func_70051_ag() || !player.func_233570_aj_();
        // lastHurtAt is updated only after this method returns, so signal 3 measures the gap to
        // the previous hit taken.
        signals[3] = now - state.lastHurtAt <= window;
        signals[4] = player.func_110143_aJ() <= player.func_110138_aP() * 0.35F;
        signals[5] = sourceId != null
                && state.incomingSources.record(sourceId, now, window) >= 3;
        signals[6] = kind != null
                && state.lastIncoming != null && state.lastIncoming != kind;
        signals[7] = needsClanSignal && hasNearbyClanmate(player);
        signals[8] = state.incomingFocus >= 3;
        signals[9] = attacker instanceof net.minecraft.entity.LivingEntity
                && ((net.minecraft.entity.LivingEntity) attacker).func_110138_aP() >= 40.0F;
        return signals;
    }

    /**
     * Scans the ten clusters and keeps the one with the highest power among those whose signal is
     * active. The comparison is strict, so ties go to the lower index, and zero or negative power
     * yields -1.
     */
    private static int strongestTriggered(TalentClusterProgress progress,
            PassiveNode.Sector sector, boolean[] active) {
        int best = -1;
        double bestPower = 0.0D;
        for (int cluster = 0; cluster < 10; cluster++) {
            double power = active[cluster] ? TalentClusterRules.power(progress, sector, cluster) : 0.0D;
            if (power > bestPower) { best = cluster; bestPower = power; }
        }
        return best;
    }

    /**
     * Every slot is overwritten with strongestTriggered's result, which may itself be -1.
     */
    private static int[] triggeredClusters(TalentClusterProgress progress, boolean[] active) {
        int[] result = new int[PassiveNode.Sector.values().length];
        Arrays.fill(result, -1);
        for (PassiveNode.Sector sector : PassiveNode.Sector.values()) {
            result[sector.ordinal()] = strongestTriggered(progress, sector, active);
        }
        return result;
    }

    /**
     * bestScore starts at -1 so a weave scoring 0 can still win; ties keep the weave that
     * TalentWeave.all() lists first.
     */
    private static TalentWeave strongestWeave(TalentClusterProgress progress, int[] triggered, AttackKind kind,
            ServerPlayerEntity player, ItemStack held, CombatState state, long now, boolean incoming) {
        TalentWeave best = null;
        int bestScore = -1;
        for (TalentWeave candidate : TalentWeave.all()) {
            if (!candidate.unlocked(progress, triggered)
                    || !qualifies(candidate, kind, player, held, state, now, incoming)) {
                continue;
            }
            int score = candidate.score(progress, triggered);
            if (score > bestScore) {
                best = candidate;
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * The incoming flag splits weaves into offensive and defensive ones. moving uses the same test
     * as signal 2, and damagedTool needs a held stack with func_77984_f true and a func_77952_i
     * above 0. Any weave without a case here never qualifies.
     */
    private static boolean qualifies(TalentWeave weave, AttackKind kind, ServerPlayerEntity player,
            ItemStack held, CombatState state, long now, boolean incoming) {
        boolean moving = player.func_70051_ag() || !player.func_233570_aj_();
        boolean damagedTool = held != null && !held.func_190926_b() && held.func_77984_f() && held.func_77952_i() > 0;
        boolean alternated = kind != null && state.lastOutgoing != null && state.lastOutgoing != kind;
        switch (weave) {
            case COUNTEROFFENSIVE:
                // Counteroffensive needs a melee hit dealt within 6 seconds of the last hit taken.
                return !incoming && kind == AttackKind.MELEE && now - state.lastHurtAt <= 6_000L;
            case SPEARHEAD:
                return !incoming && (kind == AttackKind.MELEE || kind == AttackKind.PROJECTILE) && alternated;
            case SPELLBLADE:
                return !incoming && (kind == AttackKind.MELEE || kind == AttackKind.MAGIC) && alternated;
            case WARSMITH: return !incoming && kind == AttackKind.MELEE && damagedTool;
            case VANGUARD: return !incoming && kind == AttackKind.MELEE && moving;
            case WATCHFUL_ARROW: return incoming && kind == AttackKind.PROJECTILE;
            case RUNIC_BULWARK: return incoming && kind == AttackKind.MAGIC;
            case TEMPERED_WALL: return incoming && player.func_70658_aO() >= 12;
            case MOBILE_FORTRESS:
                return incoming && moving && (kind == AttackKind.PROJECTILE || kind == AttackKind.MAGIC);
            case SPELLBOW:
                return !incoming && (kind == AttackKind.PROJECTILE || kind == AttackKind.MAGIC) && alternated;
            case FLETCHER: return !incoming && kind == AttackKind.PROJECTILE && damagedTool;
            case WIND_HUNT: return !incoming && kind == AttackKind.PROJECTILE && moving;
            case RUNESMITH: return !incoming && kind == AttackKind.MAGIC && damagedTool;
            case LEY_TRAVELER: return !incoming && kind == AttackKind.MAGIC && moving;
            case ROAD_FORGE: return !incoming && moving && damagedTool;
            default: return false;
        }
    }

    private static double applyOutgoingWeave(TalentWeave weave, TalentClusterProgress progress, int[] triggered,
            ServerPlayerEntity player, net.minecraft.entity.LivingEntity target, ItemStack held, long now) {
        // Returns a factor on outgoing damage; side effects happen before the return and are not
        // reverted if other multipliers later cut the damage.
        double strength = weave.power(progress, triggered);
        switch (weave) {
            case COUNTEROFFENSIVE:
                player.func_195064_c(new EffectInstance(Effects.field_76429_m, 40, 0));
                return 1.0D + strength;
            case SPEARHEAD: case SPELLBOW:
                target.func_195064_c(new EffectInstance(Effects.field_188423_x, 80, 0));
                return 1.0D + strength;
            case SPELLBLADE:
                // SPELLBLADE deals an extra hit of 1 + target.func_110138_aP × strength × 0.04,
                // capped at 8. Example: 100 and 0.5 give 3.
                target.func_70097_a(new net.minecraft.util.EntityDamageSource("talrara_cluster", player)
                        .func_82726_p(), (float) Math.min(8.0D, 1.0D + target.func_110138_aP() * strength * 0.04D));
                return 1.0D + strength * 0.65D;
            case WARSMITH: case FLETCHER: case RUNESMITH: case ROAD_FORGE:
                // All four repair weaves share the WEAVE_REPAIR cooldown; ROAD_FORGE rearms it
                // after 4 seconds, the others after 6.
                repairHeld(player, held, now, weave == TalentWeave.ROAD_FORGE ? 4_000L : 6_000L);
                if (weave == TalentWeave.ROAD_FORGE) {
                    player.func_195064_c(new EffectInstance(Effects.field_76424_c, 60, 0));
                }
                return 1.0D + strength * 0.85D;
            case VANGUARD:
                target.func_195064_c(new EffectInstance(Effects.field_76421_d, 40, 0));
                return 1.0D + strength;
            case WIND_HUNT:
                target.func_195064_c(new EffectInstance(Effects.field_76421_d, 60, 0));
                return 1.0D + strength;
            case LEY_TRAVELER:
                // The damage factor applies even while the absorption cooldown blocks the ward.
                if (ready(WEAVE_WARD, player.func_110124_au(), now, 8_000L)) {
                    PassiveTreeEffects.raiseAbsorption(player, 1.0F, 6.0F);
                }
                return 1.0D + strength * 0.90D;
            default: return 1.0D;
        }
    }

    private static double applyIncomingWeave(TalentWeave weave, TalentClusterProgress progress, int[] triggered,
            ServerPlayerEntity player, Entity attacker, float incomingDamage, long now) {
        // Each defensive weave returns a reduction factor with its own cap, so the largest cut,
        // RUNIC_BULWARK, leaves 0.64 of the damage.
        double strength = weave.power(progress, triggered);
        switch (weave) {
            case WATCHFUL_ARROW:
                if (attacker instanceof net.minecraft.entity.LivingEntity) {
                    ((net.minecraft.entity.LivingEntity) attacker).func_195064_c(
                            new EffectInstance(Effects.field_188423_x, 80, 0));
                }
                return 1.0D - Math.min(0.32D, strength * 0.75D);
            case RUNIC_BULWARK:
                if (ready(WEAVE_WARD, player.func_110124_au(), now, 8_000L)) {
                    PassiveTreeEffects.raiseAbsorption(player, 1.0F, 6.0F);
                }
                return 1.0D - Math.min(0.36D, strength * 0.85D);
            case TEMPERED_WALL:
                // Armor repair triggers only on heavy hits, those of at least 15% of the player's
                // func_110138_aP.
                if (incomingDamage >= player.func_110138_aP() * 0.15F) repairWorstArmor(player, now);
                return 1.0D - Math.min(0.34D, strength * 0.80D);
            case MOBILE_FORTRESS:
                player.func_195064_c(new EffectInstance(Effects.field_76424_c, 40, 0));
                return 1.0D - Math.min(0.30D, strength * 0.70D);
            default: return 1.0D;
        }
    }

    /**
     * The cooldown check comes last, so an empty, undamageable or undamaged item never consumes
     * WEAVE_REPAIR. Each repair lowers the damage value by 1.
     */
    private static void repairHeld(ServerPlayerEntity player, ItemStack held, long now, long cooldown) {
        if (held == null || held.func_190926_b() || !held.func_77984_f() || held.func_77952_i() <= 0
                || !ready(WEAVE_REPAIR, player.func_110124_au(), now, cooldown)) return;
        held.func_196085_b(Math.max(0, held.func_77952_i() - 1));
        player.field_71071_by.func_70296_d();
    }

    /**
     * Picks the armor piece with the highest damage-to-maximum ratio; Math.max(1, ...) avoids
     * division by zero. Example: 30/100 = 0.3 beats 50/250 = 0.2. Ties keep the earlier slot, and
     * the cooldown is only checked once a candidate exists.
     */
    private static void repairWorstArmor(ServerPlayerEntity player, long now) {
        ItemStack worst = ItemStack.field_190927_a;
        double ratio = 0.0D;
        for (ItemStack stack : player.field_71071_by.field_70460_b) {
            if (!stack.func_190926_b() && stack.func_77984_f() && stack.func_77952_i() > 0) {
                double candidate = (double) stack.func_77952_i() / Math.max(1, stack.func_77958_k());
                if (candidate > ratio) { worst = stack; ratio = candidate; }
            }
        }
        if (!worst.func_190926_b() && ready(WEAVE_REPAIR, player.func_110124_au(), now, 8_000L)) {
            worst.func_196085_b(Math.max(0, worst.func_77952_i() - 1));
            player.field_71071_by.func_70296_d();
        }
    }

    /**
     * Throttled to one message and sound per player every 4 seconds, however often weaves fire.
     */
    private static void feedback(ServerPlayerEntity player, TalentWeave weave, long now) {
        if (!ready(WEAVE_FEEDBACK, player.func_110124_au(), now, 4_000L)) return;
        player.func_146105_b(new StringTextComponent("Сплетение: " + weave.displayName), true);
        player.func_213823_a(SoundEvents.field_187604_bf, SoundCategory.PLAYERS, 0.38F, 1.45F);
    }

    /**
     * Queries the chronicle trial on every call; the result is 1 plus the secondary power for the
     * sector.
     */
    private static double dualConstellation(ServerPlayerEntity player, TalentClusterProgress progress,
            PassiveNode.Sector sector, boolean[] active, int primary) {
        boolean chronicle = MasteryProgressData.get(player.func_184102_h())
                .hasGreatTrial(player.func_110124_au(), 4);
        return 1.0D + TalentClusterRules.secondaryPower(progress, sector, active, primary, chronicle);
    }

    /**
     * The defensive counterpart returns 1 minus the secondary reduction, so it lowers damage.
     */
    private static double dualConstellationDefense(ServerPlayerEntity player, TalentClusterProgress progress,
            PassiveNode.Sector sector, boolean[] active, int primary) {
        boolean chronicle = MasteryProgressData.get(player.func_184102_h())
                .hasGreatTrial(player.func_110124_au(), 4);
        return 1.0D - TalentClusterRules.secondaryDefenseReduction(
                progress, sector, active, primary, chronicle);
    }

    /**
     * Needs ASCENDANCY rank and at least one PAYOFF-role node, checked before the 10-second
     * cooldown so a failing cluster does not consume it. The sector's active cooldowns shrink by 5
     * seconds when cross-linked, otherwise by 3, and the snapshot is then synced.
     */
    private static void payoff(ServerPlayerEntity player, TalentClusterProgress progress,
            PassiveNode.Sector sector, int cluster, long now) {
        if (progress.tier(sector, cluster) < TalentCluster.Stage.ASCENDANCY.rank
                || progress.roleCount(sector, cluster, TalentRole.PAYOFF) == 0
                || !ready(PAYOFF_COOLDOWN, player.func_110124_au(), now, 10_000L)) return;
        PassiveTreeData.get(player.func_184102_h()).reduceActiveCooldownsForSector(player.func_110124_au(),
                sector.ordinal(), now, progress.crossLinked(sector, cluster) ? 5_000L : 3_000L);
        ProgressionNetwork.syncSnapshot(player);
    }

    private static void ascendancyOutgoing(ServerPlayerEntity player, net.minecraft.entity.LivingEntity target,
            TalentClusterProgress progress, PassiveNode.Sector sector, int cluster, long now) {
        // Each sector has its own 8-second slot, so different sectors can trigger their ascendancy
        // on the same hit.
        if (progress.tier(sector, cluster) < TalentCluster.Stage.ASCENDANCY.rank
                || !readySector(player.func_110124_au(), sector, now, 8_000L)) {
            return;
        }
        switch (sector) {
            case ASSAULT:
                target.func_233627_a_(0.65F, player.func_226277_ct_() - target.func_226277_ct_(),
                        player.func_226281_cx_() - target.func_226281_cx_());
                target.func_195064_c(new EffectInstance(Effects.field_76437_t, 40, 0));
                player.func_195064_c(new EffectInstance(Effects.field_76420_g, 40, 0));
                stageFeedback(player, "Возвышение: пролом", 0.76F);
                break;
            case HUNT:
                target.func_195064_c(new EffectInstance(Effects.field_76437_t, 80, 0));
                target.func_195064_c(new EffectInstance(Effects.field_76421_d, 80, 1));
                stageFeedback(player, "Возвышение: раскрытая добыча", 1.15F);
                break;
            case ARCANE:
                target.func_70097_a(new net.minecraft.util.EntityDamageSource("talrara_cluster", player)
                        .func_82726_p(), Math.min(10.0F, Math.max(2.0F, target.func_110138_aP() * 0.05F)));
                PassiveTreeEffects.raiseAbsorption(player, 1.0F, 6.0F);
                stageFeedback(player, "Возвышение: арканное эхо", 1.42F);
                break;
            case CRAFT:
                player.func_195064_c(new EffectInstance(Effects.field_76422_e, 100, 1));
                repairWorstArmor(player, now);
                stageFeedback(player, "Возвышение: закалка", 0.92F);
                break;
            case WANDERER:
                player.func_195064_c(new EffectInstance(Effects.field_76424_c, 80, 1));
                player.func_195064_c(new EffectInstance(Effects.field_76430_j, 80, 0));
                player.field_70143_R = 0.0F;
                stageFeedback(player, "Возвышение: порыв", 1.28F);
                break;
            default:
                break;
        }
    }

    /**
     * Has no throttle of its own; callers reach it only after readySector succeeds.
     */
    private static void stageFeedback(ServerPlayerEntity player, String text, float pitch) {
        player.func_146105_b(new StringTextComponent(text), true);
        player.func_213823_a(SoundEvents.field_206941_N, SoundCategory.PLAYERS, 0.32F, pitch);
    }

    /** A cross-linked cluster with a converter node may fire outside its native attack kind. */
    private static boolean hybridAccess(TalentClusterProgress progress, PassiveNode.Sector sector, int cluster) {
        return progress.crossLinked(sector, cluster)
                && progress.roleCount(sector, cluster, TalentRole.CONVERTER) > 0;
    }

    /**
     * Magic is tested before projectile, so a magical projectile counts as MAGIC. A hit is MELEE
     * only when func_76364_f is the attacker itself; anything else returns null.
     */
    private static AttackKind kind(DamageSource source, Entity attacker) {
        if (source == null || attacker == null) return null;
        if (PassiveTreeEffects.isMagical(source)) return AttackKind.MAGIC;
        if (source.func_76352_a()) return AttackKind.PROJECTILE;
        return source.func_76364_f() == attacker ? AttackKind.MELEE : null;
    }

    /**
     * Rebuilds the cache entry only when the tree revision differs, so allocation changes take
     * effect on the next hit without any explicit invalidation.
     */
    private static Cached compiled(ServerPlayerEntity player) {
        PassiveTreeData tree = PassiveTreeData.get(player.func_184102_h());
        int revision = tree.revision(player.func_110124_au());
        Cached cached = CACHE.get(player.func_110124_au());
        if (cached == null || cached.revision != revision) {
            cached = new Cached(revision,
                    TalentClusterProgress.from(tree.allocated(player.func_110124_au())));
            CACHE.put(player.func_110124_au(), cached);
        }
        return cached;
    }

    /**
     * True when any sector has a tier above zero in the given cluster index.
     */
    private static boolean signalAllocated(TalentClusterProgress progress, int cluster) {
        for (PassiveNode.Sector sector : PassiveNode.Sector.values()) {
            if (progress.tier(sector, cluster) > 0) return true;
        }
        return false;
    }

    /**
     * Players without a clan return false at once. Otherwise, searches server players within a box
     * grown by 10 around this player, excluding the player, keeping those with func_70089_S true
     * and func_175149_v false, and stops at the first clan member.
     */
    private static boolean hasNearbyClanmate(ServerPlayerEntity player) {
        Clan clan = ClanManager.get(player.func_184102_h()).getClanOf(player.func_110124_au());
        if (clan == null) return false;
        for (ServerPlayerEntity nearby : player.field_70170_p.func_175647_a(ServerPlayerEntity.class,
                player.func_174813_aQ().func_186662_g(10.0D),
                other -> other != player && other.func_70089_S() && !other.func_175149_v())) {
            if (clan.isMember(nearby.func_110124_au())) return true;
        }
        return false;
    }

    /**
     * Returns true and arms the cooldown when none is pending; a blocked call does not extend it.
     * Example with duration 8000: a call at 1000 sets 9000, a call at 5000 returns false, and a
     * call at 9000 succeeds because the check is strictly greater.
     */
    private static boolean ready(Map<UUID, Long> cooldowns, UUID player, long now, long duration) {
        Long until = cooldowns.get(player);
        if (until != null && until > now) return false;
        cooldowns.put(player, now + duration);
        return true;
    }

    /**
     * Works like ready() but uses one slot per sector in an array created on first use.
     */
    private static boolean readySector(UUID player, PassiveNode.Sector sector, long now, long duration) {
        long[] cooldowns = ASCENDANCY_COOLDOWN.computeIfAbsent(player,
                ignored -> new long[PassiveNode.Sector.values().length]);
        int index = sector.ordinal();
        if (cooldowns[index] > now) return false;
        cooldowns[index] = now + duration;
        return true;
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) { clear(event.getPlayer().func_110124_au()); }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        // Only player deaths clear state; other entities have no entries in these maps.
        if (event.getEntityLiving() instanceof PlayerEntity) clear(event.getEntityLiving().func_110124_au());
    }

    /**
     * Removes every per-player entry, including the compiled cache, so the next hit rebuilds it
     * from the tree. The same UUID is cleared in TalentCulminationRuntime.
     */
    private static void clear(UUID player) {
        CACHE.remove(player);
        STATES.remove(player);
        CRAFT_REPAIR.remove(player);
        PAYOFF_COOLDOWN.remove(player);
        ASCENDANCY_COOLDOWN.remove(player);
        WEAVE_REPAIR.remove(player);
        WEAVE_WARD.remove(player);
        WEAVE_FEEDBACK.remove(player);
        TalentCulminationRuntime.clear(player);
    }
}
