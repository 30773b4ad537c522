/*
 * Keeps a saved record of each glory or influence award, keyed by its exact operation id, so that
 * record returns the first stored entry for a repeated id instead of applying it twice. Each
 * recorded entry is also indexed three ways: into an insertion-ordered list, into a retention
 * queue ordered by retainUntil, and into a per-target pointer to the entry with the highest
 * resulting balance. pruneExpired drains the queue at most once per hour. reconcileNextBatch walks
 * the insertion list with a persistent cursor, and reconcileTarget replays one target's best
 * entry; both push the recorded balances into player progress or clan data through an
 * AppliedRewardMarker.
 */
package ru.talrara.progression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;

import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;
import ru.talrara.progress.PlayerProgressData;

/**
 * Persistent, bounded and indexed idempotency ledger for glory/influence
 * operations. Exact operation ids are the authority; source/period keys are
 * diagnostic metadata and do not replace the operation namespace.
 */
public final class RewardLedgerData extends WorldSavedData {
    /**
     * Selects which store reconcileEntry writes to: player glory through PlayerProgressData, or
     * clan influence through ClanManager.
     */
    public enum TargetType { PLAYER_GLORY, CLAN_INFLUENCE }

    /**
     * Receipt of one applied award, with final fields. previousBalance and balance are the
     * target's totals before and after the award. retainUntil is the millisecond time after which
     * pruning may drop the receipt, and Long.MAX_VALUE means it is never dropped.
     */
    public static final class Entry {
        public final String operationId;
        public final TargetType targetType;
        public final UUID targetId;
        public final RewardSourceType sourceType;
        public final String sourceId;
        public final String periodKey;
        public final long amount;
        public final long previousBalance;
        public final long balance;
        public final long createdAt;
        public final long retainUntil;

        public Entry(String operationId, TargetType targetType, UUID targetId,
                     RewardSourceType sourceType, String sourceId, String periodKey,
                     long amount, long previousBalance, long balance,
                     long createdAt, long retainUntil) {
            this.operationId = operationId;
            this.targetType = targetType;
            this.targetId = targetId;
            this.sourceType = sourceType;
            this.sourceId = sourceId;
            this.periodKey = periodKey;
            this.amount = amount;
            this.previousBalance = previousBalance;
            this.balance = balance;
            this.createdAt = createdAt;
            this.retainUntil = retainUntil;
        }
    }

    /**
     * Name under which the ledger is stored and looked up in world saved data.
     */
    private static final String DATA_NAME = "talrara_reward_ledger";
    private static final int DATA_VERSION = 1;
    /**
     * Length limits that validText enforces on load; an entry whose text exceeds them is
     * discarded, not truncated.
     */
    private static final int MAX_OPERATION_ID_LENGTH = 192;
    private static final int MAX_SOURCE_ID_LENGTH = 128;
    private static final int MAX_PERIOD_KEY_LENGTH = 96;
    /**
     * One hour: pruneExpired returns at once until this long after its previous run, except that a
     * load reopens the gate.
     */
    private static final long PRUNE_INTERVAL_MS = 60L * 60L * 1000L;

    /**
     * Map from operation id to receipt; its insertion order is also the order written to NBT.
     */
    private final Map<String, Entry> entries = new LinkedHashMap<>();
    /**
     * Min-heap of entries with a finite retainUntil, earliest first, so pruning can stop at the
     * first head that has not expired.
     */
    private final PriorityQueue<Entry> expiring = new PriorityQueue<>((left, right) ->
            Long.compare(left.retainUntil, right.retainUntil));
    /**
     * Recovery order for reconcileNextBatch; pruned slots are set to null rather than removed, so
     * the positions in orderIndex stay valid.
     */
    private final List<Entry> insertionOrder = new ArrayList<>();
    /**
     * Entry with the highest balance for each target id, used by reconcileTarget.
     */
    private final Map<UUID, Entry> latestEntryByTarget = new HashMap<>();
    /**
     * Position of each operation id in insertionOrder, so pruning can null its slot without
     * searching the list.
     */
    private final Map<String, Integer> orderIndex = new HashMap<>();
    /**
     * Next insertionOrder index that reconcileNextBatch reads; only a load resets it.
     */
    private int recoveryCursor;
    private int tombstones;
    /**
     * Earliest millisecond time at which pruneExpired runs again; 0 lets the next call proceed.
     */
    private long nextPruneAt;

    public RewardLedgerData() { super(DATA_NAME); }

    /**
     * Returns the ledger held in the main server world's saved-data storage under DATA_NAME,
     * passing the no-arg constructor as the factory for when none is stored.
     */
    public static RewardLedgerData get(MinecraftServer server) {
        ServerWorld world = server.func_241755_D_();
        return world.func_217481_x().func_215752_a(RewardLedgerData::new, DATA_NAME);
    }

    /**
     * Null when the id was never recorded, was pruned, or was dropped on load.
     */
    @Nullable
    public Entry find(String operationId) { return entries.get(operationId); }

    /** Records the first exact application of an operation. */
    public Entry record(Entry entry) {
        // A repeated operation id returns the original receipt unchanged, so a retried award sees
        // the first balances, and nothing is indexed or saved again.
        Entry existing = entries.get(entry.operationId);
        if (existing != null) return existing;
        entries.put(entry.operationId, entry);
        index(entry);
        // Marks the saved data dirty so the next world save writes the new receipt.
        func_76185_a();
        return entry;
    }

    public int size() { return entries.size(); }

    /** Removes a bounded amount of expired receipts. */
    public int pruneExpired(long now, int limit) {
        // nextPruneAt is advanced even when nothing turns out to be expired, and safeAdd saturates
        // so that a very large now cannot wrap around.
        if (limit <= 0 || now < nextPruneAt) return 0;
        nextPruneAt = safeAdd(now, PRUNE_INTERVAL_MS);
        int removed = 0;
        // Stops at the limit or at the first head whose retainUntil lies in the future; with now
        // 1000 and heads retained until 900 and 1200, only the first is removed.
        while (removed < limit && !expiring.isEmpty() && expiring.peek().retainUntil <= now) {
            Entry entry = expiring.poll();
            if (entries.remove(entry.operationId, entry)) {
                // The per-target pointer is dropped, not recomputed, so reconcileTarget does
                // nothing for that target until a new entry is recorded.
                if (latestEntryByTarget.get(entry.targetId) == entry) {
                    latestEntryByTarget.remove(entry.targetId);
                }
                Integer index = orderIndex.remove(entry.operationId);
                // Nulls the slot instead of shifting the list, which keeps every other orderIndex
                // position correct.
                if (index != null && insertionOrder.set(index, null) != null) tombstones++;
                removed++;
            }
        }
        if (removed > 0) func_76185_a();
        return removed;
    }

    @Override
    public void func_76184_a(CompoundNBT nbt) {
        // Clears every index and the recovery cursor before rebuilding them from the stored list.
        entries.clear();
        expiring.clear();
        insertionOrder.clear();
        latestEntryByTarget.clear();
        orderIndex.clear();
        recoveryCursor = 0;
        tombstones = 0;
        ListNBT list = nbt.func_150295_c("entries", 10);
        long now = System.currentTimeMillis();
        for (int index = 0; index < list.size(); index++) {
            Entry entry = readEntry(list.func_150305_b(index));
            // Drops entries that are unreadable, entries already past retention at load time, and
            // later duplicates of an id; the first occurrence is kept.
            if (entry != null && (entry.retainUntil == Long.MAX_VALUE || entry.retainUntil > now)
                    && entries.putIfAbsent(entry.operationId, entry) == null) {
                index(entry);
            }
        }
        // Lets the first pruneExpired call after a load run immediately.
        nextPruneAt = 0L;
    }

    @Override
    public CompoundNBT func_189551_b(CompoundNBT nbt) {
        nbt.func_74768_a("dataVersion", DATA_VERSION);
        ListNBT list = new ListNBT();
        // Entries are written in map insertion order, which becomes the recovery order after the
        // next load.
        for (Entry entry : entries.values()) list.add(writeEntry(entry));
        nbt.func_218657_a("entries", list);
        return nbt;
    }

    private static CompoundNBT writeEntry(Entry entry) {
        CompoundNBT tag = new CompoundNBT();
        tag.func_74778_a("operationId", entry.operationId);
        tag.func_74778_a("targetType", entry.targetType.name());
        tag.func_186854_a("targetId", entry.targetId);
        tag.func_74778_a("sourceType", entry.sourceType.name());
        tag.func_74778_a("sourceId", entry.sourceId);
        tag.func_74778_a("periodKey", entry.periodKey);
        tag.func_74772_a("amount", entry.amount);
        tag.func_74772_a("previousBalance", entry.previousBalance);
        tag.func_74772_a("balance", entry.balance);
        tag.func_74772_a("createdAt", entry.createdAt);
        tag.func_74772_a("retainUntil", entry.retainUntil);
        return tag;
    }

    @Nullable
    private static Entry readEntry(CompoundNBT tag) {
        // Any id or key that fails validText, or a missing targetId, discards the whole entry.
        String operationId = tag.func_74779_i("operationId");
        String sourceId = tag.func_74779_i("sourceId");
        String periodKey = tag.func_74779_i("periodKey");
        if (!validText(operationId, MAX_OPERATION_ID_LENGTH)
                || !validText(sourceId, MAX_SOURCE_ID_LENGTH)
                || !validText(periodKey, MAX_PERIOD_KEY_LENGTH)
                || !tag.func_186855_b("targetId")) return null;
        // An unknown enum name makes valueOf throw IllegalArgumentException, and the entry is
        // discarded.
        try {
            TargetType targetType = TargetType.valueOf(tag.func_74779_i("targetType"));
            RewardSourceType sourceType = RewardSourceType.valueOf(tag.func_74779_i("sourceType"));
            // Values are clamped so that previous ≥ 0, balance ≥ previous, amount ≥ 0 and
            // retainUntil ≥ createdAt ≥ 0; for example, a stored previous of -5 and a balance of 3
            // load as 0 and 3.
            long previous = Math.max(0L, tag.func_74763_f("previousBalance"));
            long balance = Math.max(previous, tag.func_74763_f("balance"));
            long amount = Math.max(0L, tag.func_74763_f("amount"));
            long createdAt = Math.max(0L, tag.func_74763_f("createdAt"));
            long retainUntil = Math.max(createdAt, tag.func_74763_f("retainUntil"));
            return new Entry(operationId, targetType, tag.func_186857_a("targetId"), sourceType,
                    sourceId, periodKey, amount, previous, balance, createdAt, retainUntil);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Accepts only non-empty text of at most maximumLength chars, with no leading or trailing
     * whitespace and no ISO control characters; "a b" passes, " ab" does not.
     */
    static boolean validText(String value, int maximumLength) {
        if (value == null || value.isEmpty() || !value.equals(value.trim())
                || value.length() > maximumLength) return false;
        for (int index = 0; index < value.length(); index++) {
            if (Character.isISOControl(value.charAt(index))) return false;
        }
        return true;
    }

    /**
     * Saturating addition: a negative value yields 0, a non-positive amount returns value (or 0 if
     * value is negative), and sums past Long.MAX_VALUE return Long.MAX_VALUE.
     */
    static long safeAdd(long value, long amount) {
        if (value < 0L || amount <= 0L) return Math.max(0L, value);
        return value > Long.MAX_VALUE - amount ? Long.MAX_VALUE : value + amount;
    }

    /**
     * Package-level accessors for the load-time length limits.
     */
    static int maxOperationIdLength() { return MAX_OPERATION_ID_LENGTH; }
    static int maxSourceIdLength() { return MAX_SOURCE_ID_LENGTH; }
    static int maxPeriodKeyLength() { return MAX_PERIOD_KEY_LENGTH; }

    /** Applies the ledger authority to a bounded set of profile/clan balances. */
    public int reconcileNextBatch(MinecraftServer server, int limit) {
        // Returns 0 when there is nothing to do, which the tick handler treats as finished.
        if (server == null || limit <= 0 || entries.isEmpty()) return 0;
        int inspected = 0;
        PlayerProgressData players = PlayerProgressData.get(server);
        ClanManager clans = ClanManager.get(server);
        // Resumes where the previous batch stopped and reads at most limit live entries; null
        // slots are skipped and not counted.
        while (recoveryCursor < insertionOrder.size() && inspected < limit) {
            Entry entry = insertionOrder.get(recoveryCursor++);
            if (entry == null) continue;
            inspected++;
            if (entries.containsKey(entry.operationId)) {
                reconcileEntry(entry, players, clans);
            }
        }
        return inspected;
    }

    /** Reconciles the latest recorded entry of a single target. */
    public void reconcileTarget(MinecraftServer server, UUID targetId) {
        // Uses the highest-balance entry, so only the target's largest recorded total is replayed.
        Entry entry = latestEntryByTarget.get(targetId);
        if (entry == null || !entries.containsKey(entry.operationId)) return;
        PlayerProgressData players = PlayerProgressData.get(server);
        ClanManager clans = ClanManager.get(server);
        reconcileEntry(entry, players, clans);
    }

    private void index(Entry entry) {
        // The index is stored before the add, so it equals the new element's position.
        orderIndex.put(entry.operationId, insertionOrder.size());
        insertionOrder.add(entry);
        Entry latest = latestEntryByTarget.get(entry.targetId);
        // A higher balance wins, and equal balances go to the later createdAt; balances of 50 and
        // then 40 leave the 50 entry in place.
        if (latest == null || entry.balance > latest.balance
                || (entry.balance == latest.balance && entry.createdAt > latest.createdAt)) {
            latestEntryByTarget.put(entry.targetId, entry);
        }
        // Receipts that never expire stay out of the queue, so pruning never removes them.
        if (entry.retainUntil != Long.MAX_VALUE) expiring.add(entry);
    }

    private static void reconcileEntry(Entry entry, PlayerProgressData players, ClanManager clans) {
        AppliedRewardMarker marker = new AppliedRewardMarker(entry.operationId,
                entry.previousBalance, entry.balance, entry.createdAt,
                entry.retainUntil,
                entry.sourceType, entry.sourceId, entry.periodKey, entry.amount);
        if (entry.targetType == TargetType.PLAYER_GLORY) {
            players.reconcileGloryAward(entry.targetId, marker);
        } else {
            // When getClan returns null, the entry is skipped.
            Clan clan = clans.getClan(entry.targetId);
            if (clan != null) {
                clan.reconcileInfluenceAward(marker);
                // Marks the clan manager's data dirty after reconciling.
                clans.func_76185_a();
            }
        }
    }
}
