/*
 * Exercises the mute and ban commands through chat, with one operator and one plain player on a
 * test server. A mute blocks chat until it is lifted. A ban disconnects the player with its
 * reason, keeps refusing rejoins while it runs and appears in the ban list with the minutes left;
 * after an unban, the same name joins again. The second test covers refusals: a ban from a
 * non-operator changes nothing, and an unknown name, a second ban and an unmute of an unmuted
 * player each get their own reply.
 */
package ru.talrara.punish;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;

import ru.talrara.TestServer;

class PunishTest {
    @Test
    void anOperatorBansMutesAndLiftsThem() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity judge = TestServer.joinRegistered(server, "Judge", true);
        ServerPlayerEntity rowdy = TestServer.joinRegistered(server, "Rowdy", false);
        assertTrue(TestServer.say(judge, "/mute Rowdy 10 shouting").contains("Rowdy замьючен (10 мин.)"));
        assertTrue(TestServer.say(rowdy, "quiet?").contains("Вы в муте"));
        TestServer.say(judge, "/unmute Rowdy");
        assertTrue(TestServer.say(rowdy, "loud again").contains("Rowdy: loud again"));

        assertTrue(TestServer.say(judge, "/ban Rowdy 30 griefing spawn").contains("Rowdy забанен (30 мин.). Причина: griefing spawn"));
        // The player list no longer finds the banned player's UUID, so the ban disconnected them
        // at once.
        assertNull(server.func_184103_al().func_177451_a(rowdy.func_110124_au()));
        assertTrue(rowdy.field_71135_a.getDisconnectReason().getString().contains("griefing spawn"));
        ServerPlayerEntity back = TestServer.join(server, "Rowdy", false);
        assertNull(server.func_184103_al().func_177451_a(back.func_110124_au()));
        // Colour codes, a section sign plus one character, are stripped before matching. The
        // remaining term is shown rounded down, so a 30-minute ban read moments later reads 29.
        assertTrue(back.field_71135_a.getDisconnectReason().getString().replaceAll("§.", "").contains("Срок: 29 мин."));
        assertTrue(TestServer.say(judge, "/banlist").contains("Rowdy — 29 мин., причина: griefing spawn"));

        assertTrue(TestServer.say(judge, "/unban Rowdy").contains("Rowdy разбанен"));
        ServerPlayerEntity forgiven = TestServer.join(server, "Rowdy", false);
        assertNotNull(server.func_184103_al().func_177451_a(forgiven.func_110124_au()));
        server.stop();
    }

    @Test
    void punishmentsAreRefusedToPlayersAndForUnknownOrAlreadyBannedNames() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity judge = TestServer.joinRegistered(server, "Judge2", true);
        ServerPlayerEntity plain = TestServer.joinRegistered(server, "Plain2", false);
        // The plain player's attempt to ban the operator leaves the operator online.
        TestServer.say(plain, "/ban Judge2");
        assertNotNull(server.func_184103_al().func_177451_a(judge.func_110124_au()));
        assertTrue(TestServer.say(judge, "/ban Nobody2 5").contains("неизвестен"));
        TestServer.say(judge, "/ban Plain2 5");
        assertTrue(TestServer.say(judge, "/ban Plain2 60").contains("уже забанен"));
        assertTrue(TestServer.say(judge, "/unmute Plain2").contains("не в муте"));
        server.stop();
    }
}
