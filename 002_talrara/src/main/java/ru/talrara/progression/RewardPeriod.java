/*
 * Maps each reward period to how long its ledger receipts are kept: 21 days for DAILY, 84 for
 * WEEKLY, and indefinitely for ONCE and SEASONAL, with saturating addition.
 */
package ru.talrara.progression;

public enum RewardPeriod {
    DAILY(21L * 24L * 60L * 60L * 1000L),
    WEEKLY(84L * 24L * 60L * 60L * 1000L),
    ONCE(Long.MAX_VALUE),
    SEASONAL(Long.MAX_VALUE);

    private final long retentionMillis;

    RewardPeriod(long retentionMillis) { this.retentionMillis = retentionMillis; }

    long retainUntil(long createdAt) {
        if (retentionMillis == Long.MAX_VALUE) return Long.MAX_VALUE;
        return createdAt > Long.MAX_VALUE - retentionMillis
                ? Long.MAX_VALUE : createdAt + retentionMillis;
    }
}
