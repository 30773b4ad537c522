/*
 * Implements a shapeless crafting rule that turns a log, wood, stem or hyphae block item into its
 * registered "stripped_" counterpart when it is crafted together with a single axe. The match
 * override and the result override each rebuild the same Inputs snapshot from the grid and derive
 * the output item with stripped. The remaining-items override hands the axe back with one more
 * point of damage. The recipe reaches its serializer through ModRecipeSerializers.STRIP_WOOD.
 */
package ru.talrara.crafting;

import net.minecraft.inventory.CraftingInventory;
import net.minecraft.item.AxeItem;
import net.minecraft.item.BlockItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipeSerializer;
import net.minecraft.item.crafting.SpecialRecipe;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;

public final class StripWoodRecipe extends SpecialRecipe {
    public StripWoodRecipe(ResourceLocation id) {
        super(id);
    }

    @Override
    public boolean func_77569_a(CraftingInventory inventory, World world) {
        Inputs inputs = inputs(inventory);
        // Passes only when the grid shape is right and the block's id maps to a stripped item that
        // exists in the registry, so planks, or a log whose stripped form was never registered, do
        // not match.
        return inputs.valid && stripped(inputs.wood) != null;
    }

    @Override
    public ItemStack func_77572_b(CraftingInventory inventory) {
        Inputs inputs = inputs(inventory);
        Item result = inputs.valid ? stripped(inputs.wood) : null;
        // The result always has a count of one, so a stack of 16 logs strips one log per craft.
        return result == null ? ItemStack.field_190927_a : new ItemStack(result);
    }

    @Override
    public NonNullList<ItemStack> func_179532_b(CraftingInventory inventory) {
        NonNullList<ItemStack> remaining =
                NonNullList.func_191197_a(inventory.func_70302_i_(), ItemStack.field_190927_a);
        for (int slot = 0; slot < inventory.func_70302_i_(); slot++) {
            ItemStack stack = inventory.func_70301_a(slot);
            if (!(stack.func_77973_b() instanceof AxeItem)) {
                continue;
            }
            // The axe stays in the grid with one more point of damage, or breaks when worn out.
            ItemStack axe = stack.func_77946_l();
            axe.func_190920_e(1);
            // Worked example: an axe at damage 5 with a maximum of 250 gets 6. At damage 249 the
            // call returns -1, so the slot stays empty and the axe is used up.
            int damage = remainingAxeDamage(axe.func_77952_i(), axe.func_77958_k());
            if (damage >= 0) {
                axe.func_196085_b(damage);
                remaining.set(slot, axe);
            }
            // Only the first axe is handled, which is enough because the match step admits exactly
            // one axe.
            break;
        }
        return remaining;
    }

    @Override
    public boolean func_194133_a(int width, int height) {
        // The recipe needs two items, so a 1x1 grid (product 1) is rejected and a 2x2 grid
        // (product 4) is accepted.
        return width * height >= 2;
    }

    @Override
    public IRecipeSerializer<?> func_199559_b() {
        return ModRecipeSerializers.STRIP_WOOD.get();
    }

    // Exactly one axe and one block item, nothing else.
    private static Inputs inputs(CraftingInventory inventory) {
        ItemStack axe = ItemStack.field_190927_a;
        ItemStack wood = ItemStack.field_190927_a;
        for (int slot = 0; slot < inventory.func_70302_i_(); slot++) {
            ItemStack stack = inventory.func_70301_a(slot);
            if (stack.func_190926_b()) {
                continue;
            }
            // Checking the axe first matters: a second axe is not a BlockItem, so it falls through
            // to INVALID, and a second block item fails once wood has already been recorded.
            if (stack.func_77973_b() instanceof AxeItem && axe.func_190926_b()) {
                axe = stack;
            } else if (stack.func_77973_b() instanceof BlockItem && wood.func_190926_b()) {
                wood = stack;
            } else {
                return Inputs.INVALID;
            }
        }
        return new Inputs(!axe.func_190926_b() && !wood.func_190926_b(), wood);
    }

    private static Item stripped(ItemStack wood) {
        if (wood == null || wood.func_190926_b()) {
            return null;
        }
        ResourceLocation id = Registry.field_212630_s.func_177774_c(wood.func_77973_b());
        if (id == null) {
            return null;
        }
        // Example: "oak_log" passes the filter; "stripped_oak_log" and "oak_planks" return null.
        String path = id.func_110623_a();
        if (path.startsWith("stripped_")
                || (!path.endsWith("_log") && !path.endsWith("_wood")
                    && !path.endsWith("_stem") && !path.endsWith("_hyphae"))) {
            return null;
        }
        ResourceLocation strippedId = strippedId(id);
        // An empty registry lookup becomes null, which both callers treat as no match.
        return Registry.field_212630_s.func_241873_b(strippedId).orElse(null);
    }

    static ResourceLocation strippedId(ResourceLocation id) {
        if (id == null) {
            return null;
        }
        String path = id.func_110623_a();
        if (path.startsWith("stripped_")
                || (!path.endsWith("_log") && !path.endsWith("_wood")
                    && !path.endsWith("_stem") && !path.endsWith("_hyphae"))) {
            return null;
        }
        // The namespace is kept, so "example:ash_stem" becomes "example:stripped_ash_stem".
        return new ResourceLocation(id.func_110624_b(), "stripped_" + path);
    }

    // Returns the new damage value, or -1 when the axe breaks.
    static int remainingAxeDamage(int currentDamage, int maximumDamage) {
        if (maximumDamage <= 0) {
            return -1;
        }
        // A negative current damage is counted as 0, so (-3, 10) gives 1, while (9, 10) gives -1
        // because 10 would reach the maximum.
        int next = Math.max(0, currentDamage) + 1;
        return next < maximumDamage ? next : -1;
    }

    private static final class Inputs {
        /**
         * Shared answer for any grid holding an extra or unrecognised item.
         */
        static final Inputs INVALID = new Inputs(false, ItemStack.field_190927_a);
        final boolean valid;
        final ItemStack wood;

        Inputs(boolean valid, ItemStack wood) {
            this.valid = valid;
            this.wood = wood;
        }
    }
}
