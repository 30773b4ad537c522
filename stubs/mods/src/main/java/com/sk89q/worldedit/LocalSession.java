// Stand-in for WorldEdit's LocalSession: a player's session with the cuboid selection its two corners make.
package com.sk89q.worldedit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;

public class LocalSession {
    private World selectionWorld;
    private BlockVector3 pos1;
    private BlockVector3 pos2;

    public Region getSelection(World world) throws IncompleteRegionException {
        if (pos1 == null || pos2 == null || world == null || !world.equals(selectionWorld)) {
            throw new IncompleteRegionException();
        }
        return new CuboidRegion(selectionWorld, pos1, pos2);
    }

    // The whole cuboid selection at once, as WorldEdit's API sets it; null clears it.
    public void setSelection(Region region) {
        selectionWorld = region == null ? null : region.getWorld();
        pos1 = region == null ? null : region.getMinimumPoint();
        pos2 = region == null ? null : region.getMaximumPoint();
    }

    // //pos1 (first) or //pos2; a corner set in another world starts a new selection there.
    public void selectCorner(boolean first, World world, BlockVector3 position) {
        if (!world.equals(selectionWorld)) {
            selectionWorld = world;
            pos1 = null;
            pos2 = null;
        }
        if (first) pos1 = position;
        else pos2 = position;
    }
}
