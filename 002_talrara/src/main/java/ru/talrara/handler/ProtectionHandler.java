/*
 * Enforces clan claims by cancelling or trimming Forge block, interaction, bucket, fluid, piston,
 * explosion and attack events. Every check maps a position to its ChunkPos and asks ClanManager
 * which clan owns that chunk, so protection works per chunk. Player actions go through
 * denyingOwner, which lets members and players passing func_211513_k(2) through, and deny tells
 * the player why. Fluid and piston checks compare the owners of the source and target chunks
 * instead. Right-clicks and attacks let RaidManager grant exceptions.
 */
package ru.talrara.handler;

import net.minecraft.block.AbstractButtonBlock;
import net.minecraft.block.AbstractPressurePlateBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.DoorBlock;
import net.minecraft.block.FenceGateBlock;
import net.minecraft.block.LeverBlock;
import net.minecraft.block.PistonBlockStructureHelper;
import net.minecraft.block.TrapDoorBlock;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.BucketItem;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.Explosion;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.event.world.ExplosionEvent;
import net.minecraftforge.event.world.PistonEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;
import net.minecraftforge.registries.ForgeRegistries;

import ru.talrara.Messages;
import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;
import ru.talrara.raid.RaidManager;

public final class ProtectionHandler {

    /**
     * Fetches the manager from the current server on every call instead of keeping a reference.
     */
    private static ClanManager clans() {
        return ClanManager.get(ServerLifecycleHooks.getCurrentServer());
    }

    /** Владелец клейма-запретчика действий в точке pos, либо null. */
    private static Clan denyingOwner(PlayerEntity player, BlockPos pos) {
        if (player.field_70170_p.func_201670_d()) {
            return null;
        }
        Clan owner = clans().getClaimOwner(new ChunkPos(pos));
        // An unclaimed chunk, a member of the owning clan or a player passing func_211513_k(2) all
        // yield null, which callers treat as allowed.
        if (owner == null || owner.isMember(player.func_110124_au()) || player.func_211513_k(2)) {
            return null;
        }
        return owner;
    }

    /**
     * Fills the clan placeholder of the protect_deny message with the owner's name.
     */
    private static void deny(PlayerEntity player, Clan owner) {
        player.func_146105_b(Messages.comp("protect_deny", "clan", owner.getName()), true);
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        PlayerEntity player = event.getPlayer();
        // A break with no player has nobody to check against, so it goes ahead.
        if (player == null || event.getWorld().func_201670_d()) {
            return;
        }
        // A block with id gravestone:gravestone may be broken by anyone, even in a foreign claim.
        // Calling equals on the constant means a null registry key simply fails to match.
        if (new ResourceLocation("gravestone", "gravestone")
            .equals(ForgeRegistries.BLOCKS.getKey(event.getState().func_177230_c()))) {
            return;
        }
        Clan owner = denyingOwner(player, event.getPos());
        if (owner != null) {
            event.setCanceled(true);
            deny(player, owner);
        }
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Only placements by a player are checked; other entities place freely.
        if (!(event.getEntity() instanceof PlayerEntity) || event.getWorld().func_201670_d()) {
            return;
        }
        PlayerEntity player = (PlayerEntity) event.getEntity();
        Clan owner = denyingOwner(player, event.getPos());
        if (owner != null) {
            event.setCanceled(true);
            deny(player, owner);
        }
    }

    @SubscribeEvent
    public void onBlockTool(BlockEvent.BlockToolInteractEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity) || event.getWorld().func_201670_d()) {
            return;
        }
        Clan owner = denyingOwner(event.getPlayer(), event.getPos());
        if (owner != null) {
            event.setCanceled(true);
            deny(event.getPlayer(), owner);
        }
    }

    @SubscribeEvent
    public void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        World world = event.getWorld();
        if (world.func_201670_d()) {
            return;
        }
        PlayerEntity basePlayer = event.getPlayer();
        if (!(basePlayer instanceof ServerPlayerEntity)) {
            return;
        }
        ServerPlayerEntity player = (ServerPlayerEntity) basePlayer;
        BlockPos pos = event.getPos();
        // This is the same exemption test as denyingOwner, done inline on the already cast player.
        Clan owner = clans().getClaimOwner(new ChunkPos(pos));
        if (owner == null || owner.isMember(player.func_110124_au()) || player.func_211513_k(2)) {
            return;
        }

        // Holding either listed item or any BucketItem on a foreign claim is refused at once,
        // before the block is examined and with no raid exception.
        ItemStack held = event.getItemStack();
        if (!held.func_190926_b() && (held.func_77973_b() == Items.field_151033_d
            || held.func_77973_b() == Items.field_151059_bz || held.func_77973_b() instanceof BucketItem)) {
            event.setCanceled(true);
            deny(player, owner);
            return;
        }

        BlockState state = world.func_180495_p(pos);
        Block block = state.func_177230_c();
        // A block counts as protected if func_175625_s returns non-null for it, or if it is a
        // door, trapdoor, fence gate, button, lever or pressure plate. Clicks on any other block
        // pass, even on a foreign claim.
        boolean protectedInteraction = world.func_175625_s(pos) != null
            || block instanceof DoorBlock
            || block instanceof TrapDoorBlock
            || block instanceof FenceGateBlock
            || block instanceof AbstractButtonBlock
            || block instanceof LeverBlock
            || block instanceof AbstractPressurePlateBlock;
        if (!protectedInteraction) {
            return;
        }
        // While RaidManager allows raid interaction, the click goes through and is reported as
        // hostile instead of being cancelled.
        if (RaidManager.canRaidInteract(player, owner)) {
            RaidManager.onHostileInteraction(player);
            return;
        }
        event.setCanceled(true);
        deny(player, owner);
    }

    @SubscribeEvent
    public void onBucket(FillBucketEvent event) {
        // Only block targets are checked; any other ray-trace result leaves the bucket alone.
        if (event.getWorld().func_201670_d() || !(event.getTarget() instanceof BlockRayTraceResult)) {
            return;
        }
        BlockPos pos = ((BlockRayTraceResult) event.getTarget()).func_216350_a();
        Clan owner = denyingOwner(event.getPlayer(), pos);
        if (owner != null) {
            event.setCanceled(true);
            deny(event.getPlayer(), owner);
        }
    }

    @SubscribeEvent
    public void onFluidPlace(BlockEvent.FluidPlaceBlockEvent event) {
        if (event.getWorld().func_201670_d()) {
            return;
        }
        ClanManager manager = clans();
        Clan destination = manager.getClaimOwner(new ChunkPos(event.getPos()));
        if (destination == null) {
            return;
        }
        Clan source = manager.getClaimOwner(new ChunkPos(event.getLiquidPos()));
        // Compares owners by reference. For example, flow from an unclaimed chunk (null) into clan
        // A's chunk gives null != A, so it is cancelled. Flow out of a claim into unclaimed land
        // returns early at the null destination.
        if (source != destination) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onPiston(PistonEvent.Pre event) {
        if (event.getWorld().func_201670_d()) {
            return;
        }
        PistonBlockStructureHelper helper = event.getStructureHelper();
        if (helper == null || !helper.func_177253_a()) {
            return;
        }
        ClanManager manager = clans();
        Clan pistonOwner = manager.getClaimOwner(new ChunkPos(event.getPos()));
        for (BlockPos source : helper.func_177254_c()) {
            Clan sourceOwner = manager.getClaimOwner(new ChunkPos(source));
            // Each block in func_177254_c needs both its own chunk and the next chunk along the
            // push direction to be unclaimed or owned by the piston's clan. The direction is
            // reversed when isExtend is false. For example, a piston on unclaimed land pushing
            // into clan A's chunk is cancelled.
            Clan targetOwner = manager.getClaimOwner(new ChunkPos(source.func_177972_a(
                event.getPistonMoveType().isExtend ? event.getDirection() : event.getDirection().func_176734_d())));
            if ((sourceOwner != null && sourceOwner != pistonOwner)
                || (targetOwner != null && targetOwner != pistonOwner)) {
                event.setCanceled(true);
                return;
            }
        }
        // Blocks in func_177252_d must pass the same owner test for their own chunk.
        for (BlockPos destroyed : helper.func_177252_d()) {
            Clan owner = manager.getClaimOwner(new ChunkPos(destroyed));
            if (owner != null && owner != pistonOwner) {
                event.setCanceled(true);
                return;
            }
        }
    }

    @SubscribeEvent
    public void onExplosion(ExplosionEvent.Detonate event) {
        if (event.getWorld().func_201670_d()) {
            return;
        }
        Explosion explosion = event.getExplosion();
        LivingEntity source = explosion.func_94613_c();
        // Blasts caused by a non-player living entity keep all their block damage. Blasts from a
        // player or with no source lose every block in a claimed chunk from the affected list, so
        // the blast still happens but those blocks survive.
        if (source != null && !(source instanceof PlayerEntity)) {
            return;
        }
        ClanManager manager = clans();
        event.getAffectedBlocks().removeIf(pos -> manager.getClaimOwner(new ChunkPos(pos)) != null);
    }

    /**
     * Runs at HIGHEST priority so the cancel is set before normal-priority listeners handle the
     * attack.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingAttack(LivingAttackEvent event) {
        if (event.getEntityLiving().field_70170_p.func_201670_d()) {
            return;
        }
        Entity source = event.getSource().func_76346_g();
        if (!(source instanceof ServerPlayerEntity)) {
            return;
        }
        ServerPlayerEntity attacker = (ServerPlayerEntity) source;
        // The claim is read from the victim's chunk, and RaidManager alone decides; there is no
        // membership shortcut here.
        Clan owner = clans().getClaimOwner(new ChunkPos(event.getEntityLiving().func_233580_cy_()));
        if (owner == null) {
            return;
        }
        if (!RaidManager.canAttackClaimEntity(attacker, event.getEntityLiving(), owner)) {
            event.setCanceled(true);
            deny(attacker, owner);
        }
    }
}
