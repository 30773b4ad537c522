// Stand-in for Minecraft's SOpenWindowPacket (with Forge's extra data): tells a client to open the screen
// of a container under a window id.
package net.minecraft.network.play.server;

import net.minecraft.inventory.container.ContainerType;
import net.minecraft.network.IPacket;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.text.ITextComponent;

public class SOpenWindowPacket implements IPacket<Object> {
    private final int windowId;
    private final ContainerType<?> type;
    private final ITextComponent title;
    private final byte[] additionalData;

    public SOpenWindowPacket(int windowId, ContainerType<?> type, ITextComponent title, byte[] additionalData) {
        this.windowId = windowId;
        this.type = type;
        this.title = title;
        this.additionalData = additionalData;
    }

    public int getWindowId() {
        return windowId;
    }

    public ContainerType<?> getType() {
        return type;
    }

    public ITextComponent getTitle() {
        return title;
    }

    /** A fresh buffer over the extra data the server wrote for the screen's container factory. */
    public PacketBuffer getAdditionalData() {
        return new PacketBuffer(additionalData);
    }
}
