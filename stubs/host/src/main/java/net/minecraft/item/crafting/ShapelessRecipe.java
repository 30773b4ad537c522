// Stand-in for Minecraft's ShapelessRecipe: a crafting recipe of ingredients laid anywhere in the grid.
package net.minecraft.item.crafting;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.inventory.CraftingInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.registries.ForgeRegistryEntry;

public class ShapelessRecipe implements ICraftingRecipe {
    private final ResourceLocation id;
    private final List<Ingredient> ingredients;
    private final ItemStack result;

    public ShapelessRecipe(ResourceLocation id, List<Ingredient> ingredients, ItemStack result) {
        this.id = id;
        this.ingredients = ingredients;
        this.result = result;
    }

    /** Each filled cell takes one ingredient still wanted; none may be left over on either side. */
    @Override
    public boolean func_77569_a(CraftingInventory grid, World world) {
        List<Ingredient> wanted = new ArrayList<>(ingredients);
        for (int i = 0; i < grid.func_70302_i_(); i++) {
            ItemStack stack = grid.func_70301_a(i);
            if (stack.func_190926_b()) continue;
            int match = -1;
            for (int j = 0; j < wanted.size() && match < 0; j++) {
                if (wanted.get(j).test(stack)) match = j;
            }
            if (match < 0) return false;
            wanted.remove(match);
        }
        return wanted.isEmpty();
    }

    @Override
    public ItemStack func_77572_b(CraftingInventory grid) {
        return result.func_77946_l();
    }

    @Override
    public boolean func_194133_a(int gridWidth, int gridHeight) {
        return gridWidth * gridHeight >= ingredients.size();
    }

    @Override
    public ItemStack func_77571_b() {
        return result;
    }

    @Override
    public ResourceLocation func_199560_c() {
        return id;
    }

    @Override
    public IRecipeSerializer<?> func_199559_b() {
        return IRecipeSerializer.CRAFTING_SHAPELESS;
    }

    /** Reads "ingredients" and "result". */
    public static class Serializer extends ForgeRegistryEntry<IRecipeSerializer<?>> implements IRecipeSerializer<ShapelessRecipe> {
        @Override
        public ShapelessRecipe func_199425_a_(ResourceLocation id, JsonObject json) {
            List<Ingredient> ingredients = new ArrayList<>();
            for (JsonElement ingredient : json.getAsJsonArray("ingredients")) ingredients.add(Ingredient.fromJson(ingredient.getAsJsonObject()));
            // Nothing is checked here: an empty "ingredients" list gives a recipe that matches an
            // empty grid, and more than nine are accepted, where the game throws for both; "group"
            // is ignored.
            return new ShapelessRecipe(id, ingredients, ShapedRecipe.result(json.getAsJsonObject("result")));
        }
    }
}
