/*
 * Enforces quest region rules on the server by cancelling or trimming Forge events. Each handler
 * maps its event to one Rule, a block position and an acting entity, then asks protectedFrom.
 * protectedFrom is the single decision point, and the Ars Nouveau bridge uses it too. It consults
 * the saved regions at the centre of the block and lets through server players that pass a level-2
 * permission check. A null actor, as passed by the explosion and fire code, means nobody bypasses.
 */
package ru.talrara.questregion;

import net.minecraft.block.Block;
import net.minecraft.block.Blocks;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.event.world.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Server-side enforcement of quest region rules. It cancels denied actions and periodically
 * removes fire around players standing in regions that deny fire. Operators bypass all rules.
 */
public final class QuestRegionProtection {

    private static final long FIRE_SWEEP_INTERVAL_TICKS = 20L;

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onBreak(BlockEvent.BreakEvent event) {
        if (protectedFrom((World) event.getWorld(), event.getPos(), event.getPlayer(),
                QuestRegion.Rule.BREAK)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPlace(BlockEvent.EntityPlaceEvent event) {
        World world = (World) event.getWorld();
        Block block = event.getPlacedBlock().func_177230_c();
        // Fire is checked twice: a PLACE denial blocks every placement, and a FIRE denial blocks
        // the two fire blocks even when PLACE is allowed.
        boolean fire = block == Blocks.field_150480_ab || block == Blocks.field_235335_bO_;
        if (protectedFrom(world, event.getPos(), event.getEntity(), QuestRegion.Rule.PLACE)
                || fire && protectedFrom(world, event.getPos(), event.getEntity(), QuestRegion.Rule.FIRE)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onBlockUse(PlayerInteractEvent.RightClickBlock event) {
        if (protectedFrom(event.getWorld(), event.getPos(), event.getPlayer(),
                QuestRegion.Rule.BLOCK_USE)) {
            event.setCanceled(true);
            // The result is set to FAIL as well, so the click is reported as failed.
            event.setCancellationResult(ActionResultType.FAIL);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onEntityUse(PlayerInteractEvent.EntityInteract event) {
        // The target entity's position decides, not the player's.
        if (protectedFrom(event.getWorld(), event.getTarget().func_233580_cy_(), event.getPlayer(),
                QuestRegion.Rule.ENTITY_USE)) {
            event.setCanceled(true);
            event.setCancellationResult(ActionResultType.FAIL);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onDamage(LivingAttackEvent event) {
        Entity source = event.getSource().func_76346_g();
        // Only damage whose source entity is a player is governed here; any other damage passes.
        if (!(source instanceof PlayerEntity)) {
            return;
        }
        // The victim picks the rule: a player victim means PVP and anything else means MOB_DAMAGE.
        // The position tested is the victim's, while the attacker is the actor checked for bypass.
        QuestRegion.Rule rule = event.getEntityLiving() instanceof PlayerEntity
                ? QuestRegion.Rule.PVP
                : QuestRegion.Rule.MOB_DAMAGE;
        if (protectedFrom(event.getEntityLiving().field_70170_p, event.getEntityLiving().func_233580_cy_(),
                source, rule)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onExplosionStart(ExplosionEvent.Start event) {
        BlockPos center = new BlockPos(event.getExplosion().getPosition());
        // An explosion centred inside a denying region is cancelled outright; one centred outside
        // still goes ahead and is trimmed in onExplosion.
        if (protectedFrom(event.getWorld(), center, null, QuestRegion.Rule.EXPLOSIONS)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onExplosion(ExplosionEvent.Detonate event) {
        // Drops protected blocks and entities from the explosion's effects, so a blast from
        // outside leaves region contents untouched; entities are tested at their block position.
        event.getAffectedBlocks().removeIf(pos ->
                protectedFrom(event.getWorld(), pos, null, QuestRegion.Rule.EXPLOSIONS));
        event.getAffectedEntities().removeIf(entity ->
                protectedFrom(event.getWorld(), entity.func_233580_cy_(), null,
                        QuestRegion.Rule.EXPLOSIONS));
    }

    @SubscribeEvent
    public void removeProtectedFire(TickEvent.WorldTickEvent event) {
        // Runs only at the end phase, only on server worlds, and only when the world's time
        // counter is a multiple of 20.
        if (event.phase != TickEvent.Phase.END || event.world.field_72995_K
                || !(event.world instanceof ServerWorld)
                || event.world.func_82737_E() % FIRE_SWEEP_INTERVAL_TICKS != 0L) {
            return;
        }
        ServerWorld world = (ServerWorld) event.world;
        for (ServerPlayerEntity player : world.func_217369_A()) {
            // A scan starts only for a player standing in a fire-denying region, so fire in a
            // region with no player inside is not swept.
            if (!protectedFrom(world, player.func_233580_cy_(), null, QuestRegion.Rule.FIRE)) {
                continue;
            }
            BlockPos center = player.func_233580_cy_();
            BlockPos.Mutable cursor = new BlockPos.Mutable();
            // Scans a 15 by 15 by 15 cube around the player (±7), with y clamped to 0..255, which
            // is up to 3375 positions per player.
            for (int x = center.func_177958_n() - 7; x <= center.func_177958_n() + 7; x++) {
                for (int y = Math.max(0, center.func_177956_o() - 7);
                        y <= Math.min(255, center.func_177956_o() + 7); y++) {
                    for (int z = center.func_177952_p() - 7; z <= center.func_177952_p() + 7; z++) {
                        cursor.func_181079_c(x, y, z);
                        Block block = world.func_180495_p(cursor).func_177230_c();
                        // Each fire block is checked again because the cube can reach past the
                        // region's edge; fire outside the region stays, and matching blocks are
                        // cleared.
                        if ((block == Blocks.field_150480_ab || block == Blocks.field_235335_bO_)
                                && protectedFrom(world, cursor, null, QuestRegion.Rule.FIRE)) {
                            world.func_175656_a(cursor, Blocks.field_150350_a.func_176223_P());
                        }
                    }
                }
            }
        }
    }

    public static boolean protectedFrom(World world, BlockPos pos, Entity actor,
            QuestRegion.Rule rule) {
        // Non-server worlds are never protected, so checks only take effect on the server.
        if (!(world instanceof ServerWorld)) {
            return false;
        }
        if (actor instanceof ServerPlayerEntity && ((ServerPlayerEntity) actor).func_211513_k(2)) {
            return false;
        }
        ResourceLocation dimension = ((ServerWorld) world).func_234923_W_().func_240901_a_();
        // Tests the block centre: block (12, 64, -3) is checked at (12.5, 64.5, -2.5).
        return QuestRegionData.get(((ServerWorld) world).func_73046_m())
                .deniesAt(dimension, pos.func_177958_n() + 0.5D, pos.func_177956_o() + 0.5D,
                        pos.func_177952_p() + 0.5D, rule);
    }
}
