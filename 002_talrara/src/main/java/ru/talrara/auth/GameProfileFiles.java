/*
 * Turns a metrics snapshot plus the player's saved NBT and JSON stats files into final profile
 * numbers. merge takes the level from the snapshot only when it is live, otherwise from the saved
 * XpLevel. For playtime, kills and deaths it keeps the larger of the snapshot and the stats file.
 * Both readers turn a missing or unreadable file into zeros.
 */
package ru.talrara.auth;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.stats.Stats;

public final class GameProfileFiles {
    private GameProfileFiles() {}

    static GameProfileMetrics merge(GameProfileMetrics snapshot, File playerData, File playerStats) {
        int level = snapshot.live ? snapshot.level : readLevel(playerData);
        int[] stats = readStats(playerStats);
        // Clamp instead of overflowing when converting seconds back to ticks.
        int liveTicks = snapshot.playtimeSeconds > Integer.MAX_VALUE / 20
                ? Integer.MAX_VALUE
                : snapshot.playtimeSeconds * 20;
        // Each value is the larger of the two sources. For example, a 100-second snapshot gives
        // 2000 ticks, which beats a file count of 1500 and comes back as 100 seconds after fromRaw
        // divides by 20. The result is never marked live.
        return GameProfileMetrics.fromRaw(
                level,
                Math.max(liveTicks, stats[0]),
                stats[1],
                snapshot.playerKills,
                stats[2],
                snapshot.deaths);
    }

    private static int readLevel(File file) {
        if (file == null || !file.isFile()) return 0;
        try {
            CompoundNBT tag = CompressedStreamTools.func_244263_a(file);
            return Math.max(0, tag.func_74762_e("XpLevel"));
        } catch (IOException | RuntimeException ignored) {
            return 0;
        }
    }

    /**
     * fromRaw's argument order makes the three slots playtime ticks, kills and deaths, read from
     * stats then minecraft:custom. Absent sections give zeros through the null-tolerant helpers,
     * and unreadable or non-object JSON gives all zeros.
     */
    private static int[] readStats(File file) {
        if (file == null || !file.isFile()) return new int[3];
        try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            JsonObject root = new JsonParser().parse(reader).getAsJsonObject();
            JsonObject custom = GameProfileMetrics.object(
                    GameProfileMetrics.object(root, "stats"),
                    "minecraft:custom");
            return new int[] {
                GameProfileMetrics.integer(custom, Stats.field_188097_g.toString()),
                GameProfileMetrics.integer(custom, Stats.field_75932_A.toString()),
                GameProfileMetrics.integer(custom, Stats.field_188069_A.toString())
            };
        } catch (IOException | RuntimeException ignored) {
            return new int[3];
        }
    }

    /**
     * Integer division drops partial seconds, so 1199 ticks gives 59.
     */
    public static int readPlaytimeSeconds(File file) {
        return readStats(file)[0] / 20;
    }
}
