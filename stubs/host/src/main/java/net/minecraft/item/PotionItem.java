// Stand-in for Minecraft's PotionItem: a potion.
package net.minecraft.item;

public class PotionItem extends Item {
    public PotionItem(Item.Properties properties) {
        super(properties);
    }
}
