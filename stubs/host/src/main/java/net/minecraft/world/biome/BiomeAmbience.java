// Stand-in for Minecraft's BiomeAmbience: a biome's sky colour; the field is public and writable as
// talrara's access transformer makes it.
package net.minecraft.world.biome;

public class BiomeAmbience {
    public int field_242523_e;

    public BiomeAmbience(int skyColor) {
        this.field_242523_e = skyColor;
    }
}
