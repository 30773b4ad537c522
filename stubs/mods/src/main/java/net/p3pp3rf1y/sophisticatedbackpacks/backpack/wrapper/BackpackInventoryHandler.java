// Stand-in for Sophisticated Backpacks' BackpackInventoryHandler: the backpack's slots, kept in the backpack stack's tag.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper;

import java.util.Arrays;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraftforge.common.util.Constants;

public class BackpackInventoryHandler {
    /**
     * The slot count is fixed here, whereas in the mod it depends on the backpack's tier.
     */
    private static final int SLOTS = 27;

    private final ItemStack backpack;
    private final ItemStack[] stacks = new ItemStack[SLOTS];

    BackpackInventoryHandler(ItemStack backpack) {
        this.backpack = backpack;
        Arrays.fill(stacks, ItemStack.field_190927_a);
        CompoundNBT tag = backpack.func_77978_p();
        if (tag == null) return;
        ListNBT list = tag.func_150295_c("inventory", Constants.NBT.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundNBT entry = list.func_150305_b(i);
            int slot = entry.func_74771_c("Slot");
            if (slot >= 0 && slot < SLOTS) stacks[slot] = ItemStack.func_199557_a(entry);
        }
    }

    public int getSlots() {
        return SLOTS;
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    // What the backpack's screen does when a stack is put into a slot.
    public void setStackInSlot(int slot, ItemStack stack) {
        stacks[slot] = stack;
        save();
    }

    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack stack = stacks[slot];
        if (stack.func_190926_b() || amount <= 0) return ItemStack.field_190927_a;
        ItemStack taken = stack.func_77946_l();
        taken.func_190920_e(Math.min(amount, stack.func_190916_E()));
        if (!simulate) {
            stack.func_190918_g(taken.func_190916_E());
            if (stack.func_190926_b()) stacks[slot] = ItemStack.field_190927_a;
            save();
        }
        return taken;
    }

    private void save() {
        ListNBT list = new ListNBT();
        for (int slot = 0; slot < SLOTS; slot++) {
            if (stacks[slot].func_190926_b()) continue;
            CompoundNBT entry = stacks[slot].func_77955_b(new CompoundNBT());
            entry.func_74774_a("Slot", (byte) slot);
            list.add(entry);
        }
        backpack.func_196082_o().func_218657_a("inventory", list);
    }
}
