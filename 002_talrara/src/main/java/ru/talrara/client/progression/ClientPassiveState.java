/*
 * Keeps the client's copy of the passive-tree and mastery state as one immutable Snapshot in a
 * volatile field, replaced whole on every change. request() flags the current snapshot as loading
 * and asks ProgressionNetwork for fresh data. The accept overloads all funnel into the widest one,
 * which builds a new snapshot and then tells a matching open progression screen to refresh.
 * acceptActiveResult() swaps in a copy with a new last ability result, and reset() goes back to
 * the loading defaults. Snapshot pads or trims every array it receives to a fixed length, so its
 * getters index into arrays of known size.
 */
package ru.talrara.client.progression;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;

import ru.talrara.client.ClientGameClock;
import ru.talrara.progression.passive.ActiveMasteryDefinition;
import ru.talrara.progression.passive.ProgressionNetwork;

/** Client-side cache for the server-authoritative passive-tree snapshot. */
public final class ClientPassiveState {

    /**
     * Volatile so a thread calling get() sees the latest replacement; snapshots are never changed
     * in place, only replaced.
     */
    private static volatile Snapshot snapshot = Snapshot.loading();

    private ClientPassiveState() {}

    /**
     * Old values stay readable while the reply is pending; only the loading flag turns true until
     * accept() installs a new snapshot.
     */
    public static void request() {
        snapshot = snapshot.asLoading();
        ProgressionNetwork.request();
    }

    public static void accept(long glory, int level, long toNext, int points, int rev,
                              int resetCost, boolean freeReset, List<String> nodeIds, int equippedActiveId,
                              int loadoutRevision, long cooldownRemainingMillis, long lastActiveSequence) {
        // Single-slot form: the one ability goes into slot 0 with -1 in slot 1, and its cooldown
        // into slot 0 with 0 in slot 1; the constructor later pads both arrays to five slots with
        // the same fallbacks.
        accept(glory, level, toNext, points, rev, resetCost, freeReset, nodeIds,
                new int[]{equippedActiveId, -1}, loadoutRevision, new long[]{cooldownRemainingMillis, 0L},
                lastActiveSequence);
    }

    /**
     * Fills every mastery field with neutral defaults: no primary or secondary school (-1), no
     * school-change wait, six zeroed school XP and rank entries, zero rune masks, -1 selected rune
     * and rank 1 for each ability, no great-trial bits, mastery revision 0 and mob glory left
     * enabled.
     */
    public static void accept(long glory, int level, long toNext, int points, int rev,
                              int resetCost, boolean freeReset, List<String> nodeIds,
                              int[] equippedActiveIds, int loadoutRevision, long[] cooldownRemainingMillis,
                              long lastActiveSequence) {
        accept(glory, level, toNext, points, rev, resetCost, freeReset, nodeIds, equippedActiveIds,
                loadoutRevision, cooldownRemainingMillis, lastActiveSequence, -1, -1, 0L,
                new int[6], new int[6],
                new int[ActiveMasteryDefinition.values().length], emptyRunes(),
                baseAbilityRanks(), 0, 0, false);
    }

    public static void accept(long glory, int level, long toNext, int points, int rev,
                              int resetCost, boolean freeReset, List<String> nodeIds,
                              int[] equippedActiveIds, int loadoutRevision, long[] cooldownRemainingMillis,
                              long lastActiveSequence, int primarySchool, int secondarySchool,
                              long schoolChangeRemainingMillis, int[] schoolXp, int[] schoolRanks,
                              int[] unlockedRunes, int[] selectedRunes, int[] abilityRanks,
                              int greatTrialMask, int masteryRevision, boolean mobGloryDisabled) {
        // lastActiveResult is carried over from the previous snapshot because no accept overload
        // takes it; node ids go into an ordered set, so a duplicate id counts once toward
        // unspent(), and cooldowns become absolute deadlines here.
        snapshot = new Snapshot(false, glory, level, toNext, points, rev, resetCost, freeReset,
                Collections.unmodifiableSet(new LinkedHashSet<>(nodeIds)), equippedActiveIds, loadoutRevision,
                deadlines(cooldownRemainingMillis), lastActiveSequence, snapshot.lastActiveResult,
                primarySchool, secondarySchool, schoolChangeRemainingMillis, schoolXp, schoolRanks,
                unlockedRunes, selectedRunes, abilityRanks, greatTrialMask, masteryRevision,
                mobGloryDisabled);
        // The new snapshot is already published before any screen is notified, so
        // snapshotUpdated() reads the new values.
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71462_r instanceof ProgressionSummaryScreen) {
            ((ProgressionSummaryScreen) minecraft.field_71462_r).snapshotUpdated();
        }
        if (minecraft.field_71462_r instanceof PassiveTreeScreen) {
            ((PassiveTreeScreen) minecraft.field_71462_r).snapshotUpdated();
        }
        if (minecraft.field_71462_r instanceof ActiveSkillsScreen) {
            ((ActiveSkillsScreen) minecraft.field_71462_r).snapshotUpdated();
        }
        if (minecraft.field_71462_r instanceof MasterySchoolsScreen) {
            ((MasterySchoolsScreen) minecraft.field_71462_r).snapshotUpdated();
        }
        if (minecraft.field_71462_r instanceof TalentWeavesScreen) {
            ((TalentWeavesScreen) minecraft.field_71462_r).snapshotUpdated();
        }
    }

    public static Snapshot get() {
        return snapshot;
    }

    /**
     * Replaces only the last ability result, keeping every other field and the loading flag, then
     * shows feedback for the same result code.
     */
    public static void acceptActiveResult(int result) {
        snapshot = snapshot.withActiveResult(result);
        ActiveMasteryFeedback.show(result);
    }

    /** Remove every client-side assumption about the previous session. */
    public static void reset() {
        // Restores the Snapshot.loading() defaults, which also drops the last active result back
        // to -1.
        snapshot = Snapshot.loading();
    }

    /** Converts remaining cooldowns into absolute client-clock deadlines, saturating on overflow. */
    private static long[] deadlines(long[] remaining) {
        // Example: now 1000 and remaining {500, 0, -3} give {1500, 0, 0, 0, 0}; negatives clamp to
        // 0, and missing slots or a null array give 0, which means no cooldown.
        long now = ClientGameClock.nowMillis();
        // Five entries, matching the slots Snapshot.validSlot accepts; extra input entries are
        // ignored.
        long[] result = new long[5];
        for (int slot = 0; slot < result.length; slot++) {
            long value = remaining == null || slot >= remaining.length ? 0L
                    : Math.max(0L, remaining[slot]);
            result[slot] = value == 0L ? 0L
                    : Long.MAX_VALUE - now >= value ? now + value : Long.MAX_VALUE;
        }
        return result;
    }

    /**
     * One entry per ActiveMasteryDefinition value, set to -1, the same value selectedRune()
     * returns for an unknown ability id.
     */
    private static int[] emptyRunes() {
        int[] result = new int[ActiveMasteryDefinition.values().length];
        Arrays.fill(result, -1);
        return result;
    }

    /**
     * Rank 1 is the base rank: spentTechniquePoints() counts only the ranks above it.
     */
    private static int[] baseAbilityRanks() {
        int[] result = new int[ActiveMasteryDefinition.values().length];
        Arrays.fill(result, 1);
        return result;
    }

    /**
     * The constructor copies every array into a new one of fixed length, so later changes to a
     * caller's arrays do not reach the snapshot, and each getter returns the padding value for an
     * index outside its array.
     */
    public static final class Snapshot {
        public final boolean loading;
        public final long glory;
        public final int level;
        public final long toNext;
        public final int earnedPoints;
        public final int revision;
        public final int resetCost;
        public final boolean freeReset;
        public final boolean mobGloryDisabled;
        public final Set<String> allocated;
        /**
         * Five ability slots, -1 where nothing is equipped.
         */
        private final int[] equippedActiveIds;
        public final int loadoutRevision;
        /**
         * Absolute client-clock deadlines in milliseconds per slot, 0 where there is no cooldown.
         */
        private final long[] activeCooldownUntilMillis;
        public final long lastActiveSequence;
        public final int lastActiveResult;
        public final int primarySchool;
        public final int secondarySchool;
        public final int greatTrialMask;
        public final int masteryRevision;
        public final long schoolChangeRemainingMillis;
        private final int[] schoolXp;
        private final int[] schoolRanks;
        /**
         * This and the next two arrays are indexed by ability id and sized to the
         * ActiveMasteryDefinition count.
         */
        private final int[] unlockedRuneMasks;
        private final int[] selectedRunes;
        private final int[] abilityRanks;

        private Snapshot(boolean loading, long glory, int level, long toNext, int earnedPoints, int revision,
                         int resetCost, boolean freeReset, Set<String> allocated,
                         int[] equippedActiveIds, int loadoutRevision, long[] activeCooldownUntilMillis,
                         long lastActiveSequence, int lastActiveResult, int primarySchool,
                         int secondarySchool, long schoolChangeRemainingMillis,
                         int[] schoolXp, int[] schoolRanks, int[] unlockedRunes, int[] selectedRunes,
                         int[] abilityRanks, int greatTrialMask, int masteryRevision,
                         boolean mobGloryDisabled) {
            this.loading = loading;
            this.glory = glory;
            this.level = level;
            this.toNext = toNext;
            this.earnedPoints = earnedPoints;
            this.revision = revision;
            this.resetCost = resetCost;
            this.freeReset = freeReset;
            this.allocated = allocated;
            this.equippedActiveIds = slots(equippedActiveIds, -1);
            this.loadoutRevision = loadoutRevision;
            this.activeCooldownUntilMillis = slots(activeCooldownUntilMillis, 0L);
            this.lastActiveSequence = lastActiveSequence;
            this.lastActiveResult = lastActiveResult;
            this.primarySchool = primarySchool;
            this.secondarySchool = secondarySchool;
            // Negative waits clamp to 0, as does a negative mastery revision below.
            this.schoolChangeRemainingMillis = Math.max(0L, schoolChangeRemainingMillis);
            // Short arrays are padded and long ones cut: schoolXp {5, 9} becomes {5, 9, 0, 0, 0,
            // 0}.
            this.schoolXp = fixed(schoolXp, 6, 0);
            this.schoolRanks = fixed(schoolRanks, 6, 0);
            this.unlockedRuneMasks = fixed(unlockedRunes, ActiveMasteryDefinition.values().length, 0);
            this.selectedRunes = fixed(selectedRunes, ActiveMasteryDefinition.values().length, -1);
            this.abilityRanks = fixed(abilityRanks, ActiveMasteryDefinition.values().length, 1);
            // Only the low four bits are kept, so 0x13 becomes 0x3.
            this.greatTrialMask = greatTrialMask & 0xf;
            this.masteryRevision = Math.max(0, masteryRevision);
            this.mobGloryDisabled = mobGloryDisabled;
        }

        /**
         * Starting state before any server reply: level 1, free reset set, nothing allocated,
         * empty slots, and the same mastery defaults as the shorter accept overload, with
         * lastActiveResult -1.
         */
        static Snapshot loading() {
            return new Snapshot(true, 0L, 1, 0L, 0, 0, 0, true, Collections.emptySet(),
                    filledSlots(-1), 0, new long[5], 0L, -1,
                    -1, -1, 0L, new int[6], new int[6],
                    new int[ActiveMasteryDefinition.values().length], emptyRunes(),
                    baseAbilityRanks(), 0, 0, false);
        }

        /**
         * Its own arrays are passed in and copied again by the constructor, so the two snapshots
         * share no array.
         */
        Snapshot asLoading() {
            return new Snapshot(true, glory, level, toNext, earnedPoints, revision, resetCost,
                    freeReset, allocated, equippedActiveIds, loadoutRevision,
                    activeCooldownUntilMillis, lastActiveSequence, lastActiveResult, primarySchool,
                    secondarySchool, schoolChangeRemainingMillis, schoolXp, schoolRanks,
                    unlockedRuneMasks, selectedRunes, abilityRanks, greatTrialMask, masteryRevision,
                    mobGloryDisabled);
        }

        Snapshot withActiveResult(int result) {
            return new Snapshot(loading, glory, level, toNext, earnedPoints, revision, resetCost,
                    freeReset, allocated, equippedActiveIds, loadoutRevision,
                    activeCooldownUntilMillis, lastActiveSequence, result, primarySchool,
                    secondarySchool, schoolChangeRemainingMillis, schoolXp, schoolRanks,
                    unlockedRuneMasks, selectedRunes, abilityRanks, greatTrialMask, masteryRevision,
                    mobGloryDisabled);
        }

        /**
         * Clamped at 0: 5 earned points with 7 allocated nodes give 0 rather than -2.
         */
        public int unspent() {
            return Math.max(0, earnedPoints - allocated.size());
        }

        public int equippedActiveId(int slot) {
            return validSlot(slot) ? equippedActiveIds[slot] : -1;
        }

        public long activeCooldownUntilMillis(int slot) {
            return validSlot(slot) ? activeCooldownUntilMillis[slot] : 0L;
        }

        /**
         * Negative ids never match, so the -1 held by empty slots is never reported as equipped.
         */
        public boolean hasEquipped(int abilityId) {
            if (abilityId < 0) return false;
            for (int equipped : equippedActiveIds) {
                if (equipped == abilityId) {
                    return true;
                }
            }
            return false;
        }

        public int schoolXp(int ordinal) {
            return ordinal >= 0 && ordinal < schoolXp.length ? schoolXp[ordinal] : 0;
        }

        public int schoolRank(int ordinal) {
            return ordinal >= 0 && ordinal < schoolRanks.length ? schoolRanks[ordinal] : 0;
        }

        /**
         * Great-trial bit 2 raises the secondary school's rank by 5, capped at 20: rank 3 reads as
         * 8 and rank 17 as 20; any other school reads its stored rank.
         */
        public int effectiveSchoolRank(int ordinal) {
            int rank = schoolRank(ordinal);
            return (greatTrialMask & 2) != 0
                    && ordinal == secondarySchool
                    ? Math.min(20, rank + 5)
                    : rank;
        }

        public int unlockedRuneMask(int abilityId) {
            return abilityId >= 0 && abilityId < unlockedRuneMasks.length
                    ? unlockedRuneMasks[abilityId] : 0;
        }

        public int selectedRune(int abilityId) {
            return abilityId >= 0 && abilityId < selectedRunes.length
                    ? selectedRunes[abilityId] : -1;
        }

        public int abilityRank(int abilityId) {
            return abilityId >= 0 && abilityId < abilityRanks.length ? abilityRanks[abilityId] : 1;
        }

        /**
         * Each rank above the base of 1 costs one point: ranks {1, 3, 2} spend 3; ranks below 1
         * count as 0.
         */
        public int spentTechniquePoints() {
            int spent = 0;
            for (int rank : abilityRanks) {
                spent += Math.max(0, rank - 1);
            }
            return spent;
        }

        /**
         * One point per 40 levels, with the level capped at 800, so at most 20: level 250 gives 6
         * and level 1000 gives 20, minus spent points and floored at 0.
         */
        public int availableTechniquePoints() {
            return Math.max(0, Math.min(20,
                    Math.min(800, level) / 40) - spentTechniquePoints());
        }

        private static boolean validSlot(int slot) {
            return slot >= 0 && slot < 5;
        }

        /**
         * Copies up to five entries from source over a five-slot array prefilled with fallback; a
         * null source leaves every slot at fallback.
         */
        private static int[] slots(int[] source, int fallback) {
            int[] result = filledSlots(fallback);
            if (source != null) {
                System.arraycopy(source, 0, result, 0, Math.min(result.length, source.length));
            }
            return result;
        }

        private static long[] slots(long[] source, long fallback) {
            long[] result = new long[5];
            Arrays.fill(result, fallback);
            if (source != null) {
                System.arraycopy(source, 0, result, 0, Math.min(result.length, source.length));
            }
            return result;
        }

        private static int[] filledSlots(int fallback) {
            int[] result = new int[5];
            Arrays.fill(result, fallback);
            return result;
        }

        /**
         * Works like slots() for any size: missing entries take fallback and extra ones are
         * dropped.
         */
        private static int[] fixed(int[] source, int size, int fallback) {
            int[] result = new int[size];
            Arrays.fill(result, fallback);
            if (source != null) {
                System.arraycopy(source, 0, result, 0, Math.min(size, source.length));
            }
            return result;
        }
    }
}
