/*
 * Runs the Discord bridge against a local stub: the server polls the stub's channel every 2
 * seconds and relays user messages to players, while global chat is posted through the stub's
 * webhook. The config is set before the server starts and cleared after it stops. The test expects
 * history before the start to be skipped, a new message to arrive once, and the webhook's own post
 * not to come back.
 */
package ru.talrara.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;

import ru.talrara.Config;
import ru.talrara.TestServer;
import ru.talrara.stubs.discord.DiscordStub;

class DiscordBridgeTest {
    @Test
    void aDiscordMessageReachesPlayersOnceAndTheMirrorsOwnPostDoesNotComeBack() throws Exception {
        try (DiscordStub discord = new DiscordStub(0, "bot-token", "4242")) {
            // This message is already in the channel before the start, so it must never reach
            // players.
            discord.addUserMessage("Old", "history before the start");
            TestServer.gameDir();
            Config.DISCORD_API_URL.set(discord.baseUrl());
            Config.DISCORD_BOT_TOKEN.set("bot-token");
            Config.DISCORD_CHANNEL_ID.set(discord.channelId());
            Config.DISCORD_POLL_SECONDS.set(2);
            Config.CHAT_WEBHOOK_URL.set(discord.webhookUrl());
            MinecraftServer server = TestServer.start();
            try {
                ServerPlayerEntity player = TestServer.joinRegistered(server, "Disco", false);
                int from = player.field_71135_a.getSentPackets().size();
                // The first poll, at the start, only notes where the channel stands.
                waitTicking(server, 1000);
                TestServer.say(player, "!hello from the game");
                discord.addUserMessage("Bob", "hello from discord");
                // Up to 200 rounds of at least 50 ms, about 10 seconds, until Bob's line shows;
                // then 5 more seconds, over two more polls, for any repeat or echo to appear.
                for (int i = 0; i < 200 && !TestServer.textSince(player, from).contains("hello from discord"); i++) waitTicking(server, 50);
                waitTicking(server, 5000);

                String seen = TestServer.textSince(player, from);
                assertEquals(1, count(seen, "[Discord] Bob: hello from discord"), seen);
                assertEquals(1, count(seen, "hello from the game"), seen);
                assertFalse(seen.contains("history before the start"), seen);
                assertTrue(discord.messages().stream().anyMatch(message -> message.kind() == DiscordStub.Kind.WEBHOOK
                        && message.content().contains("hello from the game")), discord.messages().toString());
            } finally {
                server.stop();
                Config.DISCORD_BOT_TOKEN.set("");
                Config.DISCORD_CHANNEL_ID.set("");
                Config.CHAT_WEBHOOK_URL.set("");
            }
        }
    }

    /**
     * Ticks the server about every 50 ms until the time is up, instead of only sleeping, so the
     * server keeps running ticks while the test waits.
     */
    private static void waitTicking(MinecraftServer server, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            server.tick();
            Thread.sleep(50);
        }
    }

    private static int count(String text, String part) {
        // Quoting makes the brackets in "[Discord]" literal, and limit -1 keeps trailing empty
        // pieces, so pieces minus one is the count: "xax" split on "x" gives "", "a", "", which is
        // 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
