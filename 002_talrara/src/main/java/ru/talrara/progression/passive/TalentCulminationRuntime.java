/*
 * Works out the damage multiplier that an unlocked talent-tree culmination adds to one hit and
 * fires its side effects. The `outgoing` method handles hits the player deals and `incoming`
 * handles hits the player takes. Each one first filters by sector and source, then asks `ready`,
 * which both checks and arms a per-player cooldown slot. It then dispatches on sector and on the
 * culmination's cluster number to the helpers below. Those apply effects, heal, absorb, repair
 * gear or hit nearby monsters. The static `COOLDOWNS` map is shared by both paths and is only
 * dropped through `clear`.
 */
package ru.talrara.progression.passive;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.monster.MonsterEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Effect;
import net.minecraft.potion.EffectInstance;
import net.minecraft.potion.Effects;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvents;
import net.minecraft.util.text.StringTextComponent;

import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;

final class TalentCulminationRuntime {
    /**
     * Per-player cooldown expiry times in milliseconds, keyed by UUID and held only in memory.
     * Outgoing and incoming triggers of the same culmination use the same slot, so firing on an
     * attack also blocks the defensive trigger until the slot expires.
     */
    private static final Map<UUID, long[]> COOLDOWNS = new HashMap<>();

    private TalentCulminationRuntime() {}

    /**
     * Returns 1.0 when nothing fires; otherwise returns a value above 1.0 to scale the outgoing
     * hit. The `base` value only feeds the ricochet and echo damage, not the multiplier. The
     * `source` parameter is not read here.
     */
    static double outgoing(TalentClusterProgress progress, PassiveNode.Sector sector, int clusterIndex, ServerPlayerEntity player, LivingEntity target, DamageSource source, float base, long now) {
        if (sector == PassiveNode.Sector.SETTLEMENT) return 1.0D;
        TalentCulmination culmination = TalentCulmination.get(sector, clusterIndex);
        // A guard culmination adds damage only when `crossLinked` holds. Rejecting the other cases
        // here, before `ready`, stops them from using up the shared cooldown.
        if (sector == PassiveNode.Sector.GUARD && !progress.crossLinked(sector, clusterIndex)) return 1.0D;
        // The order matters because `ready` has side effects: it starts the cooldown, shows the
        // name and plays a sound. The `&&`/`||` short-circuit keeps a locked culmination from
        // reaching it.
        if (!TalentCulmination.unlocked(progress, sector, clusterIndex) || !ready(player, culmination, now)) return 1.0D;
        switch (sector) {
            case ASSAULT: return assault(culmination, player, target, base, now);
            case HUNT: return hunt(culmination, player, target, base, now);
            case ARCANE: return arcane(culmination, player, target, base, now);
            case CRAFT: return craft(culmination, player, target, now);
            case WANDERER: return wanderer(culmination, player, target, now);
            case GUARD:
                if (progress.crossLinked(sector, clusterIndex)) {
                    player.func_195064_c(new EffectInstance(Effects.field_76429_m, 40, 0));
                    // For example, impact 0.4 gives 1 + 0.18 = 1.18.
                    return 1.0D + culmination.impact * 0.45D;
                }
                return 1.0D;
            case SETTLEMENT: return 1.0D;
            default: return 1.0D;
        }
    }

    /**
     * Returns 1.0 when nothing fires; otherwise returns a value below 1.0 that scales the damage
     * the player takes.
     */
    static double incoming(TalentClusterProgress progress, PassiveNode.Sector sector, int clusterIndex, ServerPlayerEntity player, LivingEntity attacker, DamageSource source, float amount, long now) {
        if (sector == PassiveNode.Sector.SETTLEMENT) return 1.0D;
        // The hunt and arcane sectors only react to their own kind of source. Returning before
        // `ready` means an unrelated hit does not use up the cooldown.
        if (sector == PassiveNode.Sector.HUNT && !source.func_76352_a()) return 1.0D;
        if (sector == PassiveNode.Sector.ARCANE && !PassiveTreeEffects.isMagical(source)) return 1.0D;
        TalentCulmination culmination = TalentCulmination.get(sector, clusterIndex);
        if (!TalentCulmination.unlocked(progress, sector, clusterIndex) || !ready(player, culmination, now)) return 1.0D;
        switch (sector) {
            case ASSAULT:
                if (attacker != null && (culmination.cluster == 3 || culmination.cluster == 7)) {
                    // The counter-hit is a quarter of the incoming amount, capped at 6: 12
                    // incoming gives 3, and 40 gives 6.
                    attacker.func_70097_a(new EntityDamageSource("talrara_culmination", player), Math.min(6.0F, amount * 0.25F));
                }
                player.func_195064_c(new EffectInstance(Effects.field_76420_g, 50, 0));
                // The reduction is capped at 18%. Impact 0.5 gives 1 - min(0.18, 0.15) = 0.85, and
                // impact 0.8 hits the cap, giving 0.82.
                return 1.0D - Math.min(0.18D, culmination.impact * 0.30D);
            case HUNT:
                if (source.func_76352_a()) {
                    player.func_195064_c(new EffectInstance(Effects.field_76424_c, 50, 0));
                    return 1.0D - Math.min(0.28D, culmination.impact * 0.55D);
                }
                return 1.0D;
            case ARCANE:
                if (PassiveTreeEffects.isMagical(source)) {
                    PassiveTreeEffects.raiseAbsorption(player, 2.0F, 8.0F);
                    return 1.0D - Math.min(0.32D, culmination.impact * 0.65D);
                }
                return 1.0D;
            case CRAFT:
                // Clusters 8 and up repair 3 points of damage on the most worn armor piece, and
                // the others repair 1.
                repairWorstArmor(player, culmination.cluster >= 8 ? 3 : 1);
                player.func_195064_c(new EffectInstance(Effects.field_76429_m, 40, 0));
                return 1.0D - Math.min(0.30D, culmination.impact * 0.55D);
            case WANDERER:
                player.func_195064_c(new EffectInstance(Effects.field_76424_c, 60, culmination.cluster == 3 ? 1 : 0));
                if (culmination.cluster == 3) player.func_195064_c(new EffectInstance(Effects.field_76429_m, 30, 0));
                if (attacker != null && (culmination.cluster == 5 || culmination.cluster == 8 || culmination.cluster == 9)) {
                    attacker.func_195064_c(new EffectInstance(Effects.field_76421_d, 60, culmination.cluster == 9 ? 1 : 0));
                }
                // Cluster 9 scales impact by 0.75 and the others by 0.45, all capped at 35%.
                // Impact 0.4 at cluster 9 gives 1 - min(0.35, 0.30) = 0.70.
                return 1.0D - Math.min(0.35D, culmination.impact * (culmination.cluster == 9 ? 0.75D : 0.45D));
            case GUARD:
                return guard(culmination, player, attacker, amount);
            case SETTLEMENT: return 1.0D;
            default: return 1.0D;
        }
    }

    /**
     * Each cluster from 0 to 9 adds its own side effect. The multiplier is 1 + impact whatever the
     * cluster, and any other cluster value just skips the side effect.
     */
    private static double assault(TalentCulmination c, ServerPlayerEntity p, LivingEntity target, float base, long now) {
        switch (c.cluster) {
            case 0: p.func_195064_c(new EffectInstance(Effects.field_76420_g, 40, 0)); break;
            case 1: p.func_70691_i(p.func_110138_aP() * 0.04F); break;
            // Knocks the target along the horizontal offset from target to player, with strength
            // 0.9, then adds a target effect at amplifier 1.
            case 2: target.func_233627_a_(0.9F, p.func_226277_ct_() - target.func_226277_ct_(), p.func_226281_cx_() - target.func_226281_cx_());
                target.func_195064_c(new EffectInstance(Effects.field_76421_d, 40, 1)); break;
            case 3: absorb(p, 4.0F); break;
            // The bonus hit is 4% of the target's maximum health, clamped to between 2 and 10. A
            // 20-health target gives 0.8, raised to 2; a 300-health target gives 12, cut to 10.
            case 4: target.func_70097_a(new EntityDamageSource("talrara_culmination", p), Math.min(10.0F, Math.max(2.0F, target.func_110138_aP() * 0.04F))); break;
            case 5: ricochet(p, target, base * 0.35F, false); break;
            case 6: reduceCooldown(p, PassiveNode.Sector.ASSAULT, now, 5000L); break;
            case 7: empowerClanmate(p, Effects.field_76420_g, 60); break;
            case 8: target.func_195064_c(new EffectInstance(Effects.field_188423_x, 100, 0)); break;
            case 9: target.func_195064_c(new EffectInstance(Effects.field_76437_t, 100, 1)); target.func_195064_c(new EffectInstance(Effects.field_188423_x, 120, 0)); break;
        }
        return 1.0D + c.impact;
    }

    /**
     * Handles a guard culmination on an incoming hit. The returned factor is 1 - impact, with the
     * reduction capped at 42%.
     */
    private static double guard(TalentCulmination c, ServerPlayerEntity p, LivingEntity attacker, float amount) {
        switch (c.cluster) {
            case 0: absorb(p, 4.0F); break;
            case 1: p.func_195064_c(new EffectInstance(Effects.field_76428_l, 60, 0)); break;
            case 2: p.func_195064_c(new EffectInstance(Effects.field_76424_c, 60, 0)); break;
            // `weaken` tolerates a null attacker, but the direct damage call after it needs its
            // own null check.
            case 3: weaken(attacker, 80, 0);
                if (attacker != null) attacker.func_70097_a(new EntityDamageSource("talrara_culmination", p), Math.min(5.0F, amount * 0.2F)); break;
            // Doubles the absorption gain to 8 when this hit is at least the player's current
            // health.
            case 4: absorb(p, amount >= p.func_110143_aJ() ? 8.0F : 4.0F); break;
            case 5: p.func_195064_c(new EffectInstance(Effects.field_76429_m, 60, 0)); break;
            case 6: p.func_195064_c(new EffectInstance(Effects.field_76429_m, 50, 1)); break;
            case 7: absorbClanmate(p, 4.0F); break;
            case 8: weaken(attacker, 100, 1); break;
            case 9: weaken(attacker, 120, 1);
                if (attacker != null) attacker.func_195064_c(new EffectInstance(Effects.field_76421_d, 80, 1));
                break;
        }
        return 1.0D - Math.min(0.42D, c.impact);
    }

    /**
     * The cluster layout mirrors `assault`, with longer durations and the same 1 + impact
     * multiplier.
     */
    private static double hunt(TalentCulmination c, ServerPlayerEntity p, LivingEntity target, float base, long now) {
        switch (c.cluster) {
            case 0: p.func_195064_c(new EffectInstance(Effects.field_76424_c, 50, 0)); break;
            case 1: absorb(p, 4.0F); break;
            case 2: target.func_233627_a_(1.0F, p.func_226277_ct_() - target.func_226277_ct_(), p.func_226281_cx_() - target.func_226281_cx_());
                target.func_195064_c(new EffectInstance(Effects.field_76421_d, 60, 1)); break;
            case 3: target.func_195064_c(new EffectInstance(Effects.field_76421_d, 50, 1)); break;
            case 4: target.func_195064_c(new EffectInstance(Effects.field_76436_u, 80, 0)); break;
            case 5: ricochet(p, target, base * 0.40F, false); break;
            case 6: reduceCooldown(p, PassiveNode.Sector.HUNT, now, 5000L); break;
            case 7: target.func_195064_c(new EffectInstance(Effects.field_188423_x, 140, 0)); empowerClanmate(p, Effects.field_76424_c, 80); break;
            case 8: target.func_195064_c(new EffectInstance(Effects.field_76437_t, 80, 0)); target.func_195064_c(new EffectInstance(Effects.field_188423_x, 100, 0)); break;
            case 9: target.func_195064_c(new EffectInstance(Effects.field_76437_t, 120, 1)); target.func_195064_c(new EffectInstance(Effects.field_76421_d, 100, 1)); target.func_195064_c(new EffectInstance(Effects.field_188423_x, 160, 0)); break;
        }
        return 1.0D + c.impact;
    }

    /**
     * Arcane damage is scaled down to 85% of impact. Impact 0.5 gives 1.425.
     */
    private static double arcane(TalentCulmination c, ServerPlayerEntity p, LivingEntity target, float base, long now) {
        switch (c.cluster) {
            // Heals 3% of maximum health but at least 1, then echoes a quarter of `base` as a
            // separate hit.
            case 0: p.func_70691_i(Math.max(1.0F, p.func_110138_aP() * 0.03F)); magicEcho(p, target, base * 0.25F); break;
            case 1: absorb(p, 6.0F); break;
            case 2: p.func_195064_c(new EffectInstance(Effects.field_76424_c, 60, 0)); break;
            case 3: p.func_195064_c(new EffectInstance(Effects.field_76429_m, 50, 0)); weaken(target, 70, 0); break;
            case 4: magicEcho(p, target, base * 0.45F); break;
            case 5: ricochet(p, target, base * 0.40F, true); break;
            case 6: reduceCooldown(p, PassiveNode.Sector.ARCANE, now, 5000L); break;
            case 7: absorbClanmate(p, 6.0F); break;
            case 8: weaken(target, 100, 1); break;
            case 9: weaken(target, 140, 1); target.func_195064_c(new EffectInstance(Effects.field_76421_d, 100, 1)); target.func_195064_c(new EffectInstance(Effects.field_188423_x, 160, 0)); break;
        }
        return 1.0D + c.impact * 0.85D;
    }

    /**
     * Most clusters repair gear instead of debuffing the target, and the `target` parameter is not
     * read here. The multiplier is 1 + 0.70 × impact.
     */
    private static double craft(TalentCulmination c, ServerPlayerEntity p, LivingEntity target, long now) {
        switch (c.cluster) {
            // Clusters 0 and 2 share one branch: cluster 2 repairs 3 instead of 2 and adds an
            // extra timed effect.
            case 0: case 2: repairHeld(p, c.cluster == 2 ? 3 : 2); p.func_195064_c(new EffectInstance(Effects.field_76422_e, 80, 0));
                if (c.cluster == 2) p.func_195064_c(new EffectInstance(Effects.field_76424_c, 60, 0)); break;
            case 1: case 3: repairWorstArmor(p, c.cluster == 3 ? 3 : 2); break;
            case 4: repairHeld(p, 4); break;
            case 5: repairHeld(p, 3); break;
            case 6: repairHeld(p, 3); reduceCooldown(p, PassiveNode.Sector.CRAFT, now, 5000L); break;
            case 7: repairWorstArmor(p, 2); absorbClanmate(p, 4.0F); break;
            case 8: repairHeld(p, 5); repairWorstArmor(p, 3); break;
            case 9: repairAllArmor(p, 2); break;
        }
        return 1.0D + c.impact * 0.70D;
    }

    /**
     * Every wanderer cluster first gives the same timed effect to the player. Clusters 0, 2 and 4
     * get amplifier 1 and the others amplifier 0; the switch then adds the cluster-specific extra.
     */
    private static double wanderer(TalentCulmination c, ServerPlayerEntity p, LivingEntity target, long now) {
        int agilityLevel = c.cluster == 0 || c.cluster == 2 || c.cluster == 4 ? 1 : 0;
        p.func_195064_c(new EffectInstance(Effects.field_76424_c, 60, agilityLevel));
        switch (c.cluster) {
            case 1: absorb(p, 6.0F); break;
            case 2: target.func_233627_a_(0.8F, p.func_226277_ct_() - target.func_226277_ct_(), p.func_226281_cx_() - target.func_226281_cx_()); break;
            case 3: p.func_195064_c(new EffectInstance(Effects.field_76429_m, 40, 0)); break;
            case 4: p.func_195064_c(new EffectInstance(Effects.field_76422_e, 60, 0)); break;
            case 5: slowNearby(p, 60); break;
            case 6: reduceCooldown(p, PassiveNode.Sector.WANDERER, now, 5000L); break;
            case 7: empowerClanmate(p, Effects.field_76424_c, 100); break;
            case 8: target.func_195064_c(new EffectInstance(Effects.field_76421_d, 70, 1)); break;
            case 9: target.func_195064_c(new EffectInstance(Effects.field_76437_t, 100, 1)); p.func_195064_c(new EffectInstance(Effects.field_76429_m, 50, 0)); break;
        }
        return 1.0D + c.impact * 0.80D;
    }

    /**
     * Both checks and claims the slot. When it returns true, the expiry is already set to `now`
     * plus the culmination's cooldown, and the action-bar name and sound have been sent. Callers
     * must only call it once they are sure the culmination applies.
     */
    private static boolean ready(ServerPlayerEntity player, TalentCulmination culmination, long now) {
        long[] cooldowns = COOLDOWNS.computeIfAbsent(player.func_110124_au(), ignored -> new long[60]);
        // one slot per sector and cluster
        int index = culmination.sector.ordinal() * 10 + culmination.cluster;
        if (cooldowns[index] > now) return false;
        cooldowns[index] = now + culmination.cooldownMillis;
        player.func_146105_b(new StringTextComponent(culmination.name), true);
        // The pitch rises with the cluster number: cluster 0 plays at 1.25 and cluster 9 at 1.475.
        player.func_213823_a(SoundEvents.field_187802_ec, SoundCategory.PLAYERS, 0.22F, 1.25F + culmination.cluster * 0.025F);
        return true;
    }

    /**
     * Shortens the player's active-skill cooldowns for the given sector in the saved tree data;
     * these are not the culmination cooldowns in `COOLDOWNS`. It then pushes a fresh snapshot so
     * the client sees the new timers.
     */
    private static void reduceCooldown(ServerPlayerEntity p, PassiveNode.Sector sector, long now, long millis) {
        PassiveTreeData.get(p.func_184102_h()).reduceActiveCooldownsForSector(p.func_110124_au(), sector.ordinal(), now, millis);
        ProgressionNetwork.syncSnapshot(p);
    }

    private static void magicEcho(ServerPlayerEntity p, LivingEntity target, float amount) {
        // Uses the same source call that `ricochet` applies for its magic flag. Damage is clamped
        // to between 1 and 10.
        target.func_70097_a(new EntityDamageSource("talrara_culmination", p).func_82726_p(), Math.min(10.0F, Math.max(1.0F, amount)));
    }

    /**
     * Looks for other living monsters inside the primary target's box grown by 5 blocks and keeps
     * the one closest to the primary target. If none is found, nothing happens.
     */
    private static void ricochet(ServerPlayerEntity p, LivingEntity primary, float amount, boolean magic) {
        MonsterEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (MonsterEntity candidate : p.field_70170_p.func_175647_a(MonsterEntity.class, primary.func_174813_aQ().func_186662_g(5.0D),
                e -> e.func_70089_S() && e != primary)) {
            double d = candidate.func_70068_e(primary);
            // The strict `<` means that on a tie the first candidate returned stays chosen.
            if (d < best) { nearest = candidate; best = d; }
        }
        if (nearest != null) {
            EntityDamageSource source = new EntityDamageSource("talrara_culmination", p);
            if (magic) source.func_82726_p();
            // Damage is clamped to between 1 and 10. With a `base` of 20 at the 0.35 factor the
            // hit is 7; with a `base` of 40 it is 14, cut to 10.
            nearest.func_70097_a(source, Math.min(10.0F, Math.max(1.0F, amount)));
        }
    }

    private static void slowNearby(ServerPlayerEntity p, int dur) {
        // Uses a box around the player, not around the target, and applies amplifier 1 to every
        // living monster found.
        for (MonsterEntity monster : p.field_70170_p.func_175647_a(MonsterEntity.class, p.func_174813_aQ().func_186662_g(5.0D), LivingEntity::func_70089_S)) {
            monster.func_195064_c(new EffectInstance(Effects.field_76421_d, dur, 1));
        }
    }

    private static void weaken(LivingEntity target, int dur, int level) {
        if (target != null) target.func_195064_c(new EffectInstance(Effects.field_76437_t, dur, level));
    }

    private static void absorb(ServerPlayerEntity p, float amount) {
        // The result never goes above 12 by this gain. A current value already above 12 is kept.
        PassiveTreeEffects.raiseAbsorption(p, amount, 12.0F);
    }

    /**
     * Always buffs the player. The nearest clanmate, if any, gets the same effect and duration.
     */
    private static void empowerClanmate(ServerPlayerEntity p, Effect effect, int dur) {
        p.func_195064_c(new EffectInstance(effect, dur, 0));
        ServerPlayerEntity ally = nearestClanmate(p);
        if (ally != null) ally.func_195064_c(new EffectInstance(effect, dur, 0));
    }

    private static void absorbClanmate(ServerPlayerEntity p, float amount) {
        absorb(p, amount);
        ServerPlayerEntity ally = nearestClanmate(p);
        if (ally != null) absorb(ally, amount);
    }

    /**
     * Returns null when the player has no clan or when no other member is found in the player's
     * box grown by 10 blocks. Candidates must be alive and must not be the player.
     */
    private static ServerPlayerEntity nearestClanmate(ServerPlayerEntity p) {
        Clan clan = ClanManager.get(p.func_184102_h()).getClanOf(p.func_110124_au());
        if (clan == null) return null;
        ServerPlayerEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (ServerPlayerEntity ally : p.field_70170_p.func_175647_a(ServerPlayerEntity.class, p.func_174813_aQ().func_186662_g(10.0D),
                e -> e != p && e.func_70089_S() && !e.func_175149_v() && clan.isMember(e.func_110124_au()))) {
            double d = ally.func_70068_e(p);
            if (d < best) { nearest = ally; best = d; }
        }
        return nearest;
    }

    private static void repairHeld(ServerPlayerEntity p, int amount) {
        ItemStack stack = p.func_184614_ca();
        // Skips empty, non-damageable or undamaged stacks. Repair lowers the damage value and
        // never goes below 0.
        if (!stack.func_190926_b() && stack.func_77984_f() && stack.func_77952_i() > 0) {
            stack.func_196085_b(Math.max(0, stack.func_77952_i() - amount));
            p.field_71071_by.func_70296_d();
        }
    }

    private static void repairWorstArmor(ServerPlayerEntity p, int amount) {
        ItemStack chosen = ItemStack.field_190927_a;
        double worst = 0.0D;
        // Picks the armor piece with the highest damage-to-maximum ratio. Pieces at 50/100 and
        // 30/40 give 0.5 and 0.75, so the second is repaired. `Math.max(1, …)` prevents division
        // by zero.
        for (ItemStack stack : p.field_71071_by.field_70460_b) {
            if (!stack.func_190926_b() && stack.func_77984_f() && stack.func_77952_i() > 0) {
                double ratio = stack.func_77952_i() / (double) Math.max(1, stack.func_77958_k());
                if (ratio > worst) { worst = ratio; chosen = stack; }
            }
        }
        // `chosen` stays the empty stack when no piece is damaged, so nothing is changed.
        if (!chosen.func_190926_b()) {
            chosen.func_196085_b(Math.max(0, chosen.func_77952_i() - amount));
            p.field_71071_by.func_70296_d();
        }
    }

    private static void repairAllArmor(ServerPlayerEntity p, int amount) {
        boolean changed = false;
        for (ItemStack stack : p.field_71071_by.field_70460_b) {
            if (!stack.func_190926_b() && stack.func_77984_f() && stack.func_77952_i() > 0) {
                stack.func_196085_b(Math.max(0, stack.func_77952_i() - amount));
                changed = true;
            }
        }
        // The inventory is notified once, and only if at least one piece was actually repaired.
        if (changed) p.field_71071_by.func_70296_d();
    }

    /**
     * Drops all culmination cooldowns for that player, so each culmination is ready on the next
     * trigger.
     */
    static void clear(UUID uuid) { COOLDOWNS.remove(uuid); }
}
