// Stand-in for WorldEdit's ForwardExtentCopy: copies a region's blocks (and biomes) from one extent to another.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.biome.BiomeType;

public class ForwardExtentCopy implements Operation {
    private final Extent source;
    private final Region region;
    private final BlockVector3 from;
    private final Extent destination;
    private final BlockVector3 to;
    private boolean copyingEntities = true;
    private boolean copyingBiomes;

    public ForwardExtentCopy(Extent source, Region region, Extent destination, BlockVector3 to) {
        this(source, region, region.getMinimumPoint(), destination, to);
    }

    public ForwardExtentCopy(Extent source, Region region, BlockVector3 from, Extent destination, BlockVector3 to) {
        this.source = source;
        this.region = region;
        this.from = from;
        this.destination = destination;
        this.to = to;
    }

    // Entities are not copied: the stand-in extents hold blocks and biomes only.
    public void setCopyingEntities(boolean copyingEntities) {
        this.copyingEntities = copyingEntities;
    }

    public void setCopyingBiomes(boolean copyingBiomes) {
        this.copyingBiomes = copyingBiomes;
    }

    // Each position p of the region goes to to + (p - from).
    @Override
    public Operation resume() throws WorldEditException {
        for (BlockVector3 position : region) {
            BlockVector3 target = to.add(position.subtract(from));
            destination.setBlock(target, source.getFullBlock(position));
            if (copyingBiomes) {
                BiomeType biome = source.getBiome(position);
                if (biome != null) destination.setBiome(target, biome);
            }
        }
        return null;
    }
}
