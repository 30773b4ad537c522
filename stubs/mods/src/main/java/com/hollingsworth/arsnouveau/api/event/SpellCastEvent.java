// Stand-in for Ars Nouveau's SpellCastEvent: posted before a living entity casts a spell; cancelling stops the cast.
package com.hollingsworth.arsnouveau.api.event;

import com.hollingsworth.arsnouveau.api.spell.Spell;

import net.minecraft.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class SpellCastEvent extends LivingEvent {
    public Spell spell;

    public SpellCastEvent(LivingEntity entity, Spell spell) {
        super(entity);
        this.spell = spell;
    }
}
