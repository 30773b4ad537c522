/*
 * Holds the latest quest journal from the server as an unmodifiable list of Entry copies, replaced
 * whole by accept() and emptied by reset(); after each replacement, an open QuestJournalScreen is
 * told to refresh.
 */
package ru.talrara.client.progression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;

import ru.talrara.questjournal.QuestJournalEntry;

/** Client-side cache of the server-calculated quest journal. */
public final class ClientQuestJournal {

    /**
     * Copies the four display fields, so the cache keeps no reference to the received
     * QuestJournalEntry objects.
     */
    public static final class Entry {
        public final String source;
        public final String title;
        public final String detail;
        public final QuestJournalEntry.Status status;

        private Entry(QuestJournalEntry source) {
            this.source = source.source;
            this.title = source.title;
            this.detail = source.detail;
            this.status = source.status;
        }
    }

    private static volatile List<Entry> entries = Collections.emptyList();

    private ClientQuestJournal() {}

    /**
     * A null list yields an empty journal, and null items are skipped while the rest keep their
     * order.
     */
    public static void accept(List<QuestJournalEntry> source) {
        List<Entry> copy = new ArrayList<>();
        if (source != null) {
            for (QuestJournalEntry entry : source) {
                if (entry != null) {
                    copy.add(new Entry(entry));
                }
            }
        }
        entries = Collections.unmodifiableList(copy);
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71462_r instanceof QuestJournalScreen) {
            ((QuestJournalScreen) minecraft.field_71462_r).snapshotUpdated();
        }
    }

    public static List<Entry> entries() {
        return entries;
    }

    public static void reset() {
        entries = Collections.emptyList();
    }
}
