/*
 * Turns growth between two colony readings into Influence: 1 per new citizen and 3 per new
 * building level, limited by what is left of the 30-per-day cap.
 */
package ru.talrara.progression;

/** Pure anti-grinding rules for passive MineColonies development Influence. */
public final class MineColoniesInfluenceRules {
    private MineColoniesInfluenceRules() {}

    public static final int PER_NEW_CITIZEN = 1;
    public static final int PER_BUILDING_LEVEL = 3;
    public static final int DAILY_CAP = 30;

    public static int reward(int previousCitizens, int previousBuildingLevels, int currentCitizens,
                             int currentBuildingLevels, int alreadyAwardedToday) {
        int remaining = Math.max(0, DAILY_CAP - Math.max(0, alreadyAwardedToday));
        // Only growth above the previous values is rewardable.
        long citizenGain = Math.max(0, currentCitizens - previousCitizens);
        long buildingGain = Math.max(0, currentBuildingLevels - previousBuildingLevels);
        // Example: 4 new citizens and 2 new levels give 10, but with 25 already awarded only 5 is
        // paid. A shrink gives 0, not a deduction.
        long raw = citizenGain * PER_NEW_CITIZEN + buildingGain * PER_BUILDING_LEVEL;
        return (int) Math.min(remaining, Math.min(Integer.MAX_VALUE, raw));
    }
}
