// Stand-in for Minecraft's IRecipeType: the kind of a recipe; crafting is the one the mods ship, smelting the
// furnace's.
package net.minecraft.item.crafting;

public interface IRecipeType<T extends IRecipe<?>> {
    IRecipeType<ICraftingRecipe> field_222149_a = new IRecipeType<ICraftingRecipe>() {
        @Override
        public String toString() {
            return "crafting";
        }
    };
    IRecipeType<FurnaceRecipe> SMELTING = new IRecipeType<FurnaceRecipe>() {
        @Override
        public String toString() {
            return "smelting";
        }
    };
}
