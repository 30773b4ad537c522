/*
 * Computes boss and mob multipliers for a dungeon party. forParty clamps the size to 1–5, picks an
 * effective level, and scales by the hero power table at that level and by where the level sits in
 * the dungeon's range. It packs the results, with wave and mechanic counts, into a Snapshot. The
 * shorter overload treats the average level as the maximum and gives no build bonus.
 */
package ru.talrara.dungeon;

import ru.talrara.progression.HeroLevelPower;

public final class DungeonBossScaling {
    private static final double[] HEALTH_PARTY = {1.0, 1.0, 1.75, 2.45, 3.15, 3.8};
    private static final double[] DAMAGE_PARTY = {1.0, 1.0, 1.08, 1.16, 1.23, 1.30};

    private DungeonBossScaling() { }

    public static Snapshot forParty(int size, int averageLevel, int minimumLevel, int recommendedMaximum) {
        return forParty(size, averageLevel, averageLevel, minimumLevel, recommendedMaximum, 0.0D);
    }

    public static Snapshot forParty(int size, int averageLevel, int maximumLevel, int minimumLevel,
                                    int recommendedMaximum, double averageBuildRating) {
        int party = Math.max(1, Math.min(5, size));
        // The effective level is at least 80% of the highest level, rounded up: average 20 with
        // maximum 30 gives max(20, 24) = 24.
        int effectiveLevel = Math.max(averageLevel, (int) Math.ceil(Math.max(1, maximumLevel) * 0.8D));
        HeroLevelPower.Snapshot hero = HeroLevelPower.at(effectiveLevel);
        // The span is at least 10 levels; with minimum 10, recommended maximum 30 and effective
        // level 20, relative is 0.5, giving a health factor of 1.10 and a damage factor of 1.05.
        int span = Math.max(10, recommendedMaximum - minimumLevel);
        double relative = Math.max(0.0D, Math.min(1.0D, (effectiveLevel - minimumLevel) / (double) span));
        double healthLevel = 1.0D + 0.20D * relative;
        double damageLevel = 1.0D + 0.10D * relative;
        // Build rating is clamped to 0..1 and adds up to 50% health; a rating of 0.4 gives 1.2.
        double buildHealth = 1.0D + Math.max(0.0D, Math.min(1.0D, averageBuildRating)) * 0.50D;
        // Three or four players add one reinforcement wave and one extra mechanic; five players
        // add one wave and two mechanics.
        return new Snapshot(
                HEALTH_PARTY[party] * healthLevel * hero.damageMultiplier * buildHealth,
                DAMAGE_PARTY[party] * damageLevel * hero.healthMultiplier / hero.incomingDamageMultiplier,
                party >= 3 ? 1 : 0,
                party >= 5 ? 2 : (party >= 3 ? 1 : 0));
    }

    public static final class Snapshot {
        public final double healthMultiplier;
        public final double damageMultiplier;
        public final int reinforcementWaves;
        public final int extraMechanics;

        private Snapshot(double healthMultiplier, double damageMultiplier,
                         int reinforcementWaves, int extraMechanics) {
            this.healthMultiplier = healthMultiplier;
            this.damageMultiplier = damageMultiplier;
            this.reinforcementWaves = reinforcementWaves;
            this.extraMechanics = extraMechanics;
        }

        /**
         * Ordinary mobs get 35% of the boss's excess, capped at 4: a boss health multiplier of 3.0
         * gives 1.7.
         */
        public double mobHealthMultiplier() {
            return Math.min(4.0D, 1.0D + (healthMultiplier - 1.0D) * 0.35D);
        }

        public double mobDamageMultiplier() {
            return Math.min(3.0D, 1.0D + (damageMultiplier - 1.0D) * 0.35D);
        }
    }
}
