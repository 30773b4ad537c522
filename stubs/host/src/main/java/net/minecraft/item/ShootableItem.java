// Stand-in for Minecraft's ShootableItem: a ranged weapon that shoots ammunition.
package net.minecraft.item;

public class ShootableItem extends Item {
    public ShootableItem(Item.Properties properties) {
        super(properties);
    }
}
