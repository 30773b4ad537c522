/*
 * Applies the SPELLS rule to Ars Nouveau spell events through QuestRegionProtection.protectedFrom.
 * A cast is cancelled when the casting server player stands in a denying region, and resolution is
 * cancelled when the spell's hit point lies in one.
 */
package ru.talrara.questregion;

import com.hollingsworth.arsnouveau.api.event.SpellCastEvent;
import com.hollingsworth.arsnouveau.api.event.SpellResolveEvent;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Cancels Ars Nouveau spell casts and spell resolution inside quest regions that deny spells.
 */
public final class QuestRegionArsBridge {

    /**
     * Only server players are checked here, at the caster's own block; a spell aimed into a region
     * from outside is caught in onResolve.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onCast(SpellCastEvent event) {
        if (event.getEntityLiving() instanceof ServerPlayerEntity
                && QuestRegionProtection.protectedFrom(event.getEntityLiving().field_70170_p,
                event.getEntityLiving().func_233580_cy_(), event.getEntityLiving(), QuestRegion.Rule.SPELLS)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onResolve(SpellResolveEvent.Pre event) {
        // Without a ray-trace result there is no position to test, so the spell is left alone.
        if (event.rayTraceResult == null) {
            return;
        }
        if (QuestRegionProtection.protectedFrom(event.world, new BlockPos(event.rayTraceResult.func_216347_e()),
                event.shooter, QuestRegion.Rule.SPELLS)) {
            event.setCanceled(true);
        }
    }
}
