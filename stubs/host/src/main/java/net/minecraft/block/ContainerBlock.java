// Stand-in for Minecraft's ContainerBlock: a block that keeps a tile entity, made when the block is set.
package net.minecraft.block;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.IBlockReader;

public abstract class ContainerBlock extends Block {
    protected ContainerBlock(AbstractBlock.Properties properties) {
        super(properties);
    }

    /** createNewTileEntity */
    public abstract TileEntity func_196283_a_(IBlockReader world);
}
