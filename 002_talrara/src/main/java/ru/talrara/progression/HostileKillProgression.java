/*
 * Grants glory to players for killing hostile mobs and keeps per-player anti-farm state in world
 * save data. The hurt handler stamps each hostile victim with its last player attacker and a
 * rolling list of damage contributors. At death, creditPlayers turns those stamps into the set of
 * rewarded players, and awardKill runs once for each of them. awardKill reads and writes the
 * counters of the instance returned by get, refuses rewards while a block is active, and otherwise
 * feeds the kill into time-bounded farm windows that can start a new block. Farm timing uses
 * wall-clock milliseconds, while hit and contributor ages use the tick values stored on the
 * victim.
 */
package ru.talrara.progression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.monster.AbstractRaiderEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.entity.projectile.ProjectileEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.GameType;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.talrara.Config;
import ru.talrara.combat.ModMobDifficulty;
import ru.talrara.combat.ModMobDifficultyProfiles;
import ru.talrara.combat.elite.EliteTier;
import ru.talrara.combat.elite.ProceduralEliteData;
import ru.talrara.combat.elite.ProceduralEliteRules;
import ru.talrara.dungeon.DungeonDimension;
import ru.talrara.dungeon.DungeonRunManager;
import ru.talrara.progress.PlayerProgressData;
import ru.talrara.progression.passive.BossClassifier;
import ru.talrara.world.WorldThreatBalance;
import ru.talrara.world.WorldThreatEntityData;
import ru.talrara.world.WorldThreatTier;
import ru.talrara.world.WorldThreatZone;

public final class HostileKillProgression extends WorldSavedData {
    private static final String DATA_NAME = "talrara_hostile_kill_progress";
    /**
     * Caps the farm windows kept per player. Each recorded kill touches five keys (one
     * dimension-wide, four grid samples), so the cap holds the windows of only a few recent spots.
     */
    private static final int MAX_LOCATION_WINDOWS = 24;
    /**
     * Keys in the victim's persistent data for the last player hitter and the tick of that hit.
     * creditPlayer honours them for at most CREDIT_TTL_TICKS.
     */
    private static final String CREDIT_PLAYER = "TalraRaHeroXpCreditPlayer";
    private static final String CREDIT_TICK = "TalraRaHeroXpCreditTick";
    private static final long CREDIT_TTL_TICKS = 400L;
    /**
     * List of per-player damage entries on the victim, each holding a player UUID, summed damage
     * and the tick of that player's latest hit.
     */
    private static final String CONTRIBUTORS = "TalraRaHeroXpContributors";
    private static final String CONTRIBUTOR_PLAYER = "player";
    private static final String CONTRIBUTOR_DAMAGE = "damage";
    private static final String CONTRIBUTOR_TICK = "tick";

    /**
     * Kill counts for one location key since startedAt. Every counter saturates at 160, so long
     * sessions cannot overflow the ints.
     */
    private static final class FarmWindow {
        long startedAt;
        long lastKillAt;
        int kills;
        int youngKills;
        final Map<String, Integer> types = new HashMap<>();

        /**
         * Returns the largest per-type kill count, 0 when no type is recorded, so shouldBlock can
         * detect a single-species farm.
         */
        int dominantTypeKills() {
            int maximum = 0;
            for (Integer value : types.values()) maximum = Math.max(maximum, value == null ? 0 : value);
            return maximum;
        }
    }

    /**
     * farmBlockedUntil is a wall-clock millisecond deadline, where 0 means no block is recorded.
     * farmWarningSent limits the chat warning to one per block.
     */
    private static final class PlayerCounters {
        long farmBlockedUntil;
        boolean farmWarningSent;
        final LinkedHashMap<String, FarmWindow> farmWindows = new LinkedHashMap<>();
    }

    /**
     * Keyed by player UUID. Only the instance from get is mutated by awardKill.
     */
    private final Map<UUID, PlayerCounters> counters = new HashMap<>();

    public HostileKillProgression() { super(DATA_NAME); }

    /**
     * Looks up the instance stored under DATA_NAME in the overworld's func_217481_x storage, using
     * the constructor as factory when none exists.
     */
    public static HostileKillProgression get(MinecraftServer server) {
        ServerWorld overworld = server.func_241755_D_();
        return overworld.func_217481_x().func_215752_a(HostileKillProgression::new, DATA_NAME);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntityLiving();
        // Ignores client-side worlds, non-hostile victims and non-positive damage, so only real
        // server hits leave credit.
        if (entity.field_70170_p.field_72995_K || !isHostile(entity) || event.getAmount() <= 0.0F) return;
        // Resolves a player only from a direct player source or a projectile's player owner.
        ServerPlayerEntity player = owningPlayer(event.getSource().func_76346_g(), event.getSource().func_76364_f());
        if (player == null || player == entity) return;
        entity.getPersistentData().func_186854_a(CREDIT_PLAYER, player.func_110124_au());
        entity.getPersistentData().func_74772_a(CREDIT_TICK, entity.field_70170_p.func_82737_E());
        // Counts at most the health the victim had left, so overkill is not credited. For example,
        // a 20-damage hit on a mob with 5 health records 5.
        recordContributor(entity, player, Math.min(event.getAmount(), Math.max(0f, entity.func_110143_aJ())));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onDeath(LivingDeathEvent event) {
        LivingEntity mob = event.getEntityLiving();
        if (!isHostile(mob)) return;
        MinecraftServer server = mob.func_184102_h();
        // Mobs tagged talrara:no_level_xp give no reward to anyone.
        if (server == null || mob.func_184216_O().contains("talrara:no_level_xp")) return;
        // Every qualifying participant goes through awardKill separately, so each one faces its
        // own anti-farm and eligibility checks.
        List<ServerPlayerEntity> participants = creditPlayers(event);
        if (participants.isEmpty()) return;
        for (ServerPlayerEntity player : participants)
            awardKill(server, player, mob);
    }

    private void awardKill(MinecraftServer server, ServerPlayerEntity player, LivingEntity mob) {
        // Skips a kill whose victim carries the player's own UUID.
        if (player == null || mob.func_110124_au().equals(player.func_110124_au())) return;
        PlayerProgressData data = PlayerProgressData.get(server);
        if (!data.isGameplayRewardEligibleNow(player) || player.field_71134_c.func_73081_b() == GameType.CREATIVE) return;
        if (data.isMobGloryDisabled(player.func_110124_au())) return;
        ResourceLocation id = mob.func_200600_R().getRegistryName();
        String type = id == null ? mob.func_200600_R().toString() : id.toString();

        // Anti-farm timing is wall-clock based, so blocks and windows keep running across server
        // restarts.
        final long now = System.currentTimeMillis();
        // State comes from the overworld instance, not from the receiver of the event, so every
        // handler registration shares one set of counters.
        HostileKillProgression domain = get(server);
        PlayerCounters playerCounters = domain.counters.computeIfAbsent(player.func_110124_au(),
                ignored -> new PlayerCounters());

        // While a block is active the kill is refused before the exemption check, so even exempt
        // kills earn nothing.
        if (playerCounters.farmBlockedUntil > now) {
            domain.warnFarmBlock(player, playerCounters, now);
            return;
        }
        // A block that has just expired clears the old windows, so evidence from before the block
        // cannot immediately trigger a new one.
        if (playerCounters.farmBlockedUntil != 0L) {
            playerCounters.farmBlockedUntil = 0L;
            playerCounters.farmWarningSent = false;
            playerCounters.farmWindows.clear();
            domain.func_76185_a();
        }

        // Exempt kills skip farm evidence entirely but are still rewarded: kills by active dungeon
        // participants, raiders passing func_213657_el, and mobs carrying the exemption tag or
        // persistent flag.
        boolean exempt = DungeonRunManager.isActiveParticipant(player.func_110124_au())
                || (mob instanceof AbstractRaiderEntity && ((AbstractRaiderEntity) mob).func_213657_el())
                || mob.func_184216_O().contains("talrara:xp_antifarm_exempt")
                || mob.getPersistentData().func_74767_n("TalraRaXpAntiFarmExempt");
        // New evidence that crosses a threshold starts a block, wipes the windows and warns once,
        // and this kill pays nothing.
        if (!exempt && domain.recordFarmEvidence(playerCounters, mob, type, now)) {
            playerCounters.farmBlockedUntil = HostileKillFarmRules.safeBlockUntil(now);
            playerCounters.farmWarningSent = false;
            playerCounters.farmWindows.clear();
            domain.func_76185_a();
            domain.warnFarmBlock(player, playerCounters, now);
            return;
        }
        int level = ProgressionRules.playerLevel(data.getGlory(player.func_110124_au()));
        // WorldThreatEntityData-exempt mobs give no glory, although their kill was already counted
        // as farm evidence above.
        if (WorldThreatEntityData.isExempt(mob)) return;
        boolean natural = WorldThreatEntityData.territorialRewardEligible(mob);
        boolean difficulty = WorldThreatEntityData.territorialDifficultyEligible(mob);
        WorldThreatZone originZone = WorldThreatEntityData.originZone(mob);
        double originDepth = WorldThreatEntityData.originDepth(mob);
        double health = ModMobDifficulty.effectiveMaximumHealth(mob);
        ModMobDifficultyProfiles.Profile profile = ModMobDifficultyProfiles.get(mob.func_200600_R().getRegistryName());
        double baseDamage = Math.max(0.0, WorldThreatEntityData.attributeValue(mob, Attributes.field_233823_f_));
        double profileDamage = profile == null ? 1.0 : profile.damageMultiplier;
        double territoryDamage = difficulty ? WorldThreatBalance.damageMultiplier(originZone, originDepth,
                Config.WORLD_THREAT_MAX_DAMAGE_MULTIPLIER.get()) : 1.0;
        // Attack is the base attack attribute scaled by the bounded product of the profile and
        // territory multipliers, then by the procedural elite multiplier.
        double attack = baseDamage * WorldThreatBalance.boundedDamageMultiplier(profileDamage, territoryDamage);
        EliteTier proceduralTier = ProceduralEliteData.tier(mob);
        if (proceduralTier != null) {
            attack *= ProceduralEliteRules.outgoingDamageMultiplier(proceduralTier, ProceduralEliteData.enraged(mob));
        }
        // Damage the mob was actually observed dealing raises the estimate when it exceeds the
        // computed value.
        attack = Math.max(attack, ModMobDifficulty.observedOutgoingDamage(mob));
        double armor = Math.max(0.0, mob.func_233637_b_(Attributes.field_233826_i_));
        WorldThreatTier threat = WorldThreatEntityData.tier(mob);
        // Only naturally eligible mobs get a territorial basis-point rate; all others use a fixed
        // 10_000.
        int rewardBps = natural ? WorldThreatBalance.territorialRewardBps(
                originZone, originDepth,
                Config.WORLD_THREAT_NORMAL_REWARD_BPS.get(),
                Config.WORLD_THREAT_DANGEROUS_REWARD_START_BPS.get(),
                Config.WORLD_THREAT_DANGEROUS_REWARD_MAX_BPS.get()) : 10_000;
        boolean elite = BossClassifier.isElite(mob);
        boolean boss = BossClassifier.isBoss(mob);
        boolean dungeon = mob.field_70170_p.func_234923_W_().equals(DungeonDimension.KEY);
        // The final flag is true for natural mobs and for any mob killed in the dungeon dimension.
        long amount = HostileKillRewardRules.reward(level, health, attack, armor,
                threat, rewardBps,
                elite, boss, natural || dungeon);
        // The capped amount may drop to zero, in which case nothing is awarded.
        amount = HostileKillRewardRules.capOpenWorldReward(amount, level, health, attack, armor,
                threat, rewardBps, proceduralTier, elite, boss, dungeon);
        if (amount <= 0L) return;
        // Period is whole UTC days since the epoch. For example, 172_800_000 ms gives "2".
        String period = Long.toString(System.currentTimeMillis() / 86_400_000L);
        // The operation key combines mob UUID and player UUID, so each participant of one kill
        // gets a distinct key.
        String operation = "natural_mob:" + mob.func_110124_au() + ":" + player.func_110124_au();
        ProgressionService.awardGlory(server, new GloryAward(
                operation, player.func_110124_au(), RewardSourceType.SYSTEM,
                "hostile_kill", period, amount, RewardPeriod.DAILY));
    }

    /** Records per-player damage on the victim so a kill can be shared among recent contributors. */
    private static void recordContributor(LivingEntity victim, ServerPlayerEntity player, double damage) {
        // Rejects NaN, infinite, zero and negative damage before touching the list.
        if (victim == null || player == null || !Double.isFinite(damage) || damage <= 0D) return;
        CompoundNBT root = victim.getPersistentData();
        // Type 10 is the NBT compound tag, so entries of any other type are not read.
        ListNBT original = root.func_150295_c(CONTRIBUTORS, 10);
        ListNBT sanitized = new ListNBT();
        long now = victim.field_70170_p.func_82737_E();
        boolean found = false;
        for (int index = 0; index < original.size(); index++) {
            CompoundNBT item = original.func_150305_b(index);
            // Entries without a player, or whose last hit is more than 6_000 ticks old, are
            // dropped while the list is rebuilt.
            if (!item.func_186855_b(CONTRIBUTOR_PLAYER) || now - item.func_74763_f(CONTRIBUTOR_TICK) > 6_000L) continue;
            // Each entry is copied, so the stored list is replaced as a whole instead of edited in
            // place.
            CompoundNBT copy = item.func_74737_b();
            if (copy.func_186857_a(CONTRIBUTOR_PLAYER).equals(player.func_110124_au())) {
                copy.func_74780_a(CONTRIBUTOR_DAMAGE, Math.max(0D, copy.func_74769_h(CONTRIBUTOR_DAMAGE)) + damage);
                copy.func_74772_a(CONTRIBUTOR_TICK, now);
                found = true;
            }
            sanitized.add(copy);
        }
        // A player who has no surviving entry gets a fresh one holding this hit's damage.
        if (!found) {
            CompoundNBT item = new CompoundNBT();
            item.func_186854_a(CONTRIBUTOR_PLAYER, player.func_110124_au());
            item.func_74780_a(CONTRIBUTOR_DAMAGE, damage);
            item.func_74772_a(CONTRIBUTOR_TICK, now);
            sanitized.add(item);
        }
        while (sanitized.size() > 12) sanitized.remove(0);
        // Before this write, entries beyond 12 are removed from the front, which drops the
        // earliest-inserted ones rather than those with the oldest tick.
        root.func_218657_a(CONTRIBUTORS, sanitized);
    }

    /** Collects online players in the victim's world whose recorded damage qualifies them for shared kill credit. */
    static List<ServerPlayerEntity> creditPlayers(LivingDeathEvent event) {
        List<ServerPlayerEntity> playersResult = new ArrayList<>();
        // A null event or victim yields an empty list, which onDeath treats as no reward.
        if (event == null || event.getEntityLiving() == null) return playersResult;
        LivingEntity mob = event.getEntityLiving();
        MinecraftServer server = mob.func_184102_h(); if (server == null) return playersResult;
        // The final killer may have no contributor entry, for example after all of its entries
        // expired.
        ServerPlayerEntity finalKiller = creditPlayer(event);
        UUID finalPlayerId = finalKiller == null ? null : finalKiller.func_110124_au();

        LinkedHashMap<UUID, Double> damage = new LinkedHashMap<>();
        Map<UUID, Long> lastDamageTick = new HashMap<>();
        ListNBT contributors = mob.getPersistentData().func_150295_c(CONTRIBUTORS, 10);
        for (int index = 0; index < contributors.size(); index++) {
            CompoundNBT item = contributors.func_150305_b(index);
            if (!item.func_186855_b(CONTRIBUTOR_PLAYER)) continue;
            UUID id = item.func_186857_a(CONTRIBUTOR_PLAYER);
            // Damage from duplicate entries for one UUID is summed, and negative stored values
            // count as 0.
            damage.merge(id, Math.max(0D, item.func_74769_h(CONTRIBUTOR_DAMAGE)), Double::sum);
            lastDamageTick.put(id, Math.max(lastDamageTick.getOrDefault(id, Long.MIN_VALUE), item.func_74763_f(CONTRIBUTOR_TICK)));
        }
        // The final killer is added with 0 damage and the current tick, so the qualification check
        // still sees them.
        if (finalPlayerId != null) {
            damage.putIfAbsent(finalPlayerId, 0D);
            lastDamageTick.putIfAbsent(finalPlayerId, mob.field_70170_p.func_82737_E());
        }

        long now = mob.field_70170_p.func_82737_E();
        for (Map.Entry<UUID, Double> row : damage.entrySet()) {
            ServerPlayerEntity candidate = server.func_184103_al().func_177451_a(row.getKey());
            // Skips UUIDs not found in the player list, players standing in another world, and
            // those passing the func_175149_v check.
            if (candidate == null || candidate.field_70170_p != mob.field_70170_p || candidate.func_175149_v()) continue;
            // A UUID without a recorded tick would subtract Long.MIN_VALUE here. Every UUID in the
            // damage map has a tick, though.
            long age = now - lastDamageTick.getOrDefault(row.getKey(), Long.MIN_VALUE);
            // SharedKillCreditRules decides from summed damage, the victim's func_110138_aP,
            // final-killer status, hit age and the func_70068_e value to the mob.
            if (SharedKillCreditRules.qualifies(row.getValue(), mob.func_110138_aP(),
                    row.getKey().equals(finalPlayerId), age, candidate.func_70068_e(mob)))
                playersResult.add(candidate);
        }
        return playersResult;
    }

    public static ServerPlayerEntity creditPlayer(LivingDeathEvent event) {
        // The immediate damage source wins. Stored credit is the fallback for deaths without a
        // player source, such as falls after a hit.
        if (event == null || event.getEntityLiving() == null) return null;
        LivingEntity mob = event.getEntityLiving();
        ServerPlayerEntity direct = owningPlayer(event.getSource().func_76346_g(), event.getSource().func_76364_f());
        if (direct != null) return direct;
        CompoundNBT data = mob.getPersistentData();
        if (!data.func_186855_b(CREDIT_PLAYER)) return null;
        long age = mob.field_70170_p.func_82737_E() - data.func_74763_f(CREDIT_TICK);
        // Credit counts only for ages from 0 to CREDIT_TTL_TICKS. For example, a hit at tick 1000
        // credits a death at 1300 (age 300) but not at 1500 (age 500). A negative age is rejected.
        if (age < 0L || age > CREDIT_TTL_TICKS) return null;
        // Returns null when the credited player is not found in the player list.
        return mob.func_184102_h() == null ? null : mob.func_184102_h().func_184103_al().func_177451_a(data.func_186857_a(CREDIT_PLAYER));
    }

    /**
     * Only a player source or a projectile owned by a player resolves. Other sources return null.
     */
    private static ServerPlayerEntity owningPlayer(Entity source, Entity direct) {
        if (source instanceof ServerPlayerEntity) return (ServerPlayerEntity) source;
        if (direct instanceof ProjectileEntity) {
            Entity owner = ((ProjectileEntity) direct).func_234616_v_();
            if (owner instanceof ServerPlayerEntity) return (ServerPlayerEntity) owner;
        }
        return null;
    }

    /**
     * Prunes idle windows first, then updates five windows for this kill and trims the map to
     * MAX_LOCATION_WINDOWS.
     */
    private boolean recordFarmEvidence(PlayerCounters playerCounters, LivingEntity mob, String type, long now) {
        pruneFarmWindows(playerCounters, now);
        int x = (int) Math.floor(mob.func_226277_ct_());
        int z = (int) Math.floor(mob.func_226281_cx_());
        String dimension = mob.field_70170_p.func_234923_W_().func_240901_a_().toString();
        // The kill counts as young when field_70173_aa is at most 3_600, which feeds the separate
        // young-kill threshold.
        boolean young = mob.field_70173_aa <= 3_600;
        boolean block = false;
        // The non-short-circuit |= means every window is updated even after one has already voted
        // to block.
        block |= recordFarmWindow(playerCounters, dimension + "|global", type, young, now);
        // Grid sampling catches a farm straddling cell borders without storing a detailed player trail.
        for (int dx = 0; dx <= 32; dx += 32) for (int dz = 0; dz <= 32; dz += 32) {
            // Two 64-block grids, offset by 32, are sampled on each axis. For example, kills at
            // x=40 and x=70 fall in cells 0 and 1 of the unshifted grid, but in cell 1 for both
            // once shifted by 32. floorDiv sends x=-1 to cell -1, not 0.
            int cellX = Math.floorDiv(x + dx, 64);
            int cellZ = Math.floorDiv(z + dz, 64);
            String key = dimension + "|" + dx + "|" + dz + "|" + cellX + "|" + cellZ;
            block |= recordFarmWindow(playerCounters, key, type, young, now);
        }
        trimFarmWindows(playerCounters);
        func_76185_a();
        return block;
    }

    private static boolean recordFarmWindow(PlayerCounters playerCounters, String key, String type,
                                            boolean young, long now) {
        FarmWindow window = playerCounters.farmWindows.get(key);
        // A window restarts once 600_000 ms have passed since it started, so thresholds apply to
        // fixed spans rather than a sliding interval.
        if (window == null || now - window.startedAt > 600_000L) {
            window = new FarmWindow();
            window.startedAt = now;
            playerCounters.farmWindows.put(key, window);
        }
        window.lastKillAt = now;
        window.kills = Math.min(160, window.kills + 1);
        if (young) window.youngKills = Math.min(160, window.youngKills + 1);
        window.types.merge(type, 1, (left, value) -> Math.min(160, left + value));
        // shouldBlock gets the capped totals and the elapsed milliseconds since the window
        // started.
        return HostileKillFarmRules.shouldBlock(window.kills, window.dominantTypeKills(), window.youngKills,
                now - window.startedAt);
    }

    /**
     * Removes windows with no kill for more than 600_000 ms, measured from lastKillAt rather than
     * startedAt.
     */
    private static void pruneFarmWindows(PlayerCounters playerCounters, long now) {
        playerCounters.farmWindows.entrySet().removeIf(entry ->
                now - entry.getValue().lastKillAt > 600_000L);
    }

    /**
     * Evicts the window with the earliest lastKillAt, repeating until at most MAX_LOCATION_WINDOWS
     * remain. On ties, the first in insertion order goes.
     */
    private static void trimFarmWindows(PlayerCounters playerCounters) {
        while (playerCounters.farmWindows.size() > MAX_LOCATION_WINDOWS) {
            String oldest = null;
            long oldestAt = Long.MAX_VALUE;
            for (Map.Entry<String, FarmWindow> entry : playerCounters.farmWindows.entrySet()) {
                if (entry.getValue().lastKillAt < oldestAt) {
                    oldestAt = entry.getValue().lastKillAt;
                    oldest = entry.getKey();
                }
            }
            // This guard only fires when every lastKillAt equals Long.MAX_VALUE. It stops the loop
            // from spinning forever.
            if (oldest == null) return;
            playerCounters.farmWindows.remove(oldest);
        }
    }

    private void warnFarmBlock(ServerPlayerEntity player, PlayerCounters playerCounters, long now) {
        if (playerCounters.farmWarningSent) return;
        // Rounds the remaining time up to whole minutes, with a minimum of 1. For example, 90_001
        // ms left gives (90_001 + 59_999) / 60_000 = 2.
        long minutes = Math.max(1L, (playerCounters.farmBlockedUntil - now + 59_999L) / 60_000L);
        player.func_146105_b(new StringTextComponent("Антифарм: опыт за монстров приостановлен на "
                + minutes + " мин. Смена места не снимет ограничение."), false);
        playerCounters.farmWarningSent = true;
        func_76185_a();
    }

    static boolean isHostile(LivingEntity entity) {
        return WorldThreatEntityData.isHostile(entity);
    }

    /** Clears the anti-farm block and all farm windows for one player. */
    public boolean resetAntiFarm(UUID playerId) {
        // Returns false for a null id or an unknown player. Otherwise it returns true only if some
        // state was actually cleared.
        if (playerId == null) return false;
        PlayerCounters row = counters.get(playerId);
        if (row == null) return false;
        boolean changed = row.farmBlockedUntil != 0L || row.farmWarningSent || !row.farmWindows.isEmpty();
        row.farmBlockedUntil = 0L;
        row.farmWarningSent = false;
        // The emptied row stays in the map until the next save drops it.
        row.farmWindows.clear();
        if (changed) func_76185_a();
        return changed;
    }

    @Override
    public void func_76184_a(CompoundNBT nbt) {
        // Rebuilds the counters from scratch. farmWarningSent is not stored, so after a load a
        // still-active block warns again on the next kill.
        counters.clear();
        long now = System.currentTimeMillis();
        ListNBT players = nbt.func_150295_c("players", 10);
        for (int i = 0; i < players.size(); i++) {
            CompoundNBT item = players.func_150305_b(i);
            if (!item.func_186855_b("id")) continue;
            PlayerCounters row = new PlayerCounters();
            row.farmBlockedUntil = Math.max(0L, item.func_74763_f("farmBlockedUntil"));
            ListNBT windows = item.func_150295_c("farmWindows", 10);
            for (int windowIndex = 0; windowIndex < windows.size(); windowIndex++) {
                CompoundNBT window = windows.func_150305_b(windowIndex);
                String key = window.func_74779_i("key");
                long startedAt = Math.max(0L, window.func_74763_f("startedAt"));
                // lastKillAt is never allowed before startedAt, and negative timestamps become 0.
                long lastKillAt = Math.max(startedAt, window.func_74763_f("lastKillAt"));
                // Windows with an empty key, or idle for more than 600_000 ms at load time, are
                // discarded.
                if (key.isEmpty() || now - lastKillAt > 600_000L) continue;
                FarmWindow farm = new FarmWindow();
                farm.startedAt = startedAt;
                farm.lastKillAt = lastKillAt;
                // Kills are clamped to 0–160, and young kills and each type count to 0–kills, so
                // corrupt data cannot exceed the runtime caps.
                farm.kills = Math.max(0, Math.min(160, window.func_74762_e("kills")));
                farm.youngKills = Math.max(0, Math.min(farm.kills, window.func_74762_e("young")));
                ListNBT types = window.func_150295_c("types", 10);
                for (int typeIndex = 0; typeIndex < types.size(); typeIndex++) {
                    CompoundNBT type = types.func_150305_b(typeIndex);
                    String typeId = type.func_74779_i("id");
                    if (!typeId.isEmpty()) {
                        farm.types.put(typeId, Math.max(0, Math.min(farm.kills, type.func_74762_e("count"))));
                    }
                }
                row.farmWindows.put(key, farm);
            }
            // Trimming applies the same window cap as at runtime.
            trimFarmWindows(row);
            // Players are kept only with an active block or surviving windows.
            if (row.farmBlockedUntil > now || !row.farmWindows.isEmpty())
                counters.put(item.func_186857_a("id"), row);
        }
    }

    @Override
    public CompoundNBT func_189551_b(CompoundNBT nbt) {
        // Saving prunes idle windows and drops players with no block and no windows. This changes
        // the in-memory state too, not just the output.
        long now = System.currentTimeMillis();
        for (PlayerCounters row : counters.values()) pruneFarmWindows(row, now);
        counters.entrySet().removeIf(entry ->
                entry.getValue().farmBlockedUntil <= now && entry.getValue().farmWindows.isEmpty());
        ListNBT players = new ListNBT();
        for (Map.Entry<UUID, PlayerCounters> entry : counters.entrySet()) {
            CompoundNBT item = new CompoundNBT();
            item.func_186854_a("id", entry.getKey());
            item.func_74772_a("farmBlockedUntil", entry.getValue().farmBlockedUntil);
            ListNBT windows = new ListNBT();
            for (Map.Entry<String, FarmWindow> windowEntry : entry.getValue().farmWindows.entrySet()) {
                FarmWindow window = windowEntry.getValue();
                CompoundNBT save = new CompoundNBT();
                save.func_74778_a("key", windowEntry.getKey());
                save.func_74772_a("startedAt", window.startedAt);
                save.func_74772_a("lastKillAt", window.lastKillAt);
                save.func_74768_a("kills", window.kills);
                save.func_74768_a("young", window.youngKills);
                ListNBT types = new ListNBT();
                for (Map.Entry<String, Integer> type : window.types.entrySet()) {
                    CompoundNBT typeTag = new CompoundNBT();
                    typeTag.func_74778_a("id", type.getKey());
                    typeTag.func_74768_a("count", type.getValue());
                    types.add(typeTag);
                }
                save.func_218657_a("types", types);
                windows.add(save);
            }
            item.func_218657_a("farmWindows", windows);
            players.add(item);
        }
        nbt.func_218657_a("players", players);
        return nbt;
    }
}
