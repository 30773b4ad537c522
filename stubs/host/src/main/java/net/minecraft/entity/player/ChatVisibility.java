// Stand-in for Minecraft's ChatVisibility: which chat lines a player's client shows.
package net.minecraft.entity.player;

public enum ChatVisibility {
    FULL,
    SYSTEM,
    HIDDEN
}
