// Stand-in for Minecraft's LivingEntity: an entity with health.
package net.minecraft.entity;

import net.minecraft.world.World;

public abstract class LivingEntity extends Entity {
    private float health = 20.0F;
    private boolean child;

    protected LivingEntity(World world) {
        super(world);
    }

    public float func_110143_aJ() {
        return health;
    }

    public void func_70606_j(float health) {
        this.health = Math.max(0.0F, health);
    }

    public boolean func_70631_g_() {
        return child;
    }
}
