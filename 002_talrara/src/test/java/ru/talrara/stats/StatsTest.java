/*
 * Checks a single player kill: the killer gets the chat line, and after the next sidebar refresh
 * the killer shows one kill and the victim one death. The profile endpoint reports the same counts
 * as JSON.
 */
package ru.talrara.stats;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.play.server.SUpdateScorePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EntityDamageSource;

import ru.talrara.TestServer;

class StatsTest {
    @Test
    void aPlayerKillCountsForBothAndShowsOnTheSidebarAndTheProfile() throws Exception {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity killer = TestServer.joinRegistered(server, "Slayer", false);
        ServerPlayerEntity victim = TestServer.joinRegistered(server, "Fallen", false);
        int seen = killer.field_71135_a.getSentPackets().size();
        // 100 damage from a source tied to killer counts as a kill by killer.
        victim.func_70097_a(new EntityDamageSource("player", killer), 100);
        assertTrue(TestServer.textSince(killer, seen).contains("⚔ Slayer [—] убил Fallen [—]"));
        // 20 ticks let the sidebar lines be sent before they are read.
        TestServer.tick(server, 20);

        assertTrue(sidebar(killer).contains("Убийств: 1"));
        assertTrue(sidebar(victim).contains("Смертей: 1"));
        String profile = TestServer.httpGet(server, "/profile?name=Slayer").body();
        assertTrue(profile.contains("\"playerKills\":1,\"deaths\":0"), profile);
        server.stop();
    }

    /**
     * Every score line ever sent is collected, so the checks find the current line among older
     * ones.
     */
    private static List<String> sidebar(ServerPlayerEntity player) {
        return player.field_71135_a.getSentPackets().stream().filter(packet -> packet instanceof SUpdateScorePacket)
                .map(packet -> ((SUpdateScorePacket) packet).getPlayerName().replaceAll("§.", "")).collect(Collectors.toList());
    }
}
