// Stand-in for Minecraft's ChestBlock: the single chest, whose tile entity holds 27 slots.
package net.minecraft.block;

import net.minecraft.tileentity.ChestTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.IBlockReader;

public class ChestBlock extends AbstractChestBlock {
    public ChestBlock(AbstractBlock.Properties properties) {
        super(properties);
    }

    @Override
    public TileEntity func_196283_a_(IBlockReader world) {
        return new ChestTileEntity();
    }
}
