// Stand-in for Minecraft's ContainerBlock: a block that keeps a tile entity.
package net.minecraft.block;

public abstract class ContainerBlock extends Block {
    protected ContainerBlock(AbstractBlock.Properties properties) {
        super(properties);
    }
}
