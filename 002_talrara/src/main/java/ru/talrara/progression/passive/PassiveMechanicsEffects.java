/*
 * Applies passive progression mechanics to server players by listening to Forge events and
 * adjusting damage, healing, experience, break speed, anvil repairs and attribute modifiers. Each
 * handler first calls build, which caches a player's CompiledMechanics keyed by the tree revision,
 * and then checks has() for the relevant Mechanics before acting. Per-player state lives in static
 * maps keyed by UUID: deadline maps for cooldowns and armed bonuses, small state objects for
 * combos and movement, and a priority queue of timed attribute modifiers that onServerTick
 * expires. onAttackEntity has to record attack strength before onHurt runs for a melee hit to
 * count as full, and clearTransient drops most per-player state on death and logout.
 */
package ru.talrara.progression.passive;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.ai.attributes.ModifiableAttributeInstance;
import net.minecraft.entity.monster.MonsterEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AnvilRepairEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * All state is held in static fields, so every instance of this handler class shares it; the event
 * methods are instance methods, while applyAttributes and the helpers are static.
 */
public final class PassiveMechanicsEffects {
    /**
     * Distinguishes melee from magic hits for equilibrium and alternateHit, which each remember
     * the previous type per player in separate maps.
     */
    private enum HitType { MELEE, MAGIC }
    /**
     * Pairs a compiled build with the tree revision it came from; build reuses it only while
     * PassiveTreeData reports the same revision.
     */
    private static final class Cached { final int revision; final CompiledMechanics build; Cached(int revision, CompiledMechanics build) { this.revision = revision; this.build = build; } }
    /**
     * Steel tempo state: current target, millisecond time of the last qualifying hit, and stacks,
     * which comboMultiplier caps at 3.
     */
    private static final class Combo { UUID target; long last; int stacks; }
    /**
     * Start of the current ten-second window and the number of correct-tool breaks counted within
     * it.
     */
    private static final class WorkRhythm { long started; int count; }
    /**
     * Last target and hit time, used by switchingPressure to detect a change of target within
     * three seconds.
     */
    private static final class SwitchingState { UUID target; long lastHit; }
    /**
     * Magic hit counter and last hit time; arcaneCrescendo resets hits after ten seconds without a
     * hit and fires on the fifth.
     */
    private static final class ArcaneCadence { int hits; long lastHit; }
    /**
     * Block last broken with the correct tool and a run length capped at 3; onBreakSpeed treats a
     * count of 3 on the same block as practiced.
     */
    private static final class PracticedHandState { net.minecraft.block.Block block; int count; }

    /**
     * Per-player movement sample updated each player tick and read by onHurt. The tick counters
     * saturate at 200; lastDamageTick and nextQuickRestTick hold world time from func_82737_E, not
     * milliseconds.
     */
    private static final class MotionState {
        double x;
        double y;
        double z;
        boolean initialized;
        int stillTicks;
        int bracedTicks;
        int movingTicks;
        long lastDamageTick;
        long nextQuickRestTick;
        /**
         * Starts as NaN so Double.compare reports a difference against any real amount on the
         * first tick, which forces the conditional modifier to be written once.
         */
        double lastConditionalSpeed = Double.NaN;
    }

    /**
     * Identifies one timed modifier of one player; as the key of TIMED_CURRENT it lets a refresh
     * overwrite the deadline of the same pair.
     */
    private static final class TimedKey {
        final UUID player;
        final UUID modifier;
        TimedKey(UUID player, UUID modifier) {
            this.player = player;
            this.modifier = modifier;
        }
        @Override public boolean equals(Object object) {
            return object instanceof TimedKey
                    && player.equals(((TimedKey) object).player)
                    && modifier.equals(((TimedKey) object).modifier);
        }
        /**
         * Combines both UUID hashes, so keys equal under equals always share a hash.
         */
        @Override public int hashCode() {
            return player.hashCode() * 31 + modifier.hashCode();
        }
    }

    /**
     * Queue entry with a fixed deadline; after a refresh the old entry stays in TIMED and is
     * skipped when its until no longer matches TIMED_CURRENT.
     */
    private static final class TimedModifier {
        final TimedKey key;
        final long until;
        TimedModifier(TimedKey key, long until) {
            this.key = key;
            this.until = until;
        }
    }

    /**
     * Key for per-target cooldowns with one entry per player, target and mechanic, so a target can
     * be on cooldown for one mechanic and ready for another.
     */
    private static final class TargetKey {
        final UUID player;
        final UUID target;
        final Mechanics mechanic;
        TargetKey(UUID player, UUID target, Mechanics mechanic) {
            this.player = player;
            this.target = target;
            this.mechanic = mechanic;
        }
        @Override public boolean equals(Object object) {
            if (!(object instanceof TargetKey)) return false;
            TargetKey key = (TargetKey) object;
            return player.equals(key.player) && target.equals(key.target) && mechanic == key.mechanic;
        }
        @Override public int hashCode() {
            // Uses the enum ordinal, which agrees with the identity comparison in equals.
            return (player.hashCode() * 31 + target.hashCode()) * 31 + mechanic.ordinal();
        }
    }

    /**
     * Access-ordered LinkedHashMap (the third constructor argument is true) that evicts the least
     * recently accessed entry once size exceeds maximum, so per-target cooldowns cannot grow
     * without limit. An evicted cooldown simply becomes ready again.
     */
    private static final class BoundedCooldowns extends LinkedHashMap<TargetKey, Long> {
        final int maximum;
        BoundedCooldowns(int maximum) { super(256, .75F, true); this.maximum = maximum; }
        @Override protected boolean removeEldestEntry(Map.Entry<TargetKey, Long> eldest) {
            return size() > maximum;
        }
        /**
         * Returns true and starts a cooldown of duration milliseconds when no deadline exists or
         * it has passed; otherwise keeps the old deadline. Example: a call at now 1000 with 5000
         * stores 6000, calls before 6000 return false, and a call at exactly 6000 succeeds.
         */
        boolean ready(UUID player, UUID target, Mechanics mechanic, long now, long duration) {
            TargetKey key = new TargetKey(player, target, mechanic);
            // In access-order mode get also counts as an access and moves the key to the newest
            // end of the eviction order.
            Long current = get(key);
            if (current != null && current > now) return false;
            put(key, now + duration);
            return true;
        }
    }

    /**
     * Same eviction rule as BoundedCooldowns for per-player deadlines; used for the trail rations
     * and dimension cooldowns, which clearTransient does not remove, so they outlast death and
     * logout.
     */
    private static final class BoundedPlayerCooldowns extends LinkedHashMap<UUID, Long> {
        final int maximum;
        BoundedPlayerCooldowns(int maximum) { super(256, .75F, true); this.maximum = maximum; }
        @Override protected boolean removeEldestEntry(Map.Entry<UUID, Long> eldest) {
            return size() > maximum;
        }
    }

    /**
     * Fixed modifier ids: replace removes by id before adding, so each id carries at most one
     * modifier per attribute instance.
     */
    private static final UUID HEALTH_ID = UUID.fromString("fb8a0b58-5956-4ee5-b941-56638b32a00a");
    private static final UUID SPEED_ID = UUID.fromString("2b970111-7e43-4d67-a102-c2b6cfd166b4");
    private static final UUID ARMOR_ID = UUID.fromString("709f8503-5d57-4d83-8261-495e2cd771f9");
    private static final UUID LUCK_ID = UUID.fromString("027a8054-f66e-449f-8457-19148c696ad6");
    private static final UUID SWIM_ID = UUID.fromString("8f511a96-5803-4537-ad43-d96c51f84048");
    private static final UUID HOT_BLOOD_ID = UUID.fromString("768de13c-4a20-4c00-b2ec-c03ddb13bce4");
    private static final UUID CHASE_ID = UUID.fromString("644365eb-c430-45f9-83e5-adc43186285b");
    private static final UUID ESCAPE_ID = UUID.fromString("46a537cb-6d0c-4205-9095-c6d6ad5bbbfe");
    private static final UUID CONDITIONAL_SPEED_ID = UUID.fromString("21815ca9-6ec6-48a0-9a74-ed7353aee1ba");
    /**
     * Key in a projectile's persistent data under which onProjectileJoin stores spawn coordinates
     * for projectileDistance.
     */
    private static final String PROJECTILE_START = "TalraRaPassiveProjectileStart";
    /**
     * Compiled build per player, checked against the tree revision on each build call and cleared
     * by clearTransient.
     */
    private static final Map<UUID, Cached> CACHE = new HashMap<>();
    private static final Map<UUID, Combo> STEEL = new HashMap<>();
    /**
     * Millisecond time of the last PvE damage taken, used to work out the quiet interval passed to
     * incomingPveMultiplier.
     */
    private static final Map<UUID, Long> LAST_PVE_DAMAGE = new HashMap<>();
    /**
     * The Long maps below store a millisecond deadline: for cooldowns checked with ready it is
     * when the effect may fire again, and for armed bonuses read by consumeDeadline or
     * deadlineActive it is when the bonus lapses.
     */
    private static final Map<UUID, Long> SECOND_WIND = new HashMap<>();
    private static final Map<UUID, Long> OVERHEAL = new HashMap<>();
    private static final Map<UUID, HitType> EQUILIBRIUM = new HashMap<>();
    private static final Map<UUID, HitType> ARCANE_OVERLOAD_LAST = new HashMap<>();
    private static final Map<UUID, Long> EAGLE_LAST_HIT = new HashMap<>();
    private static final Map<UUID, WorkRhythm> WORK = new HashMap<>();
    private static final Map<UUID, MotionState> MOTION = new HashMap<>();
    private static final Map<UUID, Long> SWEEP_COOLDOWN = new HashMap<>();
    private static final Map<UUID, Long> SMELTER_COOLDOWN = new HashMap<>();
    private static final Map<UUID, Long> BRACED_COOLDOWN = new HashMap<>();
    private static final Map<UUID, SwitchingState> SWITCHING = new HashMap<>();
    private static final Map<UUID, Long> RIPOSTE = new HashMap<>();
    private static final Map<UUID, Long> PATIENT_LAST_HIT = new HashMap<>();
    private static final Map<UUID, Long> RETALIATING_SIGIL = new HashMap<>();
    private static final Map<UUID, Long> NULL_AEGIS_COOLDOWN = new HashMap<>();
    private static final Map<UUID, Long> PROJECTILE_GHOST_COOLDOWN = new HashMap<>();
    private static final Map<UUID, Long> RELENTLESS_READY = new HashMap<>();
    private static final Map<UUID, ArcaneCadence> ARCANE_CADENCE = new HashMap<>();
    private static final Map<UUID, PracticedHandState> PRACTICED_HAND = new HashMap<>();
    private static final Map<UUID, Long> KILLING_MOMENT_COOLDOWN = new HashMap<>();
    private static final Map<UUID, Long> IRON_WILL_COOLDOWN = new HashMap<>();
    private static final Map<UUID, Long> GOOD_WORK_COOLDOWN = new HashMap<>();
    /**
     * func_184825_o(.5F) captured in onAttackEntity and removed by the next non-player hit that
     * onHurt processes for that attacker.
     */
    private static final Map<UUID, Float> ATTACK_STRENGTH = new HashMap<>();
    private static final Map<UUID, Long> TRAIL_RATIONS_COOLDOWN = new BoundedPlayerCooldowns(4096);
    private static final Map<UUID, Long> DIMENSION_COOLDOWN = new BoundedPlayerCooldowns(4096);
    private static final Map<UUID, Long> DIMENSION_PROTECTION = new HashMap<>();
    private static final BoundedCooldowns TARGET_COOLDOWNS = new BoundedCooldowns(2048);
    /**
     * Min-heap ordered by deadline, so onServerTick only has to inspect the head; it can hold
     * several entries for one key after refreshes.
     */
    private static final PriorityQueue<TimedModifier> TIMED = new PriorityQueue<>(Comparator.comparingLong(entry -> entry.until));
    /**
     * Latest deadline per player and modifier; onServerTick and onLogin consult it to tell live
     * modifiers from superseded ones.
     */
    private static final Map<TimedKey, Long> TIMED_CURRENT = new HashMap<>();
    /**
     * Set while sweeping deals its extra damage so the nested onHurt calls skip the attacker
     * branches; thread-local because the flag only has to span that nested call on the same
     * thread.
     */
    private static final ThreadLocal<Boolean> SWEEPING = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /**
     * Recomputes every static modifier from the build, reapplies them, then rescales current
     * health to keep the same fraction of func_110138_aP(). Called on armor changes, login,
     * respawn and dimension change.
     */
    public static void applyAttributes(ServerPlayerEntity player) {
        // The old maximum is clamped to at least 1, so the ratio never divides by zero.
        float previousMaximum = Math.max(1F, player.func_110138_aP());
        // Example: 15 of 20 gives .75; if the new health modifier raises the maximum to 24, health
        // is set to 18.
        float healthRatio = Math.max(0F, Math.min(1F, player.func_110143_aJ() / previousMaximum));
        CompiledMechanics build = build(player);
        double health = 0.0D;
        double speed = 0.0D;
        double armor = 0.0D;
        double luck = 0.0D;
        double swim = 0.0D;
        // Contributions from several mechanics are summed before one modifier per attribute is
        // written; MULTIPLY_BASE treats .20 as 20% of the base value.
        if (build.has(Mechanics.LIVING_BASTION) && !build.has(Mechanics.LONE_FORTRESS)) health += .20D;
        if (build.has(Mechanics.GLASS_ARROW)) health -= .12D;
        if (build.has(Mechanics.FORBIDDEN_POWER)) health -= .12D;
        if (build.has(Mechanics.ROOTED_FORTRESS)) speed -= .08D;
        if (build.has(Mechanics.HEAVY_TOOL)) speed -= .06D;
        // Compares func_70658_aO() against 8: at 8 or below the mechanic adds .10, above it
        // subtracts .05.
        if (build.has(Mechanics.WITHOUT_HEAVY_ARMOR)) speed += player.func_70658_aO() <= 8 ? .10D : -.05D;
        // Needs every armor slot filled; a single matching set from the listed namespaces gives 3
        // instead of 2.
        if (build.has(Mechanics.ARMOR_TRAINING) && fullArmor(player)) armor += fullModArmor(player) ? 3.0D : 2.0D;
        if (build.has(Mechanics.PRICE_OF_KNOWLEDGE)) luck += 1.0D;
        if (build.has(Mechanics.SWIMMER)) swim += .15D;
        // replace removes the old modifier first and skips the add when the amount is zero, so a
        // mechanic that was unlearned leaves no modifier behind.
        replace(player.func_110148_a(Attributes.field_233818_a_), HEALTH_ID, "Northwind Labs mechanical health", health, AttributeModifier.Operation.MULTIPLY_BASE);
        replace(player.func_110148_a(Attributes.field_233821_d_), SPEED_ID, "Northwind Labs mechanical speed", speed, AttributeModifier.Operation.MULTIPLY_BASE);
        replace(player.func_110148_a(Attributes.field_233826_i_), ARMOR_ID, "Northwind Labs armor training", armor, AttributeModifier.Operation.ADDITION);
        replace(player.func_110148_a(Attributes.field_233828_k_), LUCK_ID, "Northwind Labs price of knowledge", luck, AttributeModifier.Operation.ADDITION);
        replace(player.func_110148_a(ForgeMod.SWIM_SPEED.get()), SWIM_ID, "Northwind Labs swimmer", swim, AttributeModifier.Operation.MULTIPLY_BASE);
        // Without a conditional mechanic onPlayerTick returns before touching the conditional
        // modifier, so it is zeroed here instead of lingering.
        if (!hasConditionalTick(build)) {
            replace(player.func_110148_a(Attributes.field_233821_d_), CONDITIONAL_SPEED_ID,
                    "Northwind Labs conditional movement", 0.0D, AttributeModifier.Operation.MULTIPLY_BASE);
        }
        // Only when func_70089_S() is true; the rescaled value is at least 1.
        if (player.func_70089_S()) player.func_70606_j(Math.max(1F, player.func_110138_aP() * healthRatio));
    }

    /**
     * Runs at LOWEST priority so it scales the amount left after other handlers. It has three
     * independent blocks: a player hurting a non-player, a player hurting a player, and a server
     * player being hurt; a player hurting a player passes through both the second and the third.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onHurt(LivingHurtEvent event) {
        DamageSource source = event.getSource();
        Entity sourceEntity = source.func_76346_g();
        // Cooldowns in this handler use wall-clock milliseconds, while the motion counters it
        // reads are in world ticks.
        long now = System.currentTimeMillis();
        // Damage dealt by the progression system itself or by a sweeping strike is not modified again.
        boolean syntheticSweep = PassiveTreeEffects.isSyntheticProgressionDamage(source)
                || Boolean.TRUE.equals(SWEEPING.get());

        // Outgoing PvE: multipliers from every applicable mechanic are multiplied together and
        // applied with a single setAmount.
        if (sourceEntity instanceof ServerPlayerEntity && !(event.getEntityLiving() instanceof PlayerEntity) && !syntheticSweep) {
            ServerPlayerEntity player = (ServerPlayerEntity) sourceEntity;
            CompiledMechanics build = build(player);
            LivingEntity target = event.getEntityLiving();
            double multiplier = 1.0D;
            boolean magic = PassiveTreeEffects.isMagical(source);
            boolean projectile = source.func_76352_a();
            boolean melee = isMelee(source, player);
            // Both ratios are clamped to [0, 1] by ratio.
            double targetRatio = ratio(target.func_110143_aJ(), target.func_110138_aP());
            double selfRatio = ratio(player.func_110143_aJ(), player.func_110138_aP());
            // A hit counts as full when func_184825_o(.5F), recorded in onAttackEntity before the
            // attack resets it, is at least .9.
            Float strength = ATTACK_STRENGTH.remove(player.func_110124_au());
            // A missing value, such as a hit with no preceding onAttackEntity, counts as not full.
            boolean full = strength != null && strength >= .9F;

            if (melee) {
                multiplier *= MechanicsRules.meleeMultiplier(build, full, targetRatio, selfRatio);
                multiplier *= MechanicsRules.switchingPressureMultiplier(build, full,
                        switchingPressure(player, target, now, full, build.has(Mechanics.SWITCHING_PRESSURE)));
                // The riposte deadline is consumed only on a full hit with the mechanic, so a weak
                // hit leaves it armed until it lapses.
                boolean riposteReady = full && build.has(Mechanics.SHIELD_RIPOSTE)
                        && consumeDeadline(RIPOSTE, player.func_110124_au(), now);
                multiplier *= MechanicsRules.shieldRiposteMultiplier(build, full, riposteReady);
                // With .02 per stack, consecutive full hits on one target within 4 s give 1.00,
                // 1.02, 1.04, 1.06 and then stay at 1.06.
                multiplier *= comboMultiplier(STEEL, player, target, now, full, build.has(Mechanics.STEEL_TEMPO), .02D);
                multiplier *= equilibrium(player, build, HitType.MELEE);
                // The per-target cooldown lets one target receive effect field_76421_d and the
                // push along func_70040_Z() at most once per 5 s, while other targets can still
                // trigger it meanwhile.
                if (full && build.has(Mechanics.BREAK_FORMATION) && TARGET_COOLDOWNS.ready(player.func_110124_au(), target.func_110124_au(), Mechanics.BREAK_FORMATION, now, 5000L)) {
                    target.func_195064_c(new net.minecraft.potion.EffectInstance(net.minecraft.potion.Effects.field_76421_d, 30, 0));
                    target.func_70024_g(player.func_70040_Z().field_72450_a * .45D, .12D, player.func_70040_Z().field_72449_c * .45D);
                }
            }
            if (projectile) {
                // Distance flown since spawn when onProjectileJoin recorded it, otherwise the
                // direct entity's distance to the player.
                double distance = projectileDistance(source.func_76364_f(), player);
                multiplier *= MechanicsRules.projectileMultiplier(build, distance, targetRatio);
                boolean patient = patientShot(player, now, build.has(Mechanics.PATIENT_SHOT));
                multiplier *= MechanicsRules.specialProjectileMultiplier(build, distance, patient);
                // Creatures from the listed namespaces get a longer, stronger first effect (60
                // ticks at level 1 instead of 40 at level 0) plus effect field_76437_t.
                if (build.has(Mechanics.TRAPPER) && TARGET_COOLDOWNS.ready(player.func_110124_au(), target.func_110124_au(), Mechanics.TRAPPER, now, 5000L)) {
                    boolean dangerousModCreature = entityFrom(target, "iceandfire", "mowziesmobs", "mod_lavacow");
                    target.func_195064_c(new net.minecraft.potion.EffectInstance(net.minecraft.potion.Effects.field_76421_d, dangerousModCreature ? 60 : 40, dangerousModCreature ? 1 : 0));
                    if (dangerousModCreature) {
                        target.func_195064_c(new net.minecraft.potion.EffectInstance(net.minecraft.potion.Effects.field_76437_t, 60, 0));
                    }
                }
                // Each projectile hit refreshes the 3 s modifier; timed resets its deadline rather
                // than stacking amounts.
                if (build.has(Mechanics.CHASE_TEMPO)) timed(player, Attributes.field_233821_d_, CHASE_ID, "Northwind Labs chase tempo", .05D, 3000L);
            }
            if (magic) {
                if (build.has(Mechanics.FORBIDDEN_POWER)) multiplier *= 1.18D;
                multiplier *= equilibrium(player, build, HitType.MAGIC);
                // Counts every magic hit while the mechanic is held; only the fifth returns true.
                boolean fifth = arcaneCrescendo(player, now, build.has(Mechanics.ARCANE_CRESCENDO));
                boolean retaliating = build.has(Mechanics.RETALIATING_SIGIL)
                        && consumeDeadline(RETALIATING_SIGIL, player.func_110124_au(), now);
                multiplier *= MechanicsRules.specialMagicMultiplier(build, fifth, retaliating);
            }

            // alternateHit updates the remembered type on every melee or magic hit regardless of
            // the build, since radicalAttackMultiplier decides whether to use it.
            boolean radicalAlternate = (melee || magic) && alternateHit(player, melee ? HitType.MELEE : HitType.MAGIC);
            boolean eaglePatient = projectile && eaglePatient(player, now, build.has(Mechanics.EAGLE_DEBT));
            net.minecraft.util.math.BlockPos spawn = player.func_184102_h().func_241755_D_().func_241135_u_();
            // Compares the squared distance to the func_241135_u_ position of the func_241755_D_
            // world against 512 squared, which avoids a square root.
            boolean far = player.func_70092_e(spawn.func_177958_n() + .5D, spawn.func_177956_o() + .5D, spawn.func_177952_p() + .5D) > 512.0D * 512.0D;
            multiplier *= MechanicsRules.radicalAttackMultiplier(build, melee, projectile, magic, radicalAlternate,
                    eaglePatient, player.func_70658_aO(), player.func_213453_ef(), far);
            // The bonus armed by RELENTLESS_DUELIST when this player was hurt is spent by the next
            // melee hit; consumeDeadline removes it even when expired.
            if (melee && consumeDeadline(RELENTLESS_READY, player.func_110124_au(), now)) multiplier *= 1.35D;

            // These two penalties scale every damage type, applied after the bonuses.
            if (build.has(Mechanics.LIVING_BASTION)) multiplier *= .88D;
            if (build.has(Mechanics.PRICE_OF_KNOWLEDGE)) multiplier *= .90D;
            // The final amount is never set below zero.
            event.setAmount((float) Math.max(0.0D, event.getAmount() * multiplier));

            // Uses the amount after all multipliers, and the 1 s cooldown starts only when the
            // other conditions already hold.
            if (melee && full && build.has(Mechanics.SWEEPING_STRIKE) && ready(SWEEP_COOLDOWN, player.func_110124_au(), now, 1000L)) {
                sweeping(player, target, event.getAmount());
            }
        }

        // PvP: only radicalAttackMultiplier and the relentless bonus apply here, and sources that
        // are neither melee, projectile nor magic are left unchanged. alternateHit and
        // eaglePatient share their state with the PvE branch.
        if (sourceEntity instanceof ServerPlayerEntity && event.getEntityLiving() instanceof PlayerEntity
                && !syntheticSweep) {
            ServerPlayerEntity player = (ServerPlayerEntity) sourceEntity;
            CompiledMechanics build = build(player);
            boolean magic = PassiveTreeEffects.isMagical(source);
            boolean projectile = source.func_76352_a();
            boolean melee = isMelee(source, player);
            if (melee || projectile || magic) {
                boolean alternate = (melee || magic) && alternateHit(player, melee ? HitType.MELEE : HitType.MAGIC);
                boolean patient = projectile && eaglePatient(player, now, build.has(Mechanics.EAGLE_DEBT));
                net.minecraft.util.math.BlockPos spawn = player.func_184102_h().func_241755_D_().func_241135_u_();
                boolean far = player.func_70092_e(spawn.func_177958_n() + .5D, spawn.func_177956_o() + .5D, spawn.func_177952_p() + .5D) > 512.0D * 512.0D;
                double radical = MechanicsRules.radicalAttackMultiplier(build, melee, projectile, magic,
                        alternate, patient, player.func_70658_aO(), player.func_213453_ef(), far);
                if (melee && consumeDeadline(RELENTLESS_READY, player.func_110124_au(), now)) radical *= 1.35D;
                event.setAmount((float) Math.max(0.0D, event.getAmount() * radical));
            }
        }

        // Incoming damage to a server player, including PvP hits after the branch above scaled
        // them.
        if (event.getEntityLiving() instanceof ServerPlayerEntity) {
            ServerPlayerEntity player = (ServerPlayerEntity) event.getEntityLiving();
            CompiledMechanics build = build(player);
            MotionState motion = MOTION.computeIfAbsent(player.func_110124_au(), ignored -> new MotionState());
            // Records the world tick of this hit; QUICK_REST measures its 160-tick wait from it.
            motion.lastDamageTick = player.field_70170_p.func_82737_E();
            boolean incomingMagic = PassiveTreeEffects.isMagical(source);
            boolean incomingProjectile = source.func_76352_a();
            // Melee needs the direct and true source to be the same entity and the source to be
            // neither projectile nor magic.
            boolean incomingMelee = sourceEntity != null && source.func_76364_f() == sourceEntity
                    && !incomingProjectile && !incomingMagic;
            // Cancels the whole hit and returns before any later logic, so LAST_PVE_DAMAGE and the
            // relentless bonus are not updated for it.
            if (build.has(Mechanics.NULL_AEGIS) && incomingMagic
                    && ready(NULL_AEGIS_COOLDOWN, player.func_110124_au(), now, 15000L)) {
                event.setAmount(0.0F);
                return;
            }
            // Twelve consecutive ticks of horizontal movement counted by onPlayerTick; that
            // counter only advances for builds with a motion mechanic.
            boolean sustainedMovement = motion.movingTicks >= 12;
            if (build.has(Mechanics.PROJECTILE_GHOST)
                    && incomingProjectile
                    && sustainedMovement
                    && ready(PROJECTILE_GHOST_COOLDOWN, player.func_110124_au(), now, 8000L)) {
                event.setAmount(0.0F);
                return;
            }
            double radicalIncoming = MechanicsRules.radicalIncomingMultiplier(build, incomingMelee,
                    incomingProjectile, incomingMagic, sustainedMovement);
            // An exact zero from the rules is handled like a full negation and returns early.
            if (radicalIncoming == 0.0D) {
                event.setAmount(0.0F);
                return;
            }
            event.setAmount((float) (event.getAmount() * radicalIncoming));
            // Arms a 5 s melee bonus after any hit with a source entity, player sources included.
            if (build.has(Mechanics.RELENTLESS_DUELIST) && sourceEntity != null) {
                RELENTLESS_READY.put(player.func_110124_au(), now + 5000L);
            }
            // For the static source DamageSource.field_76379_h only the sure-step and light-armor
            // reductions apply, .80 each, so both together give .64, and PvE tracking is skipped.
            if (source == DamageSource.field_76379_h) {
                double m = build.has(Mechanics.SURE_STEP) ? .80D : 1.0D;
                if (build.has(Mechanics.WITHOUT_HEAVY_ARMOR) && player.func_70658_aO() <= 8) m *= .80D;
                event.setAmount((float) (event.getAmount() * m));
                return;
            }
            // Hits from players stop here, so they never update LAST_PVE_DAMAGE or reach the
            // defensive multipliers.
            if (sourceEntity != null && sourceEntity instanceof PlayerEntity) return;
            if (sourceEntity instanceof LivingEntity && PassiveTreeEffects.isMagical(source)
                    && build.has(Mechanics.RETALIATING_SIGIL)) {
                RETALIATING_SIGIL.put(player.func_110124_au(), now + 5000L);
            }
            // Counts live monsters in the player's box grown by 5; the search is skipped entirely
            // without the mechanic.
            int nearby = build.has(Mechanics.SURROUNDED_GUARD) ? player.field_70170_p.func_175647_a(
                    MonsterEntity.class, player.func_174813_aQ().func_186662_g(5.0D), Entity::func_70089_S).size() : 0;
            long previous = LAST_PVE_DAMAGE.getOrDefault(player.func_110124_au(), Long.MIN_VALUE);
            // With no earlier hit the interval is Long.MAX_VALUE; otherwise it is the elapsed
            // time, floored at 0. Example: previous 10000 and now 13500 give 3500.
            long quiet = previous == Long.MIN_VALUE ? Long.MAX_VALUE : Math.max(0L, now - previous);
            // Damage with no living source that is also not magical is evaluated against an empty
            // build, so defensive mechanics only answer to creatures and magic.
            CompiledMechanics defensive = sourceEntity instanceof LivingEntity || PassiveTreeEffects.isMagical(source)
                    ? build : CompiledMechanics.from(Collections.emptyList());
            double m = MechanicsRules.incomingPveMultiplier(defensive, PassiveTreeEffects.isMagical(source),
                    source.func_76352_a(), source.func_94541_c(), player.func_184585_cz(),
                    nearby, quiet);
            // Extra 5% cut for projectile damage or a source flagged by func_94541_c while
            // func_184585_cz() holds with an active item from the listed namespace.
            if (build.has(Mechanics.RAISED_SHIELD) && player.func_184585_cz()
                    && (source.func_76352_a() || source.func_94541_c()) && activeShieldFrom(player, "magistuarmory")) {
                m *= .95D;
            }
            // The cooldown is checked without being committed; it only starts below when the
            // stance actually lowered the damage.
            boolean bracedReady = motion.bracedTicks >= 20
                    && readyWithoutCommit(BRACED_COOLDOWN, player.func_110124_au(), now);
            double stationary = MechanicsRules.stationaryDefenseMultiplier(defensive, motion.stillTicks,
                    motion.bracedTicks, bracedReady);
            // Committing also resets bracedTicks, so the player must hold still for 20 more ticks
            // before the next brace.
            if (stationary < 1.0D && bracedReady
                    && build.has(Mechanics.BRACED_STANCE)
                    && motion.bracedTicks >= 20) {
                BRACED_COOLDOWN.put(player.func_110124_au(), now + 5000L);
                motion.bracedTicks = 0;
            }
            m *= stationary;
            // The 20% cut needs a living source and the 10 s window that onDimension opens.
            if (sourceEntity instanceof LivingEntity
                    && build.has(Mechanics.DIMENSIONAL_ACCLIMATION)
                    && deadlineActive(DIMENSION_PROTECTION, player.func_110124_au(), now)) {
                m *= .80D;
            }
            event.setAmount((float) (event.getAmount() * m));
            // Written after scaling, so the next hit's quiet interval is measured from this one.
            LAST_PVE_DAMAGE.put(player.func_110124_au(), now);
        }
    }

    /**
     * LivingDamageEvent carries the amount about to be taken from health, so the thresholds here
     * compare health before and after this hit.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onDamage(LivingDamageEvent event) {
        if (!(event.getEntityLiving() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getEntityLiving();
        CompiledMechanics build = build(player);
        long now = System.currentTimeMillis();

        // Crossing check at 30% of func_110138_aP(): health must start at or above it and end
        // below it. Example with 20: from 7 taking 2 ends at 5, crossing 6, and grants
        // field_76444_x for 160 ticks at most once per 90 s.
        if (build.has(Mechanics.SECOND_WIND) && player.func_110143_aJ() >= player.func_110138_aP() * .30F && player.func_110143_aJ() - event.getAmount() < player.func_110138_aP() * .30F && ready(SECOND_WIND, player.func_110124_au(), now, 90000L)) {
            player.func_195064_c(new net.minecraft.potion.EffectInstance(net.minecraft.potion.Effects.field_76444_x, 160, 0));
        }
        Entity source = event.getSource().func_76346_g();
        // Reflects 25% of the damage. The reflected hit carries the "talrara_thorns" id, and that
        // id is excluded here, so two holders cannot bounce damage back and forth.
        if (build.has(Mechanics.THORN_COVENANT) && source instanceof LivingEntity && event.getAmount() > 0F && !"talrara_thorns".equals(event.getSource().func_76355_l())) {
            ((LivingEntity) source).func_70097_a(new EntityDamageSource("talrara_thorns", player), event.getAmount() * .25F);
        }
        // MechanicsRules decides from the amount, the maximum and whether the player survives;
        // only non-player living sources count, at most once per 45 s.
        if (source instanceof LivingEntity && !(source instanceof PlayerEntity)
                && MechanicsRules.triggersIronWill(build, event.getAmount(), player.func_110138_aP(),
                        player.func_110143_aJ() - event.getAmount() > 0F)
                && ready(IRON_WILL_COOLDOWN, player.func_110124_au(), now, 45000L)) {
            player.func_195064_c(new net.minecraft.potion.EffectInstance(
                    net.minecraft.potion.Effects.field_76444_x, 120, 0));
        }
        // Triggers when the hit leaves the player below 40% of func_110138_aP(), at most once per
        // 30 s, and grants a 3 s speed modifier.
        if (build.has(Mechanics.ESCAPE_STEP) && source instanceof LivingEntity && !(source instanceof PlayerEntity) && player.func_110143_aJ() - event.getAmount() < player.func_110138_aP() * .40F && ready(TARGET_TIME_MAP, player.func_110124_au(), now, 30000L)) {
            timed(player, Attributes.field_233821_d_, ESCAPE_ID, "Northwind Labs escape step", .08D, 3000L);
        }
    }
    /**
     * Escape step cooldown deadlines per player; clearTransient removes them.
     */
    private static final Map<UUID, Long> TARGET_TIME_MAP = new HashMap<>();

    @SubscribeEvent
    public void onAttackEntity(AttackEntityEvent event) {
        // Attack strength is reset before the target is hurt, so it is recorded here.
        if (event.getPlayer() instanceof ServerPlayerEntity) {
            // Keyed by attacker and overwritten by every attack.
            ATTACK_STRENGTH.put(event.getPlayer().func_110124_au(), event.getPlayer().func_184825_o(.5F));
        }
    }

    /**
     * Arms a 4 s riposte window when a non-player living attacker comes at a player whose shield
     * faces it; the next full melee hit from that player consumes it.
     */
    @SubscribeEvent
    public void onShieldAttack(LivingAttackEvent event) {
        if (event.getEntityLiving() instanceof ServerPlayerEntity && event.getSource().func_76346_g() instanceof LivingEntity && !(event.getSource().func_76346_g() instanceof PlayerEntity)) {
            ServerPlayerEntity player = (ServerPlayerEntity) event.getEntityLiving();
            if (build(player).has(Mechanics.SHIELD_RIPOSTE) && isShieldFacing(player, event.getSource())) {
                RIPOSTE.put(player.func_110124_au(), System.currentTimeMillis() + 4000L);
            }
        }
    }

    /**
     * Runs once per tick at END for server players with at least one conditional mechanic; updates
     * motion counters, the conditional speed modifier and quick rest healing.
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.player;
        CompiledMechanics build = build(player);
        if (!hasConditionalTick(build)) return;

        MotionState state = MOTION.computeIfAbsent(player.func_110124_au(), ignored -> new MotionState());
        boolean motionRequired = build.has(Mechanics.BRACED_STANCE)
                || build.has(Mechanics.ROOTED_FORTRESS)
                || build.has(Mechanics.PROJECTILE_GHOST)
                || build.has(Mechanics.PHASE_WALKER);
        if (motionRequired) {
            double x = player.func_226277_ct_();
            double y = player.func_226278_cu_();
            double z = player.func_226281_cx_();
            // Ignores y so jumping or falling in place does not count toward movingTicks.
            double horizontal = (x - state.x) * (x - state.x) + (z - state.z) * (z - state.z);
            // A squared threshold of .0004 means .02 blocks per tick in any direction; the first
            // sample always counts as moved so the zeroed initial position is never compared.
            boolean moved = !state.initialized
                    || distanceSquared(state.x, state.y, state.z, x, y, z) > .0004D;
            state.initialized = true;
            state.x = x;
            state.y = y;
            state.z = z;
            state.stillTicks = moved ? 0 : Math.min(200, state.stillTicks + 1);
            // The squared threshold of .009 is about .095 blocks per tick horizontally, and any
            // slower tick resets the run.
            state.movingTicks = horizontal >= .009D ? Math.min(200, state.movingTicks + 1) : 0;
            // Needs a tick without movement while func_213453_ef() is true; either condition
            // failing resets the count.
            state.bracedTicks = !moved && player.func_213453_ef()
                    ? Math.min(200, state.bracedTicks + 1) : 0;
        }

        boolean speedRequired = build.has(Mechanics.ROAD_KNOWLEDGE)
                || build.has(Mechanics.LIGHT_PACK)
                || build.has(Mechanics.MARATHONER);
        if (speedRequired) {
            int occupied = build.has(Mechanics.LIGHT_PACK) ? occupiedSlots(player) : 0;
            boolean road = false;
            if (build.has(Mechanics.ROAD_KNOWLEDGE)) {
                // Road means the block under func_233580_cy_() is one of the three listed Blocks
                // fields.
                net.minecraft.block.BlockState below = player.field_70170_p.func_180495_p(player.func_233580_cy_().func_177977_b()); road = below.func_177230_c() == net.minecraft.block.Blocks.field_185774_da || below.func_177230_c() == net.minecraft.block.Blocks.field_150351_n || below.func_177230_c() == net.minecraft.block.Blocks.field_196696_di;
            }
            double conditional = MechanicsRules.conditionalSpeedAmount(build, road, occupied, player.func_70051_ag());
            // Rewrites the modifier only when the amount changes, avoiding a remove and add on
            // every tick.
            if (Double.compare(conditional, state.lastConditionalSpeed) != 0) {
                replace(player.func_110148_a(Attributes.field_233821_d_), CONDITIONAL_SPEED_ID,
                        "Northwind Labs conditional movement", conditional,
                        AttributeModifier.Operation.MULTIPLY_BASE);
                state.lastConditionalSpeed = conditional;
            }
        }

        long tick = player.field_70170_p.func_82737_E();
        // A zero lastDamageTick means no hit recorded yet; setting it to now makes quick rest wait
        // 160 ticks from when tracking began.
        if (state.lastDamageTick == 0L) state.lastDamageTick = tick;
        // Heals .20 at most every 80 ticks once 160 ticks pass without damage, when game rule
        // field_223606_i is on, func_71024_bL().func_75116_a() is at least 18 and health is below
        // the maximum.
        if (build.has(Mechanics.QUICK_REST)
                && tick - state.lastDamageTick >= 160L
                && tick >= state.nextQuickRestTick
                && player.field_70170_p.func_82736_K().func_223586_b(net.minecraft.world.GameRules.field_223606_i)
                && player.func_71024_bL().func_75116_a() >= 18 && player.func_110143_aJ() < player.func_110138_aP()) { player.func_70691_i(0.20F); state.nextQuickRestTick = tick + 80L; }
    }

    /**
     * Scales every heal by healingMultiplier of the current health ratio, then turns any overflow
     * past the maximum into func_110149_m, capped at 4, once per 20 s. Example: at 18 of 20 a heal
     * of 5 overflows by 3.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onHeal(LivingHealEvent event) {
        if (!(event.getEntityLiving() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getEntityLiving();
        CompiledMechanics build = build(player);
        float adjusted = (float) (event.getAmount() * MechanicsRules.healingMultiplier(build, ratio(player.func_110143_aJ(), player.func_110138_aP())));
        event.setAmount(adjusted);
        long now = System.currentTimeMillis();
        float excess = player.func_110143_aJ() + adjusted - player.func_110138_aP();
        // The 20 s cooldown starts whenever there is overflow, even if func_110139_bj() is already
        // at 4 and nothing is added.
        if (excess > 0F && build.has(Mechanics.OVERFLOWING_HEAL) && ready(OVERHEAL, player.func_110124_au(), now, 20000L)) {
            if (player.func_110139_bj() < 4F) player.func_110149_m(Math.min(4F, player.func_110139_bj() + excess));
        }
    }

    /**
     * Only positive gains get the 25% bonus; losses pass through unchanged.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onXp(PlayerXpEvent.XpChange event) {
        if (event.getPlayer() instanceof ServerPlayerEntity && event.getAmount() > 0 && build((ServerPlayerEntity) event.getPlayer()).has(Mechanics.PRICE_OF_KNOWLEDGE)) event.setAmount(MechanicsRules.bonusExperience(event.getAmount(), .25D));
    }

    /**
     * Practiced means three consecutive correct-tool breaks of this same block, as recorded by
     * onBreak.
     */
    @SubscribeEvent
    public void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (event.getPlayer() instanceof ServerPlayerEntity) {
            ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer(); ItemStack tool = player.func_184614_ca();
            boolean correct = tool.func_150998_b(event.getState());
            PracticedHandState state = PRACTICED_HAND.get(player.func_110124_au());
            boolean practiced = state != null && state.block == event.getState().func_177230_c() && state.count >= 3;
            event.setNewSpeed((float) (event.getNewSpeed() * MechanicsRules.breakSpeedMultiplier(build(player), correct, practiced)));
        }
    }

    /**
     * Handles per-break mechanics; PRACTICED_HAND state written here feeds onBreakSpeed for the
     * next block.
     */
    @SubscribeEvent
    public void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer(); CompiledMechanics build = build(player);
        ItemStack tool = player.func_184614_ca();
        boolean correct = tool.func_150998_b(event.getState());
        // Chance to restore one point of func_77952_i: .09 with a tool from the listed namespaces,
        // otherwise .06.
        double carefulChance = itemFrom(tool, "easy_hammers", "dreadsteel", "magistuarmory") ? .09D : .06D;
        if (correct && build.has(Mechanics.CAREFUL_HANDLING) && tool.func_77984_f() && tool.func_77952_i() > 0 && player.func_70681_au().nextDouble() < carefulChance) tool.func_196085_b(tool.func_77952_i() - 1);
        // Only blocks in the ORES tag get the 15% experience bonus.
        if (build.has(Mechanics.ORE_EXPERT) && event.getState().func_235714_a_(net.minecraftforge.common.Tags.Blocks.ORES)) event.setExpToDrop(MechanicsRules.bonusExperience(event.getExpToDrop(), .15D));
        if (correct && build.has(Mechanics.WORK_RHYTHM)) {
            long now = System.currentTimeMillis(); WorkRhythm state = WORK.computeIfAbsent(player.func_110124_au(), ignored -> new WorkRhythm());
            // The window resets after 10 s; the eighth correct break inside one grants
            // field_76422_e for 80 ticks and starts a fresh window. Example: breaks once a second
            // from 0 s fire on the eighth at 7 s.
            if (now - state.started > 10000L) { state.started = now; state.count = 0; }
            if (++state.count >= 8) { state.started = now; state.count = 0; player.func_195064_c(new net.minecraft.potion.EffectInstance(net.minecraft.potion.Effects.field_76422_e, 80, 0)); }
        }
        if (build.has(Mechanics.PRACTICED_HAND)) {
            PracticedHandState state = PRACTICED_HAND.computeIfAbsent(
                    player.func_110124_au(), ignored -> new PracticedHandState());
            // A wrong-tool break clears the run entirely.
            if (!correct) {
                state.block = null;
                state.count = 0;
            } else if (state.block == event.getState().func_177230_c()) {
                state.count = Math.min(3, state.count + 1);
            } else {
                state.block = event.getState().func_177230_c();
                state.count = 1;
            }
        }
    }

    /**
     * SMELTER calls func_195068_e(1) at most once per 5 s. GOOD_WORK asks PassiveTreeData to cut
     * sector 4 cooldowns by 5000 and syncs only when the returned count is above zero; its 10 s
     * cooldown starts before that call, even when nothing is reduced.
     */
    @SubscribeEvent
    public void onSmelt(PlayerEvent.ItemSmeltedEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer(); long now = System.currentTimeMillis(); CompiledMechanics build = build(player);
        if (build.has(Mechanics.SMELTER) && ready(SMELTER_COOLDOWN, player.func_110124_au(), now, 5000L)) player.func_195068_e(1);
        if (build.has(Mechanics.GOOD_WORK)
                && ready(GOOD_WORK_COOLDOWN, player.func_110124_au(), now, 10000L)
                && PassiveTreeData.get(player.func_184102_h())
                .reduceActiveCooldownsForSector(player.func_110124_au(), 4, now, 5000L) > 0) {
            ProgressionNetwork.syncSnapshot(player);
        }
    }

    /**
     * Only items where func_219971_r() is true; once per 5 minutes it grants field_76444_x for 600
     * ticks, plus field_76428_l for 100 ticks for food from the listed namespaces.
     */
    @SubscribeEvent
    public void onEat(LivingEntityUseItemEvent.Finish event) {
        if (event.getEntityLiving() instanceof ServerPlayerEntity && event.getItem().func_77973_b().func_219971_r()) {
            ServerPlayerEntity player = (ServerPlayerEntity) event.getEntityLiving(); long now = System.currentTimeMillis(); CompiledMechanics build = build(player);
            if (build.has(Mechanics.TRAIL_RATIONS) && ready(TRAIL_RATIONS_COOLDOWN, player.func_110124_au(), now, 300000L)) { player.func_195064_c(new net.minecraft.potion.EffectInstance(net.minecraft.potion.Effects.field_76444_x, 600, 0)); if (itemFrom(event.getItem(), "farmersdelight", "pamhc2foodcore")) player.func_195064_c(new net.minecraft.potion.EffectInstance(net.minecraft.potion.Effects.field_76428_l, 100, 0)); }
        }
    }

    /**
     * Adds part of the repair as extra restored durability. Example with both mechanics (bonus
     * .25): 100 before and 60 after is 40 repaired, floor(40 * .25) is 10, so the result ends at
     * 50, never below 0.
     */
    @SubscribeEvent
    public void onAnvil(AnvilRepairEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity)) return;
        CompiledMechanics build = build((ServerPlayerEntity) event.getPlayer());
        double bonus = (build.has(Mechanics.TEMPERING) ? .10D : 0.0D) + (build.has(Mechanics.HEAVY_TOOL) ? .15D : 0.0D);
        if (bonus <= 0.0D) return;
        ItemStack before = event.getItemInput(); ItemStack result = event.getItemResult();
        if (before.func_77984_f() && result.func_77984_f()) {
            int repaired = Math.max(0, before.func_77952_i() - result.func_77952_i()); result.func_196085_b(Math.max(0, result.func_77952_i() - (int) Math.floor(repaired * bonus)));
        }
    }

    /**
     * Stores the spawn position only when event.getWorld().field_72995_K is false and the owner
     * holds a distance-based projectile mechanic.
     */
    @SubscribeEvent
    public void onProjectileJoin(net.minecraftforge.event.entity.EntityJoinWorldEvent event) {
        if (event.getWorld().field_72995_K || !(event.getEntity() instanceof net.minecraft.entity.projectile.ProjectileEntity)) return;
        Entity owner = ((net.minecraft.entity.projectile.ProjectileEntity) event.getEntity()).func_234616_v_();
        if (owner instanceof ServerPlayerEntity) {
            CompiledMechanics build = build((ServerPlayerEntity) owner);
            if (build.has(Mechanics.FAR_SIGHT) || build.has(Mechanics.POINT_BLANK) || build.has(Mechanics.DEADLY_DISTANCE) || build.has(Mechanics.SWEET_SPOT)) {
                net.minecraft.nbt.CompoundNBT tag = new net.minecraft.nbt.CompoundNBT(); tag.func_74780_a("x", event.getEntity().func_226277_ct_()); tag.func_74780_a("y", event.getEntity().func_226278_cu_()); tag.func_74780_a("z", event.getEntity().func_226281_cx_()); event.getEntity().getPersistentData().func_218657_a(PROJECTILE_START, tag);
            }
        }
    }

    /**
     * With 15% chance, an entity hit by a pickable arrow whose func_184557_n() is -1 makes the
     * arrow unpickable and gives the owner one field_151032_g instead, dropping it through
     * func_71019_a when func_70441_a refuses it.
     */
    @SubscribeEvent
    public void onArrowImpact(net.minecraftforge.event.entity.ProjectileImpactEvent.Arrow event) {
        if (!(event.getRayTraceResult() instanceof net.minecraft.util.math.EntityRayTraceResult) || !(event.getArrow() instanceof net.minecraft.entity.projectile.ArrowEntity)) return;
        net.minecraft.entity.projectile.AbstractArrowEntity arrow = event.getArrow(); Entity owner = arrow.func_234616_v_();
        if (!(owner instanceof ServerPlayerEntity) || !build((ServerPlayerEntity) owner).has(Mechanics.ARROW_RECOVERY) || arrow.field_70251_a != net.minecraft.entity.projectile.AbstractArrowEntity.PickupStatus.ALLOWED || ((net.minecraft.entity.projectile.ArrowEntity) arrow).func_184557_n() != -1 || ((ServerPlayerEntity) owner).func_70681_au().nextDouble() >= .15D) return;
        arrow.field_70251_a = net.minecraft.entity.projectile.AbstractArrowEntity.PickupStatus.DISALLOWED; ServerPlayerEntity player = (ServerPlayerEntity) owner; if (!player.field_71071_by.func_70441_a(new ItemStack(net.minecraft.item.Items.field_151032_g))) player.func_71019_a(new ItemStack(net.minecraft.item.Items.field_151032_g), false);
    }

    /**
     * Monster kills by a player grant hot blood for 5 s, or 8 s for creatures from the listed
     * namespaces, and a melee kill may cut sector 0 cooldowns by 3000 at most once per 15 s; a
     * dying player's transient state is cleared.
     */
    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        Entity killer = event.getSource().func_76346_g();
        if (killer instanceof ServerPlayerEntity && event.getEntityLiving() instanceof MonsterEntity) {
            ServerPlayerEntity player = (ServerPlayerEntity) killer; CompiledMechanics build = build(player);
            if (build.has(Mechanics.HOT_BLOOD)) {
                long duration = entityFrom(event.getEntityLiving(), "iceandfire", "mowziesmobs", "mod_lavacow")
                        ? 8000L : 5000L;
                timed(player, Attributes.field_233825_h_, HOT_BLOOD_ID, "Northwind Labs hot blood", .05D, duration);
            }
            long now = System.currentTimeMillis();
            if (build.has(Mechanics.KILLING_MOMENT)
                    && isMelee(event.getSource(), player)
                    && ready(KILLING_MOMENT_COOLDOWN, player.func_110124_au(), now, 15000L)
                    && PassiveTreeData.get(player.func_184102_h())
                    .reduceActiveCooldownsForSector(player.func_110124_au(), 0, now, 3000L) > 0) {
                ProgressionNetwork.syncSnapshot(player);
            }
        }
        if (event.getEntityLiving() instanceof ServerPlayerEntity) clearTransient(event.getEntityLiving().func_110124_au());
    }
    /**
     * Only armor slot changes recompute the attributes, since armor training and the light-armor
     * check depend on them.
     */
    @SubscribeEvent public void onEquipment(net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent event) {
        if (event.getEntityLiving() instanceof ServerPlayerEntity && event.getSlot().func_188453_a() == net.minecraft.inventory.EquipmentSlotType.Group.ARMOR) applyAttributes((ServerPlayerEntity) event.getEntityLiving());
    }
    @SubscribeEvent public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        // Timed modifiers that expired while the player was away are removed now.
        for (UUID id : new UUID[] { HOT_BLOOD_ID, CHASE_ID, ESCAPE_ID }) {
            // Keys still in TIMED_CURRENT are skipped because onServerTick will expire them;
            // logout does not clear that map.
            if (TIMED_CURRENT.containsKey(new TimedKey(player.func_110124_au(), id))) continue;
            ModifiableAttributeInstance attribute = findAttribute(player, id);
            if (attribute != null) attribute.func_188479_b(id);
        }
        applyAttributes(player);
    }
    @SubscribeEvent public void onRespawn(PlayerEvent.PlayerRespawnEvent event) { if (event.getPlayer() instanceof ServerPlayerEntity) applyAttributes((ServerPlayerEntity) event.getPlayer()); }
    /**
     * Reapplies attributes and, at most once per minute, opens the 10 s window that onHurt checks
     * for dimensional acclimation.
     */
    @SubscribeEvent
    public void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        applyAttributes(player);
        long now = System.currentTimeMillis();
        if (build(player).has(Mechanics.DIMENSIONAL_ACCLIMATION)
                && ready(DIMENSION_COOLDOWN, player.func_110124_au(), now, 60000L)) {
            DIMENSION_PROTECTION.put(player.func_110124_au(), now + 10000L);
        }
    }
    /**
     * Drops transient state; timed modifiers and the bounded cooldowns survive until expiry or the
     * next login.
     */
    @SubscribeEvent public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) { clearTransient(event.getPlayer().func_110124_au()); }

    /**
     * Drains every queue entry whose deadline has passed, once per server tick at END.
     */
    @SubscribeEvent public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return; long now = System.currentTimeMillis();
        while (!TIMED.isEmpty() && TIMED.peek().until <= now) {
            TimedModifier due = TIMED.poll();
            Long current = TIMED_CURRENT.get(due.key);
            // An entry whose until differs from the latest deadline was superseded by a refresh
            // and is discarded without touching the attribute.
            if (current == null || current != due.until) continue;
            TIMED_CURRENT.remove(due.key);
            net.minecraft.server.MinecraftServer server = net.minecraftforge.fml.server.ServerLifecycleHooks.getCurrentServer();
            ServerPlayerEntity player = server == null ? null : server.func_184103_al().func_177451_a(due.key.player);
            // The modifier is removed here from a player who is on the server at expiry, and
            // otherwise at the next login. The TIMED_CURRENT entry has already been dropped either way.
            if (player != null) {
                ModifiableAttributeInstance attribute = findAttribute(player, due.key.modifier);
                if (attribute != null) attribute.func_188479_b(due.key.modifier);
            }
        }
    }

    /**
     * Recompiles only when PassiveTreeData's revision for the player changes, so handlers can call
     * it on every event.
     */
    private static CompiledMechanics build(ServerPlayerEntity player) {
        PassiveTreeData tree = PassiveTreeData.get(player.func_184102_h());
        int revision = tree.revision(player.func_110124_au());
        Cached cached = CACHE.get(player.func_110124_au());
        if (cached != null && cached.revision == revision) return cached.build;
        CompiledMechanics result = CompiledMechanics.from(tree.allocated(player.func_110124_au()));
        CACHE.put(player.func_110124_au(), new Cached(revision, result));
        return result;
    }
    /**
     * Returns false for a null player or mechanic instead of throwing.
     */
    public static boolean hasMechanic(ServerPlayerEntity player, Mechanics mechanic) { return player != null && mechanic != null && build(player).has(mechanic); }

    /**
     * Melee means the direct source is the player itself and the source is neither projectile nor
     * magical.
     */
    private static boolean isMelee(DamageSource source, ServerPlayerEntity player) { return source.func_76364_f() == player && !source.func_76352_a() && !PassiveTreeEffects.isMagical(source); }
    private static boolean isShieldFacing(ServerPlayerEntity player, DamageSource source) {
        if (!player.func_184585_cz() || source.func_76363_c() || source.func_188404_v() == null) return false;
        Vector3d towardPlayer = source.func_188404_v().func_72444_a(player.func_213303_ch()).func_72432_b();
        towardPlayer = new Vector3d(towardPlayer.field_72450_a, 0.0D, towardPlayer.field_72449_c);
        return towardPlayer.func_72430_b(player.func_70676_i(1.0F)) < 0.0D;
    }
    /**
     * Clamped to [0, 1]; a non-positive maximum yields 0. Example: 5 of 20 gives .25.
     */
    private static double ratio(float value, float maximum) { return maximum <= 0F ? 0.0D : Math.max(0.0D, Math.min(1.0D, value / maximum)); }

    /**
     * A new target or a gap over 4 s restarts at zero stacks; the returned multiplier uses the
     * stacks from before this hit is added.
     */
    private static double comboMultiplier(Map<UUID, Combo> states, ServerPlayerEntity player, LivingEntity target, long now, boolean qualifying, boolean enabled, double perStack) {
        if (!(enabled && qualifying)) return 1.0D;
        Combo state = states.computeIfAbsent(player.func_110124_au(), ignored -> new Combo());
        if (!target.func_110124_au().equals(state.target) || now - state.last > 4000L) { state.target = target.func_110124_au(); state.stacks = 0; }
        double result = 1.0D + state.stacks * perStack; state.stacks = Math.min(3, state.stacks + 1); state.last = now; return result;
    }

    /**
     * True when the previous full hit was on a different target at most 3 s ago; every full hit
     * updates the remembered target and time.
     */
    private static boolean switchingPressure(ServerPlayerEntity player,
            LivingEntity target, long now, boolean full, boolean enabled) {
        if (!enabled || !full) return false;
        SwitchingState state = SWITCHING.computeIfAbsent(
                player.func_110124_au(), ignored -> new SwitchingState());
        boolean result = state.target != null && !state.target.equals(target.func_110124_au())
                && now - state.lastHit <= 3000L;
        state.target = target.func_110124_au();
        state.lastHit = now;
        return result;
    }

    /**
     * True for the first shot or one at least 6 s after the previous; the time is updated on every
     * call, so rapid shots keep postponing the bonus.
     */
    private static boolean patientShot(ServerPlayerEntity player,
            long now, boolean enabled) {
        if (!enabled) return false;
        Long previous = PATIENT_LAST_HIT.put(player.func_110124_au(), now);
        return previous == null || now - previous >= 6000L;
    }

    /**
     * Example: hits at 0, 2, 4, 6 and 8 s make the fifth return true and reset the count; a gap
     * over 10 s restarts counting from one.
     */
    private static boolean arcaneCrescendo(ServerPlayerEntity player,
            long now, boolean enabled) {
        if (!enabled) return false;
        ArcaneCadence state = ARCANE_CADENCE.computeIfAbsent(
                player.func_110124_au(), ignored -> new ArcaneCadence());
        if (now - state.lastHit > 10000L) state.hits = 0;
        state.lastHit = now;
        state.hits++;
        if (state.hits < 5) return false;
        state.hits = 0;
        return true;
    }

    /**
     * Removes the entry whether or not it is still valid, so an armed bonus is usable at most
     * once; a deadline equal to now still counts.
     */
    private static boolean consumeDeadline(Map<UUID, Long> map,
            UUID id, long now) {
        Long until = map.remove(id);
        return until != null && until >= now;
    }

    /**
     * Reads without consuming; an expired entry is removed on the way out.
     */
    private static boolean deadlineActive(Map<UUID, Long> map,
            UUID id, long now) {
        Long until = map.get(id);
        if (until == null) return false;
        if (until < now) {
            map.remove(id);
            return false;
        }
        return true;
    }

    /**
     * The first hit is neutral; repeating the last type gives .92 and switching gives 1.12.
     * Example: melee, melee, magic yields 1.00, .92, 1.12.
     */
    private static double equilibrium(ServerPlayerEntity player, CompiledMechanics build, HitType type) {
        if (!build.has(Mechanics.EQUILIBRIUM)) return 1.0D; HitType previous = EQUILIBRIUM.put(player.func_110124_au(), type);
        return previous == null ? 1.0D : previous == type ? .92D : 1.12D;
    }

    /**
     * True on the first recorded hit or when the type differs from the last one; it keeps its own
     * map, apart from equilibrium.
     */
    private static boolean alternateHit(ServerPlayerEntity player,
            HitType type) {
        HitType previous = ARCANE_OVERLOAD_LAST.put(
                player.func_110124_au(), type);
        return previous == null || previous != type;
    }

    /**
     * True for the first projectile hit or one at least 4 s after the previous; every call records
     * the new time.
     */
    private static boolean eaglePatient(ServerPlayerEntity player,
            long now, boolean enabled) {
        if (!enabled) return false;
        Long previous = EAGLE_LAST_HIT.put(player.func_110124_au(), now);
        return previous == null || now - previous >= 4000L;
    }

    /**
     * Distance flown from the recorded spawn point when a compound tag (type 10) exists; otherwise
     * the direct entity's current distance to the owner, or 0 without a direct entity.
     */
    private static double projectileDistance(Entity direct, ServerPlayerEntity owner) {
        if (direct != null && direct.getPersistentData().func_150297_b(PROJECTILE_START, 10)) {
            net.minecraft.nbt.CompoundNBT tag = direct.getPersistentData().func_74775_l(PROJECTILE_START);
            double dx = direct.func_226277_ct_() - tag.func_74769_h("x"); double dy = direct.func_226278_cu_() - tag.func_74769_h("y"); double dz = direct.func_226281_cx_() - tag.func_74769_h("z"); return Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
        return direct == null ? 0.0D : direct.func_70032_d(owner);
    }
    /**
     * Same rule as BoundedCooldowns.ready on a per-player map: succeeds at or after the deadline
     * and immediately starts the next cooldown.
     */
    private static boolean ready(Map<UUID, Long> map, UUID id, long now, long duration) {
        Long until = map.get(id);
        if (until != null && until > now) return false;
        map.put(id, now + duration);
        return true;
    }

    /**
     * Checks only; the caller starts the cooldown itself when the effect really fires.
     */
    private static boolean readyWithoutCommit(Map<UUID, Long> map,
            UUID id, long now) {
        Long until = map.get(id);
        return until == null || until <= now;
    }

    /**
     * Drops per-player combat and timing state; TARGET_COOLDOWNS, the bounded player cooldowns and
     * the timed modifier records are kept, so those persist across death and relogin.
     */
    private static void clearTransient(UUID id) {
        CACHE.remove(id); STEEL.remove(id); LAST_PVE_DAMAGE.remove(id); SECOND_WIND.remove(id); OVERHEAL.remove(id); EQUILIBRIUM.remove(id); ARCANE_OVERLOAD_LAST.remove(id); EAGLE_LAST_HIT.remove(id); WORK.remove(id);
        TARGET_TIME_MAP.remove(id); MOTION.remove(id); SWEEP_COOLDOWN.remove(id); SMELTER_COOLDOWN.remove(id); BRACED_COOLDOWN.remove(id);
        SWITCHING.remove(id); RIPOSTE.remove(id); PATIENT_LAST_HIT.remove(id); RETALIATING_SIGIL.remove(id); NULL_AEGIS_COOLDOWN.remove(id);
        PROJECTILE_GHOST_COOLDOWN.remove(id); RELENTLESS_READY.remove(id); ARCANE_CADENCE.remove(id); PRACTICED_HAND.remove(id);
        KILLING_MOMENT_COOLDOWN.remove(id); IRON_WILL_COOLDOWN.remove(id); GOOD_WORK_COOLDOWN.remove(id); DIMENSION_PROTECTION.remove(id);
        ATTACK_STRENGTH.remove(id);
    }

    /**
     * Any one of these eight mechanics makes onPlayerTick do work and keeps applyAttributes from
     * zeroing the conditional modifier.
     */
    private static boolean hasConditionalTick(CompiledMechanics build) {
        return build.has(Mechanics.BRACED_STANCE)
                || build.has(Mechanics.ROOTED_FORTRESS)
                || build.has(Mechanics.ROAD_KNOWLEDGE)
                || build.has(Mechanics.LIGHT_PACK)
                || build.has(Mechanics.MARATHONER)
                || build.has(Mechanics.QUICK_REST)
                || build.has(Mechanics.PROJECTILE_GHOST)
                || build.has(Mechanics.PHASE_WALKER);
    }

    /**
     * Counts non-empty stacks in field_70462_a, used by LIGHT_PACK.
     */
    private static int occupiedSlots(ServerPlayerEntity player) {
        int count = 0;
        for (ItemStack stack : player.field_71071_by.field_70462_a) {
            if (!stack.func_190926_b()) count++;
        }
        return count;
    }

    /**
     * Squared distance, compared against squared thresholds to avoid a square root.
     */
    private static double distanceSquared(double ax, double ay,
            double az, double bx, double by, double bz) {
        double dx = ax - bx;
        double dy = ay - by;
        double dz = az - bz;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Picks the two nearest live monsters other than the primary within its box grown by 3.5 and
     * deals each 15% of the final primary damage.
     */
    private static void sweeping(ServerPlayerEntity player, LivingEntity primary, float damage) {
        MonsterEntity first = null;
        MonsterEntity second = null;
        double firstDistance = Double.MAX_VALUE;
        double secondDistance = Double.MAX_VALUE;
        for (MonsterEntity candidate : player.field_70170_p.func_175647_a(
                MonsterEntity.class,
                primary.func_174813_aQ().func_186662_g(3.5D),
                value -> value.func_70089_S() && value != primary)) {
            double distance = candidate.func_70068_e(primary);
            // One pass keeps the two smallest distances: a new closest pushes the old closest into
            // second place.
            if (distance < firstDistance) {
                second = first;
                secondDistance = firstDistance;
                first = candidate;
                firstDistance = distance;
            } else if (distance < secondDistance) {
                second = candidate;
                secondDistance = distance;
            }
        }

        // The flag makes the nested onHurt calls skip attacker mechanics, so these hits cannot
        // start another sweep; finally clears it even if damage throws.
        SWEEPING.set(true);
        try {
            DamageSource source = new EntityDamageSource("talrara_sweeping", player);
            if (first != null) first.func_70097_a(source, damage * .15F);
            if (second != null) second.func_70097_a(source, damage * .15F);
        } finally {
            SWEEPING.set(false);
        }
    }

    /**
     * False when any slot in field_70460_b is empty, and also when there are fewer than four
     * slots.
     */
    private static boolean fullArmor(ServerPlayerEntity player) { for (ItemStack stack : player.field_71071_by.field_70460_b) if (stack.func_190926_b()) return false; return player.field_71071_by.field_70460_b.size() >= 4; }
    /**
     * Every piece must come from one of the three listed namespaces, and all from the same one.
     */
    private static boolean fullModArmor(ServerPlayerEntity player) {
        if (!fullArmor(player)) return false;
        String set = null;
        for (ItemStack stack : player.field_71071_by.field_70460_b) {
            String namespace = itemNamespace(stack); if (!("magistuarmory".equals(namespace) || "relda".equals(namespace) || "dreadsteel".equals(namespace))) return false;
            if (set == null) set = namespace; else if (!set.equals(namespace)) return false;
        }
        return true;
    }
    private static boolean activeShieldFrom(ServerPlayerEntity player, String... namespaces) { return itemFrom(player.func_184607_cu(), namespaces); }
    private static boolean itemFrom(ItemStack stack, String... namespaces) { String namespace = itemNamespace(stack); if (namespace == null) return false; for (String expected : namespaces) if (expected.equals(namespace)) return true; return false; }
    /**
     * Null for a null or empty stack or an item without a registry name, which makes itemFrom
     * return false.
     */
    private static String itemNamespace(ItemStack stack) { return stack == null || stack.func_190926_b() || stack.func_77973_b().getRegistryName() == null ? null : stack.func_77973_b().getRegistryName().func_110624_b(); }
    private static boolean entityFrom(Entity entity, String... namespaces) { if (entity == null || entity.func_200600_R().getRegistryName() == null) return false; String namespace = entity.func_200600_R().getRegistryName().func_110624_b(); for (String expected : namespaces) if (expected.equals(namespace)) return true; return false; }

    /**
     * Tolerates a null attribute instance. Amounts within 1e-7 of zero count as zero, leaving only
     * the removal.
     */
    private static void replace(ModifiableAttributeInstance attribute, UUID id, String name, double amount, AttributeModifier.Operation operation) {
        if (attribute == null) return; attribute.func_188479_b(id); if (Math.abs(amount) > .0000001D) attribute.func_233767_b_(new AttributeModifier(id, name, amount, operation));
    }
    /**
     * Applies or refreshes the modifier and records a new deadline; the earlier queue entry
     * becomes stale instead of being removed.
     */
    private static void timed(ServerPlayerEntity player, net.minecraft.entity.ai.attributes.Attribute attribute, UUID id, String name, double amount, long duration) {
        replace(player.func_110148_a(attribute), id, name, amount, AttributeModifier.Operation.MULTIPLY_BASE);
        TimedKey key = new TimedKey(player.func_110124_au(), id);
        long until = System.currentTimeMillis() + duration;
        TIMED_CURRENT.put(key, until);
        TIMED.add(new TimedModifier(key, until));
    }
    /**
     * Maps each timed modifier id to the attribute that timed writes it on; any other id gives
     * null, so the removal is skipped.
     */
    private static ModifiableAttributeInstance findAttribute(ServerPlayerEntity player, UUID modifier) { if (modifier.equals(HOT_BLOOD_ID)) return player.func_110148_a(Attributes.field_233825_h_); if (modifier.equals(CHASE_ID) || modifier.equals(ESCAPE_ID)) return player.func_110148_a(Attributes.field_233821_d_); return null; }
}
