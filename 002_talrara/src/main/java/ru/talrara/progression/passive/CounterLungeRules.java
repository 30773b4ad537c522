/*
 * Turns a counter-lunge rank (clamped to 1..5), a rune choice and a power value into timings,
 * damage reduction, damage bonus and dash range. It also decides which activation results start an
 * ability's cooldown. Each table holds one value per rank.
 */
package ru.talrara.progression.passive;

final class CounterLungeRules {
    private static final long[] READY_MILLIS = {
            2_000L, 2_000L, 2_100L, 2_100L, 2_200L
    };
    private static final long[] RESPONSE_MILLIS = {
            2_500L, 2_600L, 2_700L, 2_800L, 3_000L
    };
    private static final double[] REDUCTION = {
            0.35D, 0.35D, 0.37D, 0.42D, 0.44D
    };
    private static final double[] BONUS = {
            0.70D, 0.78D, 0.80D, 0.84D, 0.92D
    };
    private static final double[] DASH_RANGE = {
            10D, 10D, 12D, 12D, 12D
    };

    private CounterLungeRules() {
    }

    static int rank(int rank) {
        // Out-of-range ranks are clamped, so 0 reads the rank 1 values and 9 reads the rank 5
        // values.
        return Math.max(1, Math.min(5, rank));
    }

    static long readyMillis(int rank) {
        return READY_MILLIS[rank(rank) - 1];
    }

    static long responseMillis(int rank) {
        return RESPONSE_MILLIS[rank(rank) - 1];
    }

    static double reduction(int rank, int rune, double power,
                            boolean otherDefenseActive) {
        // Rune 0 lowers the reduction by 0.12, and another active defense halves it. Power below 1
        // counts as 1. For example, rank 3 with rune 0, another defense and power 2 gives (0.37 −
        // 0.12) × 0.5 × 1.18 = 0.1475. The result is clamped to 0.10..0.55.
        double value = REDUCTION[rank(rank) - 1];
        if (rune == 0) {
            value -= 0.12D;
        }
        if (otherDefenseActive) {
            value *= 0.50D;
        }
        double focused = value * (0.82D + 0.18D * Math.max(1.0D, power));
        return Math.max(0.10D, Math.min(0.55D, focused));
    }

    static double damageBonus(int rank, int rune, double power, boolean pvp) {
        // Rune 0 adds 0.35 and rune 1 subtracts 0.18. For example, rank 5 with rune 0 and power 2
        // gives 1.27 × 1.15 = 1.46, which is capped at 1.35, or at 0.55 in PvP. The floor is 0.35.
        double value = BONUS[rank(rank) - 1];
        if (rune == 0) {
            value += 0.35D;
        }
        if (rune == 1) {
            value -= 0.18D;
        }
        double focused = value * (0.85D + 0.15D * Math.max(1.0D, power));
        return Math.max(0.35D, Math.min(pvp ? 0.55D : 1.35D, focused));
    }

    static double dashRange(int rank, int rune) {
        return DASH_RANGE[rank(rank) - 1] + (rune == 1 ? 4.0D : 0.0D);
    }

    static boolean startsCooldown(ActiveMasteryDefinition ability,
                                  ActiveMasteryRuntime.Result result) {
        // && binds tighter, so APPLIED starts the cooldown for any ability, while PRIMED does so
        // only for BATTLE_CRY.
        return result == ActiveMasteryRuntime.Result.APPLIED
                || result == ActiveMasteryRuntime.Result.PRIMED
                && ability == ActiveMasteryDefinition.BATTLE_CRY;
    }
}
