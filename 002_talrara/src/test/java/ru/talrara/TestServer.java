package ru.talrara;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.MobEntity;
import net.minecraft.entity.SpawnReason;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.IPacket;
import net.minecraft.network.play.client.CChatMessagePacket;
import net.minecraft.network.play.server.SChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoader;

/**
 * The tests' start: loads the mods on the class path once per test run, as the example does, and
 * starts dedicated servers in their own folders under one game folder.
 */
public final class TestServer {
    public static final String PASSWORD = "secret-pass-1";
    private static Path gameDir;
    private static int servers;

    private TestServer() {}

    public static synchronized Path gameDir() {
        if (gameDir == null) {
            try {
                gameDir = Files.createTempDirectory("talrara-test");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            ModLoader.loadMods(Dist.DEDICATED_SERVER, gameDir);
        }
        return gameDir;
    }

    /** A started server with a new world. */
    public static MinecraftServer start() {
        return start(gameDir().resolve("server" + (++servers)).toFile());
    }

    /** A started server on the given run folder (its world is kept there across restarts). */
    public static MinecraftServer start(File runDir) {
        gameDir();
        runDir.mkdirs();
        MinecraftServer server = new MinecraftServer(runDir, true);
        server.start();
        return server;
    }

    /** Logs a player in as a connection would. */
    public static ServerPlayerEntity join(MinecraftServer server, String name, boolean op) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        if (op) server.func_184103_al().func_152605_a(profile);
        return server.func_184103_al().login(profile);
    }

    /** Logs a player in and registers the account, so the player can use the mod's commands. */
    public static ServerPlayerEntity joinRegistered(MinecraftServer server, String name, boolean op) {
        ServerPlayerEntity player = join(server, name, op);
        say(player, "/register " + PASSWORD + " " + PASSWORD);
        return player;
    }

    /** Sends a chat line or command as the player, ticks once, and returns what the player was sent meanwhile. */
    public static String say(ServerPlayerEntity player, String line) {
        int before = player.field_71135_a.getSentPackets().size();
        player.field_71135_a.func_147354_a(new CChatMessagePacket(line));
        player.func_184102_h().tick();
        return textSince(player, before);
    }

    /** The text of the chat lines the player was sent from the given packet index on, one per line. */
    public static String textSince(ServerPlayerEntity player, int index) {
        List<IPacket<?>> sent = player.field_71135_a.getSentPackets();
        List<String> lines = new ArrayList<>();
        for (IPacket<?> packet : sent.subList(Math.min(index, sent.size()), sent.size())) {
            if (packet instanceof SChatPacket) lines.add(((SChatPacket) packet).getMessage().getString().replaceAll("§.", ""));
        }
        return String.join("\n", lines);
    }

    /** Ticks the server, as its own thread would, until the future is done (at most ten seconds). */
    public static <T> T await(MinecraftServer server, Future<T> future) throws Exception {
        for (int i = 0; i < 2000 && !future.isDone(); i++) {
            server.tick();
            Thread.sleep(5);
        }
        return future.get(1, TimeUnit.SECONDS);
    }

    /** A GET on the auth HTTP service, answered while the server ticks. */
    public static HttpResponse<String> httpGet(MinecraftServer server, String pathAndQuery) throws Exception {
        return await(server, HttpClient.newHttpClient().sendAsync(
                HttpRequest.newBuilder(URI.create("http://127.0.0.1:3011" + pathAndQuery)).GET().build(), HttpResponse.BodyHandlers.ofString()));
    }

    /** A mob spawned naturally as the game's spawner does it (the spawn check, then the world join); null when refused. */
    public static <T extends MobEntity> T spawnNatural(ServerWorld world, EntityType<T> type, double x, double y, double z) {
        T mob = type.func_200721_a(world);
        mob.func_70107_b(x, y, z);
        LivingSpawnEvent.CheckSpawn check = new LivingSpawnEvent.CheckSpawn(mob, world, x, y, z, SpawnReason.NATURAL);
        MinecraftForge.EVENT_BUS.post(check);
        return check.getResult() != Event.Result.DENY && world.func_217376_c(mob) ? mob : null;
    }

    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }
}
