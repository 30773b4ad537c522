/*
 * Cancels Ars Nouveau spells that contain breaking, placing, exchanging, interacting, teleporting,
 * portal or steed-summoning parts wherever DungeonProtection reports the spot as protected. A cast
 * is checked at the server player's own position; a resolve is checked at the block position of
 * the spell's hit.
 */
package ru.talrara.dungeon;

import com.hollingsworth.arsnouveau.api.event.SpellCastEvent;
import com.hollingsworth.arsnouveau.api.event.SpellResolveEvent;
import com.hollingsworth.arsnouveau.api.spell.AbstractSpellPart;
import com.hollingsworth.arsnouveau.api.spell.Spell;

import java.util.Locale;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class DungeonArsBridge {
    /**
     * Highest priority places this check ahead of lower-priority listeners of the same event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onCast(SpellCastEvent event) {
        if (event.getEntityLiving() instanceof ServerPlayerEntity
                && DungeonProtection.protectedAt(event.getEntityLiving().field_70170_p,
                event.getEntityLiving().func_233580_cy_(), event.getEntityLiving()) && forbidden(event.spell))
            event.setCanceled(true);
    }
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onResolve(SpellResolveEvent.Pre event) {
        // A resolve with no hit result is never cancelled here.
        if (event.rayTraceResult != null && DungeonProtection.protectedAt(event.world,
                new BlockPos(event.rayTraceResult.func_216347_e()), event.shooter) && forbidden(event.spell))
            event.setCanceled(true);
    }

    /**
     * Matches by substring on each recipe part's lowercased tag:name, so a part whose name merely
     * contains a word such as "place" also counts; a null spell is allowed.
     */
    private static boolean forbidden(Spell spell) {
        if (spell == null) return false;
        for (AbstractSpellPart part : spell.recipe) {
            String key = (part.getTag() + ":" + part.getName()).toLowerCase(Locale.ROOT);
            if (key.contains("break") || key.contains("place") || key.contains("exchange")
                    || key.contains("interact") || key.contains("blink") || key.contains("teleport")
                    || key.contains("portal") || key.contains("summon_steed")) return true;
        }
        return false;
    }
}
