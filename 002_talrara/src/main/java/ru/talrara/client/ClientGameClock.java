/*
 * Keeps a millisecond clock that follows wall time but doesn't advance while func_147113_T reports
 * true. Each call adds the wall time since the previous call; a backward wall jump counts as zero,
 * and the sum stops at Long.MAX_VALUE.
 */
package ru.talrara.client;

import net.minecraft.client.Minecraft;

public final class ClientGameClock {
    private static long logicalMillis = System.currentTimeMillis();
    private static long lastWallMillis = logicalMillis;

    private ClientGameClock() {}

    public static synchronized long nowMillis() {
        long wall = System.currentTimeMillis();
        long elapsed = Math.max(0L, wall - lastWallMillis);
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft == null || !minecraft.func_147113_T()) {
            logicalMillis = saturatingAdd(logicalMillis, elapsed);
        }
        lastWallMillis = wall;
        return logicalMillis;
    }

    public static synchronized void reset() {
        // Realigns logical time with the wall clock, dropping any time skipped so far.
        logicalMillis = System.currentTimeMillis();
        lastWallMillis = logicalMillis;
    }

    private static long saturatingAdd(long left, long right) {
        return Long.MAX_VALUE - left < right ? Long.MAX_VALUE : left + right;
    }
}
