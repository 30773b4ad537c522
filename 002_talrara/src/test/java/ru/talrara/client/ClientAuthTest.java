/*
 * Checks that a new player's client holds back chat until registration. A plain line and a bare
 * /login never leave it, while after /register both the command and the next line are sent and
 * reach another player.
 */
package ru.talrara.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.entity.player.ServerPlayerEntity;

import org.junit.jupiter.api.Test;

import ru.talrara.TestServer;

class ClientAuthTest {
    @Test
    void untilTheServerSaysAuthenticatedTheClientSendsOnlyLoginAndRegisterLines() {
        TestClient client = TestClient.join(TestClient.startServer(), "Newcomer", false);
        ServerPlayerEntity listener = TestServer.joinRegistered(client.server, "Listener", false);
        List<String> sent = client.minecraft.field_71456_v.func_146158_b().func_146238_c();
        // Counting the listener's packets now lets textSince read only what arrives later.
        int heard = listener.field_71135_a.getSentPackets().size();
        client.say("hello");
        client.say("/login");
        assertEquals(List.of(), sent);

        client.say("/register " + TestServer.PASSWORD + " " + TestServer.PASSWORD);
        client.say("hello");
        assertEquals(List.of("/register " + TestServer.PASSWORD + " " + TestServer.PASSWORD, "hello"), sent);
        // Only the second hello is heard, since the first was stopped on the client.
        assertEquals("[L] Newcomer: hello", TestServer.textSince(listener, heard));
        client.close();
    }
}
