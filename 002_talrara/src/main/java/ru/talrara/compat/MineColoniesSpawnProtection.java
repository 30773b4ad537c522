/*
 * Gives a spawn acceptance in basis points (10,000 accepts all) for a position, decided per chunk.
 * The result is 0 when a protected colony covers the chunk center or a corner, and 10,000 when no
 * distance can be measured. Otherwise it comes from WorldThreatBalance.colonyAcceptanceBps, using
 * the distance outside the nearest colony and three Config values. Results are cached per
 * dimension and chunk for 200 ticks in a bounded, access-ordered map.
 */
package ru.talrara.compat;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.server.ServerWorld;

import ru.talrara.Config;
import ru.talrara.world.WorldThreatBalance;

/** MineColonies spawn filter with a per-chunk cache, without allocating rating snapshots. */
public final class MineColoniesSpawnProtection {
    private static final int MAX_CACHE = 2048;
    private static final long CACHE_TICKS = 200L;
    /**
     * Access order together with removeEldestEntry makes this least-recently-used: beyond 2048
     * entries, the entry untouched longest is dropped.
     */
    private static final Map<String, Entry> CACHE = new LinkedHashMap<String, Entry>(256, 0.75F, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<String, Entry> eldest) {
            return size() > MAX_CACHE;
        }
    };

    private MineColoniesSpawnProtection() {}

    public static int acceptanceBps(ServerWorld world, BlockPos position) {
        // Missing input accepts the spawn.
        if (world == null || position == null) return 10_000;
        long now = world.func_82737_E();
        ChunkPos chunk = new ChunkPos(position);
        // The key joins the dimension's id with the chunk's func_201841_a value, so chunks in
        // different dimensions don't collide.
        String key = world.func_234923_W_().func_240901_a_() + "|" + chunk.func_201841_a();
        Entry cached = CACHE.get(key);
        // An entry is valid through its expiresAt tick inclusive: one computed at tick 1000 is
        // reused up to tick 1200.
        if (cached != null && now <= cached.expiresAt) return cached.acceptanceBps;

        // Sampling at the chunk's +8 offset gives every position in the chunk the same point, so
        // one cached value serves the whole chunk; y comes from whichever call computes the entry.
        BlockPos sample = new BlockPos(chunk.func_180334_c() + 8, position.func_177956_o(),
                chunk.func_180333_d() + 8);
        // A protected colony at the chunk center or any of its corners blocks spawns
        // in the whole chunk, even when the center sample itself is outside.
        boolean inside = insideClaimedChunk(world, chunk, position.func_177956_o());
        double outside = MineColoniesRatingCompat.distanceOutsideActiveColony(
                world.func_73046_m(), world.func_234923_W_(), sample);
        int acceptance = inside ? 0 : Double.isNaN(outside) ? 10_000
                : WorldThreatBalance.colonyAcceptanceBps(false, outside,
                        Config.WORLD_THREAT_COLONY_INSIDE_ACCEPT_BPS.get(),
                        Config.WORLD_THREAT_COLONY_EDGE_ACCEPT_BPS.get(),
                        Config.WORLD_THREAT_COLONY_BELT_BLOCKS.get());
        CACHE.put(key, new Entry(now + CACHE_TICKS, acceptance));
        return acceptance;
    }

    /**
     * Drops every cached result, so the next call for each chunk recomputes it.
     */
    public static void clear() { CACHE.clear(); }

    private static boolean insideClaimedChunk(ServerWorld world, ChunkPos chunk, int y) {
        int minX = chunk.func_180334_c();
        int minZ = chunk.func_180333_d();
        int maxX = minX + 15;
        int maxZ = minZ + 15;
        // The center is tested first, and evaluation stops at the first protected point.
        return protectedAt(world, new BlockPos(minX + 8, y, minZ + 8))
                || protectedAt(world, new BlockPos(minX, y, minZ))
                || protectedAt(world, new BlockPos(maxX, y, minZ))
                || protectedAt(world, new BlockPos(minX, y, maxZ))
                || protectedAt(world, new BlockPos(maxX, y, maxZ));
    }

    private static boolean protectedAt(ServerWorld world, BlockPos position) {
        return MineColoniesRatingCompat.isInsideProtectedColony(world.func_73046_m(),
                world.func_234923_W_(), position);
    }

    private static final class Entry {
        final long expiresAt;
        final int acceptanceBps;
        Entry(long expiresAt, int acceptanceBps) {
            this.expiresAt = expiresAt; this.acceptanceBps = acceptanceBps;
        }
    }
}
