// Stand-in for Curios' equipped curios: the stacks in an entity's curio slots (the back slot backpacks go in).
package top.theillusivec4.curios.common.inventory;

import net.minecraft.item.ItemStack;

public class CurioInventory {
    private final ItemStack[] stacks = {ItemStack.field_190927_a};

    public int getSlots() {
        return stacks.length;
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    // What the Curios screen does when a stack is put on.
    public void setStackInSlot(int slot, ItemStack stack) {
        stacks[slot] = stack;
    }
}
