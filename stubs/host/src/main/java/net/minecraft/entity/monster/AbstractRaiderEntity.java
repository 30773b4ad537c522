// Stand-in for Minecraft's AbstractRaiderEntity: a monster that can take part in raids.
package net.minecraft.entity.monster;

import net.minecraft.entity.EntityType;
import net.minecraft.world.World;

public abstract class AbstractRaiderEntity extends MonsterEntity {
    private boolean leader;

    protected AbstractRaiderEntity(EntityType<? extends AbstractRaiderEntity> type, World world) {
        super(type, world);
    }

    public boolean func_213657_el() {
        return leader;
    }
}
