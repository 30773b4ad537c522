/*
 * Keeps the server's persistent dungeon state in one saved-data object: dungeon definitions,
 * per-player contracts, cooldowns, seals, daily completion counts, active runs and the recent
 * outcomes of finished runs. A contract moves from AVAILABLE to ACTIVE through beginRun or
 * activate, back to AVAILABLE through abortRun, release or interruptRuns, and to CONSUMED through
 * completeRun or consume. A run can begin only on an AVAILABLE contract whose owner and dungeon id
 * match the request. Apart from the load method, each method that changes state then calls
 * func_76185_a. func_76184_a rebuilds every map from NBT, skipping expired, empty or unreadable
 * entries, and func_189551_b writes them back under the same keys.
 */
package ru.talrara.dungeon;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.StringNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.storage.WorldSavedData;

import ru.talrara.data.Clan;
import ru.talrara.progress.PlayerProgressData;
import ru.talrara.progression.ProgressionRules;

public final class DungeonData extends WorldSavedData {
  private static final String DATA_NAME = "talrara_dungeons";
  private static final int DATA_VERSION = 1;
  /**
   * Daily completion keys use the calendar date in this zone, so a new day starts at midnight
   * Moscow time whatever the server's own zone.
   */
  private static final ZoneId MOSCOW = ZoneId.of("Europe/Moscow");

  public enum ContractState { AVAILABLE, ACTIVE, CONSUMED }

  /**
   * Only the outer class constructs contracts, since the constructor is private, and only it
   * changes state; every other field is fixed at issue or load.
   */
  public static final class Contract {
    public final UUID id;
    public final UUID owner;
    public final String dungeonId;
    public final long issuedAt;
    public final ResourceLocation originDimension;
    public final BlockPos origin;
    private ContractState state;

    private Contract(UUID id, UUID owner, String dungeonId, long issuedAt,
        ResourceLocation originDimension, BlockPos origin, ContractState state) {
      this.id = id; this.owner = owner; this.dungeonId = dungeonId; this.issuedAt = issuedAt;
      this.originDimension = originDimension; this.origin = origin.func_185334_h(); this.state = state;
    }

    public ContractState state() { return state; }
  }

  /**
   * Insertion order matters: at() returns the first match in this order, and definitions are saved
   * in it.
   */
  private final Map<String, DungeonDefinition> definitions = new LinkedHashMap<String, DungeonDefinition>();
  private final Map<UUID, Contract> contracts = new LinkedHashMap<UUID, Contract>();
  /**
   * Player to dungeon id to the absolute time, in milliseconds, at which the cooldown ends.
   */
  private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<UUID, Map<String, Long>>();
  private final Map<UUID, Set<String>> seals = new HashMap<UUID, Set<String>>();
  /**
   * Player to "date:dungeonId" keys to the number of completions recorded on that date.
   */
  private final Map<UUID, Map<String, Integer>> dailyCompletions = new HashMap<UUID, Map<String, Integer>>();
  /**
   * Outcomes of finished runs, kept for 30 days after they are recorded, then dropped when next
   * read, loaded or saved.
   */
  private final Map<UUID, RunOutcome> runOutcomes = new HashMap<UUID, RunOutcome>();
  private final Map<UUID, ActiveRunRecord> activeRuns = new LinkedHashMap<UUID, ActiveRunRecord>();

  private static final class RunOutcome {
    final boolean success; final long expiresAt;
    RunOutcome(boolean success, long expiresAt) { this.success = success; this.expiresAt = expiresAt; }
  }

  public static final class ActiveRunRecord {
    public final UUID runId, contractId;
    public final String dungeonId;
    public final Set<UUID> participants;
    /**
     * Participants are copied into an insertion-ordered set and wrapped read-only, so duplicates
     * collapse and later changes to the caller's collection do not reach the record.
     */
    ActiveRunRecord(UUID runId, UUID contractId, String dungeonId, Collection<UUID> participants) {
      this.runId = runId; this.contractId = contractId; this.dungeonId = dungeonId;
      this.participants = Collections.unmodifiableSet(new LinkedHashSet<UUID>(participants));
    }
  }

  public DungeonData() { super(DATA_NAME); }

  /**
   * Looks the instance up under DATA_NAME, passing the no-argument constructor as the factory; all
   * callers share whatever instance that storage holds.
   */
  public static DungeonData get(MinecraftServer server) {
    return server.func_241755_D_().func_217481_x().func_215752_a(DungeonData::new, DATA_NAME);
  }

  /**
   * The id is normalized before lookup; any RuntimeException from normalizing or looking up yields
   * null, as an unknown id does.
   */
  @Nullable public DungeonDefinition find(String id) {
    try { return definitions.get(DungeonDefinition.normalizeId(id)); }
    catch (RuntimeException ignored) { return null; }
  }
  public Collection<DungeonDefinition> all() { return Collections.unmodifiableCollection(definitions.values()); }

  // Counts published dungeons that at least one clan member meets the level and seal requirements for;
  // clans with fewer than two members get zero.
  public int availablePublishedForClan(MinecraftServer server, Clan clan) {
    if (server == null || clan == null || clan.getMembers().size() < 2) return 0;
    PlayerProgressData progress = PlayerProgressData.get(server);
    int available = 0;
    for (DungeonDefinition definition : definitions.values()) {
      if (!definition.published) continue;
      boolean reachable = false;
      // A dungeon adds one to the count as soon as the first qualifying member is found, however
      // many members qualify.
      for (UUID member : clan.getMembers()) {
        if (ProgressionRules.playerLevel(progress.getGlory(member)) >= definition.minLevel
            && hasSeal(member, definition.requiredSeal)) { reachable = true; break; }
      }
      if (reachable) available++;
    }
    return available;
  }

  /**
   * Keeps an existing definition with the same id and reports false rather than overwriting it.
   */
  public boolean add(DungeonDefinition definition) {
    if (definitions.putIfAbsent(definition.id, definition) != null) return false;
    func_76185_a(); return true;
  }
  public boolean replace(DungeonDefinition definition) {
    if (!definitions.containsKey(definition.id)) return false;
    definitions.put(definition.id, definition); func_76185_a(); return true;
  }
  /**
   * Unlike find, the definition methods here use the id exactly as given, without normalizing it.
   */
  public boolean remove(String id) {
    DungeonDefinition removed = definitions.remove(id);
    if (removed != null) func_76185_a(); return removed != null;
  }
  /**
   * Fails when the source id is missing or the target id is taken. The copy keeps every field but
   * the id, bumps the revision by one and passes false as the boolean argument before chests.
   * Because the entry is removed and re-put, it moves to the end of the insertion order.
   */
  public boolean rename(String currentId, String newId) {
    DungeonDefinition current = definitions.get(currentId);
    if (current == null || definitions.containsKey(newId)) return false;
    DungeonDefinition replacement = new DungeonDefinition(newId, current.name, current.revision + 1,
        current.boundary, current.entry, current.spectator, current.minLevel, current.timeMinutes,
        current.maxParty, current.gloryReward, current.requiredSeal, current.grantedSeal,
        current.lootTier, false, current.chests);
    definitions.remove(currentId); definitions.put(replacement.id, replacement); func_76185_a(); return true;
  }

  /**
   * Linear scan; where boundaries overlap, the definition inserted earliest wins.
   */
  @Nullable public DungeonDefinition at(double x, double y, double z) {
    for (DungeonDefinition definition : definitions.values()) if (definition.contains(x, y, z)) return definition;
    return null;
  }

  /**
   * Three results: null when no outcome is known or it has expired, otherwise the stored success
   * flag. An expired entry is removed on this read, so the call can change saved state.
   */
  @Nullable public Boolean outcome(UUID runId) {
    RunOutcome value = runOutcomes.get(runId);
    if (value == null) return null;
    if (value.expiresAt <= System.currentTimeMillis()) { runOutcomes.remove(runId); func_76185_a(); return null; }
    return value.success;
  }
  public void recordOutcome(UUID runId, boolean success) {
    // 30 days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000.
    runOutcomes.put(runId, new RunOutcome(success, System.currentTimeMillis() + 30L * 24L * 60L * 60L * 1000L));
    func_76185_a();
  }
  /**
   * Every check must pass before anything changes: the run id must be unused, the contract must
   * exist, be AVAILABLE, be owned by owner and name the same dungeon id, and the participant list
   * must be non-empty. The dungeon comparison is exact, so callers must pass the same normalized
   * id that issue stored.
   */
  public boolean beginRun(UUID runId, UUID contractId, UUID owner, String dungeonId, Collection<UUID> participants) {
    Contract contract = contracts.get(contractId);
    if (activeRuns.containsKey(runId) || contract == null || contract.state != ContractState.AVAILABLE
        || !contract.owner.equals(owner) || !contract.dungeonId.equals(dungeonId)
        || participants == null || participants.isEmpty()) return false;
    contract.state = ContractState.ACTIVE; activeRuns.put(runId,
        new ActiveRunRecord(runId, contractId, dungeonId, participants)); func_76185_a(); return true;
  }
  /**
   * Unknown run ids are ignored. The contract is consumed whether the run succeeded or failed, so
   * it cannot start another run.
   */
  public void completeRun(UUID runId, boolean success) {
    ActiveRunRecord record = activeRuns.remove(runId);
    if (record == null) return;
    Contract contract = contracts.get(record.contractId);
    if (contract != null) contract.state = ContractState.CONSUMED;
    runOutcomes.put(runId, new RunOutcome(success, System.currentTimeMillis() + 30L * 24L * 60L * 60L * 1000L));
    func_76185_a();
  }
  /**
   * A failed outcome is still recorded, but the contract returns to AVAILABLE only if it was
   * ACTIVE, so it can start a new run.
   */
  public void abortRun(UUID runId) {
    ActiveRunRecord record = activeRuns.remove(runId);
    if (record == null) return;
    Contract contract = contracts.get(record.contractId);
    if (contract != null && contract.state == ContractState.ACTIVE) contract.state = ContractState.AVAILABLE;
    runOutcomes.put(runId, new RunOutcome(false, System.currentTimeMillis() + 30L * 24L * 60L * 60L * 1000L));
    func_76185_a();
  }
  // Ends every active run as failed and returns its active contract to the available state.
  public Collection<ActiveRunRecord> interruptRuns() {
    // The snapshot is taken before the map is cleared, so the returned list stays valid for the
    // caller after the clear.
    List<ActiveRunRecord> interrupted = new ArrayList<ActiveRunRecord>(activeRuns.values());
    // Each run gets a 30-day failed outcome, and release only resets contracts that are currently
    // ACTIVE.
    for (ActiveRunRecord run : interrupted) { recordOutcome(run.runId, false); release(run.contractId); }
    if (!interrupted.isEmpty()) { activeRuns.clear(); func_76185_a(); }
    return interrupted;
  }

  /**
   * The contract gets a random id, the current time and the normalized dungeon id, and starts
   * AVAILABLE.
   */
  public Contract issue(UUID owner, String dungeonId, ResourceLocation originDimension, BlockPos origin) {
    Contract contract = new Contract(UUID.randomUUID(), owner, DungeonDefinition.normalizeId(dungeonId),
        System.currentTimeMillis(), originDimension, origin, ContractState.AVAILABLE);
    contracts.put(contract.id, contract); func_76185_a(); return contract;
  }
  @Nullable public Contract contract(UUID id) { return contracts.get(id); }
  /**
   * Marks an AVAILABLE contract owned by owner as ACTIVE without creating a run record.
   */
  public boolean activate(UUID id, UUID owner) {
    Contract value = contracts.get(id);
    if (value == null || value.state != ContractState.AVAILABLE || !value.owner.equals(owner)) return false;
    value.state = ContractState.ACTIVE; func_76185_a(); return true;
  }
  public void release(UUID id) {
    Contract value = contracts.get(id);
    if (value != null && value.state == ContractState.ACTIVE) { value.state = ContractState.AVAILABLE; func_76185_a(); }
  }
  /**
   * Contracts in any state other than CONSUMED become CONSUMED; repeated calls change nothing and
   * skip the save flag.
   */
  public void consume(UUID id) {
    Contract value = contracts.get(id);
    if (value != null && value.state != ContractState.CONSUMED) { value.state = ContractState.CONSUMED; func_76185_a(); }
  }

  /**
   * Missing players or dungeons read as an end time of 0, which clamps to 0. Example: end 10,000
   * and now 4,000 give 6,000 milliseconds left.
   */
  public long cooldownRemaining(UUID player, String dungeonId, long now) {
    long until = cooldowns.getOrDefault(player, Collections.<String, Long>emptyMap()).getOrDefault(dungeonId, 0L);
    return Math.max(0L, until - now);
  }

  /**
   * Negative durations clamp to zero, so the stored end time is never earlier than the call time.
   */
  public void setCooldown(UUID player, String dungeonId, long millis) {
    cooldowns.computeIfAbsent(player, ignored -> new HashMap<String, Long>()).put(dungeonId, System.currentTimeMillis() + Math.max(0L, millis));
    func_76185_a();
  }

  /**
   * A null or empty seal counts as held by everyone, so dungeons without a required seal pass the
   * check in availablePublishedForClan.
   */
  public boolean hasSeal(UUID player, String seal) {
    return seal == null || seal.isEmpty()
        || seals.getOrDefault(player, Collections.<String>emptySet()).contains(seal);
  }
  /**
   * Returns false both for a null or empty seal and for a seal the player already holds; only a
   * real addition triggers a save.
   */
  public boolean grantSeal(UUID player, String seal) {
    if (seal == null || seal.isEmpty()) return false;
    Set<String> values = seals.computeIfAbsent(player, ignored -> new LinkedHashSet<String>());
    boolean changed = values.add(seal); if (changed) func_76185_a(); return changed;
  }
  /**
   * The key is today's ISO date, a colon and the dungeon id. Before counting, the player's entries
   * from any other date are pruned, so the map keeps only today's counts. Example: a third call on
   * the same day for one dungeon returns 3.
   */
  public int recordDailyCompletion(UUID player, String dungeonId) {
    String key = LocalDate.now(MOSCOW) + ":" + dungeonId;
    Map<String, Integer> values = dailyCompletions.computeIfAbsent(player, ignored -> new HashMap<String, Integer>());
    values.keySet().removeIf(existing -> !existing.startsWith(LocalDate.now(MOSCOW).toString() + ":"));
    int count = values.merge(key, 1, Integer::sum); func_76185_a(); return count;
  }

  @Override public void func_76184_a(CompoundNBT root) {
    // Everything is cleared first, so the load replaces the state rather than merging into it.
    definitions.clear(); contracts.clear(); cooldowns.clear(); seals.clear(); dailyCompletions.clear(); runOutcomes.clear(); activeRuns.clear();
    ListNBT defs = root.func_150295_c("definitions", 10);
    for (int i = 0; i < defs.size(); i++) {
      try {
        DungeonDefinition definition = DungeonDefinition.read(defs.func_150305_b(i));
        // Entries that fail to parse, and definitions whose volume exceeds 2,000,000, are skipped
        // silently; the other entries still load.
        if (definition.volume() <= 2_000_000L) definitions.put(definition.id, definition);
      } catch (RuntimeException ignored) {}
    }
    ListNBT contractList = root.func_150295_c("contracts", 10);
    for (int i = 0; i < contractList.size(); i++) {
      try {
        CompoundNBT tag = contractList.func_150305_b(i);
        // valueOf throws for an unknown state name, which drops just that contract through the
        // catch below.
        ContractState state = ContractState.valueOf(tag.func_74779_i("state"));
        Contract value = new Contract(tag.func_186857_a("id"), tag.func_186857_a("owner"),
            DungeonDefinition.normalizeId(tag.func_74779_i("dungeon")), tag.func_74763_f("issuedAt"),
            new ResourceLocation(tag.func_74779_i("originDimension")),
            BlockPos.func_218283_e(tag.func_74763_f("origin")), state);
        contracts.put(value.id, value);
      } catch (RuntimeException ignored) {}
    }
    readLongMaps(root.func_150295_c("cooldowns", 10), cooldowns, "values");
    ListNBT sealList = root.func_150295_c("seals", 10);
    for (int i = 0; i < sealList.size(); i++) {
      CompoundNBT tag = sealList.func_150305_b(i); Set<String> values = new LinkedHashSet<String>();
      ListNBT list = tag.func_150295_c("values", 8);
      for (int j = 0; j < list.size(); j++) values.add(list.func_150307_f(j));
      // Seal and daily entries without a player UUID are discarded. These two loops have no try
      // block, and daily counts are not pruned by date here; stale dates go on the next
      // recordDailyCompletion for that player.
      if (tag.func_186855_b("player")) seals.put(tag.func_186857_a("player"), values);
    }
    ListNBT daily = root.func_150295_c("daily", 10);
    for (int i = 0; i < daily.size(); i++) {
      CompoundNBT tag = daily.func_150305_b(i); Map<String, Integer> values = new HashMap<String, Integer>();
      ListNBT list = tag.func_150295_c("values", 10);
      for (int j = 0; j < list.size(); j++) values.put(list.func_150305_b(j).func_74779_i("key"),
          list.func_150305_b(j).func_74762_e("value"));
      if (tag.func_186855_b("player")) dailyCompletions.put(tag.func_186857_a("player"), values);
    }
    ListNBT outcomes = root.func_150295_c("runOutcomes", 10); long now = System.currentTimeMillis();
    for (int i = 0; i < outcomes.size(); i++) {
      CompoundNBT tag = outcomes.func_150305_b(i);
      // Entries missing a run id, or already expired, are not loaded.
      if (tag.func_186855_b("run") && tag.func_74763_f("expiresAt") > now)
        runOutcomes.put(tag.func_186857_a("run"), new RunOutcome(tag.func_74767_n("success"), tag.func_74763_f("expiresAt")));
    }
    ListNBT runs = root.func_150295_c("activeRuns", 10);
    for (int i = 0; i < runs.size(); i++) {
      try {
        CompoundNBT tag = runs.func_150305_b(i); Set<UUID> players = new LinkedHashSet<UUID>();
        ListNBT list = tag.func_150295_c("players", 8);
        // A malformed UUID string throws and drops the whole run through the catch, not just that
        // participant.
        for (int j = 0; j < list.size(); j++) players.add(UUID.fromString(list.func_150307_f(j)));
        ActiveRunRecord run = new ActiveRunRecord(tag.func_186857_a("run"), tag.func_186857_a("contract"),
            DungeonDefinition.normalizeId(tag.func_74779_i("dungeon")), players);
        // Runs with no participants are not restored, which keeps beginRun's non-empty rule for
        // loaded runs.
        if (!players.isEmpty()) activeRuns.put(run.runId, run);
      } catch (RuntimeException ignored) {}
    }
  }

  @Override public CompoundNBT func_189551_b(CompoundNBT root) {
    // The version is written here, but the load method does not read it.
    root.func_74768_a("version", DATA_VERSION);
    ListNBT defs = new ListNBT();
    for (DungeonDefinition definition : definitions.values()) defs.add(definition.write());
    root.func_218657_a("definitions", defs);
    ListNBT contractList = new ListNBT();
    for (Contract value : contracts.values()) {
      CompoundNBT tag = new CompoundNBT(); tag.func_186854_a("id", value.id);
      tag.func_186854_a("owner", value.owner); tag.func_74778_a("dungeon", value.dungeonId);
      tag.func_74772_a("issuedAt", value.issuedAt); tag.func_74778_a("originDimension", value.originDimension.toString());
      // The origin is written as a single long and read back with the matching BlockPos call at
      // load; the state is written by enum name for valueOf.
      tag.func_74772_a("origin", value.origin.func_218275_a()); tag.func_74778_a("state", value.state.name());
      contractList.add(tag);
    }
    root.func_218657_a("contracts", contractList);
    root.func_218657_a("cooldowns", writeLongMaps(cooldowns, "values"));
    ListNBT sealList = new ListNBT();
    for (Map.Entry<UUID, Set<String>> entry : seals.entrySet()) {
      CompoundNBT tag = new CompoundNBT(); tag.func_186854_a("player", entry.getKey());
      ListNBT list = new ListNBT(); for (String value : entry.getValue()) list.add(StringNBT.func_229705_a_(value));
      tag.func_218657_a("values", list); sealList.add(tag);
    }
    root.func_218657_a("seals", sealList);
    ListNBT daily = new ListNBT();
    for (Map.Entry<UUID, Map<String, Integer>> entry : dailyCompletions.entrySet()) {
      CompoundNBT tag = new CompoundNBT(); tag.func_186854_a("player", entry.getKey());
      ListNBT list = new ListNBT();
      for (Map.Entry<String, Integer> value : entry.getValue().entrySet()) {
        CompoundNBT item = new CompoundNBT(); item.func_74778_a("key", value.getKey());
        item.func_74768_a("value", value.getValue()); list.add(item);
      }
      tag.func_218657_a("values", list); daily.add(tag);
    }
    root.func_218657_a("daily", daily);
    ListNBT outcomes = new ListNBT(); long now = System.currentTimeMillis();
    // Expired outcomes are left out of the save, even if outcome() never removed them.
    for (Map.Entry<UUID, RunOutcome> entry : runOutcomes.entrySet()) if (entry.getValue().expiresAt > now) {
      CompoundNBT tag = new CompoundNBT(); tag.func_186854_a("run", entry.getKey());
      tag.func_74757_a("success", entry.getValue().success); tag.func_74772_a("expiresAt", entry.getValue().expiresAt);
      outcomes.add(tag);
    }
    root.func_218657_a("runOutcomes", outcomes);
    ListNBT runs = new ListNBT();
    for (ActiveRunRecord run : activeRuns.values()) {
      CompoundNBT tag = new CompoundNBT(); tag.func_186854_a("run", run.runId);
      tag.func_186854_a("contract", run.contractId); tag.func_74778_a("dungeon", run.dungeonId);
      // Participants are stored as UUID strings, which the load method parses back with
      // UUID.fromString.
      ListNBT players = new ListNBT(); for (UUID id : run.participants) players.add(StringNBT.func_229705_a_(id.toString()));
      tag.func_218657_a("players", players); runs.add(tag);
    }
    root.func_218657_a("activeRuns", runs);
    return root;
  }

  /**
   * Writes each player as a compound with a "player" UUID and a list of key and long value pairs
   * under listName; readLongMaps reads the same layout.
   */
  private static ListNBT writeLongMaps(Map<UUID, Map<String, Long>> values, String listName) {
    ListNBT result = new ListNBT();
    for (Map.Entry<UUID, Map<String, Long>> entry : values.entrySet()) {
      CompoundNBT tag = new CompoundNBT(); tag.func_186854_a("player", entry.getKey());
      ListNBT list = new ListNBT();
      for (Map.Entry<String, Long> value : entry.getValue().entrySet()) {
        CompoundNBT item = new CompoundNBT(); item.func_74778_a("key", value.getKey());
        item.func_74772_a("value", value.getValue()); list.add(item);
      }
      tag.func_218657_a(listName, list); result.add(tag);
    }
    return result;
  }

  /**
   * Values at or before the current time are treated as expired cooldown ends and skipped. Players
   * left with no values, or with no player UUID, are not added to the target.
   */
  private static void readLongMaps(ListNBT source, Map<UUID, Map<String, Long>> target, String listName) {
    long now = System.currentTimeMillis();
    for (int i = 0; i < source.size(); i++) {
      CompoundNBT tag = source.func_150305_b(i);
      if (!tag.func_186855_b("player")) continue;
      Map<String, Long> values = new HashMap<String, Long>(); ListNBT list = tag.func_150295_c(listName, 10);
      for (int j = 0; j < list.size(); j++) {
        CompoundNBT item = list.func_150305_b(j); if (item.func_74763_f("value") > now)
          values.put(item.func_74779_i("key"), item.func_74763_f("value"));
      }
      if (!values.isEmpty()) target.put(tag.func_186857_a("player"), values);
    }
  }
}
