// Stand-in for WorldEdit's BiomeType: a biome known by its id, e.g. "minecraft:plains".
package com.sk89q.worldedit.world.biome;

public final class BiomeType {
    private final String id;

    public BiomeType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BiomeType other && other.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
