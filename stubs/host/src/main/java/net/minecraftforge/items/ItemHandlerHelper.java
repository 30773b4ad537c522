// Stand-in for Forge's ItemHandlerHelper: gives a player a stack, dropping what does not fit.
package net.minecraftforge.items;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;

public class ItemHandlerHelper {
    public static void giveItemToPlayer(PlayerEntity player, ItemStack stack) {
        if (stack.func_190926_b()) return;
        if (!player.field_71071_by.func_70441_a(stack) && !stack.func_190926_b()) {
            player.func_71019_a(stack, false);
        }
    }
}
