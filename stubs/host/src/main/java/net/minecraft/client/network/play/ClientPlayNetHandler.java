// Stand-in for Minecraft's ClientPlayNetHandler: the client's end of its connection; a sent packet
// goes to the sender hook the client sets (and nowhere while none is set).
package net.minecraft.client.network.play;

import java.util.function.Consumer;

import net.minecraft.network.IPacket;

public class ClientPlayNetHandler {
    private Consumer<IPacket<?>> sender;

    public void setSender(Consumer<IPacket<?>> sender) {
        this.sender = sender;
    }

    public void func_147297_a(IPacket<?> packet) {
        if (sender != null) {
            sender.accept(packet);
        }
    }
}
