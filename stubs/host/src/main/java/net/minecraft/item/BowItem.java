// Stand-in for Minecraft's BowItem: the bow.
package net.minecraft.item;

public class BowItem extends ShootableItem {
    public BowItem(Item.Properties properties) {
        super(properties);
    }
}
