// Stand-in for Minecraft's ChatScreen: the chat input, opened with its starting text.
package net.minecraft.client.gui.screen;

import net.minecraft.util.text.StringTextComponent;

public class ChatScreen extends Screen {
    private final String defaultInputFieldText;

    public ChatScreen(String defaultText) {
        super(new StringTextComponent("Chat screen"));
        this.defaultInputFieldText = defaultText;
    }

    public String defaultText() {
        return defaultInputFieldText;
    }
}
