/*
 * Keeps a crash-safe journal of clan quest item contributions in overworld saved data, with a
 * matching receipt copy in each contributing player's persistent data. A contribution starts as a
 * CLAIMING entry from beginTicket, is mirrored by writeReceipt, and is settled by commit, which
 * either adds it to ClanQuestData (COMMITTED) or queues the items back to the player's reward
 * inbox (RETURNED); clearReceipt then drops the receipt. On login, recover matches the player's
 * receipts against the journal to finish, refund or roll back half-done operations. Old RETURNED
 * entries are pruned whenever the data is read, saved or recovered.
 */
package ru.talrara.clanquest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;

import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;
import ru.talrara.reward.RewardInbox;

/**
 * Each entry is keyed by its operation id, which is also the key written into receipts and passed
 * to ClanQuestData, so all three records refer to one contribution.
 */
public final class ClanQuestContributionJournal extends WorldSavedData {

    private static final String DATA_NAME = "talrara_clan_quest_contributions";
    private static final String RECEIPTS = "TalraRaQuestContributionReceipts";
    private static final int DATA_VERSION = 2;
    /**
     * 14 days × 24 h × 60 min × 60 s × 1000 ms = 1,209,600,000 ms.
     */
    private static final long TERMINAL_RETENTION_MILLIS = 14L * 24L * 60L * 60L * 1000L;

    /**
     * CLAIMING means the items may have been taken but not yet counted; COMMITTED means counted by
     * the quest; RETURNED is the closed state, reached by refund, by cleared receipt, or by
     * rollback.
     */
    private enum State {
        CLAIMING,
        COMMITTED,
        RETURNED
    }

    private static final class Entry {
        String operationId;
        UUID clanId;
        UUID playerId;
        String questId;
        String weekKey;
        String itemId;
        int count;
        /**
         * -1 marks an unknown slot; itemIdAt then yields null, so recovery never treats the items
         * as still present.
         */
        int sourceSlot = -1;
        /**
         * Stack size in sourceSlot before the contribution removed items, compared during recovery
         * to see if the removal actually happened.
         */
        int sourceCountBefore;
        State state;
        long createdAt;
    }

    private final Map<String, Entry> entries = new HashMap<>();

    public ClanQuestContributionJournal() {
        super(DATA_NAME);
    }

    /**
     * Stored in the overworld's saved data so there is a single journal per server, created empty
     * on first access.
     */
    public static ClanQuestContributionJournal get(MinecraftServer server) {
        ServerWorld overworld = server.func_241755_D_();
        return overworld.func_217481_x().func_215752_a(ClanQuestContributionJournal::new, DATA_NAME);
    }

    /**
     * Records a new CLAIMING entry and marks the data dirty before returning it, so the journal
     * entry exists before the caller writes the receipt or touches inventory; a non-positive count
     * or a null quest yields null and records nothing.
     */
    @Nullable
    Entry begin(
            Clan clan,
            UUID playerId,
            ClanQuestData.ActiveQuest quest,
            String itemId,
            int count,
            int sourceSlot,
            int sourceCountBefore
    ) {
        if (count <= 0 || quest == null) {
            return null;
        }
        Entry entry = new Entry();
        // A random suffix makes every attempt distinct, even for the same player, item and quest.
        entry.operationId = "clanquest:contribution:" + UUID.randomUUID();
        entry.clanId = clan.getClanId();
        entry.playerId = playerId;
        entry.questId = quest.questId();
        entry.weekKey = quest.weekKey();
        entry.itemId = itemId;
        entry.count = count;
        entry.state = State.CLAIMING;
        entry.sourceSlot = sourceSlot;
        entry.sourceCountBefore = sourceCountBefore;
        entry.createdAt = System.currentTimeMillis();
        entries.put(entry.operationId, entry);
        func_76185_a();
        return entry;
    }

    /**
     * Idempotent per entry: a second call on a COMMITTED entry returns true without contributing
     * again, and a RETURNED entry returns false. Unknown or foreign entries (not in the map) also
     * return false.
     */
    boolean commit(MinecraftServer server, Entry entry) {
        Entry stored = entry == null ? null : entries.get(entry.operationId);
        if (stored == null) {
            return false;
        }
        if (stored.state == State.COMMITTED) {
            return true;
        }
        if (stored.state == State.RETURNED) {
            return false;
        }

        // A dissolved clan, or a clan whose active quest changed since begin (another quest or
        // week key), cannot take the items, so they are sent back instead of being counted against
        // the wrong quest.
        Clan clan = ClanManager.get(server).getClan(stored.clanId);
        if (clan == null) {
            return returnToRewards(server, stored);
        }
        ClanQuestData data = ClanQuestData.get(server);
        ClanQuestData.QuestState state = data.state(server, clan, System.currentTimeMillis());
        ClanQuestData.ActiveQuest active = state.active();
        if (active == null
                || !stored.questId.equals(active.questId())
                || !stored.weekKey.equals(active.weekKey())) {
            return returnToRewards(server, stored);
        }

        // The operation id is passed along so the contribution can later be found by
        // rollbackContribution in recover.
        ClanQuestData.Contribution result = ClanQuestData.get(server).contribute(
                clan,
                stored.playerId,
                stored.itemId,
                stored.count,
                stored.operationId,
                System.currentTimeMillis()
        );
        // Only these two statuses refund; any other status is treated as accepted and marks the
        // entry COMMITTED.
        if (result.status == ClanQuestData.ContributionStatus.INVALID_ITEM
                || result.status == ClanQuestData.ContributionStatus.NO_ACTIVE) {
            return returnToRewards(server, stored);
        }
        stored.state = State.COMMITTED;
        func_76185_a();
        return true;
    }

    /**
     * Returns false on every path, so commit reports false whenever the items went back rather
     * than into the quest. If the item id cannot be parsed or looked up, or the inbox reports
     * INVALID, the entry stays CLAIMING and a later recovery can retry.
     */
    private boolean returnToRewards(MinecraftServer server, Entry entry) {
        ResourceLocation itemKey;
        try {
            itemKey = new ResourceLocation(entry.itemId);
        } catch (RuntimeException ex) {
            return false;
        }
        Item item = Registry.field_212630_s.func_82594_a(itemKey);
        if (item == null) {
            return false;
        }
        // The reward key is the operation id plus ":return", so each entry always produces the
        // same key for its refund.
        RewardInbox.EnqueueResult enqueued = RewardInbox.enqueueOnce(
                server,
                entry.operationId + ":return",
                entry.playerId,
                new ItemStack(item, entry.count)
        );
        if (enqueued == RewardInbox.EnqueueResult.INVALID) {
            return false;
        }
        entry.state = State.RETURNED;
        func_76185_a();
        return false;
    }

    /**
     * Appends a full copy of the entry, so recover can rebuild the entry from the receipt if the
     * journal has lost it; 10 is the NBT compound tag type.
     */
    static void writeReceipt(ServerPlayerEntity player, Entry entry) {
        ListNBT list = player.getPersistentData().func_150295_c(RECEIPTS, 10);
        CompoundNBT tag = writeEntry(entry);
        list.add(tag);
        player.getPersistentData().func_218657_a(RECEIPTS, list);
    }

    /**
     * Rebuilds the list without every tag whose operation matches, so duplicate receipts for one
     * operation are all removed.
     */
    static void clearReceipt(ServerPlayerEntity player, String operationId) {
        ListNBT old = player.getPersistentData().func_150295_c(RECEIPTS, 10);
        ListNBT kept = new ListNBT();
        for (int i = 0; i < old.size(); i++) {
            CompoundNBT tag = old.func_150305_b(i);
            if (!operationId.equals(tag.func_74779_i("operation"))) {
                kept.add(tag);
            }
        }
        player.getPersistentData().func_218657_a(RECEIPTS, kept);
    }

    /**
     * Returns how many operations were settled. Receipts are processed first, then journal entries
     * of this player that have no receipt; a null player or one without a server does nothing.
     */
    public int recover(ServerPlayerEntity player) {
        if (player == null || player.func_184102_h() == null) {
            return 0;
        }
        ListNBT receipts = player.getPersistentData().func_150295_c(RECEIPTS, 10);
        Map<String, CompoundNBT> receiptByOperation = new HashMap<>();
        for (int i = 0; i < receipts.size(); i++) {
            CompoundNBT tag = receipts.func_150305_b(i);
            // Receipts without an operation id are ignored, and a later receipt with the same id
            // replaces an earlier one in the map.
            if (!tag.func_74779_i("operation").isEmpty()) {
                receiptByOperation.put(tag.func_74779_i("operation"), tag);
            }
        }

        int recovered = 0;
        for (Map.Entry<String, CompoundNBT> receiptEntry : receiptByOperation.entrySet()) {
            String operationId = receiptEntry.getKey();
            CompoundNBT tag = receiptEntry.getValue();
            Entry entry = entries.get(operationId);
            if (entry == null) {
                // A receipt whose entry is missing (for example pruned or never saved) rebuilds
                // the entry; an unreadable receipt yields null and is skipped, leaving the receipt
                // in place.
                entry = readEntry(tag);
                if (entry != null) {
                    entries.put(entry.operationId, entry);
                    func_76185_a();
                }
            }
            // Entries of another player are left alone, receipt included.
            if (entry == null || !entry.playerId.equals(player.func_110124_au())) {
                continue;
            }
            // If the source slot still holds at least the original count of the same plain item,
            // the removal never happened, so the entry is closed without contributing or
            // refunding. Example: 16 in the slot before, 16 now, closed; 6 now, committed.
            if (wasNotRemoved(entry.itemId, entry.sourceCountBefore, itemIdAt(player, entry.sourceSlot), itemCountAt(player, entry.sourceSlot))) {
                entry.state = State.RETURNED;
                func_76185_a();
                clearReceipt(player, operationId);
                recovered++;
            } else {
                // The receipt is kept while the entry is still claiming, so a later login can retry.
                commit(player.func_184102_h(), entry);
                // COMMITTED or RETURNED after commit means settled; the Entry overload also closes
                // a COMMITTED entry as RETURNED.
                if (entry.state != State.CLAIMING) {
                    clearReceipt(player, entry);
                    recovered++;
                }
            }
        }
        // Entries of this player with no receipt: a COMMITTED one counted items whose removal is
        // not confirmed by a receipt, so its contribution is rolled back.
        for (Entry entry : new ArrayList<>(entries.values())) {
            if (!entry.playerId.equals(player.func_110124_au()) || receiptByOperation.containsKey(entry.operationId)) {
                continue;
            }
            if (entry.state == State.COMMITTED) {
                Clan clan = ClanManager.get(player.func_184102_h()).getClan(entry.clanId);
                if (clan != null) {
                    ClanQuestData.get(player.func_184102_h()).rollbackContribution(clan, entry.playerId, entry.operationId, System.currentTimeMillis());
                }
                entry.state = State.RETURNED;
                func_76185_a();
                recovered++;
            } else if (entry.state == State.CLAIMING) {
                // Without a receipt, a claiming entry is closed without returning any items.
                entry.state = State.RETURNED;
                func_76185_a();
            }
        }
        // Pruning runs after recovery so entries closed here are kept for the full retention
        // window.
        pruneTerminal(System.currentTimeMillis());
        return recovered;
    }

    /**
     * Opaque handle that lets outside code drive one entry through the journal without access to
     * Entry.
     */
    public static final class ContributionTicket {
        private final Entry entry;

        private ContributionTicket(Entry entry) {
            this.entry = entry;
        }
    }

    /**
     * Intended order for callers: beginTicket, writeReceipt, remove the items, commit, then
     * clearReceipt; each step tolerates a null ticket.
     */
    @Nullable
    public ContributionTicket beginTicket(
            Clan clan,
            UUID playerId,
            ClanQuestData.ActiveQuest quest,
            String itemId,
            int count,
            int sourceSlot,
            int sourceCountBefore
    ) {
        Entry entry = begin(clan, playerId, quest, itemId, count, sourceSlot, sourceCountBefore);
        return entry == null ? null : new ContributionTicket(entry);
    }

    public void writeReceipt(ServerPlayerEntity player, ContributionTicket ticket) {
        if (ticket != null) {
            writeReceipt(player, ticket.entry);
        }
    }

    public boolean commit(MinecraftServer server, ContributionTicket ticket) {
        return ticket != null && commit(server, ticket.entry);
    }

    public void clearReceipt(ServerPlayerEntity player, ContributionTicket ticket) {
        if (ticket != null) {
            clearReceipt(player, ticket.entry);
        }
    }

    /**
     * A committed entry whose receipt is cleared is closed as returned, with its contribution still
     * counted, so that a later login does not take the missing receipt for a lost one.
     */
    private void clearReceipt(ServerPlayerEntity player, Entry entry) {
        clearReceipt(player, entry.operationId);
        if (entry.state == State.COMMITTED) {
            entry.state = State.RETURNED;
            func_76185_a();
        }
    }

    /**
     * Reloads the map from the "entries" list; unreadable tags are dropped and the first tag wins
     * for a duplicate operation id.
     */
    @Override
    public void func_76184_a(CompoundNBT tag) {
        entries.clear();
        ListNBT list = tag.func_150295_c("entries", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundNBT entryTag = list.func_150305_b(i);
            Entry entry = readEntry(entryTag);
            if (entry != null) {
                entries.putIfAbsent(entry.operationId, entry);
            }
        }
        pruneTerminal(System.currentTimeMillis());
    }

    /**
     * Prunes before writing so expired RETURNED entries are not saved again.
     */
    @Override
    public CompoundNBT func_189551_b(CompoundNBT tag) {
        pruneTerminal(System.currentTimeMillis());
        tag.func_74768_a("dataVersion", DATA_VERSION);
        ListNBT list = new ListNBT();
        for (Entry entry : entries.values()) {
            list.add(writeEntry(entry));
        }
        tag.func_218657_a("entries", list);
        return tag;
    }

    private static CompoundNBT writeEntry(Entry entry) {
        CompoundNBT tag = new CompoundNBT();
        tag.func_74778_a("operation", entry.operationId);
        tag.func_186854_a("clan", entry.clanId);
        tag.func_186854_a("player", entry.playerId);
        tag.func_74778_a("quest", entry.questId);
        tag.func_74778_a("week", entry.weekKey);
        tag.func_74778_a("item", entry.itemId);
        tag.func_74768_a("count", entry.count);
        tag.func_74778_a("state", entry.state.name());
        tag.func_74772_a("createdAt", entry.createdAt);
        tag.func_74768_a("sourceSlot", entry.sourceSlot);
        tag.func_74768_a("sourceCountBefore", entry.sourceCountBefore);
        return tag;
    }

    @Nullable
    private static Entry readEntry(CompoundNBT tag) {
        try {
            Entry entry = new Entry();
            entry.operationId = tag.func_74779_i("operation");
            entry.clanId = tag.func_186857_a("clan");
            entry.playerId = tag.func_186857_a("player");
            entry.questId = tag.func_74779_i("quest");
            entry.weekKey = tag.func_74779_i("week");
            entry.itemId = tag.func_74779_i("item");
            entry.count = tag.func_74762_e("count");
            entry.state = State.valueOf(tag.func_74779_i("state"));
            entry.createdAt = Math.max(0L, tag.func_74763_f("createdAt"));
            // Type 3 is an NBT int; a tag without sourceSlot reads as -1 (unknown slot) rather
            // than 0, which is a real slot.
            entry.sourceSlot = tag.func_150297_b("sourceSlot", 3) ? tag.func_74762_e("sourceSlot") : -1;
            entry.sourceCountBefore = Math.max(0, tag.func_74762_e("sourceCountBefore"));
            // Parsing the item id here makes a malformed id throw, so the whole entry reads as
            // null.
            new ResourceLocation(entry.itemId);
            // Rejects an empty operation or item id and any count outside 1..64.
            return entry.operationId.isEmpty() || entry.count <= 0 || entry.count > 64 || entry.itemId.isEmpty() ? null : entry;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Only returned entries are dropped, once they are at least 14 days old (1,209,600,000 ms). A
     * committed entry stays until its receipt is cleared, so that an old receipt never rebuilds it
     * as claiming. A createdAt of 0 is never pruned.
     */
    private void pruneTerminal(long nowMillis) {
        boolean changed = false;
        Iterator<Entry> iterator = entries.values().iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            if (entry.state == State.RETURNED
                    && entry.createdAt > 0L
                    && entry.createdAt <= nowMillis - TERMINAL_RETENTION_MILLIS) {
                iterator.remove();
                changed = true;
            }
        }
        if (changed) {
            func_76185_a();
        }
    }

    int entryCountForTests() {
        return entries.size();
    }

    /**
     * Also false when sourceCountBefore is 0 or the slot holds another or no item, so doubtful
     * cases go to commit instead of being closed.
     */
    static boolean wasNotRemoved(String itemId, int sourceCountBefore, @Nullable String currentItemId, int currentCount) {
        return sourceCountBefore > 0
                && itemId.equals(currentItemId)
                && currentCount >= sourceCountBefore;
    }

    /**
     * Returns null for an empty stack, a stack carrying an NBT tag, or a damaged stack, so only
     * plain stacks can confirm that items were left untouched.
     */
    @Nullable
    private static String itemIdAt(ServerPlayerEntity player, int slot) {
        if (slot < 0 || slot >= player.field_71071_by.field_70462_a.size()) {
            return null;
        }
        ItemStack stack = player.field_71071_by.field_70462_a.get(slot);
        if (stack.func_190926_b() || stack.func_77978_p() != null || stack.func_77951_h()) {
            return null;
        }
        ResourceLocation key = Registry.field_212630_s.func_177774_c(stack.func_77973_b());
        return key == null ? null : key.toString();
    }

    /**
     * An out-of-range slot counts as 0 items.
     */
    private static int itemCountAt(ServerPlayerEntity player, int slot) {
        if (slot < 0 || slot >= player.field_71071_by.field_70462_a.size()) {
            return 0;
        }
        return player.field_71071_by.field_70462_a.get(slot).func_190916_E();
    }
}
