// Stand-in for Minecraft's GameType: a player's game mode.
package net.minecraft.world;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR
}
