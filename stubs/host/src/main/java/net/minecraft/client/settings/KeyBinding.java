// Stand-in for Minecraft's KeyBinding: a named key with its category, whether it is held, and the
// clicks not yet taken; the client feeds key presses through func_197981_a and func_197980_a.
package net.minecraft.client.settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.util.InputMappings;

public class KeyBinding {
    private static final Map<InputMappings.Input, List<KeyBinding>> BY_KEY = new HashMap<>();

    private final String keyDescription;
    private final String keyCategory;
    private final InputMappings.Input keyCode;
    private boolean pressed;
    private int pressTime;

    public KeyBinding(String description, int keyCode, String category) {
        this(description, InputMappings.Type.KEYSYM, keyCode, category);
    }

    public KeyBinding(String description, InputMappings.Type type, int keyCode, String category) {
        this.keyDescription = description;
        this.keyCategory = category;
        this.keyCode = type.func_197944_a(keyCode);
        synchronized (BY_KEY) {
            BY_KEY.computeIfAbsent(this.keyCode, key -> new ArrayList<>()).add(this);
        }
    }

    public static void func_197981_a(InputMappings.Input key) {
        for (KeyBinding binding : bindings(key)) {
            binding.pressTime++;
        }
    }

    public static void func_197980_a(InputMappings.Input key, boolean held) {
        for (KeyBinding binding : bindings(key)) {
            binding.func_225593_a_(held);
        }
    }

    private static List<KeyBinding> bindings(InputMappings.Input key) {
        synchronized (BY_KEY) {
            return new ArrayList<>(BY_KEY.getOrDefault(key, new ArrayList<>()));
        }
    }

    public boolean func_151468_f() {
        if (pressTime == 0) {
            return false;
        }
        pressTime--;
        return true;
    }

    /** matchesKey: a key press with this key code is this binding's key. */
    public boolean func_197976_a(int keysym, int scanCode) {
        // scanCode is ignored, so bindings made with scan codes never match; Minecraft compares
        // the scan code instead when the key symbol is unknown.
        return keyCode.equals(InputMappings.Type.KEYSYM.func_197944_a(keysym));
    }

    public boolean func_151470_d() {
        return pressed;
    }

    public void func_225593_a_(boolean value) {
        this.pressed = value;
    }

    public String func_151464_g() {
        return keyDescription;
    }

    public String func_151466_e() {
        return keyCategory;
    }

    public InputMappings.Input getKey() {
        return keyCode;
    }
}
