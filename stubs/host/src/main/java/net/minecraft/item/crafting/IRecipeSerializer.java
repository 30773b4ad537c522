// Stand-in for Minecraft's IRecipeSerializer: the registered reader that makes a recipe from its json;
// the vanilla crafting types, shaped and shapeless, and smelting are registered with the game's entries.
package net.minecraft.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistryEntry;

public interface IRecipeSerializer<T extends IRecipe<?>> extends IForgeRegistryEntry<IRecipeSerializer<?>> {
    IRecipeSerializer<ShapedRecipe> CRAFTING_SHAPED = register("crafting_shaped", new ShapedRecipe.Serializer());
    IRecipeSerializer<ShapelessRecipe> CRAFTING_SHAPELESS = register("crafting_shapeless", new ShapelessRecipe.Serializer());
    IRecipeSerializer<FurnaceRecipe> SMELTING = register("smelting", new FurnaceRecipe.Serializer());

    T func_199425_a_(ResourceLocation id, JsonObject json);

    private static <S extends IRecipeSerializer<?>> S register(String name, S serializer) {
        serializer.setRegistryName(new ResourceLocation(name));
        ForgeRegistries.RECIPE_SERIALIZERS.register(serializer);
        return serializer;
    }
}
