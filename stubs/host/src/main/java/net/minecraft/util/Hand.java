// Stand-in for Minecraft's Hand: the main and the off hand.
package net.minecraft.util;

public enum Hand {
    MAIN_HAND,
    OFF_HAND
}
