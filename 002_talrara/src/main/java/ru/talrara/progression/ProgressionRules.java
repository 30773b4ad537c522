/*
 * Defines the level curves. Per-level Glory costs are summed once, at class load, into a
 * cumulative threshold table. A binary search over that table, or over the fixed clan table, turns
 * a balance into a level. Separate curves give reward pacing, hostile mob-kill scaling and skill
 * points, all taking a player level that checkedLevel holds to 1..1_000.
 */
package ru.talrara.progression;

import java.util.Arrays;

/** Pure level and reward curves. All arithmetic stays in long. */
public final class ProgressionRules {
    public static final int MAX_PLAYER_LEVEL = 1_000;
    public static final int MAX_CLAN_LEVEL = 20;

    /**
     * Index n holds the total Glory needed to reach level n; indexes 0 and 1 are 0, so any
     * non-negative balance is at least level 1.
     */
    private static final long[] PLAYER_THRESHOLDS = buildPlayerThresholds();
    /**
     * Index n is the influence needed for clan level n, 0..20; the values must stay non-decreasing
     * for the binary search.
     */
    private static final long[] CLAN_THRESHOLDS = new long[]{
            0L, 0L, 100L, 250L, 450L, 700L, 1_000L, 1_400L, 1_900L,
            2_500L, 3_200L, 4_000L, 4_900L, 5_900L, 7_000L, 8_200L,
            9_500L, 10_900L, 12_400L, 14_000L, 16_000L
    };

    private ProgressionRules() {}

    public static int playerLevel(long glory) {
        return levelFor(Math.max(0L, glory), PLAYER_THRESHOLDS, MAX_PLAYER_LEVEL);
    }

    public static long gloryForLevel(int level) {
        return PLAYER_THRESHOLDS[checkedLevel(level, MAX_PLAYER_LEVEL, "player")];
    }

    public static long gloryToNextLevel(long glory) {
        long safeGlory = Math.max(0L, glory);
        int level = playerLevel(safeGlory);
        // At level 1 with 0 Glory this is thresholds[2] - 0, which is the level 1 cost of 78.
        return level == MAX_PLAYER_LEVEL ? 0L : PLAYER_THRESHOLDS[level + 1] - safeGlory;
    }

    public static int clanLevel(long influence) {
        return levelFor(Math.max(0L, influence), CLAN_THRESHOLDS, MAX_CLAN_LEVEL);
    }

    public static long influenceForClanLevel(int level) {
        return CLAN_THRESHOLDS[checkedLevel(level, MAX_CLAN_LEVEL, "clan")];
    }

    static long[] playerThresholdsForTests() {
        return Arrays.copyOf(PLAYER_THRESHOLDS, PLAYER_THRESHOLDS.length);
    }

    private static long[] buildPlayerThresholds() {
        long[] thresholds = new long[MAX_PLAYER_LEVEL + 1];
        // Level 1_000 has no next level, so the loop fills indexes 2..1_000, and addExact throws
        // rather than overflowing.
        for (int level = 1; level < MAX_PLAYER_LEVEL; level++) {
            long cost = playerLevelCost(level);
            thresholds[level + 1] = Math.addExact(thresholds[level], cost);
        }
        return thresholds;
    }

    /** Glory needed for the next level: 55% of the legacy cost up to 45, ramping to full cost at 75. */
    public static long playerLevelCost(int level) {
        checkedLevel(level, MAX_PLAYER_LEVEL, "player");
        if (level >= MAX_PLAYER_LEVEL) return 0L;
        long legacy = legacyPlayerLevelCost(level);
        // The level 1 legacy cost of 141 becomes round(77.55) = 78; the floor of 1 keeps every
        // step below the top level non-zero.
        if (level <= 45) {
            return Math.max(1L, Math.round(legacy * 0.55D));
        }
        if (level < 75) {
            // The factor rises from 5_500 at level 45 by 150 bps per level. At level 60 it is
            // 7_750, so legacy 23_500 becomes (182_125_000 + 5_000) / 10_000 = 18_213, rounded
            // half up.
            int bps = 5_500 + ((level - 45) * 4_500 / 30);
            return Math.max(1L, (legacy * bps + 5_000L) / 10_000L);
        }
        return legacy;
    }

    /** Full rewards up to 100, tapering to 85% at 200, 60% at 400, 30% at 700, then 25% from 800. */
    public static int rewardPacingBps(int level) {
        int safe = checkedLevel(level, MAX_PLAYER_LEVEL, "player");
        if (safe <= 100) return 10_000;
        // Linear between the listed points; e.g. level 150 gives 10_000 - 1_500 * 50 / 100 =
        // 9_250.
        if (safe <= 200) return lerpBps(10_000, 8_500, safe - 100, 100);
        if (safe <= 400) return lerpBps(8_500, 6_000, safe - 200, 200);
        if (safe <= 700) return lerpBps(6_000, 3_000, safe - 400, 300);
        if (safe <= 800) return lerpBps(3_000, 2_500, safe - 700, 100);
        return 2_500;
    }

    /** Subtle hostile mob-kill scaling by player level. */
    public static int hostileKillLevelScalingBps(int level) {
        int safe = checkedLevel(level, MAX_PLAYER_LEVEL, "player");
        // Starts just below full at 9_950 for level 1, reaches 10_000 at level 10 and 12_000 at
        // level 1_000.
        if (safe <= 10) return lerpBps(9_950, 10_000, safe - 1, 9);
        if (safe <= 50) return lerpBps(10_000, 10_200, safe - 10, 40);
        if (safe <= 150) return lerpBps(10_200, 10_500, safe - 50, 100);
        if (safe <= 300) return lerpBps(10_500, 10_800, safe - 150, 150);
        if (safe <= 700) return lerpBps(10_800, 11_500, safe - 300, 400);
        return lerpBps(11_500, 12_000, safe - 700, 300);
    }

    private static int lerpBps(int start, int end, int offset, int span) {
        // Offset is clamped to 0..span. Integer division truncates toward zero, so falling
        // segments round up and rising ones round down.
        return start + ((end - start) * Math.max(0, Math.min(span, offset)) / span);
    }

    static long legacyPlayerLevelCost(int level) {
        checkedLevel(level, MAX_PLAYER_LEVEL, "player");
        if (level >= MAX_PLAYER_LEVEL) return 0L;
        // Quadratic below level 60. From level 60 the curve restarts at 23_500 with a gentler
        // slope plus offset squared / 40.
        if (level < 60) {
            return 100L + 35L * level + 6L * level * level;
        }
        long offset = level - 60L;
        return 23_500L + 45L * offset + (offset * offset / 40L);
    }

    /** Skill points earned by a level. */
    public static int earnedSkillPoints(int level) {
        int safeLevel = checkedLevel(level, MAX_PLAYER_LEVEL, "player");
        // Integer division makes steps: levels 1..4 give 1 point and level 5 gives 2.
        if (safeLevel <= 100) return 1 + ((safeLevel - 1) / 4);        // 25 at 100
        if (safeLevel <= 400) return 25 + ((safeLevel - 100) / 5);     // 85 at 400
        if (safeLevel <= 700) return 85 + ((safeLevel - 400) / 6);     // 135 at 700
        // Levels past 800 earn no further points and stay at 150.
        int powerLevel = Math.min(safeLevel, 800);
        return 135 + ((powerLevel - 700) * 15 / 100);                   // 150 at 800
    }

    /** 0 means no later level up to 800 grants another skill point. */
    public static int nextSkillPointLevel(int level) {
        int safeLevel = checkedLevel(level, MAX_PLAYER_LEVEL, "player");
        int current = earnedSkillPoints(safeLevel);
        // Linear scan of at most 799 candidates; level 799 finds 800, and levels 800 and above
        // return 0.
        for (int candidate = safeLevel + 1; candidate <= 800; candidate++) {
            if (earnedSkillPoints(candidate) > current) return candidate;
        }
        return 0;
    }

    private static int levelFor(long value, long[] thresholds, int maximumLevel) {
        int low = 1;
        int high = maximumLevel;
        while (low <= high) {
            int middle = (low + high) >>> 1;
            // Keeps the highest level whose threshold is at most value. E.g. clan influence 300
            // passes 250 at level 3 but not 450 at level 4, so the result is 3.
            if (thresholds[middle] <= value) {
                low = middle + 1;
            } else {
                high = middle - 1;
            }
        }
        return Math.max(1, Math.min(maximumLevel, high));
    }

    private static int checkedLevel(int level, int maximum, String kind) {
        if (level < 1 || level > maximum) {
            throw new IllegalArgumentException(kind + " level must be in range 1.." + maximum);
        }
        return level;
    }
}
