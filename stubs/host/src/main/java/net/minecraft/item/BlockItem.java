// Stand-in for Minecraft's BlockItem: the item that places a block.
package net.minecraft.item;

import net.minecraft.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        field_179220_a.put(block, this);
    }

    public Block func_179223_d() {
        return block;
    }

    /** A block item is named like its block. */
    @Override
    public String func_77658_a() {
        return block.func_149739_a();
    }
}
