/*
 * Applies mastery progress to MasteryProgressData from two entry points: glory awards through
 * onGloryAward, and operator commands through the three public methods. Every write is labelled
 * with an operation id built by operation() from a kind and a proof id, so a repeated proof maps
 * to the same id. After a change the methods unlock runes from the school's rank with
 * backfillRunes and push a fresh snapshot to the player with sync(), if the player is online.
 */
package ru.talrara.progression.passive;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;

import ru.talrara.progress.PlayerProgressData;
import ru.talrara.progression.AwardResult;
import ru.talrara.progression.GloryAward;
import ru.talrara.progression.ProgressionRules;

public final class MasteryProgressionService {
    private MasteryProgressionService() {}

    /**
     * Nothing happens for a REJECTED award or for a source that rules give 0 XP, such as TRADE.
     * The secondary school is skipped when it equals the primary, so one school is not credited
     * twice. The slot letters "p" and "s" keep the two grants' operation ids distinct.
     */
    public static void onGloryAward(MinecraftServer server, GloryAward award, AwardResult result) {
        if (server == null || award == null || result == null || result.getStatus() == AwardResult.Status.REJECTED) return;
        int baseXp = MasteryProgressionRules.schoolXpForGlory(award.sourceType, award.amount);
        if (baseXp <= 0) return;
        MasteryProgressData data = MasteryProgressData.get(server);
        MasteryProgressData.Snapshot before = data.snapshot(award.playerId, System.currentTimeMillis());
        if (before.primary >= 0) advanceSchool(data, award, result.getLevel(), before.primary, baseXp, "p");
        if (before.secondary >= 0 && before.secondary != before.primary) {
            advanceSchool(data, award, result.getLevel(), before.secondary, baseXp, "s");
        }
    }

    /**
     * backfillRunes and sync run whatever result the data layer returns, including INVALID or
     * DUPLICATE.
     */
    public static MasteryProgressData.Result awardSchoolXp(MinecraftServer server, UUID playerId,
                                                           int school, int baseAmount, String proofId) {
        if (server == null || playerId == null) return MasteryProgressData.Result.INVALID;
        MasteryProgressData data = MasteryProgressData.get(server);
        MasteryProgressData.Result result = data.awardSchoolXp(playerId, school, baseAmount,
                operation("content-xp:" + school, proofId));
        backfillRunes(data, playerId, school);
        sync(server, playerId);
        return result;
    }

    /**
     * Hero level comes from the player's glory and is checked against the tier's level before any
     * data is touched. For example, tier 3 needs level 250, so a level-200 player gets LOCKED.
     * Runes are backfilled only on APPLIED or DUPLICATE.
     */
    public static MasteryProgressData.Result completeSchoolTrial(MinecraftServer server, UUID playerId,
                                                                 int school, int tier, String proofId) {
        if (server == null || playerId == null || tier < 1 || tier > 4) return MasteryProgressData.Result.INVALID;
        int heroLevel = ProgressionRules.playerLevel(PlayerProgressData.get(server).getGlory(playerId));
        if (heroLevel < MasteryProgressionRules.trialLevel(tier)) return MasteryProgressData.Result.LOCKED;
        MasteryProgressData data = MasteryProgressData.get(server);
        MasteryProgressData.Result result = data.completeSchoolTrial(playerId, school, tier,
                operation("school-trial:" + school + ":" + tier, proofId));
        if (result == MasteryProgressData.Result.APPLIED || result == MasteryProgressData.Result.DUPLICATE) {
            backfillRunes(data, playerId, school);
        }
        sync(server, playerId);
        return result;
    }

    public static MasteryProgressData.Result completeGreatTrial(MinecraftServer server, UUID playerId,
                                                                int trial, String proofId) {
        if (server == null || playerId == null || trial < 1 || trial > 4) return MasteryProgressData.Result.INVALID;
        int heroLevel = ProgressionRules.playerLevel(PlayerProgressData.get(server).getGlory(playerId));
        // GreatTrialCatalog.level is indexed from zero, hence trial − 1.
        if (heroLevel < GreatTrialCatalog.level(trial - 1)) return MasteryProgressData.Result.LOCKED;
        MasteryProgressData.Result result = MasteryProgressData.get(server).completeGreatTrial(playerId, trial,
                operation("great-trial:" + trial, proofId));
        sync(server, playerId);
        return result;
    }

    /**
     * The intended gain is baseXp scaled by 100% for the primary school or 60% for the secondary,
     * with a minimum of 1. For example, baseXp 33 on the secondary school gives 19. awardSchoolXp
     * is given baseXp, and what it actually credited is measured by diffing snapshots. Trials
     * reached by that credit are completed next. Any shortfall against the intended gain is then
     * added through awardSchoolXpExact under its own spill id. If the school is no longer primary
     * or secondary at that point, factor is 0 and nothing is written.
     */
    private static void advanceSchool(MasteryProgressData data, GloryAward award, int heroLevel,
                                      int school, int baseXp, String slot) {
        MasteryProgressData.Snapshot initial = data.snapshot(award.playerId, System.currentTimeMillis());
        int factor = school == initial.primary ? 100 : school == initial.secondary ? 60 : 0;
        if (factor == 0) return;
        int intended = Math.max(1, baseXp * factor / 100);
        completeAvailableTrials(data, award, heroLevel, school);
        MasteryProgressData.Snapshot before = data.snapshot(award.playerId, System.currentTimeMillis());
        String awardProof = operation("award:" + slot + ":" + school, award.operationId);
        data.awardSchoolXp(award.playerId, school, baseXp, awardProof);
        MasteryProgressData.Snapshot afterAward = data.snapshot(award.playerId, System.currentTimeMillis());
        int credited = Math.max(0, afterAward.schoolXp[school] - before.schoolXp[school]);
        completeAvailableTrials(data, award, heroLevel, school);
        int spill = Math.max(0, intended - credited);
        if (spill > 0) {
            data.awardSchoolXpExact(award.playerId, school, spill,
                    operation("award-spill:" + slot + ":" + school, award.operationId));
        }
        backfillRunes(data, award.playerId, school);
    }

    /**
     * Walks tiers 1 to 4 in order, skipping tiers whose mask bit is already set. The walk stops at
     * the first tier that lacks tier × 1000 XP, the hero level or a qualifying source, so tiers
     * complete only in sequence. With 2500 XP, level 120 and a WEEKLY award, tiers 1 and 2
     * complete and tier 3 stops the walk on XP. The snapshot is re-read after each completion so
     * the next check sees the new mask and XP.
     */
    private static void completeAvailableTrials(MasteryProgressData data, GloryAward award, int heroLevel,
                                                int school) {
        MasteryProgressData.Snapshot snapshot = data.snapshot(award.playerId, System.currentTimeMillis());
        for (int tier = 1; tier <= 4; tier++) {
            int bit = 1 << (tier - 1);
            if ((snapshot.schoolTrialMasks[school] & bit) != 0) continue;
            if (snapshot.schoolXp[school] < tier * 1_000 || heroLevel < MasteryProgressionRules.trialLevel(tier)
                    || !MasteryProgressionRules.qualifiesForTrial(award.sourceType, tier)) {
                return;
            }
            data.completeSchoolTrial(award.playerId, school, tier,
                    operation("award-trial:" + school + ":" + tier, award.operationId));
            snapshot = data.snapshot(award.playerId, System.currentTimeMillis());
        }
    }

    /**
     * A school index outside schoolRanks is ignored. Ranks 5, 10 and 15 reach rune variants 0, 1
     * and 2 for every ability in the school's sector. The rune operation id depends only on the
     * ability and variant, not on the proof.
     */
    private static void backfillRunes(MasteryProgressData data, UUID playerId, int school) {
        MasteryProgressData.Snapshot snapshot = data.snapshot(playerId, System.currentTimeMillis());
        if (school < 0 || school >= snapshot.schoolRanks.length) return;
        int rank = snapshot.schoolRanks[school];
        for (ActiveMasteryDefinition ability : ActiveMasteryDefinition.forSector(school)) {
            for (int variant = 0; variant < 3; variant++) {
                if (rank >= (variant + 1) * 5) {
                    data.unlockRune(playerId, ability, variant, "auto:rune:" + ability.networkId + ":" + variant);
                }
            }
        }
    }

    private static String operation(String kind, String proofId) {
        // Every null proof becomes "missing", so all null proofs of the same kind share one
        // operation id.
        String safe = proofId == null ? "missing" : proofId;
        // The proof id is reduced to a fixed-format name-based UUID.
        UUID digest = UUID.nameUUIDFromBytes(safe.getBytes(StandardCharsets.UTF_8));
        return "mastery:" + kind + ":" + digest;
    }

    /**
     * Offline players are skipped, because the player lookup returns null for them.
     */
    private static void sync(MinecraftServer server, UUID playerId) {
        ServerPlayerEntity online = server.func_184103_al().func_177451_a(playerId);
        if (online != null) ProgressionNetwork.syncSnapshot(online);
    }
}
