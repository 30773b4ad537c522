// Stand-in for Minecraft's DoorBlock: a door.
package net.minecraft.block;

public class DoorBlock extends Block {
    public DoorBlock(AbstractBlock.Properties properties) {
        super(properties);
    }
}
