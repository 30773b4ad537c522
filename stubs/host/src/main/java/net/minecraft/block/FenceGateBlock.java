// Stand-in for Minecraft's FenceGateBlock: a fence gate.
package net.minecraft.block;

public class FenceGateBlock extends Block {
    public FenceGateBlock(AbstractBlock.Properties properties) {
        super(properties);
    }
}
