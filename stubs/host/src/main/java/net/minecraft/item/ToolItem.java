// Stand-in for Minecraft's ToolItem: a tool that mines some kinds of blocks.
package net.minecraft.item;

public class ToolItem extends TieredItem {
    public ToolItem(Item.Properties properties) {
        super(properties);
    }
}
