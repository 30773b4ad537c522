/*
 * Catches right-clicks on a trading stand block and hands the position to TradeNetwork.openStand
 * in place of the normal interaction.
 */
package ru.talrara.client;

import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.talrara.block.ModBlocks;
import ru.talrara.trade.TradeNetwork;

public final class TradingStandInteractionBridge {
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // Runs only when field_72995_K is true and for the main hand, so the off-hand pass doesn't
        // open the stand twice. Highest priority plus cancellation with a SUCCESS result keeps
        // later handlers from also acting on the click.
        if (!event.getWorld().field_72995_K || event.getHand() != Hand.MAIN_HAND) return;
        if (!event.getWorld().func_180495_p(event.getPos()).func_203425_a(ModBlocks.TRADING_STAND.get())) return;
        TradeNetwork.openStand(event.getPos());
        event.setCancellationResult(ActionResultType.SUCCESS);
        event.setCanceled(true);
    }
}
