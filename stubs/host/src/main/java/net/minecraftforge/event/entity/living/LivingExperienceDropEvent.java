// Stand-in for Forge's LivingExperienceDropEvent: the experience a dying entity is about to drop; cancelling drops none.
package net.minecraftforge.event.entity.living;

import net.minecraft.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingExperienceDropEvent extends LivingEvent {
    private final int droppedExperience;

    public LivingExperienceDropEvent(LivingEntity entity, int experience) {
        super(entity);
        this.droppedExperience = experience;
    }

    public int getDroppedExperience() {
        return droppedExperience;
    }
}
