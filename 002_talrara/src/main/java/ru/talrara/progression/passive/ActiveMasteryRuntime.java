/*
 * Runs the server side of the active mastery abilities. activate first checks the player and spell
 * protection, and hands abilities with a network id of 24 or more to AdvancedActiveRuntime. For
 * the rest it either applies an instant effect or stores a timed EffectState per player and
 * ability in EFFECTS. The Forge handlers then read those states: onHurt scales damage dealt and
 * taken, onFall handles landings, onBlockBreak spends tool charges, and onPlayerTick drives
 * counter dashes, trails, echoes, delayed pulses and expiry. Per-player maps are keyed by player
 * UUID and emptied by clear on logout, dimension change or death.
 */
package ru.talrara.progression.passive;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.monster.MonsterEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.entity.projectile.ProjectileEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.potion.EffectInstance;
import net.minecraft.potion.EffectType;
import net.minecraft.potion.Effects;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.util.SoundEvents;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceContext;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.talrara.auth.AuthNetwork;
import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;
import ru.talrara.questregion.QuestRegion;
import ru.talrara.questregion.QuestRegionProtection;

/**
 * Has no instance fields: the handlers are instance methods so an instance can be registered on
 * the event bus, while they and the static entry points all read and write the same static maps
 * that activate fills.
 */
public final class ActiveMasteryRuntime {
   /**
    * Outcome of activate. In this class's switch PRIMED comes only from BATTLE_CRY, which arms a
    * counter instead of acting at once. NO_TARGET means no hostile matched. NO_RESOURCE means no
    * iron or suitable food was found. NO_ITEM means the held item failed its check. INVALID_STATE
    * covers failed player checks, spell-protected positions, the out-of-combat gate and the
    * LAST_STAND health gate.
    */
   public static enum Result {
      APPLIED,
      PRIMED,
      INVALID_STATE,
      NO_TARGET,
      NO_RESOURCE,
      NO_ITEM;
   }

   private static final long OUT_OF_COMBAT_MILLIS = 8000L;
   /**
    * Each movement ability has its own fixed modifier id. applySpeed removes the old modifier
    * before adding a new one, so a recast replaces rather than stacks. removeSpeed strips exactly
    * that ability's modifier. speedId maps HOLD_THE_LINE, FORCED_MARCH, DISENGAGE and TRAILBLAZER
    * to these ids.
    */
   private static final UUID HOLD_SPEED_ID = UUID.fromString("3ce88656-2e29-431e-a323-9710c0c27bee");
   private static final UUID MARCH_SPEED_ID = UUID.fromString("bd3aeae7-41d5-4161-8897-28181bebf4e9");
   private static final UUID DISENGAGE_SPEED_ID = UUID.fromString("c0c2d5ba-3b10-4bb2-bc48-6904c885734b");
   private static final UUID TRAIL_SPEED_ID = UUID.fromString("13ac27a5-9260-4862-be68-b3ccae4d8ce3");
   /**
    * Timed states as one EnumMap per player UUID, with at most one state per ability. putEffect
    * overwrites any earlier state for the same ability. removeEffect drops the inner map once it
    * is empty, so a missing entry means the player has no stored ability.
    */
   private static final Map<UUID, EnumMap<ActiveMasteryDefinition, ActiveMasteryRuntime.EffectState>> EFFECTS = new HashMap<>();
   /**
    * Time of the last hit a player dealt or took, written by tagCombat from onHurt. outOfCombat
    * treats a missing entry, or one at least 8000 ms old, as out of combat.
    */
   private static final Map<UUID, Long> LAST_COMBAT = new HashMap<>();
   /**
    * Time the combat packet was last sent for each player; tagCombat reads it so it can skip sends
    * that come within 500 ms of the previous one.
    */
   private static final Map<UUID, Long> LAST_COMBAT_SYNC = new HashMap<>();
   /**
    * At most one pending WAR_STOMP aftershock per player, so a second stomp inside 900 ms replaces
    * the unfired one. onPlayerTick removes the entry before applying it, so it fires once.
    */
   private static final Map<UUID, ActiveMasteryRuntime.DelayedPulse> DELAYED_PULSES = new HashMap<>();
   /**
    * Pending follow-up push for WIND_LEAP, due 650 ms after the leap and consumed once by
    * onPlayerTick, whether or not the push can be applied.
    */
   private static final Map<UUID, ActiveMasteryRuntime.DelayedPulse> DELAYED_WIND = new HashMap<>();
   /**
    * Latest magical hit each player dealt, stored with its final amount after all of onHurt's
    * multipliers. ARCANE_NOVA reads it through recentMagicHit, which ignores and deletes entries
    * older than 12000 ms.
    */
   private static final Map<UUID, ActiveMasteryRuntime.MagicHit> LAST_MAGIC_HIT = new HashMap<>();
   /**
    * Breadcrumb points of a player's own TRAILBLAZER cast. The entry is deleted when that player's
    * TRAILBLAZER state is removed, or when updateTrail sees the trail's until has passed.
    */
   private static final Map<UUID, ActiveMasteryRuntime.TrailState> TRAILS = new HashMap<>();
   /**
    * Delayed extra hits queued by ARCANE_FOCUS rune 0 in onHurt, at most three per player, fired
    * in order by processMagicEchoes.
    */
   private static final Map<UUID, ArrayDeque<ActiveMasteryRuntime.MagicEcho>> MAGIC_ECHOES = new HashMap<>();
   /**
    * Counter dash in progress for a player. It is started by the BATTLE_CRY counter in onHurt and
    * advanced one step per tick by updateCounterDash until it arrives or is cut off.
    */
   private static final Map<UUID, ActiveMasteryRuntime.CounterDash> COUNTER_DASHES = new HashMap<>();

   /**
    * Short form with rank 1 and the ability's own duration as the override. Because that override
    * is used whenever it is not negative, the rune duration in the long form only applies here
    * when ability.durationMillis is negative.
    */
   public static Result activate(
      ServerPlayerEntity player, ActiveMasteryDefinition ability, long nowMillis, int totalPowerBps, int runeVariant
   ) {
      return activate(
         player,
         ability,
         nowMillis,
         totalPowerBps,
         runeVariant,
         1,
         ability == null ? 0L : ability.durationMillis
      );
   }

   public static Result activate(
      ServerPlayerEntity player, ActiveMasteryDefinition ability, long nowMillis, int totalPowerBps, int runeVariant, int abilityRank, long durationOverrideMillis
   ) {
      // Every rejection returns before any map or inventory is touched, so a refused cast leaves
      // no partial state behind.
      if (player == null || ability == null || !player.func_70089_S() || player.func_175149_v()) {
         return Result.INVALID_STATE;
      }
      // Casting while standing at a position that protects the SPELLS rule is refused the same
      // way.
      if (QuestRegionProtection.protectedFrom(player.field_70170_p, player.func_233580_cy_(), player, QuestRegion.Rule.SPELLS)) {
         return Result.INVALID_STATE;
      }
      // power is the multiplier derived from the build's total basis points. scaledBonus,
      // scaledFraction and defensiveMultiplier treat it as at least 1. The WAR_STOMP damage, the
      // ARCANE_NOVA damage and the TRAVELERS_SECOND_WIND heal multiply by it directly.
      double power = BuildPowerBudget.multiplierFromTotalBps(totalPowerBps);
      // Newer abilities are handled by the advanced runtime
      if (ability.networkId >= 24) {
         return AdvancedActiveRuntime.activate(player, ability, nowMillis, power, runeVariant, abilityRank, durationOverrideMillis);
      }
      RuneDefinition rune = RuneDefinition.get(ability, runeVariant);
      // An override of 0 or more wins; otherwise the rune's duration, or the ability's when no
      // rune exists. saturatingAdd keeps until from wrapping negative: now 1000 with a duration of
      // Long.MAX_VALUE gives Long.MAX_VALUE.
      long duration = durationOverrideMillis >= 0L ? durationOverrideMillis : (rune == null ? ability.durationMillis : rune.durationMillis());
      ActiveMasteryRuntime.EffectState state = new ActiveMasteryRuntime.EffectState(saturatingAdd(nowMillis, duration), power, runeVariant);
      // Rank is clamped to 1..5, so 0 acts as 1 and 9 as 5. Every rank threshold below, such as
      // rank >= 4, relies on this range.
      state.rank = Math.max(1, Math.min(5, abilityRank));
      // The default label sits in the middle of the switch. Java still matches the labelled cases
      // written after it, so only abilities with no case label fall to default, which just stores
      // the state.
      switch (ability) {
         case ARCANE_FOCUS:
            // Charges count the magical hits boosted in onHurt: rune 1 gives 5, rune 2 gives 1,
            // others 3, plus (rank - 1) / 2 in integer division. For example, rune 0 at rank 5
            // gives 3 + 2 = 5.
            state.charges = (runeVariant == 1 ? 5 : (runeVariant == 2 ? 1 : 3)) + (state.rank - 1) / 2;
            putEffect(player, ability, state);
            return Result.APPLIED;
         case BATTLE_CRY:
            // BATTLE_CRY is armed, not applied. until becomes the readiness window and charges 0
            // marks it as waiting for an incoming hit. onHurt later sets charges to 1 and restarts
            // until with the response window.
            state.until = saturatingAdd(nowMillis, CounterLungeRules.readyMillis(state.rank));
            state.charges = 0;
            putEffect(player, ability, state);
            player.func_71121_q()
               .func_184133_a(
                  null,
                  player.func_233580_cy_(),
                  SoundEvents.field_187725_r,
                  net.minecraft.util.SoundCategory.PLAYERS,
                  0.65F,
                  1.25F
               );
            player.func_71121_q()
               .func_195598_a(net.minecraft.particles.ParticleTypes.field_197614_g, player.func_226277_ct_(), player.func_226278_cu_() + player.func_213302_cg() * 0.55, player.func_226281_cx_(), 5, 0.25, 0.35, 0.25, 0.03);
            return Result.PRIMED;
         case ARROW_RAIN:
            // ARROW_RAIN is resolved entirely by AdvancedActiveRuntime; nothing is stored in
            // EFFECTS here.
            return AdvancedActiveRuntime.arrowRain(player, nowMillis, power, runeVariant, state.rank);
         case FORCED_MARCH:
         case TRAILBLAZER:
            // Both movement buffs are refused within 8000 ms of the player's last tagged hit.
            if (!outOfCombat(player, nowMillis)) {
               return Result.INVALID_STATE;
            }
            // The single charge lets onHurt scale one incoming hit by 0.55 instead of ending the
            // march.
            if (ability == ActiveMasteryDefinition.FORCED_MARCH && runeVariant == 2) {
               state.charges = 1;
            }
            putEffect(player, ability, state);
            // applySpeed must follow putEffect because it reads the stored power through active.
            // Called before the put, it would fall back to a power of 1.
            applySpeed(player, ability);
            if (ability == ActiveMasteryDefinition.FORCED_MARCH && runeVariant == 0) {
               // Rune 0 shares the march with up to 4 clanmates within 8 blocks. Their copies end
               // within 10 s or at the caster's until, whichever is earlier, use 0.7 of the power,
               // and keep rank 1.
               for (ServerPlayerEntity ally : nearbyClanmates(player, 8.0, 4)) {
                  ActiveMasteryRuntime.EffectState shared = new ActiveMasteryRuntime.EffectState(
                     Math.min(state.until, nowMillis + 10000L), power * 0.7, runeVariant
                  );
                  putEffect(ally, ability, shared);
                  applySpeed(ally, ability);
               }
            }
            if (ability == ActiveMasteryDefinition.TRAILBLAZER) {
               // Effect length in ticks is duration / 50 with a floor of 80, so 6000 ms gives 120
               // ticks and 2000 ms still gives 80.
               player.func_195064_c(new EffectInstance(Effects.field_76430_j, (int)Math.max(80L, duration / 50L), 0));
               // The trail starts with the caster's current position as its first point;
               // updateTrail adds further points as the caster moves.
               TRAILS.put(player.func_110124_au(), new ActiveMasteryRuntime.TrailState(state.until, power, runeVariant, player.func_213303_ch()));
            }
            return Result.APPLIED;
         case ASSAULT_LUNGE:
            {
               // When the player looks nearly straight up or down, the horizontal part is near
               // zero and is left unnormalized, so the forward push is tiny while the vertical
               // term still applies.
               Vector3d look = player.func_70040_Z();
               Vector3d horizontal = new Vector3d(look.field_72450_a, 0.0, look.field_72449_c);
               if (horizontal.func_189985_c() > 1.0E-4) {
                  horizontal = horizontal.func_72432_b();
               }
               // Rune 1 lunges further, 1.75 against 1.15 for rune 2 and 1.25 otherwise. It costs
               // 4% of the current func_110143_aJ but never sets it below 1: 15 becomes 14.4, and
               // 1.02 becomes 1.
               boolean bloodRush = runeVariant == 1;
               double blink = bloodRush ? 1.75 : (runeVariant == 2 ? 1.15 : 1.25);
               if (bloodRush) {
                  player.func_70606_j(Math.max(1.0F, player.func_110143_aJ() - player.func_110143_aJ() * 0.04F));
               }
               player.func_70024_g(horizontal.field_72450_a * blink, bloodRush ? 0.24 : 0.18, horizontal.field_72449_c * blink);
               // Rune 2 wards the caster and up to 2 clanmates within 6 blocks. With power 1 the
               // fractions are 0.06 and 0.05, below the caps of 0.1 and 0.08.
               if (runeVariant == 2) {
                  applyAbsorptionWard(player, scaledFraction(0.06, power, 0.1), 80);
                  for (ServerPlayerEntity ally : nearbyClanmates(player, 6.0, 2)) {
                     applyAbsorptionWard(ally, scaledFraction(0.05, power, 0.08), 80);
                  }
               }
               player.field_70133_I = true;
               // The stored state lets onHurt boost one later direct melee hit on a non-player,
               // then remove it.
               putEffect(player, ability, state);
               return Result.APPLIED;
            }
         case HOLD_THE_LINE:
            putEffect(player, ability, state);
            applySpeed(player, ability);
            // Clanmates within 7 blocks, up to 4, get field_76429_m for 100 ticks. The amplifier
            // is 1 when the caster wears at least three armor pieces from the listed namespaces.
            for (ServerPlayerEntity ally : nearbyClanmates(player, 7.0, 4)) {
               ally.func_195064_c(new EffectInstance(Effects.field_76429_m, 100, wearsModArmor(player) ? 1 : 0));
            }
            return Result.APPLIED;
         case WAR_STOMP:
            {
               // Radius and cap grow with rank: rank 3 searches 5.5 + 1.65 = 7.15 blocks around
               // the player's box and keeps the 16 nearest hostiles.
               List<MonsterEntity> targets = nearestHostiles(player, 5.5 + state.rank * 0.55, 10 + state.rank * 2);
               if (runeVariant == 1) {
                  // Rune 1 keeps only targets whose horizontal direction has a dot product of at
                  // least 0.84 with the look direction, which is roughly a 65 degree cone to
                  // either side.
                  targets.removeIf(hostile -> !inFront(player, hostile, 0.84));
               }
               if (targets.isEmpty()) {
                  return Result.NO_TARGET;
               }
               double totalImpact = 0.0;
               for (MonsterEntity target : targets) {
                  // Example: attack value 10 gives max(5, 5.2) = 5.2. Then 5.2 × power 1.2 ×
                  // rank-3 factor 1.32 × rune-1 factor 1.22 ≈ 10.05, before ActiveImpactResolver
                  // weighs it as CONTROL for bosses and HEAVY otherwise.
                  double authored = Math.max(5.0, player.func_233637_b_(Attributes.field_233823_f_) * 0.52)
                     * power
                     * (1.0 + 0.16 * (state.rank - 1))
                     * (runeVariant == 1 ? 1.22 : 1.0);
                  float impact = ActiveImpactResolver.damage(
                     target, authored, BossClassifier.isBoss(target) ? ActiveImpactResolver.Weight.CONTROL : ActiveImpactResolver.Weight.HEAVY
                  );
                  target.func_70097_a(new EntityDamageSource("talrara_war_stomp", player), impact);
                  totalImpact += impact;
                  // Bosses get the two effects instead of any push. Rune 0 pulls others toward the
                  // player by 18% of their offset, while runes 1 and 2 call func_233627_a_ with
                  // strength 0.65 or 1.1.
                  if (BossClassifier.isBoss(target)) {
                     target.func_195064_c(new EffectInstance(Effects.field_76437_t, 100 + state.rank * 20, state.rank >= 5 ? 1 : 0));
                     target.func_195064_c(new EffectInstance(Effects.field_188423_x, 80, 0));
                  } else if (runeVariant == 0) {
                     target.func_70024_g(
                        (player.func_226277_ct_() - target.func_226277_ct_()) * 0.18,
                        0.08,
                        (player.func_226281_cx_() - target.func_226281_cx_()) * 0.18
                     );
                  } else {
                     target.func_233627_a_(
                        runeVariant == 1 ? 0.65F : 1.1F,
                        player.func_226277_ct_() - target.func_226277_ct_(),
                        player.func_226281_cx_() - target.func_226281_cx_()
                     );
                  }
                  target.func_195064_c(new EffectInstance(Effects.field_76421_d, runeVariant == 1 ? 100 : 60, runeVariant == 1 ? 1 : 0));
                  if (runeVariant == 1) {
                     target.func_195064_c(new EffectInstance(Effects.field_76437_t, 80, 0));
                  }
               }
               // Ward fraction from target count and dealt impact, capped at 0.18. Four targets
               // dealing 40 in total against a func_110138_aP of 20 give 0.025 + 0.048 + 0.03 =
               // 0.103.
               double ward = Math.min(0.18, 0.025 + targets.size() * 0.012 + totalImpact / Math.max(1.0, player.func_110138_aP()) * 0.015);
               applyAbsorptionWard(player, ward, 100 + state.rank * 20);
               // From rank 4, up to 3 clanmates within 6 blocks get 45% of the caster's ward
               // fraction, capped at 0.08.
               if (state.rank >= 4) {
                  for (ServerPlayerEntity ally : nearbyClanmates(player, 6.0, 3)) {
                     applyAbsorptionWard(ally, Math.min(0.08, ward * 0.45), 100);
                  }
               }
               // Rune 2, or rank 4 and above, schedules an aftershock 900 ms later. onPlayerTick
               // resolves it around the player's position at that time.
               if (runeVariant == 2 || state.rank >= 4) {
                  DELAYED_PULSES.put(
                     player.func_110124_au(), new ActiveMasteryRuntime.DelayedPulse(ability, nowMillis + 900L, power, runeVariant, state.rank)
                  );
               }
               return Result.APPLIED;
            }
         default:
            putEffect(player, ability, state);
            return Result.APPLIED;
         case ARCANE_STEP:
            // Step range is 9 blocks for rune 0, 6 for rune 1 and 7 for rune 2. arcaneStep returns
            // false when less than one block is clear, which is reported as NO_TARGET.
            if (!arcaneStep(player, runeVariant == 0 ? 9.0 : (runeVariant == 1 ? 6.0 : 7.0))) {
               return Result.NO_TARGET;
            }
            if (runeVariant == 1) {
               player.func_195064_c(new EffectInstance(Effects.field_76444_x, 100, 0));
            }
            if (runeVariant == 2) {
               for (MonsterEntity target : nearestHostiles(player, 4.0, 6)) {
                  target.func_195064_c(new EffectInstance(Effects.field_76421_d, 80, 1));
               }
            }
            return Result.APPLIED;
         case PERFECT_GUARD:
            putEffect(player, ability, state);
            return Result.APPLIED;
         case SPELL_MIRROR:
            putEffect(player, ability, state);
            return Result.APPLIED;
         case TRAVELERS_SECOND_WIND:
            {
               if (!outOfCombat(player, nowMillis)) {
                  return Result.INVALID_STATE;
               }
               // With rune 1 only food from the listed namespaces is accepted; other runes fall
               // back to the first edible stack.
               int foodSlot = findFoodSlot(player, runeVariant == 1);
               if (foodSlot < 0) {
                  return Result.NO_RESOURCE;
               }
               ItemStack ration = player.field_71071_by.func_70301_a(foodSlot);
               // The meal's namespace is read before one item is removed, because shrinking the
               // last item can leave the stack empty and itemFrom would then return false.
               boolean modMeal = itemFrom(ration, "farmersdelight", "pamhc2foodcore");
               ration.func_190918_g(1);
               // The clanmate list is copied so the caster can be appended: up to 4 clanmates
               // within 8 blocks plus the caster all receive the rest.
               List<ServerPlayerEntity> resting = new ArrayList<>(nearbyClanmates(player, 8.0, 4));
               resting.add(player);
               for (ServerPlayerEntity ally : resting) {
                  ally.func_70066_B();
                  // Heals 8% of func_110138_aP times power, or 12% when rune 1 is used with a
                  // namespace meal. With power 1.2 and a value of 20 that is 1.92 or 2.88.
                  ally.func_70691_i(
                     ally.func_110138_aP() * (float)((modMeal && runeVariant == 1 ? 0.12 : 0.08) * power)
                  );
                  ally.func_71024_bL().func_75122_a(modMeal ? 6 : 4, 0.6F);
                  if (modMeal) {
                     ally.func_195064_c(new EffectInstance(Effects.field_76428_l, 100, 0));
                  }
                  if (runeVariant == 2 || state.rank >= 4) {
                     ally.func_195063_d(Effects.field_76436_u);
                     ally.func_195063_d(Effects.field_82731_v);
                     ally.func_195063_d(Effects.field_76437_t);
                     ally.func_195063_d(Effects.field_76419_f);
                  }
                  if (state.rank >= 2) {
                     applyAbsorptionWard(ally, 0.025 * state.rank, 160);
                  }
                  if (state.rank >= 5) {
                     ally.func_195064_c(new EffectInstance(Effects.field_76424_c, 300, 1));
                  }
               }
               // From rank 3, every other active cooldown of the caster is reduced by 2000 + rank
               // × 1000 ms, which is 5000 ms at rank 3. The snapshot is only resent when at least
               // one cooldown changed.
               if (state.rank >= 3
                  && PassiveTreeData.get(player.func_184102_h())
                        .reduceAllActiveCooldownsExcept(
                           player.func_110124_au(), ability, nowMillis, 2000L + state.rank * 1000L
                        )
                     > 0) {
                  ProgressionNetwork.syncSnapshot(player);
               }
               player.field_71071_by.func_70296_d();
               return Result.APPLIED;
            }
         case LAST_STAND:
            {
               // Usable only at low health: with func_110138_aP of 20, func_110143_aJ must be 7 or
               // less.
               if (player.func_110143_aJ() > player.func_110138_aP() * 0.35F) {
                  return Result.INVALID_STATE;
               }
               ServerPlayerEntity warded = player;
               // Rune 1 wards whoever has the lowest health ratio among the caster and up to 4
               // clanmates within 10 blocks; ties keep the earlier candidate.
               if (runeVariant == 1) {
                  for (ServerPlayerEntity ally : nearbyClanmates(player, 10.0, 4)) {
                     if (ally.func_110143_aJ() / ally.func_110138_aP() < warded.func_110143_aJ() / warded.func_110138_aP()) {
                        warded = ally;
                     }
                  }
               }
               // Rune 0 gives 0.16, rune 1 gives 0.13 and rune 2 gives 0.09, each scaled and
               // capped at 0.22. Rune 0 lasts 140 ticks, the others 200.
               applyAbsorptionWard(warded, scaledFraction(runeVariant == 0 ? 0.16 : (runeVariant == 1 ? 0.13 : 0.09), power, 0.22), runeVariant == 0 ? 140 : 200);
               if (runeVariant == 2) {
                  player.func_195064_c(new EffectInstance(Effects.field_76428_l, 120, 1));
               }
               // The effect is only shown when the ward went to a clanmate. Its length is clamped
               // to 1250..10000 ms, and the seed mixes the caster's UUID bits with the cast time.
               if (warded != player) {
                  ProgressionNetwork.showAbilityVfx(
                     player.func_71121_q(),
                     ability,
                     warded.func_213303_ch(),
                     warded.func_213303_ch(),
                     Math.min(10000L, Math.max(1250L, duration)),
                     1.0,
                     warded.func_145782_y(),
                     player.func_110124_au().getMostSignificantBits() ^ nowMillis
                  );
               }
               return Result.APPLIED;
            }
         case WIND_LEAP:
            {
               Vector3d look = player.func_70040_Z();
               Vector3d horizontal = new Vector3d(look.field_72450_a, 0.0, look.field_72449_c);
               if (horizontal.func_189985_c() > 1.0E-4) {
                  horizontal = horizontal.func_72432_b();
               }
               // Rune 2 leaps flattest and farthest (1.5 horizontal, 0.42 up), rune 1 highest
               // (0.8, 0.72), and rune 0 in between (1.05, 0.62).
               double horizontalPower = runeVariant == 2 ? 1.5 : (runeVariant == 1 ? 0.8 : 1.05);
               double verticalPower = runeVariant == 2 ? 0.42 : (runeVariant == 1 ? 0.72 : 0.62);
               player.func_70024_g(horizontal.field_72450_a * horizontalPower, verticalPower, horizontal.field_72449_c * horizontalPower);
               player.field_70133_I = true;
               // Rune 0, or any rune at rank 5, queues the second push that onPlayerTick applies
               // 650 ms later.
               if (runeVariant == 0 || state.rank >= 5) {
                  DELAYED_WIND.put(
                     player.func_110124_au(), new ActiveMasteryRuntime.DelayedPulse(ability, nowMillis + 650L, power, runeVariant, state.rank)
                  );
               }
               // The stored state is what onFall checks to cancel fall damage and to trigger the
               // landing shock.
               putEffect(player, ability, state);
               return Result.APPLIED;
            }
         case BREAK_CHAINS:
            {
               // From rank 2 every harmful effect is removed; at rank 1 only the four named
               // effects are removed. onPlayerTick keeps cleansing every tick while the state is
               // active.
               cleanseControl(player, state.rank >= 2);
               player.func_195064_c(new EffectInstance(Effects.field_76424_c, 60 + state.rank * 15, state.rank >= 4 ? 1 : 0));
               if (runeVariant == 1) {
                  player.func_195064_c(new EffectInstance(Effects.field_76429_m, 60, 0));
               }
               if (runeVariant == 2) {
                  player.func_195064_c(new EffectInstance(Effects.field_76420_g, 80, 0));
               }
               // One charge allows a single boosted melee hit in onHurt, which then removes the
               // state.
               state.charges = 1;
               putEffect(player, ability, state);
               // From rank 4, up to 3 clanmates within 7 blocks are cleansed as well. Their
               // cleanse covers all harmful effects only at rank 5, and they receive field_76424_c
               // for 70 ticks.
               if (state.rank >= 4) {
                  for (ServerPlayerEntity ally : nearbyClanmates(player, 7.0, 3)) {
                     cleanseControl(ally, state.rank >= 5);
                     ally.func_195064_c(new EffectInstance(Effects.field_76424_c, 70, 0));
                  }
               }
               return Result.APPLIED;
            }
         case ARMOR_PATCH:
            {
               // Damaged armor is collected before any iron is taken. One iron is still required
               // even when nothing is damaged, and the cast fails with NO_RESOURCE only when no
               // iron is found.
               List<ItemStack> damaged = new ArrayList<>(4);
               for (ItemStack armor : player.field_71071_by.field_70460_b) {
                  if (!armor.func_190926_b() && armor.func_77984_f() && armor.func_77952_i() > 0) {
                     damaged.add(armor);
                  }
               }
               if (!removeOneIron(player)) {
                  return Result.NO_RESOURCE;
               }
               // Repairs happen only out of combat. Rune 1 fixes the piece with the highest damage
               // ratio by one sixth of its func_77958_k; other runes fix every damaged piece by
               // one twelfth (rune 2) or one twentieth.
               if (outOfCombat(player, nowMillis) && runeVariant == 1) {
                  ItemStack worst = damaged.stream()
                     .max(Comparator.comparingDouble(stack -> (double)stack.func_77952_i() / Math.max(1, stack.func_77958_k())))
                     .orElse(ItemStack.field_190927_a);
                  if (!worst.func_190926_b()) {
                     worst.func_196085_b(Math.max(0, worst.func_77952_i() - Math.max(1, worst.func_77958_k() / 6)));
                  }
               } else if (outOfCombat(player, nowMillis)) {
                  int divisor = runeVariant == 2 ? 12 : 20;
                  for (ItemStack armor : damaged) {
                     armor.func_196085_b(Math.max(0, armor.func_77952_i() - Math.max(1, armor.func_77958_k() / divisor)));
                  }
               }
               List<ServerPlayerEntity> protectedPlayers = new ArrayList<>(nearbyClanmates(player, 8.0, 4));
               protectedPlayers.add(player);
               // Rune 1 narrows protection to the member with the lowest func_70658_aO. If that is
               // not the caster, and the caster is out of combat, one of their armor pieces is
               // also repaired by one sixth.
               if (runeVariant == 1) {
                  ServerPlayerEntity weakest = protectedPlayers.stream().min(Comparator.comparingInt(LivingEntity::func_70658_aO)).orElse(player);
                  protectedPlayers.clear();
                  protectedPlayers.add(weakest);
                  if (weakest != player && outOfCombat(player, nowMillis)) {
                     repairWorstArmor(weakest, 6);
                  }
               }
               // Each protected player gets a ward of 0.1 (rune 1) or 0.08, scaled and capped at
               // 0.14, plus field_76429_m for 160 ticks. Rune 2 adds a second ward for wearers of
               // at least three namespace armor pieces.
               for (ServerPlayerEntity protectedPlayer : protectedPlayers) {
                  applyAbsorptionWard(protectedPlayer, scaledFraction(runeVariant == 1 ? 0.1 : 0.08, power, 0.14), 160);
                  protectedPlayer.func_195064_c(new EffectInstance(Effects.field_76429_m, 160, 0));
                  if (runeVariant == 2) {
                     if (wearsModArmor(protectedPlayer)) {
                        applyAbsorptionWard(protectedPlayer, 0.06, 200);
                     }
                  }
               }
               player.field_71071_by.func_70296_d();
               return Result.APPLIED;
            }
         case TOOL_OVERDRIVE:
            {
               ItemStack held = player.func_184614_ca();
               // The held item must be damageable with more than 2 points of func_77958_k left.
               // Rune 0 adds 3 wear, kept at least 1 below func_77958_k: 250 with damage 100
               // becomes 103.
               if (!held.func_190926_b() && held.func_77984_f() && held.func_77958_k() - held.func_77952_i() > 2) {
                  int wear = runeVariant == 0 ? 3 : 0;
                  held.func_196085_b(Math.min(held.func_77958_k() - 1, held.func_77952_i() + wear));
                  // Charges are block breaks or qualifying hits: 32 for rune 2, 20 for rune 1, 24
                  // for rune 0, plus 5 per rank above 1. Rune 0 at rank 3 gets 34.
                  state.charges = (runeVariant == 2 ? 32 : (runeVariant == 1 ? 20 : 24)) + (state.rank - 1) * 5;
                  putEffect(player, ability, state);
                  // The amplifier is 3 from rank 4; otherwise 2 for rune 0, 1 for other runes from
                  // rank 2, and 0 at rank 1.
                  player.func_195064_c(new EffectInstance(Effects.field_76422_e, runeVariant == 0 ? 100 : (runeVariant == 1 ? 360 : 240), state.rank >= 4 ? 3 : (runeVariant == 0 ? 2 : (state.rank >= 2 ? 1 : 0))));
                  player.field_71071_by.func_70296_d();
                  return Result.APPLIED;
               }
               return Result.NO_ITEM;
            }
         case PINNING_SHOT:
            state.charges = 1;
            putEffect(player, ability, state);
            return Result.APPLIED;
         case HUNTER_SENSE:
            {
               // Rune 2 at rank 3 searches 36 + 6 = 42 blocks and keeps up to 12 + 3 = 15
               // hostiles.
               double senseRadius = (runeVariant == 2 ? 36.0 : 24.0) + state.rank * 2.0;
               List<MonsterEntity> targets = nearestHostiles(player, senseRadius, (runeVariant == 2 ? 12 : 8) + state.rank);
               if (targets.isEmpty()) {
                  return Result.NO_TARGET;
               }
               // The mark goes to the found hostile with the highest func_110138_aP. onHurt boosts
               // every hit on that UUID while the state lasts.
               MonsterEntity strongest = targets.stream().max(Comparator.comparingDouble(LivingEntity::func_110138_aP)).orElse(targets.get(0));
               state.target = strongest.func_110124_au();
               putEffect(player, ability, state);
               ProgressionNetwork.showAbilityVfx(
                  player.func_71121_q(),
                  ability,
                  strongest.func_213303_ch(),
                  strongest.func_213303_ch(),
                  Math.min(12000L, Math.max(1250L, duration)),
                  1.0,
                  strongest.func_145782_y(),
                  player.func_110124_au().getMostSignificantBits() ^ nowMillis
               );
               for (MonsterEntity target : targets) {
                  target.func_195064_c(new EffectInstance(Effects.field_188423_x, runeVariant == 2 ? 160 : 240, 0));
                  // The marked hostile, and with rune 1 any elite, gets field_76437_t. The
                  // amplifier is 2 for the mark at rank 4 and above, 1 for the mark below that,
                  // and 0 for elites.
                  if (target == strongest || (runeVariant == 1 && BossClassifier.isElite(target))) {
                     target.func_195064_c(new EffectInstance(Effects.field_76437_t, 120 + state.rank * 15, target == strongest && state.rank >= 4 ? 2 : (target == strongest ? 1 : 0)));
                  }
               }
               // Clanmates within 24 blocks, up to 4, get field_76439_r. From rank 4 they also
               // share the mark at 0.65 power, so their own hits on it are boosted.
               if (runeVariant == 2 || state.rank >= 4) {
                  for (ServerPlayerEntity ally : nearbyClanmates(player, 24.0, 4)) {
                     ally.func_195064_c(new EffectInstance(Effects.field_76439_r, 240, 0));
                     if (state.rank >= 4) {
                        ActiveMasteryRuntime.EffectState shared = new ActiveMasteryRuntime.EffectState(state.until, power * 0.65, runeVariant);
                        shared.rank = state.rank;
                        shared.target = strongest.func_110124_au();
                        putEffect(ally, ability, shared);
                     }
                  }
               }
               return Result.APPLIED;
            }
         case DISENGAGE:
            {
               Vector3d look = player.func_70040_Z();
               Vector3d horizontal = new Vector3d(look.field_72450_a, 0.0, look.field_72449_c);
               if (horizontal.func_189985_c() > 1.0E-4) {
                  horizontal = horizontal.func_72432_b();
               }
               double distance = runeVariant == 1 ? 1.45 : (runeVariant == 2 ? 0.85 : 1.1);
               // The push goes opposite the horizontal look: 1.45 for rune 1, 0.85 for rune 2, 1.1
               // otherwise.
               player.func_70024_g(-horizontal.field_72450_a * distance, runeVariant == 1 ? 0.36 : 0.25, -horizontal.field_72449_c * distance);
               player.field_70133_I = true;
               // Up to 8 hostiles within 5 blocks are affected. Those whose func_70638_az is the
               // player get func_70624_b(null), and all of them get field_76421_d for 50 ticks.
               for (MonsterEntity pursuer : nearestHostiles(player, 5.0, 8)) {
                  if (pursuer.func_70638_az() == player) {
                     pursuer.func_70624_b(null);
                  }
                  pursuer.func_195064_c(new EffectInstance(Effects.field_76421_d, 50, runeVariant == 0 ? 1 : 0));
               }
               putEffect(player, ability, state);
               applySpeed(player, ability);
               return Result.APPLIED;
            }
         case ARCANE_NOVA:
            {
               // NO_TARGET is returned before any ward or damage when no hostile is within 5
               // blocks, even for rune 1, which deals no damage.
               List<MonsterEntity> targets = nearestHostiles(player, 5.0, 8);
               if (targets.isEmpty()) {
                  return Result.NO_TARGET;
               }
               net.minecraft.util.DamageSource source = new EntityDamageSource("talrara_arcane_nova", player).func_82726_p();
               if (runeVariant == 1) {
                  // Rune 1 converts a remembered magic hit into a ward. A 12-point hit against a
                  // func_110138_aP of 20 adds 0.15, so 0.08 + 0.15 is capped to 0.18.
                  ActiveMasteryRuntime.MagicHit memory = recentMagicHit(player, nowMillis);
                  double rememberedWard = memory == null ? 0.0 : memory.amount / Math.max(1.0F, player.func_110138_aP()) * 0.25;
                  applyAbsorptionWard(player, Math.min(0.18, 0.08 + rememberedWard), 160);
               } else {
                  for (MonsterEntity target : targets) {
                     ActiveMasteryRuntime.MagicHit memory = recentMagicHit(player, nowMillis);
                     float remembered = memory == null ? 0.0F : memory.amount;
                     net.minecraft.entity.ai.attributes.ModifiableAttributeInstance attack = player.func_110148_a(Attributes.field_233823_f_);
                     float baseline = (float)Math.max(4.0, attack == null ? 4.0 : attack.func_111126_e() * 0.75);
                     // Example: attack value 8 gives a baseline of 6. A remembered 12-point hit
                     // gives 8.4 for rune 0, which beats the baseline, and 8.4 × power 1.1 ≈ 9.24
                     // per target.
                     float damage = (float)(Math.max(baseline, remembered * (runeVariant == 0 ? 0.7F : 0.55F)) * power);
                     target.func_70097_a(source, damage);
                     if (runeVariant == 0) {
                        target.func_70024_g(
                           (player.func_226277_ct_() - target.func_226277_ct_()) * 0.12,
                           0.05,
                           (player.func_226281_cx_() - target.func_226281_cx_()) * 0.12
                        );
                     }
                     // Rune 2 applies field_82731_v when the remembered hit came with an item from
                     // the bloodmagic namespace in either hand, and field_76421_d otherwise.
                     if (runeVariant == 2 && memory != null) {
                        target.func_195064_c(new EffectInstance(memory.bloodMagic ? Effects.field_82731_v : Effects.field_76421_d, 80, 0));
                     }
                  }
               }
               return Result.APPLIED;
            }
         case FIELD_REPAIR:
            {
               ItemStack held = player.func_184614_ca();
               // The held item must be damageable and already damaged, else NO_ITEM. Only then is
               // one iron taken, from the inventory first and the backpack second.
               if (!held.func_190926_b() && held.func_77984_f() && held.func_77952_i() > 0) {
                  if (!removeOneIron(player)) {
                     return Result.NO_RESOURCE;
                  }
                  boolean nativeTool = itemFrom(held, "easy_hammers", "dreadsteel", "magistuarmory", "relda");
                  // Divisor: 6 for rune 0, 4 for rune 1 on a namespace tool, 8 otherwise, minus
                  // one per rank above 1 with a floor of 3. Rune 0 at rank 3 gives 4, so a
                  // func_77958_k of 250 repairs 62.
                  int repairDivisor = runeVariant == 0 ? 6 : (runeVariant == 1 && nativeTool ? 4 : 8);
                  repairDivisor = Math.max(3, repairDivisor - (state.rank - 1));
                  held.func_196085_b(Math.max(0, held.func_77952_i() - Math.max(1, held.func_77958_k() / repairDivisor)));
                  // Charges limit how many hits and block breaks have their wear undone by
                  // onPlayerTick: 16 for rune 0, 20 for rune 2, 8 for rune 1, plus 4 per rank
                  // above 1.
                  state.charges = (runeVariant == 0 ? 16 : (runeVariant == 2 ? 20 : 8)) + (state.rank - 1) * 4;
                  putEffect(player, ability, state);
                  player.func_195064_c(
                     new EffectInstance(
                        nativeTool ? Effects.field_76422_e : Effects.field_76420_g,
                        (int)Math.max(100L, duration / 50L),
                        runeVariant == 1 && nativeTool || state.rank >= 4 ? 1 : 0
                     )
                  );
                  if (state.rank >= 4) {
                     for (ServerPlayerEntity ally : nearbyClanmates(player, 6.0, 2)) {
                        applyAbsorptionWard(ally, 0.04 + state.rank * 0.01, 120);
                     }
                  }
                  player.field_71071_by.func_70296_d();
                  return Result.APPLIED;
               }
               return Result.NO_ITEM;
            }
         case EMERGENCY_KIT:
            {
               if (!removeOneIron(player)) {
                  return Result.NO_RESOURCE;
               }
               // Rune 1 treats whoever has the lowest health ratio among the caster and up to 4
               // clanmates within 6 blocks.
               ServerPlayerEntity patient = player;
               if (runeVariant == 1) {
                  for (ServerPlayerEntity ally : nearbyClanmates(player, 6.0, 4)) {
                     if (ally.func_110143_aJ() / ally.func_110138_aP() < patient.func_110143_aJ() / patient.func_110138_aP()) {
                        patient = ally;
                     }
                  }
               }
               List<ServerPlayerEntity> treated = new ArrayList<>();
               treated.add(patient);
               // Rune 2, or rank 4 and above, overrides the single patient and treats the caster
               // plus every found clanmate.
               if (runeVariant == 2 || state.rank >= 4) {
                  treated.clear();
                  treated.add(player);
                  treated.addAll(nearbyClanmates(player, 6.0, 4));
               }
               for (ServerPlayerEntity target : treated) {
                  target.func_70066_B();
                  target.func_195063_d(Effects.field_76436_u);
                  target.func_195063_d(Effects.field_82731_v);
                  // Heal fraction per rune plus 0.015 per rank above 1, scaled and capped at 0.3.
                  // Rune 1 at rank 3 with power 1 gives 0.19 of func_110138_aP.
                  target.func_70691_i(
                     target.func_110138_aP()
                        * (float)scaledFraction(
                           (runeVariant == 0 ? 0.06 : (runeVariant == 1 ? 0.16 : 0.08)) + 0.015 * (state.rank - 1), power, 0.3
                        )
                  );
                  if (state.rank >= 2) {
                     applyAbsorptionWard(target, 0.03 * state.rank, 120 + state.rank * 20);
                  }
                  if (runeVariant == 2 || state.rank >= 4) {
                     target.func_195064_c(new EffectInstance(Effects.field_76426_n, 300, 0));
                  }
                  if (state.rank >= 5) {
                     target.func_195064_c(new EffectInstance(Effects.field_76428_l, 140, 1));
                  }
                  // From rank 3 each treated player gets a triage state with one charge, lasting
                  // at least 12 s. onHurt uses it to stop one hit that would otherwise bring them
                  // to zero.
                  if (state.rank >= 3) {
                     ActiveMasteryRuntime.EffectState triage = new ActiveMasteryRuntime.EffectState(
                        Math.max(state.until, nowMillis + 12000L), power, runeVariant
                     );
                     triage.rank = state.rank;
                     triage.charges = 1;
                     putEffect(target, ability, triage);
                  }
               }
               player.field_71071_by.func_70296_d();
               return Result.APPLIED;
            }
         case CHALLENGE:
            {
               List<MonsterEntity> targets = nearestHostiles(player, 10.0, 8);
               if (targets.isEmpty()) {
                  return Result.NO_TARGET;
               }
               // Rune 1 calls func_70624_b(player) only on the hostile with the highest
               // func_110138_aP. Other runes do it for every found hostile, and rune 0 adds
               // field_76437_t.
               if (runeVariant == 1) {
                  MonsterEntity strongest = targets.stream().max(Comparator.comparingDouble(LivingEntity::func_110138_aP)).orElse(targets.get(0));
                  strongest.func_70624_b(player);
                  strongest.func_195064_c(new EffectInstance(Effects.field_188423_x, 140, 0));
               } else {
                  for (MonsterEntity target : targets) {
                     target.func_70624_b(player);
                     if (runeVariant == 0) {
                        target.func_195064_c(new EffectInstance(Effects.field_76437_t, 120, 0));
                     }
                  }
               }
               if (runeVariant == 2) {
                  for (ServerPlayerEntity ally : nearbyClanmates(player, 10.0, 4)) {
                     ally.func_195064_c(new EffectInstance(Effects.field_76429_m, 100, 0));
                  }
               }
               // The stored state makes onHurt reduce damage from non-player attackers: 10% for
               // rune 0, 35% for rune 1, 20% for rune 2, before power scaling.
               putEffect(player, ability, state);
               return Result.APPLIED;
            }
      }
   }

   /**
    * LOW priority runs after normal-priority listeners, so the amounts read here already include
    * their changes. The attacker part runs first, then the victim part, so one event can use both
    * sides.
    */
   @SubscribeEvent(priority = EventPriority.LOW)
   public void onHurt(LivingHurtEvent event) {
      long now = ProgressionClock.now();
      // Resolves a shooter or owner to the living entity behind the hit, so projectile hits also
      // count as the player's.
      net.minecraft.entity.Entity attacker = realAttacker(event.getSource());
      if (attacker instanceof ServerPlayerEntity) {
         ServerPlayerEntity player = (ServerPlayerEntity)attacker;
         tagCombat(player, now);
         // Hits flagged as synthetic progression damage skip every attacker bonus below. Without
         // this, damage from these abilities could trigger and spend the same buffs again.
         if (!isSecondaryActiveDamage(event.getSource())) {
            ActiveMasteryRuntime.EffectState riposte = active(player, ActiveMasteryDefinition.BATTLE_CRY, now);
            // A hit counts as direct melee when func_76352_a is false, it is not magical, and the
            // direct entity is the player rather than a projectile.
            boolean directMelee = !event.getSource().func_76352_a()
               && !PassiveTreeEffects.isMagical(event.getSource())
               && event.getSource().func_76364_f() == player;
            // Any direct melee hit during the response window ends the counter. The damage bonus
            // and effects apply only when the hit lands on the entity that triggered it.
            if (riposte != null && riposte.charges == 1 && directMelee) {
               if (riposte.target != null && riposte.target.equals(event.getEntityLiving().func_110124_au())) {
                  boolean pvp = event.getEntityLiving() instanceof ServerPlayerEntity;
                  double bonus = CounterLungeRules.damageBonus(riposte.rank, riposte.rune, riposte.power, pvp);
                  event.setAmount(event.getAmount() * (float)(1.0 + bonus));
                  // rhythmStacks is 1 only when the rune 2 counter was triggered by a hit that
                  // left the player at or below 30% of func_110138_aP.
                  if (riposte.rune == 2 && riposte.rhythmStacks > 0) {
                     applyAbsorptionWard(player, 0.035 + riposte.rank * 0.007, 70 + riposte.rank * 8);
                     player.func_195064_c(new EffectInstance(Effects.field_76429_m, 35 + riposte.rank * 5, 0));
                  }
                  player.func_71121_q()
                     .func_184133_a(
                        null,
                        player.func_233580_cy_(),
                        SoundEvents.field_187718_dS,
                        net.minecraft.util.SoundCategory.PLAYERS,
                        0.9F,
                        0.8F
                     );
                  player.func_71121_q()
                     .func_195598_a(
                        net.minecraft.particles.ParticleTypes.field_197614_g,
                        event.getEntityLiving().func_226277_ct_(),
                        event.getEntityLiving().func_226278_cu_() + event.getEntityLiving().func_213302_cg() * 0.6,
                        event.getEntityLiving().func_226281_cx_(),
                        12,
                        0.35,
                        0.4,
                        0.35,
                        0.12
                     );
                  removeEffect(player, ActiveMasteryDefinition.BATTLE_CRY);
               } else {
                  removeEffect(player, ActiveMasteryDefinition.BATTLE_CRY);
               }
            }
            ActiveMasteryRuntime.EffectState focus = active(player, ActiveMasteryDefinition.ARCANE_FOCUS, now);
            // Each magical hit spends one charge. The multiplier is scaledBonus(base, power): rune
            // 2 at power 1 gives 1.35. The rune 0 echo deals 30% of the already boosted amount 600
            // ms later.
            if (focus != null && PassiveTreeEffects.isMagical(event.getSource()) && focus.charges > 0) {
               double base = focus.rune == 1 ? 0.09 : (focus.rune == 2 ? 0.35 : 0.15);
               event.setAmount(event.getAmount() * (float)scaledBonus(base, focus.power));
               if (focus.rune == 0) {
                  queueMagicEcho(player, event.getEntityLiving(), now + 600L, event.getAmount() * 0.3F);
               }
               if (focus.rune == 2) {
                  player.func_195064_c(new EffectInstance(Effects.field_76419_f, 80, 0));
               }
               if (--focus.charges == 0) {
                  removeEffect(player, ActiveMasteryDefinition.ARCANE_FOCUS);
               }
            }
            ActiveMasteryRuntime.EffectState counter = active(player, ActiveMasteryDefinition.HOLD_THE_LINE, now);
            // HOLD_THE_LINE rune 2 releases damage stored while blocking on the next direct melee
            // hit, capped at double the hit. Hit 10 with 6 stored gives min(16, 20) = 16, and the
            // store then empties.
            if (counter != null
               && counter.rune == 2
               && counter.storedPower > 0.0
               && !event.getSource().func_76352_a()
               && !PassiveTreeEffects.isMagical(event.getSource())
               && event.getSource().func_76364_f() == player) {
               event.setAmount((float)Math.min(event.getAmount() + counter.storedPower, event.getAmount() * 2.0F));
               counter.storedPower = 0.0;
            }
            ActiveMasteryRuntime.EffectState pinning = active(player, ActiveMasteryDefinition.PINNING_SHOT, now);
            // One hit where func_76352_a is true, on a non-player, applies field_76421_d:
            // amplifier 1 on elites, otherwise 4 for rune 0 and 3 for other runes. The state is
            // then removed.
            if (pinning != null && pinning.charges > 0 && event.getSource().func_76352_a() && !(event.getEntityLiving() instanceof PlayerEntity)) {
               net.minecraft.entity.LivingEntity pinned = event.getEntityLiving();
               boolean elite = BossClassifier.isElite(pinned);
               pinned.func_195064_c(
                  new EffectInstance(Effects.field_76421_d, pinning.rune == 1 ? 140 : 80, elite ? 1 : (pinning.rune == 0 ? 4 : 3))
               );
               // Rune 0 on a non-elite also applies field_76421_d to the two nearest other live
               // monsters within 4 blocks of the target.
               if (pinning.rune == 0 && !elite) {
                  List<MonsterEntity> chained = pinned.field_70170_p.func_175647_a(MonsterEntity.class, pinned.func_174813_aQ().func_186662_g(4.0), value -> value.func_70089_S() && value != pinned);
                  chained.sort(Comparator.comparingDouble(pinned::func_70068_e));
                  for (int index = 0; index < Math.min(2, chained.size()); index++) {
                     chained.get(index).func_195064_c(new EffectInstance(Effects.field_76421_d, 70, 1));
                  }
               }
               if (pinning.rune == 2) {
                  pinned.func_195064_c(new EffectInstance(Effects.field_76437_t, 100, elite ? 1 : 0));
               }
               removeEffect(player, ActiveMasteryDefinition.PINNING_SHOT);
            }
            ActiveMasteryRuntime.EffectState temper = active(player, ActiveMasteryDefinition.FIELD_REPAIR, now);
            // On a direct hit with the FIELD_REPAIR state, the item's current damage is recorded
            // and a charge spent. onPlayerTick then undoes any wear from this hit. The namespace
            // damage bonus does not check charges.
            if (temper != null && !event.getSource().func_76352_a() && event.getSource().func_76364_f() == player) {
               ItemStack tempered = player.func_184614_ca();
               if (!tempered.func_190926_b() && tempered.func_77984_f() && temper.charges > 0) {
                  temper.observedDamage = tempered.func_77952_i();
                  temper.charges--;
               }
               if (itemFrom(tempered, "easy_hammers", "dreadsteel", "magistuarmory", "relda")) {
                  event.setAmount(event.getAmount() * (temper.rune == 2 ? 1.18F : 1.1F));
               }
            }
            ActiveMasteryRuntime.EffectState lunge = active(player, ActiveMasteryDefinition.ASSAULT_LUNGE, now);
            if (lunge != null
               && !(event.getEntityLiving() instanceof PlayerEntity)
               && !event.getSource().func_76352_a()
               && !PassiveTreeEffects.isMagical(event.getSource())
               && event.getSource().func_76364_f() == player) {
               // One direct melee hit on a non-player is multiplied by scaledBonus(0.35, power),
               // 1.35 at power 1. Rune 1 also heals 2% of func_110143_aP, and the lunge state is
               // then removed.
               event.setAmount(event.getAmount() * (float)scaledBonus(0.35, lunge.power));
               event.getEntityLiving().func_195064_c(new EffectInstance(Effects.field_76421_d, 40, 1));
               if (lunge.rune == 1) {
                  player.func_70691_i(player.func_110138_aP() * 0.02F);
               }
               removeEffect(player, ActiveMasteryDefinition.ASSAULT_LUNGE);
            }
            ActiveMasteryRuntime.EffectState chains = active(player, ActiveMasteryDefinition.BREAK_CHAINS, now);
            if (chains != null
               && chains.charges > 0
               && !(event.getEntityLiving() instanceof PlayerEntity)
               && !event.getSource().func_76352_a()
               && !PassiveTreeEffects.isMagical(event.getSource())
               && event.getSource().func_76364_f() == player) {
               // The one-time bonus grows with rank: rank 3 gives 0.16 + 0.21 = 0.37, so 1.37 at
               // power 1. Bosses are spared only the field_76421_d part.
               event.setAmount(event.getAmount() * (float)scaledBonus(0.16 + chains.rank * 0.07, chains.power));
               net.minecraft.entity.LivingEntity target = event.getEntityLiving();
               target.func_195064_c(new EffectInstance(Effects.field_76437_t, 60 + chains.rank * 20, chains.rank >= 5 ? 2 : 1));
               if (!BossClassifier.isBoss(target)) {
                  target.func_195064_c(new EffectInstance(Effects.field_76421_d, 35 + chains.rank * 10, chains.rank >= 4 ? 5 : 2));
               }
               if (chains.rank >= 5) {
                  // At rank 5, up to five other hostiles within 4 blocks of the target get
                  // func_233627_a_ with a direction from themselves toward the target.
                  for (MonsterEntity nearby : nearestHostilesAt(player, target.func_213303_ch(), 4.0, 5)) {
                     if (nearby != target) {
                        nearby.func_233627_a_(
                           0.7F,
                           target.func_226277_ct_() - nearby.func_226277_ct_(),
                           target.func_226281_cx_() - nearby.func_226281_cx_()
                        );
                     }
                  }
               }
               chains.charges = 0;
               removeEffect(player, ActiveMasteryDefinition.BREAK_CHAINS);
            }
            ActiveMasteryRuntime.EffectState sense = active(player, ActiveMasteryDefinition.HUNTER_SENSE, now);
            // Unlike the one-shot buffs, the mark boosts every hit on the marked UUID until the
            // state expires. Rank 3 at power 1 gives 0.245, for a factor of 1.245.
            if (sense != null && event.getEntityLiving().func_110124_au().equals(sense.target)) {
               event.setAmount(event.getAmount() * (float)scaledBonus(0.08 + sense.rank * 0.055, sense.power));
               event.getEntityLiving().func_195064_c(new EffectInstance(Effects.field_188423_x, 80, 0));
               if (sense.rank >= 3) {
                  event.getEntityLiving().func_195064_c(new EffectInstance(Effects.field_76421_d, 45, BossClassifier.isBoss(event.getEntityLiving()) ? 1 : 3));
               }
               if (sense.rank >= 5 && event.getSource().func_76352_a()) {
                  // At rank 5, hits where func_76352_a is true cap the target's field_70172_ad at
                  // 4.
                  event.getEntityLiving().field_70172_ad = Math.min(event.getEntityLiving().field_70172_ad, 4);
               }
            }
            ActiveMasteryRuntime.EffectState overdrive = active(player, ActiveMasteryDefinition.TOOL_OVERDRIVE, now);
            // Needs rank 3 or more, a charge, a direct hit where func_76352_a is false, and a held
            // item that isEngineeringTool accepts. Each such hit spends one charge; rank 4
            // multiplies by 1.28.
            if (overdrive != null
               && overdrive.rank >= 3
               && overdrive.charges > 0
               && !event.getSource().func_76352_a()
               && event.getSource().func_76364_f() == player
               && isEngineeringTool(player.func_184614_ca())) {
               event.setAmount(event.getAmount() * (1.12F + overdrive.rank * 0.04F));
               event.getEntityLiving().func_195064_c(new EffectInstance(Effects.field_76437_t, 55, overdrive.rank >= 5 ? 1 : 0));
               if (overdrive.rank >= 5 && !BossClassifier.isBoss(event.getEntityLiving())) {
                  event.getEntityLiving()
                     .func_233627_a_(
                        0.8F,
                        player.func_226277_ct_() - event.getEntityLiving().func_226277_ct_(),
                        player.func_226281_cx_() - event.getEntityLiving().func_226281_cx_()
                     );
               }
               overdrive.charges--;
            }
            // Stores the final amount after every multiplier above, so ARCANE_NOVA works from what
            // this hit actually became.
            if (PassiveTreeEffects.isMagical(event.getSource())) {
               LAST_MAGIC_HIT.put(
                  player.func_110124_au(),
                  new ActiveMasteryRuntime.MagicHit(event.getAmount(), now, itemFrom(player.func_184614_ca(), "bloodmagic") || itemFrom(player.func_184592_cb(), "bloodmagic"))
               );
            }
         }
         // Outside the synthetic-damage check: any damage the player deals or causes ends their
         // FORCED_MARCH, whatever the rune or charges.
         removeEffect(player, ActiveMasteryDefinition.FORCED_MARCH);
      }
      // The victim part runs for any damage to a server player, including hits with no living
      // attacker, and tags them as in combat.
      if (event.getEntityLiving() instanceof ServerPlayerEntity) {
         ServerPlayerEntity victim = (ServerPlayerEntity)event.getEntityLiving();
         tagCombat(victim, now);
         ActiveMasteryRuntime.EffectState riposte = active(victim, ActiveMasteryDefinition.BATTLE_CRY, now);
         // The counter fires only while primed (charges 0), on a non-synthetic hit, from a monster
         // or from a non-clan player when func_71219_W is true.
         if (riposte != null
            && riposte.charges == 0
            && !isSecondaryActiveDamage(event.getSource())
            && validCounterAttacker(victim, attacker)) {
            boolean stackedDefense = active(victim, ActiveMasteryDefinition.HOLD_THE_LINE, now) != null
               || active(victim, ActiveMasteryDefinition.PERFECT_GUARD, now) != null
               || active(victim, ActiveMasteryDefinition.CHALLENGE, now) != null;
            double reduction = CounterLungeRules.reduction(riposte.rank, riposte.rune, riposte.power, stackedDefense);
            event.setAmount(event.getAmount() * (float)(1.0 - reduction));
            riposte.target = attacker.func_110124_au();
            riposte.charges = 1;
            // The response window replaces the readiness window in until. Charges 1 makes the
            // attacker branch look for the return hit on riposte.target.
            riposte.rhythmStacks = riposte.rune == 2 && victim.func_110143_aJ() - event.getAmount() <= victim.func_110138_aP() * 0.3F ? 1 : 0;
            riposte.until = saturatingAdd(now, CounterLungeRules.responseMillis(riposte.rank));
            // The cast holds because validCounterAttacker already required a LivingEntity;
            // startCounterDash still declines when the attacker is 3 blocks or closer, or out of
            // range.
            startCounterDash(victim, (net.minecraft.entity.LivingEntity)attacker, CounterLungeRules.dashRange(riposte.rank, riposte.rune));
            victim.func_71121_q()
               .func_184133_a(
                  null,
                  victim.func_233580_cy_(),
                  SoundEvents.field_187767_eL,
                  net.minecraft.util.SoundCategory.PLAYERS,
                  0.9F,
                  0.72F
               );
            victim.func_71121_q()
               .func_195598_a(
                  net.minecraft.particles.ParticleTypes.field_197614_g,
                  victim.func_226277_ct_(),
                  victim.func_226278_cu_() + victim.func_213302_cg() * 0.55,
                  victim.func_226281_cx_(),
                  8,
                  0.3,
                  0.4,
                  0.3,
                  0.08
               );
         }
         ActiveMasteryRuntime.EffectState kit = active(victim, ActiveMasteryDefinition.EMERGENCY_KIT, now);
         // Only when a charge remains, func_76357_e is false, and the hit would take all of the
         // current func_110143_aJ. The hit is cut to leave 1 point, or 0 if the value was below 1.
         if (kit != null && kit.charges > 0 && !event.getSource().func_76357_e() && event.getAmount() >= victim.func_110143_aJ()) {
            event.setAmount(Math.max(0.0F, victim.func_110143_aJ() - 1.0F));
            kit.charges = 0;
            victim.func_195064_c(new EffectInstance(Effects.field_76429_m, 60 + kit.rank * 10, 1));
            applyAbsorptionWard(victim, 0.04 + kit.rank * 0.02, 100);
            removeEffect(victim, ActiveMasteryDefinition.EMERGENCY_KIT);
         }
         ActiveMasteryRuntime.EffectState hold = active(victim, ActiveMasteryDefinition.HOLD_THE_LINE, now);
         if (hold != null && attacker instanceof net.minecraft.entity.LivingEntity && !(attacker instanceof PlayerEntity)) {
            float incoming = event.getAmount();
            // Reduction from non-player living attackers. Rune 0 at power 1 gives a multiplier of
            // 0.64, so 10 becomes 6.4. For rune 2, the 3.6 prevented is added to storedPower,
            // capped at 20% of func_110138_aP.
            event.setAmount(incoming * (float)defensiveMultiplier(hold.rune == 0 ? 0.36 : (hold.rune == 1 ? 0.2 : 0.25), hold.power));
            if (hold.rune == 2) {
               hold.storedPower = Math.min(victim.func_110138_aP() * 0.2, hold.storedPower + Math.max(0.0, incoming - event.getAmount()));
            }
         }
         ActiveMasteryRuntime.EffectState challenge = active(victim, ActiveMasteryDefinition.CHALLENGE, now);
         if (challenge != null && attacker instanceof net.minecraft.entity.LivingEntity && !(attacker instanceof PlayerEntity)) {
            event.setAmount(event.getAmount() * (float)defensiveMultiplier(challenge.rune == 0 ? 0.1 : (challenge.rune == 1 ? 0.35 : 0.2), challenge.power));
         }
         ActiveMasteryRuntime.EffectState guard = active(victim, ActiveMasteryDefinition.PERFECT_GUARD, now);
         boolean magicOrProjectile = event.getSource().func_76352_a() || PassiveTreeEffects.isMagical(event.getSource());
         // Rune 0 matches hits that are neither magical nor func_76352_a; rune 1 matches only
         // those; any other rune matches every hit.
         boolean matchingGuard = guard != null && (guard.rune == 0 ? !magicOrProjectile : guard.rune != 1 || magicOrProjectile);
         // A matching hit from a non-player is scaled to 0.15 (0.35 for rune 2), slows the
         // attacker, and uses up the guard.
         if (matchingGuard && attacker instanceof net.minecraft.entity.LivingEntity && !(attacker instanceof PlayerEntity)) {
            event.setAmount(event.getAmount() * (guard.rune == 2 ? 0.35F : 0.15F));
            ((net.minecraft.entity.LivingEntity)attacker).func_195064_c(new EffectInstance(Effects.field_76421_d, 60, 1));
            if (guard.rune == 0) {
               victim.func_195064_c(new EffectInstance(Effects.field_76420_g, 80, 0));
            }
            if (guard.rune == 1) {
               victim.func_195064_c(new EffectInstance(Effects.field_76444_x, 100, 0));
            }
            removeEffect(victim, ActiveMasteryDefinition.PERFECT_GUARD);
         }
         ActiveMasteryRuntime.EffectState mirror = active(victim, ActiveMasteryDefinition.SPELL_MIRROR, now);
         // The source-name check keeps a reflected hit from being reflected again. Rune 0 needs
         // func_76352_a to be true; the other runes accept any magical hit.
         if (mirror != null
            && PassiveTreeEffects.isMagical(event.getSource())
            && attacker instanceof net.minecraft.entity.LivingEntity
            && !(attacker instanceof PlayerEntity)
            && !"talrara_spell_mirror".equals(event.getSource().func_76355_l())
            && (mirror.rune != 0 || event.getSource().func_76352_a())) {
            // Rune 0 reflects 75% and keeps 25%, rune 1 reflects all and keeps none, rune 2 splits
            // half and half. An 8-point hit on rune 0 sends 6 back and leaves 2.
            float reflected = event.getAmount() * (mirror.rune == 0 ? 0.75F : (mirror.rune == 1 ? 1.0F : 0.5F));
            event.setAmount(event.getAmount() * (mirror.rune == 0 ? 0.25F : (mirror.rune == 1 ? 0.0F : 0.5F)));
            ((net.minecraft.entity.LivingEntity)attacker)
               .func_70097_a(new EntityDamageSource("talrara_spell_mirror", victim).func_82726_p(), reflected);
            if (mirror.rune == 1) {
               victim.func_195064_c(new EffectInstance(Effects.field_76444_x, 100, 0));
            }
            removeEffect(victim, ActiveMasteryDefinition.SPELL_MIRROR);
         }
         ActiveMasteryRuntime.EffectState march = active(victim, ActiveMasteryDefinition.FORCED_MARCH, now);
         if (march != null && march.rune == 2 && march.charges > 0) {
            event.setAmount(event.getAmount() * 0.55F);
            march.charges--;
         } else {
            removeEffect(victim, ActiveMasteryDefinition.FORCED_MARCH);
         }
         removeEffect(victim, ActiveMasteryDefinition.TRAILBLAZER);
      }
   }

   @SubscribeEvent
   public void onFall(LivingFallEvent event) {
      if (event.getEntityLiving() instanceof ServerPlayerEntity) {
         ServerPlayerEntity player = (ServerPlayerEntity)event.getEntityLiving();
         long now = ProgressionClock.now();
         ActiveMasteryRuntime.EffectState wind = active(player, ActiveMasteryDefinition.WIND_LEAP, now);
         if (wind != null && (wind.rune == 1 || wind.rank >= 2) && event.getDistance() >= 3.0F) {
            for (MonsterEntity target : nearestHostiles(player, 4.5, 6)) {
               if (!BossClassifier.isBoss(target)) {
                  target.func_233627_a_(
                     0.45F, player.func_226277_ct_() - target.func_226277_ct_(), player.func_226281_cx_() - target.func_226281_cx_()
                  );
               }
               target.func_195064_c(new EffectInstance(Effects.field_76421_d, 70, BossClassifier.isBoss(target) ? 0 : 1));
               if (wind.rank >= 3) {
                  // From rank 3 each hostile takes max(2, attack × 0.2) × power × rank. Attack 10,
                  // power 1, rank 4 gives 2 × 4 = 8.
                  target.func_70097_a(
                     new EntityDamageSource("talrara_wind_leap", player),
                     (float)(Math.max(2.0, player.func_233637_b_(Attributes.field_233823_f_) * 0.2) * wind.power * wind.rank)
                  );
               }
            }
            if (wind.rank >= 4) {
               for (ServerPlayerEntity ally : nearbyClanmates(player, 5.0, 3)) {
                  ally.func_195064_c(new EffectInstance(Effects.field_204839_B, 100, 0));
               }
            }
         }
         // Either movement state zeroes the fall distance, so landing during WIND_LEAP or
         // TRAILBLAZER causes no fall damage.
         if (wind != null || active(player, ActiveMasteryDefinition.TRAILBLAZER, now) != null) {
            event.setDistance(0.0F);
         }
      }
   }

   @SubscribeEvent
   public void onPlayerTick(TickEvent.PlayerTickEvent event) {
      // Runs once per tick, at END phase, on the server side only.
      if (event.phase == TickEvent.Phase.END && !event.player.field_70170_p.field_72995_K && event.player instanceof ServerPlayerEntity) {
         ServerPlayerEntity player = (ServerPlayerEntity)event.player;
         long now = ProgressionClock.now();
         // The dash step runs before the expiry sweep, so an ongoing dash finishes even if its
         // BATTLE_CRY state ends this tick.
         updateCounterDash(player);
         ActiveMasteryRuntime.EffectState overdrive = active(player, ActiveMasteryDefinition.TOOL_OVERDRIVE, now);
         // observedDamage was recorded on the last block break before wear. Any increase since
         // then is rolled back on namespace tools, and the marker resets to -1 so each recording
         // is used once.
         if (overdrive != null && overdrive.observedDamage >= 0) {
            ItemStack held = player.func_184614_ca();
            if (!held.func_190926_b() && itemFrom(held, "easy_hammers", "dreadsteel", "magistuarmory", "relda") && held.func_77952_i() > overdrive.observedDamage) {
               held.func_196085_b(overdrive.observedDamage);
            }
            overdrive.observedDamage = -1;
         }
         ActiveMasteryRuntime.EffectState chains = active(player, ActiveMasteryDefinition.BREAK_CHAINS, now);
         if (chains != null) {
            cleanseControl(player, chains.rank >= 5);
         }
         ActiveMasteryRuntime.EffectState temper = active(player, ActiveMasteryDefinition.FIELD_REPAIR, now);
         // The same rollback for FIELD_REPAIR accepts any damageable held item; a lower damage
         // value is left as it is.
         if (temper != null && temper.observedDamage >= 0) {
            ItemStack held = player.func_184614_ca();
            if (!held.func_190926_b() && held.func_77984_f() && held.func_77952_i() > temper.observedDamage) {
               held.func_196085_b(temper.observedDamage);
            }
            temper.observedDamage = -1;
         }
         updateTrail(player, now);
         processMagicEchoes(player, now);
         // The aftershock is removed before it is applied, so it fires once. It uses the player's
         // current position and the rank and power captured at cast time.
         ActiveMasteryRuntime.DelayedPulse delayed = DELAYED_PULSES.get(player.func_110124_au());
         if (delayed != null && now >= delayed.at) {
            DELAYED_PULSES.remove(player.func_110124_au());
            if (delayed.ability == ActiveMasteryDefinition.WAR_STOMP) {
               for (MonsterEntity target : nearestHostiles(player, 6.0 + delayed.rank * 0.5, 10 + delayed.rank * 2)) {
                  double authored = Math.max(4.0, player.func_233637_b_(Attributes.field_233823_f_) * 0.34) * delayed.power * (1.0 + 0.12 * (delayed.rank - 1));
                  target.func_70097_a(
                     new EntityDamageSource("talrara_war_stomp_aftershock", player),
                     ActiveImpactResolver.damage(target, authored, ActiveImpactResolver.Weight.CONTROL)
                  );
                  if (!BossClassifier.isBoss(target)) {
                     target.func_70024_g(
                        (player.func_226277_ct_() - target.func_226277_ct_()) * 0.13,
                        0.12,
                        (player.func_226281_cx_() - target.func_226281_cx_()) * 0.13
                     );
                  }
                  target.func_195064_c(new EffectInstance(Effects.field_76421_d, 70 + delayed.rank * 10, delayed.rank >= 4 ? 2 : 1));
               }
            }
         }
         // The wind entry is consumed even when looking straight up or down; in that case no
         // second push is applied.
         ActiveMasteryRuntime.DelayedPulse wind = DELAYED_WIND.get(player.func_110124_au());
         if (wind != null && now >= wind.at) {
            DELAYED_WIND.remove(player.func_110124_au());
            Vector3d look = player.func_70040_Z();
            Vector3d horizontal = new Vector3d(look.field_72450_a, 0.0, look.field_72449_c);
            if (horizontal.func_189985_c() > 1.0E-4) {
               horizontal = horizontal.func_72432_b();
               player.func_70024_g(horizontal.field_72450_a * 0.55, 0.22, horizontal.field_72449_c * 0.55);
               player.field_70133_I = true;
            }
         }
         EnumMap<ActiveMasteryDefinition, ActiveMasteryRuntime.EffectState> effects = EFFECTS.get(player.func_110124_au());
         if (effects == null) {
            return;
         }
         List<ActiveMasteryDefinition> expired = null;

         // Expired abilities are collected first and removed afterwards, because removeEffect
         // changes this same map and removing during iteration would break it.
         for (Map.Entry<ActiveMasteryDefinition, ActiveMasteryRuntime.EffectState> entry : effects.entrySet()) {
            if (now >= entry.getValue().until) {
               if (expired == null) {
                  expired = new ArrayList<>(2);
               }

               expired.add(entry.getKey());
            }
         }

         if (expired != null) {
            for (ActiveMasteryDefinition ability : expired) {
               removeEffect(player, ability);
            }
         }
      }
   }

   @SubscribeEvent
   public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
      if (event.getPlayer() instanceof ServerPlayerEntity) {
         clear((ServerPlayerEntity)event.getPlayer());
      }
   }

   @SubscribeEvent
   public void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
      if (event.getPlayer() instanceof ServerPlayerEntity) {
         clear((ServerPlayerEntity)event.getPlayer());
      }
   }

   @SubscribeEvent
   public void onDeath(LivingDeathEvent event) {
      if (event.getEntityLiving() instanceof ServerPlayerEntity) {
         clear((ServerPlayerEntity)event.getEntityLiving());
      }

      // EFFECTS holds other players too. Anyone with a counter waiting for a return hit on the
      // dying entity loses it. Owners are gathered first because removeEffect can delete an
      // EFFECTS entry during the loop.
      if (!EFFECTS.isEmpty()) {
         UUID victimId = event.getEntityLiving().func_110124_au();
         List<UUID> owners = new ArrayList<>();

         for (Map.Entry<UUID, EnumMap<ActiveMasteryDefinition, ActiveMasteryRuntime.EffectState>> entry : EFFECTS.entrySet()) {
            ActiveMasteryRuntime.EffectState riposte = entry.getValue().get(ActiveMasteryDefinition.BATTLE_CRY);
            if (riposte != null && riposte.charges == 1 && victimId.equals(riposte.target)) {
               owners.add(entry.getKey());
            }
         }

         for (UUID ownerId : owners) {
            // Owners are looked up through func_184103_al by UUID. An owner who is offline or not
            // found is skipped, and their entry then stays until it expires.
            ServerPlayerEntity owner = event.getEntityLiving().func_184102_h() == null
               ? null
               : event.getEntityLiving().func_184102_h().func_184103_al().func_177451_a(ownerId);
            if (owner != null) {
               removeEffect(owner, ActiveMasteryDefinition.BATTLE_CRY);
            }
         }
      }
   }

   @SubscribeEvent
   public void onBlockBreak(BlockEvent.BreakEvent event) {
      if (event.getPlayer() instanceof ServerPlayerEntity) {
         ServerPlayerEntity player = (ServerPlayerEntity)event.getPlayer();
         // Each break with a damageable held item spends one FIELD_REPAIR charge and records its
         // damage for the tick rollback.
         ActiveMasteryRuntime.EffectState temper = active(player, ActiveMasteryDefinition.FIELD_REPAIR, ProgressionClock.now());
         if (temper != null && temper.charges > 0) {
            ItemStack tempered = player.func_184614_ca();
            if (!tempered.func_190926_b() && tempered.func_77984_f()) {
               temper.observedDamage = tempered.func_77952_i();
               temper.charges--;
            }
         }

         ActiveMasteryRuntime.EffectState state = active(player, ActiveMasteryDefinition.TOOL_OVERDRIVE, ProgressionClock.now());
         if (state != null && state.charges > 0) {
            ItemStack held = player.func_184614_ca();
            // An empty hand records -1, so onPlayerTick has nothing to restore.
            state.observedDamage = held.func_190926_b() ? -1 : held.func_77952_i();
            if (state.rune == 2 || state.rank >= 3) {
               String category = blockCategory(event.getState());
               // Breaking a block from a different category than the last adds a rhythm stack, up
               // to 3; the same category resets to 0. Ore, wood and stone in a row give 1, 2 and
               // 3.
               state.rhythmStacks = category.equals(state.lastCategory) ? 0 : Math.min(3, state.rhythmStacks + 1);
               state.lastCategory = category;
               player.func_195064_c(new EffectInstance(Effects.field_76422_e, 80, Math.max(0, state.rhythmStacks - 1)));
               // At rank 5 a full rhythm resets to 0, adds 3 charges capped at 64, and cuts other
               // cooldowns by 1500 ms. The snapshot is sent only when a cooldown changed.
               if (state.rank >= 5 && state.rhythmStacks >= 3) {
                  state.rhythmStacks = 0;
                  state.charges = Math.min(64, state.charges + 3);
                  if (PassiveTreeData.get(player.func_184102_h())
                        .reduceAllActiveCooldownsExcept(
                           player.func_110124_au(), ActiveMasteryDefinition.TOOL_OVERDRIVE, ProgressionClock.now(), 1500L
                        )
                     > 0) {
                     ProgressionNetwork.syncSnapshot(player);
                  }
               }
            }

            // Each break spends a charge after the rhythm bonus, so a break that refunds 3 charges
            // nets +2.
            if (--state.charges <= 0) {
               removeEffect(player, ActiveMasteryDefinition.TOOL_OVERDRIVE);
            }
         }
      }
   }

   public static boolean forcedMarch(ServerPlayerEntity player) {
      return active(player, ActiveMasteryDefinition.FORCED_MARCH, ProgressionClock.now()) != null;
   }

   public static boolean hasActiveInSector(ServerPlayerEntity player, int sector, long nowMillis) {
      // Out-of-range sectors and a null player both return false before
      // ActiveMasteryDefinition.forSector is called.
      if (player != null && sector >= 0 && sector < PassiveNode.Sector.values().length) {
         for (ActiveMasteryDefinition ability : ActiveMasteryDefinition.forSector(sector)) {
            if (active(player, ability, nowMillis) != null) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Multiplies the factors of the active movement states. HOLD_THE_LINE rune 0 at power 1 gives
    * max(0.35, 0) = 0.35. Adding FORCED_MARCH at power 1 gives 0.35 × 1.25 = 0.4375.
    */
   public static double movementMultiplier(ServerPlayerEntity player) {
      long now = ProgressionClock.now();
      double result = 1.0;
      ActiveMasteryRuntime.EffectState hold = active(player, ActiveMasteryDefinition.HOLD_THE_LINE, now);
      ActiveMasteryRuntime.EffectState march = active(player, ActiveMasteryDefinition.FORCED_MARCH, now);
      ActiveMasteryRuntime.EffectState disengage = active(player, ActiveMasteryDefinition.DISENGAGE, now);
      ActiveMasteryRuntime.EffectState trail = active(player, ActiveMasteryDefinition.TRAILBLAZER, now);
      if (hold != null) {
         result *= Math.max(0.35, 1.0 - (hold.rune == 0 ? 1.0 : 0.5) * hold.power);
      }

      if (march != null) {
         result *= scaledBonus(0.25, march.power);
      }

      if (disengage != null) {
         result *= scaledBonus(0.15, disengage.power);
      }

      if (trail != null) {
         result *= scaledBonus(0.18, trail.power);
      }

      return result;
   }

   /**
    * Loadout changes need the player out of combat with no unexpired state. Expired entries are
    * removed first, so a stale entry does not block the change.
    */
   public static boolean canChangeLoadout(ServerPlayerEntity player, long nowMillis) {
      if (player != null && outOfCombat(player, nowMillis)) {
         EnumMap<ActiveMasteryDefinition, ActiveMasteryRuntime.EffectState> effects = EFFECTS.get(player.func_110124_au());
         if (effects == null) {
            return true;
         } else {
            List<ActiveMasteryDefinition> expired = new ArrayList<>(effects.size());

            for (Map.Entry<ActiveMasteryDefinition, ActiveMasteryRuntime.EffectState> entry : effects.entrySet()) {
               if (nowMillis >= entry.getValue().until) {
                  expired.add(entry.getKey());
               }
            }

            for (ActiveMasteryDefinition ability : expired) {
               removeEffect(player, ability);
            }

            effects = EFFECTS.get(player.func_110124_au());
            return effects == null || effects.isEmpty();
         }
      } else {
         return false;
      }
   }

   private static boolean outOfCombat(ServerPlayerEntity player, long now) {
      Long last = LAST_COMBAT.get(player.func_110124_au());
      // Missing entry or a gap of at least 8000 ms counts as out of combat: a hit at 10000 leaves
      // the player in combat until 18000.
      return last == null || now - last >= 8000L;
   }

   public static boolean isInCombat(ServerPlayerEntity player, long nowMillis) {
      return player != null && !outOfCombat(player, nowMillis);
   }

   private static void tagCombat(ServerPlayerEntity player, long now) {
      // The combat time is updated on every hit. The packet, carrying the 8000 ms window, is sent
      // at most once per 500 ms per player.
      LAST_COMBAT.put(player.func_110124_au(), now);
      Long lastSync = LAST_COMBAT_SYNC.get(player.func_110124_au());
      // Throttle combat-state packets to at most one per 500 ms
      if (lastSync == null || now - lastSync >= 500L) {
         LAST_COMBAT_SYNC.put(player.func_110124_au(), now);
         AuthNetwork.sendCombat(player, 8000L);
      }
   }

   private static void putEffect(ServerPlayerEntity player, ActiveMasteryDefinition ability, ActiveMasteryRuntime.EffectState state) {
      EFFECTS.computeIfAbsent(player.func_110124_au(), ignored -> new EnumMap<>(ActiveMasteryDefinition.class))
         .put(ability, state);
   }

   /**
    * Reads a state with lazy expiry: a state past until is removed, along with its speed modifier
    * and trail, before null is returned. Callers therefore never see an expired state.
    */
   private static ActiveMasteryRuntime.EffectState active(ServerPlayerEntity player, ActiveMasteryDefinition ability, long now) {
      EnumMap<ActiveMasteryDefinition, ActiveMasteryRuntime.EffectState> effects = EFFECTS.get(player.func_110124_au());
      if (effects == null) {
         return null;
      } else {
         ActiveMasteryRuntime.EffectState state = effects.get(ability);
         if (state != null && now >= state.until) {
            removeEffect(player, ability);
            return null;
         } else {
            return state;
         }
      }
   }

   /**
    * Removing the speed modifier and trail is tied to actually removing a state, so repeated calls
    * do nothing. An emptied inner map is dropped from EFFECTS.
    */
   private static void removeEffect(ServerPlayerEntity player, ActiveMasteryDefinition ability) {
      EnumMap<ActiveMasteryDefinition, ActiveMasteryRuntime.EffectState> effects = EFFECTS.get(player.func_110124_au());
      if (effects != null && effects.remove(ability) != null) {
         removeSpeed(player, ability);
         if (ability == ActiveMasteryDefinition.TRAILBLAZER) {
            TRAILS.remove(player.func_110124_au());
         }

         if (effects.isEmpty()) {
            EFFECTS.remove(player.func_110124_au());
         }
      }
   }

   /**
    * Removes speed modifiers for every stored ability before wiping all eight per-player maps.
    * Removing an ability without a speed id does nothing in removeSpeed.
    */
   private static void clear(ServerPlayerEntity player) {
      EnumMap<ActiveMasteryDefinition, ActiveMasteryRuntime.EffectState> effects = EFFECTS.remove(player.func_110124_au());
      if (effects != null) {
         for (ActiveMasteryDefinition ability : effects.keySet()) {
            removeSpeed(player, ability);
         }
      }

      LAST_COMBAT.remove(player.func_110124_au());
      LAST_COMBAT_SYNC.remove(player.func_110124_au());
      DELAYED_PULSES.remove(player.func_110124_au());
      DELAYED_WIND.remove(player.func_110124_au());
      LAST_MAGIC_HIT.remove(player.func_110124_au());
      TRAILS.remove(player.func_110124_au());
      MAGIC_ECHOES.remove(player.func_110124_au());
      COUNTER_DASHES.remove(player.func_110124_au());
   }

   /**
    * Checks in order: a living func_76346_g, then the living func_234616_v_ of a ProjectileEntity
    * direct source, then a living direct source. Anything else gives null, which fails every
    * instanceof check in onHurt.
    */
   private static net.minecraft.entity.Entity realAttacker(net.minecraft.util.DamageSource source) {
      if (source == null) {
         return null;
      } else {
         net.minecraft.entity.Entity owner = source.func_76346_g();
         if (owner instanceof net.minecraft.entity.LivingEntity) {
            return owner;
         } else {
            net.minecraft.entity.Entity direct = source.func_76364_f();
            if (direct instanceof ProjectileEntity && ((ProjectileEntity)direct).func_234616_v_() instanceof net.minecraft.entity.LivingEntity) {
               return ((ProjectileEntity)direct).func_234616_v_();
            } else {
               return direct instanceof net.minecraft.entity.LivingEntity ? direct : null;
            }
         }
      }
   }

   /**
    * Players qualify only when func_71219_W is true and they are not in the victim's clan; a
    * clanless victim accepts any player. Non-players must be a MonsterEntity, an IMob, or of
    * MONSTER classification.
    */
   private static boolean validCounterAttacker(ServerPlayerEntity victim, net.minecraft.entity.Entity attacker) {
      if (attacker instanceof net.minecraft.entity.LivingEntity && attacker != victim && attacker.func_70089_S() && attacker.field_70170_p == victim.field_70170_p) {
         if (attacker instanceof ServerPlayerEntity) {
            if (!victim.func_184102_h().func_71219_W()) {
               return false;
            } else {
               Clan own = ClanManager.get(victim.func_184102_h()).getClanOf(victim.func_110124_au());
               return own == null || !own.isMember(attacker.func_110124_au());
            }
         } else {
            return attacker instanceof net.minecraft.entity.monster.MonsterEntity
               || attacker instanceof net.minecraft.entity.monster.IMob
               || attacker.func_200600_R().func_220339_d() == net.minecraft.entity.EntityClassification.MONSTER;
         }
      } else {
         return false;
      }
   }

   /**
    * No dash when the attacker is 3 blocks or closer, or beyond range. Otherwise travel is the
    * horizontal gap minus 1.8, capped at range - 1: a gap of 7 with range 8 travels 5.2.
    */
   private static void startCounterDash(ServerPlayerEntity player, net.minecraft.entity.LivingEntity target, double range) {
      double distance = player.func_70032_d(target);
      if (distance <= 3.0 || distance > range) {
         return;
      }

      Vector3d from = player.func_213303_ch();
      Vector3d delta = target.func_213303_ch().func_178788_d(from);
      Vector3d horizontal = new Vector3d(delta.field_72450_a, 0.0, delta.field_72449_c);
      if (horizontal.func_189985_c() < 0.01) {
         return;
      }

      horizontal = horizontal.func_72432_b();
      // Stop short of the attacker instead of dashing into it
      double travel = Math.max(0.0, Math.sqrt(delta.field_72450_a * delta.field_72450_a + delta.field_72449_c * delta.field_72449_c) - 1.8);
      net.minecraft.util.math.vector.Vector3d to = from.func_178787_e(horizontal.func_186678_a(Math.min(travel, range - 1.0)));
      if (safeCounterPath(player, from, to)) {
         COUNTER_DASHES.put(player.func_110124_au(), new ActiveMasteryRuntime.CounterDash(from, to));
      }
   }

   /**
    * The path needs at least 0.5 blocks of travel and an eye-level ray along it that hits nothing.
    * Every sampled point must also have a block below that passes func_76220_a, a shifted box
    * accepted by func_226665_a__, and no spell protection.
    */
   private static boolean safeCounterPath(ServerPlayerEntity player, Vector3d from, Vector3d to) {
      Vector3d delta = to.func_178788_d(from);
      double distance = delta.func_72433_c();
      if (distance < 0.5) {
         return false;
      }

      net.minecraft.util.math.RayTraceResult obstacle = player.field_70170_p
         .func_217299_a(
            new RayTraceContext(
               player.func_174824_e(1.0F),
               player.func_174824_e(1.0F).func_72441_c(delta.field_72450_a, delta.field_72448_b, delta.field_72449_c),
               RayTraceContext.BlockMode.COLLIDER,
               RayTraceContext.FluidMode.NONE,
               player
            )
         );
      if (obstacle.func_216346_c() != RayTraceResult.Type.MISS) {
         return false;
      }

      // About two samples per block: 5.2 blocks gives ceil(10.4) = 11 points, with the last one at
      // the destination.
      int steps = Math.max(1, (int)Math.ceil(distance * 2.0));

      for (int step = 1; step <= steps; step++) {
         Vector3d point = from.func_178787_e(delta.func_186678_a(step / (double)steps));
         Vector3d move = point.func_178788_d(from);
         net.minecraft.util.math.BlockPos feet = new net.minecraft.util.math.BlockPos(point.field_72450_a, point.field_72448_b, point.field_72449_c);
         if (!player.field_70170_p.func_180495_p(feet.func_177977_b()).func_185904_a().func_76220_a()
            || !player.field_70170_p.func_226665_a__(player, player.func_174813_aQ().func_72317_d(move.field_72450_a, move.field_72448_b, move.field_72449_c))
            || QuestRegionProtection.protectedFrom(player.field_70170_p, feet, player, QuestRegion.Rule.SPELLS)) {
            return false;
         }
      }

      return true;
   }

   /**
    * Moves a quarter of the path per tick, so progress goes 0.25, 0.5, 0.75, 1.0 over four ticks.
    * Each step is checked again and the dash is dropped where the ground or space no longer holds.
    */
   private static void updateCounterDash(ServerPlayerEntity player) {
      ActiveMasteryRuntime.CounterDash dash = COUNTER_DASHES.get(player.func_110124_au());
      if (dash == null) {
         return;
      }

      dash.tick++;
      // The dash completes over four ticks
      double progress = Math.min(1.0, dash.tick / 4.0);
      Vector3d point = dash.from.func_178787_e(dash.to.func_178788_d(dash.from).func_186678_a(progress));
      if (!safePositionAt(player, point)) {
         COUNTER_DASHES.remove(player.func_110124_au());
         return;
      }

      player.func_70634_a(point.field_72450_a, point.field_72448_b, point.field_72449_c);
      // field_70143_R is reset on each dash step, after the player is moved to the new point.
      player.field_70143_R = 0.0F;
      player.func_71121_q()
         .func_195598_a(
            net.minecraft.particles.ParticleTypes.field_197613_f,
            point.field_72450_a,
            point.field_72448_b + 0.15,
            point.field_72449_c,
            2,
            0.12,
            0.04,
            0.12,
            0.01
         );
      if (progress >= 1.0) {
         COUNTER_DASHES.remove(player.func_110124_au());
      }
   }

   /**
    * Per-tick version of the path check, applied to the player's current box shifted to the next
    * point.
    */
   private static boolean safePositionAt(ServerPlayerEntity player, Vector3d point) {
      Vector3d move = point.func_178788_d(player.func_213303_ch());
      net.minecraft.util.math.BlockPos feet = new net.minecraft.util.math.BlockPos(point.field_72450_a, point.field_72448_b, point.field_72449_c);
      return player.field_70170_p.func_180495_p(feet.func_177977_b()).func_185904_a().func_76220_a()
         && player.field_70170_p.func_226665_a__(player, player.func_174813_aQ().func_72317_d(move.field_72450_a, move.field_72448_b, move.field_72449_c))
         && !QuestRegionProtection.protectedFrom(player.field_70170_p, feet, player, QuestRegion.Rule.SPELLS);
   }

   /**
    * Replaces the ability's modifier with a MULTIPLY_BASE one based on stored power. FORCED_MARCH
    * at power 1.2 adds 0.3. HOLD_THE_LINE rune 0 at power 1.2 subtracts min(0.95, 1.2) = 0.95.
    */
   private static void applySpeed(ServerPlayerEntity player, ActiveMasteryDefinition ability) {
      UUID id = speedId(ability);
      if (id != null) {
         ActiveMasteryRuntime.EffectState state = active(player, ability, ProgressionClock.now());
         double power = state == null ? 1.0 : state.power;
         double amount = ability == ActiveMasteryDefinition.HOLD_THE_LINE
            ? -Math.min(0.95, (state != null && state.rune == 0 ? 1.0 : 0.5) * power)
            : (
               ability == ActiveMasteryDefinition.FORCED_MARCH
                  ? 0.25 * power
                  : (ability == ActiveMasteryDefinition.DISENGAGE ? 0.15 * power : 0.18 * power)
            );
         net.minecraft.entity.ai.attributes.ModifiableAttributeInstance attribute = player.func_110148_a(Attributes.field_233821_d_);
         if (attribute != null) {
            attribute.func_188479_b(id);
            attribute.func_233767_b_(
               new AttributeModifier(id, "Northwind Labs active movement", amount, AttributeModifier.Operation.MULTIPLY_BASE)
            );
         }
      }
   }

   private static void removeSpeed(ServerPlayerEntity player, ActiveMasteryDefinition ability) {
      UUID id = speedId(ability);
      net.minecraft.entity.ai.attributes.ModifiableAttributeInstance attribute = player.func_110148_a(Attributes.field_233821_d_);
      if (id != null && attribute != null) {
         attribute.func_188479_b(id);
      }
   }

   private static UUID speedId(ActiveMasteryDefinition ability) {
      if (ability == ActiveMasteryDefinition.HOLD_THE_LINE) {
         return HOLD_SPEED_ID;
      } else if (ability == ActiveMasteryDefinition.FORCED_MARCH) {
         return MARCH_SPEED_ID;
      } else if (ability == ActiveMasteryDefinition.DISENGAGE) {
         return DISENGAGE_SPEED_ID;
      } else {
         return ability == ActiveMasteryDefinition.TRAILBLAZER ? TRAIL_SPEED_ID : null;
      }
   }

   /**
    * Power below 1 counts as 1 and negative bases as 0. scaledBonus(0.35, 0.8) = 1.35 and
    * scaledBonus(0.35, 1.4) = 1.49.
    */
   static double scaledBonus(double baseBonus, double power) {
      return 1.0 + Math.max(0.0, baseBonus) * Math.max(1.0, power);
   }

   /**
    * Reduction is capped at 0.85, so the multiplier never drops below 0.15. With base 0.36 and
    * power 3 the reduction is min(0.85, 1.08) = 0.85, leaving 0.15.
    */
   static double defensiveMultiplier(double baseReduction, double power) {
      double reduction = Math.min(0.85, Math.max(0.0, baseReduction) * Math.max(1.0, power));
      return 1.0 - reduction;
   }

   private static List<MonsterEntity> nearestHostiles(ServerPlayerEntity player, double radius, int maximum) {
      // The search area is the player's box grown by radius on every side, a cube rather than a
      // sphere. Results are sorted by func_70068_e, and the first maximum are returned as a new
      // list.
      net.minecraft.util.math.AxisAlignedBB box = player.func_174813_aQ().func_186662_g(radius);
      List<MonsterEntity> found = player.field_70170_p.func_175647_a(MonsterEntity.class, box, Entity::func_70089_S);
      found.sort(Comparator.comparingDouble(player::func_70068_e));
      return found.size() <= maximum ? found : new ArrayList<>(found.subList(0, maximum));
   }

   /**
    * Same as nearestHostiles, but the cube is centred on an arbitrary point and sorting uses
    * squared distance to that point.
    */
   private static List<MonsterEntity> nearestHostilesAt(ServerPlayerEntity player, Vector3d center, double radius, int maximum) {
      net.minecraft.util.math.AxisAlignedBB box = new net.minecraft.util.math.AxisAlignedBB(
         center.field_72450_a - radius,
         center.field_72448_b - radius,
         center.field_72449_c - radius,
         center.field_72450_a + radius,
         center.field_72448_b + radius,
         center.field_72449_c + radius
      );
      List<MonsterEntity> found = player.field_70170_p.func_175647_a(MonsterEntity.class, box, Entity::func_70089_S);
      found.sort(
         Comparator.comparingDouble(
            value -> value.func_70092_e(center.field_72450_a, center.field_72448_b, center.field_72449_c)
         )
      );
      return found.size() <= maximum ? found : new ArrayList<>(found.subList(0, maximum));
   }

   private static void cleanseControl(ServerPlayerEntity player, boolean allHarmful) {
      if (allHarmful) {
         // Iterates over a copy of the effect collection because func_195063_d removes entries
         // from the collection being scanned.
         for (EffectInstance effect : new ArrayList<>(player.func_70651_bq())) {
            if (effect.func_188419_a().func_220303_e() == EffectType.HARMFUL) {
               player.func_195063_d(effect.func_188419_a());
            }
         }
      } else {
         player.func_195063_d(Effects.field_76421_d);
         player.func_195063_d(Effects.field_76437_t);
         player.func_195063_d(Effects.field_76419_f);
         player.func_195063_d(Effects.field_188424_y);
      }
   }

   /**
    * Namespace tools always qualify. Other items qualify by substring of the registry path, so
    * "pickaxe" also matches through "axe".
    */
   private static boolean isEngineeringTool(ItemStack stack) {
      if (stack != null && !stack.func_190926_b() && stack.func_77973_b().getRegistryName() != null) {
         if (itemFrom(stack, "easy_hammers", "dreadsteel", "magistuarmory", "relda")) {
            return true;
         } else {
            String path = stack.func_77973_b().getRegistryName().func_110623_a();
            return path.contains("hammer") || path.contains("pickaxe") || path.contains("axe") || path.contains("wrench") || path.contains("drill");
         }
      } else {
         return false;
      }
   }

   /**
    * Returns an empty list for a clanless player. Otherwise it returns nearby clan members other
    * than the player, sorted nearest first and limited to maximum, skipping those failing
    * func_70089_S or with func_175149_v true.
    */
   private static List<ServerPlayerEntity> nearbyClanmates(ServerPlayerEntity player, double radius, int maximum) {
      Clan clan = ClanManager.get(player.func_184102_h()).getClanOf(player.func_110124_au());
      if (clan == null) {
         return Collections.emptyList();
      } else {
         List<ServerPlayerEntity> found = player.field_70170_p
            .func_175647_a(
               ServerPlayerEntity.class,
               player.func_174813_aQ().func_186662_g(radius),
               other -> other != player && other.func_70089_S() && !other.func_175149_v() && clan.isMember(other.func_110124_au())
            );
         found.sort(Comparator.comparingDouble(player::func_70068_e));
         return found.size() <= maximum ? found : new ArrayList<>(found.subList(0, maximum));
      }
   }

   /**
    * Picks the non-player living entity closest along the look ray, within range and in front of
    * the eye. Its box centre must lie within max(1, func_213311_cf) of the ray, with an
    * unobstructed line to it.
    */
   private static net.minecraft.entity.LivingEntity findLookTarget(ServerPlayerEntity player, double range) {
      Vector3d eye = player.func_174824_e(1.0F);
      Vector3d look = player.func_70040_Z().func_72432_b();
      net.minecraft.util.math.AxisAlignedBB box = player.func_174813_aQ().func_186662_g(range);
      net.minecraft.entity.LivingEntity best = null;
      double bestAlong = range + 1.0;

      for (net.minecraft.entity.LivingEntity candidate : player.field_70170_p
         .func_175647_a(
            net.minecraft.entity.LivingEntity.class,
            box,
            value -> value != player && value.func_70089_S() && !(value instanceof PlayerEntity)
         )) {
         Vector3d delta = candidate.func_174813_aQ().func_189972_c().func_178788_d(eye);
         double along = delta.func_72430_b(look);
         if (!(along <= 0.0) && !(along > range) && !(along >= bestAlong)) {
            double miss = delta.func_178788_d(look.func_186678_a(along)).func_72433_c();
            if (miss <= Math.max(1.0, candidate.func_213311_cf()) && hasLineOfSight(player, eye, candidate)) {
               best = candidate;
               bestAlong = along;
            }
         }
      }

      return best;
   }

   /**
    * True when a block ray from the eye to the target's box centre reaches it without hitting a
    * block collider; fluids are ignored.
    */
   private static boolean hasLineOfSight(ServerPlayerEntity player, Vector3d eye, net.minecraft.entity.LivingEntity target) {
      return player.field_70170_p
            .func_217299_a(
               new RayTraceContext(
                  eye, target.func_174813_aQ().func_189972_c(), RayTraceContext.BlockMode.COLLIDER, RayTraceContext.FluidMode.NONE, player
               )
            )
            .func_216346_c()
         == RayTraceResult.Type.MISS;
   }

   /**
    * Needs at least levels in field_71068_ca and one field_151042_j, in the inventory or in a
    * backpack through ModInventoryCompat.
    */
   private static boolean hasResources(ServerPlayerEntity player, int levels) {
      return player.field_71068_ca >= levels
         && (
            player.field_71071_by.func_213901_a(Items.field_151042_j) >= 1
               || ModInventoryCompat.containsInBackpack(player, Items.field_151042_j)
         );
   }

   /**
    * Samples every 500 ms while the trail lasts. Clanmates within 2.5 blocks of any stored point
    * get a 1.5 s shared TRAILBLAZER state at 0.75 power, renewed on each sample while they stay
    * close.
    */
   private static void updateTrail(ServerPlayerEntity owner, long now) {
      ActiveMasteryRuntime.TrailState trail = TRAILS.get(owner.func_110124_au());
      if (trail == null) {
         return;
      }

      if (now >= trail.until) {
         TRAILS.remove(owner.func_110124_au());
         return;
      }

      if (now < trail.nextSample) {
         return;
      }

      trail.nextSample = now + 500L;
      Vector3d last = trail.points.peekLast();
      // Record a new trail point once the owner has moved at least two blocks
      if (last == null || last.func_72436_e(owner.func_213303_ch()) >= 4.0) {
         if (trail.points.size() == 6) {
            trail.points.removeFirst();
         }

         trail.points.addLast(owner.func_213303_ch());
      }

      for (ServerPlayerEntity ally : nearbyClanmates(owner, 32.0, 4)) {
         boolean near = false;

         for (Vector3d point : trail.points) {
            if (point.func_72436_e(ally.func_213303_ch()) <= 6.25) {
               near = true;
               break;
            }
         }

         if (near) {
            ActiveMasteryRuntime.EffectState shared = new ActiveMasteryRuntime.EffectState(
               Math.min(trail.until, now + 1500L), trail.power * 0.75, trail.rune
            );
            putEffect(ally, ActiveMasteryDefinition.TRAILBLAZER, shared);
            applySpeed(ally, ActiveMasteryDefinition.TRAILBLAZER);
            ally.func_195064_c(new EffectInstance(Effects.field_76430_j, 40, 0));
         }
      }
   }

   /**
    * Hits older than 12000 ms are treated as absent and deleted, so ARCANE_NOVA falls back to its
    * attack-based baseline.
    */
   private static ActiveMasteryRuntime.MagicHit recentMagicHit(ServerPlayerEntity player, long now) {
      ActiveMasteryRuntime.MagicHit hit = LAST_MAGIC_HIT.get(player.func_110124_au());
      if (hit != null && now - hit.at <= 12000L) {
         return hit;
      } else {
         LAST_MAGIC_HIT.remove(player.func_110124_au());
         return null;
      }
   }

   /**
    * Returns -1 when the ability is not active, which distinguishes it from rune 0.
    */
   public static int activeRune(ServerPlayerEntity player, ActiveMasteryDefinition ability) {
      ActiveMasteryRuntime.EffectState state = active(player, ability, ProgressionClock.now());
      return state == null ? -1 : state.rune;
   }

   /**
    * Returns 0 when the ability is not active; otherwise the absolute until time in the clock's
    * milliseconds.
    */
   public static long activeUntil(ServerPlayerEntity player, ActiveMasteryDefinition ability) {
      ActiveMasteryRuntime.EffectState state = active(player, ability, ProgressionClock.now());
      return state == null ? 0L : state.until;
   }

   /**
    * Holds at most three echoes: a fourth evicts the oldest. Negative damage is stored as 0, and
    * processMagicEchoes skips echoes with no damage.
    */
   private static void queueMagicEcho(ServerPlayerEntity player, net.minecraft.entity.LivingEntity target, long at, float damage) {
      ArrayDeque<ActiveMasteryRuntime.MagicEcho> queue = MAGIC_ECHOES.computeIfAbsent(player.func_110124_au(), ignored -> new ArrayDeque<>(3));

      while (queue.size() >= 3) {
         queue.removeFirst();
      }

      queue.addLast(new ActiveMasteryRuntime.MagicEcho(target.func_110124_au(), at, Math.max(0.0F, damage)));
   }

   /**
    * Fires echoes from the front while they are due and stops at the first one that is not.
    * Targets are found by UUID in the player's current world, so a target that is gone or dead is
    * silently dropped.
    */
   private static void processMagicEchoes(ServerPlayerEntity player, long now) {
      ArrayDeque<ActiveMasteryRuntime.MagicEcho> queue = MAGIC_ECHOES.get(player.func_110124_au());
      if (queue == null) {
         return;
      }

      net.minecraft.world.server.ServerWorld world = player.func_71121_q();

      while (!queue.isEmpty() && now >= queue.peekFirst().at) {
         ActiveMasteryRuntime.MagicEcho echo = queue.removeFirst();
         net.minecraft.entity.Entity target = world.func_217461_a(echo.target);
         if (target instanceof net.minecraft.entity.LivingEntity && target.func_70089_S() && echo.damage > 0.0F) {
            ((net.minecraft.entity.LivingEntity)target)
               .func_70097_a(new EntityDamageSource("talrara_arcane_echo", player).func_82726_p(), echo.damage);
         }
      }

      if (queue.isEmpty()) {
         MAGIC_ECHOES.remove(player.func_110124_au());
      }
   }

   private static boolean isSecondaryActiveDamage(net.minecraft.util.DamageSource source) {
      return PassiveTreeEffects.isSyntheticProgressionDamage(source);
   }

   /**
    * Compares horizontal directions only. A minimum dot of 0.84 is about 33 degrees to either
    * side. If either vector is near zero the target counts as not in front.
    */
   private static boolean inFront(ServerPlayerEntity player, net.minecraft.entity.LivingEntity target, double minimumDot) {
      Vector3d look = new Vector3d(player.func_70040_Z().field_72450_a, 0.0, player.func_70040_Z().field_72449_c);
      Vector3d delta = new Vector3d(
         target.func_226277_ct_() - player.func_226277_ct_(), 0.0, target.func_226281_cx_() - player.func_226281_cx_()
      );
      return look.func_189985_c() > 1.0E-4 && delta.func_189985_c() > 1.0E-4
         ? look.func_72432_b().func_72430_b(delta.func_72432_b()) >= minimumDot
         : false;
   }

   /**
    * Picks the damaged piece with the highest damage-to-func_77958_k ratio, keeping the first on
    * ties, and repairs func_77958_k / divisor, at least 1 point. A divisor of 0 is treated as 1.
    */
   private static void repairWorstArmor(ServerPlayerEntity player, int divisor) {
      ItemStack worst = ItemStack.field_190927_a;
      double ratio = 0.0;

      for (ItemStack armor : player.field_71071_by.field_70460_b) {
         if (!armor.func_190926_b() && armor.func_77984_f() && armor.func_77952_i() > 0) {
            double candidate = armor.func_77952_i() / (double)Math.max(1, armor.func_77958_k());
            if (candidate > ratio) {
               ratio = candidate;
               worst = armor;
            }
         }
      }

      if (!worst.func_190926_b()) {
         worst.func_196085_b(Math.max(0, worst.func_77952_i() - Math.max(1, worst.func_77958_k() / Math.max(1, divisor))));
      }
   }

   /**
    * Substring checks run in order, so an ore path counts as "ore" even if it also contains
    * "stone". A block with no registry name returns "other", and unmatched paths return
    * "building".
    */
   private static String blockCategory(net.minecraft.block.BlockState state) {
      if (state != null && state.func_177230_c().getRegistryName() != null) {
         String path = state.func_177230_c().getRegistryName().func_110623_a();
         if (path.contains("ore")) {
            return "ore";
         } else if (path.contains("log") || path.contains("wood") || path.contains("plank")) {
            return "wood";
         } else if (path.contains("stone") || path.contains("brick") || path.contains("cobble")) {
            return "stone";
         } else {
            return "building";
         }
      } else {
         return "other";
      }
   }

   /**
    * Power below 1 counts as 1. scaledFraction(0.06, 2.0, 0.1) = 0.06 × 1.3 = 0.078, under the cap
    * of 0.1. A negative cap gives 0.
    */
   static double scaledFraction(double base, double power, double cap) {
      return Math.min(Math.max(0.0, cap), Math.max(0.0, base) * (0.7 + 0.3 * Math.max(1.0, power)));
   }

   private static void applyAbsorptionWard(ServerPlayerEntity player, double fraction, int ticks) {
      // The ward is at least 4 points. A fraction of 0.18 on a func_110138_aP of 40 gives 7.2
      // points, ceil(1.8) - 1 = amplifier 1, and the amplifier is capped at 255.
      float points = Math.max(4.0F, player.func_110138_aP() * (float)fraction);
      // Each absorption amplifier level grants four points
      int amplifier = Math.max(0, Math.min(255, (int)Math.ceil(points / 4.0F) - 1));
      player.func_195064_c(new EffectInstance(Effects.field_76444_x, ticks, amplifier));
   }

   /**
    * Matches the registry namespace exactly against the given names. Empty stacks, null stacks and
    * items without a registry name never match.
    */
   private static boolean itemFrom(ItemStack stack, String... namespaces) {
      if (stack == null || stack.func_190926_b() || stack.func_77973_b().getRegistryName() == null) {
         return false;
      }

      String actual = stack.func_77973_b().getRegistryName().func_110624_b();

      for (String namespace : namespaces) {
         if (namespace.equals(actual)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Entity version of itemFrom, matching the entity type's registry namespace exactly.
    */
   private static boolean entityFrom(net.minecraft.entity.Entity entity, String... namespaces) {
      if (entity == null || entity.func_200600_R().getRegistryName() == null) {
         return false;
      }

      String actual = entity.func_200600_R().getRegistryName().func_110624_b();

      for (String namespace : namespaces) {
         if (namespace.equals(actual)) {
            return true;
         }
      }

      return false;
   }

   private static boolean isMagicModEquipped(ServerPlayerEntity player) {
      // True when either hand holds an item from the two listed namespaces.
      return itemFrom(player.func_184614_ca(), "ars_nouveau", "bloodmagic")
         || itemFrom(player.func_184592_cb(), "ars_nouveau", "bloodmagic");
   }

   private static boolean wearsModArmor(ServerPlayerEntity player) {
      int pieces = 0;

      for (ItemStack armor : player.field_71071_by.field_70460_b) {
         if (!armor.func_190926_b() && itemFrom(armor, "magistuarmory", "dreadsteel", "relda")) {
            pieces++;
         }
      }

      // Needs at least three of the four armor slots filled with items from the listed namespaces.
      return pieces >= 3;
   }

   /**
    * Substring checks run in order. Spear-like names give 2 and hammer-like names give 3, which
    * beats a later "axe" match. "axe", including "pickaxe", gives 1, sword-like names give 0, and
    * anything else gives -1.
    */
   private static int weaponProfile(ItemStack stack) {
      if (stack != null && !stack.func_190926_b() && stack.func_77973_b().getRegistryName() != null) {
         String path = stack.func_77973_b().getRegistryName().func_110623_a();
         if (path.contains("spear") || path.contains("lance") || path.contains("pike")) {
            return 2;
         } else if (path.contains("hammer") || path.contains("mace") || path.contains("maul")) {
            return 3;
         } else if (path.contains("axe")) {
            return 1;
         } else {
            return path.contains("sword") || path.contains("blade") || path.contains("saber") ? 0 : -1;
         }
      } else {
         return -1;
      }
   }

   /**
    * A namespace food found anywhere wins at once. Otherwise the first edible slot is the
    * fallback, except when preferModMeal is true, where -1 is returned if no namespace food
    * exists.
    */
   private static int findFoodSlot(ServerPlayerEntity player, boolean preferModMeal) {
      int fallback = -1;

      for (int slot = 0; slot < player.field_71071_by.func_70302_i_(); slot++) {
         ItemStack stack = player.field_71071_by.func_70301_a(slot);
         if (!stack.func_190926_b() && stack.func_77973_b().func_219971_r()) {
            if (itemFrom(stack, "farmersdelight", "pamhc2foodcore")) {
               return slot;
            }

            if (!preferModMeal && fallback < 0) {
               fallback = slot;
            }
         }
      }

      return fallback;
   }

   private static void consumeResources(ServerPlayerEntity player, int levels) {
      // Takes one iron and then removes levels through func_82242_a with a negative amount; the
      // iron result is not checked.
      removeOneIron(player);
      player.func_82242_a(-levels);
   }

   /**
    * Inventory slots are scanned first; the backpack is tried only when none holds field_151042_j.
    */
   private static boolean removeOneIron(ServerPlayerEntity player) {
      for (int slot = 0; slot < player.field_71071_by.func_70302_i_(); slot++) {
         ItemStack stack = player.field_71071_by.func_70301_a(slot);
         if (stack.func_77973_b() == Items.field_151042_j) {
            stack.func_190918_g(1);
            return true;
         }
      }

      return ModInventoryCompat.consumeFromBackpack(player, Items.field_151042_j);
   }

   /**
    * Probes forward in half-block steps. Each step must have a free box and no spell protection at
    * the destination, and the first failure stops the probe. Less than one clear block, or a block
    * hit on the eye-level ray to the final point, aborts the step.
    */
   private static boolean arcaneStep(ServerPlayerEntity player, double maximumRange) {
      Vector3d look = player.func_70040_Z();
      Vector3d horizontal = new Vector3d(look.field_72450_a, 0.0, look.field_72449_c);
      if (horizontal.func_189985_c() <= 1.0E-4) {
         return false;
      }

      horizontal = horizontal.func_72432_b();
      Vector3d origin = player.func_213303_ch();
      double maximum = 0.0;
      // Probe forward in half-block steps until blocked or entering a protected region
      for (double distance = 0.5; distance <= maximumRange; distance += 0.5) {
         Vector3d offset = horizontal.func_186678_a(distance);
         if (!player.field_70170_p.func_226665_a__(
            player, player.func_174813_aQ().func_72317_d(offset.field_72450_a, 0.0, offset.field_72449_c)
         )) {
            break;
         }

         Vector3d destination = origin.func_72441_c(offset.field_72450_a, 0.0, offset.field_72449_c);
         BlockPos destinationPos = new BlockPos(destination.field_72450_a, destination.field_72448_b, destination.field_72449_c);
         if (QuestRegionProtection.protectedFrom(player.field_70170_p, destinationPos, player, QuestRegion.Rule.SPELLS)) {
            break;
         }

         maximum = distance;
      }

      if (maximum < 1.0) {
         return false;
      }

      Vector3d offset = horizontal.func_186678_a(maximum);
      net.minecraft.util.math.RayTraceResult obstacle = player.field_70170_p
         .func_217299_a(
            new net.minecraft.util.math.RayTraceContext(
               player.func_174824_e(1.0F),
               player.func_174824_e(1.0F).func_72441_c(offset.field_72450_a, 0.0, offset.field_72449_c),
               net.minecraft.util.math.RayTraceContext.BlockMode.COLLIDER,
               net.minecraft.util.math.RayTraceContext.FluidMode.NONE,
               player
            )
         );
      if (obstacle.func_216346_c() != net.minecraft.util.math.RayTraceResult.Type.MISS) {
         return false;
      }

      Vector3d destination = origin.func_72441_c(offset.field_72450_a, 0.0, offset.field_72449_c);
      net.minecraft.world.server.ServerWorld world = player.func_71121_q();
      player.func_70634_a(destination.field_72450_a, destination.field_72448_b, destination.field_72449_c);
      ProgressionNetwork.showArcaneStep(world, origin, destination);
      return true;
   }

   private static long saturatingAdd(long left, long right) {
      // Clamps instead of overflowing. Writing the test as Long.MAX_VALUE - left < right avoids
      // computing left + right before checking, which could itself overflow.
      return Long.MAX_VALUE - left < right ? Long.MAX_VALUE : left + right;
   }

   /**
    * A dash from its start to its end point; tick counts the steps taken so far, and
    * updateCounterDash turns it into progress over four ticks.
    */
   private static final class CounterDash {
      private final Vector3d from;
      private final Vector3d to;
      private int tick;

      private CounterDash(Vector3d from, Vector3d to) {
         this.from = from;
         this.to = to;
      }
   }

   /**
    * A scheduled follow-up with the power, rune and rank captured at cast time, so later changes
    * to the player's build do not change it.
    */
   private static final class DelayedPulse {
      private final ActiveMasteryDefinition ability;
      private final long at;
      private final double power;
      private final int rune;
      private final int rank;

      private DelayedPulse(ActiveMasteryDefinition ability, long at, double power, int rune, int rank) {
         this.ability = ability;
         this.at = at;
         this.power = power;
         this.rune = rune;
         this.rank = rank;
      }
   }

   /**
    * State of one active ability for one player. until is mutable because BATTLE_CRY restarts it.
    * The meaning of charges depends on the ability.
    */
   private static final class EffectState {
      private long until;
      private final double power;
      private final int rune;
      private UUID target;
      private int charges;
      /**
       * -1 means no recorded damage. A recorded value is restored on the next tick if the held
       * item's damage has grown, then reset to -1.
       */
      private int observedDamage = -1;
      private String lastCategory;
      /**
       * Shared by two abilities: BATTLE_CRY rune 2 uses it as a 0/1 flag, and TOOL_OVERDRIVE
       * counts block-category changes up to 3.
       */
      private int rhythmStacks;
      /**
       * Damage prevented by HOLD_THE_LINE rune 2, capped at 20% of the holder's func_110138_aP and
       * spent on the next direct melee hit.
       */
      private double storedPower;
      private int rank = 1;

      private EffectState(long until, double power, int rune) {
         this.until = until;
         this.power = power;
         this.rune = rune;
      }
   }

   /**
    * One pending echo hit: the target's UUID, the time it becomes due, and the damage, stored as 0
    * or more.
    */
   private static final class MagicEcho {
      private final UUID target;
      private final long at;
      private final float damage;

      private MagicEcho(UUID target, long at, float damage) {
         this.target = target;
         this.at = at;
         this.damage = damage;
      }
   }

   /**
    * Amount of the last magical hit, when it landed, and whether a bloodmagic item was in either
    * hand, which selects ARCANE_NOVA rune 2's effect.
    */
   private static final class MagicHit {
      private final float amount;
      private final long at;
      private final boolean bloodMagic;

      private MagicHit(float amount, long at, boolean bloodMagic) {
         this.amount = amount;
         this.at = at;
         this.bloodMagic = bloodMagic;
      }
   }

   /**
    * A trail's expiry, the power and rune to share, up to six breadcrumb points starting with the
    * cast position, and the next sample time, which starts at 0 so the first tick samples at once.
    */
   private static final class TrailState {
      private final long until;
      private final double power;
      private final int rune;
      private final ArrayDeque<Vector3d> points = new ArrayDeque<>(6);
      private long nextSample;

      private TrailState(long until, double power, int rune, Vector3d start) {
         this.until = until;
         this.power = power;
         this.rune = rune;
         this.points.add(start);
      }
   }
}
