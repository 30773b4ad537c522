/*
 * Drives one player through /home, /sethome and /spawn on a started test server, checking each
 * reply's text and the position the player ends at. It then checks that both commands answer with
 * a 30-minute wait once used, while a player joined with the flag set to true can use /spawn twice
 * in a row.
 */
package ru.talrara.travel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;

import ru.talrara.TestServer;

class TravelTest {
    @Test
    void spawnAndHomeTakeThePlayerThereAndThenWaitForTheCooldown() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity player = TestServer.joinRegistered(server, "Wanderer", false);
        // Before any /sethome, /home gets the reply that no home point is set.
        assertTrue(TestServer.say(player, "/home").contains("Точка дома не установлена"));
        player.func_70634_a(120, 64, -30);
        assertTrue(TestServer.say(player, "/sethome").contains("Точка дома установлена"));
        player.func_70634_a(500, 70, 500);
        assertTrue(TestServer.say(player, "/home").contains("телепортированы домой"));
        assertEquals(new Vector3d(120, 64, -30), player.func_213303_ch());
        assertTrue(TestServer.say(player, "/spawn").contains("на спавн"));
        BlockPos spawn = server.func_241755_D_().func_241135_u_();
        // /spawn puts the player on the middle of the spawn block: half a block is added on x and
        // z, and y is kept, so a spawn at 0 64 0 is expected as 0.5 64 0.5.
        assertEquals(new Vector3d(spawn.func_177958_n() + .5, spawn.func_177956_o(), spawn.func_177952_p() + .5), player.func_213303_ch());

        // Right after the teleports, both /spawn and /home answer with the 30-minute wait.
        assertTrue(TestServer.say(player, "/spawn").contains("доступна через 30 мин."));
        assertTrue(TestServer.say(player, "/home").contains("доступна через 30 мин."));
        // This player is joined with the last argument true; its second /spawn in a row still
        // succeeds, so the wait does not hold for it.
        ServerPlayerEntity op = TestServer.joinRegistered(server, "Warper", true);
        TestServer.say(op, "/spawn");
        assertTrue(TestServer.say(op, "/spawn").contains("на спавн"));
        server.stop();
    }
}
