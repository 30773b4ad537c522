// Stand-in for Minecraft's FurnaceTileEntity: a furnace's input, fuel and output slots; each tick it burns
// fuel and smelts the input by the smelting recipes, and keeps the experience of what it smelted for the
// player who takes the output.
package net.minecraft.tileentity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.entity.item.ExperienceOrbEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.FurnaceContainer;
import net.minecraft.inventory.container.INamedContainerProvider;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.FurnaceRecipe;
import net.minecraft.item.crafting.IRecipeType;
import net.minecraft.util.NonNullList;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;

public class FurnaceTileEntity extends TileEntity implements IInventory, INamedContainerProvider, ITickableTileEntity {
    /** The fuels and the ticks each burns, as the game's: coal 1600, logs and planks 300. */
    private static final Map<String, Integer> BURN_TIMES = Map.of("minecraft:coal", 1600, "minecraft:oak_log", 300,
            "minecraft:stripped_oak_log", 300, "minecraft:oak_planks", 300);
    private final NonNullList<ItemStack> items = NonNullList.func_191197_a(3, ItemStack.field_190927_a);
    private int burnTime;
    private int cookTime;
    /** How many of each recipe the furnace smelted since its output was last taken. */
    private final Map<FurnaceRecipe, Integer> recipesUsed = new LinkedHashMap<>();

    /** The ticks the stack burns as fuel; 0 for what is no fuel. */
    public static int burnTime(ItemStack stack) {
        return BURN_TIMES.getOrDefault(String.valueOf(stack.func_77973_b().getRegistryName()), 0);
    }

    /** The ticks of fuel left burning, and how far the input is cooked. */
    public int burnTime() {
        return burnTime;
    }

    public int cookTime() {
        return cookTime;
    }

    /**
     * Each tick a burning fuel burns a tick; with an input its recipe smelts and room for the result in the
     * output, an unlit furnace lights the next fuel and the input cooks a tick, the result coming out when
     * the recipe's cooking time is reached. Without fuel the cooking falls back two ticks a tick.
     */
    @Override
    public void tick() {
        if (burnTime > 0) burnTime--;
        Optional<FurnaceRecipe> recipe = items.get(0).func_190926_b() ? Optional.empty()
                : field_145850_b.func_73046_m().func_199529_aN().func_215371_a(IRecipeType.SMELTING, this, field_145850_b);
        boolean canSmelt = recipe.isPresent() && fits(recipe.get().func_77571_b());
        if (burnTime == 0 && canSmelt && burnTime(items.get(1)) > 0) {
            burnTime = burnTime(items.get(1));
            items.get(1).func_190918_g(1);
        }
        if (burnTime > 0 && canSmelt) {
            if (++cookTime < recipe.get().getCookTime()) return;
            cookTime = 0;
            ItemStack output = items.get(2);
            if (output.func_190926_b()) items.set(2, recipe.get().func_77572_b(this));
            else output.func_190917_f(recipe.get().func_77571_b().func_190916_E());
            items.get(0).func_190918_g(1);
            recipesUsed.merge(recipe.get(), 1, Integer::sum);
        } else {
            cookTime = burnTime > 0 ? 0 : Math.max(0, cookTime - 2);
        }
    }

    private boolean fits(ItemStack result) {
        ItemStack output = items.get(2);
        return output.func_190926_b() || output.func_77973_b() == result.func_77973_b()
                && output.func_190916_E() + result.func_190916_E() <= output.func_77976_d();
    }

    /** The experience of what was smelted goes to the player who takes the output, as orbs at the player
     *  (each recipe's experience times the count, a fraction making one more point by its chance). */
    public void grantExperience(PlayerEntity player) {
        recipesUsed.forEach((recipe, count) -> {
            float experience = count * recipe.getExperience();
            int points = (int) Math.floor(experience);
            if (player.func_70681_au().nextFloat() < experience - points) points++;
            ExperienceOrbEntity.award(field_145850_b, player.func_226277_ct_(), player.func_226278_cu_(), player.func_226281_cx_(), points);
        });
        recipesUsed.clear();
    }

    @Override
    public int func_70302_i_() {
        return items.size();
    }

    @Override
    public ItemStack func_70301_a(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : ItemStack.field_190927_a;
    }

    /** A different input starts cooking anew. */
    @Override
    public void func_70299_a(int index, ItemStack stack) {
        if (index == 0 && !ItemStack.func_179545_c(stack, items.get(0))) cookTime = 0;
        items.set(index, stack);
    }

    @Override
    public ITextComponent func_145748_c_() {
        return new TranslationTextComponent("container.furnace");
    }

    @Override
    public Container createMenu(int windowId, PlayerInventory inventory, PlayerEntity player) {
        return new FurnaceContainer(windowId, inventory, this);
    }
}
