/*
 * Sends lines as players on a test server and reads what each player received, checking chat
 * routing, anti-spam and the webhook mirror. Plain text goes local, ! and /g global, # and /cc to
 * the clan, /a to operators only, and /msg and /r are private. Received text is read with
 * textSince from a packet count taken before the lines.
 */
package ru.talrara.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.LockSupport;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;

import ru.talrara.Config;
import ru.talrara.TestServer;
import ru.talrara.stubs.discord.DiscordStub;

class ChatTest {
    @Test
    void linesGoToTheirChannels() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity lead = TestServer.joinRegistered(server, "Herald", true);
        ServerPlayerEntity member = TestServer.joinRegistered(server, "Squire", false);
        ServerPlayerEntity far = TestServer.joinRegistered(server, "Hermit", false);
        TestServer.say(lead, "/clan create Heralds");
        TestServer.say(lead, "/clan invite Squire");
        TestServer.say(member, "/clan accept");
        // The call with 76, 0, 0 places Hermit away from the others, and the exact toFar assert
        // below shows local lines do not reach there.
        far.func_70634_a(76, 0, 0);

        // Counts are taken after the clan setup, so textSince sees only the chat lines below.
        int memberSeen = member.field_71135_a.getSentPackets().size();
        int farSeen = far.field_71135_a.getSentPackets().size();
        assertTrue(TestServer.say(lead, "near words").contains("[L] [Heralds] Herald: near words"));
        TestServer.say(lead, "!wide words");
        // Clan lines carry [K] and drop the [Heralds] tag that local and global lines show.
        TestServer.say(lead, "#clan words");
        TestServer.say(lead, "/g slash global");
        TestServer.say(lead, "/a ops words");
        // The first /cc turns clan mode on, so the plain line after it goes to the clan, and the
        // second turns it off; /cc with text sends one clan line without toggling.
        TestServer.say(lead, "/cc");
        TestServer.say(lead, "toggled words");
        TestServer.say(lead, "/cc");
        TestServer.say(lead, "/cc once words");
        String toMember = TestServer.textSince(member, memberSeen);
        String toFar = TestServer.textSince(far, farSeen);
        assertTrue(toMember.contains("[L] [Heralds] Herald: near words") && toMember.contains("[G] [Heralds] Herald: wide words")
                && toMember.contains("[K] Herald: clan words") && toMember.contains("[G] [Heralds] Herald: slash global")
                && toMember.contains("[K] Herald: toggled words") && toMember.contains("[K] Herald: once words"), toMember);
        assertFalse(toMember.contains("ops words"), toMember);
        // Hermit gets exactly the two global lines, in order and joined by a newline; local, clan
        // and operator lines all stay away.
        assertEquals("[G] [Heralds] Herald: wide words\n[G] [Heralds] Herald: slash global", toFar);

        assertTrue(TestServer.say(lead, "/msg Hermit a word").contains("[Я -> Hermit] a word"));
        assertTrue(TestServer.textSince(far, farSeen).endsWith("[Herald -> Я] a word"));
        // /r answers Hermit's last private partner, Herald, without naming them.
        assertTrue(TestServer.say(far, "/r back").contains("[Я -> Herald] back"));
        assertTrue(TestServer.textSince(lead, 0).endsWith("[Hermit -> Я] back"));
        server.stop();
    }

    @Test
    void aMutedARepeatedOrTooQuickLineIsHeldBack() throws Exception {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity op = TestServer.joinRegistered(server, "Warden", true);
        ServerPlayerEntity talker = TestServer.joinRegistered(server, "Talker", false);
        assertTrue(TestServer.say(talker, "first").contains("Talker: first"));
        assertEquals("Не так быстро.", TestServer.say(talker, "second"));
        Thread.sleep(Config.CHAT_COOLDOWN_MS.get() + 100);
        // After the cooldown, FIRST differs from first only in case and still counts as a repeat.
        assertTrue(TestServer.say(talker, "FIRST").contains("Не повторяйтесь"));
        assertTrue(TestServer.say(talker, "/a for ops").contains("только операторам"));

        TestServer.say(op, "/mute Talker 5 flood");
        // Waiting out the cooldown again means the refusal that follows comes from the mute, whose
        // reason flood it quotes.
        Thread.sleep(Config.CHAT_COOLDOWN_MS.get() + 100);
        int seen = op.field_71135_a.getSentPackets().size();
        assertTrue(TestServer.say(talker, "third").contains("flood"));
        // The muted line reaches no one, so the operator's text since the count is empty.
        assertEquals("", TestServer.textSince(op, seen));
        TestServer.say(op, "/unmute Talker");
        assertTrue(TestServer.say(talker, "fourth").contains("Talker: fourth"));
        server.stop();
    }

    @Test
    void globalChatIsMirroredToTheWebhook() throws Exception {
        MinecraftServer server = TestServer.start();
        try (DiscordStub discord = new DiscordStub(0, "bot-token", "42")) {
            Config.CHAT_WEBHOOK_URL.set(discord.webhookUrl());
            ServerPlayerEntity player = TestServer.joinRegistered(server, "Crier", false);
            TestServer.say(player, "!over the wire");
            TestServer.await(server, CompletableFuture.runAsync(() -> {
                while (discord.messages().isEmpty()) LockSupport.parkNanos(10_000_000L);
            }));
            assertEquals("**Crier**: over the wire", discord.messages().get(0).content());
        } finally {
            // Clearing the URL in finally keeps the webhook set here out of later tests.
            Config.CHAT_WEBHOOK_URL.set("");
            server.stop();
        }
    }
}
