// Stand-in for Minecraft's AbstractChestBlock: a chest-like block.
package net.minecraft.block;

public abstract class AbstractChestBlock extends ContainerBlock {
    protected AbstractChestBlock(AbstractBlock.Properties properties) {
        super(properties);
    }
}
