/*
 * Builds a read-only list of journal rows for one player on the server, drawing on three sources:
 * current daily quests, past daily quests and the clan's active quest. Each row holds a source
 * label, a title, a detail line and a Status, and the constructor cuts the three texts to fixed
 * lengths. Rows whose quest id has no catalog definition are skipped. The clan row, when present,
 * is placed first.
 */
package ru.talrara.questjournal;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.entity.player.ServerPlayerEntity;

import ru.talrara.clanquest.ClanQuestCatalog;
import ru.talrara.clanquest.ClanQuestData;
import ru.talrara.daily.DailyQuestCatalog;
import ru.talrara.daily.DailyQuestData;
import ru.talrara.daily.DailyQuestService;
import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;

/** Серверный снимок активных и недавних заданий одного игрока. */
public final class QuestJournalEntry {

    public enum Status {
        ACTIVE,
        COMPLETED,
        FAILED
    }

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM");

    public final String source;
    public final String title;
    public final String detail;
    public final Status status;

    public QuestJournalEntry(String source, String title, String detail, Status status) {
        // Strings are cut to 24, 128 and 160 characters and null becomes empty, so every row
        // carries non-null text of bounded length. A null status falls back to ACTIVE.
        this.source = bounded(source, 24);
        this.title = bounded(title, 128);
        this.detail = bounded(detail, 160);
        this.status = status == null ? Status.ACTIVE : status;
    }

    public static List<QuestJournalEntry> snapshot(ServerPlayerEntity player) {
        // Without a player or a server there is nothing to query, so an empty list is returned.
        if (player == null || player.func_184102_h() == null) return Collections.emptyList();
        List<QuestJournalEntry> result = new ArrayList<>();

        for (DailyQuestData.Entry entry : DailyQuestService.journalEntries(player)) {
            DailyQuestCatalog.Definition definition = DailyQuestCatalog.get(entry.questId);
            if (definition == null) continue;
            // Progress is capped at the goal, so 12 done out of a goal of 10 reads "10 / 10".
            result.add(new QuestJournalEntry(
                    "ЕЖЕДНЕВНОЕ",
                    definition.title,
                    definition.description + "  "
                            + Math.min(entry.progress(), definition.goal)
                            + " / " + definition.goal
                            + " — опыт героя",
                    entry.completed() ? Status.COMPLETED : Status.ACTIVE));
        }

        for (DailyQuestData.HistoryEntry entry : DailyQuestService.journalHistory(player)) {
            DailyQuestCatalog.Definition definition = DailyQuestCatalog.get(entry.questId);
            if (definition == null) continue;
            // The history day is an epoch-day count, shown as day.month in the source label.
            // Completed entries become COMPLETED and all others become FAILED.
            String day = LocalDate.ofEpochDay(entry.day).format(DATE);
            result.add(new QuestJournalEntry(
                    "ЕЖЕДНЕВНОЕ " + day,
                    definition.title,
                    entry.completed ? "Награда получена" : "Срок задания истёк",
                    entry.completed ? Status.COMPLETED : Status.FAILED));
        }

        Clan clan = ClanManager.get(player.func_184102_h()).getClanOf(player.func_110124_au());
        if (clan != null) {
            // The clan's quest state is computed for the current time, and only an active quest
            // adds a row.
            ClanQuestData.ActiveQuest active = ClanQuestData.get(player.func_184102_h())
                    .state(player.func_184102_h(), clan, System.currentTimeMillis()).active();
            if (active != null) {
                ClanQuestCatalog.Definition definition = ClanQuestCatalog.find(active.questId());
                if (definition != null) {
                    // Inserting at index 0 puts the clan quest above every daily row. Its detail
                    // appends the description only when it is non-empty.
                    result.add(0, new QuestJournalEntry(
                            "КЛАНОВОЕ",
                            definition.title,
                            active.totalDelivered() + " / " + active.totalRequired()
                                    + (definition.description.isEmpty() ? "" : " — " + definition.description),
                            active.isComplete() ? Status.COMPLETED : Status.ACTIVE));
                }
            }
        }
        return Collections.unmodifiableList(result);
    }

    private static String bounded(String value, int max) {
        if (value == null) return "";
        // Truncation keeps the leading characters, so a 30-character source becomes its first 24
        // characters.
        return value.length() <= max ? value : value.substring(0, max);
    }
}
