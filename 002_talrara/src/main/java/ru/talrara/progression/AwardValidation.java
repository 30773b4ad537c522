/*
 * Checks the fields of an award in a fixed order and returns the first failure as a reason string,
 * or null when every check passes.
 */
package ru.talrara.progression;

/** Field-level validation of an award; returns a rejection reason, or null when the award is valid. */
final class AwardValidation {
    private AwardValidation() {}

    /**
     * targetId is an Object, so the same checks serve player and clan targets; only its presence
     * is tested.
     */
    static String validate(String operationId, Object targetId, RewardSourceType sourceType,
                              String sourceId, String periodKey, long amount, RewardPeriod period) {
        if (!RewardLedgerData.validText(operationId, RewardLedgerData.maxOperationIdLength())) {
            return "invalid operationId";
        }
        if (targetId == null) {
            return "missing target UUID";
        }
        if (sourceType == null) {
            return "missing source type";
        }
        if (!RewardLedgerData.validText(sourceId, RewardLedgerData.maxSourceIdLength())) {
            return "invalid sourceId";
        }
        if (!RewardLedgerData.validText(periodKey, RewardLedgerData.maxPeriodKeyLength())) {
            return "invalid periodKey";
        }
        // Checks run in order, so an award with an invalid operationId and an amount of 0 reports
        // only "invalid operationId".
        if (amount <= 0L) {
            return "reward amount must be positive";
        }
        if (period == null) {
            return "missing reward period";
        }
        // Only DAILY, WEEKLY and SEASON source types are tied to a period; any other type, such as
        // SYSTEM, passes with any non-null period.
        if (sourceType == RewardSourceType.DAILY && period != RewardPeriod.DAILY) {
            return "daily reward must use daily retention";
        }
        if (sourceType == RewardSourceType.WEEKLY && period != RewardPeriod.WEEKLY) {
            return "weekly reward must use weekly retention";
        }
        if (sourceType == RewardSourceType.SEASON && period != RewardPeriod.SEASONAL) {
            return "season reward must use seasonal retention";
        }
        return null;
    }
}
