// Stand-in for Minecraft's TrapDoorBlock: a trapdoor.
package net.minecraft.block;

public class TrapDoorBlock extends Block {
    public TrapDoorBlock(AbstractBlock.Properties properties) {
        super(properties);
    }
}
