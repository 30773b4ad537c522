/*
 * Lets an operator preview or apply a one-time glory grant for long-played accounts without
 * stalling the server. start snapshots the account list and the stats folder, and scan reads each
 * account's playtime on a background thread. finish then runs back on the server thread: it skips
 * players whose operation id is already in the ledger or in their progress data, computes the
 * missing glory, and awards it only when apply is set. Each player has one fixed operation id for
 * the campaign, so a rerun reports already-granted players as already processed instead of paying
 * again.
 */
package ru.talrara.progression;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.command.CommandSource;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.storage.FolderName;

import ru.talrara.auth.AuthData;
import ru.talrara.auth.GameProfileFiles;
import ru.talrara.progress.PlayerProgressData;

/** Operator-run, nonblocking veteran compensation reconciliation. */
public final class VeteranLevelGrantService {
    private static final String CAMPAIGN = "launch-veterans-2026-08";
    private VeteranLevelGrantService() {}

    /**
     * Returns 1 at once; the outcome arrives later as messages to source.
     */
    public static int start(CommandSource source, boolean apply) {
        MinecraftServer server = source.func_197028_i();
        List<AuthData.Account> accounts = AuthData.get(server).accountsSnapshot();
        File statsDirectory = server.func_240776_a_(FolderName.field_237246_b_).toFile();
        source.func_197030_a(new StringTextComponent((apply ? "Начато начисление" : "Начат предварительный расчёт")
                + " ветеранских уровней для " + accounts.size() + " аккаунтов. Сервер не блокируется."), false);
        // scan runs on the common fork-join pool, and its result or error is passed back through
        // server.execute so that ledger and progress data are only touched on the server thread.
        CompletableFuture.supplyAsync(() -> scan(accounts, statsDirectory))
                .whenComplete((rows, error) -> server.execute(() -> {
                    if (error != null) {
                        // Only the exception's class name is reported, and no rows are applied.
                        source.func_197021_a(new StringTextComponent(
                                "Не удалось прочитать статистику игроков: " + error.getClass().getSimpleName()));
                        return;
                    }
                    finish(source, rows, apply);
                }));
        return 1;
    }

    private static List<Row> scan(List<AuthData.Account> accounts, File statsDirectory) {
        List<Row> result = new ArrayList<>();
        for (AuthData.Account account : accounts) {
            // Uses the name-based offline-mode UUID, so stats files and progress entries are
            // looked up by that id.
            UUID id = offlineId(account.getName());
            File stats = new File(statsDirectory, id + ".json");
            int seconds = GameProfileFiles.readPlaytimeSeconds(stats);
            int levels = VeteranLevelGrantRules.levelsForSeconds(seconds);
            // Accounts under 10 hours yield 0 levels and are left out, so rows.size() counts only
            // eligible players.
            if (levels > 0) result.add(new Row(account.getName(), id, seconds, levels));
        }
        return result;
    }

    private static void finish(CommandSource source, List<Row> rows, boolean apply) {
        MinecraftServer server = source.func_197028_i();
        PlayerProgressData progress = PlayerProgressData.get(server);
        int applied = 0;
        int duplicates = 0;
        long totalLevels = 0L;
        StringBuilder preview = new StringBuilder();
        for (Row row : rows) {
            String operation = operation(row.id);
            RewardLedgerData.Entry existing = RewardLedgerData.get(server).find(operation);
            AppliedRewardMarker mirrored = progress.findGloryAward(row.id, operation);
            // A receipt in either the ledger or the player's own award record counts as already
            // processed, and that player is neither previewed nor applied.
            if (existing != null || mirrored != null) { duplicates++; continue; }
            long currentGlory = progress.getGlory(row.id);
            long amount = VeteranLevelGrantRules.gloryToAdd(currentGlory, row.levels);
            // Skips players for whom gloryToAdd returns 0, such as those already at level 1000.
            if (amount <= 0L) continue;
            int oldLevel = ProgressionRules.playerLevel(currentGlory);
            int targetLevel = Math.min(1000, oldLevel + row.levels);
            // Counted before the apply check, so a preview reports the levels that an apply run
            // would target.
            totalLevels += targetLevel - oldLevel;
            // The preview stops growing once it reaches 600 characters, but the name that crosses
            // the limit is still appended whole.
            if (preview.length() < 600) {
                if (preview.length() > 0) preview.append(", ");
                preview.append(row.name).append(" ").append(oldLevel).append("→").append(targetLevel);
            }
            if (!apply) continue;
            // RewardPeriod.ONCE has unlimited retention, and the fixed operation id makes the
            // award idempotent.
            AwardResult award = ProgressionService.awardGlory(server, new GloryAward(operation,
                    row.id, RewardSourceType.SYSTEM, CAMPAIGN, CAMPAIGN, amount, RewardPeriod.ONCE));
            // applied counts only the awards that ProgressionService reports as applied.
            if (award.isApplied()) applied++;
        }
        String mode = apply ? "Начисление завершено" : "Предварительный расчёт";
        // The summary is shown in green after applying and in yellow for a preview.
        source.func_197030_a(new StringTextComponent(mode + ": подходят " + rows.size()
                + ", уже обработаны " + duplicates + ", суммарно новых уровней " + totalLevels
                + (apply ? ", начислено игрокам " + applied : "") + ".")
                .func_240699_a_(apply ? TextFormatting.GREEN : TextFormatting.YELLOW), true);
        if (preview.length() > 0) {
            source.func_197030_a(new StringTextComponent(preview.toString()), false);
        }
    }

    /**
     * One id per player for the campaign; it is the key checked against the ledger and the
     * progress data.
     */
    private static String operation(UUID player) { return "veteran:" + CAMPAIGN + ":" + player; }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Eligible account with its offline UUID, playtime in seconds and granted levels.
     */
    private static final class Row {
        final String name;
        final UUID id;
        final int seconds;
        final int levels;
        Row(String name, UUID id, int seconds, int levels) {
            this.name = name;
            this.id = id;
            this.seconds = seconds;
            this.levels = levels;
        }
    }
}
