// Stand-in for Minecraft's FurnaceBlock: the furnace, whose tile entity smelts; using it opens its menu, and a
// furnace that is replaced drops what it held.
package net.minecraft.block;

import net.minecraft.entity.item.ItemEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.inventory.container.INamedContainerProvider;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.FurnaceTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;

public class FurnaceBlock extends ContainerBlock {
    public FurnaceBlock(AbstractBlock.Properties properties) {
        super(properties);
    }

    @Override
    public TileEntity func_196283_a_(IBlockReader world) {
        return new FurnaceTileEntity();
    }

    /** onBlockActivated: the furnace's menu opens to the player. */
    @Override
    public ActionResultType func_225533_a_(BlockState state, World world, BlockPos pos, PlayerEntity player, Hand hand,
            BlockRayTraceResult hit) {
        if (!world.field_72995_K) player.func_213829_a((INamedContainerProvider) world.func_175625_s(pos));
        return ActionResultType.func_233537_a_(world.field_72995_K);
    }

    /** onReplaced: when the furnace goes, its slots drop as items where it stood. */
    @Override
    public void func_196243_a(BlockState state, World world, BlockPos pos, BlockState newState, boolean moving) {
        TileEntity tile = world.func_175625_s(pos);
        if (newState.func_177230_c() == this || !(tile instanceof FurnaceTileEntity)) return;
        for (int i = 0; i < 3; i++) {
            ItemStack stack = ((FurnaceTileEntity) tile).func_70304_b(i);
            if (!stack.func_190926_b()) world.func_217376_c(new ItemEntity(world, pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5, stack));
        }
    }
}
