// Stand-in for Minecraft's SpecialRecipeSerializer: makes a special recipe from its id alone.
package net.minecraft.item.crafting;

import java.util.function.Function;

import com.google.gson.JsonObject;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistryEntry;

/**
 * Unlike Minecraft's class, this stub has no network read or write of the recipe.
 */
public class SpecialRecipeSerializer<T extends IRecipe<?>> extends ForgeRegistryEntry<IRecipeSerializer<?>> implements IRecipeSerializer<T> {
    private final Function<ResourceLocation, T> factory;

    public SpecialRecipeSerializer(Function<ResourceLocation, T> factory) {
        this.factory = factory;
    }

    @Override
    public T func_199425_a_(ResourceLocation id, JsonObject json) {
        return factory.apply(id);
    }
}
