/*
 * Checks the modpack report, a map of mod file name to hash that the client sends over the auth
 * channel. A matching report keeps the player, while a changed hash or an empty map disconnects at
 * once. A player who never reports is disconnected once the deadline after login passes.
 */
package ru.talrara.check;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;

import ru.talrara.TestServer;
import ru.talrara.auth.AuthNetwork;

class ModpackVerifierTest {
    @Test
    void aMatchingReportStaysAChangedHashOrNoReportIsDisconnected() throws Exception {
        MinecraftServer server = TestServer.start();
        try {
            ServerPlayerEntity silent = TestServer.join(server, "Silent", false);
            // The time of Silent's login, from which the deadline loop below measures.
            long joined = System.currentTimeMillis();
            Map<String, String> files = ModpackVerifier.localModFiles();
            assertTrue(files.keySet().stream().anyMatch(name -> name.contains("packed-test-mod")), files.toString());
            ServerPlayerEntity packer = TestServer.join(server, "Packer", false);
            report(packer, files);
            Map<String, String> changed = new HashMap<>(files);
            // Only the test mod's hash changes, and every other entry still matches.
            changed.replaceAll((name, hash) -> name.contains("packed-test-mod") ? "0".repeat(64) : hash);
            ServerPlayerEntity tamper = TestServer.join(server, "Tamper", false);
            report(tamper, changed);
            ServerPlayerEntity bare = TestServer.join(server, "Bare", false);
            report(bare, Map.of());

            assertNotNull(tamper.field_71135_a.getDisconnectReason());
            assertTrue(tamper.field_71135_a.getDisconnectReason().getString().contains("Сборка модов не совпадает"));
            assertNotNull(bare.field_71135_a.getDisconnectReason());
            assertNull(silent.field_71135_a.getDisconnectReason());
            // The report is due within 30 seconds of the login.
            while (System.currentTimeMillis() - joined < 31_000L && silent.field_71135_a.getDisconnectReason() == null) {
                // Ticking rather than only sleeping lets the server act on the deadline; the loop
                // gives up at 31 seconds, one past it.
                server.tick();
                Thread.sleep(50);
            }
            assertNotNull(silent.field_71135_a.getDisconnectReason());
            assertNull(packer.field_71135_a.getDisconnectReason());
            // Tamper is gone from this list, while Packer is still in it.
            assertFalse(server.func_184103_al().func_181057_v().contains(tamper));
            assertTrue(server.func_184103_al().func_181057_v().contains(packer));
        } finally {
            server.stop();
        }
    }

    /** Sends the report as the player's client does, over the auth channel. */
    private static void report(ServerPlayerEntity player, Map<String, String> files) {
        // sendModpackReport names no player, so the receiver is set on this player's connection
        // just around the call and cleared at once; the tick then lets the server handle the
        // report before the asserts.
        player.field_71135_a.field_147371_a.setClientReceiver(packet -> { });
        AuthNetwork.sendModpackReport(files);
        player.field_71135_a.field_147371_a.setClientReceiver(null);
        player.func_184102_h().tick();
    }
}
