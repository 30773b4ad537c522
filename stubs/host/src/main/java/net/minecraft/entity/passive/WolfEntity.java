// Stand-in for Minecraft's WolfEntity: the tameable wolf, with its health and bite.
package net.minecraft.entity.passive;

import java.util.Map;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.world.World;

public class WolfEntity extends TameableEntity {
    public WolfEntity(EntityType<? extends WolfEntity> type, World world) {
        super(type, world);
    }

    @Override
    protected void defineAttributes(Map<Attribute, Double> attributes) {
        super.defineAttributes(attributes);
        attributes.put(Attributes.field_233818_a_, 8.0);
        attributes.put(Attributes.field_233823_f_, 2.0);
    }
}
