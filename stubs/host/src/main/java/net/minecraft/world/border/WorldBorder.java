// Stand-in for Minecraft's WorldBorder: the square the world ends at.
package net.minecraft.world.border;

import net.minecraft.util.math.BlockPos;

public class WorldBorder {
    private final double centerX = 0.0;
    private final double centerZ = 0.0;
    private final double size = 6.0E7;

    /** contains: the block lies inside the border. */
    public boolean func_177746_a(BlockPos pos) {
        return pos.func_177958_n() + 1 > centerX - size / 2 && pos.func_177958_n() < centerX + size / 2
                && pos.func_177952_p() + 1 > centerZ - size / 2 && pos.func_177952_p() < centerZ + size / 2;
    }
}
