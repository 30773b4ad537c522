// Stand-in for Minecraft's TileEntity: the extra data a block keeps at one position (chests and the like),
// in the world that holds it.
package net.minecraft.tileentity;

import net.minecraft.world.World;

public class TileEntity {
    protected World field_145850_b;

    public World func_145831_w() {
        return field_145850_b;
    }

    /** The world puts the tile entity into it. */
    public void setWorld(World world) {
        this.field_145850_b = world;
    }
}
