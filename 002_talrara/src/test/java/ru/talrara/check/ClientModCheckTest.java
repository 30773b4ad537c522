/*
 * Logs in two players whose connections already list their client mods. The one listing JourneyMap
 * must get a disconnect reason naming that mod, while the one with only forge and jei keeps its
 * connection.
 */
package ru.talrara.check;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;

import ru.talrara.TestServer;

class ClientModCheckTest {
    @Test
    void aPlayerWithABannedClientModIsDisconnected() {
        MinecraftServer server = TestServer.start();
        try {
            // The handshake comes before the login: the connection already names the client's mods then.
            ServerPlayerEntity mapper = server.func_184103_al().login(new GameProfile(UUID.randomUUID(), "Mapper"), List.of("forge", "JourneyMap"));
            ServerPlayerEntity plain = server.func_184103_al().login(new GameProfile(UUID.randomUUID(), "Plain"), List.of("forge", "jei"));

            assertNotNull(mapper.field_71135_a.getDisconnectReason());
            assertTrue(mapper.field_71135_a.getDisconnectReason().getString().contains("JourneyMap"));
            assertNull(server.func_184103_al().func_177451_a(mapper.func_110124_au()));
            // jei is not refused, so Plain has no disconnect reason.
            assertNull(plain.field_71135_a.getDisconnectReason());
        } finally {
            server.stop();
        }
    }
}
