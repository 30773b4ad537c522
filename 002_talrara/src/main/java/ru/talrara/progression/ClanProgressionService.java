/*
 * Grants influence to a clan so that a retried operationId reports its earlier result instead of
 * adding influence again. It first checks the server, the award and the clan. Then, holding the
 * ledger's lock, it looks for an earlier result in two places: the ledger, which takes priority,
 * and then a marker kept on the clan itself. Only when neither exists does it change the clan
 * balance, record a ledger entry and prune old entries.
 */
package ru.talrara.progression;

import net.minecraft.server.MinecraftServer;

import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;

public final class ClanProgressionService {
    private static final int PRUNE_BATCH = 256;

    private ClanProgressionService() { }

    public static AwardResult awardInfluence(MinecraftServer server, InfluenceAward award) {
        if (server == null) {
            return AwardResult.rejected("server is unavailable");
        }
        if (!server.func_213162_bc()) {
            return AwardResult.rejected("award must run on the server thread");
        }
        if (award == null) {
            return AwardResult.rejected("missing award");
        }

        String invalid = AwardValidation.validate(
                award.operationId,
                award.clanId,
                award.sourceType,
                award.sourceId,
                award.periodKey,
                award.amount,
                award.period);
        if (invalid != null) {
            return AwardResult.rejected(invalid);
        }

        ClanManager manager = ClanManager.get(server);
        Clan clan = manager.getClan(award.clanId);
        if (clan == null) {
            return AwardResult.rejected("unknown clan UUID");
        }

        long now = System.currentTimeMillis();
        RewardLedgerData ledger = RewardLedgerData.get(server);
        // Every lookup, clan change and ledger write below happens under this lock, so two awards
        // on the ledger cannot interleave between the duplicate checks and the apply.
        synchronized (ledger) {
            // Reconciliation for this clan runs before any lookup, so the checks below see its
            // outcome.
            ledger.reconcileTarget(server, award.clanId);
            RewardLedgerData.Entry existing = ledger.find(award.operationId);
            if (existing != null) {
                // The same operationId recorded for another target type or another clan is a
                // conflict, not a duplicate.
                if (existing.targetType != RewardLedgerData.TargetType.CLAN_INFLUENCE
                        || !existing.targetId.equals(award.clanId)) {
                    return AwardResult.rejected("operationId is already used by another target");
                }
                if (!matches(existing, award)) {
                    return AwardResult.rejected("operationId was retried with different reward data");
                }
                // The ledger entry wins here: the clan's marker is rebuilt from it and the stored
                // balances are reported, so the influence is not added twice.
                clan.reconcileInfluenceAward(marker(existing));
                manager.func_76185_a();
                return result(existing, true);
            }

            AppliedRewardMarker mirrored = clan.findInfluenceAward(award.operationId);
            // A clan marker counts only if it is kept forever (Long.MAX_VALUE) or has not yet
            // expired. For example, one with retainUntil equal to now is ignored, and the award is
            // applied again.
            if (mirrored != null && (mirrored.retainUntil == Long.MAX_VALUE || mirrored.retainUntil > now)) {
                if (!mirrored.matches(
                        award.sourceType,
                        award.sourceId,
                        award.periodKey,
                        award.amount)) {
                    return AwardResult.rejected("operationId was retried with different reward data");
                }
                // The ledger entry is rebuilt from the clan's marker without touching the balance,
                // so the ledger and the clan agree again.
                RewardLedgerData.Entry recovered = entry(award, mirrored);
                ledger.record(recovered);
                return result(recovered, true);
            }

            // This is the only path that changes the balance; the marker it returns gives the
            // balances before and after and the retention end for the ledger entry.
            AppliedRewardMarker applied = clan.applyInfluenceAward(
                    award.operationId,
                    award.amount,
                    now,
                    award.period.retainUntil(now),
                    award.sourceType,
                    award.sourceId,
                    award.periodKey);
            manager.func_76185_a();
            RewardLedgerData.Entry recorded = entry(award, applied);
            ledger.record(recorded);
            // At most PRUNE_BATCH (256) expired entries are removed per new award, which bounds
            // the cleanup work each call does.
            ledger.pruneExpired(now, PRUNE_BATCH);
            return result(recorded, false);
        }
    }

    private static RewardLedgerData.Entry entry(InfluenceAward award, AppliedRewardMarker marker) {
        return new RewardLedgerData.Entry(
                award.operationId,
                RewardLedgerData.TargetType.CLAN_INFLUENCE,
                award.clanId,
                award.sourceType,
                award.sourceId,
                award.periodKey,
                award.amount,
                marker.previousBalance,
                marker.balance,
                marker.createdAt,
                marker.retainUntil);
    }

    private static AppliedRewardMarker marker(RewardLedgerData.Entry entry) {
        return new AppliedRewardMarker(
                entry.operationId,
                entry.previousBalance,
                entry.balance,
                entry.createdAt,
                entry.retainUntil,
                entry.sourceType,
                entry.sourceId,
                entry.periodKey,
                entry.amount);
    }

    private static AwardResult result(RewardLedgerData.Entry entry, boolean duplicate) {
        // Levels come from the balance before and after the award, so the caller can tell whether
        // the clan levelled up.
        int oldLevel = ProgressionRules.clanLevel(entry.previousBalance);
        int level = ProgressionRules.clanLevel(entry.balance);
        return duplicate
                ? AwardResult.duplicate(entry.previousBalance, entry.balance, oldLevel, level)
                : AwardResult.applied(entry.previousBalance, entry.balance, oldLevel, level);
    }

    /**
     * Compares source type, source id, period key and amount; a different RewardPeriod alone still
     * counts as the same award.
     */
    private static boolean matches(RewardLedgerData.Entry entry, InfluenceAward award) {
        return entry.sourceType == award.sourceType
                && entry.sourceId.equals(award.sourceId)
                && entry.periodKey.equals(award.periodKey)
                && entry.amount == award.amount;
    }
}
