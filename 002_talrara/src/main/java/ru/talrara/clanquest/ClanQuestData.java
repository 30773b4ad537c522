/*
 * Keeps each clan's weekly quest state in world saved data: three offers drawn per ISO week, at
 * most one accepted quest, and that quest's progress. Accepting a quest builds scaled targets for
 * its tracking kind, which is item delivery, colony growth, dungeon clears or a generic metric.
 * The advance and contribute methods then add progress, credit players and flag completion once
 * every target is met. Most entry points first run state(), which rolls the week over, redraws
 * offers and parks a finished but unsettled quest in completionOutbox. completionForSettlement
 * peeks at the quest to reward, markCompleted consumes it, and func_76184_a and func_189551_b
 * carry both maps through NBT.
 */
package ru.talrara.clanquest;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.StringNBT;
import net.minecraft.world.storage.WorldSavedData;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import ru.talrara.data.Clan;
import ru.talrara.dungeon.DungeonData;
import ru.talrara.progression.MineColoniesInfluenceData;

public final class ClanQuestData extends WorldSavedData
{
    /**
     * Name under which get() looks up this saved data.
     */
    private static final String DATA_NAME = "talrara_clan_quests";
    private static final int DATA_VERSION = 4;
    /**
     * Synthetic keys used in the required and delivered maps in place of item ids, one per colony
     * target and one for dungeon clears.
     */
    private static final String COLONY_BUILDINGS = "colony:building_levels";
    private static final String COLONY_CITIZENS = "colony:population";
    private static final String DUNGEON_DEFINITIONS = "dungeon:definitions";

    /**
     * Per-clan record: the week it was last brought up to date, that week's offered quest ids, the
     * week of the last settled completion, and the quest currently accepted, if any.
     */
    public static final class QuestState
    {
        /**
         * Compared against weekKey(now) on every state() call; a mismatch triggers the weekly
         * rollover.
         */
        private String weekKey = "";
        private final List<String> offers = new ArrayList<>();
        /**
         * Holds the week of the quest last passed through markCompleted; when it equals weekKey,
         * accept refuses with ALREADY_COMPLETED and no offers are redrawn.
         */
        private String completedWeekKey = "";
        private ActiveQuest active;

        public List<String> offers() { return Collections.unmodifiableList(offers); }
        public String weekKey() { return weekKey; }
        public String completedWeekKey() { return completedWeekKey; }
        @Nullable public ActiveQuest active() { return active; }
    }

    /**
     * One accepted quest with its scaled targets and progress. required and delivered share the
     * same key set, and readActive rejects any saved quest where they differ.
     */
    public static final class ActiveQuest
    {
        private final String questId;
        private final String weekKey;
        private final long acceptedAt;
        private final int influenceReward;
        private final int gloryCap;
        private final int memberCountAtAccept;
        /**
         * Keys are item ids for delivery quests, or the colony, dungeon or metric keys for other
         * kinds, each mapped to a positive target.
         */
        private final Map<String, Integer> required = new LinkedHashMap<>();
        private final Map<String, Integer> delivered = new LinkedHashMap<>();
        /**
         * Per-player credit; delivery and metric quests add the accepted amount, colony quests add
         * one per unit of growth, and dungeon quests add one per cleared dungeon.
         */
        private final Map<UUID, Integer> contributors = new HashMap<>();
        /**
         * Operation id to what it applied, kept so a repeated operation id is ignored and a
         * rollback knows exactly what to subtract.
         */
        private final Map<String, ContributionRecord> appliedContributionOperations = new HashMap<>();
        /**
         * Ids already undone, kept so contribute also ignores them after the record itself is
         * removed.
         */
        private final Set<String> rolledBackContributionOperations = new HashSet<>();
        /**
         * Colony identity is fixed at accept time; -1 means no colony is bound, and
         * advanceMineColonies ignores snapshots from any other colony or dimension.
         */
        private int colonyId = -1;
        private String colonyDimension = "";
        private int baselineCitizens;
        private int baselineBuildingLevels;
        /**
         * Highest counts seen since acceptance, so a later drop in the colony never lowers
         * progress.
         */
        private int maxCitizens;
        private int maxBuildingLevels;
        /**
         * Normalised dungeon ids already counted, so one dungeon counts once per quest.
         */
        private final Set<String> completedDungeonIds = new HashSet<>();
        /**
         * Run ids already processed, which makes repeated reports of the same run return without
         * effect.
         */
        private final Set<String> appliedDungeonRuns = new HashSet<>();
        /**
         * Set whenever progress makes the quest complete, and recomputed after a rollback.
         */
        private boolean completionPending;

        private ActiveQuest(String questId, String weekKey, long acceptedAt,
                            int influenceReward, int gloryCap, int memberCountAtAccept)
        {
            this.questId = questId;
            this.weekKey = weekKey;
            this.acceptedAt = acceptedAt;
            this.influenceReward = influenceReward;
            this.gloryCap = gloryCap;
            this.memberCountAtAccept = memberCountAtAccept;
        }

        public String questId() { return questId; }
        public String weekKey() { return weekKey; }
        public long acceptedAt() { return acceptedAt; }
        public int influenceReward() { return influenceReward; }
        public int gloryReward()
        {
            // Takes the larger of the stored cap and the catalog's current cap, so raising a
            // definition's cap also raises quests already accepted; an unknown quest id falls back
            // to the stored value.
            ClanQuestCatalog.Definition definition = ClanQuestCatalog.find(questId);
            return Math.max(gloryCap, definition == null ? 0 : definition.gloryCap);
        }
        public int gloryCap() { return gloryReward(); }
        public int memberCountAtAccept() { return memberCountAtAccept; }
        public boolean completionPending() { return completionPending; }
        public int required(String item) { return required.getOrDefault(item, 0); }
        public int delivered(String item) { return delivered.getOrDefault(item, 0); }
        /**
         * Clamped at zero; an item that is not a requirement has required 0 and so remaining 0.
         */
        public int remaining(String item) { return Math.max(0, required(item) - delivered(item)); }
        public Map<String, Integer> requirements() { return Collections.unmodifiableMap(required); }
        public Map<String, Integer> delivery() { return Collections.unmodifiableMap(delivered); }
        public Map<UUID, Integer> contributors() { return Collections.unmodifiableMap(contributors); }
        public int totalRequired() { return total(required); }
        public int totalDelivered() { return total(delivered); }
        public int totalContribution() { return total(contributors); }
        public int colonyId() { return colonyId; }
        public String colonyDimension() { return colonyDimension; }

        public boolean isComplete()
        {
            // A quest with no targets never counts as complete, so a malformed quest cannot be
            // settled.
            if (required.isEmpty()) return false;
            for (Map.Entry<String, Integer> entry : required.entrySet())
                if (delivered(entry.getKey()) < entry.getValue()) return false;
            return true;
        }

        /**
         * Sums only non-negative values, treating null as 0, and saturates at Integer.MAX_VALUE;
         * for example 3, -2 and null sum to 3.
         */
        private static int total(Map<?, Integer> values)
        {
            long total = 0L;
            for (Integer value : values.values()) total += Math.max(0, value == null ? 0 : value);
            return total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
        }
    }

    /**
     * What one contribute() call with an operation id applied, enough for rollbackContribution to
     * reverse it exactly.
     */
    private static final class ContributionRecord
    {
        private final UUID player;
        private final String item;
        private final int count;

        private ContributionRecord(UUID player, String item, int count)
        {
            this.player = player;
            this.item = item;
            this.count = count;
        }
    }

    public enum AcceptResult
    {
        ACCEPTED,
        NOT_OFFERED,
        ACTIVE_EXISTS,
        ALREADY_COMPLETED,
        UNKNOWN_QUEST,
        MISSING_COLONY,
        DUNGEON_UNAVAILABLE,
        UNSUPPORTED
    }

    public enum ContributionStatus
    {
        ACCEPTED,
        COMPLETE,
        NO_ACTIVE,
        INVALID_ITEM,
        NOTHING_NEEDED
    }

    /**
     * Outcome of an advance or contribute call; accepted is the amount actually counted, which may
     * be less than requested or zero.
     */
    public static final class Contribution
    {
        public final ContributionStatus status;
        public final int accepted;

        private Contribution(ContributionStatus status, int accepted)
        {
            this.status = status;
            this.accepted = accepted;
        }
    }

    private final Map<UUID, QuestState> states = new HashMap<>();
    /**
     * Completed quests whose week ended before markCompleted ran, keyed by clan id, so the reward
     * can still be settled after state() clears the active quest.
     */
    private final Map<UUID, ActiveQuest> completionOutbox = new HashMap<>();

    public ClanQuestData() { super(DATA_NAME); }

    /**
     * Fetches the instance from the server world's storage by DATA_NAME, passing the constructor
     * as the factory.
     */
    public static ClanQuestData get(net.minecraft.server.MinecraftServer server)
    {
        net.minecraft.world.server.ServerWorld world = server.func_241755_D_();
        return world.func_217481_x().func_215752_a(ClanQuestData::new, DATA_NAME);
    }

    public QuestState state(Clan clan, long now)
    {
        // With a server running, its lookup decides whether colony and dungeon quests are
        // available, so a week's offers are never drawn without them by a lookup made without it.
        net.minecraft.server.MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? state(clan, now, false, false) : state(server, clan, now);
    }

    public QuestState state(net.minecraft.server.MinecraftServer server, Clan clan, long now)
    {
        // needsOffers mirrors the redraw conditions in the four-argument state(), so the colony
        // and dungeon lookups run only when offers will actually be drawn; when no draw happens
        // both flags stay false and have no effect.
        QuestState current = states.get(clan.getClanId());
        String week = weekKey(now);
        boolean needsOffers = current == null || !week.equals(current.weekKey)
            || (current.active == null && !week.equals(current.completedWeekKey)
                && current.offers.size() < 3);
        boolean colonyAvailable = needsOffers
            && MineColoniesInfluenceData.get(server).questSnapshot(server, clan) != null;
        // A dungeon quest is offered only when the clan can reach as many published dungeons as
        // the member-scaled target.
        int dungeonTarget = ClanQuestCatalog.scaledDungeonTarget(clan.getMembers().size());
        boolean dungeonAvailable = needsOffers
            && DungeonData.get(server).availablePublishedForClan(server, clan) >= dungeonTarget;
        QuestState resolved = state(clan, now, dungeonAvailable, colonyAvailable);
        // Any raised delivery target is persisted here, after the week and offer handling.
        if (repairItemDeliveryTargets(resolved.active, clan.getMembers().size(), clan.getInfluence()))
            func_76185_a();
        return resolved;
    }

    /**
     * Raises item delivery targets of an unfinished quest to the current
     * scaled floor. Targets are only ever raised, never lowered.
     */
    static boolean repairItemDeliveryTargets(@Nullable ActiveQuest active,
                                             int memberCount,
                                             long influence)
    {
        // Completed or pending quests keep their targets, so a raise cannot reopen a quest that is
        // waiting for settlement.
        if (active == null || active.completionPending || active.isComplete()) return false;
        ClanQuestCatalog.Definition definition = ClanQuestCatalog.find(active.questId);
        if (definition == null || definition.tracking != ClanQuestCatalog.Tracking.ITEM_DELIVERY)
            return false;

        boolean changed = false;
        for (ClanQuestCatalog.Requirement requirement : definition.requirements)
        {
            String item = requirement.item.toString();
            // Only items the quest already tracks are raised; catalog requirements added after
            // acceptance are not introduced.
            if (!active.required.containsKey(item)) continue;
            // Uses the member count frozen at acceptance when positive, otherwise the caller's
            // count, never below 1, combined with the clan's current influence.
            int currentFloor = ClanQuestCatalog.scaledCount(requirement.baseCount,
                Math.max(1, active.memberCountAtAccept > 0 ? active.memberCountAtAccept : memberCount),
                influence);
            if (active.required.get(item) < currentFloor)
            {
                active.required.put(item, currentFloor);
                changed = true;
            }
        }
        return changed;
    }

    QuestState state(Clan clan, long now, boolean colonyAvailable)
    {
        return state(clan, now, false, colonyAvailable);
    }

    /**
     * Core week logic. On a new week it replaces offers and drops the active quest; in the same
     * week it redraws offers when none is active, none was completed this week and fewer than
     * three are stored, such as after readState filtered out unknown offers.
     */
    QuestState state(Clan clan, long now, boolean dungeonAvailable, boolean colonyAvailable)
    {
        QuestState state = states.computeIfAbsent(clan.getClanId(), ignored -> new QuestState());
        String week = weekKey(now);
        if (!week.equals(state.weekKey))
        {
            // A complete quest is moved to the outbox before the active quest is cleared, so its
            // reward is not lost; putIfAbsent keeps an older unsettled entry in place.
            if (state.active != null && state.active.isComplete())
                completionOutbox.putIfAbsent(clan.getClanId(), state.active);
            state.weekKey = week;
            state.offers.clear();
            state.offers.addAll(offersFor(clan, week, dungeonAvailable, colonyAvailable));
            // An unfinished quest from the previous week is discarded without reward.
            state.active = null;
            func_76185_a();
        }
        else if (state.active == null && !state.weekKey.equals(state.completedWeekKey)
            && state.offers.size() < 3)
        {
            state.offers.clear();
            state.offers.addAll(offersFor(clan, week, dungeonAvailable, colonyAvailable));
            func_76185_a();
        }
        return state;
    }

    public AcceptResult accept(Clan clan, String questId, long now)
    {
        return accept(clan, questId, now, (MineColoniesInfluenceData.QuestSnapshot) null);
    }

    public AcceptResult accept(net.minecraft.server.MinecraftServer server, Clan clan, String questId, long now)
    {
        // Runs the server-aware state() first so that offers for the week are drawn with real
        // colony and dungeon availability before the offer check below.
        QuestState state = state(server, clan, now);
        ClanQuestCatalog.Definition definition = ClanQuestCatalog.find(questId);
        if (definition == null) return AcceptResult.UNKNOWN_QUEST;
        MineColoniesInfluenceData.QuestSnapshot colony = definition != null
            && definition.tracking == ClanQuestCatalog.Tracking.MINECOLONIES
            ? MineColoniesInfluenceData.get(server).questSnapshot(server, clan)
            : null;
        // Non-dungeon quests pass this check; a dungeon quest is refused when the clan cannot
        // reach enough published dungeons for its member-scaled target.
        boolean dungeonAvailable = definition == null
            || definition.tracking != ClanQuestCatalog.Tracking.DUNGEON
            || DungeonData.get(server).availablePublishedForClan(server, clan)
                >= ClanQuestCatalog.scaledDungeonTarget(clan.getMembers().size());
        if (!dungeonAvailable) return AcceptResult.DUNGEON_UNAVAILABLE;
        return accept(clan, questId, now, colony, state);
    }

    AcceptResult accept(Clan clan, String questId, long now,
                         @Nullable MineColoniesInfluenceData.QuestSnapshot colony)
    {
        return accept(clan, questId, now, colony, state(clan, now));
    }

    /**
     * Checks run in a fixed order, so a quest that is both unknown and not offered reports
     * UNKNOWN_QUEST, and a week already completed reports ALREADY_COMPLETED before ACTIVE_EXISTS.
     */
    private AcceptResult accept(Clan clan, String questId, long now,
                                @Nullable MineColoniesInfluenceData.QuestSnapshot colony,
                                QuestState state)
    {
        ClanQuestCatalog.Definition definition = ClanQuestCatalog.find(questId);
        if (definition == null) return AcceptResult.UNKNOWN_QUEST;
        if (!definition.isImplemented()) return AcceptResult.UNSUPPORTED;
        if (definition.tracking == ClanQuestCatalog.Tracking.MINECOLONIES && colony == null)
            return AcceptResult.MISSING_COLONY;
        if (state.completedWeekKey.equals(state.weekKey)) return AcceptResult.ALREADY_COMPLETED;
        if (state.active != null) return AcceptResult.ACTIVE_EXISTS;
        if (!state.offers.contains(definition.id)) return AcceptResult.NOT_OFFERED;

        // Influence reward is scaled by the clan's influence now and the member count is frozen at
        // no less than 1; both are stored so later changes in the clan do not alter them.
        ActiveQuest active = new ActiveQuest(definition.id, state.weekKey, now,
            ClanQuestCatalog.scaledInfluence(definition, clan.getInfluence()), definition.gloryCap,
            Math.max(1, clan.getMembers().size()));
        // Each tracking kind fills required with targets and delivered with matching zero entries,
        // keeping the two key sets equal as readActive demands.
        if (definition.tracking == ClanQuestCatalog.Tracking.ITEM_DELIVERY)
        {
            for (ClanQuestCatalog.Requirement requirement : definition.requirements)
            {
                active.required.put(requirement.item.toString(),
                    ClanQuestCatalog.scaledCount(requirement.baseCount, clan.getMembers().size(),
                        clan.getInfluence()));
                active.delivered.put(requirement.item.toString(), 0);
            }
        }
        else if (definition.tracking == ClanQuestCatalog.Tracking.MINECOLONIES)
        {
            active.colonyId = colony.colonyId;
            active.colonyDimension = colony.dimension;
            // Baseline and running maximum both start at the snapshot, so progress counts only
            // growth after acceptance.
            active.baselineCitizens = active.maxCitizens = colony.citizens;
            active.baselineBuildingLevels = active.maxBuildingLevels = colony.buildingLevels;
            int buildings = ClanQuestCatalog.scaledColonyTarget(definition.colonyBuildingGrowth,
                clan.getMembers().size(), clan.getInfluence());
            int citizens = ClanQuestCatalog.scaledColonyTarget(definition.colonyPopulationGrowth,
                clan.getMembers().size(), clan.getInfluence());
            // A zero growth target adds no key; readActive checks that the keys present match
            // which growth values the definition sets.
            if (buildings > 0)
            {
                active.required.put(COLONY_BUILDINGS, buildings);
                active.delivered.put(COLONY_BUILDINGS, 0);
            }
            if (citizens > 0)
            {
                active.required.put(COLONY_CITIZENS, citizens);
                active.delivered.put(COLONY_CITIZENS, 0);
            }
        }
        else if (definition.tracking == ClanQuestCatalog.Tracking.DUNGEON)
        {
            active.required.put(DUNGEON_DEFINITIONS,
                ClanQuestCatalog.scaledDungeonTarget(clan.getMembers().size()));
            active.delivered.put(DUNGEON_DEFINITIONS, 0);
        }
        else
        {
            // Any other tracking kind is treated as a single counter under the metric key derived
            // from the enum name.
            String metric = metricKey(definition.tracking);
            active.required.put(metric, ClanQuestCatalog.scaledMetricTarget(definition,
                clan.getMembers().size(), clan.getInfluence()));
            active.delivered.put(metric, 0);
        }
        state.active = active;
        func_76185_a();
        return AcceptResult.ACCEPTED;
    }

    public Contribution advanceMineColonies(Clan clan, List<UUID> participants,
                                             MineColoniesInfluenceData.QuestSnapshot snapshot, long now)
    {
        // A missing snapshot is reported as INVALID_ITEM, the same as a snapshot from a colony
        // other than the bound one.
        if (snapshot == null) return new Contribution(ContributionStatus.INVALID_ITEM, 0);
        QuestState state = state(clan, now);
        ActiveQuest active = state.active;
        if (active == null) return new Contribution(ContributionStatus.NO_ACTIVE, 0);
        ClanQuestCatalog.Definition definition = ClanQuestCatalog.find(active.questId);
        if (definition == null || definition.tracking != ClanQuestCatalog.Tracking.MINECOLONIES
            || active.colonyId != snapshot.colonyId || !active.colonyDimension.equals(snapshot.dimension))
            return new Contribution(ContributionStatus.INVALID_ITEM, 0);

        // Progress follows the best counts seen, not the current ones: for a baseline of 10
        // citizens with the colony at 14 and then 12, the citizen delta stays at 4.
        active.maxCitizens = Math.max(active.maxCitizens, snapshot.citizens);
        active.maxBuildingLevels = Math.max(active.maxBuildingLevels, snapshot.buildingLevels);
        int accepted = updateColonyMetric(active, COLONY_BUILDINGS,
            active.maxBuildingLevels - active.baselineBuildingLevels);
        accepted += updateColonyMetric(active, COLONY_CITIZENS,
            active.maxCitizens - active.baselineCitizens);
        // accepted is the new growth counted in this call across both targets; no new growth means
        // no credit and no change to completion.
        if (accepted <= 0) return new Contribution(ContributionStatus.NOTHING_NEEDED, 0);

        List<UUID> eligible = new ArrayList<>();
        if (participants != null)
            for (UUID participant : participants)
                if (participant != null && clan.isMember(participant) && !eligible.contains(participant))
                    eligible.add(participant);
        // Sorting by string form makes the round-robin credit deterministic whatever the order of
        // the list.
        eligible.sort(Comparator.comparing(UUID::toString));
        // Hands out one credit per unit of new growth in turn; with accepted 3 and sorted members
        // a and b, a gets 2 and b gets 1. With no eligible members the growth still counts but
        // nobody is credited.
        for (int index = 0; index < accepted && !eligible.isEmpty(); index++)
        {
            UUID participant = eligible.get(index % eligible.size());
            active.contributors.put(participant, safeAdd(active.contributors.getOrDefault(participant, 0), 1));
        }
        if (active.isComplete()) active.completionPending = true;
        func_76185_a();
        return new Contribution(active.isComplete() ? ContributionStatus.COMPLETE
            : ContributionStatus.ACCEPTED, accepted);
    }

    /**
     * Returns how much the delivered value rose. With required 5, previous 2 and observed delta 4
     * it stores 4 and returns 2; an observed delta of 1 leaves 2 and returns 0, and values above
     * the target are capped at 5.
     */
    private static int updateColonyMetric(ActiveQuest active, String key, int observedDelta)
    {
        if (!active.required.containsKey(key)) return 0;
        int previous = active.delivered(key);
        int updated = Math.min(active.required(key), Math.max(previous, Math.max(0, observedDelta)));
        active.delivered.put(key, updated);
        return updated - previous;
    }

    /**
     * Counts one collectively completed dungeon. The run identifier makes the
     * reward idempotent and the dungeon identifier prevents counting the same
     * dungeon twice within one quest.
     */
    public Contribution advanceDungeon(Clan clan, Collection<UUID> participants, UUID runId,
                                       String dungeonId, long now)
    {
        if (runId == null || dungeonId == null || dungeonId.trim().isEmpty())
            return new Contribution(ContributionStatus.INVALID_ITEM, 0);
        QuestState state = state(clan, now);
        ActiveQuest active = state.active;
        if (active == null) return new Contribution(ContributionStatus.NO_ACTIVE, 0);
        ClanQuestCatalog.Definition definition = ClanQuestCatalog.find(active.questId);
        if (definition == null || definition.tracking != ClanQuestCatalog.Tracking.DUNGEON)
            return new Contribution(ContributionStatus.INVALID_ITEM, 0);

        Set<UUID> eligible = new HashSet<>();
        if (participants != null)
            for (UUID participant : participants)
                if (participant != null && clan.isMember(participant)) eligible.add(participant);
        // Needs at least two distinct clan members among the participants; solo or outsider runs
        // are refused before any state changes.
        if (eligible.size() < 2) return new Contribution(ContributionStatus.INVALID_ITEM, 0);

        String operation = runId.toString();
        // The run id is recorded before the dungeon and target checks, so a rejected duplicate
        // dungeon still consumes the run id and a repeat report returns 0.
        if (!active.appliedDungeonRuns.add(operation))
            return new Contribution(active.isComplete() ? ContributionStatus.COMPLETE
                : ContributionStatus.ACCEPTED, 0);
        // Dungeon ids are trimmed and lowercased so case and spacing variants count as the same
        // dungeon.
        String normalized = dungeonId.trim().toLowerCase(Locale.ROOT);
        if (!active.completedDungeonIds.add(normalized))
        {
            func_76185_a();
            return new Contribution(ContributionStatus.NOTHING_NEEDED, 0);
        }
        int remaining = active.remaining(DUNGEON_DEFINITIONS);
        // When the target is already met, the run and the dungeon id stay recorded but nothing is
        // counted.
        if (remaining <= 0)
        {
            func_76185_a();
            return new Contribution(ContributionStatus.NOTHING_NEEDED, 0);
        }
        active.delivered.put(DUNGEON_DEFINITIONS, active.delivered(DUNGEON_DEFINITIONS) + 1);
        // Every eligible participant is credited one clear, so contributor totals can exceed the
        // delivered count.
        for (UUID participant : eligible)
            active.contributors.put(participant,
                safeAdd(active.contributors.getOrDefault(participant, 0), 1));
        if (active.isComplete()) active.completionPending = true;
        func_76185_a();
        return new Contribution(active.isComplete() ? ContributionStatus.COMPLETE
            : ContributionStatus.ACCEPTED, 1);
    }

    public Contribution contribute(Clan clan, UUID player, String itemId, int requested, long now)
    {
        return contribute(clan, player, itemId, requested, null, now);
    }

    /**
     * operationId makes a delivery idempotent: once applied or rolled back, the same id returns 0
     * with the current status instead of counting again.
     */
    public Contribution contribute(Clan clan, UUID player, String itemId, int requested,
                                   @Nullable String operationId, long now)
    {
        if (requested <= 0 || itemId == null) return new Contribution(ContributionStatus.INVALID_ITEM, 0);
        QuestState state = state(clan, now);
        ActiveQuest active = state.active;
        if (active == null) return new Contribution(ContributionStatus.NO_ACTIVE, 0);
        ClanQuestCatalog.Definition definition = ClanQuestCatalog.find(active.questId);
        if (definition == null || definition.tracking != ClanQuestCatalog.Tracking.ITEM_DELIVERY)
            return new Contribution(ContributionStatus.INVALID_ITEM, 0);
        if (operationId != null && (active.appliedContributionOperations.containsKey(operationId)
            || active.rolledBackContributionOperations.contains(operationId)))
            return new Contribution(active.isComplete() ? ContributionStatus.COMPLETE
                : ContributionStatus.ACCEPTED, 0);
        int remaining = active.remaining(itemId);
        // A met target yields NOTHING_NEEDED, while an item that is not a requirement at all
        // yields INVALID_ITEM.
        if (remaining <= 0)
            return active.required.containsKey(itemId)
                ? new Contribution(ContributionStatus.NOTHING_NEEDED, 0)
                : new Contribution(ContributionStatus.INVALID_ITEM, 0);

        // Only up to the remaining amount is taken; requesting 10 with 4 remaining accepts 4, and
        // the caller receives 4 in the result.
        int accepted = Math.min(requested, remaining);
        active.delivered.put(itemId, active.delivered(itemId) + accepted);
        active.contributors.put(player, safeAdd(active.contributors.getOrDefault(player, 0), accepted));
        // Only the accepted amount is recorded, so a rollback subtracts exactly what this call
        // added.
        if (operationId != null)
            active.appliedContributionOperations.put(operationId,
                new ContributionRecord(player, itemId, accepted));
        if (active.isComplete()) active.completionPending = true;
        func_76185_a();
        return new Contribution(active.isComplete() ? ContributionStatus.COMPLETE
            : ContributionStatus.ACCEPTED, accepted);
    }

    /** Reverses a previously recorded contribution operation of the given player. */
    public boolean rollbackContribution(Clan clan, UUID player, String operationId, long now)
    {
        // Only the player who made the operation can undo it, and only while the quest it belongs
        // to is still the active one.
        if (operationId == null || operationId.isEmpty()) return false;
        QuestState state = state(clan, now);
        ActiveQuest active = state.active;
        if (active == null) return false;
        ContributionRecord record = active.appliedContributionOperations.get(operationId);
        if (record == null || !record.player.equals(player)) return false;

        int delivered = active.delivered(record.item);
        int contributor = active.contributors.getOrDefault(player, 0);
        // Refuses to undo when current totals are below the recorded amount, so counts never go
        // negative.
        if (delivered < record.count || contributor < record.count) return false;
        active.appliedContributionOperations.remove(operationId);
        active.delivered.put(record.item, delivered - record.count);
        // A contributor whose whole credit came from this operation is removed rather than left at
        // zero.
        if (contributor == record.count) active.contributors.remove(player);
        else active.contributors.put(player, contributor - record.count);
        // Marking the id as rolled back stops contribute from applying it again after its record
        // is gone.
        active.rolledBackContributionOperations.add(operationId);
        // completionPending is recomputed, so undoing a delivery can reopen a quest that had just
        // completed.
        active.completionPending = active.isComplete();
        func_76185_a();
        return true;
    }

    public Contribution advanceMetric(Clan clan, UUID player, ClanQuestCatalog.Tracking tracking,
                                      int requested, long now)
    {
        return advanceMetric(null, clan, player, tracking, requested, now);
    }

    public Contribution advanceMetric(@Nullable net.minecraft.server.MinecraftServer server, Clan clan, UUID player,
                                      ClanQuestCatalog.Tracking tracking, int requested, long now)
    {
        if (requested <= 0) return new Contribution(ContributionStatus.INVALID_ITEM, 0);
        // The server-aware state() is used when a server is given, which also applies
        // delivery-target repair and availability-aware offers.
        QuestState state = server == null ? state(clan, now) : state(server, clan, now);
        ActiveQuest active = state.active;
        if (active == null) return new Contribution(ContributionStatus.NO_ACTIVE, 0);
        ClanQuestCatalog.Definition definition = ClanQuestCatalog.find(active.questId);
        // The reported tracking must match the active quest's tracking; this is how one event type
        // is kept from advancing another quest kind.
        if (definition == null || definition.tracking != tracking)
            return new Contribution(ContributionStatus.INVALID_ITEM, 0);
        String metric = metricKey(tracking);
        int remaining = active.remaining(metric);
        if (remaining <= 0) return new Contribution(ContributionStatus.NOTHING_NEEDED, 0);
        int accepted = Math.min(requested, remaining);
        active.delivered.put(metric, active.delivered(metric) + accepted);
        active.contributors.put(player, safeAdd(active.contributors.getOrDefault(player, 0), accepted));
        if (active.isComplete()) active.completionPending = true;
        func_76185_a();
        return new Contribution(active.isComplete() ? ContributionStatus.COMPLETE
            : ContributionStatus.ACCEPTED, accepted);
    }

    /**
     * Consumes one settled completion per call: an outbox entry first, otherwise the active quest
     * if it is complete. completedWeekKey takes the quest's own week, so settling last week's
     * outbox entry does not block this week's quest.
     */
    public void markCompleted(Clan clan, long now)
    {
        QuestState state = state(clan, now);
        ActiveQuest completed = completionOutbox.remove(clan.getClanId());
        if (completed == null && state.active != null && state.active.isComplete())
        {
            completed = state.active;
            state.active = null;
        }
        // Nothing complete to settle means no change.
        if (completed == null) return;
        state.completedWeekKey = completed.weekKey;
        func_76185_a();
    }

    @Nullable
    public ActiveQuest completionForSettlement(Clan clan, long now)
    {
        return completionForSettlement(null, clan, now);
    }

    /**
     * Returns the quest to reward without removing it, preferring an outbox entry over the active
     * quest; markCompleted must follow to consume it, or the same quest is returned again.
     */
    @Nullable
    public ActiveQuest completionForSettlement(@Nullable net.minecraft.server.MinecraftServer server, Clan clan, long now)
    {
        QuestState state = server == null ? state(clan, now) : state(server, clan, now);
        ActiveQuest outbox = completionOutbox.get(clan.getClanId());
        if (outbox != null) return outbox;
        return state.active != null && state.active.isComplete() ? state.active : null;
    }

    /**
     * Drops both the weekly state and any unsettled outbox entry for a clan.
     */
    public void removeClan(UUID clanId)
    {
        boolean changed = states.remove(clanId) != null;
        changed |= completionOutbox.remove(clanId) != null;
        if (changed) func_76185_a();
    }

    /**
     * Builds an ISO week key in UTC from the week-based year and week number, both zero-padded, so
     * week 5 gives a key ending in -W05. Days near New Year can fall into the neighbouring year's
     * weeks.
     */
    static String weekKey(long epochMillis)
    {
        ZonedDateTime date = Instant.ofEpochMilli(epochMillis).atZone(ZoneOffset.UTC);
        WeekFields fields = WeekFields.ISO;
        return String.format(Locale.ROOT, "%04d-W%02d",
            date.get(fields.weekBasedYear()), date.get(fields.weekOfWeekBasedYear()));
    }

    static List<String> offersFor(Clan clan, String weekKey)
    {
        return offersFor(clan, weekKey, false, false);
    }

    static List<String> offersFor(Clan clan, String weekKey, boolean mineColoniesAvailable)
    {
        return offersFor(clan, weekKey, false, mineColoniesAvailable);
    }

    /**
     * Draws three quest ids, one per catalog group, from the candidates allowed by the
     * availability flags.
     */
    static List<String> offersFor(Clan clan, String weekKey, boolean dungeonAvailable,
                                  boolean mineColoniesAvailable)
    {
        List<ClanQuestCatalog.Definition> candidates =
            ClanQuestCatalog.availableWeeklyOffers(dungeonAvailable, mineColoniesAvailable);
        // The seed mixes the clan id's two halves with the week key's hash, shifted and unshifted,
        // so the same clan, week and candidate list always give the same shuffle and therefore the
        // same offers.
        Random random = new Random(clan.getClanId().getMostSignificantBits()
            ^ clan.getClanId().getLeastSignificantBits()
            ^ ((long) weekKey.hashCode() << 32)
            ^ weekKey.hashCode());
        Collections.shuffle(candidates, random);

        List<String> offers = new ArrayList<>();
        Set<String> groups = new HashSet<>();
        for (ClanQuestCatalog.Definition candidate : candidates)
        {
            // A group already used is skipped, so two offers never share a group.
            if (groups.add(candidate.group)) offers.add(candidate.id);
            if (offers.size() == 3) return offers;
        }
        // Fewer than three distinct groups among the candidates cannot produce a full offer set
        // and end in an exception.
        throw new IllegalStateException("not enough independent clan quest groups");
    }

    @Override
    public void func_76184_a(CompoundNBT root)
    {
        // Both maps are cleared first, so loading replaces the data in memory rather than merging
        // into it.
        states.clear();
        completionOutbox.clear();
        ListNBT list = root.func_150295_c("states", 10);
        for (int index = 0; index < list.size(); index++)
        {
            CompoundNBT tag = list.func_150305_b(index);
            // Entries missing a clan id are skipped.
            if (!tag.func_186855_b("clanId")) continue;
            QuestState state = readState(tag);
            if (state != null) states.put(tag.func_186857_a("clanId"), state);
        }
        ListNBT outbox = root.func_150295_c("completionOutbox", 10);
        for (int index = 0; index < outbox.size(); index++)
        {
            CompoundNBT tag = outbox.func_150305_b(index);
            if (!tag.func_186855_b("clanId")) continue;
            ActiveQuest active = readActive(tag.func_74775_l("quest"));
            // Only quests that read back as valid and complete are restored to the outbox;
            // anything else is dropped.
            if (active != null && active.isComplete())
                completionOutbox.putIfAbsent(tag.func_186857_a("clanId"), active);
        }
    }

    @Override
    public CompoundNBT func_189551_b(CompoundNBT root)
    {
        root.func_74768_a("dataVersion", DATA_VERSION);
        ListNBT list = new ListNBT();
        for (Map.Entry<UUID, QuestState> entry : states.entrySet())
        {
            CompoundNBT tag = writeState(entry.getValue());
            tag.func_186854_a("clanId", entry.getKey());
            list.add(tag);
        }
        root.func_218657_a("states", list);
        ListNBT outbox = new ListNBT();
        for (Map.Entry<UUID, ActiveQuest> entry : completionOutbox.entrySet())
        {
            CompoundNBT tag = new CompoundNBT();
            tag.func_186854_a("clanId", entry.getKey());
            tag.func_218657_a("quest", writeActive(entry.getValue()));
            outbox.add(tag);
        }
        root.func_218657_a("completionOutbox", outbox);
        return root;
    }

    /**
     * Saves the week keys, the offer list and, if present, the active quest.
     */
    private static CompoundNBT writeState(QuestState state)
    {
        CompoundNBT tag = new CompoundNBT();
        tag.func_74778_a("week", state.weekKey);
        tag.func_74778_a("completedWeek", state.completedWeekKey);
        ListNBT offers = new ListNBT();
        for (String offer : state.offers) offers.add(StringNBT.func_229705_a_(offer));
        tag.func_218657_a("offers", offers);
        if (state.active != null) tag.func_218657_a("active", writeActive(state.active));
        return tag;
    }

    /**
     * Offers are lowercased and deduplicated, and unknown or unimplemented ids are dropped, so a
     * state can load with fewer than three offers; state() then redraws them when no quest is
     * active and the week is not completed.
     */
    @Nullable
    private static QuestState readState(CompoundNBT tag)
    {
        QuestState state = new QuestState();
        state.weekKey = tag.func_74779_i("week");
        state.completedWeekKey = tag.func_74779_i("completedWeek");
        ListNBT offers = tag.func_150295_c("offers", 8);
        for (int index = 0; index < offers.size(); index++)
        {
            String offer = offers.func_150307_f(index).toLowerCase(Locale.ROOT);
            ClanQuestCatalog.Definition definition = ClanQuestCatalog.find(offer);
            if (definition == null || !definition.isImplemented() || state.offers.contains(offer)) continue;
            state.offers.add(offer);
        }
        // An invalid active quest reads back as null, leaving the clan with no active quest.
        if (tag.func_150297_b("active", 10)) state.active = readActive(tag.func_74775_l("active"));
        return state;
    }

    /**
     * Writes every field readActive checks, including the idempotency sets, so run ids and
     * operation ids stay effective across restarts.
     */
    private static CompoundNBT writeActive(ActiveQuest active)
    {
        CompoundNBT tag = new CompoundNBT();
        tag.func_74778_a("questId", active.questId);
        tag.func_74778_a("week", active.weekKey);
        tag.func_74772_a("acceptedAt", active.acceptedAt);
        tag.func_74768_a("influenceReward", active.influenceReward);
        tag.func_74768_a("gloryCap", active.gloryCap);
        tag.func_74768_a("memberCountAtAccept", active.memberCountAtAccept);
        tag.func_74768_a("colonyId", active.colonyId);
        tag.func_74778_a("colonyDimension", active.colonyDimension);
        tag.func_74768_a("baselineCitizens", active.baselineCitizens);
        tag.func_74768_a("baselineBuildingLevels", active.baselineBuildingLevels);
        tag.func_74768_a("maxCitizens", active.maxCitizens);
        tag.func_74768_a("maxBuildingLevels", active.maxBuildingLevels);
        tag.func_74757_a("completionPending", active.completionPending);
        tag.func_218657_a("required", writeCounts(active.required));
        tag.func_218657_a("delivered", writeCounts(active.delivered));
        ListNBT contributors = new ListNBT();
        for (Map.Entry<UUID, Integer> entry : active.contributors.entrySet())
        {
            CompoundNBT contributor = new CompoundNBT();
            contributor.func_186854_a("player", entry.getKey());
            contributor.func_74768_a("count", entry.getValue());
            contributors.add(contributor);
        }
        tag.func_218657_a("contributors", contributors);
        ListNBT operations = new ListNBT();
        for (Map.Entry<String, ContributionRecord> entry : active.appliedContributionOperations.entrySet())
        {
            CompoundNBT operation = new CompoundNBT();
            operation.func_74778_a("id", entry.getKey());
            operation.func_186854_a("player", entry.getValue().player);
            operation.func_74778_a("item", entry.getValue().item);
            operation.func_74768_a("count", entry.getValue().count);
            operations.add(operation);
        }
        tag.func_218657_a("contributionOperations", operations);
        ListNBT rolledBackOperations = new ListNBT();
        for (String operation : active.rolledBackContributionOperations)
            rolledBackOperations.add(StringNBT.func_229705_a_(operation));
        tag.func_218657_a("rolledBackContributionOperations", rolledBackOperations);
        ListNBT dungeonIds = new ListNBT();
        for (String dungeonId : active.completedDungeonIds)
            dungeonIds.add(StringNBT.func_229705_a_(dungeonId));
        tag.func_218657_a("completedDungeonIds", dungeonIds);
        ListNBT dungeonRuns = new ListNBT();
        for (String run : active.appliedDungeonRuns)
            dungeonRuns.add(StringNBT.func_229705_a_(run));
        tag.func_218657_a("appliedDungeonRuns", dungeonRuns);
        return tag;
    }

    /**
     * Rebuilds a quest and returns null when it breaks any rule: unknown or unimplemented quest,
     * empty or mismatched target maps, a non-positive target, delivered outside 0 to the target,
     * or keys not fitting the tracking kind.
     */
    @Nullable
    private static ActiveQuest readActive(CompoundNBT tag)
    {
        String id = tag.func_74779_i("questId").toLowerCase(Locale.ROOT);
        ClanQuestCatalog.Definition definition = ClanQuestCatalog.find(id);
        if (definition == null || !definition.isImplemented()) return null;
        // Rewards and member count are clamped to at least 1 and the accept time to at least 0.
        int influenceReward = Math.max(1, tag.func_74762_e("influenceReward"));
        int gloryCap = Math.max(1, tag.func_74762_e("gloryCap"));
        int memberCount = Math.max(1, tag.func_74762_e("memberCountAtAccept"));
        ActiveQuest active = new ActiveQuest(id, tag.func_74779_i("week"),
            Math.max(0L, tag.func_74763_f("acceptedAt")), influenceReward, gloryCap, memberCount);
        // A saved quest without a colony id gets -1, which fails the colony check below for colony
        // quests.
        active.colonyId = tag.func_74764_b("colonyId") ? tag.func_74762_e("colonyId") : -1;
        active.colonyDimension = tag.func_74779_i("colonyDimension");
        active.baselineCitizens = Math.max(0, tag.func_74762_e("baselineCitizens"));
        active.baselineBuildingLevels = Math.max(0, tag.func_74762_e("baselineBuildingLevels"));
        // Each maximum is kept at or above its baseline, so colony deltas computed later are never
        // negative.
        active.maxCitizens = Math.max(active.baselineCitizens, tag.func_74762_e("maxCitizens"));
        active.maxBuildingLevels = Math.max(active.baselineBuildingLevels,
            tag.func_74762_e("maxBuildingLevels"));
        readCounts(tag.func_150295_c("required", 10), active.required);
        readCounts(tag.func_150295_c("delivered", 10), active.delivered);
        if (active.required.isEmpty() || !active.required.keySet().equals(active.delivered.keySet()))
            return null;
        for (Map.Entry<String, Integer> entry : active.required.entrySet())
            if (entry.getValue() <= 0 || active.delivered(entry.getKey()) < 0
                || active.delivered(entry.getKey()) > entry.getValue()) return null;
        // A colony quest needs a bound colony and one or both colony keys and nothing else.
        if (definition.tracking == ClanQuestCatalog.Tracking.MINECOLONIES
            && (active.colonyId < 0 || active.colonyDimension.isEmpty()
                || (!active.required.containsKey(COLONY_BUILDINGS)
                    && !active.required.containsKey(COLONY_CITIZENS))
                || active.required.size() > 2)) return null;
        if (definition.tracking == ClanQuestCatalog.Tracking.MINECOLONIES)
            for (String key : active.required.keySet())
                if (!COLONY_BUILDINGS.equals(key) && !COLONY_CITIZENS.equals(key)) return null;
        // The keys present must match which growth values the current definition sets; a quest
        // saved under a different definition is discarded.
        if (definition.tracking == ClanQuestCatalog.Tracking.MINECOLONIES
            && ((definition.colonyBuildingGrowth > 0) != active.required.containsKey(COLONY_BUILDINGS)
                || (definition.colonyPopulationGrowth > 0)
                    != active.required.containsKey(COLONY_CITIZENS)))
            return null;
        if (definition.tracking == ClanQuestCatalog.Tracking.DUNGEON
            && (active.required.size() != 1
                || !active.required.containsKey(DUNGEON_DEFINITIONS))) return null;
        ListNBT contributors = tag.func_150295_c("contributors", 10);
        for (int index = 0; index < contributors.size(); index++)
        {
            CompoundNBT contributor = contributors.func_150305_b(index);
            // Contributor entries without a player or with a non-positive count are skipped.
            if (!contributor.func_186855_b("player") || contributor.func_74762_e("count") <= 0) continue;
            active.contributors.put(contributor.func_186857_a("player"),
                contributor.func_74762_e("count"));
        }
        ListNBT operations = tag.func_150295_c("contributionOperations", 10);
        for (int index = 0; index < operations.size(); index++)
        {
            CompoundNBT operation = operations.func_150305_b(index);
            String operationId = operation.func_74779_i("id");
            String item = operation.func_74779_i("item");
            int count = operation.func_74762_e("count");
            // An operation is kept only with an id of 1 to 180 characters, a player, an item the
            // quest requires, and a count between 1 and what has been delivered for that item.
            if (operationId.length() <= 0 || operationId.length() > 180
                || !operation.func_186855_b("player") || !active.required.containsKey(item)
                || count <= 0 || count > active.delivered(item)) continue;
            active.appliedContributionOperations.putIfAbsent(operationId,
                new ContributionRecord(operation.func_186857_a("player"), item, count));
        }
        ListNBT rolledBackOperations = tag.func_150295_c("rolledBackContributionOperations", 8);
        for (int index = 0; index < rolledBackOperations.size(); index++)
        {
            String operationId = rolledBackOperations.func_150307_f(index);
            if (operationId.length() <= 0 || operationId.length() > 180) continue;
            active.rolledBackContributionOperations.add(operationId);
        }
        ListNBT dungeonIds = tag.func_150295_c("completedDungeonIds", 8);
        // At most 64 dungeon ids are read, and only those matching the pattern of 1 to 48
        // lowercase letters, digits, underscores or hyphens.
        for (int index = 0; index < dungeonIds.size() && index < 64; index++)
        {
            String dungeonId = dungeonIds.func_150307_f(index).trim().toLowerCase(Locale.ROOT);
            if (dungeonId.matches("[a-z0-9_-]{1,48}")) active.completedDungeonIds.add(dungeonId);
        }
        ListNBT dungeonRuns = tag.func_150295_c("appliedDungeonRuns", 8);
        // At most 128 run ids are read; entries that do not parse as a UUID are skipped.
        for (int index = 0; index < dungeonRuns.size() && index < 128; index++)
        {
            try { active.appliedDungeonRuns.add(UUID.fromString(dungeonRuns.func_150307_f(index)).toString()); }
            catch (IllegalArgumentException ignored) { }
        }
        // A dungeon quest claiming more clears than the distinct dungeon ids recorded is
        // discarded.
        if (definition.tracking == ClanQuestCatalog.Tracking.DUNGEON
            && active.delivered(DUNGEON_DEFINITIONS) > active.completedDungeonIds.size())
            return null;
        // A quest that reads back complete is flagged pending even when the saved flag is false.
        active.completionPending = tag.func_74767_n("completionPending") || active.isComplete();
        return active;
    }

    private static ListNBT writeCounts(Map<String, Integer> counts)
    {
        ListNBT list = new ListNBT();
        for (Map.Entry<String, Integer> entry : counts.entrySet())
        {
            CompoundNBT tag = new CompoundNBT();
            tag.func_74778_a("item", entry.getKey());
            tag.func_74768_a("count", entry.getValue());
            list.add(tag);
        }
        return list;
    }

    /**
     * Skips entries with an empty item or a negative count, and keeps the first of any duplicate
     * items.
     */
    private static void readCounts(ListNBT list, Map<String, Integer> target)
    {
        for (int index = 0; index < list.size(); index++)
        {
            CompoundNBT tag = list.func_150305_b(index);
            String item = tag.func_74779_i("item");
            int count = tag.func_74762_e("count");
            if (item.isEmpty() || count < 0 || target.containsKey(item)) continue;
            target.put(item, count);
        }
    }

    /**
     * Adds in long arithmetic and saturates at Integer.MAX_VALUE, so MAX_VALUE plus 1 stays
     * MAX_VALUE.
     */
    private static int safeAdd(int left, int right)
    {
        long sum = (long) left + right;
        return sum > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) sum;
    }

    /**
     * Derives the required-map key from the tracking name, prefixed with metric: and lowercased.
     */
    private static String metricKey(ClanQuestCatalog.Tracking tracking)
    {
        return "metric:" + tracking.name().toLowerCase(Locale.ROOT);
    }
}
