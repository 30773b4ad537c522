// Stand-in for Minecraft's SCustomPayloadPlayPacket: a mod channel message on its way to a client, with the
// channel, the message object and its encoded bytes. handleOnClient decodes and handles it client-side.
package net.minecraft.network.play.server;

import java.util.function.Consumer;

import net.minecraft.network.IPacket;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;

public class SCustomPayloadPlayPacket implements IPacket<Object> {
    private final ResourceLocation channel;
    private final Object message;
    private final byte[] data;
    private final Consumer<PacketBuffer> clientHandler;

    public SCustomPayloadPlayPacket(ResourceLocation channel, Object message, byte[] data,
            Consumer<PacketBuffer> clientHandler) {
        this.channel = channel;
        this.message = message;
        this.data = data;
        this.clientHandler = clientHandler;
    }

    public ResourceLocation getChannelName() {
        return channel;
    }

    /** The message as the server sent it (before encoding). */
    public Object getMessage() {
        return message;
    }

    /** A fresh buffer over the encoded message. */
    public PacketBuffer getBufferData() {
        return new PacketBuffer(data);
    }

    /** The client's side of the delivery: the channel decodes the bytes and runs the mod's handler. */
    public void handleOnClient() {
        clientHandler.accept(getBufferData());
    }
}
