// Stand-in for Minecraft's ParticleType: a registered kind of particle; nothing is drawn here.
package net.minecraft.particles;

import net.minecraftforge.registries.ForgeRegistryEntry;

public class ParticleType<T extends IParticleData> extends ForgeRegistryEntry<ParticleType<?>> {
    private final boolean alwaysShow;

    public ParticleType(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
    }

    public boolean func_197575_f() {
        return alwaysShow;
    }

    @Override
    public String toString() {
        return "ParticleType{" + getRegistryName() + "}";
    }
}
