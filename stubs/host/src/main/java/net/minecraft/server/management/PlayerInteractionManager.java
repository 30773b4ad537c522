// Stand-in for Minecraft's PlayerInteractionManager: a player's game mode.
package net.minecraft.server.management;

import net.minecraft.world.GameType;

public class PlayerInteractionManager {
    private GameType gameType = GameType.SURVIVAL;

    public GameType func_73081_b() {
        return gameType;
    }

    public void func_73076_a(GameType gameType) {
        this.gameType = gameType;
    }
}
