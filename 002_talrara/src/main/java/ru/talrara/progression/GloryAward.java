/*
 * An immutable request to grant glory to one player, with the same source, period-key and
 * operationId fields as the influence awards. The six-argument constructor sets the period to
 * RewardPeriod.ONCE. No field is checked here.
 */
package ru.talrara.progression;

import java.util.UUID;

public final class GloryAward {
    public final String operationId;
    public final UUID playerId;
    public final RewardSourceType sourceType;
    public final String sourceId;
    public final String periodKey;
    public final long amount;
    public final RewardPeriod period;

    public GloryAward(String operationId, UUID playerId, RewardSourceType sourceType,
                      String sourceId, String periodKey, long amount) {
        // Both constructors end in the same assignments, so every field is set in one place.
        this(operationId, playerId, sourceType, sourceId, periodKey, amount, RewardPeriod.ONCE);
    }

    public GloryAward(String operationId, UUID playerId, RewardSourceType sourceType,
                      String sourceId, String periodKey, long amount, RewardPeriod period) {
        this.operationId = operationId;
        this.playerId = playerId;
        this.sourceType = sourceType;
        this.sourceId = sourceId;
        this.periodKey = periodKey;
        this.amount = amount;
        this.period = period;
    }
}
