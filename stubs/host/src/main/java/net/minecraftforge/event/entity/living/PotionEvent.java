// Stand-in for Forge's PotionEvent: an event about an effect on a living entity.
package net.minecraftforge.event.entity.living;

import net.minecraft.entity.LivingEntity;
import net.minecraft.potion.EffectInstance;
import net.minecraftforge.eventbus.api.Event;

public class PotionEvent extends LivingEvent {
    private final EffectInstance effect;

    public PotionEvent(LivingEntity living, EffectInstance effect) {
        super(living);
        this.effect = effect;
    }

    public EffectInstance getPotionEffect() {
        return effect;
    }

    // Whether the effect may be applied: DENY refuses it, ALLOW forces it.
    @Event.HasResult
    public static class PotionApplicableEvent extends PotionEvent {
        public PotionApplicableEvent(LivingEntity living, EffectInstance effect) {
            super(living, effect);
        }
    }
}
