/*
 * Applies a Glory award once per operationId. The reward ledger and the player's progress record
 * each keep a copy of every applied award, and awardGlory checks both under the ledger's lock
 * before it changes the balance. A repeat with identical data returns the stored balances marked
 * as a duplicate, and a repeat with different data or a different target is rejected. Only a fresh
 * application refreshes level power and calls ProgressionNetwork. Problems are returned as
 * rejected results, not thrown.
 */
package ru.talrara.progression;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;

import ru.talrara.progress.PlayerProgressData;
import ru.talrara.progression.passive.MasteryProgressionService;
import ru.talrara.progression.passive.ProgressionNetwork;

/** Validating, idempotent entry point for character Glory. */
public final class ProgressionService {
    /**
     * Batch limit passed to pruneExpired after each fresh award.
     */
    private static final int PRUNE_BATCH = 256;

    private ProgressionService() {}

    public static AwardResult awardGlory(MinecraftServer server, GloryAward award) {
        if (server == null) return AwardResult.rejected("server is unavailable");
        if (!server.func_213162_bc()) {
            return AwardResult.rejected("award must run on the server thread");
        }
        if (award == null) return AwardResult.rejected("missing award");

        // A non-null message becomes the rejection reason; null means the award passed validation.
        String invalid = AwardValidation.validate(award.operationId, award.playerId,
                award.sourceType, award.sourceId, award.periodKey, award.amount, award.period);
        if (invalid != null) return AwardResult.rejected(invalid);

        // One timestamp serves as the creation time, the expiry reference and the base for
        // retention in this call.
        long now = System.currentTimeMillis();
        RewardLedgerData ledger = RewardLedgerData.get(server);
        PlayerProgressData progress = PlayerProgressData.get(server);
        // The lookup and the application run under the ledger's monitor, so two calls with the
        // same operationId can't both miss and both apply.
        synchronized (ledger) {
            ledger.reconcileTarget(server, award.playerId);
            RewardLedgerData.Entry existing = ledger.find(award.operationId);
            if (existing != null) {
                if (existing.targetType != RewardLedgerData.TargetType.PLAYER_GLORY
                        || !existing.targetId.equals(award.playerId)) {
                    return AwardResult.rejected("operationId is already used by another target");
                }
                // The same operationId and target with a different source, period or amount is a
                // conflicting retry, not a duplicate.
                if (!matches(existing, award)) {
                    return AwardResult.rejected("operationId was retried with different reward data");
                }
                // Passes the ledger's copy to the player record through reconcileGloryAward before
                // returning the stored balances.
                progress.reconcileGloryAward(award.playerId, marker(existing));
                AwardResult duplicate = result(existing, true);
                // Mastery is told about duplicates too, with the duplicate flag set on the result.
                MasteryProgressionService.onGloryAward(server, award, duplicate);
                return duplicate;
            }

            // If the player's record still holds the award but the ledger entry is missing,
            // restore the ledger from it rather than adding Glory a second time.
            AppliedRewardMarker mirrored = progress.findGloryAward(award.playerId, award.operationId);
            // Long.MAX_VALUE marks a marker kept with no expiry. An expired marker counts as
            // absent, so the award is applied anew below.
            if (mirrored != null && (mirrored.retainUntil == Long.MAX_VALUE
                    || mirrored.retainUntil > now)) {
                if (!mirrored.matches(award.sourceType, award.sourceId,
                        award.periodKey, award.amount)) {
                    return AwardResult.rejected("operationId was retried with different reward data");
                }
                RewardLedgerData.Entry recovered = entry(award, mirrored);
                ledger.record(recovered);
                AwardResult duplicate = result(recovered, true);
                MasteryProgressionService.onGloryAward(server, award, duplicate);
                return duplicate;
            }

            // The balance changes here, and the returned marker's balances feed both the ledger
            // entry and the result.
            AppliedRewardMarker applied = progress.applyGloryAward(award.playerId,
                    award.operationId, award.amount, now,
                    award.period.retainUntil(now),
                    award.sourceType, award.sourceId, award.periodKey);
            RewardLedgerData.Entry recorded = entry(award, applied);
            ledger.record(recorded);
            ledger.pruneExpired(now, PRUNE_BATCH);

            AwardResult result = result(recorded, false);
            MasteryProgressionService.onGloryAward(server, award, result);
            // The power refresh and the network notice happen only when a player entity is found
            // for playerId.
            ServerPlayerEntity online = server.func_184103_al().func_177451_a(award.playerId);
            if (online != null) {
                // Refresh level-based effects right away when the level changed.
                if (result.getLevel() != result.getPreviousLevel()) {
                    HeroLevelPowerRuntime.apply(online);
                }
                ProgressionNetwork.notifyAward(online, result, award.amount);
            }
            return result;
        }
    }

    private static RewardLedgerData.Entry entry(GloryAward award, AppliedRewardMarker marker) {
        // Copies the marker's balances and times so the ledger and the player record carry the
        // same data.
        return new RewardLedgerData.Entry(award.operationId,
                RewardLedgerData.TargetType.PLAYER_GLORY, award.playerId,
                award.sourceType, award.sourceId, award.periodKey, award.amount,
                marker.previousBalance, marker.balance, marker.createdAt,
                marker.retainUntil);
    }

    private static AppliedRewardMarker marker(RewardLedgerData.Entry entry) {
        return new AppliedRewardMarker(entry.operationId, entry.previousBalance,
                entry.balance, entry.createdAt, entry.retainUntil,
                entry.sourceType, entry.sourceId, entry.periodKey, entry.amount);
    }

    private static AwardResult result(RewardLedgerData.Entry entry, boolean duplicate) {
        // Levels are recomputed from the stored balances, so a duplicate reports the same level
        // change as the original award.
        int oldLevel = ProgressionRules.playerLevel(entry.previousBalance);
        int level = ProgressionRules.playerLevel(entry.balance);
        return duplicate
                ? AwardResult.duplicate(entry.previousBalance, entry.balance, oldLevel, level)
                : AwardResult.applied(entry.previousBalance, entry.balance, oldLevel, level);
    }

    private static boolean matches(RewardLedgerData.Entry entry, GloryAward award) {
        return entry.sourceType == award.sourceType
                && entry.sourceId.equals(award.sourceId)
                && entry.periodKey.equals(award.periodKey)
                && entry.amount == award.amount;
    }
}
