// Stand-in for Minecraft's SChatPacket: a chat, system or action-bar line sent to a player.
package net.minecraft.network.play.server;

import java.util.UUID;

import net.minecraft.network.IPacket;
import net.minecraft.util.text.ChatType;
import net.minecraft.util.text.ITextComponent;

public class SChatPacket implements IPacket<Object> {
    private final ITextComponent message;
    private final ChatType type;
    private final UUID sender;

    public SChatPacket(ITextComponent message, ChatType type, UUID sender) {
        this.message = message;
        this.type = type;
        this.sender = sender;
    }

    public ITextComponent getMessage() {
        return message;
    }

    public ChatType getType() {
        return type;
    }

    public UUID getSender() {
        return sender;
    }
}
