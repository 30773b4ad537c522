// Stand-in for Minecraft's TieredItem: an item made of a tool material.
package net.minecraft.item;

public class TieredItem extends Item {
    public TieredItem(Item.Properties properties) {
        super(properties);
    }
}
