// Stand-in for Minecraft's Attribute: a registered kind of entity value with its default.
package net.minecraft.entity.ai.attributes;

import net.minecraftforge.registries.ForgeRegistryEntry;

public class Attribute extends ForgeRegistryEntry<Attribute> {
    private final String translationKey;
    private final double defaultValue;

    protected Attribute(String translationKey, double defaultValue) {
        this.translationKey = translationKey;
        this.defaultValue = defaultValue;
    }

    /** getAttributeName: its translation key. */
    public String func_233754_c_() {
        return translationKey;
    }

    public double func_111110_b() {
        return defaultValue;
    }

    /** clampValue: the value an instance may take. */
    public double func_111109_a(double value) {
        return value;
    }
}
