/*
 * Supplies a per-server logical millisecond clock that follows wall time but cannot move faster
 * than processed server ticks allow. On a null server, or when the func_71262_S check is true, it
 * returns plain wall time. A tick handler samples the clock at the start of each tick so that its
 * state keeps up between callers.
 */
package ru.talrara.progression.passive;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

public final class ProgressionClock {
    private static final Map<MinecraftServer, State> STATES = new WeakHashMap<>();

    public static long now() { return now(ServerLifecycleHooks.getCurrentServer()); }

    /**
     * Access is synchronized because states live in a shared WeakHashMap, which drops a server's
     * state once that server is no longer referenced.
     */
    public static synchronized long now(MinecraftServer server) {
        long wall = System.currentTimeMillis();
        if (server == null || server.func_71262_S()) return wall;
        State state = STATES.computeIfAbsent(server, ignored -> new State(wall, server.func_71259_af()));
        state.advance(wall, server.func_71259_af());
        return state.logicalMillis;
    }

    @SubscribeEvent public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.START) now(ServerLifecycleHooks.getCurrentServer());
    }

    private static final class State {
        long logicalMillis;
        long lastWallMillis;
        int lastTick;

        State(long wall, int tick) { logicalMillis = wall; lastWallMillis = wall; lastTick = tick; }

        // Logical time follows wall time, but never runs further ahead than the ticks actually processed allow
        void advance(long wall, int tick) {
            long wallDelta = Math.max(0L, wall - lastWallMillis);
            long tickDelta = Math.max(0L, (long) tick - lastTick);
            // With 2 ticks and 400 ms of wall time elapsed, permitted is 2 × 50 + 100 = 200, so
            // logical time advances by only 200 ms. Time beyond that is never caught up, and a
            // wall clock that goes backwards adds nothing.
            long permitted = Math.max(100L, tickDelta * 50L + 100L);
            logicalMillis = saturatingAdd(logicalMillis, Math.min(wallDelta, permitted));
            lastWallMillis = wall;
            lastTick = tick;
        }
    }

    private static long saturatingAdd(long left, long right) {
        return Long.MAX_VALUE - left < right ? Long.MAX_VALUE : left + right;
    }
}
