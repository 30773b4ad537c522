// Stand-in for Minecraft's InputMappings: keys and mouse buttons as typed inputs, and which keys are
// held down (the client reports held keys with setKeyDown).
package net.minecraft.client.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class InputMappings {
    private static final Set<Integer> HELD = new HashSet<>();

    /**
     * window is ignored and the answer comes from keys reported through setKeyDown; Minecraft asks
     * GLFW whether the key is pressed in that window.
     */
    public static synchronized boolean func_216506_a(long window, int key) {
        return HELD.contains(key);
    }

    public static synchronized void setKeyDown(int key, boolean down) {
        if (down) {
            HELD.add(key);
        } else {
            HELD.remove(key);
        }
    }

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        private final Map<Integer, Input> inputs = new HashMap<>();

        public synchronized Input func_197944_a(int keyCode) {
            return inputs.computeIfAbsent(keyCode, code -> new Input(this, code));
        }
    }

    public static final class Input {
        private final Type type;
        private final int keyCode;

        private Input(Type type, int keyCode) {
            this.type = type;
            this.keyCode = keyCode;
        }

        public Type func_197938_b() {
            return type;
        }

        public int func_197937_c() {
            return keyCode;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Input && ((Input) other).type == type && ((Input) other).keyCode == keyCode;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, keyCode);
        }

        @Override
        public String toString() {
            return type + ":" + keyCode;
        }
    }
}
