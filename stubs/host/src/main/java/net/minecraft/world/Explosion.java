// Stand-in for Minecraft's Explosion: where it goes off, who set it off and the blocks it would break.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;

public class Explosion {
    private final World world;
    private final Entity exploder;
    private final Vector3d position;
    private final float size;
    private final List<BlockPos> affectedBlockPositions;

    public Explosion(World world, Entity exploder, double x, double y, double z, float size, List<BlockPos> affectedPositions) {
        this.world = world;
        this.exploder = exploder;
        this.position = new Vector3d(x, y, z);
        this.size = size;
        this.affectedBlockPositions = new ArrayList<>(affectedPositions);
    }

    public Vector3d getPosition() {
        return position;
    }

    /** getExplosivePlacedBy: the living entity that set it off, if one did. */
    public LivingEntity func_94613_c() {
        return exploder instanceof LivingEntity ? (LivingEntity) exploder : null;
    }

    public List<BlockPos> func_180343_e() {
        return affectedBlockPositions;
    }
}
