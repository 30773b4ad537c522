// Stand-in for Minecraft's CChatMessagePacket: a chat line or command a client sends.
package net.minecraft.network.play.client;

import net.minecraft.network.IPacket;

public class CChatMessagePacket implements IPacket<Object> {
    private final String message;

    public CChatMessagePacket(String message) {
        this.message = message.length() > 256 ? message.substring(0, 256) : message;
    }

    public String func_149439_c() {
        return message;
    }
}
