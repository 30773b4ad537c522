// Stand-in for Minecraft's CraftingInventory: the crafting grid of a container.
package net.minecraft.inventory;

import net.minecraft.inventory.container.Container;
import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;

public class CraftingInventory implements IInventory {
    private final NonNullList<ItemStack> stacks;
    private final int width;
    private final int height;
    private final Container container;

    public CraftingInventory(Container container, int width, int height) {
        this.stacks = NonNullList.func_191197_a(width * height, ItemStack.field_190927_a);
        this.container = container;
        this.width = width;
        this.height = height;
    }

    @Override
    public int func_70302_i_() {
        return stacks.size();
    }

    @Override
    public ItemStack func_70301_a(int index) {
        // A negative index gives an empty stack here. Minecraft checks only the upper bound, so a
        // negative index throws there.
        return index >= 0 && index < stacks.size() ? stacks.get(index) : ItemStack.field_190927_a;
    }

    @Override
    public void func_70299_a(int index, ItemStack stack) {
        stacks.set(index, stack);
        if (container != null) container.func_75130_a(this);
    }

    public int func_174922_i() {
        return width;
    }

    public int func_174923_h() {
        return height;
    }
}
