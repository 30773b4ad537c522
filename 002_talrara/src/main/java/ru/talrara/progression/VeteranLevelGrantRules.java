/*
 * Turns hours played into a veteran level grant and computes the glory needed to reach it.
 */
package ru.talrara.progression;

/** Pure deterministic launch-compensation policy. */
public final class VeteranLevelGrantRules {
    public static final int MINIMUM_HOURS = 10;
    public static final int MINIMUM_LEVELS = 4;
    public static final int MAXIMUM_LEVELS = 8;

    private VeteranLevelGrantRules() {}

    /**
     * 10 or more hours give 4 levels, plus one more at each of 20, 40, 80 and 160 hours, capped at
     * 8; 45 hours passes 20 and 40 and gives 6.
     */
    public static int levelsForSeconds(long seconds) {
        long hours = Math.max(0L, seconds) / 3_600L;
        if (hours < MINIMUM_HOURS) return 0;
        int extra = 0;
        long threshold = 20L;
        while (extra < MAXIMUM_LEVELS - MINIMUM_LEVELS && hours >= threshold) {
            extra++;
            threshold *= 2L;
        }
        return MINIMUM_LEVELS + extra;
    }

    /** Exact missing Glory to reach the target level. */
    public static long gloryToAdd(long currentGlory, int grantedLevels) {
        // The target level is capped at 1000, and negative glory counts as zero.
        if (grantedLevels <= 0) return 0L;
        int currentLevel = ProgressionRules.playerLevel(currentGlory);
        int target = Math.min(1000, currentLevel + grantedLevels);
        return Math.max(0L, ProgressionRules.gloryForLevel(target) - Math.max(0L, currentGlory));
    }
}
