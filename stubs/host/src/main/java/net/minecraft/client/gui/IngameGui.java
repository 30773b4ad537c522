// Stand-in for Minecraft's IngameGui: the in-game overlay, here only its chat.
package net.minecraft.client.gui;

public class IngameGui {
    private final NewChatGui chat = new NewChatGui();

    public NewChatGui func_146158_b() {
        return chat;
    }
}
