// Stand-in for Minecraft's Inventory: a plain inventory of a fixed number of slots.
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;

public class Inventory implements IInventory {
    private final NonNullList<ItemStack> field_70482_c;

    public Inventory(int size) {
        this.field_70482_c = NonNullList.func_191197_a(size, ItemStack.field_190927_a);
    }

    public Inventory(ItemStack... stacks) {
        this(stacks.length);
        for (int i = 0; i < stacks.length; i++) field_70482_c.set(i, stacks[i]);
    }

    @Override
    public int func_70302_i_() {
        return field_70482_c.size();
    }

    @Override
    public ItemStack func_70301_a(int index) {
        return index >= 0 && index < field_70482_c.size() ? field_70482_c.get(index) : ItemStack.field_190927_a;
    }

    @Override
    public void func_70299_a(int index, ItemStack stack) {
        field_70482_c.set(index, stack);
        if (!stack.func_190926_b() && stack.func_190916_E() > func_70297_j_()) stack.func_190920_e(func_70297_j_());
        func_70296_d();
    }

    @Override
    public String toString() {
        // Every slot is listed here, empty ones too; the game's Inventory lists only its non-empty
        // stacks.
        return field_70482_c.toString();
    }
}
