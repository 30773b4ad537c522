/*
 * Turns Forge gameplay events, and calls from other subsystems, into string fact sets and feeds
 * them to per-player daily quest data keyed by the current Moscow calendar day. Each handler
 * collects facts such as registry ids, mod namespaces and world context, then advance() passes the
 * trigger, facts, amount and an eligibility set to DailyQuestData. It announces quests completed
 * by that call and runs settleRewards to grant glory for completed, unrewarded entries. Two static
 * UUID-keyed maps hold travel baselines and night-kill counters; login seeds the first, and logout
 * clears both.
 */
package ru.talrara.daily;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.block.BlockState;
import net.minecraft.block.CropsBlock;
import net.minecraft.entity.CreatureAttribute;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import ru.talrara.combat.ModMobDifficultyProfiles;
import ru.talrara.progress.PlayerProgressData;
import ru.talrara.progression.AwardResult;
import ru.talrara.progression.GloryAward;
import ru.talrara.progression.HostileKillProgression;
import ru.talrara.progression.ProgressionRewardRules;
import ru.talrara.progression.ProgressionRules;
import ru.talrara.progression.ProgressionService;
import ru.talrara.progression.RewardPeriod;
import ru.talrara.progression.RewardSourceType;
import ru.talrara.progression.passive.ActiveMasteryRuntime;
import ru.talrara.progression.passive.BossClassifier;
import ru.talrara.progression.passive.PassiveTreeEffects;
import ru.talrara.progression.passive.ProgressionClock;
import ru.talrara.world.WorldThreatEntityData;
import ru.talrara.world.WorldThreatTier;
import ru.talrara.world.WorldThreatZone;

/** Runs the day-long Moscow-time challenge set from existing gameplay events. */
public final class DailyQuestService {
    /**
     * Drives day(), so every player's quest day rolls over at midnight in this zone, whatever the
     * server's own clock zone is.
     */
    private static final ZoneId MOSCOW = ZoneId.of("Europe/Moscow");
    /**
     * Read once when the class is initialized; it is the base of every eligibility set, so mods
     * are matched by their lowercased ids.
     */
    private static final Set<String> LOADED_MODS = loadedMods();
    /**
     * Last sampled position and dimension per player, created at login or lazily by sampleTravel
     * and removed at logout.
     */
    private static final Map<UUID, TravelSample> TRAVEL = new HashMap<>();
    /**
     * Per-player night-kill counters written by recordNightCombat and read by sampleTravel to
     * decide the "night_combat" travel fact.
     */
    private static final Map<UUID, NightCombat> NIGHT_COMBAT = new HashMap<>();
    /**
     * Instance state, so the tick throttle only works when this object, not the class, is
     * registered as the event listener.
     */
    private int ticks;

    /**
     * Mutable snapshot that sampleTravel overwrites in place after each sample, so one object
     * lives per player.
     */
    private static final class TravelSample {
        Vector3d position;
        ResourceLocation dimension;
        TravelSample(ServerPlayerEntity p) { position = p.func_213303_ch(); dimension = p.field_70170_p.func_234923_W_().func_240901_a_(); }
    }

    /**
     * Holds kills capped at 2 by recordNightCombat and the epoch day they belong to, so a new day
     * restarts the count.
     */
    private static final class NightCombat {
        long day; int kills; long lastKillMillis;
        NightCombat(long day) { this.day = day; }
    }

    /**
     * Seeding a fresh travel sample means movement made while offline, or the login position jump,
     * never counts as travel. entries() and settleRewards then load today's entries and pay out
     * any completed ones still unrewarded.
     */
    @SubscribeEvent public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        TRAVEL.put(player.func_110124_au(), new TravelSample(player));
        entries(player); settleRewards(player);
    }
    /**
     * Dropping both entries means the next login starts a new travel baseline and loses any
     * night-kill count.
     */
    @SubscribeEvent public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) { UUID id = event.getPlayer().func_110124_au(); TRAVEL.remove(id); NIGHT_COMBAT.remove(id); }

    /**
     * A player's own death only resets streaks. Any other death is credited through
     * HostileKillProgression and described by facts for the KILL trigger.
     */
    @SubscribeEvent public void onDeath(LivingDeathEvent event) {
        if (event.getEntityLiving() instanceof ServerPlayerEntity) {
            ServerPlayerEntity dead = (ServerPlayerEntity) event.getEntityLiving();
            if (dead.func_184102_h() != null) DailyQuestData.get(dead.func_184102_h()).resetStreaks(dead.func_110124_au(), day(), eligibility(dead));
            return;
        }
        // With no credited player, the kill is ignored entirely, and night combat is not recorded
        // either.
        ServerPlayerEntity player = HostileKillProgression.creditPlayer(event); if (player == null) return;
        LivingEntity victim = event.getEntityLiving();
        ResourceLocation victimId = victim.func_200600_R().getRegistryName();
        Set<String> facts = registryFacts(victimId, "entity:");
        if (WorldThreatEntityData.isHostile(victim)) facts.add("hostile");
        if (victim.func_70668_bt() == CreatureAttribute.field_223223_b_) facts.add("undead");
        if (victim.func_70668_bt() == CreatureAttribute.field_223224_c_) facts.add("arthropod");
        if (victim.field_70170_p.func_234923_W_().equals(World.field_234919_h_)) facts.add("nether");
        if (victim.field_70170_p.func_234923_W_().equals(World.field_234918_g_) && !victim.field_70170_p.func_72935_r()) facts.add("night");
        // Any one of three tests is enough. For example, a mob with 80 max health counts as
        // dangerous even without an elite flag or a difficulty profile.
        if (BossClassifier.isElite(victim) || ModMobDifficultyProfiles.get(victimId) != null || victim.func_110138_aP() >= 60.0F) facts.add("dangerous");
        addWorldThreatFacts(facts, victim);
        // Measured on the killer, not the victim: at 10 of 20 health the fact is added, and at
        // 10.5 of 20 it is not.
        if (player.func_110143_aJ() <= player.func_110138_aP() * 0.5F) facts.add("low_health");
        DamageSource source = event.getSource();
        if (source.func_76352_a()) facts.add("attack:projectile");
        if (PassiveTreeEffects.isMagical(source)) facts.add("attack:magic");
        // Added only when the source is not a projectile and its entity is the player, so one kill
        // can carry both attack:magic and attack:melee.
        if (!source.func_76352_a() && source.func_76364_f() == player) facts.add("attack:melee");
        // All three conditions are needed: a hostile victim, the "night" fact, and the killer's
        // position passing func_226660_f_.
        if (facts.contains("hostile") && facts.contains("night") && player.field_70170_p.func_226660_f_(player.func_233580_cy_())) recordNightCombat(player);
        advance(player, DailyQuestCatalog.Trigger.KILL, facts, 1);
    }
    @SubscribeEvent public void onBreak(BlockEvent.BreakEvent event) {
        // Events whose world answers true to func_201670_d are skipped, as are non-server players.
        if (!(event.getPlayer() instanceof ServerPlayerEntity) || event.getWorld().func_201670_d()) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer(); BlockState state = event.getState();
        Set<String> facts = registryFacts(state.func_177230_c().getRegistryName(), "block:");
        if (state.func_235714_a_(BlockTags.field_200031_h)) facts.add("logs");
        if (state.func_235714_a_(Tags.Blocks.ORES)) facts.add("ores");
        if (state.func_235714_a_(Tags.Blocks.STONE)) facts.add("stone");
        // Only CropsBlock states passing that block's func_185525_y check count, so other
        // crop-like blocks never add "crops".
        if (state.func_177230_c() instanceof CropsBlock && ((CropsBlock) state.func_177230_c()).func_185525_y(state)) facts.add("crops");
        // The height test uses the player's position, not the broken block's, and so do the zone
        // and nether facts below.
        if (player.func_233580_cy_().func_177956_o() <= 32) facts.add("deep");
        addZoneFact(facts, WorldThreatEntityData.zoneAt(player));
        if (player.field_70170_p.func_234923_W_().equals(World.field_234919_h_)) facts.add("nether");
        advance(player, DailyQuestCatalog.Trigger.BREAK, facts, 1);
    }
    @SubscribeEvent public void onCraft(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity)) return;
        ItemStack stack = event.getCrafting();
        Set<String> facts = registryFacts(stack.func_77973_b().getRegistryName(), "item:");
        ResourceLocation id = stack.func_77973_b().getRegistryName();
        // Namespace matching makes every item from these mods qualify, whatever the item is.
        if (id != null && ("minecolonies".equals(id.func_110624_b()) || "structurize".equals(id.func_110624_b()))) facts.add("colony");
        if (id != null && ("ars_nouveau".equals(id.func_110624_b()) || "bloodmagic".equals(id.func_110624_b()))) facts.add("magic_craft");
        // The amount is the crafted stack's count, floored at 1, so one craft of 4 items advances
        // CRAFT quests by 4.
        advance((ServerPlayerEntity) event.getPlayer(), DailyQuestCatalog.Trigger.CRAFT, facts, Math.max(1, stack.func_190916_E()));
    }
    /**
     * Only the "any" fact is sent, so smelting quests cannot filter by item.
     */
    @SubscribeEvent public void onSmelt(PlayerEvent.ItemSmeltedEvent event) { if (event.getPlayer() instanceof ServerPlayerEntity) advance((ServerPlayerEntity) event.getPlayer(), DailyQuestCatalog.Trigger.SMELT, java.util.Collections.singleton("any"), Math.max(1, event.getSmelting().func_190916_E())); }
    /**
     * Only items passing func_219971_r count, and each finished use adds exactly 1.
     */
    @SubscribeEvent public void onEat(LivingEntityUseItemEvent.Finish event) { if (event.getEntityLiving() instanceof ServerPlayerEntity && event.getItem().func_77973_b().func_219971_r()) advance((ServerPlayerEntity) event.getEntityLiving(), DailyQuestCatalog.Trigger.EAT, registryFacts(event.getItem().func_77973_b().getRegistryName(), "item:"), 1); }
    @SubscribeEvent public void onFish(ItemFishedEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity)) return;
        int amount = 0; Set<String> facts = new HashSet<>(); facts.add("any");
        // Counts from all drops are summed and their facts merged, so a catch of 2 items and 1
        // item advances by 3. An empty drop list still advances by 1.
        for (ItemStack stack : event.getDrops()) { amount += Math.max(1, stack.func_190916_E()); facts.addAll(registryFacts(stack.func_77973_b().getRegistryName(), "item:")); }
        advance((ServerPlayerEntity) event.getPlayer(), DailyQuestCatalog.Trigger.FISH, facts, Math.max(1, amount));
    }
    @SubscribeEvent public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase of every 20th tick is handled; the counter resets so sampling repeats
        // at that interval.
        if (event.phase != TickEvent.Phase.END || ++ticks < 20) return; ticks = 0;
        net.minecraft.server.MinecraftServer server = ServerLifecycleHooks.getCurrentServer(); if (server == null) return;
        for (ServerPlayerEntity player : server.func_184103_al().func_181057_v()) sampleTravel(player);
    }
    /**
     * Progress is the horizontal distance since the previous sample, floored and capped at 24
     * blocks. For example, 3.7 gives 3, a 500-block jump gives 24, and 0.9 gives nothing. A
     * dimension change only resets the baseline.
     */
    private static void sampleTravel(ServerPlayerEntity player) {
        TravelSample previous = TRAVEL.computeIfAbsent(player.func_110124_au(), id -> new TravelSample(player));
        Vector3d current = player.func_213303_ch(); ResourceLocation dimension = player.field_70170_p.func_234923_W_().func_240901_a_();
        if (!dimension.equals(previous.dimension)) { previous.position = current; previous.dimension = dimension; return; }
        double dx = current.field_72450_a - previous.position.field_72450_a, dz = current.field_72449_c - previous.position.field_72449_c;
        // The baseline is updated before the zero check, so fractions are dropped rather than
        // carried. Moving 0.9 blocks per sample never adds progress.
        previous.position = current; double distance = Math.sqrt(dx * dx + dz * dz); int whole = (int) Math.floor(Math.min(24.0, distance)); if (whole <= 0) return;
        Set<String> facts = new HashSet<>();
        // "mount" and "foot" exclude each other, while "sprint" and "swim" can be added on top of
        // either.
        if (player.func_184187_bx() != null) facts.add("mount"); else facts.add("foot");
        if (player.func_70051_ag()) facts.add("sprint"); if (player.func_203007_ba()) facts.add("swim");
        if (player.field_70170_p.func_234923_W_().equals(World.field_234919_h_)) facts.add("nether");
        if (player.field_70170_p.func_234923_W_().equals(World.field_234918_g_) && !player.field_70170_p.func_72935_r()) facts.add("night");
        if (player.field_70170_p.func_226660_f_(player.func_233580_cy_())) facts.add("outdoors");
        if (player.func_233580_cy_().func_177956_o() <= 32) facts.add("deep");
        ResourceLocation biome = player.field_70170_p.func_226691_t_(player.func_233580_cy_()).getRegistryName(); if (biome != null) facts.add("biome:" + biome);
        NightCombat combat = NIGHT_COMBAT.get(player.func_110124_au());
        long now = System.currentTimeMillis();
        // The rule receives today's day along with the stored day, kill count and last kill time,
        // so the outcome is decided entirely by DailyQuestIntentRules.
        if (combat != null && DailyQuestIntentRules.recentNightCombat(day(), combat.day, combat.kills, now, combat.lastKillMillis)) facts.add("night_combat");
        advance(player, DailyQuestCatalog.Trigger.TRAVEL, facts, whole);
    }
    /**
     * Returns an empty list when the player or its server is null; otherwise it returns today's
     * entries filtered through the player's eligibility set.
     */
    public static List<DailyQuestData.Entry> entries(ServerPlayerEntity player) { return player == null || player.func_184102_h() == null ? Collections.emptyList() : DailyQuestData.get(player.func_184102_h()).entries(player.func_110124_au(), day(), eligibility(player)); }
    /**
     * The item count is floored at 1, so a trade with count 0 still advances once, tagged
     * trade:buy or trade:sell.
     */
    public static void recordTrade(ServerPlayerEntity player, boolean buying, int itemCount) { Set<String> f = new HashSet<>(); f.add("any"); f.add(buying ? "trade:buy" : "trade:sell"); advance(player, DailyQuestCatalog.Trigger.TRADE, f, Math.max(1, itemCount)); }
    public static void recordDungeon(ServerPlayerEntity player) { advance(player, DailyQuestCatalog.Trigger.DUNGEON, java.util.Collections.singleton("any"), 1); }
    public static void recordClanQuest(ServerPlayerEntity player) { advance(player, DailyQuestCatalog.Trigger.CLAN_QUEST, java.util.Collections.singleton("any"), 1); }
    public static void recordCustomNpcQuest(ServerPlayerEntity player) { advance(player, DailyQuestCatalog.Trigger.CUSTOM_NPC_QUEST, java.util.Collections.singleton("any"), 1); }
    /**
     * The ability id is trimmed and lowercased, so " Fireball " becomes "ability:fireball"; a null
     * or blank id adds no ability fact.
     */
    public static void recordActiveSkill(ServerPlayerEntity player, String abilityId) {
        Set<String> facts = new HashSet<>(); facts.add("any");
        if (ActiveMasteryRuntime.isInCombat(player, ProgressionClock.now())) facts.add("combat");
        if (abilityId != null && !abilityId.trim().isEmpty()) facts.add("ability:" + abilityId.trim().toLowerCase(Locale.ROOT));
        advance(player, DailyQuestCatalog.Trigger.ACTIVE_SKILL, facts, 1);
    }
    /**
     * The count resets when the stored Moscow day differs from today and saturates at 2. A third
     * kill leaves it at 2 but still refreshes the timestamp.
     */
    private static void recordNightCombat(ServerPlayerEntity player) {
        long currentDay = day();
        NightCombat state = NIGHT_COMBAT.computeIfAbsent(player.func_110124_au(), ignored -> new NightCombat(currentDay));
        if (state.day != currentDay) { state.day = currentDay; state.kills = 0; }
        state.kills = Math.min(2, state.kills + 1);
        state.lastKillMillis = System.currentTimeMillis();
    }
    public static java.util.List<DailyQuestData.Entry> journalEntries(
            ServerPlayerEntity player) {
        return player == null || player.func_184102_h() == null
                ? java.util.Collections.emptyList()
                : DailyQuestData.get(player.func_184102_h()).entries(
                player.func_110124_au(), day(),
                eligibility(player));
    }
    public static java.util.List<DailyQuestData.HistoryEntry> journalHistory(
            ServerPlayerEntity player) {
        if (player == null || player.func_184102_h() == null) return
                java.util.Collections.emptyList();
        // The result is discarded; the call only runs today's entries lookup before history is
        // read.
        journalEntries(player);
        return DailyQuestData.get(player.func_184102_h()).history(
                player.func_110124_au());
    }
    /**
     * Does nothing for a null player, a missing server, or a non-positive amount.
     */
    private static void advance(ServerPlayerEntity player, DailyQuestCatalog.Trigger trigger, Set<String> facts, int amount) {
        if (player == null || player.func_184102_h() == null || amount <= 0) return;
        DailyQuestData data = DailyQuestData.get(player.func_184102_h());
        // data.advance returns the entries completed by this call. Each one whose definition is
        // found gets one gold chat line.
        List<DailyQuestData.Entry> completed = data.advance(player.func_110124_au(), day(), eligibility(player), trigger, facts, amount);
        for (DailyQuestData.Entry entry : completed) { DailyQuestCatalog.Definition definition = DailyQuestCatalog.get(entry.questId); if (definition != null) player.func_145747_a(new StringTextComponent("Ежедневное задание выполнено: " + definition.title).func_240699_a_(TextFormatting.GOLD), player.func_110124_au()); }
        // Runs after every advance, even when nothing completed, so rewards still unpaid from
        // earlier calls are retried.
        settleRewards(player);
    }
    private static void settleRewards(ServerPlayerEntity player) {
        net.minecraft.server.MinecraftServer server = player.func_184102_h(); if (server == null) return; long day = day();
        DailyQuestData data = DailyQuestData.get(server);
        for (DailyQuestData.Entry entry : data.entries(player.func_110124_au(), day, eligibility(player))) {
            if (!entry.completed() || entry.rewarded()) continue; DailyQuestCatalog.Definition definition = DailyQuestCatalog.get(entry.questId); if (definition == null) continue;
            // Level is derived from the player's glory on each iteration, so it is read again for
            // every unrewarded entry.
            int level = ProgressionRules.playerLevel(PlayerProgressData.get(server).getGlory(player.func_110124_au()));
            // Only level and the quest's rewardBps vary; every other argument is a constant.
            long reward = ProgressionRewardRules.award(level, definition.rewardBps, 1, 1000, ProgressionRewardRules.Source.DAILY_CHALLENGE, 1, 10000, false);
            // The award key joins day, quest id and player UUID, for example
            // "daily:20000:q:<uuid>", so one quest on one day has one key per player.
            AwardResult result = ProgressionService.awardGlory(server, new GloryAward("daily:" + day + ":" + definition.id + ":" + player.func_110124_au(), player.func_110124_au(), RewardSourceType.DAILY, definition.id, Long.toString(day), reward, RewardPeriod.DAILY));
            // A REJECTED result leaves the entry unrewarded, so the next settle tries it again;
            // any other status marks it paid.
            if (result.getStatus() != AwardResult.Status.REJECTED) data.markRewarded(player.func_110124_au(), day, definition.id);
        }
    }
    private static Set<String> registryFacts(ResourceLocation id, String distinctPrefix) {
        Set<String> facts = new HashSet<>(); facts.add("any");
        if (id != null) { facts.add(id.toString()); facts.add("@mod:" + id.func_110624_b()); facts.add("mod:" + id.func_110624_b()); if (distinctPrefix != null && !distinctPrefix.isEmpty()) facts.add(distinctPrefix + id); }
        return facts;
    }
    private static void addWorldThreatFacts(Set<String> facts, LivingEntity entity) {
        // The plus facts are cumulative by storedId, so a tier at or above DEADLY gets
        // threat:dangerous_plus as well as threat:deadly_plus.
        WorldThreatTier tier = WorldThreatEntityData.tier(entity); facts.add("threat:" + tier.iconName);
        if (tier.storedId >= WorldThreatTier.DANGEROUS.storedId) facts.add("threat:dangerous_plus");
        if (tier.storedId >= WorldThreatTier.DEADLY.storedId) facts.add("threat:deadly_plus");
        if (tier == WorldThreatTier.APEX) facts.add("threat:apex");
        addZoneFact(facts, WorldThreatEntityData.zoneAt(entity));
    }
    /**
     * Any zone other than DANGEROUS or NORMAL, null included, maps to zone:faeron.
     */
    private static void addZoneFact(Set<String> facts, WorldThreatZone zone) {
        if (zone == WorldThreatZone.DANGEROUS) facts.add("zone:chaos");
        else if (zone == WorldThreatZone.NORMAL) facts.add("zone:wilds");
        else facts.add("zone:faeron");
    }
    /**
     * Epoch day number in Moscow time, the key shared by quest data, night combat and reward keys.
     */
    private static long day() { return LocalDate.now(MOSCOW).toEpochDay(); }
    /**
     * Starts from the loaded mod ids and adds level and feature tags. Without a server, only mod
     * ids and the magic features remain.
     */
    private static Set<String> eligibility(ServerPlayerEntity player) {
        Set<String> result = new HashSet<>(LOADED_MODS);
        net.minecraft.server.MinecraftServer server = player.func_184102_h();
        if (server != null) {
            int level = ProgressionRules.playerLevel(PlayerProgressData.get(server).getGlory(player.func_110124_au()));
            // The level bands overlap. Level 250 gets feature:active, level:25_plus, level:150_299
            // and level:200_plus. Level 30 gets feature:active, level:25_plus and level:25_74.
            if (level >= 20) result.add("feature:active"); if (level >= 25) result.add("level:25_plus");
            if (level >= 300) result.add("level:300_plus");
            else if (level >= 150) result.add("level:150_299");
            else if (level >= 75) result.add("level:75_149");
            else if (level >= 25) result.add("level:25_74");
            if (level >= 200) result.add("level:200_plus");
            else if (level >= 100) result.add("level:100_199");
            ru.talrara.data.Clan clan = ru.talrara.data.ClanManager.get(server).getClanOf(player.func_110124_au());
            // The clan quest feature needs an active quest, or offers for a week not yet
            // completed.
            if (clan != null) { ru.talrara.clanquest.ClanQuestData.QuestState quests = ru.talrara.clanquest.ClanQuestData.get(server).state(server, clan, System.currentTimeMillis()); if (quests.active() != null || (!quests.weekKey().equals(quests.completedWeekKey()) && !quests.offers().isEmpty())) result.add("feature:clan_quest"); }
            ru.talrara.dungeon.DungeonData dungeons=ru.talrara.dungeon.DungeonData.get(server);
            // The first published dungeon that is within level and whose required seal the player
            // holds is enough, so the loop stops there.
            for(ru.talrara.dungeon.DungeonDefinition dungeon:dungeons.all())
                if(dungeon.published&&dungeon.minLevel<=level&&dungeons.hasSeal(player.func_110124_au(),dungeon.requiredSeal)){result.add("feature:dungeon"); break;}
        }
        // Checked against mod ids, so both magic features appear whenever either mod is loaded,
        // regardless of level.
        if (result.contains("ars_nouveau") || result.contains("bloodmagic")) { result.add("feature:magic_craft"); result.add("feature:magic_combat"); }
        return java.util.Collections.unmodifiableSet(result);
    }
    /**
     * Ids are lowercased so they match the lowercase comparisons used in eligibility.
     */
    private static Set<String> loadedMods() { Set<String> result = new HashSet<>(); ModList.get().getMods().forEach(info -> result.add(info.getModId().toLowerCase(Locale.ROOT))); return Collections.unmodifiableSet(result); }
}
