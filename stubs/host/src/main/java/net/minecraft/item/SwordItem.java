// Stand-in for Minecraft's SwordItem: the sword.
package net.minecraft.item;

public class SwordItem extends TieredItem {
    public SwordItem(Item.Properties properties) {
        super(properties);
    }
}
