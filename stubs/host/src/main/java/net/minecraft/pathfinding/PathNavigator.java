// Stand-in for Minecraft's PathNavigator: where a mob was told to walk; the stand-in walks nowhere.
package net.minecraft.pathfinding;

import net.minecraft.util.math.vector.Vector3d;

public class PathNavigator {
    private Vector3d destination;

    /** noPath */
    public boolean func_75500_f() {
        return destination == null;
    }

    /** tryMoveToXYZ: keeps the destination. */
    public boolean func_75492_a(double x, double y, double z, double speed) {
        destination = new Vector3d(x, y, z);
        return true;
    }
}
