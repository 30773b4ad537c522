// Stand-in for WorldEdit's BlockArrayClipboard: arrays of blocks (and biomes once one is set) over a cuboid region.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.biome.BiomeType;
import com.sk89q.worldedit.world.block.BaseBlock;

public class BlockArrayClipboard implements Clipboard {
    private final Region region;
    private final BlockVector3 min;
    private final BlockVector3 dimensions;
    private final BaseBlock[] blocks;
    private BiomeType[] biomes;
    private BlockVector3 origin;

    public BlockArrayClipboard(Region region) {
        this.region = region;
        this.min = region.getMinimumPoint();
        this.dimensions = region.getMaximumPoint().subtract(min).add(1, 1, 1);
        this.blocks = new BaseBlock[Math.multiplyExact(Math.multiplyExact(dimensions.getBlockX(),
                dimensions.getBlockY()), dimensions.getBlockZ())];
        this.origin = min;
    }

    @Override
    public Region getRegion() {
        return region;
    }

    @Override
    public BlockVector3 getOrigin() {
        return origin;
    }

    @Override
    public void setOrigin(BlockVector3 origin) {
        this.origin = origin;
    }

    @Override
    public BlockVector3 getDimensions() {
        return dimensions;
    }

    @Override
    public boolean hasBiomes() {
        return biomes != null;
    }

    // Index order: X fastest, then Z, then Y; -1 outside the region.
    private int index(BlockVector3 position) {
        if (!region.contains(position)) return -1;
        BlockVector3 offset = position.subtract(min);
        return offset.getBlockX() + offset.getBlockZ() * dimensions.getBlockX()
                + offset.getBlockY() * dimensions.getBlockX() * dimensions.getBlockZ();
    }

    @Override
    public BaseBlock getFullBlock(BlockVector3 position) {
        int index = index(position);
        BaseBlock block = index < 0 ? null : blocks[index];
        return block == null ? BaseBlock.AIR : block;
    }

    @Override
    public boolean setBlock(BlockVector3 position, BaseBlock block) {
        int index = index(position);
        if (index < 0) return false;
        blocks[index] = block;
        return true;
    }

    @Override
    public BiomeType getBiome(BlockVector3 position) {
        int index = index(position);
        return biomes == null || index < 0 ? null : biomes[index];
    }

    @Override
    public boolean setBiome(BlockVector3 position, BiomeType biome) {
        int index = index(position);
        if (index < 0 || biome == null) return false;
        if (biomes == null) biomes = new BiomeType[blocks.length];
        biomes[index] = biome;
        return true;
    }
}
