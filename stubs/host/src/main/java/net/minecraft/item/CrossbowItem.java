// Stand-in for Minecraft's CrossbowItem: the crossbow.
package net.minecraft.item;

public class CrossbowItem extends ShootableItem {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }
}
