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
    void skinGoesToReSkinOnlyFromAPlainPublicHttpsLink() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity guest = TestServer.join(server, "SkinGuest", false);
        assertTrue(TestServer.say(guest, "/skin https://skins.example.org/a.png").contains("только /login и /register"));
        ServerPlayerEntity player = TestServer.joinRegistered(server, "SkinOwner", false);
        assertNull(CustomSkinManager.getSkin(player), "the website skin needs RAF_GAME_SKIN_SECRET");

        assertTrue(TestServer.say(player, "/skin  https://skins.example.org/Steve.png ").contains("Скин применён"));
        assertEquals("https://skins.example.org/Steve.png", CustomSkinManager.getSkin(player));
        assertTrue(TestServer.say(player, "/skin http://skins.example.org/a.png").contains("только обычная HTTPS"));
        assertTrue(TestServer.say(player, "/skin https://user@skins.example.org/a.png").contains("только обычная HTTPS"));
        assertTrue(TestServer.say(player, "/skin https://printer.local/a.png").contains("Локальные адреса"));
        assertTrue(TestServer.say(player, "/skin https://10.0.0.7/a.png").contains("приватные IP"));
        assertTrue(TestServer.say(player, "/skin https://[::1]/a.png").contains("приватные IP"));
        assertEquals("https://skins.example.org/Steve.png", CustomSkinManager.getSkin(player));
        server.stop();
    }
}
