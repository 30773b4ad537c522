// Stand-in for Minecraft's IngameGui: the in-game overlay, here its chat and the action-bar message
// it shows (kept for the client to print; nothing is drawn).
package net.minecraft.client.gui;

import net.minecraft.util.text.ITextComponent;

public class IngameGui {
    private final NewChatGui chat = new NewChatGui();
    private ITextComponent overlayMessage;

    public NewChatGui func_146158_b() {
        return chat;
    }

    /** setOverlayMessage: the action-bar line. */
    public void func_175188_a(ITextComponent message, boolean animateColor) {
        this.overlayMessage = message;
    }

    public ITextComponent overlayMessage() {
        return overlayMessage;
    }
}
