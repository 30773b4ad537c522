// Stand-in for Minecraft's PlayerInventory: a player's 36 main slots (the first 9 are the hotbar), 4
// armour slots and 1 offhand slot, the selected hotbar slot and the stack on the cursor.
package net.minecraft.entity.player;

import java.util.List;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;

public class PlayerInventory implements IInventory {
    public final NonNullList<ItemStack> field_70462_a = NonNullList.func_191197_a(36, ItemStack.field_190927_a);
    public final NonNullList<ItemStack> field_70460_b = NonNullList.func_191197_a(4, ItemStack.field_190927_a);
    public final NonNullList<ItemStack> field_184439_c = NonNullList.func_191197_a(1, ItemStack.field_190927_a);
    private final List<NonNullList<ItemStack>> compartments = List.of(field_70462_a, field_70460_b, field_184439_c);
    public int field_70461_c;
    public final PlayerEntity field_70458_d;
    private ItemStack itemStack = ItemStack.field_190927_a;

    public PlayerInventory(PlayerEntity player) {
        this.field_70458_d = player;
    }

    /** getCurrentItem: the stack in the selected hotbar slot. */
    public ItemStack func_70448_g() {
        return field_70461_c >= 0 && field_70461_c < 9 ? field_70462_a.get(field_70461_c) : ItemStack.field_190927_a;
    }

    @Override
    public int func_70302_i_() {
        return field_70462_a.size() + field_70460_b.size() + field_184439_c.size();
    }

    @Override
    public ItemStack func_70301_a(int index) {
        for (NonNullList<ItemStack> list : compartments) {
            if (index < list.size()) return list.get(index);
            index -= list.size();
        }
        return ItemStack.field_190927_a;
    }

    @Override
    public void func_70299_a(int index, ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            if (index < list.size()) {
                list.set(index, stack);
                return;
            }
            index -= list.size();
        }
    }

    /** addItemStackToInventory: fills matching stacks, then empty main slots; true when all of it fit. */
    public boolean func_70441_a(ItemStack stack) {
        // Unlike Minecraft, this stub ignores creative mode and damage: in Minecraft a creative
        // player's pickup always reports true with the stack emptied, and a damaged stack goes
        // only into an empty main slot.
        if (stack.func_190926_b()) return false;
        merge(func_70448_g(), stack);
        merge(field_184439_c.get(0), stack);
        for (ItemStack slot : field_70462_a) merge(slot, stack);
        for (int i = 0; i < field_70462_a.size() && !stack.func_190926_b(); i++) {
            if (field_70462_a.get(i).func_190926_b()) {
                field_70462_a.set(i, stack.func_77946_l());
                stack.func_190920_e(0);
            }
        }
        func_70296_d();
        return stack.func_190926_b();
    }

    private static void merge(ItemStack into, ItemStack stack) {
        if (into.func_190926_b() || stack.func_190926_b() || !ItemStack.func_179545_c(into, stack)
                || !ItemStack.func_77970_a(into, stack)) {
            return;
        }
        int moved = Math.min(stack.func_190916_E(), into.func_77976_d() - into.func_190916_E());
        if (moved <= 0) return;
        into.func_190917_f(moved);
        stack.func_190918_g(moved);
    }

    /** count: how many of the item the inventory holds. */
    public int func_213901_a(Item item) {
        int count = 0;
        for (int i = 0; i < func_70302_i_(); i++) {
            ItemStack stack = func_70301_a(i);
            if (stack.func_77973_b() == item) count += stack.func_190916_E();
        }
        return count;
    }

    /** getItemStack: the stack held on the cursor. */
    public ItemStack func_70445_o() {
        return itemStack;
    }

    public void func_70437_b(ItemStack stack) {
        this.itemStack = stack;
    }
}
