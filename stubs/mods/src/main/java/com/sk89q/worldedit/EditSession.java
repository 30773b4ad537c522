// Stand-in for WorldEdit's EditSession: writes blocks into a world, counting them against a limit.
package com.sk89q.worldedit;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.biome.BiomeType;
import com.sk89q.worldedit.world.block.BaseBlock;

public class EditSession implements Extent, AutoCloseable {
    private final World world;
    private final int maxBlocks;
    private int changed;

    EditSession(World world, int maxBlocks) {
        this.world = world;
        this.maxBlocks = maxBlocks;
    }

    @Override
    public BaseBlock getFullBlock(BlockVector3 position) {
        return world.getFullBlock(position);
    }

    @Override
    public BiomeType getBiome(BlockVector3 position) {
        return world.getBiome(position);
    }

    // A negative limit means no limit.
    @Override
    public boolean setBlock(BlockVector3 position, BaseBlock block) throws WorldEditException {
        if (maxBlocks >= 0 && changed >= maxBlocks) throw new MaxChangedBlocksException(maxBlocks);
        changed++;
        return world.setBlock(position, block);
    }

    @Override
    public boolean setBiome(BlockVector3 position, BiomeType biome) {
        return world.setBiome(position, biome);
    }

    // Blocks are written as they are set, so there is nothing left to flush.
    public void flushSession() {
    }

    @Override
    public void close() {
        flushSession();
    }
}
