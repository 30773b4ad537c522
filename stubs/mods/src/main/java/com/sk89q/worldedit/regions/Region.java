// Stand-in for WorldEdit's Region: a set of block positions in a world, iterated position by position.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

public interface Region extends Iterable<BlockVector3> {
    BlockVector3 getMinimumPoint();

    BlockVector3 getMaximumPoint();

    World getWorld();

    boolean contains(BlockVector3 position);
}
