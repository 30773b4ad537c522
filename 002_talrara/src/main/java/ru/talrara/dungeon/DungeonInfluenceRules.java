/*
 * Computes the reward points for a dungeon completion from the dungeon's minimum level, how often
 * the same dungeon was already finished today, and the points already given today.
 */
package ru.talrara.dungeon;

public final class DungeonInfluenceRules {
    public static final int DAILY_CAP = 80;

    private DungeonInfluenceRules() {}

    public static int baseReward(int minimumLevel) {
        if (minimumLevel < 10) return 4;
        if (minimumLevel < 25) return 6;
        if (minimumLevel < 50) return 9;
        if (minimumLevel < 100) return 13;
        if (minimumLevel < 200) return 18;
        if (minimumLevel < 400) return 25;
        return 35;
    }

    public static int reward(int minimumLevel, int sameDungeonCompletionsToday, int awardedToday) {
        int base = baseReward(Math.max(1, minimumLevel));
        int repeat = Math.max(0, sameDungeonCompletionsToday);
        // Repeats earn 35% and then 15% of base, rounded down but at least 1, and nothing from the
        // fourth completion on, so a base of 9 gives 9, 3, 1, 0.
        int scaled = repeat == 0 ? base : repeat == 1 ? Math.max(1, base * 35 / 100)
                : repeat == 2 ? Math.max(1, base * 15 / 100) : 0;
        // Limits the result to what is left of DAILY_CAP: with 78 already awarded, a first
        // completion with base 9 yields only 2.
        return Math.min(Math.max(0, DAILY_CAP - Math.max(0, awardedToday)), scaled);
    }
}
