/*
 * Keeps each player's passive tree in world-saved NBT: allocated node ids in allocation order, a
 * tree revision, reset bookkeeping and an active-mastery loadout. Skill points are never stored;
 * unspent derives them from glory and subtracts the allocated count. Mutating calls carry the
 * revision the caller last saw, and allocation and reset bump it, so requests built on an older
 * tree are refused. func_76184_a rebuilds every State from tags, dropping unknown or disconnected
 * nodes, finishing interrupted resets and migrating catalogs older than 18, while func_189551_b
 * writes the current layout back.
 */
package ru.talrara.progression.passive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.StringNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;
import net.minecraftforge.common.util.Constants;

import ru.talrara.auth.AuthData;
import ru.talrara.progress.PlayerProgressData;
import ru.talrara.progression.ProgressionRules;

public final class PassiveTreeData extends WorldSavedData {
    /**
     * allocatePath also returns DISCONNECTED when the expected revision is stale, and UNKNOWN_NODE
     * for an empty or oversized path.
     */
    public enum Result { APPLIED, UNKNOWN_NODE, ALREADY_ALLOCATED, NO_POINTS, LEVEL_REQUIRED, DISCONNECTED }
    private static final String DATA_NAME = "talrara_passive_tree";
    private static final int DATA_VERSION = 8;

    /**
     * Price of a paid reset, indexed by how many paid resets came before and clamped to the last
     * entry: 0 earlier paid resets costs 50, 3 costs 100, and 9 costs 200.
     */
    private static final int[] RESET_COSTS = {50, 50, 75, 100, 150, 200};

    /**
     * The allocated set keeps insertion order; pruneDisconnected and func_189551_b both depend on
     * that order.
     */
    private static final class State {
        final LinkedHashSet<String> allocated = new LinkedHashSet<>();
        int revision;
        boolean freeResetUsed;
        int paidResetCount;
        boolean resetPending;
        final ActiveMasteryState active = new ActiveMasteryState();
    }
    /**
     * Insertion order keeps the saved player list in a stable order between saves.
     */
    private final Map<UUID, State> players = new LinkedHashMap<>();

    public PassiveTreeData() { super(DATA_NAME); }

    /**
     * Every caller gets the one instance stored under DATA_NAME, created through the no-arg
     * constructor if none exists yet.
     */
    public static PassiveTreeData get(MinecraftServer server) {
        ServerWorld world = server.func_241755_D_();
        return world.func_217481_x().func_215752_a(PassiveTreeData::new, DATA_NAME);
    }

    /**
     * Returns an unmodifiable copy in allocation order, so callers cannot change state through it;
     * an unknown player gets an empty list.
     */
    public List<String> allocated(UUID playerId) {
        State state = players.get(playerId);
        return state == null ? Collections.<String>emptyList()
            : Collections.unmodifiableList(new ArrayList<>(state.allocated));
    }

    /**
     * Unknown players report 0, the same revision a new State starts at, so a first allocatePath
     * with expectedRevision 0 passes the revision check.
     */
    public int revision(UUID playerId) {
        State state = players.get(playerId);
        return state == null ? 0 : state.revision;
    }

    /**
     * Copies all five slots and their cooldowns when it is built, so later changes to the
     * ActiveMasteryState do not show through.
     */
    public static final class ActiveSnapshot {
        public final int[] equippedAbilityIds = new int[5];
        public final int loadoutRevision;
        public final long[] cooldownUntilMillis = new long[5];
        public final long lastIntentSequence;
        ActiveSnapshot(ActiveMasteryState active) {
            for (int slot = 0; slot < equippedAbilityIds.length; slot++) {
                equippedAbilityIds[slot] = active.equippedAbilityId(slot);
                cooldownUntilMillis[slot] = active.cooldownUntilMillis(
                    ActiveMasteryDefinition.byNetworkId(equippedAbilityIds[slot]));
            }
            loadoutRevision = active.loadoutRevision();
            lastIntentSequence = active.lastIntentSequence();
        }
        /**
         * Any slot outside 0..4 yields null instead of throwing.
         */
        public ActiveMasteryDefinition ability(int slot) {
            return slot < 0 || slot >= equippedAbilityIds.length
                ? null : ActiveMasteryDefinition.byNetworkId(equippedAbilityIds[slot]);
        }
    }

    /**
     * An unknown player gets a snapshot of a fresh, unstored ActiveMasteryState, so the map never
     * gains an entry here.
     */
    public ActiveSnapshot activeSnapshot(UUID playerId) {
        State state = players.get(playerId);
        return new ActiveSnapshot(state == null ? new ActiveMasteryState() : state.active);
    }

    /**
     * A stale tree revision, a missing player or a null definition all come back as NOT_LEARNED.
     * Otherwise learned needs the node allocated and a catalog node whose mechanic matches and is
     * active; ActiveMasteryState decides the final result from that flag.
     */
    public ActiveMasteryState.EquipResult equipActive(
        UUID playerId, int slot, ActiveMasteryDefinition definition, int expectedTreeRevision, int expectedLoadoutRevision) {
        State state = players.get(playerId);
        if (state == null || definition == null || state.revision != expectedTreeRevision) {
            return ActiveMasteryState.EquipResult.NOT_LEARNED;
        }
        PassiveNode node = PassiveTreeCatalog.get(definition.nodeId);
        boolean learned = state.allocated.contains(definition.nodeId) && node != null
            && node.mechanic == definition.mechanic && node.mechanic.isActive();
        ActiveMasteryState.EquipResult result = state.active.equip(
            slot, definition, expectedLoadoutRevision, learned);
        if (result == ActiveMasteryState.EquipResult.APPLIED) func_76185_a();
        return result;
    }

    /**
     * The ability comes from whatever is already in the slot. An empty slot maps to the id "",
     * which leaves learned false. Every result except STALE_LOADOUT and REPLAYED calls
     * func_76185_a, rejections included.
     */
    ActiveMasteryState.IntentResult beginActiveIntent(
        UUID playerId, int slot, int expectedTreeRevision, int expectedLoadoutRevision,
        long intentSequence, long nowMillis) {
        State state = players.get(playerId);
        if (state == null || state.revision != expectedTreeRevision) {
            return ActiveMasteryState.IntentResult.NOT_LEARNED;
        }
        ActiveMasteryDefinition definition = ActiveMasteryDefinition.byNetworkId(
            state.active.equippedAbilityId(slot));
        String equippedNode = definition == null ? "" : definition.nodeId;
        PassiveNode node = PassiveTreeCatalog.get(equippedNode);
        boolean learned = definition != null && state.allocated.contains(equippedNode)
            && node != null && node.mechanic == definition.mechanic && node.mechanic.isActive();
        ActiveMasteryState.IntentResult result = state.active.beginIntent(
            slot, expectedLoadoutRevision, intentSequence, nowMillis, learned);
        if (result != ActiveMasteryState.IntentResult.STALE_LOADOUT
            && result != ActiveMasteryState.IntentResult.REPLAYED) func_76185_a();
        return result;
    }

    /**
     * No revision check is made here; an unknown player is a silent no-op.
     */
    void startActiveCooldown(
        UUID playerId, ActiveMasteryDefinition ability, long nowMillis, long durationMillis) {
        State state = players.get(playerId);
        if (state == null) return;
        state.active.startCooldown(ability, nowMillis, durationMillis);
        func_76185_a();
    }

    /**
     * Returns the count reported by ActiveMasteryState, and 0 without touching it when the mastery
     * node is not allocated.
     */
    int reduceActiveCooldowns(
        UUID playerId, String masteryNodeId, long nowMillis, long requestedMillis) {
        State state = players.get(playerId);
        if (state == null || !state.allocated.contains(masteryNodeId)) return 0;
        int changed = state.active.reduceCooldownsForNode(
            masteryNodeId, nowMillis, requestedMillis);
        if (changed > 0) func_76185_a();
        return changed;
    }

    /**
     * The sector index is checked against Sector.values() first, so an out-of-range index returns
     * 0.
     */
    int reduceActiveCooldownsForSector(
        UUID playerId, int sectorIndex, long nowMillis, long requestedMillis) {
        State state = players.get(playerId);
        if (state == null || sectorIndex < 0
            || sectorIndex >= PassiveNode.Sector.values().length) return 0;
        int changed = state.active.reduceCooldownsForSector(
            sectorIndex, nowMillis, requestedMillis);
        if (changed > 0) func_76185_a();
        return changed;
    }

    int reduceAllActiveCooldownsExcept(
        UUID playerId, ActiveMasteryDefinition excluded, long nowMillis, long requestedMillis) {
        State state = players.get(playerId);
        if (state == null) return 0;
        int changed = state.active.reduceAllCooldownsExcept(
            excluded, nowMillis, requestedMillis);
        if (changed > 0) func_76185_a();
        return changed;
    }

    /**
     * The result is clamped at 0 when the allocated count exceeds the earned total, for example 10
     * earned and 12 allocated gives 0.
     */
    public int unspent(MinecraftServer server, UUID playerId) {
        long glory = PlayerProgressData.get(server).getGlory(playerId);
        int level = ProgressionRules.playerLevel(glory);
        int total = ProgressionRules.earnedSkillPoints(level);
        return Math.max(0, total - allocated(playerId).size());
    }

    /**
     * Returns 0 for an unknown player or a null ability; otherwise it asks BuildPowerBudget about
     * the ability's sector.
     */
    int activeAtlasBps(UUID playerId, ActiveMasteryDefinition ability) {
        State state = players.get(playerId);
        return state == null || ability == null ? 0 : BuildPowerBudget.atlasBps(
            state.allocated, PassiveNode.Sector.values()[ability.sectorIndex()]);
    }

    public Result allocate(MinecraftServer server, UUID playerId, String nodeId, int expectedRevision) {
        return allocatePath(server, playerId, Collections.singletonList(nodeId), expectedRevision);
    }

    /**
     * All or nothing: nodes are checked in list order against a candidate copy that already holds
     * the earlier path nodes. So a path A, B where B connects only through A still passes. Points
     * are checked for the whole list first; with 3 unspent, a 4-node path returns NO_POINTS before
     * any node lookup.
     */
    public Result allocatePath(MinecraftServer server, UUID playerId,
                               List<String> nodeIds, int expectedRevision) {
        if (nodeIds == null || nodeIds.isEmpty() || nodeIds.size() > 150) {
            return Result.UNKNOWN_NODE;
        }
        // The State is created even if the request then fails, starting at revision 0.
        State state = players.computeIfAbsent(playerId, unused -> new State());
        if (expectedRevision != state.revision) return Result.DISCONNECTED;
        if (nodeIds.size() > unspent(server, playerId)) return Result.NO_POINTS;
        long glory = PlayerProgressData.get(server).getGlory(playerId);
        int level = ProgressionRules.playerLevel(glory);
        LinkedHashSet<String> candidate = new LinkedHashSet<>(state.allocated);
        for (String nodeId : nodeIds) {
            PassiveNode node = PassiveTreeCatalog.get(nodeId);
            if (node == null) return Result.UNKNOWN_NODE;
            if (!PassiveTreeCatalog.meetsLevel(node, level)) return Result.LEVEL_REQUIRED;
            if (candidate.contains(nodeId)) return Result.ALREADY_ALLOCATED;
            if (!PassiveTreeCatalog.canAllocate(candidate, nodeId)) return Result.DISCONNECTED;
            candidate.add(nodeId);
        }
        // The live set changes only after every node has passed. The revision bump makes any other
        // request built on the old tree fail.
        state.allocated.clear();
        state.allocated.addAll(candidate);
        state.revision++;
        func_76185_a();
        return Result.APPLIED;
    }

    /**
     * Resetting is free while nothing is allocated or the one free reset is still unused.
     */
    public int resetCost(UUID playerId) {
        State state = players.get(playerId);
        if (state == null || state.allocated.isEmpty()) return 0;
        if (!state.freeResetUsed) return 0;
        return paidResetCost(state.paidResetCount);
    }

    /**
     * A negative count is treated as 0.
     */
    static int paidResetCost(int paidResetCount) {
        int safeCount = Math.max(0, paidResetCount);
        return RESET_COSTS[Math.min(safeCount, RESET_COSTS.length - 1)];
    }

    /**
     * Refused without changes when nothing is allocated, the revision is stale or the balance is
     * below the cost. Old values are captured before the marker is set so the catch block can
     * restore them exactly.
     */
    public boolean reset(ServerPlayerEntity player, int expectedRevision) {
        State state = players.get(player.func_110124_au());
        if (state == null || state.allocated.isEmpty()
            || state.revision != expectedRevision) return false;
        int cost = resetCost(player.func_110124_au());
        AuthData economy = AuthData.get(player.func_184102_h());
        if (cost > 0 && economy.getBalance(player.func_146103_bH().getName()) < cost) {
            return false;
        }
        LinkedHashSet<String> previous = new LinkedHashSet<>(state.allocated);
        int oldRevision = state.revision;
        boolean oldFree = state.freeResetUsed;
        int oldPaidResets = state.paidResetCount;
        // Маркер сохраняется до списания: при рестарте посреди сброса дерево очищается при загрузке.
        state.resetPending = true;
        // The marker is passed to func_76185_a before anything is cleared, matching the load path
        // that finishes a pending reset.
        func_76185_a();
        state.allocated.clear();
        state.revision++;
        // The first reset only uses up the free flag; each later one adds to paidResetCount. Two
        // paid resets already done means this one costs 75 and the next costs 100.
        if (state.freeResetUsed) state.paidResetCount++;
        else state.freeResetUsed = true;
        boolean charged = false;
        try {
            // The balance may have dropped since the check above; a failed take becomes an
            // exception so the rollback runs.
            charged = cost > 0 && economy.take(player.func_146103_bH().getName(), cost);
            if (cost > 0 && !charged) {
                throw new IllegalStateException("RAF Coin balance changed during reset");
            }
            // The loadout is cleared only once payment has succeeded.
            state.active.clearLoadout();
            state.resetPending = false;
        } catch (RuntimeException error) {
            // Refunds only if the charge went through, restores every field captured earlier,
            // clears the marker and rethrows.
            if (charged) economy.add(player.func_146103_bH().getName(), cost);
            state.allocated.clear();
            state.allocated.addAll(previous);
            state.revision = oldRevision;
            state.freeResetUsed = oldFree;
            state.paidResetCount = oldPaidResets;
            state.resetPending = false;
            func_76185_a();
            throw error;
        }
        func_76185_a();
        return true;
    }

    /**
     * Unknown players are treated as still having their free reset.
     */
    public boolean freeResetAvailable(UUID playerId) {
        State state = players.get(playerId);
        return state == null || !state.freeResetUsed;
    }

    /**
     * A missing catalogVersion reads as 0, and 0 is treated as current; only 1 to 17 count as
     * incompatible.
     */
    @Override public void func_76184_a(CompoundNBT nbt) {
        players.clear();
        int storedCatalogVersion = Math.max(0, nbt.func_74762_e("catalogVersion"));
        // Каталоги до версии 18 несовместимы с текущим деревом.
        boolean incompatibleTree = storedCatalogVersion > 0 && storedCatalogVersion < 18;
        boolean treePayloadChanged = incompatibleTree;
        ListNBT playerList = nbt.func_150295_c("players", Constants.NBT.TAG_COMPOUND);
        for (int i = 0; i < playerList.size(); i++) {
            CompoundNBT tag = playerList.func_150305_b(i);
            if (!tag.func_186855_b("id")) continue;
            State state = new State();
            ListNBT nodes = tag.func_150295_c("nodes", Constants.NBT.TAG_STRING);
            // Unknown ids are dropped and at most 150 nodes are read. Duplicates collapse in the
            // set, so any such loss sets treePayloadChanged.
            for (int j = 0; j < nodes.size() && state.allocated.size() < 150; j++) {
                String id = nodes.func_150307_f(j);
                if (PassiveTreeCatalog.get(id) != null) state.allocated.add(id);
            }
            if (state.allocated.size() != nodes.size()) treePayloadChanged = true;
            if (pruneDisconnected(state.allocated)) treePayloadChanged = true;
            // Negative stored revisions are clamped to 0.
            state.revision = Math.max(0, tag.func_74762_e("revision"));
            state.freeResetUsed = tag.func_74767_n("freeResetUsed");
            // Старые записи хранили счётчик платных сбросов в resetsThisWeek.
            state.paidResetCount = tag.func_150297_b("paidResetCount", Constants.NBT.TAG_INT)
                ? Math.max(0, tag.func_74762_e("paidResetCount"))
                : Math.max(0, tag.func_74762_e("resetsThisWeek"));
            state.resetPending = tag.func_74767_n("resetPending");
            // Устаревшее поле settlementReadiness отбрасывается.
            if (tag.func_74764_b("settlementReadiness")) treePayloadChanged = true;
            // Незавершённый сброс доводится до конца: дерево очищается.
            if (state.resetPending) {
                state.allocated.clear();
                state.resetPending = false;
                treePayloadChanged = true;
            }
            // The int array marks the five-slot format; without it the single-slot fields are
            // read.
            if (tag.func_150297_b("activeSlots", Constants.NBT.TAG_INT_ARRAY)) {
                state.active.restore(
                    tag.func_74759_k("activeSlots"),
                    tag.func_74762_e("activeLoadoutRevision"),
                    tag.func_197645_o("activeCooldowns"),
                    tag.func_74763_f("activeLastSequence"));
            } else {
                // Старый формат с одним активным слотом.
                state.active.restore(
                    tag.func_74779_i("activeMastery"),
                    tag.func_74762_e("activeLoadoutRevision"),
                    tag.func_74763_f("activeCooldownUntil"),
                    tag.func_74763_f("activeLastSequence"));
            }
            // One equipped ability whose node is no longer allocated clears the whole loadout, not
            // just its slot.
            for (int slot = 0; slot < 5; slot++) {
                ActiveMasteryDefinition equipped = ActiveMasteryDefinition.byNetworkId(
                    state.active.equippedAbilityId(slot));
                if (equipped != null && !state.allocated.contains(equipped.nodeId)) {
                    state.active.clearLoadout();
                    treePayloadChanged = true;
                }
            }
            // Каталоги 15–17 затрагивали только сектор Settlement.
            boolean settlementOnlyCatalogMigration = storedCatalogVersion == 15
                || storedCatalogVersion == 16 || storedCatalogVersion == 17;
            // Catalog 16 with no Settlement node keeps freeResetUsed and its revision. Catalog 12
            // always gets a free reset, and its revision bump makes requests built on the old tree
            // fail.
            if (incompatibleTree && (!settlementOnlyCatalogMigration
                || hasSettlementNode(state.allocated))) {
                // Несовместимое дерево получает бесплатный сброс и новую ревизию.
                state.freeResetUsed = false;
                state.revision++;
            }
            players.put(tag.func_186857_a("id"), state);
        }
        // Any change during loading calls func_76185_a so the migrated form gets written back.
        if (treePayloadChanged) func_76185_a();
    }

    /** Старый/повреждённый NBT мог сохранить несвязные узлы: остаются только достижимые по порядку. */
    private static boolean pruneDisconnected(LinkedHashSet<String> allocated) {
        // An already connected selection is left untouched and reports no change.
        if (PassiveTreeCatalog.isConnectedSelection(allocated)) return false;
        LinkedHashSet<String> connected = new LinkedHashSet<>();
        // Greedy in stored order: a node is kept only if it connects to nodes kept before it. A
        // node stored ahead of the neighbour that links it is lost even if that neighbour is later
        // kept.
        for (String id : allocated) {
            if (PassiveTreeCatalog.canAllocate(connected, id)) connected.add(id);
        }
        boolean changed = !connected.equals(allocated);
        allocated.clear();
        allocated.addAll(connected);
        return changed;
    }

    private static boolean hasSettlementNode(Iterable<String> allocated) {
        for (String id : allocated) {
            // Ids missing from the catalog are ignored.
            PassiveNode node = PassiveTreeCatalog.get(id);
            if (node != null && node.sector == PassiveNode.Sector.SETTLEMENT) return true;
        }
        return false;
    }

    @Override public CompoundNBT func_189551_b(CompoundNBT nbt) {
        nbt.func_74768_a("version", DATA_VERSION);
        // Writing catalogVersion 18 means the next load skips every migration branch.
        nbt.func_74768_a("catalogVersion", 18);
        ListNBT players = new ListNBT();
        for (Map.Entry<UUID, State> entry : this.players.entrySet()) {
            CompoundNBT tag = new CompoundNBT();
            tag.func_186854_a("id", entry.getKey());
            State s = entry.getValue();
            ListNBT nodes = new ListNBT();
            for (String id : s.allocated) nodes.add(StringNBT.func_229705_a_(id));
                tag.func_218657_a("nodes", nodes);
                tag.func_74768_a("revision", s.revision);
                tag.func_74757_a("freeResetUsed", s.freeResetUsed);
                tag.func_74768_a("paidResetCount", s.paidResetCount);
                tag.func_74757_a("resetPending", s.resetPending);
                // Always five slots, matching the size ActiveSnapshot and the load check use.
                int[] slots = new int[5];
                for (int slot = 0; slot < slots.length; slot++) {
                    slots[slot] = s.active.equippedAbilityId(slot);
                }
                // The array is indexed by networkId, so each networkId must lie in 0 to
                // values().length - 1.
                long[] cooldowns = new long[ActiveMasteryDefinition.values().length];
                for (ActiveMasteryDefinition ability : ActiveMasteryDefinition.values()) {
                    cooldowns[ability.networkId] = s.active.cooldownUntilMillis(ability);
                }
                tag.func_74783_a("activeSlots", slots);
                tag.func_74768_a("activeLoadoutRevision", s.active.loadoutRevision());
                tag.func_197644_a("activeCooldowns", cooldowns);
                tag.func_74772_a("activeLastSequence", s.active.lastIntentSequence());
            players.add(tag);
        }
        nbt.func_218657_a("players", players);
        return nbt;
    }
}
