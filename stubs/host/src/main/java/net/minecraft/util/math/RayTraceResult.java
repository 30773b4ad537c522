// Stand-in for Minecraft's RayTraceResult: what a ray hit (nothing, a block or an entity) and where.
package net.minecraft.util.math;

import net.minecraft.util.math.vector.Vector3d;

public abstract class RayTraceResult {
    private final Vector3d hitVec;

    protected RayTraceResult(Vector3d hitVec) {
        this.hitVec = hitVec;
    }

    public Vector3d func_216347_e() {
        return hitVec;
    }

    public abstract Type func_216346_c();

    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
