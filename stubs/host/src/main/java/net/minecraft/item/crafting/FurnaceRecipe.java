// Stand-in for Minecraft's FurnaceRecipe: a smelting recipe, one ingredient made into a result over its
// cooking time, with the experience each result gives.
package net.minecraft.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistryEntry;

/**
 * Unlike Minecraft's FurnaceRecipe, which extends AbstractCookingRecipe, this stub implements
 * IRecipe directly and keeps no recipe group.
 */
public class FurnaceRecipe implements IRecipe<IInventory> {
    private final ResourceLocation id;
    private final Ingredient ingredient;
    private final ItemStack result;
    private final float experience;
    private final int cookingTime;

    public FurnaceRecipe(ResourceLocation id, Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        this.id = id;
        this.ingredient = ingredient;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    /** The furnace's input slot (0) holds the ingredient. */
    @Override
    public boolean func_77569_a(IInventory inventory, World world) {
        return ingredient.test(inventory.func_70301_a(0));
    }

    @Override
    public ItemStack func_77572_b(IInventory inventory) {
        return result.func_77946_l();
    }

    @Override
    public boolean func_194133_a(int width, int height) {
        return true;
    }

    @Override
    public ItemStack func_77571_b() {
        return result;
    }

    public float getExperience() {
        return experience;
    }

    public int getCookTime() {
        return cookingTime;
    }

    @Override
    public ResourceLocation func_199560_c() {
        return id;
    }

    @Override
    public IRecipeSerializer<?> func_199559_b() {
        return IRecipeSerializer.SMELTING;
    }

    @Override
    public IRecipeType<?> func_222127_g() {
        return IRecipeType.SMELTING;
    }

    /** Reads "ingredient", "result" (an item id), "experience" and "cookingtime" (200 unless given). */
    public static class Serializer extends ForgeRegistryEntry<IRecipeSerializer<?>> implements IRecipeSerializer<FurnaceRecipe> {
        @Override
        public FurnaceRecipe func_199425_a_(ResourceLocation id, JsonObject json) {
            ItemStack result = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(json.get("result").getAsString())));
            // Here "ingredient" must be a single object, so an array of alternatives fails, and
            // "group" is ignored; the game's cooking serializer accepts both forms.
            return new FurnaceRecipe(id, Ingredient.fromJson(json.getAsJsonObject("ingredient")), result,
                    json.has("experience") ? json.get("experience").getAsFloat() : 0.0F,
                    json.has("cookingtime") ? json.get("cookingtime").getAsInt() : 200);
        }
    }
}
