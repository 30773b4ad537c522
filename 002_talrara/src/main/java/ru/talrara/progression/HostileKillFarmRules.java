/*
 * Judges whether a player's hostile kills in a 10-minute window look like farming, and computes
 * when a 3-hour block ends.
 */
package ru.talrara.progression;

public final class HostileKillFarmRules {
    public static final long WINDOW_MILLIS = 10L * 60L * 1000L;
    public static final long BLOCK_MILLIS = 3L * 60L * 60L * 1000L;
    public static final int CELL_SIZE = 64;
    public static final int HARD_KILL_THRESHOLD = 160;
    public static final int EVIDENCE_KILL_THRESHOLD = 120;
    public static final int DOMINANT_TYPE_THRESHOLD = 72;
    public static final int YOUNG_MOB_THRESHOLD = 64;
    public static final int YOUNG_MOB_TICKS = 3_600;

    private HostileKillFarmRules() { }

    public static boolean shouldBlock(int kills, int dominantTypeKills, int youngMobKills,
            long elapsedMillis) {
        // Negative or over-window elapsed times never block.
        if (elapsedMillis < 0L || elapsedMillis > WINDOW_MILLIS) return false;
        // At 160 or more kills, either 48 kills of one type or 96 young-mob kills is enough. Below
        // that, 120 kills, 72 of one type and 64 young mobs are all needed.
        if (kills >= HARD_KILL_THRESHOLD) {
            return dominantTypeKills >= 48
                    || youngMobKills >= YOUNG_MOB_THRESHOLD * 3 / 2;
        }
        return kills >= EVIDENCE_KILL_THRESHOLD
                && dominantTypeKills >= DOMINANT_TYPE_THRESHOLD
                && youngMobKills >= YOUNG_MOB_THRESHOLD;
    }

    public static long safeBlockUntil(long now) {
        // The end time saturates at Long.MAX_VALUE instead of overflowing when now is near the
        // maximum.
        return now > Long.MAX_VALUE - BLOCK_MILLIS ? Long.MAX_VALUE : now + BLOCK_MILLIS;
    }
}
