// Stand-in for Minecraft's EnchantmentHelper: reads the enchantments stored in a stack's tag
// ("Enchantments": a list of {id, lvl}).
package net.minecraft.enchantment;

import net.minecraft.entity.CreatureAttribute;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantmentHelper {
    private static ListNBT enchantments(ItemStack stack) {
        CompoundNBT tag = stack.func_190926_b() ? null : stack.func_77978_p();
        return tag == null ? new ListNBT() : tag.func_150295_c("Enchantments", 10);
    }

    /** The level of one enchantment on the stack, 0 when absent. */
    public static int func_77506_a(Enchantment enchantment, ItemStack stack) {
        ResourceLocation id = enchantment.getRegistryName();
        ListNBT list = enchantments(stack);
        for (int i = 0; i < list.size(); i++) {
            CompoundNBT entry = list.func_150305_b(i);
            ResourceLocation entryId = ResourceLocation.func_208304_a(entry.func_74779_i("id"));
            if (entryId != null && entryId.equals(id)) return Math.max(0, Math.min(255, entry.func_74762_e("lvl")));
        }
        return 0;
    }

    /** The extra melee damage all the stack's enchantments give against a kind of creature. */
    public static float func_152377_a(ItemStack stack, CreatureAttribute attribute) {
        float bonus = 0.0F;
        ListNBT list = enchantments(stack);
        for (int i = 0; i < list.size(); i++) {
            CompoundNBT entry = list.func_150305_b(i);
            ResourceLocation id = ResourceLocation.func_208304_a(entry.func_74779_i("id"));
            Enchantment enchantment = id == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(id);
            if (enchantment != null) bonus += enchantment.func_152376_a(entry.func_74762_e("lvl"), attribute);
        }
        return bonus;
    }
}
