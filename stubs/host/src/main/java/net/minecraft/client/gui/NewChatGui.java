// Stand-in for Minecraft's NewChatGui: keeps the history of lines the player sent.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class NewChatGui {
    private final List<String> sentMessages = new ArrayList<>();

    public void func_146239_a(String message) {
        if (sentMessages.isEmpty() || !sentMessages.get(sentMessages.size() - 1).equals(message)) {
            sentMessages.add(message);
        }
    }

    public List<String> func_146238_c() {
        return sentMessages;
    }
}
