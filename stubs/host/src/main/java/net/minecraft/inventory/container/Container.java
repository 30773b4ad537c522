// Stand-in for Minecraft's Container: the server-side menu, a list of slots with plain click logic.
package net.minecraft.inventory.container;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;

public abstract class Container {
    public final List<Slot> field_75151_b = NonNullList.func_191196_a();
    private final NonNullList<ItemStack> field_75153_a = NonNullList.func_191196_a();
    public final int field_75152_c;
    @Nullable
    private final ContainerType<?> containerType;

    protected Container(@Nullable ContainerType<?> type, int windowId) {
        this.containerType = type;
        this.field_75152_c = windowId;
    }

    public ContainerType<?> func_216957_a() {
        if (containerType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return containerType;
    }

    protected Slot func_75146_a(Slot slot) {
        slot.field_75222_d = field_75151_b.size();
        field_75151_b.add(slot);
        field_75153_a.add(ItemStack.field_190927_a);
        return slot;
    }

    /** The player's inventory (27 slots) then hotbar (9) below a menu's own slots, as the game lays them. */
    protected void addInventorySlots(PlayerInventory player) {
        for (int i = 9; i < 36; i++) func_75146_a(new Slot(player, i, 8 + i % 9 * 18, 66 + i / 9 * 18));
        for (int i = 0; i < 9; i++) func_75146_a(new Slot(player, i, 8 + i * 18, 142));
    }

    public Slot func_75139_a(int index) {
        return field_75151_b.get(index);
    }

    /** Takes a copy of every slot's stack (the game sends the changed ones to the client). */
    public void func_75142_b() {
        for (int i = 0; i < field_75151_b.size(); i++) {
            ItemStack current = field_75151_b.get(i).func_75211_c();
            if (!ItemStack.func_77989_b(field_75153_a.get(i), current)) field_75153_a.set(i, current.func_77946_l());
        }
    }

    public void func_75130_a(IInventory inventory) {
        func_75142_b();
    }

    public abstract boolean func_75145_c(PlayerEntity player);

    /** Shift-click: by default the slot's stack is returned and nothing moves. */
    public ItemStack func_82846_b(PlayerEntity player, int index) {
        Slot slot = index >= 0 && index < field_75151_b.size() ? field_75151_b.get(index) : null;
        return slot != null ? slot.func_75211_c() : ItemStack.field_190927_a;
    }

    /** Shift-click on a result slot that may be taken: its stack taken (the slot's take runs first), then
     *  into the player's inventory; what doesn't fit stays in the slot. */
    protected ItemStack takeResult(PlayerEntity player, Slot slot) {
        if (!slot.func_75216_d() || !slot.func_82869_a(player)) return ItemStack.field_190927_a;
        ItemStack taken = slot.func_190901_a(player, slot.func_75209_a(slot.func_75211_c().func_190916_E()));
        ItemStack moved = taken.func_77946_l();
        if (!player.field_71071_by.func_70441_a(taken)) slot.func_75215_d(taken);
        return moved;
    }

    /** onContainerClosed: the menu closes for the player; a plain menu keeps nothing of its own. */
    public void func_75134_a(PlayerEntity player) {
    }

    /** Whether a double-click may gather items from this slot onto the cursor. */
    public boolean func_94530_a(ItemStack stack, Slot slot) {
        return true;
    }

    /**
     * A click on a slot. PICKUP takes (button 0 all, button 1 half) into an empty cursor, or puts
     * the cursor (button 0 all, button 1 one) into the slot, merging equal stacks and swapping
     * different ones; QUICK_MOVE is a shift-click. Other click types do nothing.
     */
    public ItemStack func_184996_a(int slotId, int button, ClickType type, PlayerEntity player) {
        if (slotId < 0 || slotId >= field_75151_b.size()) return ItemStack.field_190927_a;
        if (type == ClickType.QUICK_MOVE) return func_82846_b(player, slotId);
        if (type != ClickType.PICKUP) return ItemStack.field_190927_a;
        Slot slot = field_75151_b.get(slotId);
        PlayerInventory inventory = player.field_71071_by;
        ItemStack cursor = inventory.func_70445_o();
        ItemStack inSlot = slot.func_75211_c();
        ItemStack result = inSlot.func_77946_l();
        if (inSlot.func_190926_b()) {
            if (!cursor.func_190926_b() && slot.func_75214_a(cursor)) {
                int amount = Math.min(button == 0 ? cursor.func_190916_E() : 1, slot.func_75219_a());
                ItemStack placed = cursor.func_77946_l();
                placed.func_190920_e(amount);
                cursor.func_190918_g(amount);
                slot.func_75215_d(placed);
            }
        } else if (slot.func_82869_a(player)) {
            if (cursor.func_190926_b()) {
                int amount = button == 0 ? inSlot.func_190916_E() : (inSlot.func_190916_E() + 1) / 2;
                ItemStack taken = slot.func_75209_a(amount);
                inventory.func_70437_b(taken);
                slot.func_190901_a(player, taken);
            } else if (slot.func_75214_a(cursor)) {
                if (ItemStack.func_179545_c(cursor, inSlot) && ItemStack.func_77970_a(cursor, inSlot)) {
                    int room = Math.min(slot.func_75219_a(), inSlot.func_77976_d()) - inSlot.func_190916_E();
                    int amount = Math.min(button == 0 ? cursor.func_190916_E() : 1, room);
                    if (amount > 0) {
                        inSlot.func_190917_f(amount);
                        cursor.func_190918_g(amount);
                        slot.func_75218_e();
                    }
                } else if (cursor.func_190916_E() <= slot.func_75219_a()) {
                    slot.func_75215_d(cursor);
                    inventory.func_70437_b(inSlot);
                }
            }
        }
        func_75142_b();
        return result;
    }
}
