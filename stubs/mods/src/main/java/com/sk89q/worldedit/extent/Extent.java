// Stand-in for WorldEdit's Extent: something blocks and biomes are read from and written to.
package com.sk89q.worldedit.extent;

import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.biome.BiomeType;
import com.sk89q.worldedit.world.block.BaseBlock;

public interface Extent {
    BaseBlock getFullBlock(BlockVector3 position);

    BiomeType getBiome(BlockVector3 position);

    boolean setBlock(BlockVector3 position, BaseBlock block) throws WorldEditException;

    boolean setBiome(BlockVector3 position, BiomeType biome);
}
