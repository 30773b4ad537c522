// Stand-in for Minecraft's IRecipeType: the kind of a recipe; crafting is the one the mods ship.
package net.minecraft.item.crafting;

public interface IRecipeType<T extends IRecipe<?>> {
    IRecipeType<ICraftingRecipe> field_222149_a = new IRecipeType<ICraftingRecipe>() {
        @Override
        public String toString() {
            return "crafting";
        }
    };
}
