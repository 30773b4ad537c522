/*
 * Turns an ability's authored damage into the damage applied to a target. Against ordinary enemies
 * the damage passes through unchanged. Against scaled or elite enemies it is clamped into a band
 * that is a fixed share of their effective maximum health, set by the ability's Weight. damage
 * reads these facts from the entity, while boundedDamage applies the same rule to plain numbers.
 */
package ru.talrara.progression.passive;

import net.minecraft.entity.LivingEntity;

import ru.talrara.combat.ModMobDifficulty;

public final class ActiveImpactResolver {
    /**
     * Shares are fractions of effective maximum health; for example, HEAVY against 1,000 effective
     * health gives a band of 14 to 26 damage.
     */
    public enum Weight {
        PULSE(0.0035D, 0.0080D),
        CONTROL(0.0050D, 0.0120D),
        STRIKE(0.0090D, 0.0180D),
        HEAVY(0.0140D, 0.0260D),
        FINISHER(0.0200D, 0.0400D);

        final double minimumShare;
        final double maximumShare;

        Weight(double minimumShare, double maximumShare) {
            this.minimumShare = minimumShare;
            this.maximumShare = maximumShare;
        }
    }

    private ActiveImpactResolver() {}

    public static float damage(LivingEntity target, double authoredDamage, Weight weight) {
        if (target == null || weight == null || !Double.isFinite(authoredDamage) || authoredDamage <= 0.0D) {
            return 0.0F;
        }
        // The func_110138_aP value is floored at 1 so the 1% comparison below always has a
        // positive base.
        double actualMaximum = Math.max(1.0D, target.func_110138_aP());
        double effectiveMaximum = Math.max(actualMaximum, ModMobDifficulty.effectiveMaximumHealth(target));
        // Only a margin above 1% counts as scaled, and elites count regardless: actual 20 and
        // effective 20.1 stays unscaled, because the threshold is 20.2.
        boolean scaledEnemy = effectiveMaximum > actualMaximum * 1.01D || BossClassifier.isElite(target);
        if (!scaledEnemy) {
            return finiteFloat(authoredDamage);
        }

        double floor = effectiveMaximum * weight.minimumShare;
        double ceiling = effectiveMaximum * weight.maximumShare;
        // Damage is raised to the floor, then capped at the ceiling. For example, STRIKE against
        // 2,000 effective health gives 18 to 36, so 10 becomes 18 and 50 becomes 36.
        return finiteFloat(Math.min(Math.max(authoredDamage, floor), ceiling));
    }

    /**
     * Applies the same clamp as damage without an entity, taking the scaled decision from the
     * caller; it returns a double and returns 0 for a non-finite or non-positive effective
     * maximum.
     */
    static double boundedDamage(
        double authoredDamage,
        double effectiveMaximum,
        boolean scaledEnemy,
        Weight weight
    ) {
        if (!Double.isFinite(authoredDamage)
            || authoredDamage <= 0.0D
            || !Double.isFinite(effectiveMaximum)
            || effectiveMaximum <= 0.0D
            || weight == null) {
            return 0.0D;
        }
        if (!scaledEnemy) {
            return authoredDamage;
        }
        return Math.min(
            Math.max(authoredDamage, effectiveMaximum * weight.minimumShare),
            effectiveMaximum * weight.maximumShare
        );
    }

    /**
     * Clamping to Float.MAX_VALUE before the cast keeps a very large double from becoming float
     * infinity.
     */
    private static float finiteFloat(double value) {
        return (float) Math.max(0.0D, Math.min((double) Float.MAX_VALUE, value));
    }
}
