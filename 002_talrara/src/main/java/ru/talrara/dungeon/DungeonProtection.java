/*
 * Cancels block breaking, placing, most block use, player-on-player attacks and explosion damage
 * inside registered dungeon areas of the dungeon dimension, using Forge handlers at the highest
 * priority. Every handler asks protectedAt, which exempts players with permission level 2 or more.
 * Doors, trapdoors, gates, buttons, levers and containers can still be used. An explosion centred
 * in a dungeon is cancelled at its start; any other explosion has its protected blocks removed
 * from the blast.
 */
package ru.talrara.dungeon;

import net.minecraft.block.AbstractButtonBlock;
import net.minecraft.block.AbstractChestBlock;
import net.minecraft.block.Block;
import net.minecraft.block.ContainerBlock;
import net.minecraft.block.DoorBlock;
import net.minecraft.block.FenceGateBlock;
import net.minecraft.block.LeverBlock;
import net.minecraft.block.TrapDoorBlock;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.event.world.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Defensive dungeon protection. */
public final class DungeonProtection {
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onBreak(BlockEvent.BreakEvent event) { if (protectedAt((World) event.getWorld(), event.getPos(), event.getPlayer())) event.setCanceled(true); }
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPlace(BlockEvent.EntityPlaceEvent event) { if (protectedAt((World) event.getWorld(), event.getPos(), event.getEntity())) event.setCanceled(true); }
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onUse(PlayerInteractEvent.RightClickBlock event) {
        // The block is only inspected once the position is known to be protected, so clicks
        // elsewhere pass through unchanged.
        if (!protectedAt(event.getWorld(), event.getPos(), event.getPlayer())) return;
        Block block = event.getWorld().func_180495_p(event.getPos()).func_177230_c();
        if (allowedUse(block)) return;
        event.setCanceled(true);
        // Besides cancelling, a FAIL result is set so the click is reported as failed.
        event.setCancellationResult(ActionResultType.FAIL);
    }
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPvp(LivingAttackEvent event) {
        Entity attacker = event.getSource().func_76346_g();
        // Only player-to-player attacks are considered; the victim's position decides protection
        // and the attacker's permission decides the exemption.
        if (!(attacker instanceof PlayerEntity) || !(event.getEntityLiving() instanceof PlayerEntity)) return;
        if (protectedAt(event.getEntityLiving().field_70170_p, event.getEntityLiving().func_233580_cy_(), attacker)) event.setCanceled(true);
    }
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onExplosionStart(ExplosionEvent.Start event) {
        // Explosions are checked with no actor, so the permission exemption never applies to them;
        // the centre is rounded down to its block.
        if (protectedAt(event.getWorld(), new BlockPos(event.getExplosion().getPosition()), null)) event.setCanceled(true);
    }
    /**
     * Reached for explosions that were not cancelled at their start: only the protected blocks are
     * spared, and the others still break.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onExplosion(ExplosionEvent.Detonate event) { event.getAffectedBlocks().removeIf(pos -> protectedAt(event.getWorld(), pos, null)); }

    /**
     * Returns false outside a ServerWorld or outside the dungeon dimension, and for a server
     * player with permission level 2 or more. Otherwise the block centre is looked up in the
     * server's DungeonData, and any dungeon found there protects the block. A null or non-player
     * actor is never exempt.
     */
    public static boolean protectedAt(World world, BlockPos pos, Entity actor) {
        if (!(world instanceof ServerWorld) || !world.func_234923_W_().equals(DungeonDimension.KEY)) return false;
        if (actor instanceof ServerPlayerEntity && ((ServerPlayerEntity) actor).func_211513_k(2)) return false;
        return DungeonData.get(((ServerWorld) world).func_73046_m()).at(pos.func_177958_n() + 0.5D, pos.func_177956_o() + 0.5D, pos.func_177952_p() + 0.5D) != null;
    }

    /**
     * Container and chest blocks are allowed so dungeon chests can still be opened inside
     * protected areas.
     */
    private static boolean allowedUse(Block b) { return b instanceof DoorBlock || b instanceof TrapDoorBlock || b instanceof FenceGateBlock || b instanceof AbstractButtonBlock || b instanceof LeverBlock || b instanceof ContainerBlock || b instanceof AbstractChestBlock; }
}
