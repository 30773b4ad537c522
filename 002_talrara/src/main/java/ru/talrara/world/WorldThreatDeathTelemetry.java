/*
 * Keeps a rolling log of player deaths caused by hostile mobs, stored as text lines in world saved
 * data. onFinalDamage runs at lowest priority for each damage event against a server player and
 * keeps, per player, the last hit from a hostile living source, merging hits from the same
 * attacker within 60 ticks into one sequence. onDeath takes that sample and, when it is at most
 * 100 ticks old and the killer is still alive, formats a line with the player level, the killer's
 * profile and tier, hit and sequence size, zones, and the reward before and after territory
 * scaling. LAST_DAMAGE is static, shared by all instances and not saved; its entries go on death
 * or logout.
 */
package ru.talrara.world;

import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.entity.projectile.ProjectileEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.StringNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.storage.WorldSavedData;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.talrara.Config;
import ru.talrara.combat.ModMobDifficulty;
import ru.talrara.combat.ModMobDifficultyProfiles;
import ru.talrara.progress.PlayerProgressData;
import ru.talrara.progression.HostileKillRewardRules;
import ru.talrara.progression.ProgressionRules;
import ru.talrara.progression.passive.BossClassifier;

public final class WorldThreatDeathTelemetry extends WorldSavedData {

    /**
     * Key under which the log is loaded and saved.
     */
    private static final String DATA_NAME = "talrara_world_threat_deaths";
    /**
     * One sample per player UUID; each new hostile hit replaces the last.
     */
    private static final Map<UUID, DamageSample> LAST_DAMAGE = new HashMap<>();

    /**
     * Oldest line at the head, newest at the tail.
     */
    private final Deque<String> records = new ArrayDeque<>();

    public WorldThreatDeathTelemetry() {
        super(DATA_NAME);
    }

    /**
     * Loads the stored instance, or creates one with the constructor if none exists.
     */
    public static WorldThreatDeathTelemetry get(MinecraftServer server) {
        return server.func_241755_D_().func_217481_x()
            .func_215752_a(WorldThreatDeathTelemetry::new, DATA_NAME);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onFinalDamage(LivingDamageEvent event) {
        if (!(event.getEntityLiving() instanceof ServerPlayerEntity) || event.getAmount() <= 0.0F) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getEntityLiving();
        LivingEntity killer = owningLiving(event.getSource());
        // Non-hostile or player damage returns without touching the map, so an earlier mob sample
        // stays in place and can still be blamed if the player dies within 100 ticks.
        if (killer == null || killer instanceof ServerPlayerEntity
            || !WorldThreatEntityData.isHostile(killer)) return;
        long now = player.field_70170_p.func_82737_E();
        DamageSample previous = LAST_DAMAGE.get(player.func_110124_au());
        // A hit at tick 1000 and another from the same attacker at 1050 give rapidHits 2 with
        // summed damage; a gap past 60 ticks or a different attacker restarts at 1.
        boolean sameSequence = previous != null
            && now - previous.tick <= 60L
            && previous.killer.func_110124_au().equals(killer.func_110124_au());
        int rapidHits = sameSequence ? previous.rapidHits + 1 : 1;
        float rapidDamage = sameSequence ? previous.rapidDamage + event.getAmount() : event.getAmount();
        // lethal is set when this hit alone reaches the player's current health.
        LAST_DAMAGE.put(player.func_110124_au(), new DamageSample(
            now, killer, event.getAmount(), rapidDamage,
            player.func_110138_aP(), event.getAmount() >= player.func_110143_aJ(), rapidHits));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntityLiving() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getEntityLiving();
        // Removing the sample stops it from being reused for a later death.
        DamageSample sample = LAST_DAMAGE.remove(player.func_110124_au());
        // Records go through get, so they land in the stored instance whichever instance received
        // the event.
        if (sample == null || player.field_70170_p.func_82737_E() - sample.tick > 100L
            || !sample.killer.func_70089_S()) return;
        get(player.func_184102_h()).add(format(player, sample));
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_DAMAGE.remove(event.getPlayer().func_110124_au());
    }

    public List<String> recent(int maximum) {
        // Requests are clamped to 1..50 lines, returned newest first.
        int count = Math.max(1, Math.min(50, maximum));
        List<String> result = new ArrayList<>(Math.min(count, records.size()));
        Iterator<String> iterator = records.descendingIterator();
        while (iterator.hasNext() && result.size() < count) result.add(iterator.next());
        return result;
    }

    private String format(ServerPlayerEntity player, DamageSample sample) {
        LivingEntity killer = sample.killer;
        int level = ProgressionRules.playerLevel(PlayerProgressData.get(player.func_184102_h())
            .getGlory(player.func_110124_au()));
        ResourceLocation id = killer.func_200600_R().getRegistryName();
        ModMobDifficultyProfiles.Profile profile = ModMobDifficultyProfiles.get(id);
        double health = ModMobDifficulty.effectiveMaximumHealth(killer);
        // Attack damage attribute scaled by the profile damage multiplier, or by 1 without a
        // profile.
        double damage = Math.max(0.0D,
            WorldThreatEntityData.attributeValue(killer, Attributes.field_233823_f_))
            * (profile == null ? 1.0D : profile.damageMultiplier);
        double armor = Math.max(0.0D, killer.func_233637_b_(Attributes.field_233826_i_));
        WorldThreatTier tier = WorldThreatEntityData.tier(killer);
        boolean natural = WorldThreatEntityData.territorialRewardEligible(killer);
        // Only eligible natural spawns get territory scaling; others use BASIS, so both rewards
        // below come out equal.
        int territory = natural
            ? WorldThreatBalance.territorialRewardBps(
                WorldThreatEntityData.originZone(killer), WorldThreatEntityData.originDepth(killer),
                Config.WORLD_THREAT_NORMAL_REWARD_BPS.get(),
                Config.WORLD_THREAT_DANGEROUS_REWARD_START_BPS.get(),
                Config.WORLD_THREAT_DANGEROUS_REWARD_MAX_BPS.get())
            : WorldThreatBalance.BASIS;
        // The same reward computed at BASIS and at the territory bps lets the line show the
        // territory effect as base->final.
        long baseReward = HostileKillRewardRules.reward(level, health, damage, armor,
            tier, WorldThreatBalance.BASIS, BossClassifier.isElite(killer),
            BossClassifier.isBoss(killer), natural);
        long finalReward = HostileKillRewardRules.reward(level, health, damage, armor,
            tier, territory, BossClassifier.isElite(killer), BossClassifier.isBoss(killer), natural);
        // A 6-damage hit on a player with 20 maximum health shows 30 %; the max guards against a
        // zero maximum.
        int percent = (int) Math.round(sample.damage * 100.0D / Math.max(1.0D, sample.maximumHealth));
        int rapidPercent = (int) Math.round(sample.rapidDamage * 100.0D
            / Math.max(1.0D, sample.maximumHealth));
        String profileText = profile == null ? "none" : String.format(Locale.ROOT,
            "hp%.2f/dmg%.2f/min%.3f", profile.healthMultiplier, profile.damageMultiplier,
            profile.minimumPostArmorFraction);
        // Instant.now() prints wall-clock time in ISO-8601 UTC.
        return Instant.now() + " player=" + player.func_146103_bH().getName()
            + " level=" + level + " killer=" + (id == null ? killer.func_200600_R().toString() : id)
            + " threat=" + tier.name() + " profile=" + profileText
            + " hit=" + Math.round(sample.damage) + "(" + percent + "%)"
            + " sequence=" + sample.rapidHits + "/" + Math.round(sample.rapidDamage)
            + "(" + rapidPercent + "%) lethalHit=" + sample.lethal
            + " zone=" + WorldThreatEntityData.zoneAt(player).name()
            + " origin=" + WorldThreatEntityData.originZone(killer).name()
            + " reward=" + baseReward + "->" + finalReward;
    }

    private void add(String value) {
        if (value == null || value.isEmpty()) return;
        records.addLast(value);
        // The log length follows the config but never drops below 16; oldest lines go first, then
        // the data is marked dirty so it is saved.
        int maximum = Math.max(16, Config.WORLD_THREAT_TELEMETRY_SIZE.get());
        while (records.size() > maximum) records.removeFirst();
        func_76185_a();
    }

    @Override
    public void func_76184_a(CompoundNBT nbt) {
        records.clear();
        // Type 8 is the NBT string tag; only the newest lines up to the current limit are
        // restored, so lowering the size trims old saves.
        ListNBT list = nbt.func_150295_c("records", 8);
        int start = Math.max(0, list.size()
            - Math.max(16, Config.WORLD_THREAT_TELEMETRY_SIZE.get()));
        for (int index = start; index < list.size(); index++) records.addLast(list.func_150307_f(index));
    }

    @Override
    public CompoundNBT func_189551_b(CompoundNBT nbt) {
        ListNBT list = new ListNBT();
        // Written in deque order, so reading restores oldest first.
        for (String record : records) list.add(StringNBT.func_229705_a_(record));
        nbt.func_218657_a("records", list);
        return nbt;
    }

    /**
     * Prefers the entity credited with the damage, then the direct entity if living, then a
     * projectile's living owner; anything else gives null.
     */
    private static LivingEntity owningLiving(DamageSource source) {
        if (source == null) return null;
        if (source.func_76346_g() instanceof LivingEntity) {
            return (LivingEntity) source.func_76346_g();
        }
        Entity direct = source.func_76364_f();
        if (direct instanceof LivingEntity) return (LivingEntity) direct;
        if (direct instanceof ProjectileEntity
            && ((ProjectileEntity) direct).func_234616_v_() instanceof LivingEntity) {
            return (LivingEntity) ((ProjectileEntity) direct).func_234616_v_();
        }
        return null;
    }

    /**
     * Snapshot of one hostile hit; the killer is kept as a live entity reference, so onDeath
     * checks whether it is still alive.
     */
    private static final class DamageSample {
        final long tick;
        final LivingEntity killer;
        final float damage;
        final float rapidDamage;
        final float maximumHealth;
        final boolean lethal;
        final int rapidHits;

        DamageSample(long tick, LivingEntity killer, float damage, float rapidDamage,
            float maximumHealth, boolean lethal, int rapidHits) {
            this.tick = tick;
            this.killer = killer;
            this.damage = damage;
            this.rapidDamage = rapidDamage;
            this.maximumHealth = maximumHealth;
            this.lethal = lethal;
            this.rapidHits = rapidHits;
        }
    }
}
