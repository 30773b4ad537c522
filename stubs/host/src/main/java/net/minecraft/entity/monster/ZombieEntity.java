// Stand-in for Minecraft's ZombieEntity: the plain hostile mob, with its base attack and armour.
package net.minecraft.entity.monster;

import java.util.Map;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.world.World;

public class ZombieEntity extends MonsterEntity {
    public ZombieEntity(EntityType<? extends ZombieEntity> type, World world) {
        super(type, world);
    }

    @Override
    protected void defineAttributes(Map<Attribute, Double> attributes) {
        super.defineAttributes(attributes);
        attributes.put(Attributes.field_233823_f_, 3.0);
        attributes.put(Attributes.field_233826_i_, 2.0);
    }
}
