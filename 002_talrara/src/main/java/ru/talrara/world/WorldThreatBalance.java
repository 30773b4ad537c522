/*
 * Static arithmetic that turns mob stats and world position into threat tiers, spawn-denial
 * decisions and territory-scaled values for health, damage, armor, damage floors, elite chance and
 * rewards. Most methods branch on the zone: STARTER and NORMAL get fixed values, while any other
 * zone, including null, interpolates from a start value towards an endgame value by a depth in [0,
 * 1] that depthProgress computes. Spawn decisions are deterministic per UUID, because mix hashes
 * the identity with a salt fixed per case, so one entity gets the same verdict every time under
 * the same settings. Percent-like values are in basis points out of BASIS, and NaN or infinite
 * inputs fall back to defaults instead of spreading.
 */
package ru.talrara.world;

import java.util.UUID;

public final class WorldThreatBalance {

    /**
     * Basis-point denominator: 10000 bps is 100 %, so 2500 bps is a 25 % share or chance.
     */
    public static final int BASIS = 10_000;
    /**
     * Horizontal distance at which depthProgress reaches 1.0.
     */
    public static final double ASSUMED_WORLD_EDGE_DISTANCE = 10_000.0D;
    /**
     * Ceiling applied by boundedEffectiveHealth after all multipliers.
     */
    public static final double MAX_EFFECTIVE_HEALTH = 125_000.0D;
    /** Upper bound for the combined profile × territory damage multiplier. */
    public static final double MAX_COMBINED_DAMAGE_MULTIPLIER = 8.75D;

    private WorldThreatBalance() {}

    /**
     * Tiers are tested from highest to lowest and either stat alone is enough: health 500 with
     * damage 30 gives DEADLY because 30 ≥ 25. Negative or non-finite stats count as 0.
     */
    public static WorldThreatTier classify(double effectiveHealth, double effectiveDamage, double armor,
        double profileHealthMultiplier, double profileDamageMultiplier, double minimumHitFraction,
        boolean boss, boolean elite, boolean deadlyElite) {
        double health = finiteNonNegative(effectiveHealth);
        double damage = finiteNonNegative(effectiveDamage);
        if (health >= 10_000.0D || damage >= 100.0D) return WorldThreatTier.APEX;
        if (health >= 1_000.0D || damage >= 25.0D) return WorldThreatTier.DEADLY;
        if (health >= 100.0D || damage >= 8.0D) return WorldThreatTier.DANGEROUS;
        return WorldThreatTier.COMMON;
    }

    public static boolean denyNaturalSpawn(WorldThreatZone zone, WorldThreatTier tier, UUID identity,
        int starterDangerousDivisor, int normalDeadlyDivisor, int normalApexDivisor) {
        // Integer division turns a divisor into bps: 4 gives 2500 and 3 gives 3333; zero or
        // negative divisors count as 1, giving BASIS, which never denies.
        int starterDangerousBps = BASIS / Math.max(1, starterDangerousDivisor);
        // Passing BASIS as the NORMAL-zone DANGEROUS acceptance means this overload never denies
        // that case.
        return denyNaturalSpawn(zone, tier, identity, starterDangerousBps, BASIS,
            normalDeadlyDivisor, normalApexDivisor);
    }

    public static boolean denyNaturalSpawn(WorldThreatZone zone, WorldThreatTier tier, UUID identity,
        int starterDangerousBps, int normalDangerousBps, int normalDeadlyDivisor, int normalApexDivisor) {
        // Missing inputs allow the spawn instead of failing.
        if (zone == null || tier == null || identity == null) return false;
        switch (zone) {
            case STARTER:
                // STARTER refuses DEADLY and APEX outright; only DANGEROUS goes through the
                // per-identity roll.
                if (tier == WorldThreatTier.DEADLY || tier == WorldThreatTier.APEX) return true;
                return tier == WorldThreatTier.DANGEROUS
                    && denyByAcceptanceBps(identity, starterDangerousBps, 1374772759L);
            case NORMAL:
                if (tier == WorldThreatTier.DANGEROUS)
                    return denyByAcceptanceBps(identity, normalDangerousBps, 566516393L);
                if (tier == WorldThreatTier.DEADLY)
                    return !accepted(identity, Math.max(1, normalDeadlyDivisor), 1973736219L);
                if (tier == WorldThreatTier.APEX)
                    return !accepted(identity, Math.max(1, normalApexDivisor), 1796849709L);
                return false;
            default:
                return false;
        }
    }

    public static int hostileAcceptanceBps(WorldThreatZone zone, int starterBps, int normalBps,
        int dangerousBps) {
        // A null or NORMAL zone falls through to normalBps.
        if (zone == WorldThreatZone.STARTER) return clampBps(starterBps);
        if (zone == WorldThreatZone.DANGEROUS) return clampBps(dangerousBps);
        return clampBps(normalBps);
    }

    public static boolean denyByAcceptanceBps(UUID identity, int acceptanceBps, long salt) {
        if (identity == null) return false;
        // Bounds of 0 and BASIS are settled without hashing: 0 bps denies everything and BASIS
        // denies nothing.
        int safeBps = Math.max(0, Math.min(BASIS, acceptanceBps));
        if (safeBps <= 0) return true;
        if (safeBps >= BASIS) return false;
        // floorMod keeps the bucket in 0..9999 even for a negative hash; with 2500 bps buckets
        // 0..2499 pass, so about 25 % of identities spawn.
        return Math.floorMod(mix(identity, salt), (long) BASIS) >= safeBps;
    }

    public static int colonyAcceptanceBps(boolean inside, double outsideDistance, int insideBps,
        int edgeBps, int beltBlocks) {
        // Outside the colony acceptance ramps linearly from edge at distance 0 to BASIS at the
        // belt width: inside 0, edge 2000, belt 50, distance 25 gives 2000 + 8000 × 0.5 = 6000.
        int peace = clampBps(insideBps);
        if (inside) return peace;
        double belt = Math.max(1.0D, beltBlocks);
        // A non-finite distance is treated as beyond the belt, so the result is BASIS.
        double distance = Double.isFinite(outsideDistance)
            ? Math.max(0.0D, outsideDistance) : belt;
        if (distance >= belt) return BASIS;
        // Edge is raised to the inside value so the ramp never starts below it.
        int edge = Math.max(peace, clampBps(edgeBps));
        double progress = distance / belt;
        return clampBps((int) Math.round(edge + (BASIS - edge) * progress));
    }

    /**
     * With radius 2000 and distance 6000 the span is 8000 and depth is (6000 − 2000) / 8000 = 0.5;
     * at or beyond 10000 it is clamped to 1.
     */
    public static double depthProgress(double horizontalDistance, int dangerousRadius) {
        double distance = finiteNonNegative(horizontalDistance);
        double start = Math.max(1.0D, dangerousRadius);
        if (distance <= start) return 0.0D;
        double span = Math.max(1.0D, ASSUMED_WORLD_EDGE_DISTANCE - start);
        return clamp01((distance - start) / span);
    }

    public static double healthMultiplier(WorldThreatZone zone, double depth, double endgame) {
        if (zone == WorldThreatZone.STARTER) return 1.0D;
        if (zone == WorldThreatZone.NORMAL) return 1.15D;
        // An endgame below 3.5 is raised to 3.5, so the multiplier never falls with depth.
        return lerp(3.5D, Math.max(3.5D, endgame), clamp01(depth));
    }

    public static double boundedEffectiveHealth(double intrinsicHealth,
        double territoryMultiplier, double eliteMultiplier) {
        // Health is at least 1 and each multiplier at least 0.01; non-finite values become 1, so
        // 40 × 3.5 × 2 gives 280.
        double health = Double.isFinite(intrinsicHealth) ? Math.max(1.0D, intrinsicHealth) : 1.0D;
        double territory = Double.isFinite(territoryMultiplier)
            ? Math.max(0.01D, territoryMultiplier) : 1.0D;
        double elite = Double.isFinite(eliteMultiplier) ? Math.max(0.01D, eliteMultiplier) : 1.0D;
        return Math.min(MAX_EFFECTIVE_HEALTH, health * territory * elite);
    }

    public static double damageMultiplier(WorldThreatZone zone, double depth, double endgame) {
        if (zone == WorldThreatZone.STARTER) return 0.82D;
        if (zone == WorldThreatZone.NORMAL) return 1.10D;
        return lerp(1.75D, Math.max(1.75D, endgame), clamp01(depth));
    }

    public static double boundedDamageMultiplier(double profileMultiplier, double territoryMultiplier) {
        double profile = Double.isFinite(profileMultiplier) ? Math.max(0.0D, profileMultiplier) : 1.0D;
        double territory = Double.isFinite(territoryMultiplier)
            ? Math.max(0.0D, territoryMultiplier) : 1.0D;
        // Zero multipliers are allowed here; a profile of 2.5 times a territory of 3.5 lands
        // exactly on the 8.75 cap.
        return Math.min(MAX_COMBINED_DAMAGE_MULTIPLIER, profile * territory);
    }

    public static double armorBonus(WorldThreatZone zone, double depth, double endgame) {
        if (zone != WorldThreatZone.DANGEROUS) return 0.0D;
        return lerp(5.0D, Math.max(5.0D, endgame), clamp01(depth));
    }

    public static double chaosMinimumPostArmorFraction(WorldThreatZone zone, double depth,
        WorldThreatTier tier) {
        if (zone != WorldThreatZone.DANGEROUS) return 0.0D;
        // A null tier is treated as COMMON.
        WorldThreatTier safeTier = tier == null ? WorldThreatTier.COMMON : tier;
        double start;
        double maximum;
        switch (safeTier) {
            case APEX:
                start = 0.075D;
                maximum = 0.120D;
                break;
            case DEADLY:
                start = 0.055D;
                maximum = 0.090D;
                break;
            case DANGEROUS:
                start = 0.035D;
                maximum = 0.065D;
                break;
            case COMMON:
            default:
                start = 0.025D;
                maximum = 0.045D;
                break;
        }
        // APEX at depth 0.5 gives 0.075 + 0.045 × 0.5 = 0.0975.
        return lerp(start, maximum, clamp01(depth));
    }

    public static double chaosFloorBudgetFraction(double depth) {
        return lerp(0.18D, 0.25D, clamp01(depth));
    }

    public static double applyFloorWithinBudget(double currentDamage, double minimumDamage,
        double remainingBudget) {
        double current = finiteNonNegative(currentDamage);
        double minimum = finiteNonNegative(minimumDamage);
        double remaining = finiteNonNegative(remainingBudget);
        // Damage is only raised, never lowered, and only up to the minimum and the remaining
        // budget: current 4, minimum 10, budget 3 gives 7.
        return current + Math.min(Math.max(0.0D, minimum - current), remaining);
    }

    public static double eliteChanceMultiplier(WorldThreatZone zone, double depth) {
        // STARTER quarters the chance, DANGEROUS scales it from 2.5× to 5× with depth, every other
        // zone leaves it unchanged.
        return zone == WorldThreatZone.STARTER ? 0.25D
            : zone == WorldThreatZone.DANGEROUS
                ? lerp(2.5D, 5.0D, clamp01(depth)) : 1.0D;
    }

    public static int territorialRewardBps(WorldThreatZone zone, double depth, int normalBps,
        int dangerousStartBps, int dangerousMaximumBps) {
        // STARTER is exactly BASIS and NORMAL is never below it, so neither lowers a reward.
        if (zone == WorldThreatZone.STARTER) return BASIS;
        if (zone == WorldThreatZone.NORMAL) return Math.max(BASIS, normalBps);
        int start = Math.max(BASIS, dangerousStartBps);
        int maximum = Math.max(start, dangerousMaximumBps);
        // Start 12000, maximum 20000 at depth 0.25 gives 14000.
        return (int) Math.round(lerp(start, maximum, clamp01(depth)));
    }

    /**
     * Caps a single hit, as a fraction of maximum health, for players up to the configured level.
     * The cap rises from the level-one fraction towards 90 % (Normal zone: +10 %, at most 95 %);
     * the Dangerous zone is exempt.
     */
    public static double newbieMaximumHitFraction(int playerLevel, int maximumLevel,
        double levelOneFraction, WorldThreatZone zone) {
        // Levels outside 1..cap return 1.0, which caps nothing.
        int capLevel = Math.max(1, maximumLevel);
        if (playerLevel < 1 || playerLevel > capLevel || zone == WorldThreatZone.DANGEROUS)
            return 1.0D;
        double start = Math.max(0.05D, Math.min(0.95D, levelOneFraction));
        // Maximum 10 and level 5 give progress 4 / 9, so a level-one fraction of 0.4 becomes about
        // 0.622, or 0.722 in NORMAL.
        double progress = capLevel <= 1 ? 1.0D : (playerLevel - 1.0D) / (capLevel - 1.0D);
        double result = lerp(start, 0.90D, progress);
        if (zone == WorldThreatZone.NORMAL) result = Math.min(0.95D, result + 0.10D);
        return Math.max(start, Math.min(1.0D, result));
    }

    private static boolean accepted(UUID id, int divisor, long salt) {
        // Only identities whose hash is a multiple of the divisor pass.
        return divisor <= 1 || Math.floorMod(mix(id, salt), divisor) == 0L;
    }

    private static long mix(UUID id, long salt) {
        // Both UUID halves and the salt are combined, then shift-xor and multiply rounds spread
        // the bits so the low-order residues used by callers vary between identities.
        long value = id.getMostSignificantBits()
            ^ Long.rotateLeft(id.getLeastSignificantBits(), 19) ^ salt;
        value ^= value >>> 33;
        value *= -49064778989728563L;
        value ^= value >>> 33;
        value *= -4265267296055464877L;
        return value ^ (value >>> 33);
    }

    /**
     * Restricts a bps value to 0..BASIS.
     */
    private static int clampBps(int value) {
        return Math.max(0, Math.min(BASIS, value));
    }

    /**
     * Negative values become 0 and NaN or infinity becomes 0.
     */
    private static double finiteNonNegative(double value) {
        return Double.isFinite(value) ? Math.max(0.0D, value) : 0.0D;
    }

    private static double clamp01(double value) {
        return Math.max(0.0D, Math.min(1.0D, value));
    }

    /**
     * Unclamped; callers clamp t where needed.
     */
    private static double lerp(double start, double end, double t) {
        return start + (end - start) * t;
    }
}
