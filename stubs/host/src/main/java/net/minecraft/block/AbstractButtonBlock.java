// Stand-in for Minecraft's AbstractButtonBlock: a button.
package net.minecraft.block;

public abstract class AbstractButtonBlock extends Block {
    protected AbstractButtonBlock(AbstractBlock.Properties properties) {
        super(properties);
    }
}
