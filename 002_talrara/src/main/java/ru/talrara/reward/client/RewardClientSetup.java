/*
 * Adds a client setup listener to the mod event bus, and that listener registers RewardScreen as
 * the screen factory for the REWARDS container type.
 */
package ru.talrara.reward.client;

import net.minecraft.client.gui.ScreenManager;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import ru.talrara.reward.RewardContainers;

/** Registers the client-only rewards chest screen. */
public final class RewardClientSetup {
    private RewardClientSetup() {}

    public static void register() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(RewardClientSetup::onClientSetup);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs the registration later on the main thread. register must be called
        // before client setup is posted, or this listener never runs.
        event.enqueueWork(() -> ScreenManager.func_216911_a(
                RewardContainers.REWARDS.get(),
                RewardScreen::new
        ));
    }
}
