// Stand-in for Minecraft's Effect: a registered potion effect with its type.
package net.minecraft.potion;

import net.minecraftforge.registries.ForgeRegistryEntry;

public class Effect extends ForgeRegistryEntry<Effect> {
    private final EffectType type;

    protected Effect(EffectType type) {
        this.type = type;
    }

    public EffectType func_220303_e() {
        return type;
    }
}
