// Stand-in for Minecraft's AbstractPressurePlateBlock: a pressure plate.
package net.minecraft.block;

public abstract class AbstractPressurePlateBlock extends Block {
    protected AbstractPressurePlateBlock(AbstractBlock.Properties properties) {
        super(properties);
    }
}
