package ru.talrara.example;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.IPacket;
import net.minecraft.network.play.client.CChatMessagePacket;
import net.minecraft.network.play.server.SChatPacket;
import net.minecraft.network.play.server.SPlayerListHeaderFooterPacket;
import net.minecraft.network.play.server.SOpenWindowPacket;
import net.minecraft.network.play.server.STitlePacket;
import net.minecraft.network.play.server.SUpdateScorePacket;
import net.minecraft.scoreboard.ServerScoreboard;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ChatType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;

/**
 * The example start: does Forge's part for the mods on the class path. It loads them, starts a
 * dedicated server, logs in one player and runs each line read from standard input as that
 * player's command or chat line, printing what the player is sent. The server thread ticks twenty
 * times a second while no line waits, and twenty times after each line. A line "@Name text" runs the
 * text as another player, who is logged in the first time the name is used ("@Name quit" logs
 * that player out). A line starting with a dot is something the player does with mouse and keys
 * (see {@link Actions}). End of input or "stop" stops it and saves the
 * world data.
 *
 * Options: --dir <run folder> (default run), --player <name> (default Player), --op (the player
 * is an operator), --client (the same process is also the player's game client: see
 * {@link ClientMode}; the player's lines then go through the client).
 */
public final class Main {
    private static final int TICKS_PER_LINE = 20;
    /** Marks the end of input in the queue; compared by identity. */
    private static final String END = new String("");
    private static final Map<String, ServerPlayerEntity> PLAYERS = new LinkedHashMap<>();
    private static final Map<String, String> ACTION_BARS = new LinkedHashMap<>();
    private static ClientMode client;

    public static void main(String[] args) throws InterruptedException {
        File runDir = new File("run");
        String name = "Player";
        boolean op = false;
        boolean clientMode = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--dir" -> runDir = new File(args[++i]);
                case "--player" -> name = args[++i];
                case "--op" -> op = true;
                case "--client" -> clientMode = true;
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        runDir.mkdirs();

        ModList mods = ModLoader.loadMods(clientMode ? Dist.CLIENT : Dist.DEDICATED_SERVER, runDir.toPath());
        StringBuilder loaded = new StringBuilder("Loaded mods:");
        mods.getMods().forEach(info -> loaded.append(' ').append(info.getModId()));
        System.out.println(loaded);

        MinecraftServer server = new MinecraftServer(runDir, true);
        server.start();
        if (clientMode) client = new ClientMode(name);
        ServerPlayerEntity first = login(server, name, op, clientMode);
        // A player the server refused at login (a ban, a banned client mod) gets no client.
        reportDisconnects(server);
        if (clientMode && first.field_71135_a.getDisconnectReason() == null) {
            client.connect(first);
            client.frame();
        }

        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String read;
                while ((read = in.readLine()) != null) input.add(read);
            } catch (IOException e) {
                e.printStackTrace();
            }
            input.add(END);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        while (true) {
            String line = input.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                tick(server);
                continue;
            }
            if (line == END) break;
            line = line.strip();
            if (line.equals("stop") || line.equals("/stop")) break;
            if (line.isEmpty()) continue;
            String who = name;
            if (line.startsWith("@") && line.indexOf(' ') > 1) {
                who = line.substring(1, line.indexOf(' '));
                line = line.substring(line.indexOf(' ') + 1).strip();
            }
            boolean viaClient = client != null && who.equals(name);
            ServerPlayerEntity player = PLAYERS.get(who);
            if (player == null && !(viaClient && ClientMode.isInput(line))) {
                player = login(server, who, false, viaClient);
                // A player the server refused at login (a ban) does not run the line.
                if (player.field_71135_a.getDisconnectReason() != null) {
                    reportDisconnects(server);
                    continue;
                }
                if (viaClient) client.connect(player);
            }
            System.out.println(who + "> " + line);
            String clientDid;
            try {
                clientDid = viaClient && !line.equals("quit") ? client.run(line) : null;
            } catch (RuntimeException e) {
                clientDid = e + "\n  " + ClientMode.HELP;
            }
            if (clientDid != null) {
                if (!clientDid.isEmpty()) System.out.println("  (" + clientDid + ")");
            } else if (line.equals("quit")) {
                server.func_184103_al().logout(player);
                System.out.println(who + " left the game");
            } else if (client != null && line.matches("\\.wait \\d+")) {
                // In client mode the client keeps running while the player waits.
                for (int i = 0; i < Integer.parseInt(line.substring(6)) * 20; i++) {
                    tick(server);
                    Thread.sleep(50);
                }
                System.out.println("  (waited " + line.substring(6) + " s)");
            } else if (line.startsWith(".")) {
                try {
                    System.out.println("  (" + Actions.run(player, line) + ")");
                } catch (RuntimeException e) {
                    System.out.println("  (" + e + ")\n  " + Actions.HELP);
                }
                // A respawn gives the connection a new player entity.
                ServerPlayerEntity now = server.func_184103_al().func_177451_a(player.func_110124_au());
                if (now != null) PLAYERS.put(who, now);
            } else {
                player.field_71135_a.func_147354_a(new CChatMessagePacket(line));
            }
            for (int i = 0; i < TICKS_PER_LINE; i++) {
                tick(server);
                // The client runs in real time: a tick every 50 ms.
                if (client != null) Thread.sleep(50);
            }
        }
        if (client != null) client.disconnect();
        server.stop();
        System.out.println("Server stopped");
    }

    /** One server tick, then (in client mode) one client frame, and the players the server dropped. */
    private static void tick(MinecraftServer server) {
        server.tick();
        if (client != null) client.frame();
        reportDisconnects(server);
    }

    /** Prints why a player the server dropped was disconnected, and forgets that player. */
    private static void reportDisconnects(MinecraftServer server) {
        PLAYERS.entrySet().removeIf(entry -> {
            ServerPlayerEntity player = entry.getValue();
            if (server.func_184103_al().func_177451_a(player.func_110124_au()) != null) return false;
            if (client != null && player == client.serverPlayer()) client.disconnect();
            if (player.field_71135_a.getDisconnectReason() != null) {
                System.out.println("  [" + entry.getKey() + " disconnected] " + plain(player.field_71135_a.getDisconnectReason().getString()));
            }
            return true;
        });
    }

    /** Logs a player in; what the player is sent is printed, unless the client mode's client receives it. */
    private static ServerPlayerEntity login(MinecraftServer server, String name, boolean op, boolean viaClient) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        if (op) server.func_184103_al().func_152605_a(profile);
        // FML's handshake, before the login: the client mode's client announces its loaded mods.
        ServerPlayerEntity player = server.func_184103_al().login(profile, viaClient ? ClientMode.modIds() : List.of());
        PLAYERS.put(name, player);
        if (!viaClient) {
            player.field_71135_a.getSentPackets().forEach(packet -> print(name, packet));
            player.field_71135_a.setListener(packet -> print(name, packet));
        }
        System.out.println(name + " joined the game");
        return player;
    }

    static void print(String name, IPacket<?> packet) {
        String prefix = PLAYERS.size() > 1 ? "  [to " + name + "] " : "  ";
        if (packet instanceof SChatPacket) {
            SChatPacket chat = (SChatPacket) packet;
            String text = plain(chat.getMessage().getString());
            if (chat.getType() == ChatType.GAME_INFO) {
                if (text.equals(ACTION_BARS.put(name, text))) return;
                System.out.println(prefix + "[action bar] " + text);
            } else {
                System.out.println(prefix + text);
            }
        } else if (packet instanceof STitlePacket && ((STitlePacket) packet).getMessage() != null && !((STitlePacket) packet).getMessage().getString().isEmpty()) {
            System.out.println(prefix + "[" + ((STitlePacket) packet).getType().name().toLowerCase() + "] " + plain(((STitlePacket) packet).getMessage().getString()));
        } else if (packet instanceof SUpdateScorePacket && ((SUpdateScorePacket) packet).getAction() == ServerScoreboard.Action.CHANGE) {
            System.out.println(prefix + "[sidebar " + ((SUpdateScorePacket) packet).getScoreValue() + "] " + plain(((SUpdateScorePacket) packet).getPlayerName()));
        } else if (packet instanceof SPlayerListHeaderFooterPacket) {
            SPlayerListHeaderFooterPacket tab = (SPlayerListHeaderFooterPacket) packet;
            System.out.println(prefix + "[tab] " + plain(tab.getHeader().getString() + " / " + tab.getFooter().getString()).replace('\n', ' '));
        } else if (packet instanceof SOpenWindowPacket) {
            SOpenWindowPacket open = (SOpenWindowPacket) packet;
            System.out.println(prefix + "[opens " + open.getType().getRegistryName() + "] " + plain(open.getTitle().getString()));
        }
    }

    /** The text as a reader sees it: colour and format codes left out. */
    static String plain(String text) {
        return text.replaceAll("§.", "");
    }
}
