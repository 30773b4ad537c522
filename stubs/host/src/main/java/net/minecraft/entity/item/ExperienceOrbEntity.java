// Stand-in for Minecraft's ExperienceOrbEntity: experience lying in the world, which flies to the nearest
// player within 8 blocks and is taken by the player it touches.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.World;

public class ExperienceOrbEntity extends Entity {
    private int xpValue;

    public ExperienceOrbEntity(EntityType<? extends ExperienceOrbEntity> type, World world) {
        super(type, world);
    }

    public ExperienceOrbEntity(World world, double x, double y, double z, int value) {
        this(EntityType.field_200752_C, world);
        func_70107_b(x, y, z);
        this.xpValue = value;
    }

    /** The experience added to the world at the point as orbs of the game's sizes (getXPSplit for each orb
     *  in turn): each the largest of 2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3 and 1 that the rest still reaches. */
    public static void award(World world, double x, double y, double z, int experience) {
        while (experience > 0) {
            int orb = 1;
            for (int size : new int[]{2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3}) {
                if (experience >= size) {
                    orb = size;
                    break;
                }
            }
            world.func_217376_c(new ExperienceOrbEntity(world, x, y, z, orb));
            experience -= orb;
        }
    }

    /** getXpValue */
    public int func_70526_d() {
        return xpValue;
    }

    /** Each tick the orb moves towards the nearest living player within 8 blocks, half a block at most. */
    @Override
    public void tick() {
        PlayerEntity nearest = null;
        for (PlayerEntity player : field_70170_p.func_175647_a(PlayerEntity.class, func_174813_aQ().func_186662_g(8.0), PlayerEntity::func_70089_S)) {
            if (func_70068_e(player) > 64.0) continue;
            if (nearest == null || func_70068_e(player) < func_70068_e(nearest)) nearest = player;
        }
        if (nearest == null) return;
        Vector3d to = nearest.func_213303_ch().func_178788_d(func_213303_ch());
        Vector3d step = to.func_72433_c() > 0.5 ? to.func_72432_b().func_186678_a(0.5) : to;
        func_70107_b(func_226277_ct_() + step.field_72450_a, func_226278_cu_() + step.field_72448_b, func_226281_cx_() + step.field_72449_c);
    }

    /** onCollideWithPlayer: the player takes the orb's experience and the orb leaves the world. */
    @Override
    public void func_70100_b_(PlayerEntity player) {
        if (field_70170_p.field_72995_K || field_70128_L) return;
        player.func_195068_e(xpValue);
        func_70106_y();
    }
}
