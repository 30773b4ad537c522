// Stand-in for Minecraft's ItemRenderer: drawing an item draws nothing.
package net.minecraft.client.renderer;

import net.minecraft.item.ItemStack;

public class ItemRenderer {
    public void func_180450_b(ItemStack stack, int x, int y) {
    }
}
