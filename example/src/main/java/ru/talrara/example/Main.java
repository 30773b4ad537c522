package ru.talrara.example;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.IPacket;
import net.minecraft.network.play.client.CChatMessagePacket;
import net.minecraft.network.play.server.SChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;

/**
 * The example start: does Forge's part for the mods on the class path. It loads them, starts a
 * dedicated server, logs in one player and runs each line read from standard input as that
 * player's command or chat line, printing what the player is sent. The server ticks between
 * lines; end of input or "stop" stops it and saves the world data.
 *
 * Options: --dir <run folder> (default run), --player <name> (default Player), --op (the player
 * is an operator).
 */
public final class Main {
    private static final int TICKS_PER_LINE = 20;

    public static void main(String[] args) throws IOException {
        File runDir = new File("run");
        String name = "Player";
        boolean op = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--dir" -> runDir = new File(args[++i]);
                case "--player" -> name = args[++i];
                case "--op" -> op = true;
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        runDir.mkdirs();

        ModList mods = ModLoader.loadMods(Dist.DEDICATED_SERVER, runDir.toPath());
        StringBuilder loaded = new StringBuilder("Loaded mods:");
        mods.getMods().forEach(info -> loaded.append(' ').append(info.getModId()));
        System.out.println(loaded);

        MinecraftServer server = new MinecraftServer(runDir, true);
        server.start();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        if (op) server.func_184103_al().func_152605_a(profile);
        ServerPlayerEntity player = server.func_184103_al().login(profile);
        player.field_71135_a.getSentPackets().forEach(Main::print);
        player.field_71135_a.setListener(Main::print);
        System.out.println(name + " joined the game");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.equals("stop") || line.equals("/stop")) break;
            if (line.isEmpty()) continue;
            System.out.println(name + "> " + line);
            if (server.func_184103_al().func_177451_a(profile.getId()) == null) {
                System.out.println("(" + name + " is no longer connected)");
                break;
            }
            server.execute(() -> { });
            player.field_71135_a.func_147354_a(new CChatMessagePacket(line));
            for (int i = 0; i < TICKS_PER_LINE; i++) server.tick();
        }
        server.stop();
        System.out.println("Server stopped");
    }

    private static void print(IPacket<?> packet) {
        if (packet instanceof SChatPacket) {
            System.out.println("  " + ((SChatPacket) packet).getMessage().getString());
        }
    }
}
