// Stand-in for Minecraft's ChestBlock: the single chest, whose tile entity holds 27 slots; using it opens
// them, and a chest that is replaced drops what it held.
package net.minecraft.block;

import net.minecraft.entity.item.ItemEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.container.INamedContainerProvider;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.ChestTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;

public class ChestBlock extends AbstractChestBlock {
    public ChestBlock(AbstractBlock.Properties properties) {
        super(properties);
    }

    @Override
    public TileEntity func_196283_a_(IBlockReader world) {
        return new ChestTileEntity();
    }

    /** onBlockActivated: the chest's menu opens to the player. */
    @Override
    public ActionResultType func_225533_a_(BlockState state, World world, BlockPos pos, PlayerEntity player, Hand hand,
            BlockRayTraceResult hit) {
        TileEntity tile = world.func_175625_s(pos);
        if (!world.field_72995_K && tile instanceof INamedContainerProvider) player.func_213829_a((INamedContainerProvider) tile);
        return ActionResultType.func_233537_a_(world.field_72995_K);
    }

    /** onReplaced: when the chest goes, its contents drop as items where it stood. */
    @Override
    public void func_196243_a(BlockState state, World world, BlockPos pos, BlockState newState, boolean moving) {
        TileEntity tile = world.func_175625_s(pos);
        if (newState.func_177230_c() == this || !(tile instanceof IInventory)) return;
        for (int i = 0; i < ((IInventory) tile).func_70302_i_(); i++) {
            ItemStack stack = ((IInventory) tile).func_70304_b(i);
            if (!stack.func_190926_b()) {
                world.func_217376_c(new ItemEntity(world, pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5, stack));
            }
        }
    }
}
