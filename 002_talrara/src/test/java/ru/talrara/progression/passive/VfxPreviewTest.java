/*
 * Checks that the operator preview command sends technique effects to players nearby and not to
 * those far off, for each of three pages and for the aegis dome. The helper walks the packets sent
 * since a mark. It keeps custom payloads on the progression channel whose first byte is between 12
 * and 14, and it runs each one through its client-side handler, so a payload the client cannot
 * handle fails the test.
 */
package ru.talrara.progression.passive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.IPacket;
import net.minecraft.network.PacketBuffer;
import net.minecraft.network.play.server.SCustomPayloadPlayPacket;
import net.minecraft.server.MinecraftServer;

import ru.talrara.TestServer;

class VfxPreviewTest {
    /** The effects a player was sent since the mark, each handed to the client's decoder as it arrives. */
    private static int effectsSince(ServerPlayerEntity player, int mark) {
        List<IPacket<?>> sent = player.field_71135_a.getSentPackets();
        int effects = 0;
        for (IPacket<?> packet : sent.subList(mark, sent.size())) {
            if (!(packet instanceof SCustomPayloadPlayPacket)) continue;
            SCustomPayloadPlayPacket payload = (SCustomPayloadPlayPacket) packet;
            PacketBuffer buffer = payload.getBufferData();
            int index = buffer.readUnsignedByte();
            // The first byte is read before the channel is checked; payloads on other channels are
            // skipped whatever that byte holds.
            if (!payload.getChannelName().toString().equals("talrara:progression") || index < 12 || index > 14) continue;
            payload.handleOnClient();
            effects++;
        }
        return effects;
    }

    @Test
    void eachPreviewPageAndTheAegisAreDrawnForThePlayersNear() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity admin = TestServer.joinRegistered(server, "VfxAdmin", true);
        ServerPlayerEntity near = TestServer.joinRegistered(server, "VfxNear", false);
        ServerPlayerEntity far = TestServer.joinRegistered(server, "VfxFar", false);
        // The far player is moved 400 blocks along z, out of reach of the broadcast.
        far.func_70634_a(0, 64, 400);
        for (int page = 1; page <= 3; page++) {
            int nearMark = near.field_71135_a.getSentPackets().size();
            int farMark = far.field_71135_a.getSentPackets().size();
            // Page p shows techniques 16(p-1) to 16p-1, so page 2 reports 16–31, and the near
            // player receives sixteen effects for each page.
            assertTrue(TestServer.say(admin, "/vfxpreview " + page).contains("VFX: показаны приёмы " + (page - 1) * 16 + "–" + (page * 16 - 1) + "."));
            assertEquals(16, effectsSince(near, nearMark));
            assertEquals(0, effectsSince(far, farMark));
        }
        int nearMark = near.field_71135_a.getSentPackets().size();
        // The aegis preview sends a single effect carrying both the dome and its inner particle.
        assertTrue(TestServer.say(admin, "/vfxpreview aegis").contains("VFX: купол и внутренняя частица Эгиды."));
        assertEquals(1, effectsSince(near, nearMark));
        // A dedicated server keeps the preview to operators of the highest level.
        assertTrue(TestServer.say(near, "/vfxpreview 1").contains("Unknown"));
        server.stop();
    }
}
