// Stand-in for WorldEdit's Clipboard: an extent holding the blocks of one region, with an origin.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

public interface Clipboard extends Extent {
    Region getRegion();

    BlockVector3 getOrigin();

    void setOrigin(BlockVector3 origin);

    BlockVector3 getDimensions();

    boolean hasBiomes();
}
