// Stand-in for Minecraft's MainMenuScreen: the title screen.
package net.minecraft.client.gui.screen;

import net.minecraft.util.text.TranslationTextComponent;

/**
 * Escape closes this screen here, unlike in Minecraft.
 */
public class MainMenuScreen extends Screen {
    public MainMenuScreen() {
        super(new TranslationTextComponent("narrator.screen.title"));
    }

    @Override
    public boolean func_231177_au__() {
        return false;
    }
}
