/*
 * Holds one player's level, playtime in seconds, kills and deaths, built either from a running
 * server or from raw numbers. capture always reads kills and deaths from the sidebar StatsManager.
 * When the UUID resolves to a player, it also reads that player's level and StatisticsManager
 * values. Every path ends in fromRaw, which clamps negatives, converts ticks to seconds and keeps
 * the larger of the vanilla and sidebar counts. The JSON helpers serve the stats-file parsing in
 * GameProfileFiles.
 */
package ru.talrara.auth;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.stats.StatisticsManager;
import net.minecraft.stats.Stats;

import ru.talrara.stats.StatsManager;

final class GameProfileMetrics {
    final int level;
    final int playtimeSeconds;
    final int playerKills;
    final int deaths;
    /**
     * True only for snapshots taken from a resolved player, which tells merge to keep this level
     * instead of the one on disk.
     */
    final boolean live;

    private GameProfileMetrics(int level, int playtimeSeconds, int playerKills, int deaths, boolean live) {
        this.level = level;
        this.playtimeSeconds = playtimeSeconds;
        this.playerKills = playerKills;
        this.deaths = deaths;
        this.live = live;
    }

    static GameProfileMetrics capture(MinecraftServer server, UUID uuid) {
        StatsManager.Stats sidebar = StatsManager.get(server).findStats(uuid);
        int sidebarKills = sidebar == null ? 0 : sidebar.kills;
        int sidebarDeaths = sidebar == null ? 0 : sidebar.deaths;
        // Without a resolved player the vanilla values stay zero and the snapshot is not live, so
        // merge fills them from the saved files.
        ServerPlayerEntity online = server.func_184103_al().func_177451_a(uuid);
        if (online != null) {
            StatisticsManager stats = online.func_147099_x();
            return fromRaw(
                    online.field_71068_ca,
                    stats.func_77444_a(Stats.field_199092_j.func_199076_b(Stats.field_188097_g)),
                    stats.func_77444_a(Stats.field_199092_j.func_199076_b(Stats.field_75932_A)),
                    sidebarKills,
                    stats.func_77444_a(Stats.field_199092_j.func_199076_b(Stats.field_188069_A)),
                    sidebarDeaths,
                    true);
        }
        return fromRaw(0, 0, 0, sidebarKills, 0, sidebarDeaths);
    }

    /**
     * Always produces a non-live result; only capture reaches the live variant.
     */
    static GameProfileMetrics fromRaw(
            int level,
            int playtimeTicks,
            int vanillaKills,
            int sidebarKills,
            int vanillaDeaths,
            int sidebarDeaths) {
        return fromRaw(level, playtimeTicks, vanillaKills, sidebarKills, vanillaDeaths, sidebarDeaths, false);
    }

    private static GameProfileMetrics fromRaw(
            int level,
            int playtimeTicks,
            int vanillaKills,
            int sidebarKills,
            int vanillaDeaths,
            int sidebarDeaths,
            boolean live) {
        // Kills and deaths take the maximum, not the sum: 3 vanilla and 5 sidebar kills give 5.
        // Ticks become whole seconds, so 2399 ticks give 119.
        return new GameProfileMetrics(
                nonNegative(level),
                nonNegative(playtimeTicks) / 20,
                Math.max(nonNegative(vanillaKills), nonNegative(sidebarKills)),
                Math.max(nonNegative(vanillaDeaths), nonNegative(sidebarDeaths)),
                live);
    }

    /**
     * Returns null for a null parent or a non-object value, so calls can be chained through
     * missing sections without checks.
     */
    static JsonObject object(JsonObject parent, String name) {
        if (parent == null) return null;
        JsonElement value = parent.get(name);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    /**
     * Any absent, non-numeric, unconvertible or negative value becomes 0, so callers never see an
     * exception or a negative count.
     */
    static int integer(JsonObject parent, String name) {
        if (parent == null) return 0;
        JsonElement value = parent.get(name);
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) return 0;
        try {
            return nonNegative(value.getAsInt());
        } catch (RuntimeException ignored) {
            return 0;
        }
    }

    private static int nonNegative(int value) {
        return Math.max(0, value);
    }
}
