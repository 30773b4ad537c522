// Stand-in for Minecraft's ChestContainer: a chest's menu, its rows of nine slots followed by the
// player's inventory (menu slots 27 to 53 for a chest) and hotbar (54 to 62).
package net.minecraft.inventory.container;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.IInventory;

public class ChestContainer extends Container {
    private final IInventory inventory;

    public ChestContainer(ContainerType<?> type, int windowId, PlayerInventory player, IInventory inventory, int rows) {
        super(type, windowId);
        this.inventory = inventory;
        for (int i = 0; i < rows * 9; i++) func_75146_a(new Slot(inventory, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        for (int i = 9; i < 36; i++) func_75146_a(new Slot(player, i, 8 + i % 9 * 18, 13 + rows * 18 + i / 9 * 18));
        for (int i = 0; i < 9; i++) func_75146_a(new Slot(player, i, 8 + i * 18, 89 + rows * 18));
    }

    /** createGeneric9X3: the menu of a chest's 27 slots. */
    public static ChestContainer func_216992_a(int windowId, PlayerInventory player, IInventory inventory) {
        return new ChestContainer(ContainerType.field_221509_c, windowId, player, inventory, 3);
    }

    @Override
    public boolean func_75145_c(PlayerEntity player) {
        return inventory.func_70300_a(player);
    }
}
