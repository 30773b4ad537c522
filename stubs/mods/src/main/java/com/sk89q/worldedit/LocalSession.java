// Stand-in for WorldEdit's LocalSession: a player's session with the selected region.
package com.sk89q.worldedit;

import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;

public class LocalSession {
    private Region selection;

    public Region getSelection(World world) throws IncompleteRegionException {
        if (selection == null || world == null || !world.equals(selection.getWorld())) {
            throw new IncompleteRegionException();
        }
        return selection;
    }

    // What the player's //pos1 and //pos2 would select; null clears the selection.
    public void setSelection(Region region) {
        this.selection = region;
    }
}
