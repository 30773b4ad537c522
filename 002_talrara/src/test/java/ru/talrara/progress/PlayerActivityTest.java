/*
 * Checks that the raid eligibility from PlayerProgressData lapses after the AFK limit and that a
 * chat line renews it. The limit is set to one minute before the server starts and restored to 5
 * afterwards. The test waits in real time, so it runs for over a minute.
 */
package ru.talrara.progress;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;

import ru.talrara.Config;
import ru.talrara.TestServer;
import ru.talrara.auth.AuthNetwork;
import ru.talrara.check.ModpackVerifier;

class PlayerActivityTest {
    @Test
    void aChatLineMarksAnIdlePlayerActive() throws Exception {
        TestServer.gameDir();
        // One minute keeps the real-time sleep below short.
        Config.RAID_AFK_MINUTES.set(1);
        MinecraftServer server = TestServer.start();
        try {
            ServerPlayerEntity player = TestServer.joinRegistered(server, "Chatty", false);
            // Its client reports the modpack, as every client does, so the wait below does not end in a kick.
            player.field_71135_a.field_147371_a.setClientReceiver(packet -> { });
            AuthNetwork.sendModpackReport(ModpackVerifier.localModFiles());
            player.field_71135_a.field_147371_a.setClientReceiver(null);
            PlayerProgressData progress = PlayerProgressData.get(server);
            assertTrue(progress.isEligibleNow(player));

            // 61 seconds of wall-clock time is just past the one-minute limit.
            Thread.sleep(61_000L);
            assertFalse(progress.isEligibleNow(player));
            TestServer.say(player, "anyone around?");
            assertTrue(progress.isEligibleNow(player));
        } finally {
            server.stop();
            // Restored in finally so a failed assertion does not leave the short limit for later
            // tests.
            Config.RAID_AFK_MINUTES.set(5);
        }
    }
}
