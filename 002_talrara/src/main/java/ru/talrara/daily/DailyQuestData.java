/*
 * Keeps per-player daily quest state in world saved data: for each player UUID, the current day,
 * the active quest entries and a history capped at 24 past entries. The entries, advance and
 * resetStreaks methods all go through ensure. On a new day ensure moves the old entries into
 * history and draws fresh quests from DailyQuestCatalog.select while avoiding the last six history
 * ids. On the same day it instead swaps out unfinished quests that are no longer available. Each
 * state change calls func_76185_a, and func_76184_a and func_189551_b convert the players map from
 * and to an NBT compound under "players".
 */
package ru.talrara.daily;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.StringNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;

public final class DailyQuestData extends WorldSavedData {
    private static final String DATA_NAME = "talrara_daily_quests";

    public static final class Entry {
        public final String questId;
        private int progress;
        private boolean completed;
        private boolean rewarded;
        /**
         * Used only by DISTINCT quests; the insertion order is kept so that saving writes facts in
         * the order they were first seen.
         */
        private final Set<String> distinctFacts = new LinkedHashSet<>();

        Entry(String questId) {
            this.questId = questId;
        }

        public int progress() {
            return progress;
        }

        public boolean completed() {
            return completed;
        }

        public boolean rewarded() {
            return rewarded;
        }
    }

    public static final class HistoryEntry {
        public final String questId;
        public final long day;
        public final boolean completed;

        HistoryEntry(String questId, long day, boolean completed) {
            this.questId = questId;
            this.day = day;
            this.completed = completed;
        }
    }

    /**
     * The entries list is normally three quest entries for the day; the history holds up to 24
     * past entries, oldest first.
     */
    private static final class PlayerState {
        long day;
        final List<Entry> entries = new ArrayList<>(3);
        final List<HistoryEntry> history = new ArrayList<>(24);
    }

    private final Map<UUID, PlayerState> players = new HashMap<>();

    public DailyQuestData() {
        super(DATA_NAME);
    }

    /**
     * Every caller shares the instance kept in the storage of the world returned by
     * func_241755_D_, stored under DATA_NAME.
     */
    public static DailyQuestData get(MinecraftServer server) {
        ServerWorld world = server.func_241755_D_();
        return world.func_217481_x().func_215752_a(DailyQuestData::new, DATA_NAME);
    }

    /**
     * Read-only view, but calling it can roll the player over to a new day or repair entries, and
     * so can change saved state.
     */
    public List<Entry> entries(UUID player, long day, Set<String> loadedMods) {
        return Collections.unmodifiableList(ensure(player, day, loadedMods).entries);
    }

    /**
     * Does not call ensure, so a player whose day has passed still sees the old history until
     * another call rolls them over.
     */
    public List<HistoryEntry> history(UUID player) {
        PlayerState state = players.get(player);
        return state == null ? Collections.emptyList() : Collections.unmodifiableList(state.history);
    }

    public List<Entry> advance(UUID player, long day, Set<String> loadedMods, DailyQuestCatalog.Trigger trigger,
                               Set<String> facts, int amount) {
        // An empty fact set or a non-positive amount is a no-op that returns an empty list and
        // marks nothing changed.
        if (amount <= 0 || trigger == null || facts == null || facts.isEmpty()) return Collections.emptyList();
        PlayerState state = ensure(player, day, loadedMods);
        List<Entry> completed = new ArrayList<>();
        boolean changed = false;
        for (Entry entry : state.entries) {
            DailyQuestCatalog.Definition definition = DailyQuestCatalog.get(entry.questId);
            // Entries that are already completed are skipped, so the returned list holds only
            // quests finished by this call.
            if (entry.completed || definition == null || definition.trigger != trigger || !definition.matches(facts)) continue;
            int previousProgress = entry.progress;
            if (definition.progressMode == DailyQuestCatalog.ProgressMode.DISTINCT) {
                for (String fact : facts) {
                    if (fact.startsWith(definition.distinctPrefix)) entry.distinctFacts.add(fact);
                }
                // Progress counts distinct prefixed facts, capped at the goal. Example: with goal
                // 5 and two stored facts, a call adding two new matching facts sets progress to 4.
                // Amount is ignored in this mode.
                entry.progress = Math.min(definition.goal, Math.max(entry.progress, entry.distinctFacts.size()));
            } else {
                // Every mode other than DISTINCT, STREAK included, adds amount. Example: progress
                // 3 plus amount 4 with goal 5 gives 5, which completes the quest.
                entry.progress = Math.min(definition.goal, entry.progress + amount);
            }
            changed |= entry.progress != previousProgress;
            if (entry.progress >= definition.goal) {
                entry.completed = true;
                completed.add(entry);
            }
        }
        if (changed) func_76185_a();
        return completed;
    }

    public void markRewarded(UUID player, long day, String questId) {
        PlayerState state = players.get(player);
        // Does not roll over days: a call for any day other than the stored one does nothing,
        // which keeps a reward from being applied to a different day's quests.
        if (state == null || state.day != day) return;
        for (Entry entry : state.entries) {
            if (entry.questId.equals(questId) && entry.completed && !entry.rewarded) {
                entry.rewarded = true;
                func_76185_a();
                return;
            }
        }
    }

    /**
     * Only unfinished STREAK entries with some progress drop to 0; completed ones keep their
     * progress.
     */
    public void resetStreaks(UUID player, long day, Set<String> loadedMods) {
        PlayerState state = ensure(player, day, loadedMods);
        boolean changed = false;
        for (Entry entry : state.entries) {
            DailyQuestCatalog.Definition definition = DailyQuestCatalog.get(entry.questId);
            if (!entry.completed && entry.progress > 0 && definition != null
                    && definition.progressMode == DailyQuestCatalog.ProgressMode.STREAK) {
                entry.progress = 0;
                changed = true;
            }
        }
        if (changed) func_76185_a();
    }

    private PlayerState ensure(UUID player, long day, Set<String> loadedMods) {
        PlayerState state = players.get(player);
        // A rebuild happens when the player is unknown, when the stored day differs, or when the
        // entry count is not exactly three.
        if (state != null && state.day == day && state.entries.size() == 3) {
            repairUnavailable(player, day, loadedMods, state);
            return state;
        }
        PlayerState previous = state;
        state = new PlayerState();
        state.day = day;
        // The old entries join history tagged with the old day, and the oldest entries are dropped
        // past 24. Example: 23 stored plus 3 entries makes 26, so the first two are removed.
        if (previous != null) {
            state.history.addAll(previous.history);
            for (Entry entry : previous.entries) {
                state.history.add(new HistoryEntry(entry.questId, previous.day, entry.completed));
            }
            while (state.history.size() > 24) state.history.remove(0);
        }
        Set<String> recent = new LinkedHashSet<>();
        // Only the last six history ids are passed as recent, so a quest can come back after six
        // newer entries.
        for (int i = Math.max(0, state.history.size() - 6); i < state.history.size(); i++) {
            recent.add(state.history.get(i).questId);
        }
        for (DailyQuestCatalog.Definition definition : DailyQuestCatalog.select(player, day, loadedMods, recent)) {
            state.entries.add(new Entry(definition.id));
        }
        players.put(player, state);
        func_76185_a();
        return state;
    }

    // Replaces unfinished quests that are no longer available with a quest of the same group.
    private void repairUnavailable(UUID player, long day, Set<String> capabilities, PlayerState state) {
        // A quest counts as unavailable when its id is no longer in the catalog or isAvailable
        // fails for the given capabilities; completed quests are never replaced.
        boolean needsRepair = false;
        for (Entry entry : state.entries) {
            DailyQuestCatalog.Definition definition = DailyQuestCatalog.get(entry.questId);
            if (!entry.completed && (definition == null || !definition.isAvailable(capabilities))) {
                needsRepair = true;
                break;
            }
        }
        if (!needsRepair) return;

        // Recent here covers the full history and the current entries, so any replacement differs
        // from everything the player has seen or holds.
        Set<String> recent = new LinkedHashSet<>();
        for (HistoryEntry entry : state.history) recent.add(entry.questId);
        for (Entry entry : state.entries) recent.add(entry.questId);
        List<DailyQuestCatalog.Definition> replacements =
                DailyQuestCatalog.select(player, day, capabilities, recent);
        // Later definitions overwrite earlier ones, so each group offers at most one replacement.
        Map<DailyQuestCatalog.Group, DailyQuestCatalog.Definition> byGroup = new HashMap<>();
        for (DailyQuestCatalog.Definition definition : replacements) {
            byGroup.put(definition.group, definition);
        }
        for (int index = 0; index < state.entries.size(); index++) {
            Entry entry = state.entries.get(index);
            DailyQuestCatalog.Definition definition = DailyQuestCatalog.get(entry.questId);
            if (entry.completed || definition != null && definition.isAvailable(capabilities)) continue;
            // An entry whose id is gone from the catalog has no group of its own, so it is matched
            // against the RPG group.
            DailyQuestCatalog.Group group = definition == null
                    ? DailyQuestCatalog.Group.RPG : definition.group;
            // Removing the replacement stops two entries from receiving the same quest. If no
            // replacement is available in the group, the entry is left unchanged.
            DailyQuestCatalog.Definition replacement = byGroup.remove(group);
            if (replacement != null) state.entries.set(index, new Entry(replacement.id));
        }
        func_76185_a();
    }

    /**
     * Replaces all in-memory state. Player tags for which func_186855_b("id") is false are
     * skipped.
     */
    @Override
    public void func_76184_a(CompoundNBT nbt) {
        players.clear();
        ListNBT list = nbt.func_150295_c("players", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundNBT playerTag = list.func_150305_b(i);
            if (!playerTag.func_186855_b("id")) continue;
            PlayerState state = new PlayerState();
            state.day = playerTag.func_74763_f("day");
            ListNBT entries = playerTag.func_150295_c("entries", 10);
            // At most three entries are loaded, and ids unknown to the catalog are dropped, so a
            // player can load with fewer than three. ensure then rebuilds them.
            for (int j = 0; j < entries.size() && state.entries.size() < 3; j++) {
                CompoundNBT entryTag = entries.func_150305_b(j);
                String id = entryTag.func_74779_i("quest");
                DailyQuestCatalog.Definition definition = DailyQuestCatalog.get(id);
                if (definition == null) continue;
                Entry entry = new Entry(id);
                // Stored progress is clamped to the range 0 to goal. Example: 12 with goal 10
                // becomes 10 and is marked completed; -4 becomes 0.
                entry.progress = Math.max(0, Math.min(definition.goal, entryTag.func_74762_e("progress")));
                entry.completed = entryTag.func_74767_n("completed") || entry.progress >= definition.goal;
                // A rewarded flag counts only on a completed entry.
                entry.rewarded = entry.completed && entryTag.func_74767_n("rewarded");
                state.entries.add(entry);
                ListNBT distinct = entryTag.func_150295_c("distinct", 8);
                for (int k = 0; k < distinct.size(); k++) {
                    String fact = distinct.func_150307_f(k);
                    // Distinct facts are filtered again on load, keeping only those with the
                    // quest's prefix and at most 160 characters.
                    if (fact.startsWith(definition.distinctPrefix) && fact.length() <= 160) {
                        entry.distinctFacts.add(fact);
                    }
                }
            }
            ListNBT history = playerTag.func_150295_c("history", 10);
            // Only the newest 24 history tags are read, and history entries with unknown quest ids
            // are dropped.
            for (int j = Math.max(0, history.size() - 24); j < history.size(); j++) {
                CompoundNBT historyTag = history.func_150305_b(j);
                String id = historyTag.func_74779_i("quest");
                if (DailyQuestCatalog.get(id) != null) {
                    state.history.add(new HistoryEntry(id,
                            historyTag.func_74763_f("day"), historyTag.func_74767_n("completed")));
                }
            }
            players.put(playerTag.func_186857_a("id"), state);
        }
    }

    /**
     * Writes the same keys the loader reads back; values are stored as held, and all clamping
     * happens on load.
     */
    @Override
    public CompoundNBT func_189551_b(CompoundNBT nbt) {
        ListNBT list = new ListNBT();
        for (Map.Entry<UUID, PlayerState> player : players.entrySet()) {
            CompoundNBT playerTag = new CompoundNBT();
            playerTag.func_186854_a("id", player.getKey());
            playerTag.func_74772_a("day", player.getValue().day);
            ListNBT entries = new ListNBT();
            for (Entry entry : player.getValue().entries) {
                CompoundNBT entryTag = new CompoundNBT();
                entryTag.func_74778_a("quest", entry.questId);
                entryTag.func_74768_a("progress", entry.progress);
                entryTag.func_74757_a("completed", entry.completed);
                entryTag.func_74757_a("rewarded", entry.rewarded);
                ListNBT distinct = new ListNBT();
                for (String fact : entry.distinctFacts) distinct.add(StringNBT.func_229705_a_(fact));
                entryTag.func_218657_a("distinct", distinct);
                entries.add(entryTag);
            }
            playerTag.func_218657_a("entries", entries);
            ListNBT history = new ListNBT();
            for (HistoryEntry entry : player.getValue().history) {
                CompoundNBT historyTag = new CompoundNBT();
                historyTag.func_74778_a("quest", entry.questId);
                historyTag.func_74772_a("day", entry.day);
                historyTag.func_74757_a("completed", entry.completed);
                history.add(historyTag);
            }
            playerTag.func_218657_a("history", history);
            list.add(playerTag);
        }
        nbt.func_218657_a("players", list);
        return nbt;
    }
}
