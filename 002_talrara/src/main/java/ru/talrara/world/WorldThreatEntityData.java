/*
 * Records in an entity's persistent NBT, under ROOT, where a hostile mob first appeared (zone and
 * depth toward the dangerous radius) and whether that spawn counts as natural or legacy, and rates
 * the mob into a WorldThreatTier. captureSpawn writes the record when the mob spawns, and
 * ensureLegacy fills in mobs that arrive without one. originZone and originDepth read the stored
 * values when has() finds a record and otherwise fall back to the entity's current position. The
 * two eligibility checks combine these flags with isExempt. classifyCurrent feeds health, damage
 * and armor, scaled by curated profile, territory and elite multipliers, into
 * WorldThreatBalance.classify.
 */
package ru.talrara.world;

import java.util.Locale;

import net.minecraft.entity.EntityClassification;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.SpawnReason;
import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.ai.attributes.ModifiableAttributeInstance;
import net.minecraft.entity.monster.IMob;
import net.minecraft.entity.passive.TameableEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.util.Constants;

import ru.talrara.Config;
import ru.talrara.combat.ModMobDifficulty;
import ru.talrara.combat.ModMobDifficultyProfiles;
import ru.talrara.combat.elite.EliteTier;
import ru.talrara.combat.elite.ProceduralEliteData;
import ru.talrara.combat.elite.ProceduralEliteRules;
import ru.talrara.progression.passive.BossClassifier;

/** Persisted spawn origin and threat tier of one hostile entity. */
public final class WorldThreatEntityData {
    /**
     * Key of the compound that holds every stored value; write replaces the whole compound at
     * once.
     */
    public static final String ROOT = "TalraRaWorldThreat";
    /**
     * has() accepts a record only when its stored version is above zero, so a ROOT compound
     * without a positive version is treated as missing and gets rewritten.
     */
    private static final int VERSION = 2;

    private WorldThreatEntityData() {
    }

    public static void captureSpawn(LivingEntity entity, SpawnReason reason) {
        // Returns early when a record already exists, so the first capture wins and later spawn
        // events never overwrite the origin.
        if (entity == null || entity.field_70170_p.field_72995_K || has(entity) || !isHostile(entity) || isExempt(entity)) return;
        // Only NATURAL and CHUNK_GENERATION count as natural. A mob from any other reason is
        // stored with natural=false and legacy=false, which makes both territorial eligibility
        // checks return false for it.
        boolean eligible = reason == SpawnReason.NATURAL
                || reason == SpawnReason.CHUNK_GENERATION;
        // classifyCurrent runs before the record exists, so territorialDifficultyEligible is false
        // inside it. The stored tier uses the current position and a territory damage multiplier
        // of 1.0, because clientLive also needs field_72995_K, which the guard above excludes.
        write(entity, zoneAt(entity), depthAt(entity), eligible, false, classifyCurrent(entity));
    }

    /** Marks entities without threat data as legacy, which never grants territorial rewards. */
    public static void ensureLegacy(LivingEntity entity) {
        if (entity == null || entity.field_70170_p.field_72995_K || !isHostile(entity) || isExempt(entity)) return;
        // A record that lacks an int "tier" only gets tier and version added. Its zone, depth and
        // natural/legacy flags are left as they were.
        if (has(entity)) {
            CompoundNBT data = entity.getPersistentData().func_74775_l(ROOT);
            if (!data.func_150297_b("tier", Constants.NBT.TAG_INT)) {
                data.func_74768_a("tier", classifyCurrent(entity).ordinal());
                data.func_74768_a("version", VERSION);
            }
            return;
        }
        // legacy=true with natural=false makes territorialRewardEligible false, while
        // territorialDifficultyEligible can still be true in the World.field_234918_g_ dimension.
        write(entity, zoneAt(entity), depthAt(entity), false, true, classifyCurrent(entity));
    }

    public static boolean has(LivingEntity entity) {
        return entity != null && entity.getPersistentData().func_150297_b(ROOT, Constants.NBT.TAG_COMPOUND)
                && entity.getPersistentData().func_74775_l(ROOT).func_74762_e("version") > 0;
    }

    public static WorldThreatZone originZone(LivingEntity entity) {
        if (!has(entity)) return zoneAt(entity);
        return zoneFromStored(entity.getPersistentData().func_74775_l(ROOT).func_74762_e("zone"));
    }

    public static double originDepth(LivingEntity entity) {
        if (!has(entity)) return depthAt(entity);
        // Depth is stored in basis points. For example, 2500 reads back as 0.25, and the value is
        // clamped to 0..1 in case the stored int is out of range.
        int basisPoints = entity.getPersistentData().func_74775_l(ROOT).func_74762_e("depthBps");
        return Math.max(0.0D, Math.min(1.0D, basisPoints / 10000.0D));
    }

    public static boolean territorialRewardEligible(LivingEntity entity) {
        if (!has(entity)) return false;
        CompoundNBT data = entity.getPersistentData().func_74775_l(ROOT);
        // isExempt is checked again at query time, so a mob tamed or tagged after spawning loses
        // reward eligibility even though its record says natural.
        return data.func_74767_n("natural") && !data.func_74767_n("legacy") && !isExempt(entity);
    }

    public static boolean territorialDifficultyEligible(LivingEntity entity) {
        if (!has(entity) || isExempt(entity)
                || !World.field_234918_g_.equals(entity.field_70170_p.func_234923_W_())) return false;
        CompoundNBT data = entity.getPersistentData().func_74775_l(ROOT);
        // Legacy mobs still receive territorial difficulty, but only natural non-legacy ones pass
        // the reward check above.
        return data.func_74767_n("natural") || data.func_74767_n("legacy");
    }

    public static WorldThreatTier tier(LivingEntity entity) {
        if (entity == null) return WorldThreatTier.COMMON;
        // Recomputes the tier from live stats on every call instead of reading the stored "tier"
        // value.
        return classifyCurrent(entity);
    }

    private static WorldThreatTier classifyCurrent(LivingEntity entity) {
        ResourceLocation id = entity.func_200600_R().getRegistryName();
        ModMobDifficultyProfiles.Profile curated = ModMobDifficultyProfiles.get(id);
        // Without a curated profile, the health and damage factors default to 1.0 and the minimum
        // post-armor fraction to 0.0.
        double profileHealth = curated == null ? 1.0D : curated.healthMultiplier;
        double profileDamage = curated == null ? 1.0D : curated.damageMultiplier;
        double profileSurvival = curated == null ? 0.0D : curated.minimumPostArmorFraction;
        boolean territorial = territorialDifficultyEligible(entity);
        boolean clientLive = entity.field_70170_p.field_72995_K
                && World.field_234918_g_.equals(entity.field_70170_p.func_234923_W_());
        // Mobs with territorial eligibility are rated by their stored origin; all others are rated
        // by where they stand now.
        WorldThreatZone sourceZone = territorial ? originZone(entity) : zoneAt(entity);
        double sourceDepth = territorial ? originDepth(entity) : depthAt(entity);
        // The territory multiplier applies only to eligible mobs or in the clientLive case, and is
        // 1.0 otherwise.
        double territoryDamage = territorial || clientLive
                ? WorldThreatBalance.damageMultiplier(sourceZone, sourceDepth,
                        Config.WORLD_THREAT_MAX_DAMAGE_MULTIPLIER.get()) : 1.0D;
        // The attribute value is floored at zero before the profile and territory multipliers are
        // combined through boundedDamageMultiplier.
        double damage = Math.max(0.0D, attributeValue(entity, Attributes.field_233823_f_))
                * WorldThreatBalance.boundedDamageMultiplier(profileDamage, territoryDamage);
        EliteTier eliteTier = ProceduralEliteData.tier(entity);
        if (eliteTier != null) damage *= ProceduralEliteRules.outgoingDamageMultiplier(
                eliteTier, ProceduralEliteData.enraged(entity));
        // Damage the mob has been seen to deal raises the estimate when it exceeds the computed
        // value.
        damage = Math.max(damage, ModMobDifficulty.observedOutgoingDamage(entity));
        // Health is at least 1, so classify never receives zero or negative health.
        double health = Math.max(1.0D, ModMobDifficulty.effectiveMaximumHealth(entity));
        // The curated armor bonus is added to the armor attribute, and the sum is floored at zero.
        double armor = Math.max(0.0D, entity.func_233637_b_(Attributes.field_233826_i_)
                + (curated == null ? 0.0D : curated.armorBonus));
        return WorldThreatBalance.classify(health, damage, armor,
                profileHealth, profileDamage, profileSurvival,
                BossClassifier.isBoss(entity), BossClassifier.isElite(entity),
                ProceduralEliteData.tier(entity) == EliteTier.DEADLY);
    }

    /** Attribute value, or zero when the entity lacks the attribute. */
    public static double attributeValue(LivingEntity entity, Attribute attribute) {
        if (entity == null || attribute == null) return 0.0D;
        ModifiableAttributeInstance instance = entity.func_110148_a(attribute);
        return instance == null ? 0.0D : instance.func_111126_e();
    }

    public static WorldThreatZone zoneAt(LivingEntity entity) {
        // Outside World.field_234918_g_, every mob counts as NORMAL zone, regardless of distance.
        if (entity == null || !World.field_234918_g_.equals(entity.field_70170_p.func_234923_W_())) return WorldThreatZone.NORMAL;
        return WorldThreatRules.zone(horizontalDistance(entity.func_233580_cy_()),
                Config.WORLD_THREAT_STARTER_RADIUS.get(), Config.WORLD_THREAT_DANGEROUS_RADIUS.get());
    }

    public static WorldThreatZone zoneAt(ServerWorld world, BlockPos position) {
        if (world == null || position == null || !World.field_234918_g_.equals(world.func_234923_W_())) return WorldThreatZone.NORMAL;
        return WorldThreatRules.zone(horizontalDistance(world, position),
                Config.WORLD_THREAT_STARTER_RADIUS.get(), Config.WORLD_THREAT_DANGEROUS_RADIUS.get());
    }

    public static double depthAt(LivingEntity entity) {
        // Outside World.field_234918_g_, depth is 0.
        if (entity == null || !World.field_234918_g_.equals(entity.field_70170_p.func_234923_W_())) return 0.0D;
        return WorldThreatBalance.depthProgress(horizontalDistance(entity.func_233580_cy_()),
                Config.WORLD_THREAT_DANGEROUS_RADIUS.get());
    }

    public static double horizontalDistance(ServerWorld world, BlockPos position) {
        return world == null || position == null ? 0.0D : horizontalDistance(position);
    }

    private static double horizontalDistance(BlockPos position) {
        // Uses block centres on both sides. For a block at x=10, z=-3 and a centre of 0,0, the
        // axis gaps are 10 and 3, so the Chebyshev result is 10.
        return position == null ? 0.0D : WorldThreatRules.squareDistance(
                position.func_177958_n() + 0.5D, position.func_177952_p() + 0.5D,
                Config.WORLD_THREAT_CENTER_X.get() + 0.5D,
                Config.WORLD_THREAT_CENTER_Z.get() + 0.5D);
    }

    public static boolean isNaturalReason(SpawnReason reason) {
        // Same test as the eligibility check in captureSpawn.
        return reason == SpawnReason.NATURAL
                || reason == SpawnReason.CHUNK_GENERATION;
    }

    public static boolean isHostile(LivingEntity entity) {
        // Players are never hostile. Any of the three tests is enough to count as hostile.
        return entity != null && !(entity instanceof PlayerEntity)
                && (entity instanceof IMob
                        || entity.func_200600_R().func_220339_d() == EntityClassification.MONSTER
                        || isCuratedHostileId(entity.func_200600_R().getRegistryName()));
    }

    /** Explicit ids of modded mobs that count as hostile. */
    public static boolean isCuratedHostileId(ResourceLocation id) {
        if (id == null) return false;
        // In the mod_lavacow namespace, an id counts only when a curated difficulty profile exists
        // for it. Other ids must match the list below exactly.
        if ("mod_lavacow".equals(id.func_110624_b())) return ModMobDifficultyProfiles.get(id) != null;
        return switch (id.toString()) {
            case "iceandfire:fire_dragon", "iceandfire:ice_dragon",
                    "iceandfire:lightning_dragon", "iceandfire:hydra",
                    "iceandfire:dread_queen", "iceandfire:cyclops",
                    "iceandfire:myrmex_queen", "iceandfire:sea_serpent",
                    "iceandfire:gorgon", "iceandfire:cockatrice",
                    "iceandfire:troll", "iceandfire:dread_lich",
                    "iceandfire:deathworm", "iceandfire:myrmex_sentinel",
                    "iceandfire:myrmex_royal", "iceandfire:dread_knight",
                    "iceandfire:dread_scuttler", "iceandfire:stymphalian_bird",
                    "iceandfire:dread_beast", "iceandfire:dread_ghoul",
                    "iceandfire:dread_thrall", "iceandfire:siren",
                    "iceandfire:myrmex_soldier",
                    "mowziesmobs:ferrous_wroughtnaut", "mowziesmobs:frostmaw",
                    "mowziesmobs:barako", "mowziesmobs:naga", "mowziesmobs:foliaath",
                    "betteranimalsplus:bobbit_worm", "betteranimalsplus:shark",
                    "betteranimalsplus:barracuda", "betteranimalsplus:squid_colossal",
                    "betteranimalsplus:squid_giant", "betteranimalsplus:tarantula",
                    "betteranimalsplus:feralwolf", "ars_nouveau:wilden_boss" -> true;
            default -> false;
        };
    }

    public static boolean isExempt(LivingEntity entity) {
        // A null entity counts as exempt, which makes every territorial check fail for it.
        if (entity == null) return true;
        ResourceLocation id = entity.func_200600_R().getRegistryName();
        // A missing registry name gives an empty namespace, so only the class-name and tag checks
        // can still exempt the mob.
        String namespace = id == null ? "" : id.func_110624_b();
        String className = entity.getClass().getName().toLowerCase(Locale.ROOT);
        // Exempts tamed tameables, anything whose namespace or lowercased class name is
        // minecolonies-related, and any mob carrying one of the two exemption tags or persistent
        // flags.
        return entity instanceof TameableEntity && ((TameableEntity) entity).func_70909_n()
                || "minecolonies".equals(namespace) || className.contains("minecolonies")
                || entity.func_184216_O().contains("talrara:world_difficulty_exempt")
                || entity.getPersistentData().func_74767_n("TalraRaWorldDifficultyExempt")
                || entity.func_184216_O().contains("talrara:world_threat_exempt")
                || entity.getPersistentData().func_74767_n("TalraRaWorldThreatExempt");
    }

    private static void write(LivingEntity entity, WorldThreatZone zone, double depth,
            boolean natural, boolean legacy, WorldThreatTier tuningTier) {
        CompoundNBT data = new CompoundNBT();
        data.func_74768_a("version", VERSION);
        // Zone and tier are saved as enum ordinals, so changing the order of their constants
        // changes what existing saved records mean.
        data.func_74768_a("zone", zone == null ? WorldThreatZone.NORMAL.ordinal() : zone.ordinal());
        // Clamps depth to 0..1 and rounds to basis points. For example, 0.25 is stored as 2500.
        data.func_74768_a("depthBps", (int) Math.round(Math.max(0.0D, Math.min(1.0D, depth)) * 10000.0D));
        data.func_74768_a("tier", tuningTier == null ? WorldThreatTier.COMMON.ordinal() : tuningTier.ordinal());
        data.func_74757_a("natural", natural);
        data.func_74757_a("legacy", legacy);
        entity.getPersistentData().func_218657_a(ROOT, data);
    }

    private static WorldThreatZone zoneFromStored(int ordinal) {
        WorldThreatZone[] zones = WorldThreatZone.values();
        // Any stored ordinal outside the enum falls back to NORMAL.
        return ordinal >= 0 && ordinal < zones.length ? zones[ordinal] : WorldThreatZone.NORMAL;
    }

    private static WorldThreatTier tierFromStored(int ordinal) {
        WorldThreatTier[] tiers = WorldThreatTier.values();
        // Any stored ordinal outside the enum falls back to COMMON.
        return ordinal >= 0 && ordinal < tiers.length ? tiers[ordinal] : WorldThreatTier.COMMON;
    }
}
