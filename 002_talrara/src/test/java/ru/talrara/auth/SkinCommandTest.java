/*
 * Checks that /skin passes an address to ReSkin only when it is plain HTTPS to a public host, and
 * that a player has no skin set right after login.
 */
package ru.talrara.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sekwah.reskin.CustomSkinManager;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;

import ru.talrara.TestServer;

class SkinCommandTest {
    @Test
    void onlyAPublicHttpsAddressReachesTheSkinMod() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity player = TestServer.joinRegistered(server, "Dresser", false);
        assertNull(CustomSkinManager.getSkin(player), "the website skin at login needs RAF_GAME_SKIN_SECRET");
        // Refused in turn are plain HTTP, HTTPS with user info before the host, a localhost name,
        // and a private and a loopback IP, the last two under the same message.
        assertTrue(TestServer.say(player, "/skin http://skins.example.com/a.png").contains("Разрешена только обычная HTTPS-ссылка"));
        assertTrue(TestServer.say(player, "/skin https://user@skins.example.com/a.png").contains("Разрешена только обычная HTTPS-ссылка"));
        assertTrue(TestServer.say(player, "/skin https://localhost/a.png").contains("Локальные адреса"));
        assertTrue(TestServer.say(player, "/skin https://192.168.1.5/a.png").contains("приватные IP-адреса"));
        assertTrue(TestServer.say(player, "/skin https://127.0.0.1/a.png").contains("приватные IP-адреса"));
        // None of the refusals reached ReSkin, which still has no skin for the player.
        assertNull(CustomSkinManager.getSkin(player));

        // Past the checks the address goes to ReSkin, which sets it as the player's skin.
        assertTrue(TestServer.say(player, "/skin https://skins.example.com/a.png").contains("Скин применён"));
        // The accepted address arrives unchanged.
        assertEquals("https://skins.example.com/a.png", CustomSkinManager.getSkin(player));
        server.stop();
    }
}
