// Stand-in for Minecraft's ElderGuardianEntity: the hostile sea mob, with its base health and attack.
package net.minecraft.entity.monster;

import java.util.Map;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.world.World;

public class ElderGuardianEntity extends MonsterEntity {
    public ElderGuardianEntity(EntityType<? extends ElderGuardianEntity> type, World world) {
        super(type, world);
    }

    @Override
    protected void defineAttributes(Map<Attribute, Double> attributes) {
        super.defineAttributes(attributes);
        attributes.put(Attributes.field_233818_a_, 80.0);
        attributes.put(Attributes.field_233823_f_, 8.0);
    }

    /** The elder guardian gives 10 experience. */
    @Override
    protected int getExperiencePoints(PlayerEntity killer) {
        return 10;
    }
}
