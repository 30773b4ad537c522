/*
 * Runs the server-side behaviour of the advanced active masteries. activate() checks a cast and
 * builds a State, then either resolves it at once or stores it under the caster's UUID in one of
 * the static maps. Each END-phase player tick then advances that player's dashes, arrow rains,
 * pending swaps, walls and timed effects. Forge event handlers read the same maps to scale,
 * redirect, cancel or record damage and healing while an effect is live, and drop a player's
 * entries on logout. Time is ProgressionClock milliseconds, turned into game ticks at 50 ms each
 * for effect durations, and expired entries are pruned lazily, so readers go through active().
 */
package ru.talrara.progression.passive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.enchantment.Enchantments;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityClassification;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.MobEntity;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.effect.LightningBoltEntity;
import net.minecraft.entity.monster.IMob;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.entity.projectile.AbstractArrowEntity;
import net.minecraft.entity.projectile.ArrowEntity;
import net.minecraft.entity.projectile.ProjectileEntity;
import net.minecraft.item.BowItem;
import net.minecraft.item.CrossbowItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.particles.IParticleData;
import net.minecraft.particles.ParticleTypes;
import net.minecraft.potion.EffectInstance;
import net.minecraft.potion.EffectType;
import net.minecraft.potion.Effects;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Direction;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvents;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceContext;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

import ru.talrara.combat.ModMobDifficulty;
import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;
import ru.talrara.dungeon.DungeonRunManager;
import ru.talrara.itembalance.GlobalItemBalanceRuntime;
import ru.talrara.itembalance.RangedWeaponBalanceRules;
import ru.talrara.questregion.QuestRegion;
import ru.talrara.questregion.QuestRegionProtection;

public final class AdvancedActiveRuntime {
    /**
     * Per-caster table of timed techniques, one State per ability. put() replaces any earlier
     * State for the same ability, and active() hides expired ones. updateEffects() runs their
     * expiry payloads and pulses, then removes them; the inner EnumMap is dropped once empty, so
     * the outer map only holds players with something running.
     */
    private static final Map<UUID, EnumMap<ActiveMasteryDefinition, State>> EFFECTS = new HashMap<>();
    /**
     * Pending place swaps keyed by caster. beginSwap() adds a lock and a new cast overwrites the
     * old one. updateSwap() either cancels the lock when the target is lost or performs the swap
     * once completesAt passes.
     */
    private static final Map<UUID, SwapLock> SWAPS = new HashMap<>();
    /**
     * Placed blink anchors keyed by owner. A second cast while one is live recalls to it and
     * removes it; otherwise the cast places a new one. onPlayerTick removes anchors whose until
     * has passed.
     */
    private static final Map<UUID, Anchor> ANCHORS = new HashMap<>();
    /**
     * Fire and ice walls per owner; several can coexist. updateWalls() drops walls that expired or
     * sit in another world than the owner, and removes the list entry when it empties.
     */
    private static final Map<UUID, List<ElementalWall>> WALLS = new HashMap<>();
    /**
     * At most one running execution chain per player. updateExecutionDash() advances it one step
     * per player tick, and finishExecutionDash(), onDeath and onLogout clear it.
     */
    private static final Map<UUID, ExecutionDash> EXECUTION_DASHES = new HashMap<>();
    /**
     * Live arrow rain per owner. Its volleyId links to an ARROW_VOLLEYS entry, and
     * removeArrowRain() removes the pair together and kills the tracked arrows.
     */
    private static final Map<UUID, ArrowRain> ARROW_RAINS = new HashMap<>();
    /**
     * Keyed by volley id, not by player, because the hurt handler only has the arrow, which
     * carries the volley id in its persistent data. Each entry holds per-target hit counts and the
     * ids of spawned arrows with their removal deadlines.
     */
    private static final Map<UUID, ArrowVolley> ARROW_VOLLEYS = new HashMap<>();
    /**
     * Entity UUID mapped to the clock time until which onHeal zeroes incoming healing. Phantom
     * volley rune 2 and shadow hunt backstabs fill it. It is swept about once a second in
     * onPlayerTick and also cleared on a heal after expiry, on death and on logout.
     */
    private static final Map<UUID, Long> HEAL_LOCKS = new HashMap<>();
    /**
     * Persistent-data key on the target entity holding the clock time until which onHurt
     * multiplies its incoming damage by 1.18. markArmorBroken() writes it, and onHurt removes it
     * lazily after it lapses.
     */
    private static final String ARMOR_BREAK_UNTIL = "TalraRaPredatorArmorBreakUntil";
    /**
     * Registry id of the item copperThunder() spends, 8 per cast, from the main inventory. If the
     * registry has no such item, the cast reports NO_RESOURCE.
     */
    private static final ResourceLocation ICE_AND_FIRE_COPPER =
            new ResourceLocation("iceandfire", "copper_ingot");
    /**
     * Marks arrows spawned by spawnRainArrow(), so onHurt routes their hits through
     * applyArrowRainDamage().
     */
    private static final String ARROW_RAIN_TAG = "TalraRaArrowRain";
    /**
     * Persistent-data key holding the arrow's volley UUID. An arrow tagged as rain but missing
     * this key is cancelled and removed on hit.
     */
    private static final String ARROW_RAIN_VOLLEY = "TalraRaArrowRainVolley";
    /**
     * Next clock time at which onPlayerTick sweeps expired HEAL_LOCKS entries. It is shared by all
     * players, so the sweep runs at most about once per second however many players are ticking.
     */
    private static long nextHealLockCleanup;
    /**
     * Mutable record of one timed technique. until is the expiry clock time, and power, rune and
     * rank are fixed at cast. The remaining fields are scratch space whose meaning depends on the
     * ability: charges counts remaining uses, stored accumulates a value for a later payoff, point
     * and previous hold positions, target holds a tracked UUID, nextPulse and nextVfx throttle
     * handlers, attackKinds tracks onslaught categories already used, and route holds wind bridge
     * waypoints.
     */
    private static final class State {
        long until;
        final double power;
        final int rune;
        final int rank;
        Vector3d point;
        Vector3d previous;
        UUID target;
        int charges;
        double stored;
        long nextPulse;
        long nextVfx;
        String lastAttack = "";
        final Set<String> attackKinds = new HashSet<>();
        final List<Vector3d> route = new ArrayList<>();
        State(long until, double power, int rune,
                int rank) {
            this.until = until;
            this.power = power;
            this.rune = rune;
            this.rank = rank;
        }
    }
    /**
     * Pending swap: the target UUID, the clock time when the swap fires, and the rank and rune
     * taken at cast. updateSwap() uses these cast-time values for its range checks and rune
     * bonuses.
     */
    private static final class SwapLock {
        final UUID target;
        final long completesAt;
        final int rank;
        final int rune;
        SwapLock(UUID target, long completesAt, int rank, int rune) {
            this.target = target;
            this.completesAt = completesAt;
            this.rank = rank;
            this.rune = rune;
        }
    }
    /**
     * Stored recall point together with the world it was placed in. anchor() refuses the recall
     * when the caster is in a different world.
     */
    private static final class Anchor {
        final ServerWorld world;
        final Vector3d point;
        final long until;
        final int rank;
        final int rune;
        Anchor(ServerWorld world, Vector3d point, long until, int rank, int rune) {
            this.world = world;
            this.point = point;
            this.until = until;
            this.rank = rank;
            this.rune = rune;
        }
    }
    /**
     * A vertical strip centred on center, running along tangent for halfWidth each way, with
     * normal along the caster's horizontal facing at cast time. side records each mob's last
     * signed distance along normal, so a sign change can be read as a crossing. nextContact
     * throttles damage per mob, and nextRouteRefresh and routeEndpoint throttle path redirection.
     * ownerLastSafePosition is where the owner is put back when an ice wall blocks them.
     */
    private static final class ElementalWall {
        final ServerWorld world;
        final Vector3d center;
        final Vector3d tangent;
        final Vector3d normal;
        final boolean fire;
        final double halfWidth;
        final double power;
        final int rank;
        final int rune;
        long until;
        int integrity;
        final Map<UUID, Double> side = new HashMap<>();
        final Map<UUID, Long> nextContact = new HashMap<>();
        final Map<UUID, Long> nextRouteRefresh = new HashMap<>();
        final Map<UUID, Double> routeEndpoint = new HashMap<>();
        Vector3d ownerLastSafePosition;
        ElementalWall(ServerWorld world, Vector3d center, Vector3d tangent,
                Vector3d normal, boolean fire, double halfWidth, double power,
                int rank, int rune, long until, Vector3d ownerPosition) {
            this.world = world;
            this.center = center;
            this.tangent = tangent;
            this.normal = normal;
            this.fire = fire;
            this.halfWidth = halfWidth;
            this.power = power;
            this.rank = rank;
            this.rune = rune;
            this.until = until;
            // Fire walls do not lose integrity from crossings; ice walls lose one per damaging
            // crossing. Ice integrity is 1 + rank/2, plus 2 for rune 0 or minus 1 for rune 2,
            // floored at 1. Rank 3 rune 0 gives 1+1+2 = 4; rank 1 rune 2 gives 1+0-1 = 0, raised
            // to 1.
            this.integrity = fire ? Integer.MAX_VALUE
                    : Math.max(1, 1 + rank / 2
                    + (rune == 0 ? 2 : rune == 2 ? -1 : 0));
            this.ownerLastSafePosition = ownerPosition;
        }
    }
    /**
     * Progress of one execution chain. targets is the fixed visit order, kept as UUIDs so that
     * dead or unloaded entities can be skipped later. index points at the current slot.
     * segmentFrom, segmentTo, segmentTick and segmentTicks describe the dash segment in progress;
     * segmentFrom null means none is planned. defeated counts kills, which finishExecutionDash()
     * turns into cooldown refunds.
     */
    private static final class ExecutionDash {
        final List<UUID> targets;
        final State state;
        final float attack;
        final Vector3d origin;
        final long startedAt;
        int index;
        int segmentTick;
        int segmentTicks;
        int defeated;
        UUID currentTarget;
        Vector3d segmentFrom;
        Vector3d segmentTo;
        ExecutionDash(List<LivingEntity> targets, State state, float attack,
                Vector3d origin, long startedAt) {
            // Only UUIDs are kept, in the order hostileLiving() returned, which is nearest first
            // at cast time.
            this.targets = new ArrayList<>(targets.size());
            for (LivingEntity target : targets) {
                this.targets.add(target.func_110124_au());
            }
            this.state = state;
            this.attack = attack;
            this.origin = origin;
            this.startedAt = startedAt;
        }
    }
    /**
     * Spawning schedule for one rain: total arrows released over about 16 game ticks from
     * startedTick. spawned counts the indices already attempted, including arrows skipped for lack
     * of headroom.
     */
    private static final class ArrowRain {
        final ServerWorld world;
        final Vector3d center;
        final UUID volleyId;
        final long startedTick;
        final int total;
        final int rank;
        final int rune;
        final double radius;
        final double power;
        int spawned;
        ArrowRain(ServerWorld world, Vector3d center, UUID volleyId,
                long startedTick, int total, int rank, int rune, double radius,
                double power) {
            this.world = world;
            this.center = center;
            this.volleyId = volleyId;
            this.startedTick = startedTick;
            this.total = total;
            this.rank = rank;
            this.rune = rune;
            this.radius = radius;
            this.power = power;
        }
    }
    /**
     * Damage bookkeeping shared by all arrows of one rain. hits counts accepted hits per target,
     * for the hit cap and falloff. arrows maps each spawned arrow to the clock time after which
     * updateArrowRain() removes it.
     */
    private static final class ArrowVolley {
        final long expiresAt;
        final int rank;
        final int rune;
        final double power;
        final Map<UUID, Integer> hits = new HashMap<>();
        final Map<UUID, Long> arrows = new HashMap<>();
        ArrowVolley(long expiresAt, int rank, int rune, double power) {
            this.expiresAt = expiresAt;
            this.rank = rank;
            this.rune = rune;
            this.power = power;
        }
    }
    /**
     * Entry point for a cast. Some abilities resolve at once through a helper; others prime a
     * State with charges or a pulse schedule and store it with put(). The Result tells the caller
     * whether the cast took (APPLIED), waits for a follow-up (PRIMED), lacked a target or
     * resource, or was refused.
     */
    static ActiveMasteryRuntime.Result activate(ServerPlayerEntity player,
            ActiveMasteryDefinition ability, long now, double power, int rune,
            int rank, long duration) {
        // Rank is clamped to 1..5, so 7 becomes 5 and 0 becomes 1. The expiry is now + duration
        // through safeAdd, with negative durations treated as 0, so such states expire at once.
        int skillRank = Math.max(1, Math.min(5, rank));
        long until = safeAdd(now, Math.max(0L, duration));
        State state = new State(until, power, rune, skillRank);
        switch (ability) {
            case EXECUTION_CHAIN:
                return executionChain(player, state);
            case AEGIS_DOME:
                // nextPulse = now makes the first domePulse() run on the next player tick rather
                // than after the first interval.
                state.nextPulse = now;
                put(player, ability, state);
                // Same radius formula as domePulse() and domeRangedDamageMultiplier(): rank 3 with
                // rune 0 gives 4.5 + 1.05 + 1.8 = 7.35 blocks. The visual's duration is clamped to
                // 1..12 seconds on its own, apart from the effect's duration.
                double domeRadius = 4.5D + skillRank * 0.35D
                        + (rune == 0 ? 1.8D : 0.0D);
                techniqueVfx(player, TechniqueVfxKind.AEGIS_DOME,
                        player.func_213303_ch(),
                        player.func_213303_ch(),
                        Math.min(12000L, Math.max(1000L, duration)),
                        domeRadius,
                        0L, player.func_145782_y());
                return applied(player);
            case PLACE_SWAP:
                return beginSwap(player, now, skillRank, rune);
            case FIRE_WALL:
                return createWall(player, true, state);
            case CLOCKWORK_TURRET:
                return copperThunder(player, now, state);
            case BLINK_ANCHOR:
                return anchor(player, now, skillRank, rune);
            case BLOOD_PACT:
                // Refused at or below a quarter of max health, so the sacrifice never starts from
                // an already low pool.
                if (player.func_110143_aJ() <= player.func_110138_aP() * 0.25F) {
                    return ActiveMasteryRuntime.Result.INVALID_STATE;
                }
                boolean bloodTool = itemNamespace(player.func_184614_ca(),
                        "bloodmagic")
                        || itemNamespace(player.func_184592_cb(), "bloodmagic");
                // The blood synergy needs rune 1, so it never combines with the rune 0 or rune 2
                // modifiers below.
                boolean bloodSynergy = bloodTool && rune == 1;
                // Sacrifice is a fraction of max health: 0.12 with synergy at rank 3+, else 0.18,
                // plus 0.07 on rune 2. With 20 max health and 18%, the caster drops 3.6 health,
                // but health is never set below 1.
                float sacrifice = (bloodSynergy && skillRank >= 3 ? 0.12F : 0.18F)
                        + (rune == 2 ? 0.07F : 0.0F);
                player.func_70606_j(Math.max(1.0F, player.func_110143_aJ()
                        - player.func_110138_aP() * sacrifice));
                // Empowered hits consumed in onHurt: 6 + rank, +2 with synergy, +3 for rune 0 or
                // -2 for rune 2. Rank 3 rune 0 without synergy gives 12; kills later add 2, up to
                // 14, in onDeath.
                state.charges = 6 + skillRank + (bloodSynergy ? 2 : 0)
                        + (rune == 0 ? 3 : rune == 2 ? -2 : 0);
                put(player, ability, state);
                burst(player, ParticleTypes.field_197615_h, 1.0D, 6);
                techniqueVfx(player, TechniqueVfxKind.BLOOD_PACT,
                        player.func_213303_ch(),
                        player.func_213303_ch(),
                        Math.min(12000L, Math.max(1050L, duration)),
                        1.0D, 0L, player.func_145782_y());
                return applied(player);
            case INTERPOSITION:
                return interpose(player, state);
            case PHANTOM_VOLLEY:
                // Projectile hits that can chain in onHurt: 3, +1 from rank 4, +2 for rune 0, so
                // at most 6.
                state.charges = 3 + (skillRank >= 4 ? 1 : 0)
                        + (rune == 0 ? 2 : 0);
                put(player, ability, state);
                return applied(player);
            case ICE_WALL:
                return createWall(player, false, state);
            case ALCHEMIST_CIRCLE:
                // The circle is fixed on the ground under the caster at cast time (groundSurface
                // with search depth 4). alchemistPulse() keeps using this point even if the caster
                // moves.
                state.point = groundSurface(player.func_71121_q(),
                        player.func_213303_ch(), 4);
                state.nextPulse = now;
                put(player, ability, state);
                ProgressionNetwork.showAbilityVfx(player.func_71121_q(), ability,
                        state.point, state.point,
                        Math.min(20000L, Math.max(1250L, duration)),
                        1.3D, -1,
                        player.func_110124_au().getMostSignificantBits() ^ now);
                return applied(player);
            case WIND_BRIDGE:
                // point, previous and the first route entry all start at the cast position;
                // windPulse() appends further waypoints as the caster travels.
                state.point = player.func_213303_ch();
                state.previous = player.func_213303_ch();
                state.route.add(player.func_213303_ch());
                state.nextPulse = now;
                put(player, ability, state);
                return applied(player);
            case EARTHSPLITTER:
                return earthsplitter(player, state);
            case IRON_ANCHOR:
                // stored collects damage taken into the anchor by onHurt and
                // protectFromGroupTechniques(). On expiry, updateEffects() turns it into a shield
                // capped at 24% of max health.
                state.stored = 0.0D;
                put(player, ability, state);
                player.func_195064_c(new EffectInstance(Effects.field_76421_d,
                        ticks(duration), rune == 0 ? 1 : 3));
                // Rune 1 also applies an effect to up to 3 clanmates within 7 blocks, for the same
                // tick count as the caster's effect.
                if (rune == 1) {
                    for (ServerPlayerEntity ally
                            : clanmates(player, 7.0D, 3)) {
                        ally.func_195064_c(new EffectInstance(
                                Effects.field_76429_m, ticks(duration), 0));
                    }
                }
                return applied(player);
            case PREDATOR_TRAP:
                // Trap range is 4 blocks, or 6 with rune 0. The point comes from
                // groundLookPoint(), so it rests on a surface when one is found below.
                state.point = groundLookPoint(player, 4.0D
                        + (rune == 0 ? 2.0D : 0.0D));
                state.nextPulse = now;
                put(player, ability, state);
                particles(player.func_71121_q(), ParticleTypes.field_197614_g,
                        state.point, 18, 0.7D);
                ProgressionNetwork.showAbilityVfx(player.func_71121_q(), ability,
                        state.point, state.point,
                        Math.min(20000L, Math.max(1250L, duration)),
                        1.0D, -1,
                        player.func_110124_au().getLeastSignificantBits() ^ now);
                return applied(player);
            case MANA_RIFT:
                state.point = groundLookPoint(player, 10.0D);
                state.nextPulse = now;
                put(player, ability, state);
                particles(player.func_71121_q(), ParticleTypes.field_197599_J,
                        state.point, 42, 1.2D);
                ProgressionNetwork.showAbilityVfx(player.func_71121_q(), ability,
                        state.point, state.point,
                        Math.min(20000L, Math.max(1250L, duration)),
                        1.35D, -1,
                        player.func_110124_au().getMostSignificantBits() ^ now);
                return applied(player);
            case MAGNETIC_GRAPPLE:
                return grapple(player, state);
            case RESCUE_BEACON:
                state.point = player.func_213303_ch();
                // rescueNearby() only acts while charges is positive, and it sets charges to 0
                // after a rescue.
                state.charges = rune == 1 ? 2 : 1;
                state.nextPulse = now;
                put(player, ability, state);
                ProgressionNetwork.showAbilityVfx(player.func_71121_q(), ability,
                        state.point, state.point,
                        Math.min(20000L, Math.max(1250L, duration)),
                        1.15D, -1,
                        player.func_110124_au().getLeastSignificantBits() ^ now);
                return applied(player);
            case RELENTLESS_ONSLAUGHT:
                // Number of distinct attack categories needed to set off the finishing blast in
                // onHurt: 4 with rune 0, else 5.
                state.charges = rune == 0 ? 4 : 5;
                put(player, ability, state);
                return applied(player);
            case RETRIBUTION_FIELD:
                // Recasting while the field is live detonates it early at 0.75 strength with the
                // preserved shield, then removes it. Natural expiry in updateEffects() uses full
                // strength and no shield, and starts the cooldown there. A first cast returns
                // PRIMED because the payoff comes later.
                State existingRetribution = active(player, ability, now);
                if (existingRetribution != null) {
                    releaseRetribution(player, existingRetribution, 0.75D, true);
                    remove(player, ability);
                    return applied(player);
                }
                state.stored = 0.0D;
                put(player, ability, state);
                burst(player, ParticleTypes.field_197623_p, 2.2D, 38);
                ProgressionNetwork.showAbilityVfx(player.func_71121_q(), ability,
                        player.func_213303_ch(),
                        player.func_213303_ch(),
                        Math.min(12000L, Math.max(1250L, duration)),
                        1.25D, player.func_145782_y(),
                        player.func_110124_au().getMostSignificantBits() ^ now);
                return ActiveMasteryRuntime.Result.PRIMED;
            case SHADOW_HUNT:
                // Prefers the entity under the crosshair within 20 blocks. If there is none, or it
                // is not hostile, it falls back to the nearest hostile within 14 blocks of the
                // caster.
                LivingEntity hunted = lookTarget(player, 20.0D);
                if (hunted == null || !isHostile(hunted)) {
                    hunted = nearest(player.func_71121_q(), player.func_213303_ch(),
                            14.0D);
                }
                if (hunted == null) {
                    return ActiveMasteryRuntime.Result.NO_TARGET;
                }
                state.target = hunted.func_110124_au();
                // Backstab charges: 2, +1 at rank 3, +1 at rank 5, +1 for rune 0; rank 5 rune 0
                // gives 5.
                state.charges = 2 + (skillRank >= 3 ? 1 : 0)
                        + (skillRank >= 5 ? 1 : 0)
                        + (rune == 0 ? 1 : 0);
                put(player, ability, state);
                hunted.func_195064_c(new EffectInstance(Effects.field_188423_x,
                        ticks(duration) + (rune == 1 ? 120 : 0), 0));
                player.func_195064_c(new EffectInstance(Effects.field_76441_p,
                        ticks(duration), 0));
                player.func_195064_c(new EffectInstance(Effects.field_76424_c,
                        ticks(duration), 1));
                ProgressionNetwork.showAbilityVfx(player.func_71121_q(), ability,
                        hunted.func_213303_ch(),
                        hunted.func_213303_ch(),
                        Math.min(12000L, Math.max(1250L, duration)),
                        1.0D, hunted.func_145782_y(),
                        player.func_110124_au().getLeastSignificantBits() ^ now);
                return applied(player);
            case TIME_FRACTURE:
                // Same recast pattern as the retribution field. A second cast collapses the rift
                // at strength 1.0 and removes it; natural expiry collapses it at 0.55 in
                // updateEffects().
                State existingFracture = active(player, ability, now);
                if (existingFracture != null) {
                    collapseTimeFracture(player, existingFracture, 1.0D);
                    remove(player, ability);
                    return applied(player);
                }
                state.point = groundLookPoint(player, 8.0D);
                state.nextPulse = now;
                put(player, ability, state);
                particles(player.func_71121_q(), ParticleTypes.field_239819_as_,
                        state.point, 14, 1.1D);
                double riftRadius = 6.0D + skillRank * 0.4D
                        + (rune == 0 ? 2.0D : 0.0D);
                techniqueVfx(player, TechniqueVfxKind.TIME_RIFT,
                        state.point, state.point,
                        Math.min(12000L, Math.max(1000L, duration)),
                        riftRadius, 0L, -1);
                return ActiveMasteryRuntime.Result.PRIMED;
            case SIEGE_CHARGE:
                // Needs a hostile under the crosshair within 28 blocks, with no fallback to the
                // nearest mob. stored then sums damage dealt to this target by the caster and,
                // through recordGroupSiegeDamage(), by nearby clanmates.
                LivingEntity target = lookTarget(player, 28.0D);
                if (target == null || !isHostile(target)) {
                    return ActiveMasteryRuntime.Result.NO_TARGET;
                }
                state.target = target.func_110124_au();
                state.stored = 0.0D;
                state.nextPulse = now;
                put(player, ability, state);
                ProgressionNetwork.showAbilityVfx(player.func_71121_q(), ability,
                        target.func_213303_ch(),
                        target.func_213303_ch(),
                        Math.min(12000L, Math.max(1250L, duration)),
                        1.0D, target.func_145782_y(),
                        player.func_110124_au().getMostSignificantBits() ^ now);
                return applied(player);
            // point remembers the start position. The caster's first non-synthetic hit in onHurt
            // returns them there, and charges = 1 makes that return single-use.
            case PHASE_RUN:
                state.point = player.func_213303_ch();
                state.previous = player.func_213303_ch();
                state.nextPulse = now;
                state.charges = 1;
                put(player, ability, state);
                player.func_195064_c(new EffectInstance(Effects.field_76424_c,
                        ticks(duration), rune == 0 ? 3 : 2));
                if (rune == 1) {
                    player.func_195064_c(new EffectInstance(Effects.field_76441_p,
                            ticks(duration), 0));
                }
                return applied(player);
        }
        // Reached only for abilities without a case above.
        return ActiveMasteryRuntime.Result.INVALID_STATE;
    }
    /**
     * Queues a dash to up to 2 + rank targets (+3 for rune 0), nearest first, within 12 blocks, or
     * 15 for rune 0; rank 5 rune 0 allows 10. The damage base is the field_233823_f_ attribute,
     * floored at 5 and read now, so later changes do not affect it. The movement happens later in
     * updateExecutionDash().
     */
    private static ActiveMasteryRuntime.Result executionChain(
            ServerPlayerEntity player, State state) {
        int targetLimit = 2 + state.rank + (state.rune == 0 ? 3 : 0);
        List<LivingEntity> targets = hostileLiving(player,
                state.rune == 0 ? 15.0D : 12.0D, targetLimit);
        if (targets.isEmpty()) {
            return ActiveMasteryRuntime.Result.NO_TARGET;
        }
        float attack = (float) Math.max(5.0D,
                player.func_233637_b_(Attributes.field_233823_f_));
        EXECUTION_DASHES.put(player.func_110124_au(), new ExecutionDash(targets,
                state, attack, player.func_213303_ch(), ProgressionClock.now()));
        player.field_70143_R = 0.0F;
        return applied(player);
    }
    /**
     * Locks onto what the caster looks at within 20 + 2×rank blocks. Clanmates are allowed, other
     * players are refused, and non-players must be hostile. The swap does not happen here:
     * updateSwap() fires it 2.4 s later for rune 0, or 3 s otherwise, while the caster keeps the
     * target in sight.
     */
    private static ActiveMasteryRuntime.Result beginSwap(ServerPlayerEntity player,
            long now, int rank, int rune) {
        LivingEntity target = lookTarget(player, 20.0D + rank * 2.0D);
        if (target == null) {
            return ActiveMasteryRuntime.Result.NO_TARGET;
        }
        if (target instanceof ServerPlayerEntity
                && !sameClan(player, (ServerPlayerEntity) target)) {
            return ActiveMasteryRuntime.Result.NO_TARGET;
        }
        if (!(target instanceof ServerPlayerEntity) && !isHostile(target)) {
            return ActiveMasteryRuntime.Result.NO_TARGET;
        }
        SWAPS.put(player.func_110124_au(), new SwapLock(
                target.func_110124_au(), now + (rune == 0 ? 2400L : 3000L),
                rank, rune));
        ProgressionNetwork.showAbilityVfx(player.func_71121_q(), ActiveMasteryDefinition.PLACE_SWAP,
                player.func_213303_ch(), target.func_213303_ch(),
                rune == 0 ? 2400L : 3000L, 1.0D, -1,
                player.func_110124_au().getMostSignificantBits() ^ now);
        player.func_71121_q().func_184133_a(null, player.func_233580_cy_(),
                SoundEvents.field_206941_N, SoundCategory.PLAYERS, 0.8F, 0.7F);
        return ActiveMasteryRuntime.Result.APPLIED;
    }

    /**
     * Places the wall 3.2 blocks ahead along the caster's horizontal facing, snapped to the ground
     * and raised 1.2. The cast fails when the facing has no horizontal part or when safePosition()
     * rejects the centre. tangent is normal rotated 90 degrees in the horizontal plane, so the
     * wall runs across the caster's line of sight.
     */
    private static ActiveMasteryRuntime.Result createWall(ServerPlayerEntity player,
            boolean fire, State state) {
        Vector3d normal = horizontal(player.func_70040_Z());
        if (normal.func_189985_c() < 0.001D) {
            return ActiveMasteryRuntime.Result.INVALID_STATE;
        }
        Vector3d feet = groundSurface(player.func_71121_q(), player.func_213303_ch()
                .func_178787_e(normal.func_186678_a(3.2D)), 6);
        Vector3d center = feet.func_72441_c(0.0D, 1.2D, 0.0D);
        if (!safePosition(player, center)) {
            return ActiveMasteryRuntime.Result.INVALID_STATE;
        }
        Vector3d tangent = new Vector3d(-normal.field_72449_c, 0.0D, normal.field_72450_a);
        // Half-width is 3 + 0.55×rank, with +1.8 for rune 0 or -0.5 for rune 2: rank 5 rune 0
        // gives 7.55, and rank 1 rune 2 gives 3.05.
        double runeWidth = state.rune == 0 ? 1.8D : state.rune == 2 ? -0.5D : 0.0D;
        ElementalWall wall = new ElementalWall(player.func_71121_q(), center,
                tangent, normal, fire, 3.0D + state.rank * 0.55D + runeWidth,
                state.power, state.rank, state.rune, state.until,
                player.func_213303_ch());
        WALLS.computeIfAbsent(player.func_110124_au(), ignored -> new ArrayList<>(2))
                .add(wall);
        player.func_71121_q().func_184133_a(null, new BlockPos(center), fire
                ? SoundEvents.field_187606_E : SoundEvents.field_187561_bM,
                SoundCategory.PLAYERS, 1.2F, fire ? 0.72F : 0.55F);
        // Client visuals last at least 250 ms, even when little or none of the duration remains.
        ProgressionNetwork.showElementalWall(player.func_71121_q(), center,
                tangent, wall.halfWidth, fire,
                Math.max(250L, state.until - ProgressionClock.now()));
        return applied(player);
    }
    /**
     * Two-step technique. With a live anchor, the caster is moved to it and it is used up;
     * clanmates within 5 blocks come along at rank 4+ or with rune 1 (up to 3 for rune 1, else 1).
     * Being in another world, or failing safePosition() at the anchor, drops it and reports
     * INVALID_STATE. Otherwise a new anchor is placed at the caster's feet for 90 s (rune 0), 35 s
     * (rune 2) or 60 s, and the cast returns PRIMED.
     */
    private static ActiveMasteryRuntime.Result anchor(ServerPlayerEntity player,
            long now, int rank, int rune) {
        Anchor anchor = ANCHORS.get(player.func_110124_au());
        if (anchor != null && now < anchor.until) {
            if (anchor.world != player.func_71121_q()
                    || !safePosition(player, anchor.point)) {
                ANCHORS.remove(player.func_110124_au());
                return ActiveMasteryRuntime.Result.INVALID_STATE;
            }
            List<ServerPlayerEntity> companions = rank >= 4 || anchor.rune == 1
                    ? clanmates(player, 5.0D, anchor.rune == 1 ? 3 : 1)
                    : new ArrayList<>();
            player.func_70634_a(anchor.point.field_72450_a,
                    anchor.point.field_72448_b, anchor.point.field_72449_c);
            if (rank >= 4 || anchor.rune == 1) {
                for (ServerPlayerEntity ally : companions) {
                    // Allies land one block along +x from the anchor, and only if safePosition()
                    // accepts that spot for them; otherwise they stay where they are.
                    if (safePosition(ally, anchor.point.func_72441_c(1.0D, 0.0D, 0.0D))) {
                        ally.func_70634_a(anchor.point.field_72450_a + 1.0D,
                                anchor.point.field_72448_b, anchor.point.field_72449_c);
                    }
                }
            }
            if (anchor.rune == 2) {
                player.func_195064_c(new EffectInstance(Effects.field_76429_m,
                        60, 1));
                // Rune 2 recall also applies an effect to up to 8 hostiles within 4 blocks of the
                // anchor, with a lower amplifier for bosses.
                for (LivingEntity target : hostileLivingAt(player.func_71121_q(),
                        anchor.point, 4.0D, 8)) {
                    target.func_195064_c(new EffectInstance(Effects.field_76421_d,
                            60, BossClassifier.isBoss(target) ? 1 : 4));
                }
            }
            ANCHORS.remove(player.func_110124_au());
            particles(player.func_71121_q(), ParticleTypes.field_197599_J, anchor.point, 46, 0.8D);
            return applied(player);
        }
        long lifetime = rune == 0 ? 90000L : rune == 2 ? 35000L : 60000L;
        ANCHORS.put(player.func_110124_au(), new Anchor(player.func_71121_q(),
                player.func_213303_ch(), now + lifetime, rank, rune));
        particles(player.func_71121_q(), ParticleTypes.field_197624_q, player.func_213303_ch(), 24, 0.6D);
        return ActiveMasteryRuntime.Result.PRIMED;
    }
    /**
     * Picks the clanmate within 16 blocks (from the first 4 found) with the lowest health
     * fraction. It moves the caster 1.25 blocks from that ally toward the nearest hostile within
     * 12 blocks, or along the ally's facing when there is none, and records the ally as the
     * protected target. protectFromGroupTechniques() spends the single charge when that ally takes
     * a lethal hit.
     */
    private static ActiveMasteryRuntime.Result interpose(ServerPlayerEntity player,
            State state) {
        ServerPlayerEntity ally = clanmates(player, 16.0D, 4).stream().min(Comparator
                .comparingDouble(value -> value.func_110143_aJ()
                        / Math.max(1.0F, value.func_110138_aP())))
                .orElse(null);
        if (ally == null) {
            return ActiveMasteryRuntime.Result.NO_TARGET;
        }
        LivingEntity threat = nearestHostile(player.func_71121_q(),
                ally.func_213303_ch(), 12.0D);
        Vector3d towardThreat = threat == null
                ? horizontal(ally.func_70040_Z())
                : horizontal(threat.func_213303_ch().func_178788_d(ally.func_213303_ch()));
        Vector3d destination = ally.func_213303_ch().func_178787_e(towardThreat.func_186678_a(1.25D));
        // If the destination fails safePosition(), the cast still succeeds and protects the ally
        // without moving the caster.
        if (safePosition(player, destination)) {
            player.func_70634_a(destination.field_72450_a, destination.field_72448_b, destination.field_72449_c);
        }
        state.target = ally.func_110124_au();
        state.charges = 1;
        put(player, ActiveMasteryDefinition.INTERPOSITION, state);
        ally.func_195064_c(new EffectInstance(Effects.field_76444_x,
                ticks(state.until - ProgressionClock.now()), state.rune == 1 ? 3
                : state.rank >= 4 ? 2 : 1));
        // Rune 0 pushes the threat further along the same direction, unless it is a boss.
        if (state.rune == 0 && threat != null && !BossClassifier.isBoss(threat)) {
            threat.func_70024_g(towardThreat.field_72450_a * 0.7D, 0.25D,
                    towardThreat.field_72449_c * 0.7D);
        }
        return applied(player);
    }
    /**
     * Hits hostiles in front of the caster. Candidates come from within 10 + rank blocks (+3 for
     * rune 0), nearest first, capped at 10 + 2×rank (+6 for rune 0). Any whose flat direction from
     * the caster has a dot product below 0.38 with the facing is dropped, leaving a cone of about
     * 68 degrees either side. Damage is the field_233823_f_ attribute, floored at 6, times power
     * and 0.9.
     */
    private static ActiveMasteryRuntime.Result earthsplitter(ServerPlayerEntity player,
            State state) {
        List<LivingEntity> targets = hostileLiving(player, 10.0D + state.rank
                + (state.rune == 0 ? 3.0D : 0.0D), 10 + state.rank * 2
                        + (state.rune == 0 ? 6 : 0));
        Vector3d look = horizontal(player.func_70040_Z());
        targets.removeIf(candidate -> horizontal(candidate.func_213303_ch()
                .func_178788_d(player.func_213303_ch())).func_72430_b(look) < 0.38D);
        if (targets.isEmpty()) {
            return ActiveMasteryRuntime.Result.NO_TARGET;
        }
        float damage = (float) (Math.max(6.0D,
                player.func_233637_b_(Attributes.field_233823_f_)) * state.power * 0.9D);
        for (LivingEntity target : targets) {
            float impact = ActiveImpactResolver.damage(target,
                    damage * (state.rune == 2 ? 1.35D : 1.0D),
                    state.rune == 2
                            ? ActiveImpactResolver.Weight.FINISHER
                            : ActiveImpactResolver.Weight.HEAVY);
            target.func_70097_a(activeDamage(player, "talrara_earthsplitter"), impact);
            // Bosses receive an effect instead of the knockback.
            if (BossClassifier.isBoss(target)) {
                target.func_195064_c(new EffectInstance(Effects.field_76437_t,
                        100 + state.rank * 20, 1));
            } else {
                target.func_70024_g(look.field_72450_a * 0.65D, 0.45D,
                        look.field_72449_c * 0.65D);
            }
        }
        if (state.rune == 1) {
            for (ServerPlayerEntity ally : clanmates(player, 8.0D, 4)) {
                ally.func_195064_c(new EffectInstance(Effects.field_76429_m, 70, 0));
            }
        }
        // Ten particle puffs one block apart along the facing, whatever the search range was.
        for (int step = 1; step <= 10; step++) {
            particles(player.func_71121_q(), ParticleTypes.field_197598_I, player.func_213303_ch()
                    .func_178787_e(look.func_186678_a(step)), 5, 0.35D);
        }
        techniqueVfx(player, TechniqueVfxKind.EARTHSPLITTER,
                player.func_213303_ch(),
                player.func_213303_ch().func_178787_e(look
                        .func_186678_a(10.0D + state.rank
                                + (state.rune == 0 ? 3.0D : 0.0D))),
                900L);
        player.func_71121_q().func_184133_a(null, player.func_233580_cy_(),
                SoundEvents.field_187539_bB, SoundCategory.PLAYERS, 1.0F, 0.65F);
        return applied(player);
    }
    /**
     * Three outcomes, by what the caster looks at within 20 + rank blocks (+10 for rune 0). A
     * clanmate: the caster moves to 1.4 blocks behind them. Nothing living: the caster is launched
     * toward the first block hit. A hostile: the caster is launched at bosses and at mobs whose
     * func_213311_cf exceeds 1.8, and other mobs are pulled instead.
     */
    private static ActiveMasteryRuntime.Result grapple(ServerPlayerEntity player,
            State state) {
        double range = 20.0D + state.rank + (state.rune == 0 ? 10.0D : 0.0D);
        LivingEntity target = lookTarget(player, range);
        if (target instanceof ServerPlayerEntity) {
            if (!sameClan(player, (ServerPlayerEntity) target)) {
                return ActiveMasteryRuntime.Result.NO_TARGET;
            }
            // 1.4 blocks against the ally's flat facing, so behind them.
            Vector3d destination = target.func_213303_ch()
                    .func_178788_d(horizontal(target.func_70040_Z())
                            .func_186678_a(1.4D));
            if (!safePosition(player, destination)) {
                return ActiveMasteryRuntime.Result.INVALID_STATE;
            }
            player.func_70634_a(destination.field_72450_a,
                    destination.field_72448_b, destination.field_72449_c);
            player.func_195064_c(new EffectInstance(Effects.field_76429_m, 40, 0));
            return applied(player);
        }

        if (target == null) {
            Vector3d hook = grappleBlockPoint(player, range);
            if (hook == null || !canGrappleToward(player, hook)) {
                return ActiveMasteryRuntime.Result.NO_TARGET;
            }
            // Launch speed is 1.2 + 0.1×rank (+0.15 for rune 0), aimed at the hook from the eyes,
            // with the vertical part raised to at least 0.12.
            Vector3d velocity = hook.func_178788_d(player.func_174824_e(1.0F))
                    .func_72432_b().func_186678_a(1.2D + state.rank * 0.10D
                            + (state.rune == 0 ? 0.15D : 0.0D));
            player.func_70024_g(velocity.field_72450_a,
                    Math.max(0.12D, velocity.field_72448_b), velocity.field_72449_c);
            player.field_70133_I = true;
            player.field_70143_R = 0.0F;
            return applied(player);
        }
        if (!(target instanceof IMob)
                && target.func_200600_R().func_220339_d() != EntityClassification.MONSTER) {
            return ActiveMasteryRuntime.Result.NO_TARGET;
        }
        Vector3d delta = target.func_213303_ch().func_178788_d(player.func_213303_ch());
        if (BossClassifier.isBoss(target) || target.func_213311_cf() > 1.8F) {
            Vector3d velocity = delta.func_72432_b()
                    .func_186678_a(1.25D + state.rank * 0.08D);
            player.func_70024_g(velocity.field_72450_a,
                    Math.max(0.18D, velocity.field_72448_b), velocity.field_72449_c);
            player.field_70133_I = true;
        } else {
            Vector3d velocity = delta.func_216371_e().func_72432_b()
                    .func_186678_a(0.85D + state.rank * 0.08D);
            target.func_70024_g(velocity.field_72450_a, 0.25D, velocity.field_72449_c);
        }
        if (state.rune == 1 && heavyModArmor(player)) {
            player.func_195064_c(new EffectInstance(Effects.field_76429_m, 60, 1));
        }
        if (state.rune == 2) {
            target.func_195064_c(new EffectInstance(Effects.field_76421_d, 70,
                    BossClassifier.isBoss(target) ? 1 : 5));
        }
        particles(player.func_71121_q(), ParticleTypes.field_197614_g,
                target.func_213303_ch(), 20, 0.5D);
        return applied(player);
    }
    /**
     * Public entry for arrow rain, separate from activate(). Rank, range, radius and count come
     * from ReplacementTechniqueRules, and the impact point must pass validAreaTarget(). Any
     * earlier rain by the same owner is removed with its arrows first. The volley expires 6 s
     * after the cast, which bounds how long updateArrowRain() keeps the rain. Calling
     * updateArrowRain() at the end spawns the first arrow at once.
     */
    static ActiveMasteryRuntime.Result arrowRain(ServerPlayerEntity player,
            long now, double power, int rune, int rank) {
        int skillRank = ReplacementTechniqueRules.rank(rank);
        double range = ReplacementTechniqueRules.arrowRange(skillRank);
        Vector3d center = groundLookPoint(player, range);
        if (!validAreaTarget(player, center)) {
            return ActiveMasteryRuntime.Result.NO_TARGET;
        }
        removeArrowRain(player.func_110124_au());
        double radius = ReplacementTechniqueRules.arrowRadius(skillRank, rune);
        UUID volleyId = UUID.randomUUID();
        long expiresAt = safeAdd(now, 6000L);
        ArrowRain rain = new ArrowRain(player.func_71121_q(), center, volleyId,
                player.func_71121_q().func_82737_E(),
                ReplacementTechniqueRules.arrowCount(skillRank), skillRank, rune,
                radius, power);
        ARROW_RAINS.put(player.func_110124_au(), rain);
        ARROW_VOLLEYS.put(volleyId, new ArrowVolley(expiresAt, skillRank, rune, power));
        player.func_71121_q().func_184133_a(null, player.func_233580_cy_(),
                SoundEvents.field_219616_bH, SoundCategory.PLAYERS, 0.65F, 0.72F);
        updateArrowRain(player, now);
        return ActiveMasteryRuntime.Result.APPLIED;
    }
    /**
     * Spends 8 copper from the main inventory and schedules four lightning strikes at the look
     * point. until is forced to now + 750 ms, whatever duration was passed, which covers
     * copperPulse()'s spacing: strikes fall near 0, 150, 350 and 500 ms.
     */
    private static ActiveMasteryRuntime.Result copperThunder(ServerPlayerEntity player,
            long now, State state) {
        double range = ReplacementTechniqueRules.copperRange(state.rank);
        Vector3d point = groundLookPoint(player, range);
        if (!validAreaTarget(player, point)) {
            return ActiveMasteryRuntime.Result.NO_TARGET;
        }
        Item copper = ForgeRegistries.ITEMS.getValue(ICE_AND_FIRE_COPPER);
        if (copper == null || copper == Items.field_190931_a
                || !hasInMainInventory(player, copper, 8)) {
            return ActiveMasteryRuntime.Result.NO_RESOURCE;
        }
        if (!consumeMainInventory(player, copper, 8)) {
            return ActiveMasteryRuntime.Result.NO_RESOURCE;
        }
        state.point = point;
        state.nextPulse = now;
        state.charges = 4;
        state.until = safeAdd(now, 750L);
        put(player, ActiveMasteryDefinition.CLOCKWORK_TURRET, state);
        return applied(player);
    }
    /**
     * Called from arrowRain() and on every owner tick. The rain ends, with its arrows removed,
     * when the volley is gone or expired, when func_70089_S is false, or when func_175149_v is
     * true for the owner. Otherwise it spawns arrows to keep up with a linear schedule and prunes
     * tracked arrows past their 5 s deadline or no longer present.
     */
    private static void updateArrowRain(ServerPlayerEntity owner, long now) {
        ArrowRain rain = ARROW_RAINS.get(owner.func_110124_au());
        if (rain == null) {
            return;
        }
        ArrowVolley volley = ARROW_VOLLEYS.get(rain.volleyId);
        if (volley == null || now >= volley.expiresAt || !owner.func_70089_S()
                || owner.func_175149_v()) {
            removeArrowRain(owner.func_110124_au());
            return;
        }

        long elapsed = Math.max(0L, rain.world.func_82737_E() - rain.startedTick);
        // The catch-up count follows game time, not call count: expected = min(total, 1 +
        // elapsed×total/16). With total 32, 4 ticks after the start gives 1 + 8 = 9, and 16 ticks
        // gives all 32. At elapsed 0 one arrow is due. The product is formed in long arithmetic
        // before the division.
        int expected = Math.min(rain.total, 1 + (int) (elapsed * rain.total / 16L));
        while (rain.spawned < expected) {
            spawnRainArrow(owner, rain, volley, rain.spawned++);
        }

        Iterator<Map.Entry<UUID, Long>> arrows = volley.arrows.entrySet().iterator();
        while (arrows.hasNext()) {
            Map.Entry<UUID, Long> entry = arrows.next();
            Entity entity = rain.world.func_217461_a(entry.getKey());
            // Arrows past their deadline are killed if still present; ones that no longer exist
            // are just forgotten.
            if (now >= entry.getValue() || entity == null || !entity.func_70089_S()) {
                if (entity != null && entity.func_70089_S()) {
                    entity.func_70106_y();
                }
                arrows.remove();
            }
        }
    }
    /**
     * Positions repeat for the same volley and index, because the Random is seeded from the volley
     * id plus the index times a fixed constant. Taking sqrt of a uniform sample for the radial
     * distance spreads arrows evenly over the disc's area instead of bunching them at the centre.
     * Arrows are owned by the caster, cannot be picked up, and fall fast, nearly straight down.
     */
    private static void spawnRainArrow(ServerPlayerEntity owner, ArrowRain rain,
            ArrowVolley volley, int index) {
        Random random = new Random(
                rain.volleyId.getLeastSignificantBits() + index * 0x9E3779B97F4A7C15L);
        double angle = random.nextDouble() * Math.PI * 2.0D;
        double radial = Math.sqrt(random.nextDouble()) * rain.radius;
        double x = rain.center.field_72450_a + Math.cos(angle) * radial;
        double z = rain.center.field_72449_c + Math.sin(angle) * radial;
        double y = arrowSpawnY(rain.world, x, rain.center.field_72448_b, z, random);
        // Skips the arrow when the column gives less than two blocks of height above the centre.
        // The index is still used up, so a rain can deliver fewer than total arrows.
        if (y < rain.center.field_72448_b + 2.0D) {
            return;
        }
        ArrowEntity arrow = new ArrowEntity(rain.world, x, y, z);
        arrow.func_212361_a(owner);
        arrow.field_70251_a = AbstractArrowEntity.PickupStatus.DISALLOWED;
        arrow.func_70239_b(1.0D);
        arrow.func_70243_d(false);
        arrow.getPersistentData().func_74757_a(ARROW_RAIN_TAG, true);
        arrow.getPersistentData().func_186854_a(ARROW_RAIN_VOLLEY, rain.volleyId);
        arrow.func_213293_j((random.nextDouble() - 0.5D) * 0.045D,
                -1.75D - random.nextDouble() * 0.35D,
                (random.nextDouble() - 0.5D) * 0.045D);
        // Only arrows the world accepted are tracked, each with a 5 s lifetime on the progression
        // clock.
        if (rain.world.func_217376_c(arrow)) {
            volley.arrows.put(arrow.func_110124_au(),
                    safeAdd(ProgressionClock.now(), 5000L));
        }
    }
    /**
     * Scans 12 blocks upward from floor(centerY)+2 and treats the first block where func_175623_d
     * is false as a ceiling. The result is 0.25 above the block below that ceiling, or a random
     * height between centerY+7 and centerY+11, whichever is lower. For centerY 64 with a clear
     * column, the ceiling is 77 and the result lies between 71 and 75. A block at y 68 gives
     * 67.25; a block at y 66 gives 65.25, which spawnRainArrow() rejects because it is below 66.
     */
    private static double arrowSpawnY(ServerWorld world, double x, double centerY,
            double z, Random random) {
        int blockX = (int) Math.floor(x);
        int blockZ = (int) Math.floor(z);
        int base = (int) Math.floor(centerY) + 2;
        int ceiling = base + 11;
        for (int y = base; y <= base + 11; y++) {
            BlockPos pos = new BlockPos(blockX, y, blockZ);
            if (!world.func_175623_d(pos)) {
                ceiling = y - 1;
                break;
            }
        }
        return Math.min(ceiling + 0.25D, centerY + 7.0D + random.nextDouble() * 4.0D);
    }
    /**
     * Removes the rain and its volley and kills each tracked arrow still present; recast, expiry
     * and logout all use it. Tagged arrows left in flight keep their tags, and
     * applyArrowRainDamage() cancels their hits because the volley is gone.
     */
    private static void removeArrowRain(UUID ownerId) {
        ArrowRain rain = ARROW_RAINS.remove(ownerId);
        if (rain == null) {
            return;
        }
        ArrowVolley volley = ARROW_VOLLEYS.remove(rain.volleyId);
        if (volley == null) {
            return;
        }
        for (UUID arrowId : volley.arrows.keySet()) {
            Entity arrow = rain.world.func_217461_a(arrowId);
            if (arrow != null && arrow.func_70089_S()) {
                arrow.func_70106_y();
            }
        }
    }

    /**
     * Server side, END phase only. For each player the order is dash, arrow rain, swap, walls,
     * then timed effects; anchors past their until are dropped last. The heal-lock sweep uses one
     * global timestamp, so it runs on the first player tick after each second.
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || event.player.field_70170_p.field_72995_K
                || !(event.player instanceof ServerPlayerEntity)) {
            return;
        }
        ServerPlayerEntity player = (ServerPlayerEntity) event.player;
        long now = ProgressionClock.now();
        if (now >= nextHealLockCleanup) {
            nextHealLockCleanup = now + 1000L;
            HEAL_LOCKS.entrySet().removeIf(entry -> entry.getValue() <= now);
        }
        updateExecutionDash(player, now);
        updateArrowRain(player, now);
        updateSwap(player, now);
        updateWalls(player, now);
        updateEffects(player, now);
        Anchor anchor = ANCHORS.get(player.func_110124_au());
        if (anchor != null && now >= anchor.until) {
            ANCHORS.remove(player.func_110124_au());
        }
    }
    /**
     * Runs one tick of the chain and aborts it after 6 s, when func_70089_S is false or when
     * func_175149_v is true. With no segment planned, the loop skips targets that are gone or no
     * longer hostile. It also skips targets whose landing spot fails safePosition() or whose
     * straight path fails safeDashPath(). The spot is 1.35 blocks against the target's flat
     * facing, or on the caster's side when that facing is flat.
     */
    private static void updateExecutionDash(ServerPlayerEntity player, long now) {
        ExecutionDash dash = EXECUTION_DASHES.get(player.func_110124_au());
        if (dash == null) {
            return;
        }
        if (!player.func_70089_S() || player.func_175149_v()
                || now - dash.startedAt > 6000L) {
            finishExecutionDash(player, dash);
            return;
        }
        while (dash.segmentFrom == null) {
            if (dash.index >= dash.targets.size()) {
                finishExecutionDash(player, dash);
                return;
            }
            Entity raw = player.func_71121_q()
                    .func_217461_a(dash.targets.get(dash.index));
            if (!(raw instanceof LivingEntity) || !raw.func_70089_S()
                    || !isHostile((LivingEntity) raw)) {
                dash.index++;
                continue;
            }
            LivingEntity target = (LivingEntity) raw;
            Vector3d facing = horizontal(target.func_70040_Z());
            if (facing.func_189985_c() < 0.001D) {
                facing = horizontal(target.func_213303_ch()
                        .func_178788_d(player.func_213303_ch()));
            }
            Vector3d destination = target.func_213303_ch()
                    .func_178788_d(facing.func_186678_a(1.35D));
            destination = groundSurface(player.func_71121_q(), destination, 4);
            if (!safePosition(player, destination)
                    || !safeDashPath(player, player.func_213303_ch(), destination)) {
                dash.index++;
                continue;
            }
            dash.currentTarget = target.func_110124_au();
            dash.segmentFrom = player.func_213303_ch();
            dash.segmentTo = destination;
            dash.segmentTick = 0;
            // Segment length in ticks is ceil(distance/2.6), clamped to 2..5: 1 block gives 2, 7.8
            // blocks gives 3, 20 blocks gives 5.
            dash.segmentTicks = Math.max(2, Math.min(5, (int) Math.ceil(
                    dash.segmentFrom.func_72438_d(destination) / 2.6D)));
            Vector3d impact = target.func_213303_ch()
                    .func_72441_c(0.0D, target.func_213302_cg() * 0.52D, 0.0D);
            techniqueVfx(player, TechniqueVfxKind.EXECUTION_CHAIN,
                    dash.segmentFrom.func_72441_c(0.0D, 0.82D, 0.0D),
                    impact, 650L);
            break;
        }
        dash.segmentTick++;
        double progress = (double) dash.segmentTick / dash.segmentTicks;
        // Ease-out curve: over 3 ticks the caster is placed at 56%, 89% and 100% of the way.
        double eased = 1.0D - Math.pow(1.0D - progress, 2.0D);
        Vector3d next = lerp(dash.segmentFrom, dash.segmentTo, eased);
        // A blocked step drops this target without damage; the next target is planned on the
        // following tick.
        if (!safePosition(player, next)) {
            dash.segmentFrom = null;
            dash.segmentTo = null;
            dash.currentTarget = null;
            dash.index++;
            return;
        }
        player.func_70634_a(next.field_72450_a, next.field_72448_b, next.field_72449_c);
        player.func_213317_d(Vector3d.field_186680_a);
        player.field_70143_R = 0.0F;
        if (dash.segmentTick < dash.segmentTicks) {
            return;
        }
        Entity raw = player.func_71121_q()
                .func_217461_a(dash.currentTarget);
        // The hit lands only if, when the segment ends, the target is alive, hostile and within
        // 4.5 blocks (20.25 squared).
        if (raw instanceof LivingEntity && raw.func_70089_S()
                && isHostile((LivingEntity) raw)
                && player.func_70068_e(raw) <= 4.5D * 4.5D) {
            LivingEntity target = (LivingEntity) raw;
            // Damage grows 18% per queue slot, and index counts skipped slots too, so the third
            // slot gives attack × power × 1.36. Rune 2 multiplies by a further 1.65 against
            // targets at or below a quarter of their health.
            double authored = dash.attack * dash.state.power
                    * (1.0D + dash.index * 0.18D);
            if (dash.state.rune == 2
                    && target.func_110143_aJ() <= target.func_110138_aP() * 0.25F) {
                authored *= 1.65D;
            }
            target.func_70097_a(activeDamage(player, "talrara_execution_chain"),
                    ActiveImpactResolver.damage(target, authored,
                            dash.state.rune == 2
                                    ? ActiveImpactResolver.Weight.FINISHER
                                    : ActiveImpactResolver.Weight.STRIKE));
            if (!target.func_70089_S()) {
                dash.defeated++;
            }
            player.func_71121_q().func_184133_a(null, target.func_233580_cy_(),
                    SoundEvents.field_187730_dW, SoundCategory.PLAYERS, 0.8F,
                    0.75F + dash.index * 0.05F);
        }
        dash.segmentFrom = null;
        dash.segmentTo = null;
        dash.currentTarget = null;
        dash.index++;
    }
    /**
     * Removes the dash before paying out. Each kill cuts 1.5 s from every other active cooldown.
     * Rune 1 gives clanmates within 8 blocks an effect, and rune 2 gives the caster an effect when
     * nothing died. A caster left where safePosition() fails is returned to the chain's start if
     * that spot passes.
     */
    private static void finishExecutionDash(ServerPlayerEntity player,
            ExecutionDash dash) {
        EXECUTION_DASHES.remove(player.func_110124_au());
        if (dash.defeated > 0) {
            PassiveTreeData.get(player.func_184102_h())
                    .reduceAllActiveCooldownsExcept(player.func_110124_au(),
                            ActiveMasteryDefinition.EXECUTION_CHAIN,
                            ProgressionClock.now(), dash.defeated * 1500L);
        }
        if (dash.state.rune == 1) {
            for (ServerPlayerEntity ally : clanmates(player, 8.0D, 4)) {
                ally.func_195064_c(new EffectInstance(Effects.field_76420_g, 80, 0));
            }
        }
        if (dash.state.rune == 2 && dash.defeated == 0) {
            player.func_195064_c(new EffectInstance(Effects.field_76437_t, 80, 0));
        }
        if (!safePosition(player, player.func_213303_ch()) && safePosition(player, dash.origin)) {
            player.func_70634_a(dash.origin.field_72450_a, dash.origin.field_72448_b,
                    dash.origin.field_72449_c);
        }
    }
    /**
     * Samples the straight line about every half block, with at least 2 samples; the endpoint is
     * included and the start excluded. A 3-block path checks 6 points.
     */
    private static boolean safeDashPath(ServerPlayerEntity player, Vector3d from, Vector3d to) {
        int samples = Math.max(2, (int) Math.ceil(from.func_72438_d(to) * 2.0D));
        for (int sample = 1; sample <= samples; sample++) {
            if (!safePosition(player, lerp(from, to, sample / (double) samples))) {
                return false;
            }
        }
        return true;
    }
    /**
     * Walks down from the point's block for max(2, searchDown + 2) blocks, never below y 1; a
     * search depth of 4 checks the start block and 6 below it. At the first block whose shape
     * fails func_197766_b, it returns the point at that block's y plus the shape's Y maximum plus
     * 0.01. If no such block is found, the point comes back unchanged.
     */
    private static Vector3d groundSurface(ServerWorld world, Vector3d point, int searchDown) {
        BlockPos.Mutable cursor = new BlockPos.Mutable(
                (int) Math.floor(point.field_72450_a),
                (int) Math.floor(point.field_72448_b),
                (int) Math.floor(point.field_72449_c));
        int minimumY = Math.max(1, cursor.func_177956_o() - Math.max(2, searchDown + 2));
        for (int y = cursor.func_177956_o(); y >= minimumY; y--) {
            cursor.func_185336_p(y);
            VoxelShape shape = world.func_180495_p(cursor).func_196952_d(world, cursor);
            if (!shape.func_197766_b()) {
                return new Vector3d(point.field_72450_a,
                        y + shape.func_197758_c(Direction.Axis.Y) + 0.01D,
                        point.field_72449_c);
            }
        }
        return point;
    }
    /**
     * Linear interpolation: progress 0 gives from, and 1 gives to.
     */
    private static Vector3d lerp(Vector3d from, Vector3d to, double progress) {
        return from.func_178787_e(to.func_178788_d(from).func_186678_a(progress));
    }
    /**
     * Cancels the lock when the target is gone or farther than 22 + 2×rank blocks. It also cancels
     * when lookTarget() within 24 + 2×rank no longer returns the target, so the caster must keep
     * aiming through the wind-up. Once completesAt passes, a boss is not moved; the caster goes
     * 1.6 blocks behind it instead. Other targets trade places only if the caster passes
     * safePosition() at the target's spot and the target's box passes func_226665_a__ at the
     * caster's spot.
     */
    private static void updateSwap(ServerPlayerEntity player, long now) {
        SwapLock lock = SWAPS.get(player.func_110124_au());
        if (lock == null) {
            return;
        }
        Entity raw = player.func_71121_q().func_217461_a(lock.target);
        LivingEntity target = raw instanceof LivingEntity
                ? (LivingEntity) raw : null;
        if (target == null || !target.func_70089_S()
                || player.func_70068_e(target) > Math.pow(22.0D + lock.rank * 2.0D, 2.0D)
                || lookTarget(player, 24.0D + lock.rank * 2.0D) != target) {
            SWAPS.remove(player.func_110124_au());
            return;
        }
        if (now < lock.completesAt) {
            return;
        }
        Vector3d playerPoint = player.func_213303_ch();
        Vector3d targetPoint = target.func_213303_ch();
        if (BossClassifier.isBoss(target)) {
            Vector3d behind = targetPoint.func_178788_d(horizontal(target.func_70040_Z())
                    .func_186678_a(1.6D));
            if (safePosition(player, behind)) {
                player.func_70634_a(behind.field_72450_a, behind.field_72448_b, behind.field_72449_c);
            }
        } else if (safePosition(player, targetPoint)
                && target.field_70170_p.func_226665_a__(target,
                        target.func_174813_aQ().func_72317_d(
                                playerPoint.field_72450_a - target.func_226277_ct_(),
                                playerPoint.field_72448_b - target.func_226278_cu_(),
                                playerPoint.field_72449_c - target.func_226281_cx_()))) {
            player.func_70634_a(targetPoint.field_72450_a, targetPoint.field_72448_b, targetPoint.field_72449_c);
            target.func_70634_a(playerPoint.field_72450_a, playerPoint.field_72448_b, playerPoint.field_72449_c);
        }
        // Sound, rune effects and visuals happen even when no move was possible, and the lock is
        // removed either way.
        player.func_71121_q().func_184133_a(null, player.func_233580_cy_(),
                SoundEvents.field_187534_aX, SoundCategory.PLAYERS, 1.0F, 1.1F);
        if (lock.rune == 1 && target instanceof ServerPlayerEntity) {
            player.func_195064_c(new EffectInstance(Effects.field_76444_x, 100, 1));
            target.func_195064_c(new EffectInstance(Effects.field_76444_x, 100, 1));
        } else if (lock.rune == 2 && !(target instanceof ServerPlayerEntity)) {
            target.func_195064_c(new EffectInstance(Effects.field_76437_t,
                    100, Math.min(3, lock.rank / 2)));
            target.func_195064_c(new EffectInstance(Effects.field_188423_x, 100, 0));
        }
        ProgressionNetwork.showAbilityVfx(player.func_71121_q(), ActiveMasteryDefinition.PLACE_SWAP,
                playerPoint, targetPoint, 1250L, 1.1D, -1,
                player.func_110124_au().getLeastSignificantBits() ^ now);
        SWAPS.remove(player.func_110124_au());
    }

    /**
     * For each wall, in order: drop it when expired or in another world, hold the owner back from
     * an ice wall, delete hostile projectiles inside the strip, buff rune 1 allies, then damage
     * and redirect hostile mobs. The search box is an axis-aligned square of halfWidth + 1 on x
     * and z, whatever the wall's orientation, so entries are then filtered by projection onto
     * normal and tangent.
     */
    private static void updateWalls(ServerPlayerEntity owner, long now) {
        List<ElementalWall> walls = WALLS.get(owner.func_110124_au());
        if (walls == null) {
            return;
        }
        Iterator<ElementalWall> iterator = walls.iterator();
        while (iterator.hasNext()) {
            ElementalWall wall = iterator.next();
            if (now >= wall.until || wall.world != owner.func_71121_q()) {
                iterator.remove();
                continue;
            }
            if (!wall.fire) {
                enforceOwnerIceCollision(owner, wall);
            }
            AxisAlignedBB box = new AxisAlignedBB(
                    wall.center.field_72450_a - wall.halfWidth - 1.0D,
                    wall.center.field_72448_b - 1.5D,
                    wall.center.field_72449_c - wall.halfWidth - 1.0D,
                    wall.center.field_72450_a + wall.halfWidth + 1.0D,
                    wall.center.field_72448_b + 2.2D,
                    wall.center.field_72449_c + wall.halfWidth + 1.0D);
            for (ProjectileEntity projectile : wall.world.func_175647_a(
                    ProjectileEntity.class, box, value -> value.func_70089_S()
                            && hostileProjectile(owner, value))) {
                Vector3d relative = projectile.func_213303_ch()
                        .func_178788_d(wall.center);
                // A projectile counts as inside when it is within 0.75 blocks of the wall plane
                // and within halfWidth along it.
                if (Math.abs(relative.func_72430_b(wall.normal)) < 0.75D
                        && Math.abs(relative.func_72430_b(wall.tangent))
                                <= wall.halfWidth) {
                    projectile.func_70106_y();
                }
            }
            // Rune 1 gives up to 4 clanmates within halfWidth + 7 of the owner a short effect
            // while they stand within 1.8 blocks of the plane and no more than 0.8 past its ends;
            // fire and ice walls give different effects.
            if (wall.rune == 1) {
                for (ServerPlayerEntity ally : clanmates(owner, wall.halfWidth + 7.0D, 4)) {
                    Vector3d relative = ally.func_213303_ch().func_178788_d(wall.center);
                    if (Math.abs(relative.func_72430_b(wall.normal)) <= 1.8D
                            && Math.abs(relative.func_72430_b(wall.tangent))
                                    <= wall.halfWidth + 0.8D) {
                        ally.func_195064_c(new EffectInstance(wall.fire
                                ? Effects.field_76426_n
                                : Effects.field_76424_c,
                                30, wall.fire ? 0 : 1));
                    }
                }
            }
            for (LivingEntity target : wall.world.func_175647_a(LivingEntity.class,
                    box, value -> value.func_70089_S() && (value instanceof IMob
                            || value.func_200600_R().func_220339_d()
                                    == EntityClassification.MONSTER))) {
                if (elementImmune(target, wall.fire)) {
                    continue;
                }
                Vector3d relative = target.func_213303_ch().func_178788_d(wall.center);
                double across = relative.func_72430_b(wall.normal);
                double signedAlong = relative.func_72430_b(wall.tangent);
                double along = Math.abs(signedAlong);
                // Mobs beyond the wall's ends, or more than 2 blocks above or below its centre,
                // are skipped.
                if (along > wall.halfWidth || Math.abs(relative.field_72448_b) > 2.0D) {
                    continue;
                }
                // Only mobs within 2.1 blocks of the plane are given paths around an end.
                if (target instanceof MobEntity
                        && Math.abs(across) < 2.1D) {
                    redirectAroundWall((MobEntity) target, wall,
                            across, signedAlong, now);
                }
                // side stores this tick's signed distance. ElementalWallRules.crossed() compares
                // it with the previous value, which is null the first time a mob is seen.
                Double previous = wall.side.put(target.func_110124_au(), across);
                boolean crossing = ElementalWallRules.crossed(previous, across);
                Long next = wall.nextContact.get(target.func_110124_au());
                if (!ElementalWallRules.contactAllowed(crossing, across, next, now)) {
                    continue;
                }
                // The next damage is allowed 0.7 s after a crossing hit, or 1 s after an ordinary
                // contact.
                wall.nextContact.put(target.func_110124_au(),
                        now + (crossing ? 700L : 1000L));
                // Base damage is max(4, field_233823_f_ × 0.42 × power). It is ×4 for a fire
                // crossing or ×2.7 for an ice crossing, then ×(1 + 0.1×(rank-1)), and ×1.3 for
                // rune 2. With attribute 10, power 1 and rank 3, a fire crossing gives 4.2 × 4 ×
                // 1.2 = 20.16 before ActiveImpactResolver shapes it.
                double base = Math.max(4.0D, owner.func_233637_b_(
                        Attributes.field_233823_f_) * 0.42D * wall.power);
                double authored = base * (crossing ? (wall.fire ? 4.0D : 2.7D) : 1.0D)
                        * (1.0D + 0.10D * (wall.rank - 1)) * (wall.rune == 2 ? 1.3D : 1.0D);
                float damage = ActiveImpactResolver.damage(target, authored,
                        crossing
                                ? ActiveImpactResolver.Weight.HEAVY
                                : ActiveImpactResolver.Weight.PULSE);
                target.func_70097_a(magicDamage(owner, wall.fire
                        ? "talrara_fire_wall" : "talrara_ice_wall"), damage);
                if (wall.fire) {
                    target.func_70015_d(crossing ? 6 + wall.rank : 2 + wall.rank);
                } else {
                    target.func_195064_c(new EffectInstance(Effects.field_76421_d,
                            crossing ? 100 : 50, crossing && wall.rank >= 4 ? 4 : 2));
                }
                // Ice walls lose integrity only on crossings. At zero, until becomes now and the
                // mob loop ends, so the expiry check removes the wall on the owner's next tick.
                if (!wall.fire && crossing && --wall.integrity <= 0) {
                    wall.until = now;
                    particles(wall.world, ParticleTypes.field_197593_D,
                            wall.center, 42, wall.halfWidth * 0.45D);
                    wall.world.func_184133_a(null, new BlockPos(wall.center),
                            SoundEvents.field_187561_bM,
                            SoundCategory.PLAYERS,
                            1.1F,
                            0.65F);
                    break;
                }
            }
        }
        // Empty lists are removed, so WALLS holds only owners who have walls.
        if (walls.isEmpty()) {
            WALLS.remove(owner.func_110124_au());
        }
    }

    /**
     * Keeps the owner from passing through their own ice wall. If ElementalWallRules.blocksOwner()
     * rejects the move from the last safe position to the current one, the owner is put back at
     * the last safe position. Their velocity then keeps only its component along the wall, with
     * any upward part removed. Otherwise the current position becomes the new safe position.
     */
    private static void enforceOwnerIceCollision(ServerPlayerEntity owner,
            ElementalWall wall) {
        Vector3d current = owner.func_213303_ch();
        Vector3d previous = wall.ownerLastSafePosition == null
                ? current : wall.ownerLastSafePosition;
        Vector3d relative = current.func_178788_d(wall.center);
        double across = relative.func_72430_b(wall.normal);
        double signedAlong = relative.func_72430_b(wall.tangent);
        double previousAcross = previous.func_178788_d(wall.center)
                .func_72430_b(wall.normal);
        if (!ElementalWallRules.blocksOwner(previousAcross, across, signedAlong,
                relative.field_72448_b, wall.halfWidth)) {
            wall.ownerLastSafePosition = current;
            return;
        }

        owner.func_70634_a(previous.field_72450_a, previous.field_72448_b,
                previous.field_72449_c);
        Vector3d velocity = owner.func_213322_ci();
        double tangential = velocity.func_72430_b(wall.tangent);
        owner.func_213293_j(wall.tangent.field_72450_a * tangential,
                Math.min(0.0D, velocity.field_72448_b),
                wall.tangent.field_72449_c * tangential);
        owner.field_70133_I = true;
    }
    /**
     * Two phases per entry. Once until has passed, the ability's expiry payload runs and the entry
     * is removed. Otherwise the ability's pulse handler runs when nextPulse is reached, and each
     * handler reschedules nextPulse itself. copperPulse() and trapPulse() get the iterator so they
     * can remove their own entry. Abilities with no case here, such as blood pact and phantom
     * volley, keep their State only for onHurt lookups until expiry.
     */
    private static void updateEffects(ServerPlayerEntity player, long now) {
        EnumMap<ActiveMasteryDefinition, State> effects = EFFECTS.get(player.func_110124_au());
        if (effects == null) {
            return;
        }
        Iterator<Map.Entry<ActiveMasteryDefinition, State>> iterator = effects.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ActiveMasteryDefinition, State> entry = iterator.next();
            ActiveMasteryDefinition ability = entry.getKey();
            State state = entry.getValue();
            if (now >= state.until) {
                // A rune 2 dome releases its banked blocked-projectile value as a 6-block blast on
                // expiry.
                if (ability == ActiveMasteryDefinition.AEGIS_DOME
                        && state.rune == 2 && state.stored > 0.0D) {
                    blast(player, player.func_213303_ch(), state.stored,
                            6.0D, "talrara_aegis_retribution",
                            ActiveImpactResolver.Weight.HEAVY);
                }
                // Retribution releases at full strength without a shield on expiry, then starts
                // its cooldown here.
                if (ability == ActiveMasteryDefinition.RETRIBUTION_FIELD) {
                    releaseRetribution(player, state, 1.0D, false);
                    PassiveTreeData.get(player.func_184102_h())
                            .startActiveCooldown(player.func_110124_au(), ability, now,
                                    MasteryProgressData.get(player.func_184102_h())
                                            .activeCooldownMillis(player
                                                    .func_110124_au(), ability));
                }
                if (ability == ActiveMasteryDefinition.IRON_ANCHOR
                        && state.stored > 0.0D) {
                    grantStoredShield(player, state.stored, 0.24D, 140);
                }
                // Siege charge pays out on expiry only if the marked target is still loaded and
                // alive and something was stored.
                if (ability == ActiveMasteryDefinition.SIEGE_CHARGE
                        && state.target != null && state.stored > 0.0D) {
                    Entity target = player.func_71121_q().func_217461_a(state.target);
                    if (target instanceof LivingEntity && target.func_70089_S()) {
                        // The conversion rate is 0.22 + 0.07×rank (+0.16 rune 2), capped at 0.04 +
                        // 0.012×rank (+0.025 rune 2) of the target's effective max health. Rank 5
                        // rune 2 with 200 stored, against a 500-health mob: min(200 × 0.73, 500 ×
                        // 0.125) = min(146, 62.5) = 62.5.
                        double conversion = 0.22D + state.rank * 0.07D
                                + (state.rune == 2 ? 0.16D : 0.0D);
                        double maximumShare = 0.04D + state.rank * 0.012D
                                + (state.rune == 2 ? 0.025D : 0.0D);
                        LivingEntity living = (LivingEntity) target;
                        double authored = Math.min(state.stored * conversion,
                                ModMobDifficulty.effectiveMaximumHealth(living)
                                        * maximumShare);
                        living.func_70097_a(activeDamage(player, "talrara_siege_charge"),
                                ActiveImpactResolver.damage(living, authored,
                                        ActiveImpactResolver.Weight.FINISHER));
                        if (state.rune == 0) {
                            for (LivingEntity nearby : hostileLivingAt(
                                    player.func_71121_q(), living.func_213303_ch(),
                                    5.5D, 8)) {
                                // Rune 0 deals 35% of that to up to 8 other hostiles within 5.5
                                // blocks of the target.
                                if (nearby != living) {
                                    nearby.func_70097_a(
                                            activeDamage(player, "talrara_siege_shock"),
                                            ActiveImpactResolver.damage(nearby,
                                                    authored * 0.35D,
                                                    ActiveImpactResolver.Weight.CONTROL));
                                }
                            }
                        }
                        if (state.rune == 1) {
                            for (ServerPlayerEntity ally : clanmates(player, 10.0D, 4)) {
                                ally.func_195064_c(new EffectInstance(
                                        Effects.field_76420_g, 100, 0));
                            }
                        }
                        Vector3d impactPoint = target.func_213303_ch()
                                .func_72441_c(0.0D, target.func_213302_cg() * 0.45D, 0.0D);
                        techniqueVfx(player, TechniqueVfxKind.SIEGE_IMPACT,
                                impactPoint, impactPoint, 1050L);
                    }
                }
                if (ability == ActiveMasteryDefinition.TIME_FRACTURE) {
                    collapseTimeFracture(player, state, 0.55D);
                    PassiveTreeData.get(player.func_184102_h())
                            .startActiveCooldown(player.func_110124_au(), ability, now,
                                    MasteryProgressData.get(player.func_184102_h())
                                            .activeCooldownMillis(player
                                                    .func_110124_au(), ability));
                }
                iterator.remove();
                continue;
            }

            if (now < state.nextPulse) {
                continue;
            }
            if (ability == ActiveMasteryDefinition.AEGIS_DOME) {
                domePulse(player, state, now);
            } else if (ability == ActiveMasteryDefinition.CLOCKWORK_TURRET) {
                copperPulse(player, state, now, iterator);
            } else if (ability == ActiveMasteryDefinition.ALCHEMIST_CIRCLE) {
                alchemistPulse(player, state, now);
            } else if (ability == ActiveMasteryDefinition.WIND_BRIDGE) {
                windPulse(player, state, now);
            } else if (ability == ActiveMasteryDefinition.PREDATOR_TRAP) {
                trapPulse(player, state, now, iterator);
            } else if (ability == ActiveMasteryDefinition.MANA_RIFT) {
                riftPulse(player, state, now);
            } else if (ability == ActiveMasteryDefinition.TIME_FRACTURE) {
                timePulse(player, state, now);
            } else if (ability == ActiveMasteryDefinition.PHASE_RUN) {
                phasePulse(player, state, now);
            } else if (ability == ActiveMasteryDefinition.SIEGE_CHARGE) {
                siegePulse(player, state, now);
            } else if (ability == ActiveMasteryDefinition.RESCUE_BEACON) {
                beaconPulse(player, state, now);
            }
        }
        if (effects.isEmpty()) {
            EFFECTS.remove(player.func_110124_au());
        }
    }

    /**
     * Fires one of four strikes. strike runs 1..4 as charges goes 4..1; the gap after strikes 1
     * and 3 is 150 ms, and after strike 2 it is 200 ms. Targets are up to 12 entities that pass
     * validAbilityTarget(), nearest first, within the copper radius, so players can be hit where
     * validAbilityTarget() allows it.
     */
    private static void copperPulse(ServerPlayerEntity owner, State state, long now,
            Iterator<Map.Entry<ActiveMasteryDefinition, State>> iterator) {
        if (state.charges <= 0 || state.point == null) {
            iterator.remove();
            return;
        }
        int strike = 5 - state.charges;
        state.charges--;
        state.nextPulse = now + (strike == 1 || strike == 3 ? 150L : 200L);
        double radius = ReplacementTechniqueRules.copperRadius(state.rank);
        List<LivingEntity> targets = abilityTargetsAt(owner, state.point, radius, 12);
        double authored = Math.max(5.0D, owner.func_233637_b_(Attributes.field_233823_f_))
                * ReplacementTechniqueRules.copperDamageFactor(state.rank) * state.power;
        int struck = 0;
        for (LivingEntity target : targets) {
            target.func_70097_a(activeDamage(owner, "talrara_copper_thunder"),
                    ActiveImpactResolver.damage(target, authored,
                            ActiveImpactResolver.Weight.CONTROL));
            target.func_195064_c(new EffectInstance(Effects.field_76421_d,
                    ReplacementTechniqueRules.copperSlowTicks(state.rank),
                    BossClassifier.isBoss(target) ? 0 : state.rune == 0 && state.charges == 0 ? 2 : 1));
            // On rune 0's final strike (charges just reached 0), the slow amplifier rises and a
            // second effect is added.
            if (state.rune == 0 && state.charges == 0) {
                target.func_195064_c(new EffectInstance(Effects.field_76437_t,
                        50 + state.rank * 5, BossClassifier.isBoss(target) ? 0 : 1));
            }
            struck++;
        }
        // Rune 1 arcs to the nearest valid target just outside the radius, within 4 more blocks,
        // for 45% damage.
        if (state.rune == 1) {
            List<LivingEntity> chained = abilityTargetsAt(owner, state.point, radius + 4.0D, 16);
            chained.removeIf(candidate -> candidate.func_195048_a(state.point) <= radius * radius);
            if (!chained.isEmpty()) {
                LivingEntity target = chained.get(0);
                target.func_70097_a(activeDamage(owner, "talrara_copper_chain"),
                        ActiveImpactResolver.damage(target, authored * 0.45D,
                                ActiveImpactResolver.Weight.PULSE));
                target.func_195064_c(new EffectInstance(Effects.field_76421_d,
                        35 + state.rank * 4, 0));
            }
        }
        if (state.rune == 2) {
            state.stored += struck;
        }
        spawnCopperLightning(owner, state.point);
        if (state.charges == 0) {
            // Rune 2 turns the hits counted across all strikes into a shield: max health ×
            // min(0.14, 0.02 + 0.006×hits). Ten hits with 20 max health give 20 × 0.08 = 1.6, and
            // grantStoredShield() caps it again at 14%.
            if (state.rune == 2 && state.stored > 0.0D) {
                grantStoredShield(owner, owner.func_110138_aP() * Math.min(0.14D, 0.02D + state.stored * 0.006D), 0.14D, 100 + state.rank * 10);
            }
            iterator.remove();
        }
    }
    /**
     * Creates one bolt at the strike point and assigns it to the owner through func_204809_d; a
     * null result from the factory skips it.
     */
    private static void spawnCopperLightning(ServerPlayerEntity owner, Vector3d point) {
        LightningBoltEntity lightning = EntityType.field_200728_aG.func_200721_a(owner.func_71121_q());
        if (lightning == null) {
            return;
        }
        lightning.func_225653_b_(point.field_72450_a, point.field_72448_b, point.field_72449_c);
        lightning.func_204809_d(owner);
        lightning.func_233623_a_(true);
        owner.func_71121_q().func_217376_c(lightning);
    }
    /**
     * Every 100 ms, deletes hostile projectiles within radius + 0.75 of the owner; they are found
     * in the owner's box grown by radius. It also refreshes a 10-tick effect on up to 4 clanmates
     * within radius. Rune 2 banks max(4, field_233823_f_ × 0.8) per deleted projectile for the
     * expiry blast.
     */
    private static void domePulse(ServerPlayerEntity owner, State state, long now) {
        state.nextPulse = now + 100L;
        double radius = 4.5D + state.rank * 0.35D + (state.rune == 0 ? 1.8D : 0.0D);
        AxisAlignedBB box = owner.func_174813_aQ().func_186662_g(radius);
        for (ProjectileEntity projectile : owner.func_71121_q().func_175647_a(
                ProjectileEntity.class, box, value -> value.func_70089_S()
                        && hostileProjectile(owner, value))) {
            double distance = Math.sqrt(projectile.func_70068_e(owner));
            if (distance <= radius + 0.75D) {
                particles(owner.func_71121_q(), ParticleTypes.field_197623_p, projectile.func_213303_ch(),
                        8, 0.22D);
                if (state.rune == 2) {
                    state.stored += Math.max(4.0D, owner.func_233637_b_(Attributes.field_233823_f_) * 0.8D);
                }
                projectile.func_70106_y();
            }
        }
        for (ServerPlayerEntity ally : clanmates(owner, radius, 4)) {
            ally.func_195064_c(new EffectInstance(Effects.field_76444_x, 10,
                    state.rune == 1 ? 2 : state.rank >= 4 ? 1 : 0));
        }
    }
    /**
     * Siege charge and rescue beacon only keep a pulse rhythm; their work happens in onHurt,
     * rescueNearby() and expiry.
     */
    private static void siegePulse(ServerPlayerEntity owner, State state, long now) {
        state.nextPulse = now + 500L;
    }
    private static void beaconPulse(ServerPlayerEntity owner, State state, long now) {
        state.nextPulse = now + 650L;
    }

    /**
     * Once a second, cleanses the owner and up to 4 clanmates standing near the circle. Each loses
     * up to 2 harmful effects for rune 1, else up to 1 + rank/2. Every removed effect adds 1 to
     * stored, which strengthens the effects put on hostiles within 5.5 blocks; stored then drops
     * by 1 per pulse.
     */
    private static void alchemistPulse(ServerPlayerEntity owner, State state, long now) {
        state.nextPulse = now + 1000L;
        Vector3d center = state.point == null ? owner.func_213303_ch() : state.point;
        List<ServerPlayerEntity> protectedPlayers = clanmates(owner,
                state.rune == 0 ? 8.0D : 6.0D, 4);
        protectedPlayers.add(0, owner);
        for (ServerPlayerEntity ally : protectedPlayers) {
            // Squared distances: 64 is 8 blocks and 36 is 6, matching the clanmate search radius.
            // Clanmates are searched around the owner but filtered by distance to the circle.
            if (ally.func_213303_ch().func_72436_e(center) > (state.rune == 0 ? 64.0D : 36.0D)) {
                continue;
            }
            state.stored += removeHarmfulEffects(ally, state.rune == 1
                    ? 2 : 1 + state.rank / 2);
            if (state.rune == 1) {
                ally.func_70066_B();
            }
        }
        // The amplifier is 2 once 6 or more effects are banked, 1 with any banked or at rank 4+,
        // else 0. For example, stored 3 gives 1 here and also raises the second effect below.
        int poisonAmplifier = state.stored >= 6.0D ? 2 : state.stored > 0.0D ? 1 : state.rank >= 4 ? 1 : 0;
        for (LivingEntity target : hostileLivingAt(owner.func_71121_q(), center, 5.5D, 10)) {
            target.func_195064_c(new EffectInstance(Effects.field_76436_u, 60, poisonAmplifier));
            target.func_195064_c(new EffectInstance(Effects.field_76437_t, 60,
                    state.stored >= 3.0D ? 1 : 0));
            if (state.rune == 2 && state.stored >= 3.0D) {
                target.func_195064_c(new EffectInstance(Effects.field_82731_v,
                        50, state.rank >= 4 ? 1 : 0));
            }
        }
        state.stored = Math.max(0.0D, state.stored - 1.0D);
        particles(owner.func_71121_q(), ParticleTypes.field_197607_R, center, 14, 2.0D);
    }

    /**
     * Four times a second, adds a waypoint once the caster has moved 1.5 blocks (2.25 squared)
     * from the last one. It keeps the newest 18 (rune 2), 14 (rune 0) or 10, and sends a trail
     * visual at most every 700 ms. The owner and up to 4 clanmates within 24 blocks who stand
     * within 1.8 blocks of a waypoint get short effects. Rune 2 also affects up to 5 hostiles near
     * the caster that are near the route.
     */
    private static void windPulse(ServerPlayerEntity owner, State state, long now) {
        state.nextPulse = now + 250L;
        Vector3d current = owner.func_213303_ch();
        Vector3d previous = state.previous;
        if (state.previous == null || state.previous.func_72436_e(current) >= 2.25D) {
            state.route.add(current);
            state.previous = current;
            int maximumPoints = state.rune == 2 ? 18 : state.rune == 0 ? 14 : 10;
            while (state.route.size() > maximumPoints) {
                state.route.remove(0);
            }
            if (now >= state.nextVfx) {
                state.nextVfx = now + 700L;
                Vector3d start = previous == null ? current : previous;
                ProgressionNetwork.showAbilityVfx(owner.func_71121_q(),
                        ActiveMasteryDefinition.WIND_BRIDGE,
                        start,
                        current,
                        2200L,
                        1.0D,
                        -1,
                        owner.func_110124_au().getLeastSignificantBits() ^ now);
            }
        }
        List<ServerPlayerEntity> travelers = clanmates(owner, 24.0D, 4);
        travelers.add(0, owner);
        for (ServerPlayerEntity ally : travelers) {
            if (!nearRoute(ally.func_213303_ch(), state.route, 1.8D)) {
                continue;
            }
            ally.func_195064_c(new EffectInstance(Effects.field_204839_B, 30, 0));
            ally.func_195064_c(new EffectInstance(Effects.field_76424_c, 30,
                    state.rune == 1 || state.rank >= 4 ? 1 : 0));
            if (state.rune == 1) {
                ally.func_195064_c(new EffectInstance(Effects.field_76429_m, 30, 0));
            }
        }
        if (state.rune == 2) {
            for (LivingEntity target : hostileLivingAt(owner.func_71121_q(), current, 3.0D, 5)) {
                if (nearRoute(target.func_213303_ch(), state.route, 1.8D)) {
                    target.func_195064_c(new EffectInstance(Effects.field_76421_d, 35, 2));
                }
            }
        }
        particles(owner.func_71121_q(), ParticleTypes.field_197613_f,
                current.func_72441_c(0.0D, 0.15D, 0.0D), 6, 0.7D);
    }

    /**
     * Checks ten times a second for a hostile within 1.6 blocks of the trap point. The first one
     * found gets two effects (amplifier 127 on the first for non-bosses) and is marked
     * armor-broken for 5 + rank seconds. Non-bosses also have their horizontal velocity cleared
     * and upward motion removed. The entry is removed after triggering, so the trap works once.
     */
    private static void trapPulse(ServerPlayerEntity owner, State state, long now,
            Iterator<Map.Entry<ActiveMasteryDefinition, State>> iterator) {
        state.nextPulse = now + 100L;
        LivingEntity target = nearest(owner.func_71121_q(), state.point, 1.6D);
        if (target == null) {
            return;
        }
        target.func_195064_c(new EffectInstance(Effects.field_76421_d,
                100 + state.rank * 20, BossClassifier.isBoss(target) ? 2 : 127));
        target.func_195064_c(new EffectInstance(Effects.field_76437_t,
                100 + state.rank * 20, state.rank >= 4 ? 1 : 0));
        markArmorBroken(target, now, 5000L + state.rank * 1000L);
        if (!BossClassifier.isBoss(target)) {
            Vector3d velocity = target.func_213322_ci();
            target.func_213293_j(0.0D, Math.min(0.0D, velocity.field_72448_b), 0.0D);
            target.field_70133_I = true;
        }
        if (state.rune == 1) {
            target.func_195064_c(new EffectInstance(Effects.field_188423_x, 160, 0));
        }
        if (state.rune == 2) {
            target.func_70097_a(activeDamage(owner, "talrara_predator_trap"),
                    ActiveImpactResolver.damage(target, owner.func_233637_b_(
                            Attributes.field_233823_f_) * state.power,
                            ActiveImpactResolver.Weight.HEAVY));
        }
        particles(owner.func_71121_q(), ParticleTypes.field_197614_g, target.func_213303_ch(), 24, 0.7D);
        iterator.remove();
    }

    /**
     * Every 700 ms, hits the nearest hostile within 6 blocks of the rift. Magical damage by the
     * owner in onHurt feeds stored, which raises this pulse by stored/40, up to +200%, and then
     * decays to 70% each pulse. Stored 40 doubles the damage; 80 or more triples it.
     */
    private static void riftPulse(ServerPlayerEntity owner, State state, long now) {
        state.nextPulse = now + 700L;
        LivingEntity target = nearest(owner.func_71121_q(), state.point, 6.0D);
        if (target != null) {
            double authored = Math.max(3.0D, owner.func_233637_b_(
                    Attributes.field_233823_f_) * 0.35D) * state.power
                    * (1.0D + Math.min(2.0D, state.stored / 40.0D));
            target.func_70097_a(magicDamage(owner, "talrara_mana_rift"),
                    ActiveImpactResolver.damage(target,
                            authored * (state.rune == 2 ? 1.30D : 1.0D),
                            ActiveImpactResolver.Weight.PULSE));
            if (state.rune == 0 && !BossClassifier.isBoss(target)) {
                Vector3d pull = state.point.func_178788_d(target.func_213303_ch())
                        .func_72432_b().func_186678_a(0.35D);
                target.func_70024_g(pull.field_72450_a, 0.08D, pull.field_72449_c);
            }
            if (state.rune == 1 && isMagicModItem(owner.func_184614_ca())) {
                owner.func_195064_c(new EffectInstance(Effects.field_76444_x, 25, 0));
            }
        }
        state.stored *= 0.7D;
        particles(owner.func_71121_q(), ParticleTypes.field_197599_J, state.point, 18, 1.1D);
    }

    /**
     * Every 500 ms, affects hostiles in the rift and charges stored by max(1, field_233823_f_ ×
     * 0.055 × power) per target, capped at 14 × the attribute. With attribute 10 and power 1, each
     * target adds max(1, 0.55) = 1, up to 140. From rank 3 each pulse also cuts the owner's other
     * cooldowns by 350 ms. Rune 1 with a magic item in hand cuts those of up to 3 clanmates in the
     * radius by 180 ms.
     */
    private static void timePulse(ServerPlayerEntity owner, State state, long now) {
        state.nextPulse = now + 500L;
        double radius = 6.0D + state.rank * 0.4D + (state.rune == 0 ? 2.0D : 0.0D);
        List<LivingEntity> targets = hostileLivingAt(owner.func_71121_q(), state.point, radius,
                state.rune == 0 ? 18 : 12);
        for (LivingEntity target : targets) {
            target.func_195064_c(new EffectInstance(Effects.field_76421_d,
                    35, state.rank >= 4 ? 4 : 2));
        }
        double pulseValue = Math.max(1.0D, owner.func_233637_b_(
                Attributes.field_233823_f_) * 0.055D * state.power);
        state.stored = Math.min(owner.func_233637_b_(Attributes.field_233823_f_) * 14.0D,
                state.stored + targets.size() * pulseValue);
        if (state.rank >= 3) {
            PassiveTreeData.get(owner.func_184102_h()).reduceAllActiveCooldownsExcept(
                    owner.func_110124_au(), ActiveMasteryDefinition.TIME_FRACTURE, now, 350L);
        }
        if (state.rune == 1 && isMagicModItem(owner.func_184614_ca())) {
            for (ServerPlayerEntity ally : clanmates(owner, radius, 3)) {
                PassiveTreeData.get(owner.func_184102_h()).reduceAllActiveCooldownsExcept(
                        ally.func_110124_au(), ActiveMasteryDefinition.TIME_FRACTURE, now, 180L);
            }
        }
        particles(owner.func_71121_q(), ParticleTypes.field_239819_as_, state.point, 4, 1.2D);
    }

    /**
     * The damage base is the larger of field_233823_f_ × (0.40 + 0.08×rank) and stored × (0.55 +
     * 0.08×rank). It is multiplied by strength, and by 1.35 for rune 2, and applied to up to 16
     * hostiles. Rank 3, attribute 10 and stored 60 give max(6.4, 47.4) = 47.4; recast strength 1.0
     * keeps that, and expiry strength 0.55 gives about 26.
     */
    private static void collapseTimeFracture(ServerPlayerEntity owner, State state,
            double strength) {
        if (state.point == null) {
            return;
        }
        double radius = 6.0D + state.rank * 0.4D + (state.rune == 0 ? 2.0D : 0.0D);
        double base = Math.max(owner.func_233637_b_(Attributes.field_233823_f_)
                        * (0.40D + state.rank * 0.08D), state.stored * (0.55D + state.rank * 0.08D));
        for (LivingEntity target : hostileLivingAt(owner.func_71121_q(), state.point, radius, 16)) {
            double authored = base * strength * (state.rune == 2 ? 1.35D : 1.0D);
            target.func_70097_a(magicDamage(owner, "talrara_time_fracture"),
                    ActiveImpactResolver.damage(target, authored,
                            ActiveImpactResolver.Weight.HEAVY));
            target.func_195064_c(new EffectInstance(Effects.field_76421_d,
                    35 + state.rank * 8, state.rank >= 5 ? 9 : 5));
        }
        particles(owner.func_71121_q(), ParticleTypes.field_218419_B,
                state.point, 2, 0.15D);
        particles(owner.func_71121_q(), ParticleTypes.field_239819_as_,
                state.point, 22, radius * 0.25D);
        techniqueVfx(owner, TechniqueVfxKind.TIME_COLLAPSE,
                state.point, state.point, 1150L);
        owner.func_71121_q().func_184133_a(null, new BlockPos(state.point),
                SoundEvents.field_187534_aX, SoundCategory.PLAYERS, 1.0F, 0.55F);
    }

    /**
     * Every 100 ms, if the caster has moved more than about 0.42 blocks (0.18 squared), leaves
     * trail particles at the previous spot. From rank 3, or with rune 2, it also affects up to 4
     * hostiles there. Rune 2 trail damage hits every target in such a pulse, but nextVfx allows
     * such pulses at most once per 500 ms.
     */
    private static void phasePulse(ServerPlayerEntity owner, State state, long now) {
        state.nextPulse = now + 100L;
        Vector3d current = owner.func_213303_ch();
        if (state.previous != null && state.previous.func_72436_e(current) >= 0.18D) {
            particles(owner.func_71121_q(), ParticleTypes.field_239819_as_,
                    state.previous.func_72441_c(0.0D, 0.8D, 0.0D), 8, 0.25D);
            if (state.rank >= 3 || state.rune == 2) {
                for (LivingEntity target : hostileLivingAt(owner.func_71121_q(),
                        state.previous, state.rune == 0 ? 2.1D : 1.4D, 4)) {
                    target.func_195064_c(new EffectInstance(Effects.field_76421_d,
                            50, state.rank >= 5 ? 4 : 2));
                    if (state.rune == 2 && now >= state.nextVfx) {
                        target.func_70097_a(magicDamage(owner, "talrara_phase_trail"),
                                ActiveImpactResolver.damage(target, owner.func_233637_b_(
                                        Attributes.field_233823_f_) * 0.45D * state.power,
                                        ActiveImpactResolver.Weight.PULSE));
                    }
                }
            }
            if (state.rune == 2 && now >= state.nextVfx) {
                state.nextVfx = now + 500L;
            }
            if (state.rune == 1) {
                for (ServerPlayerEntity ally : clanmates(owner, 3.0D, 2)) {
                    ally.func_195064_c(new EffectInstance(Effects.field_76424_c, 25, 1));
                }
            }
            state.previous = current;
        }
    }
    /**
     * Handlers at higher priority run before this one, so their amount changes are already
     * included. The order matters: arrow rain damage is set first, then the dome may cancel or
     * scale ranged hits, and armor break adds 18%. Attacker-side techniques then multiply or
     * record the amount, and victim-side reductions follow in sequence, each seeing what the
     * previous left. Damage for which isSyntheticProgressionDamage is true does not spend or fill
     * attacker-side charges and stored values.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public void onHurt(LivingHurtEvent event) {
        long now = ProgressionClock.now();
        Entity direct = event.getSource().func_76364_f();
        // A refused rain arrow hit was already cancelled in applyArrowRainDamage(), so nothing
        // else runs.
        if (direct instanceof ArrowEntity
                && direct.getPersistentData().func_74767_n(ARROW_RAIN_TAG)) {
            if (!applyArrowRainDamage(event, (ArrowEntity) direct)) {
                return;
            }
        }
        if (event.getEntityLiving() instanceof ServerPlayerEntity) {
            double domeMultiplier = domeRangedDamageMultiplier(
                    (ServerPlayerEntity) event.getEntityLiving(), event.getSource(), now);
            // A result of 0 means a dome absorbed the hit completely; dragon breath gets 0.40
            // instead.
            if (domeMultiplier <= 0.0D) {
                event.setCanceled(true);
                return;
            } else if (domeMultiplier < 1.0D) {
                event.setAmount(event.getAmount() * (float) domeMultiplier);
            }
        }
        boolean synthetic = PassiveTreeEffects.isSyntheticProgressionDamage(event.getSource());
        // A lapsed mark is removed from persistent data; a value of 0 is left alone.
        long armorBreakUntil = event.getEntityLiving().getPersistentData()
                .func_74763_f(ARMOR_BREAK_UNTIL);
        if (armorBreakUntil > now) {
            event.setAmount(event.getAmount() * 1.18F);
        } else if (armorBreakUntil != 0L) {
            event.getEntityLiving().getPersistentData().func_82580_o(ARMOR_BREAK_UNTIL);
        }

        Entity sourceEntity = event.getSource().func_76346_g();
        if (sourceEntity instanceof ServerPlayerEntity) {
            ServerPlayerEntity attacker = (ServerPlayerEntity) sourceEntity;
            State pact = active(attacker, ActiveMasteryDefinition.BLOOD_PACT, now);
            // The pact multiplier is 1.30 + 0.10×rank, +0.35 for rune 2, and +0.45 more for rune 2
            // against a target at or below 25% health. Rank 3 rune 2 on a low target gives 2.40.
            // Each boosted hit spends a charge.
            if (!synthetic && pact != null && pact.charges > 0) {
                double pactMultiplier = 1.30D + pact.rank * 0.10D
                        + (pact.rune == 2 ? 0.35D : 0.0D);
                if (pact.rune == 2 && event.getEntityLiving()
                        .func_110143_aJ() <= event.getEntityLiving().func_110138_aP() * 0.25F) {
                    pactMultiplier += 0.45D;
                }
                event.setAmount(event.getAmount() * (float) pactMultiplier);
                pact.charges--;
            }
            State volley = active(attacker, ActiveMasteryDefinition.PHANTOM_VOLLEY, now);
            // A projectile hit on a hostile chains through the 6 (rune 0), 4 (rune 1) or 3
            // hostiles nearest the victim, skipping the victim if it is in that list. Each takes
            // 0.35 + 0.07×rank of this hit's current amount.
            if (!synthetic && volley != null && volley.charges > 0
                    && event.getSource().func_76352_a()
                    && isHostile(event.getEntityLiving())) {
                volley.charges--;
                int chainTargets = volley.rune == 0 ? 6 : volley.rune == 1 ? 4 : 3;
                for (LivingEntity secondary : hostileLivingAt(attacker.func_71121_q(),
                        event.getEntityLiving().func_213303_ch(), volley.rune == 0
                                ? 8.0D : 6.0D, chainTargets)) {
                    if (secondary != event.getEntityLiving()) {
                        secondary.func_70097_a(activeDamage(attacker, "talrara_phantom_volley"),
                                ActiveImpactResolver.damage(secondary, event.getAmount()
                                        * (0.35D + volley.rank * 0.07D),
                                        ActiveImpactResolver.Weight.CONTROL));
                        particles(attacker.func_71121_q(), ParticleTypes.field_239811_B_,
                                secondary.func_213303_ch().func_72441_c(0.0D,
                                        secondary.func_213302_cg() * 0.55D, 0.0D),
                                5, 0.18D);
                        if (volley.rune == 2) {
                            HEAL_LOCKS.put(secondary.func_110124_au(), now + 5000L);
                        }
                    }
                }
                if (volley.rune == 1) {
                    for (ServerPlayerEntity ally : clanmates(attacker, 8.0D, 3)) {
                        ally.func_195064_c(new EffectInstance(Effects.field_76424_c, 50, 0));
                    }
                }
            }
            State onslaught = active(attacker, ActiveMasteryDefinition.RELENTLESS_ONSLAUGHT, now);
            if (!synthetic && onslaught != null && onslaught.charges > 0) {
                String category = attackCategory(attacker.func_184614_ca(), event.getSource());
                // attackKinds.add returns false for a category already used, so repeating an
                // attack kind neither spends a charge nor gets the 1.12 + 0.04×rank bonus. When
                // the last charge goes, a blast of the boosted amount × (1.5 + 0.2×rank), ×1.45
                // for rune 2, hits hostiles within 6.5 blocks (rune 0) or 5.
                if (onslaught.attackKinds.add(category)) {
                    onslaught.lastAttack = category;
                    onslaught.charges--;
                    event.setAmount(event.getAmount() * (1.12F + onslaught.rank * 0.04F));
                    if (onslaught.charges == 0) {
                        blast(attacker, event.getEntityLiving().func_213303_ch(),
                                event.getAmount() * (1.50D + onslaught.rank * 0.20D)
                                        * (onslaught.rune == 2 ? 1.45D : 1.0D),
                                onslaught.rune == 0 ? 6.5D : 5.0D,
                                "talrara_onslaught",
                                ActiveImpactResolver.Weight.FINISHER);
                        if (onslaught.rune == 1) {
                            for (ServerPlayerEntity ally
                                    : clanmates(attacker, 8.0D, 4)) {
                                ally.func_195064_c(new EffectInstance(Effects.field_76420_g,
                                        100, 0));
                            }
                        }
                    }
                }
            }
            State shadow = active(attacker, ActiveMasteryDefinition.SHADOW_HUNT, now);
            // Only backstabs on the marked target count. The bonus is 1.35 + 0.10×rank (+0.35 rune
            // 2). The target also gets a heal lock of 6 s + 2 s per rank (+5 s rune 2), so rank 3
            // rune 2 blocks healing for 17 s. If charges remain and another hostile is within 8 +
            // rank blocks, the mark jumps to it and the attacker moves behind it. Otherwise the
            // hunt ends and an effect is removed from the attacker.
            if (shadow != null && shadow.charges > 0 && !synthetic
                    && event.getEntityLiving().func_110124_au().equals(shadow.target)
                    && isBehind(attacker, event.getEntityLiving())) {
                shadow.charges--;
                event.setAmount(event.getAmount() * (1.35F + shadow.rank * 0.10F
                        + (shadow.rune == 2 ? 0.35F : 0.0F)));
                event.getEntityLiving().func_195064_c(new EffectInstance(
                        Effects.field_82731_v, 80 + shadow.rank * 20, 1));
                HEAL_LOCKS.put(event.getEntityLiving().func_110124_au(),
                        now + 6000L + shadow.rank * 2000L
                                + (shadow.rune == 2 ? 5000L : 0L));
                LivingEntity next = nearestExcluding(attacker.func_71121_q(),
                        event.getEntityLiving().func_213303_ch(),
                        8.0D + shadow.rank, event.getEntityLiving().func_110124_au());
                if (shadow.charges > 0 && next != null) {
                    shadow.target = next.func_110124_au();
                    Vector3d behind = next.func_213303_ch().func_178788_d(
                            horizontal(next.func_70040_Z()).func_186678_a(1.35D));
                    if (safePosition(attacker, behind)) {
                        attacker.func_70634_a(behind.field_72450_a,
                                behind.field_72448_b, behind.field_72449_c);
                    }
                    next.func_195064_c(new EffectInstance(Effects.field_188423_x,
                            shadow.rune == 1 ? 170 : 50, 0));
                    ProgressionNetwork.showAbilityVfx(attacker.func_71121_q(),
                            ActiveMasteryDefinition.SHADOW_HUNT,
                            attacker.func_213303_ch(),
                            next.func_213303_ch(),
                            1250L, 1.0D, next.func_145782_y(),
                            attacker.func_110124_au().getLeastSignificantBits() ^ now);
                } else {
                    shadow.charges = 0;
                    attacker.func_195063_d(Effects.field_76441_p);
                }
            }
            State rift = active(attacker, ActiveMasteryDefinition.MANA_RIFT, now);
            // This stored value feeds riftPulse(); it adds the amount after the multipliers above.
            if (!synthetic && rift != null && PassiveTreeEffects.isMagical(event.getSource())) {
                rift.stored += event.getAmount();
            }
            State charge = active(attacker, ActiveMasteryDefinition.SIEGE_CHARGE, now);
            if (!synthetic && charge != null && charge.target != null
                    && charge.target.equals(event.getEntityLiving().func_110124_au())) {
                charge.stored += event.getAmount();
            }
            if (!synthetic) {
                // Clanmates' siege charges marking this same target also collect the damage.
                recordGroupSiegeDamage(attacker, event.getEntityLiving(), event.getAmount(), now);
            }
            State phase = active(attacker, ActiveMasteryDefinition.PHASE_RUN, now);
            // The first real hit during phase run returns the attacker to the run's start if
            // safePosition() accepts it, and ends the technique.
            if (phase != null && phase.charges > 0 && !synthetic) {
                phase.charges = 0;
                if (phase.point != null && safePosition(attacker, phase.point)) {
                    attacker.func_70634_a(phase.point.field_72450_a, phase.point.field_72448_b, phase.point.field_72449_c);
                }
                particles(attacker.func_71121_q(), ParticleTypes.field_239819_as_,
                        attacker.func_213303_ch(), 30, 0.75D);
                remove(attacker, ActiveMasteryDefinition.PHASE_RUN);
            }
        }
        if (event.getEntityLiving() instanceof ServerPlayerEntity) {
            ServerPlayerEntity victim = (ServerPlayerEntity) event.getEntityLiving();
            State dome = active(victim, ActiveMasteryDefinition.AEGIS_DOME, now);
            // Self-dome: ranged damage that got past domeRangedDamageMultiplier() is cut to 15% at
            // rank 4+, or 30% otherwise.
            if (dome != null && event.getSource().func_76352_a()) {
                event.setAmount(event.getAmount() * (dome.rank >= 4 ? 0.15F : 0.30F));
            }
            State anchor = active(victim, ActiveMasteryDefinition.IRON_ANCHOR, now);
            if (anchor != null) {
                // Iron anchor: with rune 0, a 10-damage hit stores 3.5 and lets 7.8 through; with
                // rune 2 it stores 5.5 and lets 6.8 through. The stored share uses the amount
                // before the cut.
                double storedShare = anchor.rune == 2 ? 0.55D : 0.35D;
                float receivedShare = anchor.rune == 0 ? 0.78F
                        : anchor.rune == 2 ? 0.68F : 0.72F;
                anchor.stored += event.getAmount() * storedShare;
                event.setAmount(event.getAmount() * receivedShare);
            }
            State retaliation = active(victim, ActiveMasteryDefinition.RETRIBUTION_FIELD, now);
            if (retaliation != null) {
                // Retribution stores 45% (62% for rune 2) of the hit and lets through 76% for rune
                // 0, or 82% otherwise.
                retaliation.stored += event.getAmount() * (retaliation.rune == 2 ? 0.62D : 0.45D);
                event.setAmount(event.getAmount() * (retaliation.rune == 0 ? 0.76F : 0.82F));
            }
            // Both run after the victim's own reductions, so clan protection and the rescue check
            // see the reduced amount.
            protectFromGroupTechniques(victim, event, now);
            rescueNearby(victim, event, now);
        }
    }

    /**
     * At HIGHEST priority, sets field_70172_ad to 0 on non-player targets hit by an arrow that a
     * server player owns.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRapidProjectileAttack(LivingAttackEvent event) {
        Entity direct = event.getSource().func_76364_f();
        if (!(direct instanceof AbstractArrowEntity)) {
            return;
        }
        Entity owner = ((AbstractArrowEntity) direct).func_234616_v_();
        if (owner instanceof ServerPlayerEntity
                && !(event.getEntityLiving() instanceof ServerPlayerEntity)) {
            event.getEntityLiving().field_70172_ad = 0;
        }
    }

    /**
     * Acts only on a hit at or above the victim's current health. It checks every online player
     * for a live beacon in the same world, within 16 + 4×rank blocks (+10 for rune 0), whose owner
     * shares a clan with the victim. The first match caps the hit, moves the victim to the beacon
     * point if safePosition() allows, applies rank-gated effects, spends the beacon and stops.
     */
    private static void rescueNearby(ServerPlayerEntity victim, LivingHurtEvent event, long now) {
        if (event.getAmount() < victim.func_110143_aJ()) {
            return;
        }
        for (ServerPlayerEntity owner : victim.func_184102_h().func_184103_al().func_181057_v()) {
            State beacon = active(owner, ActiveMasteryDefinition.RESCUE_BEACON, now);
            double radius = beacon == null ? 0.0D : 16.0D + beacon.rank * 4.0D;
            if (beacon != null && beacon.rune == 0) {
                radius += 10.0D;
            }
            if (owner.field_70170_p != victim.field_70170_p
                    || owner.func_70068_e(victim) > radius * radius) {
                continue;
            }
            if (beacon == null || beacon.charges <= 0 || beacon.point == null
                    || !sameClan(owner, victim)) {
                continue;
            }
            // Leaves the victim at 1 health, or takes nothing if they are already below 1.
            event.setAmount(Math.max(0.0F, victim.func_110143_aJ() - 1.0F));
            if (safePosition(victim, beacon.point)) {
                victim.func_70634_a(beacon.point.field_72450_a,
                        beacon.point.field_72448_b, beacon.point.field_72449_c);
            }
            if (beacon.rank >= 3) {
                victim.func_70066_B();
            }
            if (beacon.rank >= 2) {
                victim.func_195064_c(new EffectInstance(Effects.field_76444_x,
                        60 + beacon.rank * 10, beacon.rank >= 5 ? 2 : 1));
            }
            victim.func_195064_c(new EffectInstance(Effects.field_76429_m,
                    40 + beacon.rank * 20, beacon.rank >= 4 ? 2 : 1));
            if (beacon.rank >= 5) {
                victim.func_195064_c(new EffectInstance(Effects.field_76428_l, 80, 1));
            }
            if (beacon.rune == 2) {
                victim.func_70691_i(victim.func_110138_aP() * 0.12F);
                for (LivingEntity threat : hostileLivingAt(victim.func_71121_q(),
                        victim.func_213303_ch(), 4.0D, 6)) {
                    threat.func_195064_c(new EffectInstance(Effects.field_76421_d,
                            70, BossClassifier.isBoss(threat) ? 1 : 5));
                }
            }
            ProgressionNetwork.showAbilityVfx(victim.func_71121_q(),
                    ActiveMasteryDefinition.RESCUE_BEACON,
                    victim.func_213303_ch(),
                    victim.func_213303_ch(),
                    1250L,
                    1.15D,
                    victim.func_145782_y(),
                    victim.func_110124_au().getMostSignificantBits() ^ now);
            particles(victim.func_71121_q(), ParticleTypes.field_197604_O,
                    victim.func_213303_ch(), 18, 0.7D);
            beacon.charges = 0;
            return;
        }
    }
    /**
     * A live heal lock sets healing to zero, and a lapsed one is removed here. A blood pact caster
     * heals at 40% while the pact lasts, applied after the lock.
     */
    @SubscribeEvent
    public void onHeal(LivingHealEvent event) {
        long now = ProgressionClock.now();
        Long blockedUntil = HEAL_LOCKS.get(event.getEntityLiving().func_110124_au());
        if (blockedUntil != null) {
            if (now < blockedUntil) {
                event.setAmount(0.0F);
            } else {
                HEAL_LOCKS.remove(event.getEntityLiving().func_110124_au());
            }
        }
        if (event.getEntityLiving() instanceof ServerPlayerEntity) {
            State pact = active((ServerPlayerEntity) event.getEntityLiving(),
                    ActiveMasteryDefinition.BLOOD_PACT, now);
            if (pact != null) {
                event.setAmount(event.getAmount() * 0.40F);
            }
        }
    }
    /**
     * Iron anchor cancels every knockback event on the caster while it is active.
     */
    @SubscribeEvent
    public void onKnockback(LivingKnockBackEvent event) {
        if (!(event.getEntityLiving() instanceof ServerPlayerEntity)) {
            return;
        }
        ServerPlayerEntity player = (ServerPlayerEntity) event.getEntityLiving();
        if (active(player, ActiveMasteryDefinition.IRON_ANCHOR,
                ProgressionClock.now()) != null) {
            event.setCanceled(true);
        }
    }
    /**
     * Clears the dying entity's heal lock and, for players, any running execution chain. A hostile
     * killed by a player with a live pact, by non-synthetic damage, gives 2 charges up to 14. It
     * also extends the pact by 2 s, but never past 20 s from now: 19 s remaining becomes 20 s, not
     * 21.
     */
    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        HEAL_LOCKS.remove(event.getEntityLiving().func_110124_au());
        if (event.getEntityLiving() instanceof ServerPlayerEntity) {
            EXECUTION_DASHES.remove(event.getEntityLiving().func_110124_au());
        }
        if (PassiveTreeEffects.isSyntheticProgressionDamage(event.getSource())
                || !isHostile(event.getEntityLiving())) {
            return;
        }
        Entity killer = event.getSource().func_76346_g();
        if (!(killer instanceof ServerPlayerEntity)) {
            return;
        }
        State pact = active((ServerPlayerEntity) killer,
                ActiveMasteryDefinition.BLOOD_PACT, ProgressionClock.now());
        if (pact != null) {
            long now = ProgressionClock.now();
            pact.charges = Math.min(14, pact.charges + 2);
            pact.until = Math.min(now + 20000L, pact.until + 2000L);
        }
    }
    /**
     * Drops every per-player entry. removeArrowRain() is used instead of a plain remove so the
     * owner's tracked arrows are killed too.
     */
    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getPlayer().func_110124_au();
        EFFECTS.remove(id);
        SWAPS.remove(id);
        ANCHORS.remove(id);
        WALLS.remove(id);
        EXECUTION_DASHES.remove(id);
        removeArrowRain(id);
        HEAL_LOCKS.remove(id);
    }

    /**
     * Sends a mob close to the wall toward a point 2.2 blocks past one end and 1.4 blocks off the
     * plane on its current side. ElementalWallRules.endpointSign() picks the end from the mob's
     * position along the wall and its UUID bits. A new path order is issued when the chosen end
     * changes, or when the navigator's func_75500_f is true and 750 ms have passed since the last
     * order.
     */
    private static void redirectAroundWall(MobEntity mob, ElementalWall wall,
            double across, double signedAlong, long now) {
        double endSign = ElementalWallRules.endpointSign(signedAlong,
                mob.func_110124_au().getLeastSignificantBits());
        Double previousEndpoint = wall.routeEndpoint.get(mob.func_110124_au());
        boolean endpointChanged = previousEndpoint == null
                || previousEndpoint != endSign;
        long nextRefresh = wall.nextRouteRefresh.getOrDefault(
                mob.func_110124_au(), 0L);
        if (!endpointChanged && (!mob.func_70661_as().func_75500_f()
                || now < nextRefresh)) {
            return;
        }
        // A mob within 0.05 of the plane is treated as being on the positive-normal side.
        double side = Math.abs(across) < 0.05D
                ? 1.0D : Math.signum(across);
        Vector3d waypoint = wall.center
                .func_178787_e(wall.tangent.func_186678_a(endSign
                        * (wall.halfWidth + 2.2D)))
                .func_178787_e(wall.normal.func_186678_a(side * 1.4D));
        mob.func_70661_as().func_75492_a(waypoint.field_72450_a,
                mob.func_226278_cu_(), waypoint.field_72449_c, 1.15D);
        wall.routeEndpoint.put(mob.func_110124_au(), endSign);
        wall.nextRouteRefresh.put(mob.func_110124_au(), now + 750L);
    }

    /**
     * Shorthand overload using STRIKE weight.
     */
    private static void blast(ServerPlayerEntity owner, Vector3d center, double damage,
            double radius, String id) {
        blast(owner, center, damage, radius, id,
                ActiveImpactResolver.Weight.STRIKE);
    }
    /**
     * Damages up to 16 hostiles in a cube of half-size radius around center, nearest first, with
     * ActiveImpactResolver shaping the damage per target.
     */
    private static void blast(ServerPlayerEntity owner, Vector3d center,
            double damage, double radius, String id,
            ActiveImpactResolver.Weight weight) {
        for (LivingEntity target : hostileLivingAt(owner.func_71121_q(), center, radius, 16)) {
            target.func_70097_a(activeDamage(owner, id),
                    ActiveImpactResolver.damage(target, damage, weight));
        }
        particles(owner.func_71121_q(), ParticleTypes.field_197627_t, center, 8, radius * 0.25D);
        owner.func_71121_q().func_184133_a(null, new BlockPos(center),
                SoundEvents.field_187539_bB, SoundCategory.PLAYERS, 0.85F, 0.9F);
    }

    /**
     * Adds this hit to each other online clanmate in the same world, within 40 blocks of the
     * target (1600 squared), whose siege charge marks that target. onHurt already adds the hit to
     * the attacker's own charge, so without the owner == attacker skip it would be counted twice.
     */
    private static void recordGroupSiegeDamage(ServerPlayerEntity attacker,
            LivingEntity target, float damage, long now) {
        if (damage <= 0.0F || attacker.func_184102_h() == null) {
            return;
        }
        for (ServerPlayerEntity owner : attacker.func_184102_h().func_184103_al().func_181057_v()) {
            if (owner == attacker || owner.field_70170_p != attacker.field_70170_p
                    || owner.func_70068_e(target) > 1600.0D
                    || !sameClan(owner, attacker)) {
                continue;
            }
            State charge = active(owner, ActiveMasteryDefinition.SIEGE_CHARGE, now);
            if (charge != null && target.func_110124_au().equals(charge.target)) {
                charge.stored += damage;
            }
        }
    }
    /**
     * Loops over the victim's online clanmates in the same world. Per hit, at most one
     * interposition, one iron anchor and one dome share apply, in server list order, tracked by
     * the three flags. Every retribution field in range stores. Each owner takes at most enough of
     * the shared damage to leave them at 1 health.
     */
    private static void protectFromGroupTechniques(ServerPlayerEntity victim,
            LivingHurtEvent event, long now) {
        if (victim.func_184102_h() == null
                || PassiveTreeEffects.isSyntheticProgressionDamage(event.getSource())) {
            return;
        }
        boolean redirected = false;
        boolean anchored = false;
        boolean domeShared = false;
        for (ServerPlayerEntity owner : victim.func_184102_h().func_184103_al().func_181057_v()) {
            if (owner == victim || owner.field_70170_p != victim.field_70170_p
                    || !owner.func_70089_S() || !sameClan(owner, victim)) {
                continue;
            }
            double distance = owner.func_70068_e(victim);
            State interpose = active(owner, ActiveMasteryDefinition.INTERPOSITION, now);
            // Interposition triggers only on a lethal hit within 20 blocks (400 squared). The
            // victim is left at 1 health, and the interposer takes 70% (90% for rune 2) of the
            // original hit, capped at their health − 1. A living attacker gets an effect and,
            // unless a boss, is pushed away from the interposer.
            if (!redirected && interpose != null && interpose.charges > 0
                    && victim.func_110124_au().equals(interpose.target)
                    && distance <= 400.0D && event.getAmount() >= victim.func_110143_aJ()) {
                float intercepted = event.getAmount() * (interpose.rune == 2
                        ? 0.90F : 0.70F);
                event.setAmount(Math.max(0.0F, victim.func_110143_aJ() - 1.0F));
                interpose.charges = 0;
                owner.func_70097_a(new DamageSource("talrara_interposition"),
                        Math.min(intercepted, Math.max(0.0F, owner.func_110143_aJ() - 1.0F)));
                owner.func_195064_c(new EffectInstance(Effects.field_76429_m,
                        50, interpose.rank >= 4 ? 2 : 1));
                Entity threat = event.getSource().func_76346_g();
                if (threat instanceof LivingEntity) {
                    LivingEntity livingThreat = (LivingEntity) threat;
                    Vector3d push = horizontal(livingThreat.func_213303_ch()
                            .func_178788_d(owner.func_213303_ch()));
                    if (!BossClassifier.isBoss(livingThreat)) {
                        livingThreat.func_70024_g(push.field_72450_a * 0.9D,
                                0.28D, push.field_72449_c * 0.9D);
                    }
                    livingThreat.func_195064_c(new EffectInstance(Effects.field_76421_d,
                            30 + interpose.rank * 5,
                            BossClassifier.isBoss(livingThreat) ? 1 : 7));
                }
                redirected = true;
            }
            State anchor = active(owner, ActiveMasteryDefinition.IRON_ANCHOR, now);
            if (!anchored && anchor != null && distance <= 64.0D) {
                // The anchor share is 0.10 + 0.025×rank, +0.08 for rune 1, within 8 blocks; rank 4
                // rune 1 takes 28% of the hit. The full share is stored even when the owner's own
                // damage is capped.
                float share = event.getAmount() * (0.10F + anchor.rank * 0.025F
                        + (anchor.rune == 1 ? 0.08F : 0.0F));
                event.setAmount(Math.max(0.0F, event.getAmount() - share));
                anchor.stored += share;
                owner.func_70097_a(new DamageSource("talrara_iron_anchor"),
                        Math.min(share, Math.max(0.0F, owner.func_110143_aJ() - 1.0F)));
                anchored = true;
            }
            State retaliation = active(owner, ActiveMasteryDefinition.RETRIBUTION_FIELD, now);
            if (retaliation != null && distance <= 64.0D) {
                retaliation.stored += event.getAmount() * (0.12D
                        + retaliation.rank * 0.025D);
            }
            State dome = active(owner, ActiveMasteryDefinition.AEGIS_DOME, now);
            // The dome share uses radius 4.5 + 0.35×rank, without the rune 0 bonus. The victim
            // keeps 30% at rank 4+, or 45%, and the owner takes 0.12 + 0.02×rank of the amount
            // before the cut. At rank 4, 20 damage leaves 6 to the victim and 4 to the owner.
            if (!domeShared && dome != null && event.getSource().func_76352_a()
                    && distance <= Math.pow(4.5D + dome.rank * 0.35D, 2.0D)) {
                float original = event.getAmount();
                event.setAmount(original * (dome.rank >= 4 ? 0.30F : 0.45F));
                float shared = original * (0.12F + dome.rank * 0.02F);
                owner.func_70097_a(new DamageSource("talrara_aegis_share"),
                        Math.min(shared, Math.max(0.0F, owner.func_110143_aJ() - 1.0F)));
                domeShared = true;
            }
        }
    }
    /**
     * Blast of stored × (0.55 + 0.08×rank) × strength, ×1.35 for rune 2, over 9 blocks (rune 0) or
     * 7; rank 3, 50 stored and strength 0.75 give about 29.6. The recast path also returns 35% of
     * stored as a shield, up to 16% of max health. Rune 1 gives up to 4 clanmates 15% of stored,
     * up to 10% of their own max health.
     */
    private static void releaseRetribution(ServerPlayerEntity player, State state,
            double strength, boolean preserveShield) {
        if (state.stored > 0.0D) {
            blast(player, player.func_213303_ch(), state.stored
                    * (0.55D + state.rank * 0.08D) * strength
                    * (state.rune == 2 ? 1.35D : 1.0D),
                    state.rune == 0 ? 9.0D : 7.0D, "talrara_retribution",
                    ActiveImpactResolver.Weight.HEAVY);
        }
        if (preserveShield) {
            grantStoredShield(player, state.stored * 0.35D, 0.16D, 100);
        }
        if (state.rune == 1) {
            for (ServerPlayerEntity ally : clanmates(player, 8.0D, 4)) {
                grantStoredShield(ally, state.stored * 0.15D, 0.10D, 80);
            }
        }
        techniqueVfx(player, TechniqueVfxKind.RETRIBUTION,
                player.func_213303_ch(), player.func_213303_ch(), 1100L,
                state.rune == 0 ? 9.0D : 7.0D, 0L, -1);
    }
    /**
     * The shield is the stored value clamped to 0..maxHealth × maximumFraction, and a non-positive
     * result does nothing. It applies an effect for durationTicks with the ambient and particle
     * flags off, then sets func_110149_m to the larger of func_110139_bj and the amount, so a
     * larger existing value is never lowered.
     */
    private static void grantStoredShield(ServerPlayerEntity player, double stored,
            double maximumFraction, int durationTicks) {
        double amount = Math.min(Math.max(0.0D, stored),
                player.func_110138_aP() * maximumFraction);
        if (amount <= 0.0D) {
            return;
        }
        player.func_195064_c(new EffectInstance(Effects.field_76444_x,
                durationTicks, 0, false, false));
        player.func_110149_m((float) Math.max(player.func_110139_bj(), amount));
    }
    /**
     * Shared success return: plays a sound at the caster and reports APPLIED.
     */
    private static ActiveMasteryRuntime.Result applied(ServerPlayerEntity player) {
        player.func_71121_q().func_184133_a(null, player.func_233580_cy_(),
                SoundEvents.field_190021_aL, SoundCategory.PLAYERS, 0.55F, 1.15F);
        return ActiveMasteryRuntime.Result.APPLIED;
    }
    /**
     * Replaces any State already stored for the ability.
     */
    private static void put(ServerPlayerEntity player, ActiveMasteryDefinition ability,
            State state) {
        EFFECTS.computeIfAbsent(player.func_110124_au(),
                ignored -> new EnumMap<>(ActiveMasteryDefinition.class)).put(ability, state);
    }
    /**
     * Returns the State only while now < until. Expired entries can sit in EFFECTS until the
     * owner's next updateEffects(), and this filter hides them.
     */
    private static State active(ServerPlayerEntity player, ActiveMasteryDefinition ability, long now) {
        EnumMap<ActiveMasteryDefinition, State> map = EFFECTS.get(player.func_110124_au());
        State state = map == null ? null : map.get(ability);
        return state != null && now < state.until ? state : null;
    }
    /**
     * Searches a cube of half-size radius around the player, so corners up to radius×√3 away
     * count. It leaves out the player, entities for which func_70089_S is false and those for
     * which func_175149_v is true. Results are sorted nearest first and trimmed to maximum by
     * copying.
     */
    private static List<LivingEntity> hostileLiving(ServerPlayerEntity player,
            double radius, int maximum) {
        Vector3d center = player.func_213303_ch();
        List<LivingEntity> result = player.func_71121_q().func_175647_a(LivingEntity.class,
                new AxisAlignedBB(center.field_72450_a - radius, center.field_72448_b - radius,
                        center.field_72449_c - radius, center.field_72450_a + radius,
                        center.field_72448_b + radius, center.field_72449_c + radius),
                value -> value != player && value.func_70089_S() && !value.func_175149_v()
                        && (value instanceof IMob
                        || value.func_200600_R().func_220339_d() == EntityClassification.MONSTER));
        result.sort(Comparator.comparingDouble(value -> value.func_70092_e(
                center.field_72450_a, center.field_72448_b, center.field_72449_c)));
        return result.size() > maximum ? new ArrayList<>(result.subList(0, maximum)) : result;
    }
    /**
     * Same as hostileLiving(), around any point, using isHostile() as the filter.
     */
    private static List<LivingEntity> hostileLivingAt(ServerWorld world, Vector3d center,
            double radius, int maximum) {
        List<LivingEntity> result = world.func_175647_a(LivingEntity.class,
                new AxisAlignedBB(center.field_72450_a - radius, center.field_72448_b - radius,
                        center.field_72449_c - radius, center.field_72450_a + radius,
                        center.field_72448_b + radius, center.field_72449_c + radius),
                value -> value.func_70089_S() && !value.func_175149_v() && isHostile(value));
        result.sort(Comparator.comparingDouble(value -> value.func_70092_e(
                center.field_72450_a, center.field_72448_b, center.field_72449_c)));
        return result.size() > maximum ? new ArrayList<>(result.subList(0, maximum)) : result;
    }
    /**
     * Looks only at the 8 nearest hostiles in the cube, so when the excluded entity is among them
     * only 7 remain. Returns the closest of the others, or null.
     */
    private static LivingEntity nearestExcluding(ServerWorld world, Vector3d center,
            double radius, UUID excluded) {
        return hostileLivingAt(world, center, radius, 8).stream()
                .filter(target -> !target.func_110124_au().equals(excluded))
                .min(Comparator.comparingDouble(target -> target.func_213303_ch()
                        .func_72436_e(center)))
                .orElse(null);
    }
    /**
     * Nearest hostile in the cube around center, or null.
     */
    private static LivingEntity nearest(ServerWorld world, Vector3d center, double radius) {
        List<LivingEntity> values = hostileLivingAt(world, center, radius, 1);
        return values.isEmpty() ? null : values.get(0);
    }
    /**
     * Picks the living entity within range of the eyes and in line of sight whose eye direction
     * best matches the look vector. It must beat a cosine of 0.965, about 15 degrees off centre.
     * Candidates come from the player's box stretched along the look and grown by 2.5, and
     * anything closer than 0.2 is ignored. Alignment wins over distance: a far entity dead centre
     * beats a near one slightly off.
     */
    private static LivingEntity lookTarget(ServerPlayerEntity player, double range) {
        Vector3d eye = player.func_174824_e(1.0F);
        Vector3d look = player.func_70040_Z().func_72432_b();
        LivingEntity best = null;
        double bestScore = 0.965D;
        AxisAlignedBB box = player.func_174813_aQ().func_216361_a(look.func_186678_a(range))
                .func_186662_g(2.5D);
        for (LivingEntity target : player.func_71121_q().func_175647_a(LivingEntity.class, box,
                value -> value != player && value.func_70089_S() && !value.func_175149_v())) {
            Vector3d delta = target.func_174824_e(1.0F).func_178788_d(eye);
            double distance = delta.func_72433_c();
            if (distance < 0.2D || distance > range) {
                continue;
            }
            double score = look.func_72430_b(delta.func_186678_a(1.0D / distance));
            if (score > bestScore && hasLineOfSight(player, target)) {
                best = target;
                bestScore = score;
            }
        }
        return best;
    }
    /**
     * Returns other online members of the player's clan in the same world and within radius. It
     * stops at maximum in server list order, not by distance. A player without a clan gets an
     * empty mutable list, which callers may add to.
     */
    private static List<ServerPlayerEntity> clanmates(ServerPlayerEntity player,
            double radius, int maximum) {
        List<ServerPlayerEntity> result = new ArrayList<>();
        Clan clan = ClanManager.get(player.func_184102_h()).getClanOf(player.func_110124_au());
        if (clan == null) {
            return result;
        }
        for (ServerPlayerEntity candidate : player.func_184102_h().func_184103_al().func_181057_v()) {
            if (candidate != player && candidate.field_70170_p == player.field_70170_p
                    && candidate.func_70089_S() && clan.isMember(candidate.func_110124_au())
                    && candidate.func_70068_e(player) <= radius * radius) {
                result.add(candidate);
                if (result.size() >= maximum) {
                    break;
                }
            }
        }
        return result;
    }
    /**
     * Checks a rain arrow hit: the shooter must be a server player, the arrow must carry its
     * volley id, the target must pass validAbilityTarget(), the volley must still exist, and the
     * target must be under its hit cap. Any failure cancels the event, removes the arrow and
     * returns false. On success, the hit count rises, the event amount is replaced by the rain
     * formula, and field_70172_ad is capped at 2.
     */
    private static boolean applyArrowRainDamage(LivingHurtEvent event,
            ArrowEntity arrow) {
        Entity source = event.getSource().func_76346_g();
        if (!(source instanceof ServerPlayerEntity)
                || !arrow.getPersistentData().func_186855_b(ARROW_RAIN_VOLLEY)) {
            event.setCanceled(true);
            arrow.func_70106_y();
            return false;
        }
        ServerPlayerEntity owner = (ServerPlayerEntity) source;
        LivingEntity target = event.getEntityLiving();
        if (!validAbilityTarget(owner, target)) {
            event.setCanceled(true);
            arrow.func_70106_y();
            return false;
        }
        UUID volleyId = arrow.getPersistentData().func_186857_a(ARROW_RAIN_VOLLEY);
        ArrowVolley volley = ARROW_VOLLEYS.get(volleyId);
        if (volley == null) {
            event.setCanceled(true);
            arrow.func_70106_y();
            return false;
        }
        int previous = volley.hits.getOrDefault(target.func_110124_au(), 0);
        int maximum = ReplacementTechniqueRules.arrowHitCap(volley.rank, volley.rune,
                BossClassifier.isBoss(target));
        if (previous >= maximum) {
            event.setCanceled(true);
            arrow.func_70106_y();
            return false;
        }
        volley.hits.put(target.func_110124_au(), previous + 1);
        double diminishing = ReplacementTechniqueRules.arrowHitFalloff(previous);
        // The base is the weapon's full-speed projectile damage, floored at 4, ×
        // arrowDamageFactor(rank) × power × the falloff for this target's earlier hits. Rune 2
        // then multiplies by 0.82 and adds an effect.
        double authored = Math.max(4.0D, arrowRainWeaponDamage(owner))
                * ReplacementTechniqueRules.arrowDamageFactor(volley.rank)
                * volley.power * diminishing;
        if (volley.rune == 2) {
            authored *= 0.82D;
            target.func_195064_c(new EffectInstance(Effects.field_76421_d, 45 + volley.rank * 5,
                    BossClassifier.isBoss(target) ? 0 : 1));
        }
        event.setAmount(ActiveImpactResolver.damage(target, authored, ActiveImpactResolver.Weight.PULSE));
        target.field_70172_ad = Math.min(target.field_70172_ad, 2);
        arrow.field_70251_a = AbstractArrowEntity.PickupStatus.DISALLOWED;
        return true;
    }

    /**
     * Uses a bow or crossbow from the main hand, else the off-hand stack; with neither, it falls
     * back to the field_233823_f_ attribute. For a ranged weapon,
     * RangedWeaponBalanceRules.fullSpeedDamage() combines the balanced base damage, the weapon's
     * projectile velocity and its Enchantments.field_185309_u level.
     */
    private static double arrowRainWeaponDamage(ServerPlayerEntity owner) {
        ItemStack weapon = rangedWeapon(owner.func_184614_ca()) ? owner.func_184614_ca()
                : owner.func_184592_cb();
        if (!rangedWeapon(weapon)) {
            return owner.func_233637_b_(Attributes.field_233823_f_);
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(weapon.func_77973_b());
        boolean crossbow = weapon.func_77973_b() instanceof CrossbowItem;
        double base = GlobalItemBalanceRuntime.effectiveProjectileBaseDamage(weapon);
        double velocity = RangedWeaponBalanceRules.projectileVelocity(id, crossbow);
        int power = EnchantmentHelper.func_77506_a(Enchantments.field_185309_u, weapon);
        return RangedWeaponBalanceRules.fullSpeedDamage(base, velocity, power);
    }

    private static boolean rangedWeapon(ItemStack stack) {
        return stack != null && !stack.func_190926_b()
                && (stack.func_77973_b() instanceof BowItem
                        || stack.func_77973_b() instanceof CrossbowItem);
    }

    /**
     * Rejects null, the owner, entities for which func_70089_S is false and those for which
     * func_175149_v is true. Players are valid only when the server's func_71219_W is true and
     * they are not in the owner's clan; everything else must be hostile.
     */
    private static boolean validAbilityTarget(ServerPlayerEntity owner, LivingEntity target) {
        if (target == null || target == owner || !target.func_70089_S()
                || target.func_175149_v()) {
            return false;
        }
        if (target instanceof ServerPlayerEntity) {
            ServerPlayerEntity player = (ServerPlayerEntity) target;
            return owner.func_184102_h().func_71219_W()
                    && !sameClan(owner, player);
        }
        return isHostile(target);
    }

    /**
     * Cube search around center using validAbilityTarget(), nearest first, trimmed to maximum.
     */
    private static List<LivingEntity> abilityTargetsAt(ServerPlayerEntity owner,
            Vector3d center, double radius, int maximum) {
        List<LivingEntity> result = owner.func_71121_q().func_175647_a(
                LivingEntity.class,
                new AxisAlignedBB(center.field_72450_a - radius,
                        center.field_72448_b - radius,
                        center.field_72449_c - radius,
                        center.field_72450_a + radius,
                        center.field_72448_b + radius,
                        center.field_72449_c + radius),
                target -> validAbilityTarget(owner, target));
        result.sort(Comparator.comparingDouble(target -> target.func_195048_a(center)));
        return result.size() > maximum ? new ArrayList<>(result.subList(0, maximum)) : result;
    }

    /**
     * A point is usable when it passes the world's func_175723_af check, the dungeon movement rule
     * and the quest-region SPELLS protection; a null point fails.
     */
    private static boolean validAreaTarget(ServerPlayerEntity player, Vector3d point) {
        if (point == null) {
            return false;
        }
        BlockPos pos = new BlockPos(point);
        return player.func_71121_q().func_175723_af().func_177746_a(pos)
                && DungeonRunManager.allowsMovementDestination(
                        player.func_110124_au(), point.field_72450_a,
                        point.field_72448_b, point.field_72449_c)
                && !QuestRegionProtection.protectedFrom(player.field_70170_p, pos,
                        player, QuestRegion.Rule.SPELLS);
    }

    /**
     * Counts matching items across the main inventory list and stops as soon as count is reached.
     */
    private static boolean hasInMainInventory(ServerPlayerEntity player, Item item, int count) {
        int found = 0;
        for (ItemStack stack : player.field_71071_by.field_70462_a) {
            if (stack.func_77973_b() == item && (found += stack.func_190916_E()) >= count) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks first, so either the full count is taken across stacks or nothing is; then calls
     * func_70296_d on the inventory.
     */
    private static boolean consumeMainInventory(ServerPlayerEntity player, Item item, int count) {
        if (!hasInMainInventory(player, item, count)) {
            return false;
        }
        int remaining = count;
        for (ItemStack stack : player.field_71071_by.field_70462_a) {
            if (stack.func_77973_b() != item) {
                continue;
            }
            int taken = Math.min(remaining, stack.func_190916_E());
            stack.func_190918_g(taken);
            remaining -= taken;
            if (remaining == 0) {
                break;
            }
        }
        player.field_71071_by.func_70296_d();
        return true;
    }
    /**
     * Ray from eye to eye against block colliders, with fluids ignored; any block hit means no
     * sight.
     */
    private static boolean hasLineOfSight(ServerPlayerEntity player, LivingEntity target) {
        return player.field_70170_p.func_217299_a(new RayTraceContext(
                player.func_174824_e(1.0F), target.func_174824_e(1.0F),
                RayTraceContext.BlockMode.COLLIDER, RayTraceContext.FluidMode.NONE, player)).func_216346_c()
                == RayTraceResult.Type.MISS;
    }
    /**
     * True when the left player has a clan that contains the right player; a left player without a
     * clan shares a clan with no one.
     */
    private static boolean sameClan(ServerPlayerEntity left, ServerPlayerEntity right) {
        Clan clan = ClanManager.get(left.func_184102_h()).getClanOf(left.func_110124_au());
        return clan != null && clan.isMember(right.func_110124_au());
    }
    /**
     * Scans every inventory slot, taking items as it goes, and returns true only if the full count
     * was taken.
     */
    private static boolean consume(ServerPlayerEntity player, Item item, int count) {
        int remaining = count;
        for (int slot = 0; slot < player.field_71071_by.func_70302_i_() && remaining > 0; slot++) {
            ItemStack stack = player.field_71071_by.func_70301_a(slot);
            if (stack.func_77973_b() == item) {
                int take = Math.min(remaining, stack.func_190916_E());
                stack.func_190918_g(take);
                remaining -= take;
            }
        }
        if (remaining == 0) {
            player.field_71071_by.func_70296_d();
            return true;
        }
        return false;
    }
    private static boolean has(ServerPlayerEntity player, Item item, int count) {
        int found = 0;
        for (int slot = 0; slot < player.field_71071_by.func_70302_i_(); slot++) {
            ItemStack stack = player.field_71071_by.func_70301_a(slot);
            if (stack.func_77973_b() == item && (found += stack.func_190916_E()) >= count) {
                return true;
            }
        }
        return false;
    }
    /**
     * Point distance blocks from the feet along the normalized look vector.
     */
    private static Vector3d lookPoint(ServerPlayerEntity player, double distance) {
        return player.func_213303_ch().func_178787_e(player.func_70040_Z().func_72432_b().func_186678_a(distance));
    }

    /**
     * Ray-casts from the eyes along the look for distance blocks. A block hit is lifted 1.5
     * blocks; a miss uses a point distance blocks along the flat facing, or +z when the facing is
     * vertical, raised by 2. The candidate is then dropped onto the ground with a 12-block search.
     * With nothing found beneath, the raised candidate is returned.
     */
    private static Vector3d groundLookPoint(ServerPlayerEntity player, double distance) {
        Vector3d eye = player.func_174824_e(1.0F);
        Vector3d look = player.func_70040_Z().func_72432_b();
        RayTraceResult hit = player.field_70170_p.func_217299_a(new RayTraceContext(
                eye, eye.func_178787_e(look.func_186678_a(distance)),
                RayTraceContext.BlockMode.COLLIDER,
                RayTraceContext.FluidMode.NONE,
                player));
        Vector3d candidate;
        if (hit.func_216346_c() == RayTraceResult.Type.BLOCK) {
            candidate = hit.func_216347_e().func_72441_c(0.0D, 1.5D, 0.0D);
        } else {
            Vector3d flat = horizontal(look);
            if (flat.func_189985_c() < 0.0001D) {
                flat = new Vector3d(0.0D, 0.0D, 1.0D);
            }
            candidate = player.func_213303_ch()
                    .func_178787_e(flat.func_186678_a(distance))
                    .func_72441_c(0.0D, 2.0D, 0.0D);
        }
        return groundSurface(player.func_71121_q(), candidate, 12);
    }

    /**
     * Hit location of the first block collider along the look within distance, or null on a miss.
     */
    private static Vector3d grappleBlockPoint(ServerPlayerEntity player, double distance) {
        Vector3d eye = player.func_174824_e(1.0F);
        RayTraceResult hit = player.field_70170_p.func_217299_a(new RayTraceContext(
                eye, eye.func_178787_e(player.func_70040_Z().func_72432_b()
                        .func_186678_a(distance)),
                RayTraceContext.BlockMode.COLLIDER,
                RayTraceContext.FluidMode.NONE,
                player));
        return hit.func_216346_c() == RayTraceResult.Type.BLOCK
                ? hit.func_216347_e() : null;
    }

    /**
     * Same three checks as validAreaTarget(), for a hook point that is not null.
     */
    private static boolean canGrappleToward(ServerPlayerEntity player, Vector3d point) {
        BlockPos pos = new BlockPos(point);
        return player.field_70170_p.func_175723_af().func_177746_a(pos)
                && DungeonRunManager.allowsMovementDestination(
                        player.func_110124_au(), point.field_72450_a,
                        point.field_72448_b, point.field_72449_c)
                && !QuestRegionProtection.protectedFrom(player.field_70170_p, pos,
                        player, QuestRegion.Rule.SPELLS);
    }
    /**
     * Flattens to the x–z plane and normalizes. A near-vertical input returns the zero vector,
     * which callers detect by its squared length.
     */
    private static Vector3d horizontal(Vector3d vector) {
        Vector3d result = new Vector3d(vector.field_72450_a, 0.0D, vector.field_72449_c);
        return result.func_189985_c() < 0.0001D ? Vector3d.field_186680_a : result.func_72432_b();
    }
    /**
     * A destination passes only when it passes the world's func_175723_af check, the dungeon
     * movement rule and the quest-region SPELLS protection. The player's bounding box, shifted to
     * the point, must also pass func_226665_a__.
     */
    private static boolean safePosition(ServerPlayerEntity player, Vector3d point) {
        BlockPos pos = new BlockPos(point);
        if (!player.field_70170_p.func_175723_af().func_177746_a(pos)) {
            return false;
        }
        if (!DungeonRunManager.allowsMovementDestination(
                player.func_110124_au(), point.field_72450_a,
                point.field_72448_b, point.field_72449_c)
                || QuestRegionProtection.protectedFrom(player.field_70170_p, pos,
                        player, QuestRegion.Rule.SPELLS)) {
            return false;
        }
        return player.field_70170_p.func_226665_a__(player, player.func_174813_aQ()
                .func_72317_d(point.field_72450_a - player.func_226277_ct_(),
                        point.field_72448_b - player.func_226278_cu_(),
                        point.field_72449_c - player.func_226281_cx_()));
    }
    /**
     * Any projectile not shot by the owner or a clanmate counts, including projectiles with no
     * owner or a non-player owner.
     */
    private static boolean hostileProjectile(ServerPlayerEntity owner, ProjectileEntity projectile) {
        Entity projectileOwner = projectile.func_234616_v_();
        return projectileOwner != owner
                && (!(projectileOwner instanceof ServerPlayerEntity)
                || !sameClan(owner, (ServerPlayerEntity) projectileOwner));
    }

    /**
     * For a ranged threat, finds the first online dome owner in the victim's world who is the
     * victim or a clanmate, is not the attacker or the attacker's clanmate, and stands within the
     * dome radius (with the rune 0 bonus) of the victim. It removes the direct entity if it is
     * live and differs from the attacker, banks rune 2 value, and returns 0 to cancel the hit, or
     * 0.40 for dragon breath.
     */
    private static double domeRangedDamageMultiplier(ServerPlayerEntity victim,
            DamageSource source, long now) {
        if (!isDomeRangedThreat(source) || victim.func_184102_h() == null) {
            return 1.0D;
        }
        Entity attacker = source.func_76346_g();
        for (ServerPlayerEntity owner : victim.func_184102_h()
                .func_184103_al().func_181057_v()) {
            State dome = active(owner, ActiveMasteryDefinition.AEGIS_DOME, now);
            if (dome == null || owner.field_70170_p != victim.field_70170_p
                    || owner != victim && !sameClan(owner, victim)) {
                continue;
            }
            if (attacker == owner
                    || attacker instanceof ServerPlayerEntity
                    && sameClan(owner, (ServerPlayerEntity) attacker)) {
                continue;
            }

            double radius = 4.5D + dome.rank * 0.35D
                    + (dome.rune == 0 ? 1.8D : 0.0D);
            if (owner.func_70068_e(victim) > radius * radius) {
                continue;
            }
            Entity direct = source.func_76364_f();
            if (direct != null && direct != attacker && direct.func_70089_S()) {
                direct.func_70106_y();
            }
            particles(owner.func_71121_q(), ParticleTypes.field_197623_p,
                    victim.func_213303_ch().func_72441_c(0.0D,
                            victim.func_213302_cg() * 0.55D, 0.0D), 10, 0.28D);
            if (dome.rune == 2) {
                dome.stored += Math.max(4.0D, owner.func_233637_b_(
                        Attributes.field_233823_f_) * 0.8D);
            }
            return isDragonBreath(source) ? 0.40D : 0.0D;
        }
        return 1.0D;
    }

    /**
     * A source counts as ranged when func_76352_a is true, when the direct entity is a projectile
     * or differs from the attacker, or when its lower-cased id contains one of the listed
     * fragments.
     */
    private static boolean isDomeRangedThreat(DamageSource source) {
        if (source == null) {
            return false;
        }
        Entity direct = source.func_76364_f();
        Entity attacker = source.func_76346_g();
        if (source.func_76352_a() || direct instanceof ProjectileEntity) {
            return true;
        }
        if (direct != null && direct != attacker) {
            return true;
        }
        String id = source.func_76355_l().toLowerCase(Locale.ROOT);
        return id.contains("arrow") || id.contains("projectile")
                || id.contains("fireball") || id.contains("dragon_fire")
                || id.contains("dragon_ice")
                || id.contains("dragon_lightning")
                || id.contains("breath");
    }

    /**
     * Matches damage ids by substring only.
     */
    private static boolean isDragonBreath(DamageSource source) {
        if (source == null) {
            return false;
        }
        String id = source.func_76355_l().toLowerCase(Locale.ROOT);
        return id.contains("dragon_fire") || id.contains("dragon_ice")
                || id.contains("dragon_lightning") || id.contains("dragon_breath")
                || id.contains("dragonbreath");
    }
    /**
     * Only exact registry ids are immune: one mob type to fire walls and two to ice walls.
     */
    private static boolean elementImmune(LivingEntity target, boolean fire) {
        if (target == null || target.func_200600_R().getRegistryName() == null) {
            return false;
        }
        String id = target.func_200600_R().getRegistryName().toString();
        return fire ? "iceandfire:fire_dragon".equals(id)
                : "iceandfire:ice_dragon".equals(id) || "mowziesmobs:frostmaw".equals(id);
    }
    /**
     * Hostile means an IMob or a MONSTER classification; null is not hostile.
     */
    private static boolean isHostile(LivingEntity entity) {
        return entity != null && (entity instanceof IMob
                || entity.func_200600_R().func_220339_d() == EntityClassification.MONSTER);
    }
    private static LivingEntity nearestHostile(ServerWorld world,
            Vector3d center, double radius) {
        return nearest(world, center, radius);
    }
    /**
     * True when the target faces away from the attacker by more than about 110 degrees (dot below
     * −0.35). Zero-length flat vectors, such as an attacker directly overhead, never count.
     */
    private static boolean isBehind(LivingEntity attacker, LivingEntity target) {
        Vector3d towardAttacker = horizontal(attacker.func_213303_ch().func_178788_d(target.func_213303_ch()));
        Vector3d targetFacing = horizontal(target.func_70040_Z());
        return towardAttacker.func_189985_c() > 0.001D && targetFacing.func_189985_c() > 0.001D
                && targetFacing.func_72430_b(towardAttacker) < -0.35D;
    }
    /**
     * Tests only the stored waypoints, not the lines between them; waypoints are at least 1.5
     * blocks apart, and both callers use radius 1.8.
     */
    private static boolean nearRoute(Vector3d point, List<Vector3d> route, double radius) {
        if (point == null || route == null || route.isEmpty()) {
            return false;
        }
        double maximum = radius * radius;
        for (Vector3d waypoint : route) {
            if (waypoint.func_72436_e(point) <= maximum) {
                return true;
            }
        }
        return false;
    }
    /**
     * The loop removes effects while it runs, so it walks a copy. Only removals that func_195063_d
     * reports as true count toward maximum.
     */
    private static int removeHarmfulEffects(ServerPlayerEntity player, int maximum) {
        int removed = 0;
        for (EffectInstance effect : new ArrayList<>(player.func_70651_bq())) {
            if (removed >= Math.max(0, maximum)) {
                break;
            }
            if (effect.func_188419_a().func_220303_e() == EffectType.HARMFUL
                    && player.func_195063_d(effect.func_188419_a())) {
                removed++;
            }
        }
        return removed;
    }
    /**
     * Stores the expiry clock time under ARMOR_BREAK_UNTIL, saturated by safeAdd. A new mark
     * overwrites the old one even if the old one was longer.
     */
    private static void markArmorBroken(LivingEntity target, long now, long duration) {
        if (target == null) {
            return;
        }
        target.getPersistentData().func_74772_a(ARMOR_BREAK_UNTIL,
                safeAdd(now, Math.max(0L, duration)));
    }
    /**
     * Needs at least two armor items outside the minecraft namespace and a func_70658_aO value of
     * at least 12.
     */
    private static boolean heavyModArmor(ServerPlayerEntity player) {
        int moddedPieces = 0;
        for (ItemStack stack : player.func_184193_aE()) {
            if (!stack.func_190926_b() && stack.func_77973_b().getRegistryName() != null
                    && !"minecraft".equals(stack.func_77973_b().getRegistryName().func_110624_b())) {
                moddedPieces++;
            }
        }
        return moddedPieces >= 2 && player.func_70658_aO() >= 12;
    }
    /**
     * An item from any of the four listed namespaces counts as a magic item.
     */
    private static boolean isMagicModItem(ItemStack stack) {
        return itemNamespace(stack, "ars_nouveau") || itemNamespace(stack, "bloodmagic")
                || itemNamespace(stack, "irons_spellbooks")
                || itemNamespace(stack, "electroblobswizardry");
    }
    private static boolean itemNamespace(ItemStack stack, String namespace) {
        return stack != null && !stack.func_190926_b() && stack.func_77973_b().getRegistryName() != null
                && namespace.equals(stack.func_77973_b().getRegistryName().func_110624_b());
    }
    private static void remove(ServerPlayerEntity player, ActiveMasteryDefinition ability) {
        EnumMap<ActiveMasteryDefinition, State> map = EFFECTS.get(player.func_110124_au());
        if (map == null) {
            return;
        }
        map.remove(ability);
        if (map.isEmpty()) {
            EFFECTS.remove(player.func_110124_au());
        }
    }
    private static DamageSource activeDamage(ServerPlayerEntity player, String id) {
        return new EntityDamageSource(id, player);
    }
    private static DamageSource magicDamage(ServerPlayerEntity player, String id) {
        return new EntityDamageSource(id, player).func_82726_p();
    }
    /**
     * Onslaught category: projectile and magic sources take precedence over the held item. After
     * that the item path is matched by substring, so a path containing pickaxe counts as axe; any
     * other held item is blade.
     */
    private static String attackCategory(ItemStack stack, DamageSource source) {
        if (source.func_76352_a()) {
            return "projectile";
        }
        if (PassiveTreeEffects.isMagical(source)) {
            return "magic";
        }
        if (stack.func_190926_b() || stack.func_77973_b().getRegistryName() == null) {
            return "unarmed";
        }
        String path = stack.func_77973_b().getRegistryName().func_110623_a();
        if (path.contains("axe")) {
            return "axe";
        }
        if (path.contains("spear") || path.contains("lance")) {
            return "spear";
        }
        if (path.contains("hammer") || path.contains("mace")) {
            return "hammer";
        }
        return "blade";
    }
    /**
     * Milliseconds to game ticks at 50 ms each, with at least 1 tick: 1250 ms gives 25, and 20 ms
     * gives 1.
     */
    private static int ticks(long millis) {
        return (int) Math.max(1L, Math.min(Integer.MAX_VALUE, millis / 50L));
    }
    /**
     * Saturates at Long.MAX_VALUE instead of overflowing when right is large, so now +
     * Long.MAX_VALUE stays at Long.MAX_VALUE.
     */
    private static long safeAdd(long left, long right) {
        return Long.MAX_VALUE - left < right ? Long.MAX_VALUE : left + right;
    }
    /**
     * Particles centred one block above the player's feet.
     */
    private static void burst(ServerPlayerEntity player, IParticleData particle, double radius, int count) {
        particles(player.func_71121_q(), particle, player.func_213303_ch()
                .func_72441_c(0.0D, 1.0D, 0.0D), count, radius);
    }

    private static void techniqueVfx(ServerPlayerEntity player,
            TechniqueVfxKind kind, Vector3d from, Vector3d to, long durationMillis) {
        techniqueVfx(player, kind, from, to, durationMillis, 1.0D, 0L, -1);
    }

    /**
     * The seed mixes the player UUID, the world's game time, the kind's network id, both endpoints
     * and the delay, so calls with the same inputs in the same tick yield the same seed.
     */
    private static void techniqueVfx(ServerPlayerEntity player,
            TechniqueVfxKind kind, Vector3d from, Vector3d to, long durationMillis,
            double scale, long delayMillis, int anchorEntityId) {
        long seed = player.func_110124_au().getMostSignificantBits()
                ^ player.func_110124_au().getLeastSignificantBits()
                ^ player.func_71121_q().func_82737_E() * 0x9E3779B97F4A7C15L
                ^ kind.networkId * 0xC2B2AE3D27D4EB4FL
                ^ Double.doubleToLongBits(from.field_72450_a + from.field_72448_b * 17.0D
                        + from.field_72449_c * 31.0D)
                ^ Double.doubleToLongBits(to.field_72450_a * 43.0D + to.field_72448_b * 59.0D
                        + to.field_72449_c * 71.0D)
                ^ delayMillis * 0x165667B19E3779F9L;
        ProgressionNetwork.showTechniqueVfx(player.func_71121_q(), kind, from, to,
                durationMillis, seed, scale, delayMillis, anchorEntityId);
    }

    /**
     * Vertical spread is 60% of the horizontal spread, and speed is fixed at 0.02.
     */
    private static void particles(ServerWorld world, IParticleData particle, Vector3d point,
            int count, double spread) {
        world.func_195598_a(particle, point.field_72450_a, point.field_72448_b,
                point.field_72449_c, count, spread, spread * 0.6D, spread, 0.02D);
    }
}
