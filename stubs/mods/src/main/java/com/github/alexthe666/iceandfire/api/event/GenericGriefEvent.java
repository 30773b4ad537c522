// Stand-in for Ice and Fire's GenericGriefEvent: posted before a creature breaks or burns blocks at a target; cancelling spares them.
package com.github.alexthe666.iceandfire.api.event;

import net.minecraft.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class GenericGriefEvent extends LivingEvent {
    private final double targetX;
    private final double targetZ;

    public GenericGriefEvent(LivingEntity griefer, double targetX, double targetZ) {
        super(griefer);
        this.targetX = targetX;
        this.targetZ = targetZ;
    }

    public double getTargetX() {
        return targetX;
    }

    public double getTargetZ() {
        return targetZ;
    }
}
