/*
 * Builds a table of power values for levels 1 to 1000 once, when the class loads, and serves them
 * by level. Display scaling and the duel ratio are computed from these same snapshots.
 */
package ru.talrara.progression;

/** Power grows up to level 800; levels above it keep the level-800 values. */
public final class HeroLevelPower {
    public static final int DISPLAY_STAT_SCALE = 80;
    public static final int POWER_CAP_LEVEL = 800;
    private static final double EXPONENT = 1.15;
    private static final Snapshot[] CACHE = buildCache();

    private HeroLevelPower() { }

    public static Snapshot at(int level) {
        // Levels are clamped to 1..1000, so 0 or negative levels read level 1 and 5000 reads level
        // 1000, which has the same values as level 800.
        return CACHE[Math.max(1, Math.min(1000, level))];
    }

    /** Scales a positive finite value for display; anything else shows as zero. */
    public static long displayed(double actualValue) {
        if (!Double.isFinite(actualValue) || actualValue <= 0.0) return 0L;
        // For example, 1.5 gives 120.
        return Math.round(actualValue * (double) DISPLAY_STAT_SCALE);
    }

    /**
     * Hero-level advantage of the attacker over the defender.  Values greater than 1.0 favour the
     * attacker; smaller values favour the defender.
     */
    public static double duelPowerRatio(int attackerLevel, int defenderLevel) {
        Snapshot attacker = at(attackerLevel);
        Snapshot defender = at(defenderLevel);
        // Compares damage times health on each side, then adjusts for damage taken. Attacker at
        // level 800 (damage 2.5, health 4, incoming 0.9) against a defender at level 1 (all 1.0):
        // 2.5 × 4 / 0.9 ≈ 11.1.
        return attacker.damageMultiplier
                * attacker.healthMultiplier
                / defender.damageMultiplier
                / defender.healthMultiplier
                * defender.incomingDamageMultiplier
                / attacker.incomingDamageMultiplier;
    }

    private static Snapshot[] buildCache() {
        Snapshot[] result = new Snapshot[1001];
        for (int level = 1; level <= 1000; level++) {
            // Progress is 0 at level 1 and 1 at level 800 and above. At level 400 it is 399/799 ≈
            // 0.499, and the curve turns that into about 0.45, for health ≈ 1 + 3 × 0.45 = 2.35.
            double progress = (Math.min(level, POWER_CAP_LEVEL) - 1) / (double) (POWER_CAP_LEVEL - 1);
            double curved = Math.pow(progress, EXPONENT);
            result[level] = new Snapshot(
                    level,
                    curved,
                    1.0 + 3.0 * curved,
                    1.0 + 1.5 * curved,
                    6.0 * curved,
                    4.0 * curved,
                    0.2 * curved,
                    1.0 - 0.1 * curved);
        }
        // at() never reads index 0 because of its clamp; the copy only keeps that slot from being
        // null.
        result[0] = result[1];
        return result;
    }

    /**
     * At the cap, a snapshot holds health ×4, damage ×2.5, armor +6, toughness +4, knockback
     * resistance +0.2 and incoming damage ×0.9; at level 1 every bonus is 0 and every multiplier
     * is 1.
     */
    public static final class Snapshot {
        public final int level;
        public final double progress;
        public final double healthMultiplier;
        public final double damageMultiplier;
        public final double armorBonus;
        public final double armorToughnessBonus;
        public final double knockbackResistanceBonus;
        public final double incomingDamageMultiplier;

        private Snapshot(int level, double progress, double health, double damage,
                         double armor, double toughness, double knockback, double incoming) {
            this.level = level;
            this.progress = progress;
            this.healthMultiplier = health;
            this.damageMultiplier = damage;
            this.armorBonus = armor;
            this.armorToughnessBonus = toughness;
            this.knockbackResistanceBonus = knockback;
            this.incomingDamageMultiplier = incoming;
        }
    }
}
