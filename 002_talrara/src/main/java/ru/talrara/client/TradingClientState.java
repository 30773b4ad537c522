/*
 * Passes the server's snapshot of a stand's offers to the open TradingStandScreen, but only if
 * that screen is showing the same block position. Otherwise the snapshot is dropped.
 */
package ru.talrara.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.util.math.BlockPos;

import ru.talrara.trade.TradeOfferView;

public final class TradingClientState {
    private TradingClientState() {}

    public static void accept(BlockPos position, boolean admin, List<TradeOfferView> offers) {
        if (Minecraft.func_71410_x().field_71462_r instanceof TradingStandScreen) {
            TradingStandScreen screen = (TradingStandScreen) Minecraft.func_71410_x().field_71462_r;
            if (screen.getPosition().equals(position)) {
                screen.acceptSnapshot(admin, offers);
            }
        }
    }
}
