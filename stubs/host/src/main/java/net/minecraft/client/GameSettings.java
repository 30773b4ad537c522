// Stand-in for Minecraft's GameSettings: the options the code reads (chat visibility, hidden GUI,
// debug screen) and the key bindings with their default keys.
package net.minecraft.client;

import net.minecraft.client.settings.KeyBinding;
import net.minecraft.client.util.InputMappings;
import net.minecraft.entity.player.ChatVisibility;

public class GameSettings {
    public final KeyBinding field_74351_w = new KeyBinding("key.forward", 87, "key.categories.movement");
    public final KeyBinding field_74370_x = new KeyBinding("key.left", 65, "key.categories.movement");
    public final KeyBinding field_74368_y = new KeyBinding("key.back", 83, "key.categories.movement");
    public final KeyBinding field_74366_z = new KeyBinding("key.right", 68, "key.categories.movement");
    public final KeyBinding field_74314_A = new KeyBinding("key.jump", 32, "key.categories.movement");
    public final KeyBinding field_228046_af_ = new KeyBinding("key.sneak", 340, "key.categories.movement");
    public final KeyBinding field_151445_Q = new KeyBinding("key.inventory", 69, "key.categories.inventory");
    public final KeyBinding field_186718_X = new KeyBinding("key.swapOffhand", 70, "key.categories.inventory");
    public final KeyBinding field_74312_F = new KeyBinding("key.attack", InputMappings.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyBinding field_74313_G = new KeyBinding("key.use", InputMappings.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyBinding field_74310_D = new KeyBinding("key.chat", 84, "key.categories.multiplayer");
    public final KeyBinding field_74323_J = new KeyBinding("key.command", 47, "key.categories.multiplayer");
    /**
     * Holds only these twelve bindings, where Minecraft's array lists every binding, the hotbar
     * keys included.
     */
    public KeyBinding[] field_74324_K = {field_74312_F, field_74313_G, field_74351_w, field_74370_x, field_74368_y,
            field_74366_z, field_74314_A, field_228046_af_, field_151445_Q, field_186718_X, field_74310_D, field_74323_J};
    public ChatVisibility field_74343_n = ChatVisibility.FULL;
    public boolean field_74319_N;
    public boolean field_74330_P;

    /**
     * saveOptions is empty here, so nothing is written to disk, unlike Minecraft, which writes its
     * options file.
     */
    public void func_82879_c() {
    }
}
