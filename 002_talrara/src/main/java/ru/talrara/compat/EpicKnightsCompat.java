/*
 * Keeps the effect registered as magistuarmory:laceration off living entities in two ways.
 * onPotionApplicable denies it whenever an application is checked. onEntityJoin strips it from a
 * living entity entering a world whose func_201670_d is false. Both compare against the single
 * LACERATION id.
 */
package ru.talrara.compat;

import net.minecraft.entity.LivingEntity;
import net.minecraft.potion.Effect;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.PotionEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Blocks the Epic Knights laceration effect on all living entities and removes it
 * from entities that join the world with it already applied.
 */
public final class EpicKnightsCompat {

    static final ResourceLocation LACERATION = new ResourceLocation("magistuarmory", "laceration");

    @SubscribeEvent
    public void onPotionApplicable(PotionEvent.PotionApplicableEvent event) {
        Effect effect = event.getPotionEffect().func_188419_a();
        // isLaceration compares from the constant's side, so an effect whose registry name is null
        // is let through rather than failing.
        if (isLaceration(effect.getRegistryName())) event.setResult(Event.Result.DENY);
    }

    @SubscribeEvent
    public void onEntityJoin(EntityJoinWorldEvent event) {
        if (event.getWorld().func_201670_d() || !(event.getEntity() instanceof LivingEntity)) return;
        // A null lookup, such as when nothing is registered under the id, leaves the entity
        // untouched.
        Effect effect = ForgeRegistries.POTIONS.getValue(LACERATION);
        LivingEntity living = (LivingEntity) event.getEntity();
        if (effect != null && living.func_70644_a(effect)) living.func_195063_d(effect);
    }

    static boolean isLaceration(ResourceLocation effectId) {
        return LACERATION.equals(effectId);
    }
}
