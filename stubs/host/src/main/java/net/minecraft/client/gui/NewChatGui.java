// Stand-in for Minecraft's NewChatGui: keeps the lines shown in chat and the history of lines the
// player sent.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.text.ITextComponent;

public class NewChatGui {
    private final List<ITextComponent> lines = new ArrayList<>();
    private final List<String> sentMessages = new ArrayList<>();

    /** printChatMessage: a line shown in chat. */
    public void func_146227_a(ITextComponent message) {
        lines.add(message);
    }

    /** The lines shown in chat, oldest first. */
    public List<ITextComponent> lines() {
        return lines;
    }

    public void func_146239_a(String message) {
        if (sentMessages.isEmpty() || !sentMessages.get(sentMessages.size() - 1).equals(message)) {
            sentMessages.add(message);
        }
    }

    public List<String> func_146238_c() {
        return sentMessages;
    }
}
