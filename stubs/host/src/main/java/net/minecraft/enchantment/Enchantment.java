// Stand-in for Minecraft's Enchantment: a registered kind of enchantment.
package net.minecraft.enchantment;

import net.minecraft.entity.CreatureAttribute;
import net.minecraftforge.registries.ForgeRegistryEntry;

public class Enchantment extends ForgeRegistryEntry<Enchantment> {
    private final int maxLevel;

    public Enchantment(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int func_77325_b() {
        return maxLevel;
    }

    /** Extra melee damage at a level against a kind of creature; none for most enchantments. */
    public float func_152376_a(int level, CreatureAttribute attribute) {
        return 0.0F;
    }

    @Override
    public String toString() {
        return "Enchantment{" + getRegistryName() + "}";
    }
}
