// Stand-in for Minecraft's ClientWorld: the world as the client sees it, with the game time the server reports.
package net.minecraft.client.world;

import net.minecraft.util.RegistryKey;
import net.minecraft.world.World;

public class ClientWorld extends World {
    public ClientWorld(RegistryKey<World> dimension) {
        super(dimension, true);
    }

    /** The game time, as the server reports it. */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }
}
