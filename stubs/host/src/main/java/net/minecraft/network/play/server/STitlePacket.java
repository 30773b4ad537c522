// Stand-in for Minecraft's STitlePacket: a title, subtitle or action-bar text for a player's screen, or the
// fade times, or a clear.
package net.minecraft.network.play.server;

import net.minecraft.network.IPacket;
import net.minecraft.util.text.ITextComponent;

public class STitlePacket implements IPacket<Object> {
    /**
     * Minecraft's enum also has RESET; this stub lacks it.
     */
    public enum Type {
        TITLE,
        SUBTITLE,
        ACTIONBAR,
        TIMES,
        CLEAR
    }

    private final Type type;
    private final ITextComponent message;
    /**
     * Unlike Minecraft's packet, this stub gives the fade times no getters.
     */
    private final int fadeInTime;
    private final int displayTime;
    private final int fadeOutTime;

    public STitlePacket(Type type, ITextComponent message) {
        this(type, message, -1, -1, -1);
    }

    public STitlePacket(int fadeInTime, int displayTime, int fadeOutTime) {
        this(Type.TIMES, null, fadeInTime, displayTime, fadeOutTime);
    }

    public STitlePacket(Type type, ITextComponent message, int fadeInTime, int displayTime, int fadeOutTime) {
        this.type = type;
        this.message = message;
        this.fadeInTime = fadeInTime;
        this.displayTime = displayTime;
        this.fadeOutTime = fadeOutTime;
    }

    public Type getType() {
        return type;
    }

    public ITextComponent getMessage() {
        return message;
    }
}
