// Stand-in for Minecraft's ChatType: where a message shows: chat, system line or action bar.
package net.minecraft.util.text;

public enum ChatType {
    CHAT,
    SYSTEM,
    GAME_INFO
}
