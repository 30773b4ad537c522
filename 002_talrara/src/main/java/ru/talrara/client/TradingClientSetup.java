/*
 * Wires up the trading stand on the client. register adds a mod-bus listener for client setup and
 * puts a TradingStandInteractionBridge on the Forge bus. Setup binds the TRADING_STAND container
 * type to TradingStandScreen and gives the stand block the render type from func_228643_e_.
 */
package ru.talrara.client;

import net.minecraft.client.gui.ScreenManager;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.RenderTypeLookup;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import ru.talrara.block.ModBlocks;
import ru.talrara.trade.ModContainers;

public final class TradingClientSetup {
    private TradingClientSetup() {}

    public static void register() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(TradingClientSetup::onClientSetup);
        MinecraftForge.EVENT_BUS.register(new TradingStandInteractionBridge());
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers these registrations to the main thread instead of running them on the
        // parallel setup thread.
        event.enqueueWork(() -> {
            ScreenManager.func_216911_a(ModContainers.TRADING_STAND.get(), TradingStandScreen::new);
            RenderTypeLookup.setRenderLayer(ModBlocks.TRADING_STAND.get(), RenderType.func_228643_e_());
        });
    }
}
