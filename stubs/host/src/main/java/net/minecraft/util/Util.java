// Stand-in for Minecraft's Util: the nil sender id and the millisecond clock.
package net.minecraft.util;

import java.util.UUID;

public class Util {
    public static final UUID field_240973_b_ = new UUID(0L, 0L);

    public static long func_211177_b() {
        return System.nanoTime() / 1000000L;
    }
}
