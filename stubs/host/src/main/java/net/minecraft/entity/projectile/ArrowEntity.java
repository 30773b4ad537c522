// Stand-in for Minecraft's ArrowEntity: the plain arrow.
package net.minecraft.entity.projectile;

import net.minecraft.entity.EntityType;
import net.minecraft.world.World;

public class ArrowEntity extends AbstractArrowEntity {
    private int color = -1;

    public ArrowEntity(EntityType<? extends ArrowEntity> type, World world) {
        super(type, world);
    }

    public ArrowEntity(World world, double x, double y, double z) {
        this(EntityType.field_200790_d, world);
        func_70107_b(x, y, z);
    }

    /** getColor: the potion tint of a tipped arrow, -1 for a plain one. */
    public int func_184557_n() {
        return color;
    }
}
