// Stand-in for Forge's BlockEvent: an event about a block in a world (breaking, placing, fluids, tools).
package net.minecraftforge.event.world;

import net.minecraft.block.BlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final World world;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(World world, BlockPos pos, BlockState state) {
        this.world = world;
        this.pos = pos;
        this.state = state;
    }

    /**
     * Forge types this world as IWorld; this stub returns World.
     */
    public World getWorld() {
        return world;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    // A player is about to break a block; cancelling keeps it. The stand-in drops no experience by default.
    @Cancelable
    public static class BreakEvent extends BlockEvent {
        private final PlayerEntity player;
        private int exp;

        /**
         * Forge's constructor works out the experience from the block, whether the player can
         * harvest it and the held tool's enchantments; here nothing sets it.
         */
        public BreakEvent(World world, BlockPos pos, BlockState state, PlayerEntity player) {
            super(world, pos, state);
            this.player = player;
        }

        public PlayerEntity getPlayer() {
            return player;
        }

        public int getExpToDrop() {
            return exp;
        }

        public void setExpToDrop(int exp) {
            this.exp = exp;
        }
    }

    // An entity places a block against another; cancelling undoes the placement.
    @Cancelable
    public static class EntityPlaceEvent extends BlockEvent {
        private final Entity entity;
        private final BlockState placedAgainst;

        public EntityPlaceEvent(World world, BlockPos pos, BlockState placedBlock, BlockState placedAgainst,
                Entity entity) {
            // Forge builds this event from a block snapshot of the placement; this stub takes the
            // placed state directly and keeps no snapshot.
            super(world, pos, placedBlock);
            this.entity = entity;
            this.placedAgainst = placedAgainst;
        }

        public Entity getEntity() {
            return entity;
        }

        public BlockState getPlacedBlock() {
            return getState();
        }

        public BlockState getPlacedAgainst() {
            return placedAgainst;
        }
    }

    // A fluid flowing from liquidPos is about to place a block at pos; cancelling stops it.
    @Cancelable
    public static class FluidPlaceBlockEvent extends BlockEvent {
        private final BlockPos liquidPos;
        private BlockState newState;

        public FluidPlaceBlockEvent(World world, BlockPos pos, BlockPos liquidPos, BlockState state) {
            super(world, pos, state);
            this.liquidPos = liquidPos;
            // Forge also keeps the state found at pos before the fluid acts, as the original
            // state; this stub keeps only the new one.
            this.newState = state;
        }

        public BlockPos getLiquidPos() {
            return liquidPos;
        }

        public BlockState getNewState() {
            return newState;
        }

        public void setNewState(BlockState state) {
            this.newState = state;
        }
    }

    // A player uses a tool on a block (stripping, tilling, paths); cancelling stops it.
    @Cancelable
    public static class BlockToolInteractEvent extends BlockEvent {
        private final PlayerEntity player;
        private final ItemStack heldItemStack;
        private BlockState finalState;

        public BlockToolInteractEvent(World world, BlockPos pos, BlockState originalState, PlayerEntity player,
                ItemStack heldItemStack) {
            super(world, pos, originalState);
            this.player = player;
            this.heldItemStack = heldItemStack;
            this.finalState = originalState;
        }

        public PlayerEntity getPlayer() {
            return player;
        }

        public ItemStack getHeldItemStack() {
            return heldItemStack;
        }

        public BlockState getFinalState() {
            return finalState;
        }

        public void setFinalState(BlockState finalState) {
            this.finalState = finalState;
        }
    }
}
