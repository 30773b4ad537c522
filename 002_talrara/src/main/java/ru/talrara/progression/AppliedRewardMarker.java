/*
 * Holds one applied reward operation for the ledger and converts it to and from NBT. The
 * constructor and read both clamp the numbers into consistent ranges. read also rejects records
 * whose text fields fail the ledger's length checks or whose source type is unknown. matches
 * compares a new request against the stored one, so a reused operation ID can be told apart from a
 * conflicting request.
 */
package ru.talrara.progression;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundNBT;

/** Record of an already applied reward operation, keyed by operation ID and stored in NBT. */
public final class AppliedRewardMarker {
    public final String operationId;
    public final long previousBalance;
    public final long balance;
    public final long createdAt;
    public final long retainUntil;
    public final RewardSourceType sourceType;
    public final String sourceId;
    public final String periodKey;
    public final long requestedAmount;

    public AppliedRewardMarker(String operationId, long previousBalance, long balance, long createdAt,
                               long retainUntil, RewardSourceType sourceType, String sourceId,
                               String periodKey, long requestedAmount) {
        this.operationId = operationId;
        // Clamping keeps previousBalance at 0 or above, balance no lower than previousBalance and
        // retainUntil no earlier than createdAt; for example, previous 10 and balance 4 store
        // balance 10, and previous -5 stores 0.
        this.previousBalance = Math.max(0L, previousBalance);
        this.balance = Math.max(this.previousBalance, balance);
        this.createdAt = Math.max(0L, createdAt);
        this.retainUntil = Math.max(this.createdAt, retainUntil);
        this.sourceType = sourceType;
        this.sourceId = sourceId;
        this.periodKey = periodKey;
        this.requestedAmount = Math.max(0L, requestedAmount);
    }

    public CompoundNBT write() {
        CompoundNBT result = new CompoundNBT();
        result.func_74778_a("operationId", operationId);
        result.func_74772_a("previousBalance", previousBalance);
        result.func_74772_a("balance", balance);
        result.func_74772_a("createdAt", createdAt);
        result.func_74772_a("retainUntil", retainUntil);
        // The source type is saved by enum name and read back with valueOf, so renaming a constant
        // makes older markers unreadable.
        result.func_74778_a("sourceType", sourceType.name());
        result.func_74778_a("sourceId", sourceId);
        result.func_74778_a("periodKey", periodKey);
        result.func_74772_a("requestedAmount", requestedAmount);
        return result;
    }

    /**
     * Reads a marker, returning null when the operation ID, source ID, period key or source type is invalid.
     */
    @Nullable
    public static AppliedRewardMarker read(CompoundNBT tag) {
        // Text fields are validated before any number is read, so a marker with a bad ID is
        // dropped without parsing the rest.
        String operationId = tag.func_74779_i("operationId");
        if (!RewardLedgerData.validText(operationId, RewardLedgerData.maxOperationIdLength())) {
            return null;
        }
        String sourceId = tag.func_74779_i("sourceId");
        String periodKey = tag.func_74779_i("periodKey");
        if (!RewardLedgerData.validText(sourceId, RewardLedgerData.maxSourceIdLength())
            || !RewardLedgerData.validText(periodKey, RewardLedgerData.maxPeriodKeyLength())) {
            return null;
        }
        try {
            // valueOf throws IllegalArgumentException for an unknown name, which the catch turns
            // into null; the numeric clamps repeat the constructor's, so reading a written marker
            // gives back the same values.
            RewardSourceType sourceType = RewardSourceType.valueOf(tag.func_74779_i("sourceType"));
            long previous = Math.max(0L, tag.func_74763_f("previousBalance"));
            long balance = Math.max(previous, tag.func_74763_f("balance"));
            long createdAt = Math.max(0L, tag.func_74763_f("createdAt"));
            long retainUntil = Math.max(createdAt, tag.func_74763_f("retainUntil"));
            long requestedAmount = Math.max(0L, tag.func_74763_f("requestedAmount"));
            return new AppliedRewardMarker(operationId, previous, balance, createdAt, retainUntil, sourceType,
                sourceId, periodKey, requestedAmount);
        } catch (IllegalArgumentException rejected) {
            return null;
        }
    }

    /** True when the candidate request has the same source, period and amount as the applied one. */
    public boolean matches(RewardSourceType candidateType, String candidateSource,
                           String candidatePeriod, long candidateAmount) {
        // Operation ID and balances are not compared; this only checks that a request reusing the
        // ID asks for the same source, period and amount. A null candidate source or period gives
        // false, because equals is called on the stored value.
        return sourceType == candidateType && sourceId.equals(candidateSource)
            && periodKey.equals(candidatePeriod) && requestedAmount == candidateAmount;
    }
}
