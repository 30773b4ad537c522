// Stand-in for FML's FMLServerStartingEvent: a server lifecycle step posted on the Forge bus.
package net.minecraftforge.fml.event.server;

import net.minecraft.server.MinecraftServer;

public class FMLServerStartingEvent extends ServerLifecycleEvent {
    public FMLServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
