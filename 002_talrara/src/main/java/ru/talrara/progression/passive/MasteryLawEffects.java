/*
 * Applies rank-gated bonuses from a player's school ranks by reacting to Forge hurt, damage,
 * death, fall, block-break, player-tick and logout events. Each handler reads the player's rank in
 * a school numbered 0 to 5 from MasteryProgressData and acts once a threshold of 5, 10, 15 or 20
 * is reached, by adding effects, scaling damage or fall distance, repairing items, healing or
 * cutting active cooldowns. Per-player state lives in static maps keyed by UUID and compared
 * against ProgressionClock.now(). onHurt records combat times that onPlayerTick later reads, and
 * onLogout removes the player from every map.
 */
package ru.talrara.progression.passive;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.monster.MonsterEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.EffectInstance;
import net.minecraft.potion.Effects;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Runtime effects for the mastery laws. */
public final class MasteryLawEffects {
    /**
     * These four maps hold the clock value until which each cooldown runs; only ready() writes
     * them.
     */
    private static final Map<UUID, Long> FIRST_GUARD = new HashMap<>();
    private static final Map<UUID, Long> LAST_STAND = new HashMap<>();
    private static final Map<UUID, Long> ARCANE_WARD = new HashMap<>();
    private static final Map<UUID, Long> REPAIR = new HashMap<>();
    /**
     * Clock value of the player's latest hurt event, whether as attacker or victim; onPlayerTick
     * measures the out-of-combat delay from it.
     */
    private static final Map<UUID, Long> LAST_COMBAT = new HashMap<>();
    /**
     * Clock value of the attacker's previous ranged hit, kept only at hunt rank 20 or more.
     */
    private static final Map<UUID, Long> LAST_PROJECTILE = new HashMap<>();
    /**
     * Count of magical hits since the last bonus hit, reset to 0 on the third.
     */
    private static final Map<UUID, Integer> ARCANE_HITS = new HashMap<>();
    private static final Map<UUID, Integer> WORK_STREAK = new HashMap<>();
    /**
     * Whether the attacker's previous hit was magical, used to reward switching between magical
     * and non-magical hits.
     */
    private static final Map<UUID, Boolean> LAST_MAGIC = new HashMap<>();

    /**
     * LOWEST priority runs this after handlers of higher priority, so the multipliers below act on
     * the amount those handlers leave.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onHurt(LivingHurtEvent event) {
        long now = ProgressionClock.now();
        // Synthetic progression damage is excluded so that damage made by these bonuses does not
        // trigger them again.
        if (event.getSource().func_76346_g() instanceof ServerPlayerEntity
            && !PassiveTreeEffects.isSyntheticProgressionDamage(event.getSource())) {
            ServerPlayerEntity attacker = (ServerPlayerEntity) event.getSource().func_76346_g();
            LAST_COMBAT.put(attacker.func_110124_au(), now);
            int assault = rank(attacker, 0);
            int hunt = rank(attacker, 2);
            int arcane = rank(attacker, 3);
            boolean magic = PassiveTreeEffects.isMagical(event.getSource());
            boolean ranged = event.getSource().func_76352_a();
            // A hit counts as melee only when the attacker is also the func_76364_f entity and the
            // source is neither ranged nor magical.
            boolean melee = event.getSource().func_76364_f() == attacker && !ranged && !magic;
            if (assault >= 15 && melee && attacker.func_110143_aJ() <= attacker.func_110138_aP() * 0.5F) {
                event.getEntityLiving().func_195064_c(new EffectInstance(Effects.field_76437_t, 60, 0));
            }
            if (hunt >= 5 && ranged && !(event.getEntityLiving() instanceof ServerPlayerEntity)) {
                event.getEntityLiving().func_195064_c(new EffectInstance(Effects.field_76421_d, 30, 0));
            }
            if (hunt >= 10 && attacker.func_70032_d(event.getEntityLiving()) >= 16.0F) {
                event.getEntityLiving().func_195064_c(new EffectInstance(Effects.field_188423_x, 80, 0));
                event.getEntityLiving().func_195064_c(new EffectInstance(Effects.field_76437_t, 50, 0));
            }
            // The timestamp is updated on every ranged hit, so rapid fire keeps restarting the
            // 4000 wait. Only a hit at least 4000 after the previous one gets the 1.25 multiplier;
            // with no entry the default is 0.
            if (hunt >= 20 && ranged) {
                long last = LAST_PROJECTILE.getOrDefault(attacker.func_110124_au(), 0L);
                if (now - last >= 4000L) {
                    event.setAmount(event.getAmount() * 1.25F);
                }
                LAST_PROJECTILE.put(attacker.func_110124_au(), now);
            }
            if (arcane >= 5) {
                // put returns the previous flag, so the first recorded hit (null) gets no bonus.
                // Example: a non-magical hit followed by a magical one at arcane rank 15
                // multiplies the second hit by 1.15.
                Boolean previous = LAST_MAGIC.put(attacker.func_110124_au(), magic);
                if (previous != null && previous != magic) {
                    // Multipliers compound in order: 10 damage on a fresh ranged hit at hunt 20
                    // becomes 12.5, and a switch bonus at arcane 15 makes it 14.375.
                    event.setAmount(event.getAmount() * (arcane >= 15 ? 1.15F : 1.08F));
                }
            }
            if (arcane >= 20 && magic) {
                // merge starts the count at 1 and adds 1 per magical hit, so hits one and two pass
                // unchanged and the third is multiplied by 1.20.
                int hits = ARCANE_HITS.merge(attacker.func_110124_au(), 1, Integer::sum);
                if (hits >= 3) {
                    ARCANE_HITS.put(attacker.func_110124_au(), 0);
                    event.setAmount(event.getAmount() * 1.20F);
                }
            }
        }
        if (event.getEntityLiving() instanceof ServerPlayerEntity) {
            ServerPlayerEntity player = (ServerPlayerEntity) event.getEntityLiving();
            LAST_COMBAT.put(player.func_110124_au(), now);
            int guard = rank(player, 1);
            int arcane = rank(player, 3);
            int wanderer = rank(player, 5);
            if (guard >= 5 && ready(FIRST_GUARD, player.func_110124_au(), now, 12000L)) {
                player.func_195064_c(new EffectInstance(Effects.field_76429_m, 40, 0));
            }
            // Adds 1 to the func_110139_bj value but never above 4; for example 3.5 becomes 4.0.
            if (guard >= 10 && player.func_184585_cz() && player.func_110139_bj() < 4.0F) {
                player.func_110149_m(Math.min(4.0F, player.func_110139_bj() + 1.0F));
            }
            // The threshold is the larger of 4 and 20% of func_110138_aP(): with 30 it is 6, and
            // with 10 it stays 4.
            if (guard >= 15 && event.getAmount() >= Math.max(4.0F, player.func_110138_aP() * 0.20F)) {
                for (MonsterEntity monster
                    : player.field_70170_p.func_175647_a(MonsterEntity.class,
                        player.func_174813_aQ().func_186662_g(6.0), Entity::func_70089_S)) {
                    monster.func_195064_c(new EffectInstance(Effects.field_76437_t, 80, 0));
                }
            }
            if (arcane >= 10 && PassiveTreeEffects.isMagical(event.getSource())
                && ready(ARCANE_WARD, player.func_110124_au(), now, 12000L)) {
                PassiveTreeEffects.raiseAbsorption(player, 2.0F, 6.0F);
            }
            if (wanderer >= 15 && player.func_70051_ag()
                && (event.getSource().func_76352_a() || PassiveTreeEffects.isMagical(event.getSource()))) {
                event.setAmount(event.getAmount() * 0.85F);
            }
            int craft = rank(player, 4);
            // ready() runs before the 35% roll, so a failed roll still starts the 8000 cooldown.
            if (craft >= 10 && ready(REPAIR, player.func_110124_au(), now, 8000L)
                && player.func_70681_au().nextDouble() < 0.35D) {
                repairWorstArmor(player, craft >= 20 ? 3 : 1);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onDamage(LivingDamageEvent event) {
        if (!(event.getEntityLiving() instanceof ServerPlayerEntity)) {
            return;
        }
        ServerPlayerEntity player = (ServerPlayerEntity) event.getEntityLiving();
        // Triggers only when this damage would bring func_110143_aJ() to 0 or below. Because of
        // short-circuiting, the 120000 cooldown starts only on such a hit.
        if (rank(player, 1) >= 20 && player.func_110143_aJ() - event.getAmount() <= 0.0F
            && ready(LAST_STAND, player.func_110124_au(), ProgressionClock.now(), 120000L)) {
            // Leaves the player at 1: with 5 and an incoming 9, the amount becomes 4. With 1 or
            // less the amount becomes 0.
            event.setAmount(Math.max(0.0F, player.func_110143_aJ() - 1.0F));
            player.func_110149_m(Math.max(player.func_110139_bj(), 6.0F));
        }
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getSource().func_76346_g() instanceof ServerPlayerEntity)) {
            return;
        }
        ServerPlayerEntity killer = (ServerPlayerEntity) event.getSource().func_76346_g();
        boolean magic = PassiveTreeEffects.isMagical(event.getSource());
        boolean ranged = event.getSource().func_76352_a();
        boolean melee = event.getSource().func_76364_f() == killer && !magic && !ranged;
        int assault = rank(killer, 0);
        int hunt = rank(killer, 2);
        int wanderer = rank(killer, 5);
        if (assault >= 5 && melee) {
            killer.func_195064_c(new EffectInstance(Effects.field_76420_g, 100, 0));
            killer.func_195064_c(new EffectInstance(Effects.field_76424_c, 100, 0));
        }
        if (assault >= 10
            && ActiveMasteryRuntime.hasActiveInSector(killer, 0, ProgressionClock.now())) {
            // Cooldowns for sector 0 are cut by 2000, and the snapshot is then sent so the client
            // sees the shortened cooldowns.
            PassiveTreeData.get(killer.func_184102_h()).reduceActiveCooldownsForSector(killer.func_110124_au(),
                0, ProgressionClock.now(), 2000L);
            ProgressionNetwork.syncSnapshot(killer);
        }
        if (assault >= 20 && killer.func_110143_aJ() <= killer.func_110138_aP() * 0.5F) {
            PassiveTreeEffects.raiseAbsorption(killer, 4.0F, 8.0F);
        }
        if (hunt >= 15 && ranged) {
            killer.func_195064_c(new EffectInstance(Effects.field_76424_c, 100, 0));
            killer.func_195064_c(new EffectInstance(Effects.field_76430_j, 100, 0));
        }
        if (wanderer >= 20 && farFromSpawn(killer)) {
            PassiveTreeData.get(killer.func_184102_h()).reduceActiveCooldownsForSector(killer.func_110124_au(),
                5, ProgressionClock.now(), 5000L);
            ProgressionNetwork.syncSnapshot(killer);
        }
    }

    @SubscribeEvent
    public void onFall(LivingFallEvent event) {
        if (event.getEntityLiving() instanceof ServerPlayerEntity
            && rank((ServerPlayerEntity) event.getEntityLiving(), 5) >= 5) {
            // Scales the reported fall distance, so a 10-block fall is handled as 7.
            event.setDistance(event.getDistance() * 0.7F);
        }
    }

    @SubscribeEvent
    public void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity)) {
            return;
        }
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        int craft = rank(player, 4);
        ItemStack stack = player.func_184614_ca();
        // An 8% chance to lower the held stack's func_77952_i value by 1. It needs a value above
        // 0, so it never goes below zero.
        if (craft >= 5 && stack.func_77984_f() && stack.func_77952_i() > 0
            && player.func_70681_au().nextDouble() < 0.08D) {
            stack.func_196085_b(stack.func_77952_i() - 1);
            if (craft >= 20) {
                player.func_195064_c(new EffectInstance(Effects.field_76429_m, 60, 0));
            }
        }
        // Any break that fails this check, including one at a craft rank below 15, clears the
        // streak. Six qualifying breaks in a row trigger the effect and reset the count.
        if (craft >= 15 && stack.func_150998_b(event.getState())) {
            int streak = WORK_STREAK.merge(player.func_110124_au(), 1, Integer::sum);
            if (streak >= 6) {
                WORK_STREAK.put(player.func_110124_au(), 0);
                player.func_195064_c(new EffectInstance(Effects.field_76422_e, 100, 0));
            }
        } else {
            WORK_STREAK.remove(player.func_110124_au());
        }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayerEntity)) {
            return;
        }
        // Runs the regeneration check only when the world's func_82737_E value is a multiple of
        // 80.
        if (event.player.field_70170_p.func_82737_E() % 80L != 0L) {
            return;
        }
        ServerPlayerEntity player = (ServerPlayerEntity) event.player;
        // Heals 0.5 only after 8000 without a hurt event, with func_75116_a at 18 or more and
        // health below func_110138_aP().
        if (rank(player, 5) >= 10
            && ProgressionClock.now() - LAST_COMBAT.getOrDefault(player.func_110124_au(), 0L) >= 8000L
            && player.func_71024_bL().func_75116_a() >= 18 && player.func_110143_aJ() < player.func_110138_aP()) {
            player.func_70691_i(0.5F);
        }
    }

    private static int rank(ServerPlayerEntity player, int school) {
        return MasteryProgressData.get(player.func_184102_h()).schoolRank(player.func_110124_au(), school);
    }

    /**
     * Returns true and starts a new cooldown when no deadline is stored or the deadline has
     * passed. Example: at now 1000 with cooldown 12000 the deadline becomes 13000, so a call at
     * 12999 returns false and one at 13000 returns true.
     */
    private static boolean ready(Map<UUID, Long> map, UUID id, long now, long cooldown) {
        Long until = map.get(id);
        if (until != null && until > now) {
            return false;
        }
        map.put(id, now + cooldown);
        return true;
    }

    /**
     * Picks the armor piece with the highest func_77952_i to func_77958_k ratio. A tie keeps the
     * earlier slot: 30/100 = 0.3 beats 50/400 = 0.125.
     */
    private static void repairWorstArmor(ServerPlayerEntity player, int amount) {
        ItemStack worst = ItemStack.field_190927_a;
        double worstRatio = 0.0D;
        for (ItemStack stack : player.field_71071_by.field_70460_b) {
            if (!stack.func_190926_b() && stack.func_77984_f() && stack.func_77952_i() > 0) {
                // Math.max(1, ...) keeps the divisor from being zero.
                double ratio = stack.func_77952_i() / (double) Math.max(1, stack.func_77958_k());
                if (ratio > worstRatio) {
                    worstRatio = ratio;
                    worst = stack;
                }
            }
        }
        if (!worst.func_190926_b()) {
            // The repair amount is at least 1, and the result is floored at 0.
            worst.func_196085_b(Math.max(0, worst.func_77952_i() - Math.max(1, amount)));
            // Marks the inventory changed after the stack was edited in place.
            player.field_71071_by.func_70296_d();
        }
    }

    private static boolean farFromSpawn(ServerPlayerEntity player) {
        BlockPos spawn = player.func_184102_h().func_241755_D_().func_241135_u_();
        // Compares squared distance from the center of the func_241135_u_ block against 512
        // squared, so no square root is needed. It is true only beyond 512 blocks.
        return player.func_70092_e(spawn.func_177958_n() + 0.5D, spawn.func_177956_o() + 0.5D,
            spawn.func_177952_p() + 0.5D) > 512.0D * 512.0D;
    }

    /**
     * Removes the player from all nine maps, so a player who logs back in starts with no
     * cooldowns, counters or combat time.
     */
    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getPlayer().func_110124_au();
        FIRST_GUARD.remove(id);
        LAST_STAND.remove(id);
        ARCANE_WARD.remove(id);
        REPAIR.remove(id);
        LAST_COMBAT.remove(id);
        LAST_PROJECTILE.remove(id);
        ARCANE_HITS.remove(id);
        WORK_STREAK.remove(id);
        LAST_MAGIC.remove(id);
    }
}
