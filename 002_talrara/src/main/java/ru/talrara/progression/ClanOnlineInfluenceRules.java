package ru.talrara.progression;

/** Rules for clan Influence earned by members being active online together. */
public final class ClanOnlineInfluenceRules {
    public static final int MINUTES_PER_AWARD = 60;
    public static final int INFLUENCE_PER_AWARD = 1;
    public static final int DAILY_AWARD_CAP = 8;

    private ClanOnlineInfluenceRules() {}

    /**
     * A one-member clan qualifies when that member is active. Larger clans need at least two
     * active members, e.g. 5 members with 1 online gives false.
     */
    public static boolean qualifies(int totalMembers, int activeOnlineMembers) {
        if (totalMembers <= 0 || activeOnlineMembers <= 0) return false;
        return totalMembers == 1 ? activeOnlineMembers == 1 : activeOnlineMembers >= 2;
    }
}
