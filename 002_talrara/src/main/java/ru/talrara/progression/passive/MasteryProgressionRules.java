/*
 * Holds the pure rules for mastery progression: how much school XP a glory award is worth for each
 * reward source, the hero level each school trial tier needs, and which sources may complete a
 * tier automatically.
 */
package ru.talrara.progression.passive;

import ru.talrara.progression.RewardSourceType;

public final class MasteryProgressionRules {
    /**
     * Indexed by tier − 1, so tier 1 needs level 25 and tier 4 needs level 500.
     */
    private static final int[] TRIAL_LEVELS = {25, 100, 250, 500};

    private MasteryProgressionRules() {}

    /**
     * Glory is capped at 100000, rooted, scaled by 0.75 and rounded, then added to a base of 12
     * and scaled by the source's percentage. The result is clamped to 8–250. For example, 400
     * glory from WEEKLY gives √400 = 20, 20 × 0.75 = 15, raw 27, then 27 × 125 / 100 = 33. TRADE,
     * SYSTEM, a null source and glory of zero or less all give 0.
     */
    public static int schoolXpForGlory(RewardSourceType source, long glory) {
        if (source == null || glory <= 0 || source == RewardSourceType.TRADE || source == RewardSourceType.SYSTEM) {
            return 0;
        }
        double bounded = Math.min(100_000L, glory);
        int raw = 12 + (int) Math.round(Math.sqrt(bounded) * 0.75D);
        int multiplier;
        switch (source) {
            case DAILY:        multiplier = 85;  break;
            case WEEKLY:       multiplier = 125; break;
            case DUNGEON:      multiplier = 125; break;
            case RAID:         multiplier = 140; break;
            case MINECOLONIES: multiplier = 90;  break;
            case SEASON:       multiplier = 150; break;
            default:           multiplier = 100; break;
        }
        return Math.max(8, Math.min(250, raw * multiplier / 100));
    }

    /**
     * Any tier outside 1–4 yields 0.
     */
    public static int trialLevel(int tier) {
        return tier < 1 || tier > TRIAL_LEVELS.length ? 0 : TRIAL_LEVELS[tier - 1];
    }

    /**
     * The set of qualifying sources narrows as tiers rise. Tier 1 accepts seven sources, tier 2
     * four, and tiers 3 and 4 only DUNGEON, RAID and SEASON.
     */
    public static boolean qualifiesForTrial(RewardSourceType source, int tier) {
        if (source == null || tier < 1 || tier > 4) return false;
        if (tier == 1) return source == RewardSourceType.QUEST || source == RewardSourceType.DAILY
                || source == RewardSourceType.WEEKLY || source == RewardSourceType.DUNGEON
                || source == RewardSourceType.RAID || source == RewardSourceType.MINECOLONIES
                || source == RewardSourceType.SEASON;
        if (tier == 2) return source == RewardSourceType.WEEKLY || source == RewardSourceType.DUNGEON
                || source == RewardSourceType.RAID || source == RewardSourceType.SEASON;
        return source == RewardSourceType.DUNGEON || source == RewardSourceType.RAID || source == RewardSourceType.SEASON;
    }
}
