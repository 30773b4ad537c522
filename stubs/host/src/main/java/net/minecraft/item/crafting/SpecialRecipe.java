// Stand-in for Minecraft's SpecialRecipe: a crafting recipe written in code, known by its id.
package net.minecraft.item.crafting;

import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

public abstract class SpecialRecipe implements ICraftingRecipe {
    private final ResourceLocation id;

    public SpecialRecipe(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public ResourceLocation func_199560_c() {
        return id;
    }

    /** A special recipe shows no fixed output. */
    @Override
    public ItemStack func_77571_b() {
        return ItemStack.field_190927_a;
    }
}
