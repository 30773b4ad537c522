// Stand-in for Minecraft's ShieldItem: the shield.
package net.minecraft.item;

public class ShieldItem extends Item {
    public ShieldItem(Item.Properties properties) {
        super(properties);
    }
}
