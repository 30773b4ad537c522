// Stand-in for Minecraft's RecipeManager: the recipes of the data packs (data/<namespace>/recipes/*.json),
// each made by the serializer its "type" names; recipes of a type no registered serializer reads are left out.
package net.minecraft.item.crafting;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.inventory.IInventory;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.registries.ForgeRegistries;

public class RecipeManager {
    private final Map<ResourceLocation, IRecipe<?>> recipes = new LinkedHashMap<>();

    /** Reads the recipe files among the data files given by their paths below "data/". */
    public void load(List<String> dataFiles) {
        recipes.clear();
        for (String path : dataFiles) {
            String[] parts = path.split("/", 3);
            if (parts.length != 3 || !parts[1].equals("recipes") || !parts[2].endsWith(".json")) continue;
            ResourceLocation id = new ResourceLocation(parts[0], parts[2].substring(0, parts[2].length() - ".json".length()));
            try (InputStream in = RecipeManager.class.getClassLoader().getResourceAsStream("data/" + path);
                    Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
                IRecipeSerializer<?> serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation(json.get("type").getAsString()));
                if (serializer != null) recipes.put(id, serializer.func_199425_a_(id, json));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read recipe " + id, e);
            }
        }
    }

    /** getRecipe: the first recipe of the type that matches the inventory. */
    @SuppressWarnings("unchecked")
    public <C extends IInventory, T extends IRecipe<C>> Optional<T> func_215371_a(IRecipeType<T> type, C inventory, World world) {
        for (IRecipe<?> recipe : recipes.values()) {
            if (recipe.func_222127_g() == type && ((T) recipe).func_77569_a(inventory, world)) return Optional.of((T) recipe);
        }
        return Optional.empty();
    }
}
