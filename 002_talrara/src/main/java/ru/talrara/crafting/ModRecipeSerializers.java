/*
 * Registers the serializer that lets the game create StripWoodRecipe by id, under the "talrara"
 * namespace. Each id gets a new recipe through the StripWoodRecipe constructor, and the whole
 * DeferredRegister must be attached to the mod event bus before registration runs.
 */
package ru.talrara.crafting;

import net.minecraft.item.crafting.IRecipeSerializer;
import net.minecraft.item.crafting.SpecialRecipeSerializer;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModRecipeSerializers {
    public static final DeferredRegister<IRecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "talrara");

    public static final RegistryObject<SpecialRecipeSerializer<StripWoodRecipe>> STRIP_WOOD =
            SERIALIZERS.register("strip_wood", () -> new SpecialRecipeSerializer<>(StripWoodRecipe::new));

    private ModRecipeSerializers() {
    }
}
