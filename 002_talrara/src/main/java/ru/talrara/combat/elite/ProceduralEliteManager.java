/*
 * Turns some naturally spawned hostile mobs into elites and runs their combat behaviour on the
 * server through Forge event handlers. onNaturalSpawn rolls a tier and modifiers and stores them
 * through ProceduralEliteData. onEntityJoin reapplies the stored modifiers and adds the entity to
 * loadedElites, and onEntityLeave removes it again. onServerTick walks that map to draw auras, run
 * storm strikes and pulse banner buffs. The hurt and damage handlers scale outgoing damage,
 * trigger rage and apply vampiric healing by reading the same per-entity data.
 */
package ru.talrara.combat.elite;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityClassification;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.MobEntity;
import net.minecraft.entity.SpawnReason;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.ai.attributes.ModifiableAttributeInstance;
import net.minecraft.entity.monster.IMob;
import net.minecraft.entity.passive.TameableEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.entity.projectile.ProjectileEntity;
import net.minecraft.particles.ParticleTypes;
import net.minecraft.particles.RedstoneParticleData;
import net.minecraft.potion.EffectInstance;
import net.minecraft.potion.Effects;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvents;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.EntityLeaveWorldEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.talrara.Config;
import ru.talrara.dungeon.DungeonDimension;
import ru.talrara.progression.passive.BossClassifier;
import ru.talrara.world.WorldThreatBalance;
import ru.talrara.world.WorldThreatEntityData;
import ru.talrara.world.WorldThreatZone;

/**
 * Holds per-instance state only in loadedElites; everything else about an elite lives in the
 * entity's persistent data, so it survives unloading and is read back on join.
 */
public final class ProceduralEliteManager {
    /**
     * Fixed modifier ids let each apply step first look the modifier up by id and skip it if
     * present, so rejoining never stacks the bonus.
     */
    private static final UUID HARDENED_HEALTH = UUID.fromString("c4ad8185-f464-4ff4-83bf-d51dd05793bf");
    private static final UUID HARDENED_ARMOR = UUID.fromString("c8f30ffd-2486-439f-936c-a7ebdaf73ebc");
    private static final UUID ENRAGED_KNOCKBACK = UUID.fromString("01e2bb8e-2f46-4569-8388-fbf6b936fa46");
    private static final RedstoneParticleData ELITE_AURA = new RedstoneParticleData(1.0F, 0.52F, 0.08F, 0.75F);
    private static final RedstoneParticleData DEADLY_AURA = new RedstoneParticleData(0.72F, 0.04F, 0.02F, 0.90F);
    /**
     * Keys for the pending storm strike (land tick and target coordinates), kept in the same
     * compound that doubleValue and putDouble use.
     */
    private static final String STORM_AT = "stormAt";
    private static final String STORM_X = "stormX";
    private static final String STORM_Y = "stormY";
    private static final String STORM_Z = "stormZ";
    /**
     * Written into a buffed ally's root persistent data by pulseBanner as an absolute game time,
     * and compared against the attacker's world time in onEliteAttack.
     */
    private static final String BANNER_BUFF_UNTIL = "TalraRaEliteBannerUntil";

    /**
     * Tracks elites currently in a world, keyed by UUID; filled only by onEntityJoin and pruned by
     * onEntityLeave and by onServerTick's validity check.
     */
    private final Map<UUID, LivingEntity> loadedElites = new HashMap<>();

    /**
     * Runs at LOWEST priority so a DENY set by any other handler is already visible and the roll
     * is skipped for spawns that will not happen.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onNaturalSpawn(LivingSpawnEvent.CheckSpawn event) {
        if (event.getWorld().func_201670_d()
                || event.getResult() == Event.Result.DENY
                || !Config.PROCEDURAL_ELITES_ENABLED.get()
                || !naturalReason(event.getSpawnReason())) {
            return;
        }
        LivingEntity entity = event.getEntityLiving();
        if (!eligible(entity) || ProceduralEliteData.isElite(entity)) {
            return;
        }
        WorldThreatZone originZone = WorldThreatEntityData.originZone(entity);
        // The zone multiplier scales both chances; for example a config chance of 0.05 with
        // multiplier 2.0 gives eliteChance 0.10, and with multiplier 30 it would clamp to 1.0.
        double zoneMultiplier = WorldThreatBalance.eliteChanceMultiplier(
                originZone,
                WorldThreatEntityData.originDepth(entity)
        );
        double eliteChance = Math.min(
                1.0,
                Config.PROCEDURAL_ELITE_CHANCE.get() * zoneMultiplier
        );
        // Deadly is never rolled in the STARTER zone and can never exceed eliteChance; the 0.25
        // floor keeps low-threat zones from scaling it to near zero, e.g. 0.01 at multiplier 0.1
        // becomes 0.0025, not 0.001.
        double deadlyChance = originZone == WorldThreatZone.STARTER
                ? 0.0
                : Math.min(
                        eliteChance,
                        Config.PROCEDURAL_DEADLY_CHANCE.get() * Math.max(0.25, zoneMultiplier)
                );
        // One random draw decides the tier; a null result means the mob stays ordinary.
        EliteTier tier = ProceduralEliteRules.rollTier(
                entity.func_70681_au().nextDouble(),
                eliteChance,
                deadlyChance
        );
        if (tier == null) {
            return;
        }
        List<EliteModifier> modifiers = ProceduralEliteRules.choose(
                entity.func_70681_au(),
                tier
        );
        // If the rules could not supply exactly the count the tier requires, the mob is left
        // ordinary rather than half-assigned.
        if (modifiers.size() != tier.modifierCount) {
            return;
        }
        ProceduralEliteData.assign(entity, tier, modifiers);
        // Refill is true here so a fresh HARDENED spawn starts at the raised maximum; tracking in
        // loadedElites is left to onEntityJoin.
        applyPersistentAttributes(entity, true);
    }

    @SubscribeEvent
    public void onEntityJoin(EntityJoinWorldEvent event) {
        // Only runs when the world's field_72995_K flag is false, matching onEntityLeave, so the
        // map holds entities from that side only.
        if (event.getWorld().field_72995_K
                || !(event.getEntity() instanceof LivingEntity)) {
            return;
        }
        LivingEntity entity = (LivingEntity) event.getEntity();
        if (!ProceduralEliteData.isElite(entity)) {
            return;
        }
        // Join fires for fresh spawns and for entities loaded from disk, so the marker string,
        // attributes and display name are re-established every time.
        entity.func_184211_a("talrara_procedural_elite");
        // Refill is false: a reloaded HARDENED elite keeps its current health proportion instead
        // of healing to full.
        applyPersistentAttributes(entity, false);
        ProceduralEliteData.applyDisplayName(entity);
        loadedElites.put(entity.func_110124_au(), entity);
    }

    @SubscribeEvent
    public void onEntityLeave(EntityLeaveWorldEvent event) {
        if (!event.getWorld().field_72995_K) {
            // Two-argument remove drops the entry only if it still maps to this exact instance, so
            // a newer instance with the same UUID stays tracked.
            loadedElites.remove(event.getEntity().func_110124_au(), event.getEntity());
        }
    }

    /**
     * Runs at HIGHEST priority so later hurt handlers see the already scaled amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onEliteAttack(LivingHurtEvent event) {
        LivingEntity attacker = owningLiving(event.getSource());
        if (attacker == null) {
            return;
        }
        // The elite tier factor and the banner factor multiply together; e.g. a tier factor of 1.5
        // and a banner factor of 1.2 turn 10 damage into 18.
        double multiplier = 1.0;
        // Storm damage is excluded from the tier factor because strike already derives it from the
        // elite's attack value via stormDamage.
        if (ProceduralEliteData.isElite(attacker)
                && !"talrara_elite_storm".equals(event.getSource().func_76355_l())) {
            multiplier *= ProceduralEliteRules.outgoingDamageMultiplier(
                    ProceduralEliteData.tier(attacker),
                    ProceduralEliteData.enraged(attacker)
            );
        }
        // The banner check runs for any attacker, elite or not; the buff lasts while the stored
        // end time is still ahead of the current game time.
        if (attacker.getPersistentData().func_74763_f(BANNER_BUFF_UNTIL)
                > attacker.field_70170_p.func_82737_E()) {
            multiplier *= ProceduralEliteRules.bannerDamageMultiplier();
        }
        // Skips setAmount when nothing applied, leaving the event amount untouched; the max guards
        // against a negative multiplier.
        if (multiplier != 1.0) {
            event.setAmount((float) Math.max(0.0, event.getAmount() * multiplier));
        }
    }

    /**
     * LOWEST priority means the amount is final after other damage handlers, which the rage
     * threshold and vampire healing both depend on.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onFinalDamage(LivingDamageEvent event) {
        LivingEntity victim = event.getEntityLiving();
        // Rage needs the hit to leave the victim alive and at or below half of func_110138_aP;
        // e.g. 40 max, 25 current, 6 damage leaves 19, which is at or below 20, so rage starts,
        // while 25 damage leaves 0 and does not; enterRage runs only when markEnraged returns
        // true.
        if (ProceduralEliteData.has(victim, EliteModifier.ENRAGED)
                && victim.func_110143_aJ() > 0.0F
                && victim.func_110143_aJ() - event.getAmount() > 0.0F
                && victim.func_110143_aJ() - event.getAmount()
                <= victim.func_110138_aP() * 0.50F
                && ProceduralEliteData.markEnraged(victim)) {
            enterRage(victim);
        }
        // Vampiric healing applies only to positive damage dealt to server players.
        if (!(victim instanceof ServerPlayerEntity) || event.getAmount() <= 0.0F) {
            return;
        }
        LivingEntity attacker = owningLiving(event.getSource());
        if (attacker == null
                || !ProceduralEliteData.has(attacker, EliteModifier.VAMPIRIC)
                || !attacker.func_70089_S()) {
            return;
        }
        long now = attacker.field_70170_p.func_82737_E();
        long previous = ProceduralEliteData.longValue(attacker, "lastVampireTick");
        // Enforces a 24-tick cooldown between heals, measured from the tick stored in
        // lastVampireTick.
        if (now - previous < 24L) {
            return;
        }
        float healing = (float) ProceduralEliteRules.vampireHealing(
                event.getAmount(),
                victim.func_110143_aJ(),
                attacker.func_110138_aP()
        );
        // A full-health attacker neither heals nor restarts its cooldown, since the tick is stored
        // only after a heal.
        if (healing <= 0.0F || attacker.func_110143_aJ() >= attacker.func_110138_aP()) {
            return;
        }
        attacker.func_70691_i(healing);
        // The cooldown tick is written in the elite's own data compound, so it persists with the
        // entity.
        ProceduralEliteData.putLong(attacker, "lastVampireTick", now);
        // Particles at the attacker show the heal; the deadly-coloured burst at the victim marks
        // where it was drawn from.
        if (attacker.field_70170_p instanceof ServerWorld) {
            ServerWorld world = (ServerWorld) attacker.field_70170_p;
            world.func_195598_a(
                    ParticleTypes.field_197633_z,
                    attacker.func_226277_ct_(),
                    attacker.func_226278_cu_() + attacker.func_213302_cg() * 0.7,
                    attacker.func_226281_cx_(),
                    5,
                    0.35,
                    0.35,
                    0.35,
                    0.03
            );
            world.func_195598_a(
                    DEADLY_AURA,
                    victim.func_226277_ct_(),
                    victim.func_226278_cu_() + 1.0,
                    victim.func_226281_cx_(),
                    4,
                    0.25,
                    0.45,
                    0.25,
                    0.0
            );
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase does work, and an empty map returns at once.
        if (event.phase != TickEvent.Phase.END || loadedElites.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, LivingEntity>> iterator = loadedElites.entrySet().iterator();
        while (iterator.hasNext()) {
            LivingEntity entity = iterator.next().getValue();
            // Entries that are dead, removed, no longer elite or not in a ServerWorld are dropped
            // here, so the later steps can cast the world safely.
            if (entity == null
                    || entity.field_70128_L
                    || !entity.func_70089_S()
                    || !ProceduralEliteData.isElite(entity)
                    || !(entity.field_70170_p instanceof ServerWorld)) {
                iterator.remove();
                continue;
            }
            ServerWorld world = (ServerWorld) entity.field_70170_p;
            // Spread periodic work across ticks by entity id.
            int phase = Math.floorMod(entity.func_145782_y(), 20);
            // An entity with id 45 gets phase 5 and shows its aura on ticks where field_70173_aa %
            // 20 is 5; floorMod keeps the phase in 0..19 for negative ids.
            if (entity.field_70173_aa % 20 == phase) {
                showAura(world, entity);
            }
            // tickStorm runs every tick because it counts down exact game ticks to the strike.
            if (ProceduralEliteData.has(entity, EliteModifier.STORM)) {
                tickStorm(world, entity);
            }
            // Banner pulses every 60 ticks with the same id-based staggering; the 90-tick buff
            // outlasts that interval, so allies kept in range stay buffed without a gap.
            if (ProceduralEliteData.has(entity, EliteModifier.BANNER)
                    && entity.field_70173_aa % 60
                    == Math.floorMod(entity.func_145782_y(), 60)) {
                pulseBanner(world, entity);
            }
        }
    }

    /**
     * Only natural and chunk-generation spawns qualify; every other reason, such as spawners or
     * eggs, never rolls an elite.
     */
    static boolean naturalReason(SpawnReason reason) {
        return reason == SpawnReason.NATURAL || reason == SpawnReason.CHUNK_GENERATION;
    }

    /**
     * Matching ignores case, and a null namespace counts as not excluded.
     */
    static boolean excludedNamespace(String namespace) {
        if (namespace == null) {
            return false;
        }
        String value = namespace.toLowerCase(Locale.ROOT);
        return "customnpcs".equals(value) || "minecolonies".equals(value);
    }

    /**
     * Gathers the entity facts here and leaves the decision to ProceduralEliteRules.eligible; a
     * null entity is never eligible.
     */
    private static boolean eligible(LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        ResourceLocation id = entity.func_200600_R().getRegistryName();
        // The class-name check also catches entities whose registry namespace does not match the
        // excluded names.
        String className = entity.getClass().getName().toLowerCase(Locale.ROOT);
        boolean excluded = (id != null && excludedNamespace(id.func_110624_b()))
                || className.contains("customnpcs")
                || className.contains("entitycitizen");
        // Either of the two tags or either persistent boolean is enough to exempt the entity.
        boolean exempt = entity.func_184216_O().contains(
                "talrara:world_difficulty_exempt"
        ) || entity.func_184216_O().contains(
                "talrara:procedural_elite_exempt"
        ) || entity.getPersistentData().func_74767_n(
                "TalraRaWorldDifficultyExempt"
        ) || entity.getPersistentData().func_74767_n(
                "TalraRaProceduralEliteExempt"
        );
        return ProceduralEliteRules.eligible(
                entity instanceof IMob
                        || entity.func_200600_R().func_220339_d()
                        == EntityClassification.MONSTER,
                entity instanceof PlayerEntity,
                entity instanceof TameableEntity,
                BossClassifier.isBoss(entity),
                entity.field_70170_p.func_234923_W_().equals(DungeonDimension.KEY),
                exempt,
                excluded
        );
    }

    /**
     * Safe to call repeatedly: each modifier is added only when its id is absent, so join and
     * spawn can both call this.
     */
    private static void applyPersistentAttributes(
            LivingEntity entity,
            boolean refill
    ) {
        if (ProceduralEliteData.has(entity, EliteModifier.HARDENED)) {
            ModifiableAttributeInstance health =
                    entity.func_110148_a(Attributes.field_233818_a_);
            // The lookup by HARDENED_HEALTH makes the health rescale happen once; without it every
            // join would reset health.
            if (health != null && health.func_111127_a(HARDENED_HEALTH) == null) {
                // Keep the current health ratio unless the elite is freshly spawned.
                float ratio = refill
                        ? 1.0F
                        : entity.func_110143_aJ()
                        / Math.max(1.0F, entity.func_110138_aP());
                // MULTIPLY_TOTAL 0.35 raises max health by 35%; e.g. 20 max at half health with
                // refill false becomes 27 max and 13.5 health.
                health.func_233769_c_(new AttributeModifier(
                        HARDENED_HEALTH,
                        "Ember Forge hardened elite health",
                        0.35,
                        AttributeModifier.Operation.MULTIPLY_TOTAL
                ));
                // The ratio is clamped to 0..1 and the result floored at 1, so the update never
                // sets health to zero or above the new maximum.
                entity.func_70606_j(Math.max(
                        1.0F,
                        entity.func_110138_aP() * Math.max(0.0F, Math.min(1.0F, ratio))
                ));
            }
            addPermanent(
                    entity.func_110148_a(Attributes.field_233826_i_),
                    HARDENED_ARMOR,
                    "Ember Forge hardened elite armor",
                    4.0,
                    AttributeModifier.Operation.ADDITION
            );
        }
        // Reapplies the knockback modifier for elites already enraged before they were unloaded.
        if (ProceduralEliteData.enraged(entity)) {
            addPermanent(
                    entity.func_110148_a(Attributes.field_233820_c_),
                    ENRAGED_KNOCKBACK,
                    "Ember Forge enraged elite poise",
                    0.35,
                    AttributeModifier.Operation.ADDITION
            );
        }
    }

    /**
     * Starts rage: a 72000-tick effect (3600 * 20) at amplifier 1, the poise modifier, and a burst
     * of particles plus a sound.
     */
    private static void enterRage(LivingEntity entity) {
        entity.func_195064_c(new EffectInstance(
                Effects.field_76424_c,
                3600 * 20,
                1,
                false,
                true
        ));
        // Uses the same id as applyPersistentAttributes, so the later rejoin call finds it present
        // and does not add it twice.
        addPermanent(
                entity.func_110148_a(Attributes.field_233820_c_),
                ENRAGED_KNOCKBACK,
                "Ember Forge enraged elite poise",
                0.35,
                AttributeModifier.Operation.ADDITION
        );
        if (entity.field_70170_p instanceof ServerWorld) {
            ServerWorld world = (ServerWorld) entity.field_70170_p;
            world.func_195598_a(
                    DEADLY_AURA,
                    entity.func_226277_ct_(),
                    entity.func_226278_cu_() + entity.func_213302_cg() * 0.5,
                    entity.func_226281_cx_(),
                    24,
                    0.60,
                    0.65,
                    0.60,
                    0.02
            );
            world.func_184133_a(
                    null,
                    entity.func_233580_cy_(),
                    SoundEvents.field_219650_fj,
                    SoundCategory.HOSTILE,
                    0.55F,
                    1.20F
            );
        }
    }

    /**
     * Two-stage cycle: pick a target and mark the spot, then land the strike 14 ticks later at
     * that saved spot, so a player who moves away can avoid it.
     */
    private static void tickStorm(ServerWorld world, LivingEntity entity) {
        long now = world.func_82737_E();
        long strikeAt = ProceduralEliteData.longValue(entity, STORM_AT);
        // A storm is pending: telegraph it until it lands, then strike.
        if (strikeAt > 0L) {
            // The coordinates were saved when the storm was scheduled; the strike does not follow
            // the target after that.
            double x = doubleValue(entity, STORM_X);
            double y = doubleValue(entity, STORM_Y);
            double z = doubleValue(entity, STORM_Z);
            if (now < strikeAt) {
                // Telegraph particles appear when 12, 9, 6 and 3 ticks remain; the first set is
                // drawn at scheduling time with 14 left.
                if ((strikeAt - now) % 3L == 0L) {
                    warningParticles(world, x, y, z);
                }
                return;
            }
            // The pending storm resolves even if the target has died or left, because this branch
            // does not check the target.
            strike(world, entity, x, y, z);
            ProceduralEliteData.putLong(entity, STORM_AT, 0L);
            // After a strike the next one waits 150 to 220 ticks, since nextInt(71) yields 0 to
            // 70.
            ProceduralEliteData.putLong(
                    entity,
                    "nextStormTick",
                    now + 150L + entity.func_70681_au().nextInt(71)
            );
            return;
        }
        if (!(entity instanceof MobEntity)) {
            return;
        }
        LivingEntity target = ((MobEntity) entity).func_70638_az();
        // A new storm needs a living server-player target within 18 blocks, compared as squared
        // distance against 324.
        if (!(target instanceof ServerPlayerEntity)
                || !target.func_70089_S()
                || entity.func_70068_e(target) > 18.0 * 18.0) {
            return;
        }
        long next = ProceduralEliteData.longValue(entity, "nextStormTick");
        // The first time a target is in range only the first delay is set, 100 to 160 ticks,
        // instead of striking at once.
        if (next == 0L) {
            ProceduralEliteData.putLong(
                    entity,
                    "nextStormTick",
                    now + 100L + entity.func_70681_au().nextInt(61)
            );
            return;
        }
        if (now < next) {
            return;
        }
        // Scheduling stores the land tick and target position first, so a later reload resumes the
        // countdown from persistent data.
        ProceduralEliteData.putLong(entity, STORM_AT, now + 14L);
        putDouble(entity, STORM_X, target.func_226277_ct_());
        putDouble(entity, STORM_Y, target.func_226278_cu_());
        putDouble(entity, STORM_Z, target.func_226281_cx_());
        warningParticles(
                world,
                target.func_226277_ct_(),
                target.func_226278_cu_(),
                target.func_226281_cx_()
        );
    }

    private static void warningParticles(ServerWorld world, double x, double y, double z) {
        for (int index = 0; index < 8; index++) {
            // Eight points 45 degrees apart form a ring of radius 1.35 around the marked spot.
            double angle = Math.PI * 2.0 * index / 8.0;
            world.func_195598_a(
                    ELITE_AURA,
                    x + Math.cos(angle) * 1.35,
                    y + 0.08,
                    z + Math.sin(angle) * 1.35,
                    1,
                    0.0,
                    0.0,
                    0.0,
                    0.0
            );
        }
    }

    private static void strike(
            ServerWorld world,
            LivingEntity source,
            double x,
            double y,
            double z
    ) {
        world.func_195598_a(
                ParticleTypes.field_197624_q,
                x,
                y + 0.8,
                z,
                28,
                0.55,
                0.90,
                0.55,
                0.08
        );
        world.func_195598_a(ELITE_AURA, x, y + 0.40, z, 18, 0.70, 0.35, 0.70, 0.02);
        world.func_184148_a(
                null,
                x,
                y,
                z,
                SoundEvents.field_203275_iq,
                SoundCategory.HOSTILE,
                0.65F,
                1.45F
        );
        // Damage comes from ProceduralEliteRules.stormDamage applied to the source's attribute
        // value, not from the hit that triggered anything.
        double authored = ProceduralEliteRules.stormDamage(
                source.func_233637_b_(Attributes.field_233823_f_)
        );
        // The message id lets onEliteAttack recognise storm hits and skip the tier multiplier.
        DamageSource damage = new EntityDamageSource("talrara_elite_storm", source);
        // The hit box spans 4.2 blocks across horizontally and from 0.5 below to 3 above the
        // marked point.
        AxisAlignedBB area = new AxisAlignedBB(
                x - 2.1,
                y - 0.5,
                z - 2.1,
                x + 2.1,
                y + 3.0,
                z + 2.1
        );
        for (ServerPlayerEntity player : world.func_175647_a(
                ServerPlayerEntity.class,
                area,
                value -> value.func_70089_S() && !value.func_175149_v()
        )) {
            // The slowing effect is applied only when func_70097_a returns true, so a target that
            // did not take the hit is not slowed.
            if (player.func_70097_a(damage, (float) authored)) {
                player.func_195064_c(new EffectInstance(Effects.field_76421_d, 40, 1));
            }
        }
    }

    /**
     * Buffs nearby ordinary hostile mobs; other elites and the banner itself are filtered out so
     * buffs never stack on elites.
     */
    private static void pulseBanner(ServerWorld world, LivingEntity banner) {
        AxisAlignedBB area = banner.func_174813_aQ().func_72314_b(10.0, 5.0, 10.0);
        List<LivingEntity> allies = world.func_175647_a(
                LivingEntity.class,
                area,
                value -> value != banner
                        && value.func_70089_S()
                        && !ProceduralEliteData.isElite(value)
                        && (value instanceof IMob
                        || value.func_200600_R().func_220339_d()
                        == EntityClassification.MONSTER)
        );
        // Buff the nearest allies first.
        allies.sort((left, right) -> Double.compare(
                banner.func_70068_e(left),
                banner.func_70068_e(right)
        ));
        // At most bannerTargetLimit allies are buffed; with fewer allies in range, all of them
        // are.
        int maximum = Math.min(ProceduralEliteRules.bannerTargetLimit(), allies.size());
        for (int index = 0; index < maximum; index++) {
            LivingEntity ally = allies.get(index);
            ally.func_195064_c(new EffectInstance(
                    Effects.field_76424_c,
                    90,
                    0,
                    false,
                    true
            ));
            // The end time is now + 90, matching the effect length, and it is what onEliteAttack
            // compares for the damage bonus.
            ally.getPersistentData().func_74772_a(
                    BANNER_BUFF_UNTIL,
                    world.func_82737_E() + 90L
            );
            // Particles at the midpoint between banner and ally draw a link for each buffed mob.
            world.func_195598_a(
                    ELITE_AURA,
                    (banner.func_226277_ct_() + ally.func_226277_ct_()) * 0.5,
                    (banner.func_226278_cu_() + ally.func_226278_cu_()) * 0.5 + 0.7,
                    (banner.func_226281_cx_() + ally.func_226281_cx_()) * 0.5,
                    2,
                    0.12,
                    0.12,
                    0.12,
                    0.0
            );
        }
        // The banner's own particles are drawn even when no ally was buffed.
        world.func_195598_a(
                ParticleTypes.field_197632_y,
                banner.func_226277_ct_(),
                banner.func_226278_cu_() + banner.func_213302_cg(),
                banner.func_226281_cx_(),
                3,
                0.30,
                0.15,
                0.30,
                0.0
        );
    }

    private static void showAura(ServerWorld world, LivingEntity entity) {
        EliteTier tier = ProceduralEliteData.tier(entity);
        RedstoneParticleData particle = tier == EliteTier.DEADLY
                ? DEADLY_AURA
                : ELITE_AURA;
        // Deadly elites show twice the particles, and the spread scales with the entity's
        // dimensions.
        int count = tier == EliteTier.DEADLY ? 4 : 2;
        world.func_195598_a(
                particle,
                entity.func_226277_ct_(),
                entity.func_226278_cu_() + entity.func_213302_cg() * 0.55,
                entity.func_226281_cx_(),
                count,
                entity.func_213311_cf() * 0.45,
                entity.func_213302_cg() * 0.35,
                entity.func_213311_cf() * 0.45,
                0.0
        );
    }

    /**
     * Resolves who is responsible for a hit: the source's func_76346_g entity first, then the
     * direct entity if living, then a projectile's func_234616_v_; otherwise it returns null.
     */
    private static LivingEntity owningLiving(DamageSource source) {
        if (source == null) {
            return null;
        }
        if (source.func_76346_g() instanceof LivingEntity) {
            return (LivingEntity) source.func_76346_g();
        }
        Entity direct = source.func_76364_f();
        if (direct instanceof LivingEntity) {
            return (LivingEntity) direct;
        }
        if (direct instanceof ProjectileEntity
                && ((ProjectileEntity) direct).func_234616_v_()
                instanceof LivingEntity) {
            return (LivingEntity) ((ProjectileEntity) direct).func_234616_v_();
        }
        return null;
    }

    private static void addPermanent(
            ModifiableAttributeInstance attribute,
            UUID id,
            String name,
            double amount,
            AttributeModifier.Operation operation
    ) {
        // Missing attributes are ignored and an existing id is left alone, which keeps repeated
        // calls from stacking.
        if (attribute != null && attribute.func_111127_a(id) == null) {
            attribute.func_233769_c_(new AttributeModifier(id, name, amount, operation));
        }
    }

    private static double doubleValue(LivingEntity entity, String key) {
        // Values are read from and written to the same "TalraRaProceduralElite" compound as
        // ProceduralEliteData's long values.
        return entity.getPersistentData()
                .func_74775_l("TalraRaProceduralElite")
                .func_74769_h(key);
    }

    /**
     * Writes into the shared compound used by doubleValue, so storm coordinates are saved with the
     * entity.
     */
    private static void putDouble(LivingEntity entity, String key, double value) {
        entity.getPersistentData()
                .func_74775_l("TalraRaProceduralElite")
                .func_74780_a(key, value);
    }
}
