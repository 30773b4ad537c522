// Stand-in for Minecraft's VoxelShape: a shape made of boxes, empty when it has none.
package net.minecraft.util.math.shapes;

import java.util.List;

import net.minecraft.util.Direction;
import net.minecraft.util.math.AxisAlignedBB;

public class VoxelShape {
    private final List<AxisAlignedBB> boxes;

    VoxelShape(List<AxisAlignedBB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean func_197766_b() {
        return boxes.isEmpty();
    }

    /** getEnd: the highest coordinate of the shape along the axis. */
    public double func_197758_c(Direction.Axis axis) {
        double end = Double.NEGATIVE_INFINITY;
        for (AxisAlignedBB box : boxes) {
            end = Math.max(end, axis == Direction.Axis.X ? box.field_72336_d : axis == Direction.Axis.Y ? box.field_72337_e : box.field_72334_f);
        }
        return end;
    }

    public List<AxisAlignedBB> func_197756_d() {
        return boxes;
    }
}
