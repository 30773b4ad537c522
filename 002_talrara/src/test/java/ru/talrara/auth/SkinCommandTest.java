package ru.talrara.auth;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;

import ru.talrara.TestServer;

class SkinCommandTest {
    @Test
    void onlyAPublicHttpsAddressReachesTheSkinMod() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity player = TestServer.joinRegistered(server, "Dresser", false);
        assertTrue(TestServer.say(player, "/skin http://skins.example.com/a.png").contains("Разрешена только обычная HTTPS-ссылка"));
        assertTrue(TestServer.say(player, "/skin https://user@skins.example.com/a.png").contains("Разрешена только обычная HTTPS-ссылка"));
        assertTrue(TestServer.say(player, "/skin https://localhost/a.png").contains("Локальные адреса"));
        assertTrue(TestServer.say(player, "/skin https://192.168.1.5/a.png").contains("приватные IP-адреса"));
        assertTrue(TestServer.say(player, "/skin https://127.0.0.1/a.png").contains("приватные IP-адреса"));

        // Past the checks the address goes to the skin mod; what comes back is that mod's answer.
        String answer = TestServer.say(player, "/skin https://skins.example.com/a.png");
        assertTrue(answer.contains("кин"), answer);
        assertFalse(answer.contains("HTTPS-ссылка") || answer.contains("запрещены"), answer);
        server.stop();
    }
}
