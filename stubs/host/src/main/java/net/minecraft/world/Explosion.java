// Stand-in for Minecraft's Explosion: where it goes off, who set it off, the blocks it breaks and the
// entities it hurts, with Forge's detonate event between.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Blocks;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.ExplosionEvent;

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

    /** doExplosionA: the blocks within the blast's size and the entities within twice it, Forge's
     *  detonate event (its listeners may take some off either list), then those entities are hurt,
     *  the nearer the harder. */
    public void func_77278_a() {
        int reach = (int) Math.ceil(size);
        BlockPos center = new BlockPos(position);
        for (int x = -reach; x <= reach; x++) {
            for (int y = -reach; y <= reach; y++) {
                for (int z = -reach; z <= reach; z++) {
                    BlockPos pos = new BlockPos(center.func_177958_n() + x, center.func_177956_o() + y, center.func_177952_p() + z);
                    Vector3d middle = new Vector3d(pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5);
                    if (!world.func_175623_d(pos) && middle.func_72438_d(position) <= size) affectedBlockPositions.add(pos);
                }
            }
        }
        double diameter = size * 2.0;
        AxisAlignedBB box = new AxisAlignedBB(position.field_72450_a, position.field_72448_b, position.field_72449_c,
                position.field_72450_a, position.field_72448_b, position.field_72449_c).func_186662_g(diameter);
        List<Entity> entities = world.func_175674_a(exploder, box, entity -> entity.func_213303_ch().func_72438_d(position) <= diameter);
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(world, this, entities));
        for (Entity entity : entities) {
            float impact = (float) (1.0 - entity.func_213303_ch().func_72438_d(position) / diameter);
            entity.func_70097_a(DamageSource.func_94539_a(this), impact * size * 6.0F);
        }
    }

    /** doExplosionB: the blocks left on the list are blown away. */
    public void func_77279_a(boolean spawnParticles) {
        for (BlockPos pos : affectedBlockPositions) world.func_175656_a(pos, Blocks.field_150350_a.func_176223_P());
    }
}
