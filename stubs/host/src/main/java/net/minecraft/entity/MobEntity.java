// Stand-in for Minecraft's MobEntity: a living entity with an attack target, an aggression flag and a navigator.
package net.minecraft.entity;

import net.minecraft.pathfinding.PathNavigator;
import net.minecraft.world.World;

public abstract class MobEntity extends LivingEntity {
    private final PathNavigator navigator = new PathNavigator();
    private LivingEntity attackTarget;
    private boolean aggressive;

    protected MobEntity(EntityType<? extends MobEntity> type, World world) {
        super(type, world);
    }

    public LivingEntity func_70638_az() {
        return attackTarget;
    }

    public void func_70624_b(LivingEntity target) {
        this.attackTarget = target;
    }

    public boolean func_213398_dR() {
        return aggressive;
    }

    public PathNavigator func_70661_as() {
        return navigator;
    }
}
