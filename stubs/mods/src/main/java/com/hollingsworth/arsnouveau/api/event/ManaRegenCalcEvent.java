// Stand-in for Ars Nouveau's ManaRegenCalcEvent: posted when an entity's mana regeneration is worked out.
package com.hollingsworth.arsnouveau.api.event;

import net.minecraft.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;

public class ManaRegenCalcEvent extends LivingEvent {
    private double regen;

    public ManaRegenCalcEvent(LivingEntity entity, double regen) {
        super(entity);
        this.regen = regen;
    }

    public double getRegen() {
        return regen;
    }

    public void setRegen(double regen) {
        this.regen = regen;
    }
}
