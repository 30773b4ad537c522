// Stand-in for Minecraft's LeverBlock: a lever.
package net.minecraft.block;

public class LeverBlock extends Block {
    public LeverBlock(AbstractBlock.Properties properties) {
        super(properties);
    }
}
