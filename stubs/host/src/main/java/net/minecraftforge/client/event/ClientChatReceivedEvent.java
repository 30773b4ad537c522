// Stand-in for Forge's ClientChatReceivedEvent: a chat message arriving at the client.
package net.minecraftforge.client.event;

import java.util.UUID;

import net.minecraft.util.text.ChatType;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class ClientChatReceivedEvent extends Event {
    private ITextComponent message;
    private final ChatType type;
    private final UUID senderUUID;

    public ClientChatReceivedEvent(ChatType type, ITextComponent message, UUID senderUUID) {
        this.type = type;
        this.message = message;
        this.senderUUID = senderUUID;
    }

    public ITextComponent getMessage() {
        return message;
    }

    public void setMessage(ITextComponent message) {
        this.message = message;
    }

    public ChatType getType() {
        return type;
    }

    public UUID getSenderUUID() {
        return senderUUID;
    }
}
