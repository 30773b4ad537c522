/*
 * Holds one player's active-ability state: five hotbar slots of ability network ids (-1 means
 * empty), a cooldown end time per ability indexed by network id, a loadout revision and the last
 * accepted intent sequence. equip and beginIntent reject a caller whose expected revision differs
 * from the current one, and equip, clearLoadout and slot clearing all bump that revision. An
 * intent is accepted only with the exact next sequence number; anything else is treated as a
 * replay. Cooldowns are started explicitly, shortened per node, per sector or for all abilities in
 * capped steps, and the whole state can be rebuilt through restore.
 */
package ru.talrara.progression.passive;

import java.util.Arrays;
import java.util.HashSet;

public final class ActiveMasteryState {
    /**
     * Caps a single reduction call at 5 seconds, whatever amount is requested.
     */
    static final long MAX_COOLDOWN_REDUCTION_PER_PROC_MILLIS = 5_000L;

    public enum EquipResult {
        APPLIED,
        NO_CHANGE,
        STALE_LOADOUT,
        NOT_LEARNED
    }

    public enum IntentResult {
        READY,
        STALE_LOADOUT,
        REPLAYED,
        NOT_EQUIPPED,
        NOT_LEARNED,
        COOLDOWN
    }

    /**
     * The array length must match the bound of 5 checked in validSlot.
     */
    private final int[] equippedAbilityIds = new int[5];
    /**
     * Indexed directly by networkId, so every network id is assumed to lie in 0 to values().length
     * - 1.
     */
    private final long[] cooldownUntilMillis = new long[ActiveMasteryDefinition.values().length];
    private int loadoutRevision;
    private long lastIntentSequence;

    public ActiveMasteryState() {
        java.util.Arrays.fill(equippedAbilityIds, -1);
    }

    public int equippedAbilityId(int slot) {
        return validSlot(slot) ? equippedAbilityIds[slot] : -1;
    }

    public String equippedNodeId(int slot) {
        // When byNetworkId finds no ability, the empty string is returned instead of null.
        ActiveMasteryDefinition value = ActiveMasteryDefinition.byNetworkId(equippedAbilityId(slot));
        return value == null ? "" : value.nodeId;
    }

    /** Primary slot accessor. */
    public String equippedNodeId() {
        return equippedNodeId(0);
    }

    public int loadoutRevision() {
        return loadoutRevision;
    }

    public long cooldownUntilMillis(ActiveMasteryDefinition ability) {
        // A null ability reads as 0, the same as an ability that was never on cooldown.
        return ability == null ? 0L : cooldownUntilMillis[ability.networkId];
    }

    public long cooldownUntilMillis() {
        return cooldownUntilMillis(ActiveMasteryDefinition.byNetworkId(
            equippedAbilityId(0)));
    }

    public long lastIntentSequence() {
        return lastIntentSequence;
    }

    public EquipResult equip(int slot, ActiveMasteryDefinition ability, int expectedLoadoutRevision, boolean learnedActive) {
        // The revision check comes first, so a stale request reports STALE_LOADOUT even when its
        // slot or ability is also invalid.
        if (expectedLoadoutRevision != loadoutRevision) {
            return EquipResult.STALE_LOADOUT;
        }
        if (!validSlot(slot) || ability == null || !learnedActive) {
            return EquipResult.NOT_LEARNED;
        }
        // Re-equipping the same ability into the same slot leaves the revision unchanged.
        if (equippedAbilityIds[slot] == ability.networkId) {
            return EquipResult.NO_CHANGE;
        }
        // One spell may occupy only one hotbar slot. Move it instead of copying
        // it and letting every number key activate a different binding of it.
        for (int index = 0; index < equippedAbilityIds.length; index++) {
            if (index != slot && equippedAbilityIds[index] == ability.networkId) {
                equippedAbilityIds[index] = -1;
            }
        }
        equippedAbilityIds[slot] = ability.networkId;
        // Example: at revision 4, moving an ability from slot 0 into slot 2 empties slot 0 and
        // sets revision 5; a later call that still expects 4 gets STALE_LOADOUT.
        loadoutRevision++;
        return EquipResult.APPLIED;
    }

    public EquipResult equip(String nodeId, int expectedLoadoutRevision, boolean learnedActive) {
        // Always targets slot 0; if byNodeId yields null, a non-stale call returns NOT_LEARNED.
        return equip(
            0,
            ActiveMasteryDefinition.byNodeId(nodeId),
            expectedLoadoutRevision,
            learnedActive
        );
    }

    public IntentResult beginIntent(
        int slot,
        int expectedLoadoutRevision,
        long sequence,
        long nowMillis,
        boolean equippedStillLearned
    ) {
        if (expectedLoadoutRevision != loadoutRevision) {
            return IntentResult.STALE_LOADOUT;
        }
        // Only the exact successor is accepted: after 7, only 8 passes, and 7, 9 or 0 return
        // REPLAYED. At Long.MAX_VALUE the increment saturates, so MAX_VALUE keeps being accepted.
        if (sequence <= 0L || sequence != saturatingIncrement(lastIntentSequence)) {
            return IntentResult.REPLAYED;
        }
        // The sequence is consumed before the slot and cooldown checks, so NOT_EQUIPPED,
        // NOT_LEARNED and COOLDOWN outcomes still use up the number.
        lastIntentSequence = sequence;
        if (!validSlot(slot) || equippedAbilityIds[slot] < 0) {
            return IntentResult.NOT_EQUIPPED;
        }
        ActiveMasteryDefinition ability = ActiveMasteryDefinition.byNetworkId(equippedAbilityIds[slot]);
        // Clearing the slot also bumps the revision, so the caller's next request with the old
        // revision comes back stale.
        if (!equippedStillLearned || ability == null) {
            clearSlot(slot);
            return IntentResult.NOT_LEARNED;
        }
        // The cooldown end is exclusive: with an end of 10,000, now 9,999 gives COOLDOWN and
        // 10,000 gives READY. READY does not start a cooldown; startCooldown must be called
        // separately.
        return nowMillis < cooldownUntilMillis(ability) ? IntentResult.COOLDOWN : IntentResult.READY;
    }

    public IntentResult beginIntent(
        int expectedLoadoutRevision,
        long sequence,
        long nowMillis,
        boolean equippedStillLearned
    ) {
        return beginIntent(
            0,
            expectedLoadoutRevision,
            sequence,
            nowMillis,
            equippedStillLearned
        );
    }

    public void startCooldown(ActiveMasteryDefinition ability, long nowMillis, long durationMillis) {
        if (ability != null) {
            // Negative inputs count as zero and the sum saturates, so a huge duration becomes
            // Long.MAX_VALUE instead of wrapping negative. Any existing end is overwritten, even a
            // later one.
            cooldownUntilMillis[ability.networkId] =
                saturatingAdd(Math.max(0L, nowMillis), Math.max(0L, durationMillis));
        }
    }

    public void startCooldown(long nowMillis, long durationMillis) {
        startCooldown(
            ActiveMasteryDefinition.byNetworkId(equippedAbilityId(0)),
            nowMillis,
            durationMillis
        );
    }

    public long cooldownRemaining(ActiveMasteryDefinition ability, long nowMillis) {
        // Stored ends and the clamped now are both non-negative, so the subtraction cannot
        // overflow; an end already passed yields 0.
        return Math.max(0L, cooldownUntilMillis(ability) - Math.max(0L, nowMillis));
    }

    public long cooldownRemaining(long nowMillis) {
        return cooldownRemaining(
            ActiveMasteryDefinition.byNetworkId(equippedAbilityId(0)),
            nowMillis
        );
    }

    /**
     * Returns how many abilities actually changed.
     */
    int reduceCooldownsForNode(String nodeId, long nowMillis, long requestedMillis) {
        if (nodeId == null || requestedMillis <= 0L) {
            return 0;
        }
        long now = Math.max(0L, nowMillis);
        long reduction = Math.min(MAX_COOLDOWN_REDUCTION_PER_PROC_MILLIS, requestedMillis);

        int changed = 0;
        for (ActiveMasteryDefinition ability : ActiveMasteryDefinition.forNodeId(nodeId)) {
            long previous = cooldownUntilMillis[ability.networkId];
            if (previous <= now) {
                continue;
            }
            // A cooldown never drops below now. Example: now 1,000, end 4,000, request 10,000
            // capped to 5,000 gives max(1,000, -1,000) = 1,000, which ends it immediately.
            long updated = Math.max(now, previous - reduction);
            if (updated != previous) {
                cooldownUntilMillis[ability.networkId] = updated;
                changed++;
            }
        }
        return changed;
    }

    /** Reduces running cooldowns for spells owned by a sector.
     *  Cooldowns that have already expired are skipped. */
    int reduceCooldownsForSector(int sectorIndex, long nowMillis, long requestedMillis) {
        // Uses the same capped rule with a floor at now as reduceCooldownsForNode, selecting
        // abilities through forSector; a negative sector changes nothing.
        if (sectorIndex < 0 || requestedMillis <= 0L) {
            return 0;
        }
        long now = Math.max(0L, nowMillis);
        long reduction = Math.min(MAX_COOLDOWN_REDUCTION_PER_PROC_MILLIS, requestedMillis);
        int changed = 0;
        for (ActiveMasteryDefinition ability : ActiveMasteryDefinition.forSector(sectorIndex)) {
            long previous = cooldownUntilMillis[ability.networkId];
            if (previous <= now) {
                continue;
            }
            long updated = Math.max(now, previous - reduction);
            if (updated != previous) {
                cooldownUntilMillis[ability.networkId] = updated;
                changed++;
            }
        }
        return changed;
    }

    /** Reduces running cooldowns of every ability except the excluded one. */
    int reduceAllCooldownsExcept(ActiveMasteryDefinition excluded, long nowMillis, long requestedMillis) {
        if (requestedMillis <= 0L) {
            return 0;
        }
        long now = Math.max(0L, nowMillis);
        long reduction = Math.min(MAX_COOLDOWN_REDUCTION_PER_PROC_MILLIS, requestedMillis);
        int changed = 0;
        for (ActiveMasteryDefinition ability : ActiveMasteryDefinition.all()) {
            // A null excluded value matches no ability, so every running cooldown is reduced.
            if (ability == excluded) {
                continue;
            }
            long previous = cooldownUntilMillis[ability.networkId];
            if (previous <= now) {
                continue;
            }
            long updated = Math.max(now, previous - reduction);
            if (updated != previous) {
                cooldownUntilMillis[ability.networkId] = updated;
                changed++;
            }
        }
        return changed;
    }

    public void clearLoadout() {
        boolean occupied = false;
        for (int abilityId : equippedAbilityIds) {
            if (abilityId >= 0) {
                occupied = true;
                break;
            }
        }
        // The revision is bumped only when some slot was occupied, so clearing an empty loadout
        // does not invalidate pending requests.
        if (occupied) {
            java.util.Arrays.fill(equippedAbilityIds, -1);
            loadoutRevision++;
        }
    }

    private void clearSlot(int slot) {
        // Like clearLoadout, this bumps the revision only when something was actually removed.
        if (validSlot(slot) && equippedAbilityIds[slot] >= 0) {
            equippedAbilityIds[slot] = -1;
            loadoutRevision++;
        }
    }

    void restore(int[] equippedIds, int revision, long[] cooldowns, long sequence) {
        // Replaces the whole state without bumping the revision. A null or short equippedIds
        // leaves the remaining slots empty, and ids that byNetworkId rejects are dropped.
        java.util.Arrays.fill(equippedAbilityIds, -1);
        for (int slot = 0; slot < equippedAbilityIds.length; slot++) {
            int id = equippedIds != null && slot < equippedIds.length ? equippedIds[slot] : -1;
            if (ActiveMasteryDefinition.byNetworkId(id) != null) {
                equippedAbilityIds[slot] = id;
            }
        }
        // Only one hotbar binding per ability survives a restore. Later
        // duplicates lose their binding but keep their own cooldown.
        HashSet<Integer> seen = new HashSet<>();
        for (int slot = 0; slot < equippedAbilityIds.length; slot++) {
            int abilityId = equippedAbilityIds[slot];
            // Example: saved ids {3, 5, 3, -1, -1} keep ability 3 in slot 0 and empty slot 2.
            if (abilityId >= 0 && !seen.add(abilityId)) {
                equippedAbilityIds[slot] = -1;
            }
        }
        java.util.Arrays.fill(cooldownUntilMillis, 0L);
        if (cooldowns != null) {
            // Only the overlapping prefix is copied: a shorter saved array leaves the remaining
            // abilities with no cooldown, and negative ends become 0.
            for (int index = 0; index < Math.min(cooldowns.length, cooldownUntilMillis.length); index++) {
                cooldownUntilMillis[index] = Math.max(0L, cooldowns[index]);
            }
        }
        // A negative saved revision or sequence is clamped to 0.
        loadoutRevision = Math.max(0, revision);
        lastIntentSequence = Math.max(0L, sequence);
    }

    /** Restores a single ability into the primary slot. */
    void restore(String nodeId, int revision, long cooldown, long sequence) {
        ActiveMasteryDefinition ability = ActiveMasteryDefinition.byNodeId(nodeId);
        // Slots 1 to 4 end up empty, because the full restore treats missing entries as -1.
        int[] equipped = {ability == null ? -1 : ability.networkId, -1};
        // Every other ability's cooldown is reset to 0.
        long[] cooldowns = new long[ActiveMasteryDefinition.values().length];
        if (ability != null) {
            cooldowns[ability.networkId] = cooldown;
        }
        restore(equipped, revision, cooldowns, sequence);
    }

    private static boolean validSlot(int slot) {
        return slot >= 0 && slot < 5;
    }

    private static long saturatingIncrement(long value) {
        return value == Long.MAX_VALUE ? Long.MAX_VALUE : value + 1L;
    }

    private static long saturatingAdd(long left, long right) {
        // Testing MAX - left < right detects overflow without causing it, which holds when both
        // values are non-negative. Example: left MAX-10 and right 20 gives 10 < 20, so the result
        // is MAX.
        return Long.MAX_VALUE - left < right ? Long.MAX_VALUE : left + right;
    }
}
