// Stand-in for WorldEdit's CuboidRegion: the box between two corners, both inclusive.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class CuboidRegion implements Region {
    private final World world;
    private final BlockVector3 min;
    private final BlockVector3 max;

    public CuboidRegion(BlockVector3 pos1, BlockVector3 pos2) {
        this(null, pos1, pos2);
    }

    public CuboidRegion(World world, BlockVector3 pos1, BlockVector3 pos2) {
        this.world = world;
        // Only the sorted corners are kept, so which corner was pos1 is lost, whereas WorldEdit's
        // CuboidRegion keeps pos1 and pos2 as given and works out the minimum and maximum when
        // asked.
        this.min = BlockVector3.at(Math.min(pos1.getBlockX(), pos2.getBlockX()),
                Math.min(pos1.getBlockY(), pos2.getBlockY()), Math.min(pos1.getBlockZ(), pos2.getBlockZ()));
        this.max = BlockVector3.at(Math.max(pos1.getBlockX(), pos2.getBlockX()),
                Math.max(pos1.getBlockY(), pos2.getBlockY()), Math.max(pos1.getBlockZ(), pos2.getBlockZ()));
    }

    @Override
    public BlockVector3 getMinimumPoint() {
        return min;
    }

    @Override
    public BlockVector3 getMaximumPoint() {
        return max;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public boolean contains(BlockVector3 p) {
        return p.getBlockX() >= min.getBlockX() && p.getBlockX() <= max.getBlockX()
                && p.getBlockY() >= min.getBlockY() && p.getBlockY() <= max.getBlockY()
                && p.getBlockZ() >= min.getBlockZ() && p.getBlockZ() <= max.getBlockZ();
    }

    // X runs fastest, then Z, then Y.
    @Override
    public Iterator<BlockVector3> iterator() {
        return new Iterator<BlockVector3>() {
            private int x = min.getBlockX();
            private int y = min.getBlockY();
            private int z = min.getBlockZ();

            @Override
            public boolean hasNext() {
                return y <= max.getBlockY();
            }

            @Override
            public BlockVector3 next() {
                if (!hasNext()) throw new NoSuchElementException();
                BlockVector3 result = BlockVector3.at(x, y, z);
                if (++x > max.getBlockX()) {
                    x = min.getBlockX();
                    if (++z > max.getBlockZ()) {
                        z = min.getBlockZ();
                        y++;
                    }
                }
                return result;
            }
        };
    }
}
