// Stand-in for Minecraft's Ingredient: the items a recipe slot or a repair accepts.
package net.minecraft.item.crafting;

import java.util.List;

import com.google.gson.JsonObject;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Ingredient {
    public static final Ingredient field_193370_a = new Ingredient(List.of());
    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    /** A recipe json's ingredient: {"item": "<id>"}. */
    public static Ingredient fromJson(JsonObject json) {
        return new Ingredient(List.of(ForgeRegistries.ITEMS.getValue(new ResourceLocation(json.get("item").getAsString()))));
    }

    /** The empty ingredient accepts only an empty slot. */
    public boolean test(ItemStack stack) {
        return items.isEmpty() ? stack.func_190926_b() : items.contains(stack.func_77973_b());
    }
}
