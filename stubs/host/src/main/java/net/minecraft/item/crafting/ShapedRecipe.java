// Stand-in for Minecraft's ShapedRecipe: a crafting recipe whose pattern of ingredients may lie
// anywhere in the grid, as written or mirrored, with every other cell empty.
package net.minecraft.item.crafting;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.inventory.CraftingInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistryEntry;

public class ShapedRecipe implements ICraftingRecipe {
    private final ResourceLocation id;
    private final int width;
    private final int height;
    private final List<Ingredient> ingredients;
    private final ItemStack result;

    public ShapedRecipe(ResourceLocation id, int width, int height, List<Ingredient> ingredients, ItemStack result) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    @Override
    public boolean func_77569_a(CraftingInventory grid, World world) {
        for (int left = 0; left + width <= grid.func_174922_i(); left++) {
            for (int top = 0; top + height <= grid.func_174923_h(); top++) {
                if (matches(grid, left, top, false) || matches(grid, left, top, true)) return true;
            }
        }
        return false;
    }

    private boolean matches(CraftingInventory grid, int left, int top, boolean mirrored) {
        for (int x = 0; x < grid.func_174922_i(); x++) {
            for (int y = 0; y < grid.func_174923_h(); y++) {
                int px = x - left;
                int py = y - top;
                Ingredient wanted = px < 0 || py < 0 || px >= width || py >= height ? Ingredient.field_193370_a
                        : ingredients.get((mirrored ? width - 1 - px : px) + py * width);
                if (!wanted.test(grid.func_70301_a(x + y * grid.func_174922_i()))) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack func_77572_b(CraftingInventory grid) {
        return result.func_77946_l();
    }

    @Override
    public boolean func_194133_a(int gridWidth, int gridHeight) {
        return gridWidth >= width && gridHeight >= height;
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
        return IRecipeSerializer.CRAFTING_SHAPED;
    }

    /** A recipe json's result: {"item": "<id>", "count": n}, one if no count. */
    static ItemStack result(JsonObject json) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(json.get("item").getAsString())),
                json.has("count") ? json.get("count").getAsInt() : 1);
    }

    /** Reads "pattern" (rows of key characters, a space for an empty cell), "key" and "result". */
    public static class Serializer extends ForgeRegistryEntry<IRecipeSerializer<?>> implements IRecipeSerializer<ShapedRecipe> {
        @Override
        public ShapedRecipe func_199425_a_(ResourceLocation id, JsonObject json) {
            JsonArray pattern = json.getAsJsonArray("pattern");
            JsonObject key = json.getAsJsonObject("key");
            List<Ingredient> ingredients = new ArrayList<>();
            for (JsonElement row : pattern) {
                for (char c : row.getAsString().toCharArray()) {
                    // A character missing from "key" gives null here and then a
                    // NullPointerException, where the game throws a JsonSyntaxException naming the
                    // undefined symbol.
                    ingredients.add(c == ' ' ? Ingredient.field_193370_a : Ingredient.fromJson(key.getAsJsonObject(String.valueOf(c))));
                }
            }
            // Unlike the game, which trims empty outer rows and columns and checks row widths,
            // this takes the width from the first row as written, so a pattern " X " stays three
            // wide and never fits a two-by-two grid.
            return new ShapedRecipe(id, pattern.get(0).getAsString().length(), pattern.size(), ingredients, result(json.getAsJsonObject("result")));
        }
    }
}
