// Stand-in for MineColonies' EntityCitizen: a colony citizen walking the world, with its citizen data.
package com.minecolonies.coremod.entity.citizen;

import com.minecolonies.api.colony.ICitizenData;

import net.minecraft.entity.CreatureEntity;
import net.minecraft.entity.EntityType;
import net.minecraft.world.World;

public class EntityCitizen extends CreatureEntity {
    private ICitizenData citizenData;

    public EntityCitizen(EntityType<EntityCitizen> type, World world) {
        super(type, world);
    }

    public ICitizenData getCitizenData() {
        return citizenData;
    }

    public void setCitizenData(ICitizenData citizenData) {
        this.citizenData = citizenData;
    }
}
