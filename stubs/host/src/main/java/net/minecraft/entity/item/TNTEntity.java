// Stand-in for Minecraft's TNTEntity: primed TNT.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.world.World;

/**
 * Unlike Minecraft's primed TNT, no fuse counts down and nothing explodes.
 */
public class TNTEntity extends Entity {
    public TNTEntity(EntityType<? extends TNTEntity> type, World world) {
        super(type, world);
    }
}
