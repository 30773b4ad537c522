// Stand-in for Minecraft's BlockItemUseContext: who places a block item where, and facing which way.
package net.minecraft.item;

import javax.annotation.Nullable;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.world.World;

public class BlockItemUseContext {
    private static final Direction[] BY_HORIZONTAL_INDEX = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};

    private final World world;
    private final PlayerEntity player;
    private final Hand hand;
    private final ItemStack item;
    private final BlockRayTraceResult hit;

    /**
     * Unlike the game's, this constructor derives nothing from the hit, neither the neighbouring
     * position nor whether the hit block is replaced.
     */
    public BlockItemUseContext(World world, @Nullable PlayerEntity player, Hand hand, ItemStack item, BlockRayTraceResult hit) {
        this.world = world;
        this.player = player;
        this.hand = hand;
        this.item = item;
        this.hit = hit;
    }

    public World func_195991_k() {
        return world;
    }

    @Nullable
    public PlayerEntity func_195999_j() {
        return player;
    }

    public ItemStack func_195996_i() {
        return item;
    }

    /** The compass direction the placing player looks in; NORTH without a player. */
    public Direction func_195992_f() {
        if (player == null) return Direction.NORTH;
        return BY_HORIZONTAL_INDEX[(int) Math.floor(player.field_70177_z / 90.0D + 0.5D) & 3];
    }
}
