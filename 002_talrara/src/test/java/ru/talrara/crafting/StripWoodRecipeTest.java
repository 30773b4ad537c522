/*
 * Tests the data-pack crafting recipe talrara:strip_wood, which turns a log and an axe in the 2x2
 * grid into the stripped log and hands the axe back worn. Each test starts a server, fills a grid
 * with grid(), and uses recipe() to ask the server's recipe manager for a crafting match. It then
 * checks the result and the stacks left behind in the grid. The second test covers inputs that
 * must not match and an axe that is on its last use.
 */
package ru.talrara.crafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.junit.jupiter.api.Test;

import net.minecraft.inventory.CraftingInventory;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.ICraftingRecipe;
import net.minecraft.item.crafting.IRecipeType;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import ru.talrara.TestServer;

class StripWoodRecipeTest {
    @Test
    void anAxeAndALogInACraftingGridGiveTheStrippedLogAndTheAxeTakesOneDamage() {
        MinecraftServer server = TestServer.start();
        CraftingInventory grid = grid(new ItemStack(item("iron_axe")), new ItemStack(item("oak_log")));
        ICraftingRecipe recipe = recipe(server, grid).get();
        assertEquals(new ResourceLocation("talrara", "strip_wood"), recipe.func_199560_c());
        ItemStack result = recipe.func_77572_b(grid);
        assertEquals(item("stripped_oak_log"), result.func_77973_b());
        assertEquals(1, result.func_190916_E());
        NonNullList<ItemStack> remaining = recipe.func_179532_b(grid);
        assertEquals(item("iron_axe"), remaining.get(0).func_77973_b());
        // The axe stays in its slot with one point of wear, and the log's slot is left empty.
        assertEquals(1, remaining.get(0).func_77952_i());
        assertTrue(remaining.get(1).func_190926_b());
        server.stop();
    }

    @Test
    void aStrippedLogOrASecondLogMatchesNothingAndAWornOutAxeBreaks() {
        MinecraftServer server = TestServer.start();
        // A log that is already stripped is not a valid input, and a third stack (a second log)
        // makes the grid match no recipe at all.
        assertFalse(recipe(server, grid(new ItemStack(item("iron_axe")), new ItemStack(item("stripped_oak_log")))).isPresent());
        assertFalse(recipe(server, grid(new ItemStack(item("iron_axe")), new ItemStack(item("oak_log")), new ItemStack(item("oak_log")))).isPresent());
        ItemStack worn = new ItemStack(item("iron_axe"));
        // With 249 set on it, this axe is expected to break on the craft, so the remainder check
        // below requires every slot to be empty.
        worn.func_196085_b(249);
        // The log is placed first here, so the recipe must accept its two inputs in either slot
        // order.
        CraftingInventory grid = grid(new ItemStack(item("oak_log")), worn);
        ICraftingRecipe recipe = recipe(server, grid).get();
        assertEquals(item("stripped_oak_log"), recipe.func_77572_b(grid).func_77973_b());
        assertTrue(recipe.func_179532_b(grid).stream().allMatch(ItemStack::func_190926_b));
        server.stop();
    }

    /** The player's 2x2 crafting grid with the stacks laid in from its first slot. */
    private static CraftingInventory grid(ItemStack... stacks) {
        CraftingInventory grid = new CraftingInventory(null, 2, 2);
        // Slots that get no stack stay empty, so with two stacks, slots 2 and 3 hold nothing.
        for (int i = 0; i < stacks.length; i++) grid.func_70299_a(i, stacks[i]);
        return grid;
    }

    /** The recipe the game finds for the grid among the data packs' recipes. */
    private static Optional<ICraftingRecipe> recipe(MinecraftServer server, CraftingInventory grid) {
        // The lookup returns the first crafting-type recipe that matches the grid, or an empty
        // Optional when none does.
        return server.func_199529_aN().func_215371_a(IRecipeType.field_222149_a, grid, server.func_241755_D_());
    }

    private static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }
}
