/*
 * Computes Glory rewards and basis-point weights for killing hostile mobs as stateless static
 * functions. reward() takes combatGlory(), which scales with health against a 20-HP zombie and
 * more weakly with damage. It multiplies that by playerLevelMultiplier(), which reads
 * ProgressionRules.playerLevelCost, and rounds the product through safeRound(). The basis-point
 * helpers replace non-finite inputs and clamp their results to fixed ranges.
 */
package ru.talrara.progression;

import ru.talrara.combat.elite.EliteTier;
import ru.talrara.world.WorldThreatTier;

public final class HostileKillRewardRules {

    /** Vanilla Zombie base health, the reference health for all scaling. */
    private static final double ZOMBIE_HEALTH = 20.0D;

    /** Reference damage used for the HP-only glory helper. */
    private static final double STARTER_ZOMBIE_DAMAGE = 2.46D;

    /**
     * Doubling health multiplies glory by 2^1.1, about 2.14.
     */
    private static final double HEALTH_EXPONENT = 1.10D;
    /**
     * Divisor for playerLevelMultiplier: a cost equal to this gives 1.0, four times it gives 2.0,
     * and sixteen times or more reaches the 4.0 ceiling.
     */
    private static final double LEVEL_30_COST = 3603.0D;
    private static final double MAX_LEVEL_MULTIPLIER = 4.0D;

    public static final int ORDINARY_OPEN_WORLD_CAP_BPS = 120_000;
    public static final int ORDINARY_OPEN_WORLD_MIN_CAP_BPS = 4;
    public static final int PROCEDURAL_ELITE_CAP_BPS = 180_000;
    public static final int PROCEDURAL_DEADLY_CAP_BPS = 240_000;

    private HostileKillRewardRules() {}

    /**
     * Square-root scaling offset by 125: 20 HP gives 250 and 80 HP gives 375, while about 10,600
     * HP already reaches the 3,000 cap. Non-finite or non-positive health yields 0.
     */
    public static int basisPoints(double effectiveMaxHealth) {
        if (!Double.isFinite(effectiveMaxHealth) || effectiveMaxHealth <= 0.0D) {
            return 0;
        }
        double ratio = Math.sqrt(Math.min(100_000.0D, effectiveMaxHealth) / ZOMBIE_HEALTH);
        return Math.max(125, Math.min(3_000, 125 + (int) Math.round(125.0D * ratio)));
    }

    public static long reward(int playerLevel, double effectiveMaxHealth) {
        // Uses no damage, COMMON tier and no elite or boss flags, so a 20-HP mob gives round(30 ×
        // sqrt(4 / 6.46)) = 24 glory before the level multiplier.
        return reward(playerLevel, effectiveMaxHealth, 0.0D, 0.0D, WorldThreatTier.COMMON, 10_000, false, false, true);
    }

    public static long reward(int playerLevel, double effectiveMaxHealth, double effectiveDamage, double effectiveArmor,
                              WorldThreatTier threatTier, int territorialImportanceBps,
                              boolean elite, boolean boss, boolean proceduralEffectiveLevel) {
        // Example: 40 HP and 2.46 damage give 64 glory, and a level multiplier of 2.0 makes the
        // reward 128.
        long glory = combatGlory(effectiveMaxHealth, effectiveDamage);

        // Only health, damage and player level affect the reward.
        return safeRound(glory * playerLevelMultiplier(playerLevel));
    }

    /**
     * Logarithmic: 10,000 HP gives round(500 × ln 2) = 347, and the 2,000 cap needs roughly
     * 536,000 HP. Non-finite health counts as 1, which gives 0.
     */
    static int exceptionalHealthBps(double effectiveMaxHealth) {
        double health = Double.isFinite(effectiveMaxHealth) ? Math.max(1.0D, effectiveMaxHealth) : 1.0D;
        return Math.min(2_000, Math.max(0, (int) Math.round(500.0D * Math.log1p(health / 10_000.0D))));
    }

    /** Clamps the claimed amount to be non-negative. */
    public static long capOpenWorldReward(long claimedBaseline, int playerLevel, double effectiveMaxHealth,
                                          double effectiveDamage, double effectiveArmor,
                                          WorldThreatTier threatTier, int territorialImportanceBps,
                                          EliteTier proceduralTier, boolean fallen, boolean liquidationBoss,
                                          boolean managedDungeonBoss) {
        final long trustedBaseline = Math.max(0L, claimedBaseline);

        return trustedBaseline;
    }

    /** Variant without combat stats; uses a fixed default envelope. */
    public static long capOpenWorldReward(long claimedBaseline, int playerLevel, EliteTier proceduralTier,
                                          boolean fallen, boolean liquidationBoss, boolean managedDungeonBoss) {
        return capOpenWorldReward(claimedBaseline, playerLevel, ZOMBIE_HEALTH, 3.0D, 2.0D,
                WorldThreatTier.COMMON, 10_000, proceduralTier, fallen, liquidationBoss, managedDungeonBoss);
    }

    /** Open-world ceiling derived from the effective hit points. */
    public static int ordinaryOpenWorldCapBps(double effectiveMaxHealth, double effectiveDamage,
                                              double effectiveArmor, WorldThreatTier threatTier,
                                              int territorialImportanceBps) {
        return effectiveHealthRewardBps(effectiveMaxHealth);
    }

    /** HP-only ceiling in basis points. */
    public static int effectiveHealthRewardBps(double effectiveMaxHealth) {
        // Four times health-over-zombie-health to the power 0.9: 20 HP gives 4 and 200 HP gives
        // round(4 × 10^0.9) = 32, kept within [4, ORDINARY_OPEN_WORLD_CAP_BPS].
        double health = Double.isFinite(effectiveMaxHealth) ? Math.max(1.0D, effectiveMaxHealth) : 1.0D;
        long resistable = Math.round(4.0D * Math.pow(health / ZOMBIE_HEALTH, 0.9D));
        return (int) Math.max(4L, Math.min((long) ORDINARY_OPEN_WORLD_CAP_BPS, resistable));
    }

    /** HP-only compatibility helper at the zombie damage baseline. */
    public static long strengthGlory(double effectiveMaxHealth) {
        return combatGlory(effectiveMaxHealth, STARTER_ZOMBIE_DAMAGE);
    }

    public static long combatGlory(double effectiveMaxHealth, double effectiveDamage) {
        double health = Double.isFinite(effectiveMaxHealth) ? Math.max(1.0D, effectiveMaxHealth) : 1.0D;
        double damage = Double.isFinite(effectiveDamage) ? Math.max(0.0D, effectiveDamage) : 0.0D;

        // Health weighs most; damage adds with diminishing weight.
        double healthGlory = Math.pow(health / ZOMBIE_HEALTH, HEALTH_EXPONENT);
        // The +4 offset keeps zero damage from zeroing the product: 0 damage gives about 0.79, and
        // STARTER_ZOMBIE_DAMAGE gives exactly 1, so strengthGlory of 20 HP is 30.
        double damageGlory = Math.sqrt((damage + 4.0D) / (STARTER_ZOMBIE_DAMAGE + 4.0D));
        return safeRound(30.0D * healthGlory * damageGlory);
    }

    /**
     * Square root of the level cost relative to the level 30 cost, clamped to [1, 4].
     */
    public static double playerLevelMultiplier(int playerLevel) {
        long cost = ProgressionRules.playerLevelCost(playerLevel);
        // A non-positive cost takes the ceiling instead of producing a zero or NaN ratio.
        if (cost <= 0L) {
            return MAX_LEVEL_MULTIPLIER;
        }
        return Math.max(1.0D, Math.min(MAX_LEVEL_MULTIPLIER, Math.sqrt((double) cost / LEVEL_30_COST)));
    }

    private static long safeRound(double value) {
        // Non-finite or non-positive values give 0. Positive values that would round to 0 become
        // 1, and values at or past Long.MAX_VALUE saturate.
        if (!Double.isFinite(value) || value <= 0.0D) {
            return 0L;
        }
        return value >= (double) Long.MAX_VALUE ? Long.MAX_VALUE : Math.max(1L, Math.round(value));
    }

    public static int basisPoints(double effectiveMaxHealth, double effectiveDamage, double effectiveArmor,
                                  WorldThreatTier threatTier, boolean elite, boolean boss) {
        // A null tier counts as COMMON. Example: COMMON, 20 HP, 4 damage, 10 armor, not elite
        // gives 400 + 38 + 62 + 50 = 550, inside the [150, 5000] clamp. Elite and boss together
        // add 750.
        WorldThreatTier tier = threatTier == null ? WorldThreatTier.COMMON : threatTier;
        int threatBase = tier == WorldThreatTier.APEX ? 4_000
                : tier == WorldThreatTier.DEADLY ? 2_500
                : tier == WorldThreatTier.DANGEROUS ? 1_400
                : 400;
        double health = Double.isFinite(effectiveMaxHealth) ? Math.max(1.0D, effectiveMaxHealth) : 1.0D;
        double damage = Double.isFinite(effectiveDamage) ? Math.max(0.0D, effectiveDamage) : 0.0D;
        double armor = Double.isFinite(effectiveArmor) ? Math.max(0.0D, effectiveArmor) : 0.0D;
        int healthPart = Math.min(550, (int) Math.round(55.0D * Math.log1p(health / 20.0D)));
        int damagePart = Math.min(500, (int) Math.round(90.0D * Math.log1p(damage / 4.0D)));
        int armorPart = Math.min(200, (int) Math.round(armor * 5.0D));
        int identityPart = (elite ? 250 : 0) + (boss ? 500 : 0);
        return Math.max(150, Math.min(5_000, threatBase + healthPart + damagePart + armorPart + identityPart));
    }
}
