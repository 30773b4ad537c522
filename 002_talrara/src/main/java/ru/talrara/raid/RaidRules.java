/*
 * Pure integer and date rules for raids: defender minimums, attacker caps, allowed dates and
 * hours, a rating-based adjustment, influence gains and losses, and glory per participant, all
 * static and without shared state.
 */
package ru.talrara.raid;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * Pure raid rules.
 */
public final class RaidRules {
    private RaidRules() {
    }

    /**
     * Negative counts become zero, then 35% is rounded up with a floor of 2: 10 members gives
     * ceil(3.5) = 4, and 3 members gives ceil(1.05) = 2.
     */
    public static int minimumDefenders(int activeMembers) {
        int safeMembers = Math.max(0, activeMembers);
        return Math.max(2, (int) Math.ceil(safeMembers * 0.35D));
    }

    /**
     * Negative input counts as zero, and the result is capped at 8: 5 fixed defenders allow 7
     * attackers, while 7 or more allow 8.
     */
    public static int attackerLimit(int fixedDefenders) {
        return Math.min(8, Math.max(0, fixedDefenders) + 2);
    }

    /**
     * Only dates an even number of days from the anchor are allowed, and floorMod keeps dates
     * before the anchor right: -3 days gives 1, so the date is refused.
     */
    public static boolean isAllowedDate(LocalDate anchor, LocalDate date) {
        return Math.floorMod(ChronoUnit.DAYS.between(anchor, date), 2L) == 0L;
    }

    /**
     * Any value outside 0..23 refuses the hour, and start == end allows every hour. Otherwise the
     * window is half-open, and it wraps past midnight when start > end: start 22, end 4 allows 22,
     * 23 and 0 to 3.
     */
    public static boolean isAllowedHour(int hour, int start, int end) {
        if (hour < 0 || hour > 23 || start < 0 || start > 23 || end < 0 || end > 23) return false;
        if (start == end) return true;
        return start < end ? hour >= start && hour < end : hour >= start || hour < end;
    }

    /** Rating difference divided by five, clamped to the range -4..6. */
    public static int difficultyAdjustment(int ownRating, int enemyRating) {
        // Integer division truncates toward zero, so a difference of 7 gives 1 and -7 gives -1.
        return Math.max(-4, Math.min(6, (enemyRating - ownRating) / 5));
    }

    /**
     * The base is 12 for an attacker win and 10 otherwise, and the adjustment is clamped again
     * here: attacker with 6 gives 18, defender with -4 gives 6, never below 1.
     */
    public static int winnerInfluence(boolean attackerWon, int adjustment) {
        return Math.max(1, (attackerWon ? 12 : 10) + Math.max(-4, Math.min(6, adjustment)));
    }

    public static int loserInfluenceLoss(int loserScore) {
        return loserScore > 0 ? 3 : 5;
    }

    /** Glory awarded to a raid participant. */
    public static long participantGlory(boolean winner, boolean attackerSide,
                                        int scoredKills, boolean bothSidesScored) {
        // Losers get 25 when both sides scored, else 10. Winners get base + 10 per kill up to the
        // cap, with negative kills treated as zero: an attacker with 3 kills gets 100, and with 7
        // kills gets 130 instead of 140.
        if (!winner) return bothSidesScored ? 25L : 10L;
        int base = attackerSide ? 70 : 60;
        int cap = attackerSide ? 130 : 120;
        return Math.min(cap, base + Math.max(0L, scoredKills) * 10L);
    }
}
