/*
 * Decides whether combat counts as recent: at least two kills on the current day, with the last
 * kill no more than ten minutes ago.
 */
package ru.talrara.daily;

final class DailyQuestIntentRules {
    static final long NIGHT_COMBAT_WINDOW_MILLIS = 10L * 60L * 1000L;

    private DailyQuestIntentRules() {
    }

    /**
     * Example: two kills on the same day five minutes ago give true; a last-kill time later than
     * now gives false.
     */
    static boolean recentNightCombat(long currentDay, long combatDay, int kills,
                                     long now, long lastKillMillis) {
        return currentDay == combatDay
                && kills >= 2
                && now >= lastKillMillis
                && now - lastKillMillis <= NIGHT_COMBAT_WINDOW_MILLIS;
    }
}
