// Stand-in for Minecraft's Enchantments: the vanilla enchantments the mods name.
package net.minecraft.enchantment;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Enchantments {
    /**
     * Only power here; Minecraft registers all vanilla enchantments.
     */
    public static final Enchantment field_185309_u = register("power", new Enchantment(5));

    private static Enchantment register(String name, Enchantment enchantment) {
        enchantment.setRegistryName(new ResourceLocation(name));
        ForgeRegistries.ENCHANTMENTS.register(enchantment);
        return enchantment;
    }
}
