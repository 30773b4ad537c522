// Stand-in for Minecraft's PistonBlockStructureHelper: the blocks a piston would push, found in a
// straight line (no sticky blocks, nothing destroyed).
package net.minecraft.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class PistonBlockStructureHelper {
    private static final int MAX_PUSHED = 12;

    private final World world;
    private final BlockPos start;
    private final Direction moveDirection;
    private final List<BlockPos> toMove = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonBlockStructureHelper(World world, BlockPos pistonPos, Direction pistonFacing, boolean extending) {
        this.world = world;
        this.moveDirection = extending ? pistonFacing : pistonFacing.func_176734_d();
        this.start = extending ? pistonPos.func_177972_a(pistonFacing) : pistonPos.func_177972_a(pistonFacing).func_177972_a(pistonFacing);
    }

    /** Collects the line of blocks in front of the piston; false when it is longer than twelve. */
    public boolean func_177253_a() {
        toMove.clear();
        toDestroy.clear();
        BlockPos cursor = start;
        while (!world.func_180495_p(cursor).func_196958_f()) {
            if (toMove.size() == MAX_PUSHED) return false;
            toMove.add(cursor);
            cursor = cursor.func_177972_a(moveDirection);
        }
        return true;
    }

    public List<BlockPos> func_177254_c() {
        return toMove;
    }

    public List<BlockPos> func_177252_d() {
        return toDestroy;
    }
}
