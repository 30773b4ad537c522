// Stand-in for WorldEdit's ForgeWorld: a game world read and written block by block.
package com.sk89q.worldedit.forge;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.biome.BiomeType;
import com.sk89q.worldedit.world.block.BaseBlock;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.biome.Biome;

public class ForgeWorld implements World {
    private final net.minecraft.world.World world;

    ForgeWorld(net.minecraft.world.World world) {
        this.world = world;
    }

    private static BlockPos pos(BlockVector3 position) {
        return new BlockPos(position.getBlockX(), position.getBlockY(), position.getBlockZ());
    }

    @Override
    public BaseBlock getFullBlock(BlockVector3 position) {
        return ForgeAdapter.adapt(world.func_180495_p(pos(position)));
    }

    // Flags 3: update neighbours and send the change to clients.
    @Override
    public boolean setBlock(BlockVector3 position, BaseBlock block) {
        return world.func_180501_a(pos(position), ForgeAdapter.adapt(block), 3);
    }

    @Override
    public BiomeType getBiome(BlockVector3 position) {
        Biome biome = world.func_226691_t_(pos(position));
        ResourceLocation id = biome == null ? null : biome.getRegistryName();
        return id == null ? null : new BiomeType(id.toString());
    }

    // The host's worlds keep no biome per position, so there is nothing to change.
    @Override
    public boolean setBiome(BlockVector3 position, BiomeType biome) {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ForgeWorld other && other.world == world;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(world);
    }
}
