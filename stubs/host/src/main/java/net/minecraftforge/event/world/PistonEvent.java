// Stand-in for Forge's PistonEvent: a piston at a position is about to extend or retract.
package net.minecraftforge.event.world;

import net.minecraft.block.PistonBlockStructureHelper;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.eventbus.api.Cancelable;

public class PistonEvent extends BlockEvent {
    public enum PistonMoveType {
        EXTEND(true),
        RETRACT(false);

        public final boolean isExtend;

        PistonMoveType(boolean isExtend) {
            this.isExtend = isExtend;
        }
    }

    private final Direction direction;
    private final PistonMoveType moveType;

    public PistonEvent(World world, BlockPos pos, Direction direction, PistonMoveType moveType) {
        super(world, pos, world.func_180495_p(pos));
        this.direction = direction;
        this.moveType = moveType;
    }

    public Direction getDirection() {
        return direction;
    }

    public PistonMoveType getPistonMoveType() {
        return moveType;
    }

    // The blocks the move would push or pull, worked out by the game's structure helper.
    public PistonBlockStructureHelper getStructureHelper() {
        return new PistonBlockStructureHelper(getWorld(), getPos(), direction, moveType.isExtend);
    }

    @Cancelable
    public static class Pre extends PistonEvent {
        public Pre(World world, BlockPos pos, Direction direction, PistonMoveType moveType) {
            super(world, pos, direction, moveType);
        }
    }
}
