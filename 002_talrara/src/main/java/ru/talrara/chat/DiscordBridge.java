package ru.talrara.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Util;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.server.FMLServerStartedEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppingEvent;

import ru.talrara.Config;
import ru.talrara.TalraRaMod;

/**
 * Мост Discord -> игра: опрашивает канал ботом и рассылает новые сообщения людей в игровой чат.
 * Сообщения ботов и вебхуков (в т.ч. зеркала глобального чата) пропускаются, чтобы не было эха.
 */
public class DiscordBridge {
    /** Discord's default page size for channel messages. */
    private static final int PAGE_LIMIT = 50;

    private static Poller poller;

    @SubscribeEvent
    public void onServerStarted(FMLServerStartedEvent event) {
        start(event.getServer());
    }

    @SubscribeEvent
    public void onServerStopping(FMLServerStoppingEvent event) {
        stop();
    }

    private static synchronized void start(MinecraftServer server) {
        // A second start (an integrated server opened again) replaces the old poller.
        stop();
        String token = Config.DISCORD_BOT_TOKEN.get().trim();
        String channel = Config.DISCORD_CHANNEL_ID.get().trim();
        if (token.isEmpty() || channel.isEmpty()) {
            return; // мост выключен
        }
        String base = Config.DISCORD_API_URL.get().trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        poller = new Poller(server, base, token, channel);
        poller.executor.scheduleWithFixedDelay(poller::poll, 0L,
                Config.DISCORD_POLL_SECONDS.get(), TimeUnit.SECONDS);
        System.out.println("[TalraRa] Discord bridge started.");
    }

    private static synchronized void stop() {
        if (poller != null) {
            poller.running = false;
            poller.executor.shutdownNow();
        }
        poller = null;
    }

    /**
     * One poller per server start. Its state is touched only by its own single thread, apart from
     * the running flag, which stop clears and the server-thread task checks.
     */
    private static final class Poller {
        private final MinecraftServer server;
        private final String base;
        private final String token;
        private final String channel;
        private final ScheduledExecutorService executor;
        private volatile boolean running = true;
        /** False until the first successful poll has noted where the channel stands. */
        private boolean primed;
        /** Id of the newest message seen; null while the channel was empty. */
        private String lastId;
        private long lastWarning;

        private Poller(MinecraftServer server, String base, String token, String channel) {
            this.server = server;
            this.base = base;
            this.token = token;
            this.channel = channel;
            // A daemon thread does not keep the JVM alive at shutdown.
            this.executor = Executors.newSingleThreadScheduledExecutor(task -> {
                Thread thread = new Thread(task, "TalraRa-Discord-Bridge");
                thread.setDaemon(true);
                return thread;
            });
        }

        private void poll() {
            // Any escaping exception would cancel the scheduled task, so everything is caught.
            try {
                String query;
                if (!primed) {
                    // The first poll only notes the newest message, so old history is not replayed.
                    query = "?limit=1";
                } else if (lastId != null) {
                    query = "?after=" + lastId + "&limit=" + PAGE_LIMIT;
                } else {
                    query = "?limit=" + PAGE_LIMIT;
                }
                JsonArray page = fetch(query);
                if (page == null) {
                    return;
                }
                List<String> lines = new ArrayList<>();
                // Discord lists newest first, so the page is walked backwards to keep the order.
                for (int i = page.size() - 1; i >= 0; i--) {
                    JsonObject message = page.get(i).getAsJsonObject();
                    String id = text(message, "id");
                    if (id == null || !isNewer(id, lastId)) {
                        continue;
                    }
                    lastId = id;
                    if (primed) {
                        String line = toLine(message);
                        if (line != null) {
                            lines.add(line);
                        }
                    }
                }
                primed = true;
                if (!lines.isEmpty()) {
                    server.execute(() -> broadcast(lines));
                }
            } catch (Exception error) {
                warn("Discord bridge poll failed: " + safeMessage(error));
            }
        }

        private JsonArray fetch(String query) throws Exception {
            URL url = new URL(base + "/channels/"
                    + URLEncoder.encode(channel, "UTF-8") + "/messages" + query);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Authorization", "Bot " + token);
                connection.setRequestProperty("User-Agent", "DiscordBot (TalraRaMod, " + TalraRaMod.VERSION + ")");
                connection.setConnectTimeout(5_000);
                connection.setReadTimeout(7_000);
                int code = connection.getResponseCode();
                if (code != 200) {
                    // A 429 or a server error is simply retried at the next poll. The token is
                    // never part of the warning.
                    InputStream error = connection.getErrorStream();
                    if (error != null) {
                        error.close();
                    }
                    warn("Discord bridge got HTTP " + code + ".");
                    return null;
                }
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    JsonElement root = new JsonParser().parse(reader);
                    return root.isJsonArray() ? root.getAsJsonArray() : null;
                }
            } finally {
                connection.disconnect();
            }
        }

        /** The chat line for a message, or null for bots, webhooks and empty messages. */
        private static String toLine(JsonObject message) {
            // webhook_id is set on every webhook post, the global-chat mirror included.
            if (message.has("webhook_id") && !message.get("webhook_id").isJsonNull()) {
                return null;
            }
            JsonElement authorElement = message.get("author");
            if (authorElement == null || !authorElement.isJsonObject()) {
                return null;
            }
            JsonObject author = authorElement.getAsJsonObject();
            if (author.has("bot") && author.get("bot").isJsonPrimitive() && author.get("bot").getAsBoolean()) {
                return null;
            }
            String content = text(message, "content");
            String name = text(author, "username");
            if (content == null || content.trim().isEmpty() || name == null) {
                return null;
            }
            // The format is coloured first; name and text are inserted afterwards with § turned
            // into &, so nothing typed in Discord becomes a colour code.
            return Config.color(Config.FORMAT_DISCORD.get())
                    .replace("{name}", name.replace('§', '&'))
                    .replace("{message}", content.trim().replace('§', '&'));
        }

        private void broadcast(List<String> lines) {
            if (!running) {
                return;
            }
            for (String line : lines) {
                StringTextComponent comp = new StringTextComponent(line);
                for (ServerPlayerEntity p : server.func_184103_al().func_181057_v()) {
                    p.func_145747_a(comp, Util.field_240973_b_);
                }
            }
        }

        private void warn(String message) {
            // At most one warning per minute, so a dead token does not flood the log.
            long now = System.currentTimeMillis();
            if (now - lastWarning > 60_000L) {
                lastWarning = now;
                System.err.println("[TalraRa] " + message);
            }
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    /** Snowflake ids grow with time; compared as unsigned numbers. A null last id is older than any. */
    private static boolean isNewer(String id, String last) {
        try {
            return last == null || Long.compareUnsigned(Long.parseUnsignedLong(id), Long.parseUnsignedLong(last)) > 0;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    private static String safeMessage(Exception error) {
        if (error.getMessage() == null || error.getMessage().isEmpty()) {
            return error.getClass().getSimpleName();
        }
        // Exception text can include the address, so URLs are masked before logging.
        return error.getMessage().replaceAll("https?://\\S+", "[redacted-url]");
    }
}
