// Stand-in for Minecraft's ProjectileEntity: an entity shot by another.
package net.minecraft.entity.projectile;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.world.World;

public abstract class ProjectileEntity extends Entity {
    private Entity shooter;

    protected ProjectileEntity(EntityType<? extends ProjectileEntity> type, World world) {
        super(type, world);
    }

    public void func_212361_a(Entity shooter) {
        this.shooter = shooter;
    }

    public Entity func_234616_v_() {
        return shooter;
    }
}
