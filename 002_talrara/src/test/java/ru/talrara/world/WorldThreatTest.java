/*
 * Tests the world-threat zones: how often natural spawns are let through, by zone and by mob, and
 * what a player is sent on entering a zone. The zone centre and the dangerous radius come from
 * Config, so the tested points move with it. The sent helper reads the player's recorded outgoing
 * packets from an index taken before the action, so only the packets that action caused are
 * compared.
 */
package ru.talrara.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.MobEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.IPacket;
import net.minecraft.network.play.server.SCustomPayloadPlayPacket;
import net.minecraft.network.play.server.STitlePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.server.ServerWorld;

import ru.talrara.Config;
import ru.talrara.TestServer;

class WorldThreatTest {
    /**
     * Counts how many of 200 natural spawn tries at y 64 the spawn check lets through, from 0 to
     * 200; the tests compare it against bounds because the outcome of a single try varies.
     */
    private static int accepted(ServerWorld world, EntityType<? extends MobEntity> type, double x, double z) {
        int accepted = 0;
        for (int i = 0; i < 200; i++) {
            if (TestServer.spawnNatural(world, type, x, 64, z) != null) accepted++;
        }
        return accepted;
    }

    /** What the player was sent from the index on: titles as "title:<text>", the horn as "horn". */
    private static List<String> sent(ServerPlayerEntity player, int from) {
        List<String> seen = new ArrayList<>();
        List<IPacket<?>> packets = player.field_71135_a.getSentPackets();
        for (IPacket<?> packet : packets.subList(from, packets.size())) {
            if (packet instanceof STitlePacket && ((STitlePacket) packet).getType() == STitlePacket.Type.TITLE) {
                seen.add("title:" + ((STitlePacket) packet).getMessage().getString());
            } else if (packet instanceof SCustomPayloadPlayPacket
                    && ((SCustomPayloadPlayPacket) packet).getMessage() instanceof WorldThreatNetwork.FollowingHornPacket) {
                // The horn is recorded together with its channel name, so a horn sent on another
                // channel fails the comparison.
                seen.add("horn:" + ((SCustomPayloadPlayPacket) packet).getChannelName());
            }
        }
        return seen;
    }

    @Test
    void aNaturalSpawnIsAcceptedOrDeniedByItsZoneAndTier() {
        MinecraftServer server = TestServer.start();
        ServerWorld world = server.func_241755_D_();
        int centerX = Config.WORLD_THREAT_CENTER_X.get();
        int centerZ = Config.WORLD_THREAT_CENTER_Z.get();
        // A point 100 blocks past the dangerous radius along x from the centre, outside that
        // radius; the test takes it for the Chaos Lands.
        int chaosX = centerX + Config.WORLD_THREAT_DANGEROUS_RADIUS.get() + 100;
        // Of 200 tries each: an elder guardian is a dangerous threat, seldom let into the starter lands, where
        // a zombie mostly comes, and mostly let into the Chaos Lands.
        assertTrue(accepted(world, EntityType.field_200800_n, centerX, centerZ) < 80);
        assertTrue(accepted(world, EntityType.field_200725_aD, centerX, centerZ) > 140);
        assertTrue(accepted(world, EntityType.field_200800_n, chaosX, centerZ) > 140);
        server.stop();
    }

    @Test
    void aPlayerCrossingIntoAnotherZoneGetsItsTitleAndTheHornOnce() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity player = TestServer.joinRegistered(server, "ThreatWalker", false);
        // Packets already sent while joining are skipped: only what comes after this index counts.
        int from = player.field_71135_a.getSentPackets().size();
        TestServer.tick(server, 40);
        // Forty ticks without moving bring neither a title nor the horn.
        assertEquals(List.of(), sent(player, from));

        player.func_70634_a(Config.WORLD_THREAT_CENTER_X.get(), 64, Config.WORLD_THREAT_CENTER_Z.get());
        // After the move to the zone centre and 60 ticks, exactly one starter title and then one
        // horn arrive, in that order, so neither repeats while the player stays.
        TestServer.tick(server, 60);
        assertEquals(List.of("title:" + WorldThreatZone.STARTER.title, "horn:talrara:world_threat"), sent(player, from));
        server.stop();
    }
}
