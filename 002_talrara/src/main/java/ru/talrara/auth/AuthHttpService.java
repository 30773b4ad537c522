package ru.talrara.auth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.storage.FolderName;

import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;
import ru.talrara.progress.PlayerProgressData;
import ru.talrara.progression.ProgressionRules;

/**
 * Loopback-only JSON bridge on port 3011 that exposes read-only account data. Every read of game
 * state is handed to the server thread.
 */
public final class AuthHttpService {
    private static HttpServer http;
    private static volatile MinecraftServer minecraft;

    private AuthHttpService() {}

    public static synchronized void start(MinecraftServer server) {
        // Stopping first frees the port and the old listener when start is called twice.
        stop();
        minecraft = server;
        try {
            http = HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), 3011), 8);
            http.createContext("/registered", AuthHttpService::registered);
            http.createContext("/profile", AuthHttpService::profile);
            http.createContext("/leaderboard", AuthHttpService::leaderboard);
            // Requests are handled one at a time on a single daemon thread, which does not keep
            // the JVM alive.
            http.setExecutor(Executors.newSingleThreadExecutor(task -> {
                Thread thread = new Thread(task, "rafinc-auth-http");
                thread.setDaemon(true);
                return thread;
            }));
            http.start();
            System.out.println("[TalraRa] Game auth bridge listening on 127.0.0.1:3011.");
        } catch (IOException error) {
            // Clears the server reference so no handler uses a server whose bridge failed to
            // start.
            minecraft = null;
            throw new IllegalStateException("Cannot start game auth bridge", error);
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
        }
        http = null;
        minecraft = null;
    }

    private static void registered(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                respond(exchange, 405, "{\"error\":\"METHOD_NOT_ALLOWED\"}");
                return;
            }
            String name = queryName(exchange);
            // Accepts 3 to 16 Latin or Cyrillic letters, digits or underscores. The check runs on
            // the URL-decoded name.
            if (!name.matches("[A-Za-zА-Яа-я0-9_]{3,16}") || minecraft == null) {
                respond(exchange, 400, "{\"error\":\"INVALID_NAME\"}");
                return;
            }
            boolean found = onServerThread(() -> AuthData.get(requireServer()).isRegistered(name));
            respond(exchange, 200, "{\"registered\":" + found + "}");
        } catch (ServerBusyException error) {
            respond(exchange, 503, "{\"error\":\"GAME_SERVER_BUSY\"}");
        } catch (RuntimeException error) {
            respond(exchange, 500, "{\"error\":\"INTERNAL_ERROR\"}");
        }
    }

    private static void profile(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                respond(exchange, 405, "{\"error\":\"METHOD_NOT_ALLOWED\"}");
                return;
            }
            String name = queryName(exchange);
            if (!name.matches("[A-Za-zА-Яа-я0-9_]{3,16}") || minecraft == null) {
                respond(exchange, 400, "{\"error\":\"INVALID_NAME\"}");
                return;
            }
            // A null profile means the name is not registered and produces a 404.
            ProfileSnapshot profile = onServerThread(() -> captureProfile(requireServer(), name));
            if (profile == null) {
                respond(exchange, 404, "{\"registered\":false}");
                return;
            }
            respond(exchange, 200, profile.toJson());
        } catch (ServerBusyException error) {
            respond(exchange, 503, "{\"error\":\"GAME_SERVER_BUSY\"}");
        } catch (RuntimeException error) {
            respond(exchange, 500, "{\"error\":\"INTERNAL_ERROR\"}");
        }
    }

    private static void leaderboard(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                respond(exchange, 405, "{\"error\":\"METHOD_NOT_ALLOWED\"}");
                return;
            }
            // Defaults to 10; queryLimit clamps the value to the range 1 to 20.
            int limit = queryLimit(exchange, 10);
            List<LeaderboardEntry> entries = onServerThread(
                    () -> captureLeaderboard(requireServer(), limit));
            StringBuilder json = new StringBuilder("{\"players\":[");
            for (int index = 0; index < entries.size(); index++) {
                if (index > 0) json.append(',');
                LeaderboardEntry entry = entries.get(index);
                json.append("{\"username\":\"").append(escape(entry.username))
                        .append("\",\"level\":").append(entry.level).append('}');
            }
            respond(exchange, 200, json.append("]}").toString());
        } catch (ServerBusyException error) {
            respond(exchange, 503, "{\"error\":\"GAME_SERVER_BUSY\"}");
        } catch (RuntimeException error) {
            respond(exchange, 500, "{\"error\":\"INTERNAL_ERROR\"}");
        }
    }

    private static List<LeaderboardEntry> captureLeaderboard(MinecraftServer server, int limit) {
        PlayerProgressData progress = PlayerProgressData.get(server);
        List<LeaderboardEntry> entries = new ArrayList<>();
        for (AuthData.Account account : AuthData.get(server).accountsSnapshot()) {
            // The UUID is built from the stored name, so a query in different case still finds the
            // same progress data.
            UUID id = UUID.nameUUIDFromBytes(
                    ("OfflinePlayer:" + account.getName()).getBytes(StandardCharsets.UTF_8));
            long glory = progress.getGlory(id);
            entries.add(new LeaderboardEntry(
                    account.getName(), glory, ProgressionRules.playerLevel(glory)));
        }
        // Ordered by level descending, then glory descending, then name case-insensitively.
        entries.sort(Comparator
                .comparingInt((LeaderboardEntry value) -> value.level).reversed()
                .thenComparing(Comparator
                        .comparingLong((LeaderboardEntry value) -> value.glory).reversed())
                .thenComparing(value -> value.username, String.CASE_INSENSITIVE_ORDER));
        // Copies the sublist so the caller holds no view of the full list.
        return new ArrayList<>(entries.subList(0, Math.min(limit, entries.size())));
    }

    private static int queryLimit(HttpExchange exchange, int fallback) {
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return fallback;
        for (String part : raw.split("&")) {
            String[] pair = part.split("=", 2);
            if (pair.length == 2 && "limit".equals(pair[0])) {
                try {
                    // limit=50 gives 20, limit=0 gives 1, and limit=abc gives the fallback. Only
                    // the first limit pair counts, and its value is not URL-decoded.
                    return Math.max(1, Math.min(20, Integer.parseInt(pair[1])));
                } catch (NumberFormatException ignored) {
                    return fallback;
                }
            }
        }
        return fallback;
    }

    private static ProfileSnapshot captureProfile(MinecraftServer server, String name) {
        AuthData.Account account = AuthData.get(server).getAccount(name);
        if (account == null) return null;
        UUID playerId = UUID.nameUUIDFromBytes(
                ("OfflinePlayer:" + account.getName()).getBytes(StandardCharsets.UTF_8));
        Clan clan = ClanManager.get(server).getClanOf(playerId);
        GameProfileMetrics metrics = GameProfileMetrics.capture(server, playerId);
        long glory = PlayerProgressData.get(server).getGlory(playerId);
        return new ProfileSnapshot(account.getName(), account.getBalance(),
                clan == null ? null : clan.getName(), account.getLastJoinAt(), glory,
                ProgressionRules.playerLevel(glory), metrics,
                server.func_240776_a_(FolderName.field_237247_c_).resolve(playerId + ".dat").toFile(),
                server.func_240776_a_(FolderName.field_237246_b_).resolve(playerId + ".json").toFile());
    }

    private static MinecraftServer requireServer() {
        MinecraftServer server = minecraft;
        // A missing server means the bridge is stopped, which is reported as 503.
        if (server == null) throw new ServerBusyException();
        return server;
    }

    /**
     * Waits at most 2 s for the server thread. A timeout, an interrupt or a refused submit becomes
     * ServerBusyException (503). After a timeout the task may still run later. Task failures are
     * rethrown so the handler can answer 500.
     */
    private static <T> T onServerThread(Callable<T> task) {
        MinecraftServer server = requireServer();
        CompletableFuture<T> result = new CompletableFuture<>();
        try {
            server.execute(() -> {
                try {
                    // Catching Throwable guarantees the future always completes, so get never
                    // waits on an error that escaped.
                    result.complete(task.call());
                } catch (Throwable failure) {
                    result.completeExceptionally(failure);
                }
            });
            return result.get(2, TimeUnit.SECONDS);
        } catch (InterruptedException error) {
            // Restores the interrupt flag before reporting busy.
            Thread.currentThread().interrupt();
            throw new ServerBusyException();
        } catch (TimeoutException error) {
            throw new ServerBusyException();
        } catch (ExecutionException error) {
            Throwable cause = error.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            throw new IllegalStateException(cause);
        } catch (RejectedExecutionException error) {
            throw new ServerBusyException();
        }
    }

    private static final class ServerBusyException extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }

    private static final class ProfileSnapshot {
        private final String username;
        private final int rafCoins;
        private final String clan;
        private final long lastServerJoinAt;
        private final long glory;
        private final int gloryLevel;
        private final GameProfileMetrics metrics;
        private final File playerData;
        private final File playerStats;

        private ProfileSnapshot(String username, int rafCoins, String clan,
                long lastServerJoinAt, long glory, int gloryLevel,
                GameProfileMetrics metrics, File playerData, File playerStats) {
            this.username = username;
            this.rafCoins = rafCoins;
            this.clan = clan;
            this.lastServerJoinAt = lastServerJoinAt;
            this.glory = glory;
            this.gloryLevel = gloryLevel;
            this.metrics = metrics;
            this.playerData = playerData;
            this.playerStats = playerStats;
        }

        private String toJson() {
            // Merges file-based metrics with the captured ones, off the server thread.
            GameProfileMetrics merged =
                    GameProfileFiles.merge(metrics, playerData, playerStats);
            String clanJson = clan == null ? "null" : "\"" + escape(clan) + "\"";
            return "{\"registered\":true,\"username\":\"" + escape(username)
                    + "\",\"rafCoins\":" + rafCoins + ",\"clan\":" + clanJson
                    + ",\"lastServerJoinAt\":" + lastServerJoinAt
                    + ",\"gameLevel\":" + gloryLevel
                    + ",\"glory\":" + glory + ",\"gloryLevel\":" + gloryLevel
                    + ",\"playtimeSeconds\":" + merged.playtimeSeconds
                    + ",\"playerKills\":" + merged.playerKills
                    + ",\"deaths\":" + merged.deaths + "}";
        }
    }

    private static final class LeaderboardEntry {
        final String username;
        final long glory;
        final int level;

        LeaderboardEntry(String username, long glory, int level) {
            this.username = username;
            this.glory = glory;
            this.level = level;
        }
    }

    private static String queryName(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return "";
        }
        for (String part : query.split("&")) {
            int split = part.indexOf('=');
            // split > 0 skips pairs with an empty key. The first name pair wins, and its value is
            // URL-decoded, so '+' becomes a space.
            if (split > 0 && "name".equals(part.substring(0, split))) {
                return URLDecoder.decode(part.substring(split + 1), "UTF-8");
            }
        }
        return "";
    }

    private static String escape(String value) {
        // Escapes only backslash and double quote.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void respond(HttpExchange exchange, int status, String json)
            throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        // The length is known in advance, so the body is sent with a fixed Content-Length.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
