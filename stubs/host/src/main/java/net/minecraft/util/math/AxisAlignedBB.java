// Stand-in for Minecraft's AxisAlignedBB: an axis-aligned box given by its two corners.
package net.minecraft.util.math;

import java.util.Optional;

import net.minecraft.util.math.vector.Vector3d;

public class AxisAlignedBB {
    public final double field_72340_a;
    public final double field_72338_b;
    public final double field_72339_c;
    public final double field_72336_d;
    public final double field_72337_e;
    public final double field_72334_f;

    public AxisAlignedBB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_72340_a = Math.min(x1, x2);
        this.field_72338_b = Math.min(y1, y2);
        this.field_72339_c = Math.min(z1, z2);
        this.field_72336_d = Math.max(x1, x2);
        this.field_72337_e = Math.max(y1, y2);
        this.field_72334_f = Math.max(z1, z2);
    }

    /** grow on each axis by its own amount. */
    public AxisAlignedBB func_72314_b(double x, double y, double z) {
        return new AxisAlignedBB(field_72340_a - x, field_72338_b - y, field_72339_c - z,
                field_72336_d + x, field_72337_e + y, field_72334_f + z);
    }

    /** grow on every axis. */
    public AxisAlignedBB func_186662_g(double amount) {
        return func_72314_b(amount, amount, amount);
    }

    /** expand towards a direction. */
    public AxisAlignedBB func_216361_a(Vector3d vec) {
        double x = vec.field_72450_a, y = vec.field_72448_b, z = vec.field_72449_c;
        return new AxisAlignedBB(field_72340_a + Math.min(0, x), field_72338_b + Math.min(0, y), field_72339_c + Math.min(0, z),
                field_72336_d + Math.max(0, x), field_72337_e + Math.max(0, y), field_72334_f + Math.max(0, z));
    }

    public AxisAlignedBB func_72317_d(double x, double y, double z) {
        return new AxisAlignedBB(field_72340_a + x, field_72338_b + y, field_72339_c + z,
                field_72336_d + x, field_72337_e + y, field_72334_f + z);
    }

    public boolean func_72326_a(AxisAlignedBB other) {
        return field_72340_a < other.field_72336_d && field_72336_d > other.field_72340_a
                && field_72338_b < other.field_72337_e && field_72337_e > other.field_72338_b
                && field_72339_c < other.field_72334_f && field_72334_f > other.field_72339_c;
    }

    /** rayTrace: where the segment from one point to another enters the box through a face, if it does
     *  (a segment that starts inside enters it nowhere). */
    public Optional<Vector3d> func_216365_b(Vector3d from, Vector3d to) {
        double[] min = {field_72340_a, field_72338_b, field_72339_c}, max = {field_72336_d, field_72337_e, field_72334_f};
        double[] start = {from.field_72450_a, from.field_72448_b, from.field_72449_c};
        double[] delta = {to.field_72450_a - start[0], to.field_72448_b - start[1], to.field_72449_c - start[2]};
        double enter = Double.NEGATIVE_INFINITY, leave = Double.POSITIVE_INFINITY;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(delta[axis]) < 1.0E-12) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) return Optional.empty();
                continue;
            }
            double a = (min[axis] - start[axis]) / delta[axis], b = (max[axis] - start[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(a, b));
            leave = Math.min(leave, Math.max(a, b));
        }
        // Here a segment that starts or ends exactly on a face (enter 0 or 1) counts as a hit, and
        // faces get no margin; the game's AxisAlignedBB counts a hit only strictly between the two
        // ends, with a 1.0E-7 margin around each face.
        if (enter < 0.0 || enter > 1.0 || enter > leave) return Optional.empty();
        return Optional.of(from.func_178787_e(to.func_178788_d(from).func_186678_a(enter)));
    }

    public Vector3d func_189972_c() {
        return new Vector3d((field_72340_a + field_72336_d) / 2.0, (field_72338_b + field_72337_e) / 2.0,
                (field_72339_c + field_72334_f) / 2.0);
    }

    @Override
    public String toString() {
        // The game's AxisAlignedBB writes this as AABB[minX, minY, minZ] -> [maxX, maxY, maxZ]
        // instead.
        return "box[" + field_72340_a + ", " + field_72338_b + ", " + field_72339_c + " -> "
                + field_72336_d + ", " + field_72337_e + ", " + field_72334_f + "]";
    }
}
