// Stand-in for Minecraft's Biome: a registered biome with its ambience.
package net.minecraft.world.biome;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistryEntry;

public class Biome extends ForgeRegistryEntry<Biome> {
    private final BiomeAmbience ambience;

    public Biome(BiomeAmbience ambience) {
        this.ambience = ambience;
    }

    /** The plains biome the stand-in's worlds are made of. */
    public static Biome plains() {
        Biome biome = new Biome(new BiomeAmbience(7907327));
        biome.setRegistryName(new ResourceLocation("plains"));
        return biome;
    }

    public BiomeAmbience func_235089_q_() {
        return ambience;
    }
}
