/*
 * Keeps a per-world store of item rewards for players, keyed by caller-chosen operation ids, so
 * repeating an id while its record is kept never adds a second reward. An operation starts PENDING
 * and becomes ENQUEUED once its reward, cut into parts by split, fits into the player's free
 * slots. It is then taken either directly by claim or through a ticket path: beginClaim
 * (CLAIMING), completeClaim (DELIVERED) and recoverClaims, which settles the claim. A fully taken
 * operation ends as CLAIMED, keeping only the id, owner, fingerprint and expiry. Both maps hold
 * the same Operation objects, and the per-player insertion order fixes promotion order and slot
 * numbering. func_189551_b and func_76184_a write and read the NBT form, and get merges the older
 * store once.
 */
package ru.talrara.reward;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;

public final class RewardData extends WorldSavedData {
    private static final String DATA_NAME = "talrara_rewards_v2";
    private static final String LEGACY_DATA_NAME = "talrara_rewards_v1";
    /**
     * Per-player capacity: promote and promotePending only enqueue a reward whose parts fit under
     * this, and slot() accepts indices 0 to 26.
     */
    public static final int SLOT_COUNT = 27;
    /**
     * Upper bound on the string length of a stack's serialized NBT, checked by isValid when
     * enqueuing and when loading.
     */
    private static final int MAX_SERIALIZED_STACK_CHARS = 32 * 1024;

    /**
     * PENDING holds no parts yet. ENQUEUED, CLAIMING and DELIVERED hold parts and count as used
     * slots. CLAIMED holds no parts and remains only so that later enqueues of its id are
     * recognised.
     */
    public enum State { PENDING, ENQUEUED, CLAIMING, DELIVERED, CLAIMED;
        static State byName(String s) {
            // Unknown or empty stored names fall back to PENDING, and loadOperations then
            // validates the entry like any other pending one.
            try { return State.valueOf(s); } catch (IllegalArgumentException e) { return PENDING; }
        }
    }

    /**
     * remaining and remainingPartIds are parallel lists: index i of each describes the same part,
     * so setParts, removePart and compactClaimed always change both together.
     */
    private static final class Operation {
        private String id;
        private UUID playerId;
        private String fingerprint;
        private ItemStack reward;
        private State state;
        /**
         * Zero means the CLAIMED record never expires. claimedExpiresAt is derived from this value
         * when the last part is taken.
         */
        private long claimedRetentionMillis;
        private long claimedExpiresAt;
        /**
         * A new random value is chosen on each fresh enqueue. Part ids and tickets carry it, so
         * operationFor rejects tickets issued for an earlier operation that used the same id.
         */
        private String instanceId;
        private final List<ItemStack> remaining = new ArrayList<ItemStack>();
        private final List<String> remainingPartIds = new ArrayList<String>();
        /**
         * Set by beginClaim and read while CLAIMING or DELIVERED. clearClaiming resets both claim
         * fields to null.
         */
        private String claimingPartId;
        private String claimToken;
    }

    /**
     * Result of slot(): the operation plus an index into its remaining list.
     */
    private static final class SlotRef {
        private final Operation operation;
        private final int part;
        private SlotRef(Operation operation, int part) {
            this.operation = operation;
            this.part = part;
        }
    }

    /**
     * Handed out by beginClaim and rebuilt by activeTicket and recoveredTicket. token is null in
     * tickets built by recoveredTicket.
     */
    static final class ClaimTicket {
        final UUID playerId;
        final String operationId;
        final String instanceId;
        final String partId;
        final String token;
        final ItemStack reward;

        ClaimTicket(UUID playerId, String operationId, String instanceId, String partId, String token,
                    ItemStack reward) {
            this.playerId = playerId;
            this.operationId = operationId;
            this.instanceId = instanceId;
            this.partId = partId;
            this.token = token;
            this.reward = reward;
        }
    }

    /**
     * Global index by operation id, so an id is unique across all players.
     */
    private final Map<String, Operation> operations = new LinkedHashMap<String, Operation>();
    /**
     * The inner LinkedHashMap keeps enqueue order, which drives promotePending, snapshot and
     * slot(). Outside the clear at load, only addOperation and removeOperation change these maps.
     */
    private final Map<UUID, LinkedHashMap<String, Operation>> operationsByPlayer =
            new LinkedHashMap<UUID, LinkedHashMap<String, Operation>>();
    /**
     * Persisted so that the merge of the older store runs at most once per world.
     */
    private boolean legacyMigrationComplete;

    public RewardData() { super(DATA_NAME); }

    public static RewardData get(MinecraftServer server) {
        ServerWorld world = server.func_241755_D_();
        RewardData current = world.func_217481_x().func_215752_a(RewardData::new, DATA_NAME);
        // The older store is read only while the flag is unset. migrateLegacyOnce accepts a null
        // legacy value and then only sets the flag.
        if (!current.legacyMigrationComplete) {
            RewardData legacy = world.func_217481_x().func_215753_b(RewardData::new, LEGACY_DATA_NAME);
            current.migrateLegacyOnce(legacy);
        }
        return current;
    }

    synchronized void migrateLegacyOnce(RewardData legacy) {
        // Checked again under the lock, because get reads the flag without synchronizing.
        if (legacyMigrationComplete) return;
        if (legacy != null) {
            for (Map.Entry<String, Operation> entry : legacy.operations.entrySet()) {
                // Ids already present in the current data take precedence. Legacy entries go
                // through copyOperation, so the two instances share no lists.
                if (!operations.containsKey(entry.getKey())) addOperation(copyOperation(entry.getValue()));
            }
        }
        legacyMigrationComplete = true;
        func_76185_a();
    }

    /**
     * Retention 0 makes the claimed record permanent: compactClaimed leaves claimedExpiresAt at 0
     * and expired requires a positive value, so a one-shot id is delivered only once.
     */
    public synchronized RewardInbox.EnqueueResult enqueueOnce(String operationId, UUID playerId, ItemStack reward) {
        return enqueue(operationId, playerId, reward, 0L);
    }

    public synchronized RewardInbox.EnqueueResult enqueueRepeatable(String operationId, UUID playerId,
                                                                    ItemStack reward, long retentionMillis) {
        // Retention must lie between one minute and 90 days.
        if (retentionMillis < 60000L || retentionMillis > 7776000000L) return RewardInbox.EnqueueResult.INVALID;
        return enqueue(operationId, playerId, reward, retentionMillis);
    }

    /**
     * A new id creates a PENDING operation and tries to promote it. A known id must repeat the
     * same player, fingerprint and retention, otherwise the result is INVALID.
     */
    private RewardInbox.EnqueueResult enqueue(String operationId, UUID playerId, ItemStack reward, long retention) {
        if (!validOperationId(operationId) || playerId == null || !isValid(reward)) {
            return RewardInbox.EnqueueResult.INVALID;
        }
        String fingerprint = RewardFingerprint.of(reward);
        Operation existing = operations.get(operationId);
        // A claimed repeatable record whose retention has run out is dropped, so the id starts
        // over with a new instanceId and new part ids.
        if (existing != null && expired(existing, System.currentTimeMillis())) {
            removeOperation(existing);
            existing = null;
        }
        if (existing != null) {
            if (!existing.playerId.equals(playerId) || !existing.fingerprint.equals(fingerprint)
                    || existing.claimedRetentionMillis != retention) {
                return RewardInbox.EnqueueResult.INVALID;
            }
            // Repeating a still-pending id gives it another promotion attempt, for example after
            // the player has freed slots.
            if (existing.state == State.PENDING && promote(existing)) {
                func_76185_a();
                return RewardInbox.EnqueueResult.ENQUEUED;
            }
            return resultFor(existing.state, true);
        }
        Operation operation = new Operation();
        operation.id = operationId;
        operation.playerId = playerId;
        operation.fingerprint = fingerprint;
        operation.reward = reward.func_77946_l();
        operation.state = State.PENDING;
        operation.instanceId = UUID.randomUUID().toString();
        operation.claimedRetentionMillis = retention;
        addOperation(operation);
        // The new entry sits last in the player's map, so any earlier pending entries that now fit
        // are promoted before it.
        promotePending(playerId);
        func_76185_a();
        // For a new operation this returns ENQUEUED if it fit at once, else PENDING.
        return resultFor(operation.state, false);
    }

    public synchronized RewardInbox.EnqueueResult retry(String operationId) {
        Operation operation = operations.get(operationId);
        if (operation == null) return RewardInbox.EnqueueResult.INVALID;
        // Only a PENDING operation is changed. Other states are just reported with repeated set,
        // so an enqueued one answers ALREADY_ENQUEUED.
        if (operation.state == State.PENDING && promote(operation)) func_76185_a();
        return resultFor(operation.state, true);
    }

    /** Promotes, in insertion order, every pending operation whose parts fit into the free slots. */
    public synchronized boolean promotePending(UUID playerId) {
        LinkedHashMap<String, Operation> ops = operationsByPlayer.get(playerId);
        if (ops == null) return false;
        boolean changed = false;
        int available = SLOT_COUNT - occupiedSlots(ops);
        for (Operation operation : ops.values()) {
            if (operation.state != State.PENDING) continue;
            List<ItemStack> parts = split(operation.reward);
            // Skipping instead of stopping lets smaller later rewards pass a large one. With 20
            // slots used, available is 7: a pending reward needing 10 parts is skipped, and a
            // later one needing 3 is promoted, leaving 4.
            if (parts.size() > available) continue;
            setParts(operation, parts);
            operation.state = State.ENQUEUED;
            available -= parts.size();
            changed = true;
        }
        if (changed) func_76185_a();
        return changed;
    }

    /**
     * Walks ENQUEUED operations in the same order as slot(), so index i of the result is slot i
     * for claim and beginClaim. Parts of CLAIMING and DELIVERED operations are left out.
     */
    public synchronized List<ItemStack> snapshot(UUID playerId) {
        List<ItemStack> result = new ArrayList<ItemStack>();
        LinkedHashMap<String, Operation> ops = operationsByPlayer.get(playerId);
        if (ops == null) return Collections.emptyList();
        for (Operation operation : ops.values()) {
            if (operation.state != State.ENQUEUED) continue;
            for (ItemStack stack : operation.remaining) result.add(stack.func_77946_l());
        }
        // When nothing is enqueued, the shared immutable empty list is returned, so callers must
        // not add to the result.
        return result.isEmpty() ? Collections.<ItemStack>emptyList() : result;
    }

    /**
     * Takes a part without a ticket. accept sees the part and decides; on false nothing changes
     * and the result is INVENTORY_FULL.
     */
    public synchronized RewardInbox.ClaimResult claim(UUID playerId, int slot, Predicate<ItemStack> accept) {
        SlotRef ref = slot(playerId, slot);
        if (ref == null) return RewardInbox.ClaimResult.NOT_FOUND;
        ItemStack reward = ref.operation.remaining.get(ref.part).func_77946_l();
        if (!accept.test(reward)) return RewardInbox.ClaimResult.INVENTORY_FULL;
        removePart(ref.operation, ref.part);
        // Taking the last part closes the operation as CLAIMED, and the freed slot may let pending
        // rewards in.
        if (ref.operation.remaining.isEmpty()) compactClaimed(ref.operation, System.currentTimeMillis());
        promotePending(playerId);
        func_76185_a();
        return RewardInbox.ClaimResult.CLAIMED;
    }

    /**
     * Moves the whole operation to CLAIMING, so all of its parts leave slot numbering, while still
     * counting in occupiedSlots, until abortClaim, recovery or a rollback. Later calls must present the token
     * in the returned ticket.
     */
    synchronized ClaimTicket beginClaim(UUID playerId, int slot) {
        SlotRef ref = slot(playerId, slot);
        if (ref == null) return null;
        Operation operation = ref.operation;
        // The part id is stored instead of the index, because indices shift when earlier parts are
        // removed.
        String partId = operation.remainingPartIds.get(ref.part);
        String token = UUID.randomUUID().toString();
        operation.state = State.CLAIMING;
        operation.claimingPartId = partId;
        operation.claimToken = token;
        func_76185_a();
        return new ClaimTicket(playerId, operation.id, operation.instanceId, partId, token,
                operation.remaining.get(ref.part).func_77946_l());
    }

    /**
     * Ignored unless the ticket still matches this operation's owner, instanceId, CLAIMING state
     * and current token.
     */
    synchronized void abortClaim(ClaimTicket ticket) {
        Operation operation = operationFor(ticket);
        if (operation == null || operation.state != State.CLAIMING || !ticket.token.equals(operation.claimToken)) {
            return;
        }
        clearClaiming(operation);
        operation.state = State.ENQUEUED;
        func_76185_a();
    }

    /**
     * Only records the hand-over. The part stays in remaining and keeps its slot until
     * recoverClaims finds a receipt and finalizeClaim removes it. Returns false if the ticket no
     * longer matches, including its part id.
     */
    synchronized boolean completeClaim(ClaimTicket ticket) {
        Operation operation = operationFor(ticket);
        if (operation == null || operation.state != State.CLAIMING
                || !ticket.token.equals(operation.claimToken) || !ticket.partId.equals(operation.claimingPartId)) {
            return false;
        }
        operation.state = State.DELIVERED;
        func_76185_a();
        return true;
    }

    /**
     * Reconciles one player's operations with the receiptPresent predicate. Pending entries are
     * retried, and claims in CLAIMING or DELIVERED are finalized when a receipt exists and
     * reopened when none does. ENQUEUED parts that have receipts are removed. Returns how many
     * parts were settled this way.
     */
    synchronized int recoverClaims(UUID playerId, Predicate<ClaimTicket> receiptPresent) {
        LinkedHashMap<String, Operation> ops = operationsByPlayer.get(playerId);
        if (ops == null) return 0;
        int recovered = 0;
        boolean changed = false;
        for (Operation operation : ops.values()) {
            // Promotion runs first, so an operation promoted here is also scanned by the ENQUEUED
            // branch below in the same pass.
            if (operation.state == State.PENDING && promote(operation)) changed = true;
            if (operation.state == State.CLAIMING) {
                ClaimTicket ticket = activeTicket(operation);
                if (ticket == null || !receiptPresent.test(ticket)) {
                    // With no receipt, abortMalformedClaim reopens the claim as ENQUEUED, or as
                    // PENDING when it has no parts.
                    abortMalformedClaim(operation);
                    changed = true;
                } else if (finalizeClaim(ticket)) {
                    recovered++;
                }
                // Keeps an operation that finalizeClaim just returned to ENQUEUED out of the part
                // scan below in this pass.
                continue;
            }
            if (operation.state == State.DELIVERED) {
                ClaimTicket ticket = activeTicket(operation);
                if (ticket == null || !receiptPresent.test(ticket)) {
                    clearClaiming(operation);
                    // A DELIVERED claim without a receipt goes back to ENQUEUED with all its
                    // parts, so that part can be claimed again.
                    operation.state = State.ENQUEUED;
                    changed = true;
                } else if (finalizeClaim(ticket)) {
                    recovered++;
                    changed = true;
                }
            } else if (operation.state == State.ENQUEUED) {
                // Runs backwards so that removePart only shifts indices already checked. These
                // tickets carry a null token, so receiptPresent can only match on the other ticket
                // fields.
                for (int i = operation.remainingPartIds.size() - 1; i >= 0; i--) {
                    ClaimTicket ticket = recoveredTicket(operation, i);
                    if (receiptPresent.test(ticket)) {
                        removePart(operation, i);
                        recovered++;
                        changed = true;
                    }
                }
                if (operation.remaining.isEmpty()) compactClaimed(operation, System.currentTimeMillis());
            }
        }
        if (recovered > 0 || changed) {
            promotePending(playerId);
            func_76185_a();
        }
        return recovered;
    }

    /**
     * Unlike snapshot, this also counts parts held by CLAIMING and DELIVERED operations.
     */
    public synchronized int size(UUID playerId) { return occupiedSlots(playerId); }

    public synchronized int pendingCount(UUID playerId) {
        int count = 0;
        LinkedHashMap<String, Operation> ops = operationsByPlayer.get(playerId);
        if (ops == null) return 0;
        for (Operation operation : ops.values()) if (operation.state == State.PENDING) count++;
        return count;
    }

    /**
     * Returns null for an unknown id, including a claimed record that was dropped on expiry.
     */
    public synchronized State state(String operationId) {
        Operation operation = operations.get(operationId);
        return operation == null ? null : operation.state;
    }

    public synchronized UUID operationOwner(String operationId) {
        Operation operation = operations.get(operationId);
        return operation == null ? null : operation.playerId;
    }

    /**
     * Single-operation form of promotePending: all parts must fit into the free slots at once, and
     * a reward is never partly enqueued.
     */
    private boolean promote(Operation operation) {
        if (operation.state != State.PENDING) return false;
        List<ItemStack> parts = split(operation.reward);
        if (parts.size() > SLOT_COUNT - occupiedSlots(operation.playerId)) return false;
        setParts(operation, parts);
        operation.state = State.ENQUEUED;
        return true;
    }

    private int occupiedSlots(UUID playerId) {
        LinkedHashMap<String, Operation> ops = operationsByPlayer.get(playerId);
        return ops == null ? 0 : occupiedSlots(ops);
    }

    /**
     * PENDING and CLAIMED operations hold no parts and count as zero.
     */
    private static int occupiedSlots(LinkedHashMap<String, Operation> ops) {
        int count = 0;
        for (Operation operation : ops.values()) {
            if (operation.state == State.ENQUEUED || operation.state == State.CLAIMING
                    || operation.state == State.DELIVERED) count += operation.remaining.size();
        }
        return count;
    }

    /**
     * Maps a flat slot number onto ENQUEUED operations in insertion order. With two operations of
     * 2 and 3 parts, slot 3 gives the second operation and part 1 (3 - 2). Slot 5 or anything out
     * of range gives null.
     */
    private SlotRef slot(UUID playerId, int requested) {
        if (requested < 0 || requested >= SLOT_COUNT) return null;
        LinkedHashMap<String, Operation> ops = operationsByPlayer.get(playerId);
        if (ops == null) return null;
        int index = requested;
        for (Operation operation : ops.values()) {
            if (operation.state != State.ENQUEUED) continue;
            if (index < operation.remaining.size()) return new SlotRef(operation, index);
            index -= operation.remaining.size();
        }
        return null;
    }

    /**
     * Cuts the reward into pieces of at most max(1, func_77976_d()). With func_190916_E() at 130
     * and func_77976_d() at 64, the amounts are 64, 64 and 2. The floor of 1 keeps the loop finite
     * when func_77976_d() is 0 or less.
     */
    private static List<ItemStack> split(ItemStack reward) {
        List<ItemStack> result = new ArrayList<ItemStack>();
        int remaining = reward.func_190916_E();
        int max = Math.max(1, reward.func_77976_d());
        while (remaining > 0) {
            ItemStack part = reward.func_77946_l();
            int amount = Math.min(remaining, max);
            part.func_190920_e(amount);
            result.add(part);
            remaining -= amount;
        }
        return result;
    }

    /**
     * Part ids take the form instanceId/index at creation and stay with their part when earlier
     * parts are removed. After part 0 of x is taken, the ids are x/1 and x/2.
     */
    private static void setParts(Operation operation, List<ItemStack> parts) {
        operation.remaining.clear();
        operation.remainingPartIds.clear();
        // A missing or empty instanceId is replaced here, so part ids are never built from null.
        if (operation.instanceId == null || operation.instanceId.isEmpty()) {
            operation.instanceId = UUID.randomUUID().toString();
        }
        for (int index = 0; index < parts.size(); index++) {
            operation.remaining.add(parts.get(index));
            operation.remainingPartIds.add(operation.instanceId + "/" + index);
        }
    }

    private static void removePart(Operation operation, int index) {
        operation.remaining.remove(index);
        operation.remainingPartIds.remove(index);
    }

    /**
     * A ticket resolves only while the owner and instanceId still match. Tickets from another
     * player or from an earlier use of the same id resolve to null.
     */
    private Operation operationFor(ClaimTicket ticket) {
        if (ticket == null) return null;
        Operation operation = operations.get(ticket.operationId);
        return operation != null && operation.playerId.equals(ticket.playerId)
                && ticket.instanceId.equals(operation.instanceId) ? operation : null;
    }

    private static void clearClaiming(Operation operation) {
        operation.claimingPartId = null;
        operation.claimToken = null;
    }

    /**
     * With no parts left, the operation returns to PENDING so that promote splits the stored
     * reward again.
     */
    private static void abortMalformedClaim(Operation operation) {
        clearClaiming(operation);
        operation.state = operation.remaining.isEmpty() ? State.PENDING : State.ENQUEUED;
    }

    /**
     * Rebuilds the ticket from the stored claim fields. Returns null when any field is missing or
     * the claimed part id is no longer in remainingPartIds.
     */
    private static ClaimTicket activeTicket(Operation operation) {
        if (operation.claimToken == null || operation.claimingPartId == null || operation.instanceId == null) return null;
        int index = operation.remainingPartIds.indexOf(operation.claimingPartId);
        if (index < 0) return null;
        return new ClaimTicket(operation.playerId, operation.id, operation.instanceId, operation.claimingPartId,
                operation.claimToken, operation.remaining.get(index).func_77946_l());
    }

    private static ClaimTicket recoveredTicket(Operation operation, int index) {
        return new ClaimTicket(operation.playerId, operation.id, operation.instanceId,
                operation.remainingPartIds.get(index), null, operation.remaining.get(index).func_77946_l());
    }

    /**
     * Settles a claim whose receipt exists. It removes the claimed part, then closes the operation
     * if that was the last part or reopens it as ENQUEUED. It checks the part id against
     * claimingPartId but does not compare tokens.
     */
    private boolean finalizeClaim(ClaimTicket ticket) {
        Operation operation = operationFor(ticket);
        if (operation == null || !ticket.partId.equals(operation.claimingPartId)) return false;
        int index = operation.remainingPartIds.indexOf(ticket.partId);
        if (index < 0) return false;
        removePart(operation, index);
        clearClaiming(operation);
        if (operation.remaining.isEmpty()) compactClaimed(operation, System.currentTimeMillis());
        else operation.state = State.ENQUEUED;
        promotePending(ticket.playerId);
        func_76185_a();
        return true;
    }

    /**
     * repeated separates a brand-new ENQUEUED operation, answered ENQUEUED, from a repeat of one
     * already in the inbox, answered ALREADY_ENQUEUED.
     */
    private static RewardInbox.EnqueueResult resultFor(State state, boolean repeated) {
        if (state == State.PENDING) return RewardInbox.EnqueueResult.PENDING;
        if (state == State.CLAIMED) return RewardInbox.EnqueueResult.ALREADY_CLAIMED;
        if (state == State.CLAIMING || state == State.DELIVERED) return RewardInbox.EnqueueResult.ALREADY_ENQUEUED;
        return repeated ? RewardInbox.EnqueueResult.ALREADY_ENQUEUED : RewardInbox.EnqueueResult.ENQUEUED;
    }

    /**
     * Builds new part lists, so a merged entry shares no list with the source store.
     */
    private static Operation copyOperation(Operation source) {
        Operation copy = new Operation();
        copy.id = source.id;
        copy.playerId = source.playerId;
        copy.fingerprint = source.fingerprint;
        copy.reward = source.reward.func_77946_l();
        copy.state = source.state;
        copy.claimedRetentionMillis = source.claimedRetentionMillis;
        copy.claimedExpiresAt = source.claimedExpiresAt;
        copy.instanceId = source.instanceId;
        for (ItemStack stack : source.remaining) copy.remaining.add(stack.func_77946_l());
        copy.remainingPartIds.addAll(source.remainingPartIds);
        copy.claimingPartId = source.claimingPartId;
        copy.claimToken = source.claimToken;
        return copy;
    }

    /**
     * The new player map is insertion-ordered, so operations keep their enqueue order for slots
     * and promotion.
     */
    private void addOperation(Operation operation) {
        operations.put(operation.id, operation);
        operationsByPlayer.computeIfAbsent(operation.playerId, id -> new LinkedHashMap<String, Operation>())
                .put(operation.id, operation);
    }

    private void removeOperation(Operation operation) {
        operations.remove(operation.id);
        LinkedHashMap<String, Operation> ops = operationsByPlayer.get(operation.playerId);
        if (ops != null) {
            ops.remove(operation.id);
            // Empty player maps are removed, so operationsByPlayer holds only players that have
            // operations.
            if (ops.isEmpty()) operationsByPlayer.remove(operation.playerId);
        }
    }

    /**
     * Keeps the id, owner, fingerprint and retention so that later enqueues of the id are
     * recognised. With retention 60000, a claim at time t expires at t + 60000; retention 0 leaves
     * the expiry at 0, which never expires.
     */
    private static void compactClaimed(Operation operation, long now) {
        operation.state = State.CLAIMED;
        operation.remaining.clear();
        operation.remainingPartIds.clear();
        clearClaiming(operation);
        operation.reward = ItemStack.field_190927_a;
        operation.claimedExpiresAt = operation.claimedRetentionMillis == 0L
                ? 0L : saturatingAdd(now, operation.claimedRetentionMillis);
    }

    private static boolean expired(Operation operation, long now) {
        // Only CLAIMED records with a positive expiry can expire. Expiry is checked only in
        // enqueue and at load.
        return operation.state == State.CLAIMED && operation.claimedExpiresAt > 0L && operation.claimedExpiresAt <= now;
    }

    private static long saturatingAdd(long first, long second) {
        // Clamps to Long.MAX_VALUE instead of wrapping to a negative time, which expired would
        // treat as no expiry.
        if (second > 0L && first > Long.MAX_VALUE - second) return Long.MAX_VALUE;
        return first + second;
    }

    private static boolean validOperationId(String id) {
        // Accepts 1 to 160 characters, each a letter, a digit, or one of . _ - : /.
        if (id == null || id.length() < 1 || id.length() > 160) return false;
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '_' || c == '-' || c == ':' || c == '/')) return false;
        }
        return true;
    }

    private static boolean isValid(ItemStack stack) {
        if (stack == null || stack.func_190926_b() || stack.func_190916_E() <= 0) return false;
        // A reward that RewardCapacity.slotsRequired says needs more than SLOT_COUNT slots is
        // refused up front.
        if (RewardCapacity.slotsRequired(stack.func_190916_E(), Math.max(1, stack.func_77976_d())) > RewardData.SLOT_COUNT) return false;
        CompoundNBT serialized = stack.func_77955_b(new CompoundNBT());
        return serialized.toString().length() <= MAX_SERIALIZED_STACK_CHARS;
    }

    /**
     * A stored part must also fit within max(1, func_77976_d()), as the pieces from split do.
     */
    private static boolean isValidPart(ItemStack stack) {
        return isValid(stack) && stack.func_190916_E() <= Math.max(1, stack.func_77976_d());
    }

    @Override
    public synchronized void func_76184_a(CompoundNBT nbt) {
        operations.clear();
        operationsByPlayer.clear();
        legacyMigrationComplete = nbt.func_74767_n("legacyMigrationComplete");
        if (nbt.func_150297_b("operations", 9)) loadOperations(nbt.func_150295_c("operations", 10));
        else loadLegacy(nbt.func_150295_c("players", 10));
    }

    /**
     * Each entry is validated on its own, so a bad entry is skipped or downgraded without
     * affecting the others.
     */
    private void loadOperations(ListNBT list) {
        for (int index = 0; index < list.size(); index++) {
            CompoundNBT tag = list.func_150305_b(index);
            String id = tag.func_74779_i("id");
            UUID playerId;
            // Entries whose player id cannot be read are skipped.
            try { playerId = tag.func_186857_a("player"); } catch (RuntimeException e) { continue; }
            State state = State.byName(tag.func_74779_i("state"));
            ItemStack reward = ItemStack.func_199557_a(tag.func_74775_l("reward"));
            // func_189551_b writes the reward after func_190920_e(1), with rewardCount taken from
            // func_190916_E(). Here rewardCount is applied back before validation and the
            // fingerprint check.
            if (state != State.CLAIMED) reward.func_190920_e(tag.func_74762_e("rewardCount"));
            String fingerprint = tag.func_74779_i("fingerprint");
            // Entries are skipped for a bad or duplicate id or a fingerprint that is not 64
            // characters. Non-claimed entries are also skipped when the reward fails isValid or
            // does not fingerprint to the stored value.
            if (!validOperationId(id) || operations.containsKey(id) || fingerprint.length() != 64
                    || (state != State.CLAIMED && (!isValid(reward) || !RewardFingerprint.of(reward).equals(fingerprint)))) continue;
            Operation operation = new Operation();
            operation.id = id;
            operation.playerId = playerId;
            operation.reward = reward;
            operation.fingerprint = fingerprint;
            operation.state = state;
            operation.claimedRetentionMillis = Math.max(0L, tag.func_74763_f("claimedRetentionMillis"));
            operation.claimedExpiresAt = Math.max(0L, tag.func_74763_f("claimedExpiresAt"));
            operation.instanceId = tag.func_74779_i("instanceId");
            if (operation.instanceId.isEmpty()) operation.instanceId = UUID.randomUUID().toString();
            operation.claimingPartId = tag.func_74779_i("claimingPartId");
            operation.claimToken = tag.func_74779_i("claimToken");
            ListNBT remaining = tag.func_150295_c("remaining", 10);
            boolean invalidRemaining = false;
            long remainingCount = 0L;
            // Reads at most SLOT_COUNT parts. Each must be a single valid stack of the same kind
            // as the reward, and their total may not exceed the reward's func_190916_E(). Stored
            // parts of 64 and 64 against 100 stop at 128.
            for (int part = 0; part < remaining.size() && operation.remaining.size() < SLOT_COUNT; part++) {
                CompoundNBT stored = remaining.func_150305_b(part);
                ItemStack partStack = ItemStack.func_199557_a(stored.func_150297_b("stack", 10)
                        ? stored.func_74775_l("stack") : stored);
                if (!isValidPart(partStack) || !RewardFingerprint.sameKind(reward, partStack)) {
                    invalidRemaining = true;
                    break;
                }
                remainingCount += partStack.func_190916_E();
                if (remainingCount > reward.func_190916_E()) {
                    invalidRemaining = true;
                    break;
                }
                operation.remaining.add(partStack);
                String partId = stored.func_74779_i("partId");
                // A missing part id is rebuilt from instanceId and the part's position.
                operation.remainingPartIds.add(partId.isEmpty() ? operation.instanceId + "/" + part : partId);
            }
            if (operation.state == State.ENQUEUED && (invalidRemaining
                    || remaining.size() > SLOT_COUNT || remainingCount > reward.func_190916_E())) {
                // Do not duplicate the remaining units or allocate an unbounded part list after malformed NBT.
                operation.state = State.CLAIMED;
                // Zero retention makes this downgraded record permanent, so its id cannot be
                // enqueued again.
                operation.claimedRetentionMillis = 0L;
                operation.claimedExpiresAt = 0L;
                operation.remaining.clear();
                operation.reward = ItemStack.field_190927_a;
            }
            // An ENQUEUED entry without parts becomes PENDING, so promote splits its reward again.
            if (operation.state == State.ENQUEUED && operation.remaining.isEmpty()) operation.state = State.PENDING;
            // A claim whose stored fields no longer point at one of its parts is reopened.
            if ((operation.state == State.CLAIMING || operation.state == State.DELIVERED)
                    && activeTicket(operation) == null) abortMalformedClaim(operation);
            // From here on, only states that hold slots keep their part lists.
            if (operation.state != State.ENQUEUED && operation.state != State.CLAIMING
                    && operation.state != State.DELIVERED) operation.remaining.clear();
            if (operation.state != State.ENQUEUED && operation.state != State.CLAIMING
                    && operation.state != State.DELIVERED) operation.remainingPartIds.clear();
            if (operation.state == State.CLAIMED) {
                operation.remaining.clear();
                operation.reward = ItemStack.field_190927_a;
                // Expired claimed records are not loaded at all.
                if (expired(operation, System.currentTimeMillis())) continue;
            }
            addOperation(operation);
        }
    }

    /**
     * Turns each stored stack, up to SLOT_COUNT per player, into its own ENQUEUED operation with
     * one unsplit part and retention 0. Ids combine the player, the slot position and the first 12
     * fingerprint characters.
     */
    private void loadLegacy(ListNBT players) {
        for (int playerIndex = 0; playerIndex < players.size(); playerIndex++) {
            CompoundNBT playerTag = players.func_150305_b(playerIndex);
            UUID playerId;
            try { playerId = playerTag.func_186857_a("player"); } catch (RuntimeException e) { continue; }
            ListNBT stacks = playerTag.func_150295_c("rewards", 10);
            for (int slot = 0; slot < stacks.size() && slot < SLOT_COUNT; slot++) {
                ItemStack reward = ItemStack.func_199557_a(stacks.func_150305_b(slot));
                if (!isValid(reward)) continue;
                String fingerprint = RewardFingerprint.of(reward);
                String id = "legacy:" + playerId + ":" + slot + ":" + fingerprint.substring(0, 12);
                Operation operation = new Operation();
                operation.id = id;
                operation.playerId = playerId;
                operation.fingerprint = fingerprint;
                operation.reward = reward.func_77946_l();
                operation.state = State.ENQUEUED;
                operation.remaining.add(reward);
                operation.instanceId = UUID.randomUUID().toString();
                operation.remainingPartIds.add(operation.instanceId + "/0");
                addOperation(operation);
            }
        }
    }

    @Override
    public synchronized CompoundNBT func_189551_b(CompoundNBT nbt) {
        ListNBT list = new ListNBT();
        for (Operation operation : operations.values()) {
            CompoundNBT tag = new CompoundNBT();
            tag.func_74778_a("id", operation.id);
            tag.func_186854_a("player", operation.playerId);
            tag.func_74778_a("fingerprint", operation.fingerprint);
            tag.func_74778_a("state", operation.state.name());
            tag.func_74772_a("claimedRetentionMillis", operation.claimedRetentionMillis);
            tag.func_74772_a("claimedExpiresAt", operation.claimedExpiresAt);
            tag.func_74778_a("instanceId", operation.instanceId == null ? "" : operation.instanceId);
            // Claim fields are written only for the states that use them.
            if (operation.state == State.CLAIMING || operation.state == State.DELIVERED) {
                tag.func_74778_a("claimingPartId", operation.claimingPartId == null ? "" : operation.claimingPartId);
                tag.func_74778_a("claimToken", operation.claimToken == null ? "" : operation.claimToken);
            }
            if (operation.state != State.CLAIMED) {
                // Written with func_190920_e(1) plus a separate rewardCount, which loadOperations
                // applies back.
                ItemStack normalizedReward = operation.reward.func_77946_l();
                normalizedReward.func_190920_e(1);
                tag.func_218657_a("reward", normalizedReward.func_77955_b(new CompoundNBT()));
                tag.func_74768_a("rewardCount", operation.reward.func_190916_E());
            }
            // Parts are written with their ids in list order, and loadOperations reads them back
            // in that order.
            ListNBT remaining = new ListNBT();
            for (int index = 0; index < operation.remaining.size(); index++) {
                CompoundNBT part = new CompoundNBT();
                part.func_74778_a("partId", operation.remainingPartIds.get(index));
                part.func_218657_a("stack", operation.remaining.get(index).func_77955_b(new CompoundNBT()));
                remaining.add(part);
            }
            tag.func_218657_a("remaining", remaining);
            list.add(tag);
        }
        nbt.func_74768_a("version", 3);
        nbt.func_74757_a("legacyMigrationComplete", legacyMigrationComplete);
        nbt.func_218657_a("operations", list);
        return nbt;
    }
}
