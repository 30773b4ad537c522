// Stand-in for Minecraft's ArmorStandEntity.
package net.minecraft.entity.item;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.LivingEntity;
import net.minecraft.world.World;

/**
 * Unlike Minecraft's armour stand, this one adds no behaviour to LivingEntity.
 */
public class ArmorStandEntity extends LivingEntity {
    public ArmorStandEntity(EntityType<? extends ArmorStandEntity> type, World world) {
        super(type, world);
    }
}
