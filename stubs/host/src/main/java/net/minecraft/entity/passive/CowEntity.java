// Stand-in for Minecraft's CowEntity: the cow, an animal bred with wheat.
package net.minecraft.entity.passive;

import java.util.Map;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.world.World;

/**
 * Unlike Minecraft's cow, this one can't be milked with a bucket, and it sets no 0.2 movement
 * speed.
 */
public class CowEntity extends AnimalEntity {
    public CowEntity(EntityType<? extends CowEntity> type, World world) {
        super(type, world);
    }

    @Override
    protected void defineAttributes(Map<Attribute, Double> attributes) {
        super.defineAttributes(attributes);
        attributes.put(Attributes.field_233818_a_, 10.0);
    }
}
