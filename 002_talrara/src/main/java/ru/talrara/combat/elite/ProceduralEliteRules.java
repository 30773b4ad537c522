/*
 * Pure rules for elite mobs: a caller-supplied roll decides whether a mob becomes elite and at
 * which tier, a weighted draw from the caller's Random picks up to two compatible modifiers, and
 * other static functions turn tier and modifiers into health, damage, healing and reward numbers.
 * No state is held, so a seeded Random gives repeatable picks. Chance and damage inputs are
 * guarded against NaN, infinities and out-of-range values.
 */
package ru.talrara.combat.elite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class ProceduralEliteRules {
    /**
     * Fixed-point denominator for basis-point multipliers, so 10_000 stands for 1.0x.
     */
    public static final int BASIS = 10_000;

    private ProceduralEliteRules() {}

    /**
     * Deadly chance is capped at the elite chance, making DEADLY a sub-band of the elite band.
     * With elite 0.10 and deadly 0.30, any roll below 0.10 is DEADLY. With elite 0.10 and deadly
     * 0.02, a roll of 0.05 gives ELITE. Null means no elite, including for NaN or negative rolls.
     */
    public static EliteTier rollTier(double roll, double eliteChanceInput, double deadlyChanceInput) {
        double eliteChance = clampChance(eliteChanceInput);
        double deadlyChance = Math.min(eliteChance, clampChance(deadlyChanceInput));
        if (!Double.isFinite(roll) || roll < 0.0 || roll >= eliteChance) return null;
        return roll < deadlyChance ? EliteTier.DEADLY : EliteTier.ELITE;
    }

    /**
     * The second draw treats the first pick as already selected, which excludes duplicates and
     * incompatible partners. Any modifierCount above 1 still yields at most two modifiers.
     */
    public static List<EliteModifier> choose(Random random, EliteTier tier) {
        if (random == null || tier == null) return Collections.emptyList();
        ArrayList<EliteModifier> modifiers = new ArrayList<>();
        EliteModifier first = weighted(random, Collections.emptyList());
        if (first == null) return modifiers;
        modifiers.add(first);
        if (tier.modifierCount > 1) {
            EliteModifier second = weighted(random, modifiers);
            if (second != null) modifiers.add(second);
        }
        return modifiers;
    }

    static boolean compatible(EliteModifier left, EliteModifier right) {
        if (left == null || right == null || left == right) return false;
        if (left == EliteModifier.HARDENED && right == EliteModifier.VAMPIRIC) return false;
        if (left == EliteModifier.VAMPIRIC && right == EliteModifier.HARDENED) return false;
        return true;
    }

    public static double effectiveHealthMultiplier(List<EliteModifier> modifiers) {
        return modifiers != null && modifiers.contains(EliteModifier.HARDENED) ? 1.35 : 1.0;
    }

    /**
     * A tier other than DEADLY, including null, gets 1.08. An enraged DEADLY mob deals 1.15 × 1.30
     * = 1.495.
     */
    public static double outgoingDamageMultiplier(EliteTier tier, boolean enraged) {
        double base = tier == EliteTier.DEADLY ? 1.15 : 1.08;
        return base * (enraged ? 1.30 : 1.0);
    }

    public static double vampireHealing(double finalDamage, double targetHealth, double maxHealth) {
        if (!Double.isFinite(finalDamage) || !Double.isFinite(targetHealth)
                || !Double.isFinite(maxHealth) || finalDamage <= 0.0
                || targetHealth <= 0.0 || maxHealth <= 0.0) {
            return 0.0;
        }
        // Overkill does not count: 20 damage to a target with 10 health and a maxHealth of 200
        // heals min(12, 4.5, 6) = 4.5.
        double effectiveDamage = Math.min(finalDamage, targetHealth);
        return Math.max(0.0,
                Math.min(12.0, Math.min(effectiveDamage * 0.45, maxHealth * 0.03)));
    }

    public static double stormDamage(double attackDamage) {
        if (!Double.isFinite(attackDamage)) return 4.0;
        // 30% of the attack, clamped to [4, 12]: 20 gives 6 and 50 gives 12.
        return Math.min(12.0, Math.max(4.0, attackDamage * 0.30));
    }

    public static int bannerTargetLimit() {
        return 6;
    }

    public static double bannerDamageMultiplier() {
        return 1.15;
    }

    static boolean eligible(boolean hostile, boolean player, boolean tamed,
                            boolean boss, boolean dungeon,
                            boolean exempt, boolean excludedNamespace) {
        return hostile && !player && !tamed && !boss && !dungeon
                && !exempt && !excludedNamespace;
    }

    public static long gloryReward(long ordinaryReward, EliteTier tier) {
        if (ordinaryReward <= 0L || tier == null) return Math.max(0L, ordinaryReward);
        long multiplier = tier.gloryMultiplierBps;
        if (ordinaryReward > Long.MAX_VALUE / multiplier) return Long.MAX_VALUE;
        // Adding 5_000 before dividing rounds half up. For example, 7 with a multiplier of 15_000
        // gives 110_000 / 10_000 = 11. The max keeps the result from falling below the ordinary
        // reward.
        return Math.max(ordinaryReward, (ordinaryReward * multiplier + 5_000L) / BASIS);
    }

    /**
     * Two passes over the same allowed set: the first sums the weights, the second subtracts them
     * until the ticket goes negative. Weights 3 and 5 give a total of 8, and ticket 4 becomes 1,
     * then -4, picking the second. Negative weights count as zero.
     */
    private static EliteModifier weighted(Random random, List<EliteModifier> selected) {
        int total = 0;
        for (EliteModifier candidate : EliteModifier.values()) {
            if (allowed(candidate, selected)) total += Math.max(0, candidate.weight);
        }
        if (total <= 0) return null;
        int ticket = random.nextInt(total);
        for (EliteModifier candidate : EliteModifier.values()) {
            if (!allowed(candidate, selected)) continue;
            ticket -= Math.max(0, candidate.weight);
            if (ticket < 0) return candidate;
        }
        return null;
    }

    private static boolean allowed(EliteModifier candidate, List<EliteModifier> selected) {
        for (EliteModifier current : selected) {
            if (!compatible(current, candidate)) return false;
        }
        return !selected.contains(candidate);
    }

    private static double clampChance(double value) {
        return Double.isFinite(value) ? Math.max(0.0, Math.min(1.0, value)) : 0.0;
    }
}
