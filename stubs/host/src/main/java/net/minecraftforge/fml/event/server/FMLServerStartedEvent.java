// Stand-in for FML's FMLServerStartedEvent: a server lifecycle step posted on the Forge bus.
package net.minecraftforge.fml.event.server;

import net.minecraft.server.MinecraftServer;

public class FMLServerStartedEvent extends ServerLifecycleEvent {
    public FMLServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
