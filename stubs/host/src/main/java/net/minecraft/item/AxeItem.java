// Stand-in for Minecraft's AxeItem: the axe.
package net.minecraft.item;

public class AxeItem extends ToolItem {
    public AxeItem(Item.Properties properties) {
        super(properties);
    }
}
