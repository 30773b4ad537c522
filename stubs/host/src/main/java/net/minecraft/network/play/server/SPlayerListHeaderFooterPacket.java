// Stand-in for Minecraft's SPlayerListHeaderFooterPacket: the header and footer of a client's tab list,
// in that field order (the mods set them by reflection).
package net.minecraft.network.play.server;

import net.minecraft.network.IPacket;
import net.minecraft.util.text.ITextComponent;

public class SPlayerListHeaderFooterPacket implements IPacket<Object> {
    private ITextComponent header;
    private ITextComponent footer;

    public ITextComponent getHeader() {
        return header;
    }

    public ITextComponent getFooter() {
        return footer;
    }
}
