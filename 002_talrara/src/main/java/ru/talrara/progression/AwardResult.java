/*
 * Immutable award outcome, built only through the three factories, which fix the status and the
 * reason string.
 */
package ru.talrara.progression;

/** Outcome of a reward award: applied, duplicate or rejected, with balances and levels. */
public final class AwardResult {
    /**
     * DUPLICATE carries balances and levels just like APPLIED, while REJECTED carries placeholder
     * values.
     */
    public enum Status { APPLIED, DUPLICATE, REJECTED }

    private final Status status;
    private final long previousBalance;
    private final long balance;
    private final int previousLevel;
    private final int level;
    private final String rejectionReason;

    private AwardResult(Status status, long previousBalance, long balance,
                        int previousLevel, int level, String rejectionReason) {
        this.status = status;
        this.previousBalance = previousBalance;
        this.balance = balance;
        this.previousLevel = previousLevel;
        this.level = level;
        this.rejectionReason = rejectionReason;
    }

    public static AwardResult applied(long previousBalance, long balance, int previousLevel, int level) {
        return new AwardResult(Status.APPLIED, previousBalance, balance, previousLevel, level, "");
    }

    public static AwardResult duplicate(long previousBalance, long balance, int previousLevel, int level) {
        return new AwardResult(Status.DUPLICATE, previousBalance, balance, previousLevel, level, "");
    }

    public static AwardResult rejected(String reason) {
        // Rejected results carry zero balances and level 1 rather than the target's real values,
        // and a null reason becomes "invalid award", so getRejectionReason never returns null.
        return new AwardResult(Status.REJECTED, 0L, 0L, 1, 1, reason == null ? "invalid award" : reason);
    }

    public Status getStatus() { return status; }
    public long getPreviousBalance() { return previousBalance; }
    public long getBalance() { return balance; }
    public int getPreviousLevel() { return previousLevel; }
    public int getLevel() { return level; }
    public String getRejectionReason() { return rejectionReason; }

    /**
     * Only APPLIED counts here; a duplicate result gives false even though its balances are filled
     * in, so callers that must tell duplicates from rejections have to check getStatus.
     */
    public boolean isApplied() { return status == Status.APPLIED; }
}
