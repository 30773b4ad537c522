// Stand-in for Minecraft's ChestMinecartEntity: a minecart with a chest.
package net.minecraft.entity.item.minecart;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.world.World;

public class ChestMinecartEntity extends Entity {
    public ChestMinecartEntity(EntityType<? extends ChestMinecartEntity> type, World world) {
        super(type, world);
    }
}
