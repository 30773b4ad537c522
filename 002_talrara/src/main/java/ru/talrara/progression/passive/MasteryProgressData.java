/*
 * Tracks each player's mastery progress inside world saved data: the chosen primary and secondary
 * schools, per-school XP and trial bits, per-ability rune unlocks, selections and ranks,
 * great-trial bits, and a set of applied operation ids. Mutators validate their arguments and,
 * except resetAbilityRanks, create a State on first use. They then guard with either a
 * caller-supplied revision (stale requests fail) or an operation id (replays return DUPLICATE),
 * change the state, bump revision and call func_76185_a. Readers derive snapshots, ranks, power,
 * cooldown and duration from the same State through rank(). The tag-reading override clamps every
 * stored value back into range using the same keys the writing override emits.
 */
package ru.talrara.progression.passive;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.StringNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;

public final class MasteryProgressData extends WorldSavedData {
    private static final String DATA_NAME = "talrara_mastery_progress";
    private static final int DATA_VERSION = 2;
    /**
     * Schools are plain indexes 0 to 5, checked by validSchool.
     */
    private static final int SCHOOL_COUNT = 6;
    /**
     * Per-ability arrays are sized by this count and indexed by ability.networkId.
     */
    private static final int ABILITY_COUNT = ActiveMasteryDefinition.values().length;
    /**
     * School rank is xp / 200 capped at 20, so the 4000 XP maximum gives rank 20, and each 1000-XP
     * tier spans five ranks.
     */
    private static final int XP_PER_RANK = 200;
    private static final int XP_PER_TIER = 1000;
    private static final int MAX_SCHOOL_XP = 4000;
    public static final int MAX_ABILITY_RANK = 5;
    /**
     * Once a player has stored this many operation ids, every id-guarded mutator returns LOCKED.
     */
    private static final int MAX_OPERATIONS_PER_PLAYER = 32768;
    public static final long SCHOOL_CHANGE_COOLDOWN_MILLIS = 24L * 60L * 60L * 1000L;

    /**
     * APPLIED changed state, DUPLICATE repeated an operation or value, INVALID failed argument
     * checks, LOCKED failed a gate, CAPPED awarded nothing, STALE had a revision mismatch.
     */
    public enum Result { APPLIED, DUPLICATE, INVALID, LOCKED, CAPPED, STALE }

    /**
     * Mutable per-player record; -1 means no school or no rune selected, ability ranks start at 1,
     * and revision counts applied changes.
     */
    private static final class State {
        int primary = -1;
        int secondary = -1;
        long lastSchoolChangeMillis;
        final int[] schoolXp = new int[SCHOOL_COUNT];
        /**
         * Bits 0 to 3 mark school trial tiers 1 to 4.
         */
        final int[] schoolTrialMask = new int[SCHOOL_COUNT];
        /**
         * Bits 0 to 2 mark unlocked rune variants 0 to 2.
         */
        final int[] unlockedRuneMask = new int[ABILITY_COUNT];
        final int[] selectedRune = new int[ABILITY_COUNT];
        final int[] abilityRank = new int[ABILITY_COUNT];
        int greatTrialMask;
        int revision;
        /**
         * Insertion order is kept, so the written list stays stable and the read-time cap keeps
         * the earliest ids.
         */
        final Set<String> appliedOperations = new LinkedHashSet<>();
        State() { Arrays.fill(selectedRune, -1); Arrays.fill(abilityRank, 1); }
    }

    /**
     * Read-only view whose arrays are copies, so editing them never touches the live State.
     */
    public static final class Snapshot {
        public final int primary;
        public final int secondary;
        public final int revision;
        public final int greatTrialMask;
        public final long schoolChangeRemainingMillis;
        public final int[] schoolXp;
        public final int[] schoolRanks;
        public final int[] schoolTrialMasks;
        public final int[] unlockedRuneMasks;
        public final int[] selectedRunes;
        public final int[] abilityRanks;

        /**
         * A missing state produces the same defaults a fresh State holds.
         */
        Snapshot(State state, long nowMillis) {
            primary = state == null ? -1 : state.primary;
            secondary = state == null ? -1 : state.secondary;
            revision = state == null ? 0 : state.revision;
            greatTrialMask = state == null ? 0 : state.greatTrialMask;
            // Time left on the school-change cooldown; a change at t=1000 read at t=3601000 leaves
            // 86400000 - 3600000 = 82800000 ms.
            schoolChangeRemainingMillis = state == null ? 0L
                    : Math.max(0L, state.lastSchoolChangeMillis + SCHOOL_CHANGE_COOLDOWN_MILLIS - Math.max(0L, nowMillis));
            schoolXp = state == null ? new int[SCHOOL_COUNT] : state.schoolXp.clone();
            schoolTrialMasks = state == null ? new int[SCHOOL_COUNT] : state.schoolTrialMask.clone();
            unlockedRuneMasks = state == null ? new int[ABILITY_COUNT] : state.unlockedRuneMask.clone();
            selectedRunes = state == null ? emptyRunes() : state.selectedRune.clone();
            abilityRanks = state == null ? baseAbilityRanks() : state.abilityRank.clone();
            // School ranks are not stored; they are derived from XP and trial bits through rank().
            schoolRanks = new int[SCHOOL_COUNT];
            for (int sector = 0; sector < SCHOOL_COUNT; sector++) {
                schoolRanks[sector] = rank(schoolXp[sector], schoolTrialMasks[sector]);
            }
        }

        /**
         * Takes values as given, clamping only revision, the great-trial bits and the remaining
         * time, and does not recompute ranks.
         */
        private Snapshot(int primary, int secondary, long schoolChangeRemainingMillis, int[] schoolXp,
                         int[] schoolRanks, int[] unlockedRuneMasks, int[] selectedRunes, int greatTrialMask, int revision,
                         int[] schoolTrialMasks, int[] abilityRanks) {
            this.primary = primary;
            this.secondary = secondary;
            this.revision = Math.max(0, revision);
            this.greatTrialMask = greatTrialMask & 0x0F;
            this.schoolChangeRemainingMillis = Math.max(0L, schoolChangeRemainingMillis);
            this.schoolXp = schoolXp.clone();
            this.schoolRanks = schoolRanks.clone();
            this.unlockedRuneMasks = unlockedRuneMasks.clone();
            this.selectedRunes = selectedRunes.clone();
            this.schoolTrialMasks = schoolTrialMasks.clone();
            this.abilityRanks = abilityRanks.clone();
        }

        private static int[] emptyRunes() { final int[] result = new int[ABILITY_COUNT]; Arrays.fill(result, -1); return result; }
        private static int[] baseAbilityRanks() { final int[] result = new int[ABILITY_COUNT]; Arrays.fill(result, 1); return result; }
    }

    private final Map<UUID, State> players = new LinkedHashMap<>();

    public MasteryProgressData() { super(DATA_NAME); }

    public static MasteryProgressData get(MinecraftServer server) {
        final ServerWorld world = server.func_241755_D_();
        return world.func_217481_x().func_215752_a(MasteryProgressData::new, DATA_NAME);
    }

    public Snapshot snapshot(UUID playerId, long nowMillis) {
        return new Snapshot(players.get(playerId), nowMillis);
    }

    /**
     * Rebuilds a snapshot from separately received values; the temporary State supplies ability
     * ranks clamped to 1..5 and the trial-mask array, and the remaining fields go through the
     * private constructor.
     */
    static Snapshot clientSnapshot(int primary, int secondary, long schoolChangeRemaining, int[] schoolXp, int[] schoolRanks,
                                   int[] runeMasks, int[] selectedRunes, int[] abilityRanks, int greatTrialMask, int revision) {
        final State state = new State();
        state.primary = primary;
        state.secondary = secondary;
        // Only the overlapping prefix is copied, so shorter arrays leave the State defaults in the
        // tail.
        System.arraycopy(schoolXp, 0, state.schoolXp, 0, Math.min(SCHOOL_COUNT, schoolXp.length));
        System.arraycopy(runeMasks, 0, state.unlockedRuneMask, 0, Math.min(ABILITY_COUNT, runeMasks.length));
        System.arraycopy(selectedRunes, 0, state.selectedRune, 0, Math.min(ABILITY_COUNT, selectedRunes.length));
        copySanitized(abilityRanks, state.abilityRank, 1, MAX_ABILITY_RANK);
        state.greatTrialMask = greatTrialMask & 0x0F;
        state.revision = Math.max(0, revision);
        // The time passed here does not matter because the remaining cooldown is supplied directly
        // below.
        final Snapshot computed = new Snapshot(state, 0L);
        return new Snapshot(primary, secondary, schoolChangeRemaining, schoolXp, schoolRanks, runeMasks,
                selectedRunes, greatTrialMask, revision, computed.schoolTrialMasks, state.abilityRank);
    }

    /**
     * Revision-guarded; raising rank r to r+1 needs school rank at least r*5 and one unspent
     * technique point.
     */
    public Result upgradeAbility(UUID playerId, ActiveMasteryDefinition ability, int heroLevel, int expectedRevision) {
        if (playerId == null || ability == null || heroLevel < 1) return Result.INVALID;
        final State state = players.computeIfAbsent(playerId, ignored -> new State());
        if (expectedRevision != state.revision) return Result.STALE;
        final int current = state.abilityRank[ability.networkId];
        if (current >= MAX_ABILITY_RANK) return Result.CAPPED;
        // The ability's school gates rank growth: rank 1 to 2 needs school rank 5, and rank 4 to 5
        // needs 20.
        if (rank(state.schoolXp[ability.sectorIndex()], state.schoolTrialMask[ability.sectorIndex()]) < current * 5) return Result.LOCKED;
        // Example: hero level 120 earns 3 points, and ranks 2 and 3 on two abilities spend 1 + 2 =
        // 3, leaving 0, so the upgrade is LOCKED.
        final int available = techniquePointsEarned(heroLevel) - spentTechniquePoints(state);
        if (available < 1) return Result.LOCKED;
        state.abilityRank[ability.networkId] = current + 1;
        state.revision++;
        func_76185_a();
        return Result.APPLIED;
    }

    /**
     * Unknown players and a null ability read as the base rank 1.
     */
    public int abilityRank(UUID playerId, ActiveMasteryDefinition ability) {
        final State state = players.get(playerId);
        return state == null || ability == null ? 1 : state.abilityRank[ability.networkId];
    }

    public static int techniquePointsEarned(int heroLevel) {
        // One point per 40 levels, capped at 20 points from level 800; level 95 gives 2 and level
        // 1000 gives 20.
        return Math.max(0, Math.min(20, Math.min(800, heroLevel) / 40));
    }

    public int availableTechniquePoints(UUID playerId, int heroLevel) {
        final State state = players.get(playerId);
        // Clamped at zero so an overspent player reads 0 rather than a negative count.
        return Math.max(0, techniquePointsEarned(heroLevel) - (state == null ? 0 : spentTechniquePoints(state)));
    }

    /**
     * Does not create a State and bumps revision only when at least one rank was above 1, so a
     * no-op reset leaves pending revisions valid.
     */
    public boolean resetAbilityRanks(UUID playerId) {
        final State state = players.get(playerId);
        if (state == null) return false;
        boolean changed = false;
        for (int ability = 0; ability < state.abilityRank.length; ability++) {
            if (state.abilityRank[ability] != 1) {
                state.abilityRank[ability] = 1;
                changed = true;
            }
        }
        if (changed) {
            state.revision++;
            func_76185_a();
        }
        return changed;
    }

    /**
     * Order matters: the same pair returns DUPLICATE before the cooldown is checked, so repeating
     * the current choice never reports LOCKED.
     */
    public Result selectSchools(UUID playerId, int primary, int secondary, int expectedRevision, long nowMillis) {
        if (playerId == null || !validSchool(primary) || !validSchool(secondary) || primary == secondary) {
            return Result.INVALID;
        }
        final State state = players.computeIfAbsent(playerId, ignored -> new State());
        if (expectedRevision != state.revision) return Result.STALE;
        if (state.primary == primary && state.secondary == secondary) return Result.DUPLICATE;
        final long now = Math.max(0L, nowMillis);
        // A stored time of 0 counts as never changed, so the first choice is never locked.
        if (state.lastSchoolChangeMillis > 0L && now < state.lastSchoolChangeMillis + SCHOOL_CHANGE_COOLDOWN_MILLIS) {
            return Result.LOCKED;
        }
        state.primary = primary;
        state.secondary = secondary;
        state.lastSchoolChangeMillis = now;
        state.revision++;
        func_76185_a();
        return Result.APPLIED;
    }

    public Result awardSchoolXp(UUID playerId, int school, int baseAmount, String operationId) {
        if (playerId == null || !validSchool(school) || baseAmount < 1 || baseAmount > XP_PER_TIER
                || !validOperation(operationId)) return Result.INVALID;
        final State state = players.computeIfAbsent(playerId, ignored -> new State());
        // Primary school earns full XP, secondary 60%, any other school nothing and is LOCKED.
        final int factor = school == state.primary ? 100 : school == state.secondary ? 60 : 0;
        if (factor == 0) return Result.LOCKED;
        // Example: base 7 on the secondary school gives 7*60/100 = 4; base 1 gives 0, raised to
        // the minimum of 1.
        return awardSchoolXpExact(state, school, Math.max(1, baseAmount * factor / 100), operationId);
    }

    /**
     * Package-level variant that skips the primary/secondary factor and awards the amount as
     * given.
     */
    Result awardSchoolXpExact(UUID playerId, int school, int amount, String operationId) {
        if (playerId == null || !validSchool(school) || amount < 1 || amount > XP_PER_TIER
                || !validOperation(operationId)) return Result.INVALID;
        return awardSchoolXpExact(players.computeIfAbsent(playerId, ignored -> new State()), school, amount, operationId);
    }

    /**
     * Shared tail of both award paths; the operation id is what makes repeated awards harmless.
     */
    private Result awardSchoolXpExact(State state, int school, int amount, String operationId) {
        if (state.appliedOperations.contains(operationId)) return Result.DUPLICATE;
        if (state.appliedOperations.size() >= MAX_OPERATIONS_PER_PLAYER) return Result.LOCKED;
        int tierCap = MAX_SCHOOL_XP;
        // The cap is the first tier whose trial is missing; trial mask 0b0011 lacks tier 3, so XP
        // stops at 3000.
        for (int tier = 1; tier <= 4; tier++) {
            if ((state.schoolTrialMask[school] & (1 << (tier - 1))) == 0) {
                tierCap = tier * XP_PER_TIER;
                break;
            }
        }
        final int before = state.schoolXp[school];
        // before is at most 4000 and amount at most 1000, so the sum cannot overflow.
        state.schoolXp[school] = Math.min(tierCap, Math.min(MAX_SCHOOL_XP, before + amount));
        // The id is recorded and revision bumped even when nothing was added, so a CAPPED award
        // still consumes its operation id.
        state.appliedOperations.add(operationId);
        state.revision++;
        func_76185_a();
        return state.schoolXp[school] == before ? Result.CAPPED : Result.APPLIED;
    }

    /**
     * Trials must be taken in tier order and need XP at the tier's cap, tier * 1000.
     */
    public Result completeSchoolTrial(UUID playerId, int school, int tier, String operationId) {
        if (playerId == null || !validSchool(school) || tier < 1 || tier > 4 || !validOperation(operationId)) {
            return Result.INVALID;
        }
        final State state = players.computeIfAbsent(playerId, ignored -> new State());
        if (state.appliedOperations.contains(operationId)) return Result.DUPLICATE;
        if (state.appliedOperations.size() >= MAX_OPERATIONS_PER_PLAYER) return Result.LOCKED;
        final int bit = 1 << (tier - 1);
        // Repeating an already completed tier with a new operation id is also DUPLICATE and
        // records nothing.
        if ((state.schoolTrialMask[school] & bit) != 0) return Result.DUPLICATE;
        // For tier 3, bit is 0b100 and previousMask 0b011, so tiers 1 and 2 must be done and XP
        // must reach 3000.
        final int previousMask = bit - 1;
        if ((state.schoolTrialMask[school] & previousMask) != previousMask
                || state.schoolXp[school] < tier * XP_PER_TIER) {
            return Result.LOCKED;
        }
        state.schoolTrialMask[school] |= bit;
        state.appliedOperations.add(operationId);
        state.revision++;
        func_76185_a();
        return Result.APPLIED;
    }

    /**
     * Operation-guarded; variants 0, 1 and 2 need school rank 5, 10 and 15 in the ability's
     * school.
     */
    public Result unlockRune(UUID playerId, ActiveMasteryDefinition ability, int variant, String operationId) {
        if (playerId == null || ability == null || variant < 0 || variant > 2 || !validOperation(operationId)) {
            return Result.INVALID;
        }
        final State state = players.computeIfAbsent(playerId, ignored -> new State());
        if (state.appliedOperations.contains(operationId)) return Result.DUPLICATE;
        if (state.appliedOperations.size() >= MAX_OPERATIONS_PER_PLAYER) return Result.LOCKED;
        final int requiredRank = (variant + 1) * 5;
        // The rank gate runs before the already-unlocked check, so a player whose rank fell below
        // the gate gets LOCKED even for an unlocked variant.
        if (rank(state.schoolXp[ability.sectorIndex()], state.schoolTrialMask[ability.sectorIndex()]) < requiredRank) {
            return Result.LOCKED;
        }
        final int bit = 1 << variant;
        if ((state.unlockedRuneMask[ability.networkId] & bit) != 0) return Result.DUPLICATE;
        state.unlockedRuneMask[ability.networkId] |= bit;
        state.appliedOperations.add(operationId);
        state.revision++;
        func_76185_a();
        return Result.APPLIED;
    }

    /**
     * Revision-guarded; variant -1 clears the selection without an unlock check.
     */
    public Result selectRune(UUID playerId, ActiveMasteryDefinition ability, int variant, int expectedRevision) {
        if (playerId == null || ability == null || variant < -1 || variant > 2) return Result.INVALID;
        final State state = players.computeIfAbsent(playerId, ignored -> new State());
        if (expectedRevision != state.revision) return Result.STALE;
        if (variant >= 0 && (state.unlockedRuneMask[ability.networkId] & (1 << variant)) == 0) return Result.LOCKED;
        if (state.selectedRune[ability.networkId] == variant) return Result.DUPLICATE;
        state.selectedRune[ability.networkId] = variant;
        state.revision++;
        func_76185_a();
        return Result.APPLIED;
    }

    /**
     * Great trials must be completed in order 1 to 4, each needing every lower bit.
     */
    public Result completeGreatTrial(UUID playerId, int trial, String operationId) {
        if (playerId == null || trial < 1 || trial > 4 || !validOperation(operationId)) return Result.INVALID;
        final State state = players.computeIfAbsent(playerId, ignored -> new State());
        if (state.appliedOperations.contains(operationId)) return Result.DUPLICATE;
        if (state.appliedOperations.size() >= MAX_OPERATIONS_PER_PLAYER) return Result.LOCKED;
        final int bit = 1 << (trial - 1);
        if ((state.greatTrialMask & bit) != 0) return Result.DUPLICATE;
        if ((state.greatTrialMask & (bit - 1)) != (bit - 1)) return Result.LOCKED;
        state.greatTrialMask |= bit;
        state.appliedOperations.add(operationId);
        state.revision++;
        func_76185_a();
        return Result.APPLIED;
    }

    /**
     * Power in basis points from four parts combined by BuildPowerBudget.totalBps: school rank
     * times 100 (rank 20 gives 2000), the selected rune's powerBps, and 600 per ability rank above
     * 1.
     */
    public int activePowerBps(UUID playerId, ActiveMasteryDefinition ability, int atlasBps) {
        final State state = players.get(playerId);
        if (state == null || ability == null) return BuildPowerBudget.totalBps(atlasBps, 0, 0, 0);
        // Uses the trial-gated rank, without the secondary-school bonus that schoolRank adds.
        final int schoolBps = rank(state.schoolXp[ability.sectorIndex()], state.schoolTrialMask[ability.sectorIndex()]) * 100;
        final RuneDefinition rune = RuneDefinition.get(ability, state.selectedRune[ability.networkId]);
        final int runeBps = rune == null ? 0 : rune.powerBps;
        final int rankBps = Math.max(0, abilityRank(playerId, ability) - 1) * 600;
        return BuildPowerBudget.totalBps(atlasBps, schoolBps, runeBps, rankBps);
    }

    public int schoolRank(UUID playerId, int school) {
        final State state = players.get(playerId);
        if (state == null || !validSchool(school)) return 0;
        int value = rank(state.schoolXp[school], state.schoolTrialMask[school]);
        // Great trial 2 (bit 0b10) adds 5 ranks to the secondary school, capped at 20; rank 17
        // becomes 20.
        if ((state.greatTrialMask & 0b10) != 0 && state.secondary == school) value = Math.min(20, value + 5);
        return value;
    }

    public boolean hasGreatTrial(UUID playerId, int trial) {
        final State state = players.get(playerId);
        return state != null && trial >= 1 && trial <= 4 && (state.greatTrialMask & (1 << (trial - 1))) != 0;
    }

    /**
     * Starts from the rune's cooldown or the ability's own, halves any rune increase if great
     * trial 3 is done, cuts 4% per ability rank above 1, and never goes below 1000 ms.
     */
    public long activeCooldownMillis(UUID playerId, ActiveMasteryDefinition ability) {
        if (ability == null) return 0L;
        final State state = players.get(playerId);
        final RuneDefinition rune = state == null ? null : RuneDefinition.get(ability, state.selectedRune[ability.networkId]);
        long runed = rune == null ? ability.cooldownMillis : rune.cooldownMillis();
        if (state != null && (state.greatTrialMask & 0b100) != 0 && runed > ability.cooldownMillis) {
            // Example: base 20000 ms, rune 30000 ms gives 20000 + 10000/2 = 25000; at rank 3 the
            // result is 25000 * 0.92 = 23000.
            runed = ability.cooldownMillis + (runed - ability.cooldownMillis) / 2L;
        }
        final int rank = abilityRank(playerId, ability);
        return Math.max(1000L, Math.round(runed * (1.0 - (rank - 1) * 0.04)));
    }

    public long activeDurationMillis(UUID playerId, ActiveMasteryDefinition ability) {
        if (ability == null) return 0L;
        final State state = players.get(playerId);
        final RuneDefinition rune = state == null ? null : RuneDefinition.get(ability, state.selectedRune[ability.networkId]);
        final long duration = rune == null ? ability.durationMillis : rune.durationMillis();
        // Adds 10% per rank above 1; 10000 ms at rank 5 becomes 14000 ms.
        return Math.max(0L, Math.round(duration * (1.0 + (abilityRank(playerId, ability) - 1) * 0.10)));
    }

    public int selectedRune(UUID playerId, ActiveMasteryDefinition ability) {
        final State state = players.get(playerId);
        return state == null || ability == null ? -1 : state.selectedRune[ability.networkId];
    }

    /**
     * Raw rank is xp / 200 capped at 20, but reaching 5, 10, 15 or 20 without that tier's trial
     * holds the rank one below the boundary.
     */
    static int rank(int xp, int trialMask) {
        final int raw = Math.max(0, Math.min(20, xp / XP_PER_RANK));
        for (int tier = 1; tier <= 4; tier++) {
            final int boundary = tier * 5;
            // Example: xp 2400 gives raw 12; with only trial 1 done, boundary 10 lacks its bit, so
            // the rank is 9. Xp 1000 with no trials gives raw 5 and rank 4.
            if (raw >= boundary && (trialMask & (1 << (tier - 1))) == 0) return boundary - 1;
        }
        return raw;
    }

    private static boolean validSchool(int school) { return school >= 0 && school < SCHOOL_COUNT; }

    /**
     * Accepts 3 to 160 characters, each a letter or digit (Character.isLetterOrDigit also accepts
     * non-Latin ones) or one of : _ - .
     */
    private static boolean validOperation(String value) {
        if (value == null || value.length() < 3 || value.length() > 160) return false;
        for (int index = 0; index < value.length(); index++) {
            final char c = value.charAt(index);
            if (!Character.isLetterOrDigit(c) && c != ':' && c != '_' && c != '-' && c != '.') return false;
        }
        return true;
    }

    @Override
    public void func_76184_a(CompoundNBT nbt) {
        // The map is rebuilt from scratch, so players absent from the tag are dropped.
        players.clear();
        final ListNBT list = nbt.func_150295_c("players", 10);
        for (int i = 0; i < list.size(); i++) {
            final CompoundNBT tag = list.func_150305_b(i);
            // Entries for which func_186855_b("id") is false are skipped.
            if (!tag.func_186855_b("id")) continue;
            final State state = new State();
            state.primary = validSchool(tag.func_74762_e("primary")) ? tag.func_74762_e("primary") : -1;
            final int saved = tag.func_74762_e("secondary");
            // The secondary school must be valid and differ from the primary, otherwise it becomes
            // -1.
            state.secondary = validSchool(saved) && saved != state.primary ? saved : -1;
            state.lastSchoolChangeMillis = Math.max(0L, tag.func_74763_f("lastSchoolChange"));
            copySanitized(tag.func_74759_k("schoolXp"), state.schoolXp, 0, MAX_SCHOOL_XP);
            // Masks are clamped, not bit-masked, so a stored 19 becomes 15 (all four tiers).
            copySanitized(tag.func_74759_k("schoolTrials"), state.schoolTrialMask, 0, 0b1111);
            copySanitized(tag.func_74759_k("runeUnlocks"), state.unlockedRuneMask, 0, 0b111);
            copySanitized(tag.func_74759_k("abilityRanks"), state.abilityRank, 1, MAX_ABILITY_RANK);
            final int[] selected = tag.func_74759_k("selectedRunes");
            // Selections are checked against the unlock masks read just above, so a variant that
            // is not unlocked loads as -1; that read must come first.
            for (int ability = 0; ability < state.selectedRune.length; ability++) {
                final int variant = ability < selected.length ? selected[ability] : -1;
                state.selectedRune[ability] = variant < 0 || variant > 2
                        || (state.unlockedRuneMask[ability] & (1 << variant)) == 0 ? -1 : variant;
            }
            state.greatTrialMask = tag.func_74762_e("greatTrials") & 0b1111;
            state.revision = Math.max(0, tag.func_74762_e("revision"));
            final ListNBT operations = tag.func_150295_c("operations", 8);
            // Invalid ids are dropped and reading stops at the per-player cap.
            for (int op = 0; op < operations.size() && state.appliedOperations.size() < MAX_OPERATIONS_PER_PLAYER; op++) {
                final String value = operations.func_150307_f(op);
                if (validOperation(value)) state.appliedOperations.add(value);
            }
            players.put(tag.func_186857_a("id"), state);
        }
    }

    @Override
    public CompoundNBT func_189551_b(CompoundNBT nbt) {
        nbt.func_74768_a("version", DATA_VERSION);
        final ListNBT list = new ListNBT();
        for (Map.Entry<UUID, State> entry : players.entrySet()) {
            final CompoundNBT tag = new CompoundNBT();
            tag.func_186854_a("id", entry.getKey());
            final State state = entry.getValue();
            tag.func_74768_a("primary", state.primary);
            tag.func_74768_a("secondary", state.secondary);
            tag.func_74772_a("lastSchoolChange", state.lastSchoolChangeMillis);
            tag.func_74783_a("schoolXp", state.schoolXp);
            tag.func_74783_a("schoolTrials", state.schoolTrialMask);
            tag.func_74783_a("runeUnlocks", state.unlockedRuneMask);
            tag.func_74783_a("selectedRunes", state.selectedRune);
            tag.func_74783_a("abilityRanks", state.abilityRank);
            tag.func_74768_a("greatTrials", state.greatTrialMask);
            tag.func_74768_a("revision", state.revision);
            final ListNBT operations = new ListNBT();
            for (String operation : state.appliedOperations) operations.add(StringNBT.func_229705_a_(operation));
            tag.func_218657_a("operations", operations);
            list.add(tag);
        }
        nbt.func_218657_a("players", list);
        return nbt;
    }

    /**
     * Copies the overlapping prefix clamped to [minimum, maximum]; extra source entries are
     * ignored and extra target entries keep their defaults.
     */
    private static void copySanitized(int[] source, int[] target, int minimum, int maximum) {
        for (int index = 0; index < target.length && index < source.length; index++) {
            target[index] = Math.max(minimum, Math.min(maximum, source[index]));
        }
    }

    /**
     * Each rank above 1 costs one point; ranks 3, 1 and 2 spend 2 + 0 + 1 = 3.
     */
    private static int spentTechniquePoints(State state) {
        int spent = 0;
        for (int rank : state.abilityRank) spent += Math.max(0, rank - 1);
        return spent;
    }
}
