package ru.talrara.check;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.network.NetworkHooks;

import ru.talrara.TestServer;

class ClientModCheckTest {
    @Test
    void aPlayerWithABannedClientModIsDisconnected() {
        // The handshake comes before the login: the connection already names the client's mods then.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, PlayerEvent.PlayerLoggedInEvent.class, event -> {
            ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
            String name = player.func_146103_bH().getName();
            if (name.equals("Mapper") || name.equals("Plain")) {
                NetworkHooks.getConnectionData(player.field_71135_a.field_147371_a)
                        .setModList(name.equals("Mapper") ? List.of("forge", "JourneyMap") : List.of("forge", "jei"));
            }
        });
        MinecraftServer server = TestServer.start();
        try {
            ServerPlayerEntity mapper = TestServer.join(server, "Mapper", false);
            ServerPlayerEntity plain = TestServer.join(server, "Plain", false);

            assertNotNull(mapper.field_71135_a.getDisconnectReason());
            assertTrue(mapper.field_71135_a.getDisconnectReason().getString().contains("JourneyMap"));
            assertNull(server.func_184103_al().func_177451_a(mapper.func_110124_au()));
            assertNull(plain.field_71135_a.getDisconnectReason());
        } finally {
            server.stop();
        }
    }
}
