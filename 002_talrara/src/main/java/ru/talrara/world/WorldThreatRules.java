/*
 * Pure functions that map a Chebyshev distance from the threat centre to one of three bands:
 * STARTER under the starter radius, NORMAL up to the dangerous radius, and DANGEROUS beyond it.
 * zoneWithHysteresis shifts the borders based on the previous zone, so a player near a border does
 * not flicker between zones.
 */
package ru.talrara.world;

/** Pure zone rules based on distance from the world threat center. */
public final class WorldThreatRules {
    /** Upper bound of the hysteresis margin around zone borders. */
    public static final int TRANSITION_HYSTERESIS_BLOCKS = 8;

    private WorldThreatRules() {
    }

    public static double squareDistance(double x, double z, double centerX, double centerZ) {
        // Any non-finite coordinate gives 0, which zone() rates as STARTER.
        if (!Double.isFinite(x) || !Double.isFinite(z)
                || !Double.isFinite(centerX) || !Double.isFinite(centerZ)) return 0.0D;
        // Chebyshev distance, so zone borders form squares around the center.
        return Math.max(Math.abs(x - centerX), Math.abs(z - centerZ));
    }

    public static WorldThreatZone zone(double horizontalDistance, int starterRadius, int dangerousRadius) {
        double distance = safeDistance(horizontalDistance);
        int starter = Math.max(1, starterRadius);
        // Keeps the radii ordered. For example, a starter radius of 0 and a dangerous radius of 0
        // become 1 and 2.
        int dangerous = Math.max(starter + 1, dangerousRadius);
        if (distance < starter) return WorldThreatZone.STARTER;
        if (distance < dangerous) return WorldThreatZone.NORMAL;
        return WorldThreatZone.DANGEROUS;
    }

    /** Keeps the previous zone within a margin past its border so small moves don't flip it back and forth. */
    public static WorldThreatZone zoneWithHysteresis(double horizontalDistance,
            int starterRadius, int dangerousRadius, WorldThreatZone previous) {
        if (previous == null) return zone(horizontalDistance, starterRadius, dangerousRadius);
        double distance = safeDistance(horizontalDistance);
        int starter = Math.max(1, starterRadius);
        int dangerous = Math.max(starter + 1, dangerousRadius);
        // The margin is a quarter of the NORMAL band, kept between 1 and 8. For example, radii 500
        // and 2000 give 375, capped to 8, while 100 and 110 give 2.
        int margin = Math.min(TRANSITION_HYSTERESIS_BLOCKS,
                Math.max(1, (dangerous - starter) / 4));
        switch (previous) {
            case STARTER -> {
                // With a starter radius of 500 and a margin of 8, a player stays STARTER at 507
                // and becomes NORMAL at 508.
                if (distance < starter + margin) return WorldThreatZone.STARTER;
                return distance < dangerous ? WorldThreatZone.NORMAL : WorldThreatZone.DANGEROUS;
            }
            case NORMAL -> {
                // Leaving NORMAL takes going margin blocks inside either border.
                if (distance < starter - margin) return WorldThreatZone.STARTER;
                if (distance >= dangerous + margin) return WorldThreatZone.DANGEROUS;
                return WorldThreatZone.NORMAL;
            }
            case DANGEROUS -> {
                // DANGEROUS holds until the distance drops below the dangerous radius minus the
                // margin.
                if (distance >= dangerous - margin) return WorldThreatZone.DANGEROUS;
                return distance < starter ? WorldThreatZone.STARTER : WorldThreatZone.NORMAL;
            }
            default -> {
                // Any other previous value gets the plain, margin-free rule.
                return zone(distance, starter, dangerous);
            }
        }
    }

    private static double safeDistance(double distance) {
        // NaN, infinities and negative values all become 0.
        return !Double.isFinite(distance) ? 0.0D : Math.max(0.0D, distance);
    }
}
