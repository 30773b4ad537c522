// Stand-in for Minecraft's MonsterEntity: a hostile creature with attack damage.
package net.minecraft.entity.monster;

import java.util.Map;

import net.minecraft.entity.CreatureEntity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.world.World;

public abstract class MonsterEntity extends CreatureEntity implements IMob {
    protected MonsterEntity(EntityType<? extends MonsterEntity> type, World world) {
        super(type, world);
    }

    @Override
    protected void defineAttributes(Map<Attribute, Double> attributes) {
        super.defineAttributes(attributes);
        attributes.put(Attributes.field_233823_f_, Attributes.field_233823_f_.func_111110_b());
    }

    /** A monster gives 5 experience. */
    @Override
    protected int getExperiencePoints(PlayerEntity killer) {
        // Always 5 here, while the game adds 1 to 3 for each worn or held item the monster may
        // drop.
        return 5;
    }
}
