// Stand-in for Minecraft's Vector3d: an immutable point or direction.
package net.minecraft.util.math.vector;

public class Vector3d {
    public static final Vector3d field_186680_a = new Vector3d(0, 0, 0);
    public final double field_72450_a;
    public final double field_72448_b;
    public final double field_72449_c;

    public Vector3d(double x, double y, double z) {
        this.field_72450_a = x;
        this.field_72448_b = y;
        this.field_72449_c = z;
    }

    /** subtractReverse: the vector from this point to the given one. */
    public Vector3d func_72444_a(Vector3d vec) {
        return vec.func_178788_d(this);
    }

    public Vector3d func_72432_b() {
        double length = func_72433_c();
        return length < 1.0E-4 ? field_186680_a : new Vector3d(field_72450_a / length, field_72448_b / length, field_72449_c / length);
    }

    public double func_72430_b(Vector3d vec) {
        return field_72450_a * vec.field_72450_a + field_72448_b * vec.field_72448_b + field_72449_c * vec.field_72449_c;
    }

    public Vector3d func_72431_c(Vector3d vec) {
        return new Vector3d(field_72448_b * vec.field_72449_c - field_72449_c * vec.field_72448_b,
                field_72449_c * vec.field_72450_a - field_72450_a * vec.field_72449_c,
                field_72450_a * vec.field_72448_b - field_72448_b * vec.field_72450_a);
    }

    public Vector3d func_178788_d(Vector3d vec) {
        return func_72441_c(-vec.field_72450_a, -vec.field_72448_b, -vec.field_72449_c);
    }

    public Vector3d func_178787_e(Vector3d vec) {
        return func_72441_c(vec.field_72450_a, vec.field_72448_b, vec.field_72449_c);
    }

    public Vector3d func_72441_c(double x, double y, double z) {
        return new Vector3d(field_72450_a + x, field_72448_b + y, field_72449_c + z);
    }

    public double func_72438_d(Vector3d vec) {
        return Math.sqrt(func_72436_e(vec));
    }

    public double func_72436_e(Vector3d vec) {
        double dx = vec.field_72450_a - field_72450_a;
        double dy = vec.field_72448_b - field_72448_b;
        double dz = vec.field_72449_c - field_72449_c;
        return dx * dx + dy * dy + dz * dz;
    }

    public Vector3d func_186678_a(double factor) {
        return new Vector3d(field_72450_a * factor, field_72448_b * factor, field_72449_c * factor);
    }

    /** mul: scales each axis by its own factor. */
    public Vector3d func_216372_d(double x, double y, double z) {
        return new Vector3d(field_72450_a * x, field_72448_b * y, field_72449_c * z);
    }

    public Vector3d func_216371_e() {
        return func_186678_a(-1.0);
    }

    /**
     * This takes the root in double precision, unlike Minecraft's Vector3d, which rounds it to
     * float through MathHelper.sqrt, so lengths and normalised vectors can differ in low digits.
     */
    public double func_72433_c() {
        return Math.sqrt(func_189985_c());
    }

    public double func_189985_c() {
        return field_72450_a * field_72450_a + field_72448_b * field_72448_b + field_72449_c * field_72449_c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vector3d && Double.compare(((Vector3d) o).field_72450_a, field_72450_a) == 0
                && Double.compare(((Vector3d) o).field_72448_b, field_72448_b) == 0
                && Double.compare(((Vector3d) o).field_72449_c, field_72449_c) == 0;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(field_72450_a, field_72448_b, field_72449_c);
    }

    @Override
    public String toString() {
        return "(" + field_72450_a + ", " + field_72448_b + ", " + field_72449_c + ")";
    }
}
