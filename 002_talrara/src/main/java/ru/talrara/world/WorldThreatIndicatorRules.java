package ru.talrara.world;

/** Pure display policy for combat danger markers. */
public final class WorldThreatIndicatorRules {
    private WorldThreatIndicatorRules() {
    }

    /** Neutral creatures show the marker only once provoked. */
    public static boolean shouldDisplay(boolean enabled, boolean inherentlyHostile,
            boolean neutral, boolean provoked) {
        if (!enabled) return false;
        // The neutral flag takes precedence, so a neutral mob shows the marker only when provoked,
        // even if it is also inherently hostile.
        return neutral ? provoked : inherentlyHostile;
    }
}
