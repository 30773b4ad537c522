/*
 * Immutable value describing one Influence grant: the operation id, the target clan, the source
 * type and id, the period key, the amount and the RewardPeriod.
 */
package ru.talrara.progression;

import java.util.UUID;

/** Immutable reward request. */
public final class InfluenceAward {
    /**
     * MineColoniesInfluenceData builds this as minecolonies:<clan id>:<sequence>, one id per
     * accepted award.
     */
    public final String operationId;
    public final UUID clanId;
    public final RewardSourceType sourceType;
    public final String sourceId;
    public final String periodKey;
    public final long amount;
    public final RewardPeriod period;

    public InfluenceAward(String operationId, UUID clanId, RewardSourceType sourceType,
                          String sourceId, String periodKey, long amount) {
        // Without an explicit period, the award counts as RewardPeriod.ONCE.
        this(operationId, clanId, sourceType, sourceId, periodKey, amount, RewardPeriod.ONCE);
    }

    public InfluenceAward(String operationId, UUID clanId, RewardSourceType sourceType,
                          String sourceId, String periodKey, long amount, RewardPeriod period) {
        this.operationId = operationId;
        this.clanId = clanId;
        this.sourceType = sourceType;
        this.sourceId = sourceId;
        this.periodKey = periodKey;
        this.amount = amount;
        this.period = period;
    }
}
