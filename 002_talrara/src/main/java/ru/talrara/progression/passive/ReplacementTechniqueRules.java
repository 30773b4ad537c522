/*
 * Holds fixed per-rank tuning values; every scaling function first clamps its rank to 1..5.
 */
package ru.talrara.progression.passive;

final class ReplacementTechniqueRules {
    /**
     * Indexed by rank − 1, so rank 3 gives 25 arrows.
     */
    private static final int[] ARROW_COUNTS = {20, 22, 25, 28, 30};

    private ReplacementTechniqueRules() { }

    static int rank(int value) {
        return Math.max(1, Math.min(5, value));
    }

    static int arrowCount(int rank) {
        return ARROW_COUNTS[rank(rank) - 1];
    }

    static double arrowRange(int rank) {
        return 10.5 + rank(rank) * 1.5;
    }

    static double arrowRadius(int rank, int rune) {
        double radius = 2.75 + rank(rank) * 0.25;
        // At rank 5 the base radius is 4.0. Rune 0 shrinks it to 2.72, rune 1 grows it to 5.52,
        // and any other rune value keeps it unchanged.
        return rune == 0 ? radius * 0.68 : rune == 1 ? radius * 1.38 : radius;
    }

    /**
     * The rank does not affect the cap; only the boss flag and the rune do.
     */
    static int arrowHitCap(int rank, int rune, boolean boss) {
        return boss ? 8 : rune == 0 ? 12 : 9;
    }

    static double arrowHitFalloff(int previousHits) {
        // Hits 0–3 deal full damage, hits 4–7 deal 0.65 and later hits deal 0.35.
        return previousHits < 4 ? 1.0 : previousHits < 8 ? 0.65 : 0.35;
    }

    static double arrowDamageFactor(int rank) {
        return 0.32 + rank(rank) * 0.055;
    }

    static double copperRange(int rank) {
        return 9.25 + rank(rank) * 0.75;
    }

    static double copperRadius(int rank) {
        return 1.65 + rank(rank) * 0.10;
    }

    static double copperDamageFactor(int rank) {
        return 0.34 + rank(rank) * 0.035;
    }

    static int copperSlowTicks(int rank) {
        return 45 + rank(rank) * 5;
    }
}
