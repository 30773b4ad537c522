/*
 * Persists clan raid state in world saved data: running raids, one per defending clan; finished
 * raids waiting to be settled and announced; and two expiry-time tables for attacker cooldowns and
 * per attacker-to-defender protection. Callers fetch the shared instance through get, start and
 * remove raids, then hand a finished raid to queueCompletion, which moves it from the active table
 * into an insertion-ordered completion queue that pendingCompletions and the mark methods work
 * through. Clan names are matched case-insensitively because every key is lowercased with the root
 * locale. Mutators other than prune flag the data for saving, and the NBT read and write overrides
 * drop malformed entries and expired timers.
 */
package ru.talrara.raid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;

public final class RaidData extends WorldSavedData {
    private static final String DATA_NAME = "talrara_raids";

    /**
     * Mutable record of one running raid; its name fields hold clan names, and the UUID sets and
     * maps hold per-player data that writeRaid and readRaid carry through saves.
     */
    public static final class RaidState {
        public String attacker;
        public String defender;
        public long startedAt;
        public long endsAt;
        public int attackerScore;
        public int defenderScore;
        public final Set<UUID> attackers = new HashSet<>();
        public final Set<UUID> defenders = new HashSet<>();
        public final Set<UUID> engaged = new HashSet<>();
        public final Map<UUID, Integer> scoredKills = new HashMap<>();
        public final Map<UUID, Long> victimScoreBlockedUntil = new HashMap<>();

        public boolean isAttacker(UUID player) { return attackers.contains(player); }
        public boolean isDefender(UUID player) { return defenders.contains(player); }
        /**
         * A player listed in both sets still counts once; attacker membership is checked first.
         */
        public boolean isParticipant(UUID player) { return isAttacker(player) || isDefender(player); }
    }

    /**
     * A finished raid kept in the saved data until its results are settled and announced. Completions are keyed by
     * the raid's start time, attacker and defender, so the same raid is queued only once.
     */
    public static final class CompletionState {
        public final RaidState raid;
        public final long pairProtectionUntil;
        public final UUID winnerClanId;
        public final long winnerInfluence;
        public boolean settled;
        public boolean announced;
        private CompletionState(RaidState raid, long pairProtectionUntil, UUID winnerClanId, long winnerInfluence) {
            // Stores a deep copy, so later changes to the live raid's sets, maps or scores do not
            // alter the queued result.
            this.raid = copyRaid(raid);
            // Negative times and influence are clamped to zero, the same value used for "no
            // protection".
            this.pairProtectionUntil = Math.max(0L, pairProtectionUntil);
            this.winnerClanId = winnerClanId;
            this.winnerInfluence = Math.max(0L, winnerInfluence);
        }
    }

    /**
     * Keyed by the lowercased defender name, so a clan can be defended in at most one active raid;
     * start replaces any raid already stored under that key.
     */
    private final Map<String, RaidState> activeByDefender = new HashMap<>();
    /**
     * Linked map so pendingCompletions and saving walk completions in the order they were queued;
     * keys come from completionId.
     */
    private final Map<String, CompletionState> completions = new LinkedHashMap<>();
    /**
     * Expiry times in the same clock as prune, which is called with System.currentTimeMillis() on
     * load and save.
     */
    private final Map<String, Long> attackerCooldownUntil = new HashMap<>();
    /**
     * Keys are directional pair keys, so protection for red attacking blue does not cover blue
     * attacking red.
     */
    private final Map<String, Long> pairProtectionUntil = new HashMap<>();

    public RaidData() { super(DATA_NAME); }

    public static RaidData get(MinecraftServer server) {
        ServerWorld world = server.func_241755_D_();
        // Fetches the instance stored under DATA_NAME from the server world's data storage,
        // building an empty one through the constructor when none is stored yet.
        return world.func_217481_x().func_215752_a(RaidData::new, DATA_NAME);
    }

    @Nullable public RaidState getRaidOn(String defender) { return activeByDefender.get(key(defender)); }

    /**
     * Looks the clan up as defender first, then as attacker; if the clan attacks several
     * defenders, the first raid in HashMap iteration order is returned, which is not stable.
     */
    @Nullable
    public RaidState findForClan(String clan) {
        String wanted = key(clan);
        RaidState defending = activeByDefender.get(wanted);
        if (defending != null) {
            return defending;
        }
        for (RaidState raid : activeByDefender.values()) {
            if (key(raid.attacker).equals(wanted)) {
                return raid;
            }
        }
        return null;
    }

    /**
     * Linear scan over active raids; a player in more than one raid gets whichever the HashMap
     * yields first.
     */
    @Nullable
    public RaidState findForParticipant(UUID player) {
        for (RaidState raid : activeByDefender.values()) {
            if (raid.isParticipant(player)) {
                return raid;
            }
        }
        return null;
    }

    public Iterable<RaidState> activeRaids() { return activeByDefender.values(); }
    public void start(RaidState raid) { activeByDefender.put(key(raid.defender), raid); func_76185_a(); }
    public void remove(RaidState raid) { activeByDefender.remove(key(raid.defender)); func_76185_a(); }
    /**
     * Moves a finished raid from the active table to the completion queue, returning the same
     * CompletionState when the raid was already queued, so repeated end-of-raid handling cannot
     * create two completions for one raid.
     */
    public CompletionState queueCompletion(RaidState raid, long pairProtectionUntil, UUID winnerClanId, long winnerInfluence) {
        String id = completionId(raid);
        CompletionState existing = completions.get(id);
        if (existing != null) {
            // Already queued: keep the existing completion, but make sure the raid is no longer active.
            if (activeByDefender.remove(key(raid.defender)) != null) func_76185_a();
            return existing;
        }
        // Removal happens before the snapshot is taken; the snapshot comes from the passed raid
        // object, not from the map.
        activeByDefender.remove(key(raid.defender));
        CompletionState completion = new CompletionState(raid, pairProtectionUntil, winnerClanId, winnerInfluence);
        completions.put(id, completion);
        func_76185_a();
        return completion;
    }
    /**
     * Returns a fresh list rather than a view, so callers may mark completions settled while
     * iterating without disturbing the map; announced-but-unsettled entries are still included.
     */
    public Iterable<CompletionState> pendingCompletions() {
        List<CompletionState> pending = new ArrayList<>();
        for (CompletionState completion : completions.values()) if (!completion.settled) pending.add(completion);
        return pending;
    }
    /**
     * Counts settled completions too, since settling only sets a flag and leaves the entry in the
     * map.
     */
    public int completionCount() { return completions.size(); }
    /**
     * Null or already settled input is ignored, so the data is flagged for saving only on a real
     * change.
     */
    public void markCompletionSettled(CompletionState completion) { if (completion != null && !completion.settled) { completion.settled = true; func_76185_a(); } }
    public void markCompletionAnnounced(CompletionState completion) { if (completion != null && !completion.announced) { completion.announced = true; func_76185_a(); } }
    /**
     * Returns 0 when no cooldown is recorded, which any positive current time already exceeds.
     */
    public long attackerCooldownUntil(String attacker) { return attackerCooldownUntil.getOrDefault(key(attacker), 0L); }
    /**
     * Values below zero are stored as 0, and prune drops them at its next run.
     */
    public void setAttackerCooldown(String attacker, long until) { attackerCooldownUntil.put(key(attacker), Math.max(0L, until)); func_76185_a(); }
    public long pairProtectionUntil(String attacker, String defender) { return pairProtectionUntil.getOrDefault(pairKey(attacker, defender), 0L); }
    public void setPairProtection(String attacker, String defender, long until) { pairProtectionUntil.put(pairKey(attacker, defender), Math.max(0L, until)); func_76185_a(); }

    public void changed() { func_76185_a(); }

    /**
     * Drops cooldown and protection entries whose expiry is at or before now; active raids and
     * completions are untouched, and the data is not flagged for saving.
     */
    public void prune(long now) {
        attackerCooldownUntil.entrySet().removeIf(entry -> entry.getValue() <= now);
        pairProtectionUntil.entrySet().removeIf(entry -> entry.getValue() <= now);
    }

    /**
     * Null maps to the empty string, so lookups with a null clan name never throw.
     */
    private static String key(String value) { return value == null ? "" : value.toLowerCase(Locale.ROOT); }
    /**
     * For example attacker "Red" and defender "Blue" give "red>blue".
     */
    private static String pairKey(String attacker, String defender) { return key(attacker) + '>' + key(defender); }

    @Override
    public void func_76184_a(CompoundNBT nbt) {
        // Clears all tables first so loading always replaces the current contents instead of
        // merging into them.
        activeByDefender.clear();
        completions.clear();
        attackerCooldownUntil.clear();
        pairProtectionUntil.clear();
        ListNBT raids = nbt.func_150295_c("active", 10);
        for (int index = 0; index < raids.size(); index++) {
            CompoundNBT tag = raids.func_150305_b(index);
            RaidState raid = readRaid(tag);
            // Active raids need both clan names and a positive end time; anything else is
            // discarded silently.
            if (!raid.attacker.isEmpty() && !raid.defender.isEmpty() && raid.endsAt > 0L) {
                activeByDefender.put(key(raid.defender), raid);
            }
        }
        readLongMap(nbt.func_150295_c("attackerCooldowns", 10), attackerCooldownUntil);
        readLongMap(nbt.func_150295_c("pairProtection", 10), pairProtectionUntil);
        ListNBT completed = nbt.func_150295_c("completed", 10);
        for (int index = 0; index < completed.size(); index++) {
            CompoundNBT tag = completed.func_150305_b(index);
            RaidState raid = readRaid(tag.func_74775_l("raid"));
            // Completions are identified by start time, so one with no positive start time is
            // skipped rather than risk colliding ids.
            if (raid.attacker.isEmpty() || raid.defender.isEmpty() || raid.startedAt <= 0L) continue;
            // The winner is optional: write stores it only when present, and it reads back as null
            // when absent.
            UUID winnerClanId = tag.func_186855_b("winnerClanId") ? tag.func_186857_a("winnerClanId") : null;
            CompletionState completion = new CompletionState(raid, tag.func_74763_f("pairProtectionUntil"), winnerClanId, tag.func_74763_f("winnerInfluence"));
            completion.settled = tag.func_74767_n("settled");
            completion.announced = tag.func_74767_n("announced");
            // putIfAbsent keeps the first of any duplicate ids in the saved list, matching
            // queueCompletion's rule that a raid is queued once.
            completions.putIfAbsent(completionId(raid), completion);
        }
        // Expired timers from before the restart are dropped right after loading.
        prune(System.currentTimeMillis());
    }

    @Override
    public CompoundNBT func_189551_b(CompoundNBT nbt) {
        // Pruning before writing keeps expired cooldowns and protections out of the saved file.
        prune(System.currentTimeMillis());
        ListNBT raids = new ListNBT();
        for (RaidState raid : activeByDefender.values()) raids.add(writeRaid(raid));
        nbt.func_218657_a("active", raids);
        nbt.func_218657_a("attackerCooldowns", writeLongMap(attackerCooldownUntil));
        nbt.func_218657_a("pairProtection", writeLongMap(pairProtectionUntil));
        ListNBT completed = new ListNBT();
        for (CompletionState completion : completions.values()) {
            CompoundNBT tag = new CompoundNBT();
            tag.func_218657_a("raid", writeRaid(completion.raid));
            tag.func_74772_a("pairProtectionUntil", completion.pairProtectionUntil);
            if (completion.winnerClanId != null) tag.func_186854_a("winnerClanId", completion.winnerClanId);
            tag.func_74772_a("winnerInfluence", completion.winnerInfluence);
            tag.func_74757_a("settled", completion.settled);
            tag.func_74757_a("announced", completion.announced);
            completed.add(tag);
        }
        nbt.func_218657_a("completed", completed);
        return nbt;
    }

    /**
     * Kill counts and block times are clamped to non-negative values on write, and readRaid clamps
     * again on read, so negative values never survive a save cycle.
     */
    private static CompoundNBT writeRaid(RaidState raid) {
        CompoundNBT tag = new CompoundNBT();
        tag.func_74778_a("attacker", raid.attacker);
        tag.func_74778_a("defender", raid.defender);
        tag.func_74772_a("startedAt", raid.startedAt);
        tag.func_74772_a("endsAt", raid.endsAt);
        tag.func_74768_a("attackerScore", raid.attackerScore);
        tag.func_74768_a("defenderScore", raid.defenderScore);
        tag.func_218657_a("attackers", writeUuidSet(raid.attackers));
        tag.func_218657_a("defenders", writeUuidSet(raid.defenders));
        tag.func_218657_a("engaged", writeUuidSet(raid.engaged));
        ListNBT kills = new ListNBT();
        for (Map.Entry<UUID, Integer> entry : raid.scoredKills.entrySet()) {
            CompoundNBT item = new CompoundNBT();
            item.func_186854_a("id", entry.getKey());
            item.func_74768_a("value", Math.max(0, entry.getValue()));
            kills.add(item);
        }
        tag.func_218657_a("kills", kills);
        ListNBT blocked = new ListNBT();
        for (Map.Entry<UUID, Long> entry : raid.victimScoreBlockedUntil.entrySet()) {
            CompoundNBT item = new CompoundNBT();
            item.func_186854_a("id", entry.getKey());
            item.func_74772_a("until", Math.max(0L, entry.getValue()));
            blocked.add(item);
        }
        tag.func_218657_a("blockedVictims", blocked);
        return tag;
    }

    /**
     * Clan names are lowercased on read, so reloaded raids already match the keys used by the
     * lookup methods.
     */
    private static RaidState readRaid(CompoundNBT tag) {
        RaidState raid = new RaidState();
        raid.attacker = key(tag.func_74779_i("attacker"));
        raid.defender = key(tag.func_74779_i("defender"));
        raid.startedAt = Math.max(0L, tag.func_74763_f("startedAt"));
        raid.endsAt = Math.max(0L, tag.func_74763_f("endsAt"));
        raid.attackerScore = Math.max(0, tag.func_74762_e("attackerScore"));
        raid.defenderScore = Math.max(0, tag.func_74762_e("defenderScore"));
        readUuidSet(tag.func_150295_c("attackers", 10), raid.attackers);
        readUuidSet(tag.func_150295_c("defenders", 10), raid.defenders);
        readUuidSet(tag.func_150295_c("engaged", 10), raid.engaged);
        ListNBT kills = tag.func_150295_c("kills", 10);
        for (int index = 0; index < kills.size(); index++) {
            CompoundNBT item = kills.func_150305_b(index);
            // Entries without an id are dropped instead of being stored under a missing key.
            if (item.func_186855_b("id")) raid.scoredKills.put(item.func_186857_a("id"), Math.max(0, item.func_74762_e("value")));
        }
        ListNBT blocked = tag.func_150295_c("blockedVictims", 10);
        for (int index = 0; index < blocked.size(); index++) {
            CompoundNBT item = blocked.func_150305_b(index);
            if (item.func_186855_b("id")) raid.victimScoreBlockedUntil.put(item.func_186857_a("id"), Math.max(0L, item.func_74763_f("until")));
        }
        return raid;
    }

    /**
     * Creates new sets and maps so the copy shares no collections with the source; UUIDs and boxed
     * numbers are immutable, so copying entries suffices.
     */
    private static RaidState copyRaid(RaidState source) {
        RaidState copy = new RaidState();
        copy.attacker = source.attacker; copy.defender = source.defender; copy.startedAt = source.startedAt; copy.endsAt = source.endsAt;
        copy.attackerScore = source.attackerScore; copy.defenderScore = source.defenderScore;
        copy.attackers.addAll(source.attackers); copy.defenders.addAll(source.defenders); copy.engaged.addAll(source.engaged);
        copy.scoredKills.putAll(source.scoredKills); copy.victimScoreBlockedUntil.putAll(source.victimScoreBlockedUntil);
        return copy;
    }

    /**
     * For example a raid started at 1000 by "Red" against "Blue" gets the id "1000:red:blue"; the
     * same clans raiding again at another start time get a separate entry.
     */
    private static String completionId(RaidState raid) { return raid.startedAt + ":" + key(raid.attacker) + ":" + key(raid.defender); }

    private static ListNBT writeUuidSet(Set<UUID> values) {
        ListNBT list = new ListNBT();
        // Each UUID is wrapped in its own compound under "id", the shape readUuidSet expects.
        for (UUID value : values) { CompoundNBT item = new CompoundNBT(); item.func_186854_a("id", value); list.add(item); }
        return list;
    }

    /**
     * Adds into the caller's set without clearing it, so the target should be fresh or already
     * emptied.
     */
    private static void readUuidSet(ListNBT list, Set<UUID> output) {
        for (int index = 0; index < list.size(); index++) {
            CompoundNBT item = list.func_150305_b(index);
            if (item.func_186855_b("id")) output.add(item.func_186857_a("id"));
        }
    }

    /**
     * Keys are written as stored, already lowercased by key or pairKey.
     */
    private static ListNBT writeLongMap(Map<String, Long> values) {
        ListNBT list = new ListNBT();
        for (Map.Entry<String, Long> entry : values.entrySet()) {
            CompoundNBT item = new CompoundNBT();
            item.func_74778_a("key", entry.getKey());
            item.func_74772_a("until", entry.getValue());
            list.add(item);
        }
        return list;
    }

    private static void readLongMap(ListNBT list, Map<String, Long> output) {
        for (int index = 0; index < list.size(); index++) {
            CompoundNBT item = list.func_150305_b(index);
            String value = item.func_74779_i("key");
            long until = item.func_74763_f("until");
            // Entries with an empty key or an expiry of zero or less are skipped, since they would
            // mean no cooldown or protection anyway.
            if (!value.isEmpty() && until > 0L) output.put(value, until);
        }
    }
}
