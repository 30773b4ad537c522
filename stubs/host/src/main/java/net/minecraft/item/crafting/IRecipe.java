// Stand-in for Minecraft's IRecipe: a recipe that matches an inventory and makes a result.
package net.minecraft.item.crafting;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

public interface IRecipe<C extends IInventory> {
    boolean func_77569_a(C inventory, World world);

    ItemStack func_77572_b(C inventory);

    boolean func_194133_a(int width, int height);

    ItemStack func_77571_b();

    /** What stays in the grid after crafting: each slot's container item, else nothing. */
    default NonNullList<ItemStack> func_179532_b(C inventory) {
        NonNullList<ItemStack> remaining = NonNullList.func_191197_a(inventory.func_70302_i_(), ItemStack.field_190927_a);
        for (int i = 0; i < remaining.size(); i++) {
            ItemStack stack = inventory.func_70301_a(i);
            if (stack.func_77973_b().func_77668_q() != null) remaining.set(i, new ItemStack(stack.func_77973_b().func_77668_q()));
        }
        return remaining;
    }

    ResourceLocation func_199560_c();

    IRecipeSerializer<?> func_199559_b();

    IRecipeType<?> func_222127_g();
}
