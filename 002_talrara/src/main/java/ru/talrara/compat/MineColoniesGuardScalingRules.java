/*
 * Maps a building level to 1.2 raised to (level - 1), after clamping the level to 1..5. Level 1
 * gives 1.0, 3 gives 1.44, and 5 or higher gives about 2.07.
 */
package ru.talrara.compat;

/** Guard strength multiplier derived from the guard building level. */
public final class MineColoniesGuardScalingRules {
    public static final int MAX_BUILDING_LEVEL = 5;
    public static final double MULTIPLIER_PER_UPGRADE = 1.2D;

    private MineColoniesGuardScalingRules() {}

    public static int normalizedLevel(int buildingLevel) {
        return Math.max(1, Math.min(MAX_BUILDING_LEVEL, buildingLevel));
    }

    public static double multiplier(int buildingLevel) {
        return Math.pow(MULTIPLIER_PER_UPGRADE, normalizedLevel(buildingLevel) - 1);
    }
}
