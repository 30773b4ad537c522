// Stand-in for Forge's GuiScreenEvent: posted around a screen's set-up and its key presses.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.Widget;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class GuiScreenEvent extends Event {
    private final Screen gui;

    public GuiScreenEvent(Screen gui) {
        this.gui = gui;
    }

    public Screen getGui() {
        return gui;
    }

    /**
     * Forge's event also has addWidget and removeWidget to change the screen's widgets; this stub
     * only hands out the list.
     */
    public static class InitGuiEvent extends GuiScreenEvent {
        private final List<Widget> widgetList;

        public InitGuiEvent(Screen gui, List<Widget> widgetList) {
            super(gui);
            this.widgetList = widgetList;
        }

        public List<Widget> getWidgetList() {
            return widgetList;
        }

        @Cancelable
        public static class Pre extends InitGuiEvent {
            public Pre(Screen gui, List<Widget> widgetList) {
                super(gui, widgetList);
            }
        }

        public static class Post extends InitGuiEvent {
            public Post(Screen gui, List<Widget> widgetList) {
                super(gui, widgetList);
            }
        }
    }

    public abstract static class KeyboardKeyEvent extends GuiScreenEvent {
        private final int keyCode;
        private final int scanCode;
        private final int modifiers;

        protected KeyboardKeyEvent(Screen gui, int keyCode, int scanCode, int modifiers) {
            super(gui);
            this.keyCode = keyCode;
            this.scanCode = scanCode;
            this.modifiers = modifiers;
        }

        public int getKeyCode() {
            return keyCode;
        }

        public int getScanCode() {
            return scanCode;
        }

        public int getModifiers() {
            return modifiers;
        }
    }

    public abstract static class KeyboardKeyPressedEvent extends KeyboardKeyEvent {
        protected KeyboardKeyPressedEvent(Screen gui, int keyCode, int scanCode, int modifiers) {
            super(gui, keyCode, scanCode, modifiers);
        }

        @Cancelable
        public static class Pre extends KeyboardKeyPressedEvent {
            public Pre(Screen gui, int keyCode, int scanCode, int modifiers) {
                super(gui, keyCode, scanCode, modifiers);
            }
        }

        public static class Post extends KeyboardKeyPressedEvent {
            public Post(Screen gui, int keyCode, int scanCode, int modifiers) {
                super(gui, keyCode, scanCode, modifiers);
            }
        }
    }
}
