/*
 * Computes the Glory one reward grants. It starts from the cost of the player's current level in
 * ProgressionRules. It then scales that value in turn by the configured share, the distance from
 * the recommended band, the repeat count for the source and the group contribution. An optional
 * rested bonus is added, and the level pacing curve is applied last. Every factor is in basis
 * points, each step floors, and any zero factor makes the result zero.
 */
package ru.talrara.progression;

/** Deterministic reward scaling. Every multiplier uses exact basis-point arithmetic. */
public final class ProgressionRewardRules {
    /**
     * 10_000 basis points is a factor of 1.0, so 3_500 means 35%.
     */
    public static final int BASIS = 10_000;

    public enum Source {
        STORY, QUEST, DUNGEON, DAILY_CHALLENGE, DISCOVERY, ACHIEVEMENT,
        EVENT, ELITE, NATURAL_MOB
    }

    private ProgressionRewardRules() {}

    public static long award(int playerLevel, int configuredBps, int recommendedMin,
                             int recommendedMax, Source source, int completionIndex,
                             int contributionBps, boolean rested) {
        return award(playerLevel, configuredBps, recommendedMin, recommendedMax, source,
                completionIndex, contributionBps, rested, false, false);
    }

    public static long award(int playerLevel, int configuredBps, int recommendedMin,
                             int recommendedMax, Source source, int completionIndex,
                             int contributionBps, boolean rested,
                             boolean verifiedVariedReplay,
                             boolean completedMandatoryRole) {
        if (source == null) throw new IllegalArgumentException("source is required");
        if (configuredBps < 0 || configuredBps > BASIS) {
            throw new IllegalArgumentException("configuredBps must be 0..10000");
        }
        if (recommendedMin < 1 || recommendedMax < recommendedMin || recommendedMax > 1_000) {
            throw new IllegalArgumentException("invalid recommended range");
        }
        if (completionIndex < 1) throw new IllegalArgumentException("completionIndex must be positive");
        long cost = ProgressionRules.playerLevelCost(playerLevel);
        // Level 1_000 has a zero cost, so the top level and a zero configured share both yield
        // nothing; playerLevelCost has already rejected levels outside 1..1_000.
        if (cost <= 0L || configuredBps == 0) return 0L;
        long value = scale(cost, configuredBps);
        value = scale(value, levelFactorBps(playerLevel, recommendedMin, recommendedMax));
        value = scale(value, repeatFactorBps(source, completionIndex, verifiedVariedReplay));
        int groupShare = contributionFactorBps(contributionBps);
        // A completed mandatory role guarantees at least a 7_000 bps share even when contribution
        // is low.
        if (completedMandatoryRole) groupShare = Math.max(groupShare, 7_000);
        value = scale(value, groupShare);
        // Adds half the value, capped at 10% of the level cost: cost 1_000 and value 800 give
        // min(400, 100) = 100, so 900. Skipped for varied replays and when earlier factors already
        // reached zero.
        if (rested && !verifiedVariedReplay && restedEligible(source) && value > 0L) {
            value = Math.addExact(value, Math.min(value / 2L, scale(cost, 1_000)));
        }
        return scale(value, ProgressionRules.rewardPacingBps(playerLevel));
    }

    public static int levelFactorBps(int playerLevel, int recommendedMin, int recommendedMax) {
        if (playerLevel < 1 || playerLevel > 1_000) {
            throw new IllegalArgumentException("invalid player level");
        }
        if (recommendedMin < 1 || recommendedMax < recommendedMin || recommendedMax > 1_000) {
            throw new IllegalArgumentException("invalid recommended range");
        }
        int distance = playerLevel < recommendedMin
                ? recommendedMin - playerLevel
                : (playerLevel > recommendedMax ? playerLevel - recommendedMax : 0);
        // Each level outside the band costs 300 bps. Player 50 with band 40..45 is 5 away, which
        // gives 8_500; 34 or more levels away gives 0.
        return Math.max(0, BASIS - distance * 300);
    }

    public static int repeatFactorBps(Source source, int completionIndex) {
        return repeatFactorBps(source, completionIndex, false);
    }

    public static int repeatFactorBps(Source source, int completionIndex,
                                      boolean verifiedVariedReplay) {
        if (source == null || completionIndex < 1) {
            throw new IllegalArgumentException("invalid repeat context");
        }
        switch (source) {
            case STORY: case QUEST: case DAILY_CHALLENGE: case DISCOVERY:
            case ACHIEVEMENT:
                // One-time sources pay only on the first completion.
                return completionIndex == 1 ? BASIS : 0;
            case DUNGEON:
                // Dungeon runs pay 100%, 35% and 15%; from the fourth run only a verified varied
                // replay still pays 10%.
                return completionIndex == 1 ? BASIS
                        : completionIndex == 2 ? 3_500
                        : completionIndex == 3 ? 1_500
                        : verifiedVariedReplay ? 1_000 : 0;
            case EVENT:
                return completionIndex == 1 ? BASIS : completionIndex == 2 ? 5_000
                        : completionIndex == 3 ? 2_000 : 0;
            case ELITE:
                // Elite kills pay in full for the first 8, half up to 16, 15% up to 24, then
                // nothing.
                return completionIndex <= 8 ? BASIS
                        : completionIndex <= 16 ? 5_000
                        : completionIndex <= 24 ? 1_500 : 0;
            case NATURAL_MOB:
                return BASIS;
            default:
                throw new IllegalStateException("Unhandled source " + source);
        }
    }

    public static int contributionFactorBps(int contributionBps) {
        // Clamps to 0..10_000. Below 500 pays nothing, 1_500 or more pays in full, and between
        // them the share rises linearly from 3_500; e.g. 1_000 gives 3_500 + 500 * 6_500 / 1_000 =
        // 6_750.
        int safe = Math.max(0, Math.min(BASIS, contributionBps));
        if (safe < 500) return 0;
        if (safe >= 1_500) return BASIS;
        return 3_500 + ((safe - 500) * 6_500 / 1_000);
    }

    private static boolean restedEligible(Source source) {
        return source == Source.DUNGEON || source == Source.DAILY_CHALLENGE
                || source == Source.EVENT;
    }

    private static long scale(long value, int bps) {
        // Floors the product; non-positive inputs give 0, and Math.multiplyExact throws
        // ArithmeticException rather than wrapping on overflow.
        return value <= 0L || bps <= 0 ? 0L
                : Math.multiplyExact(value, bps) / BASIS;
    }
}
