// Stand-in for Sophisticated Backpacks' BackpackWrapper: a backpack stack seen with its contents.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper;

import net.minecraft.item.ItemStack;

public class BackpackWrapper {
    private final ItemStack backpack;

    public BackpackWrapper(ItemStack backpack) {
        this.backpack = backpack;
    }

    public BackpackInventoryHandler getInventoryHandler() {
        return new BackpackInventoryHandler(backpack);
    }
}
