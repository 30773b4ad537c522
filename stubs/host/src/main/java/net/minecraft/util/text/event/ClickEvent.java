// Stand-in for Minecraft's ClickEvent: what clicking a piece of chat text does.
package net.minecraft.util.text.event;

public class ClickEvent {
    public final Action action;
    public final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public enum Action {
        RUN_COMMAND,
        SUGGEST_COMMAND
    }
}
