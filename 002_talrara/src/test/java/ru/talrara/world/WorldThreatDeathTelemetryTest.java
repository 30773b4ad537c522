/*
 * Checks that a player killed by a naturally spawned zombie shows up in the list an admin reads
 * with /clan threat deaths, which starts out empty. The server is stopped in finally, so a failed
 * assert does not leave it running.
 */
package ru.talrara.world;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.monster.ZombieEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EntityDamageSource;

import ru.talrara.TestServer;

class WorldThreatDeathTelemetryTest {
    @Test
    void aPlayerKilledByAHostileMobShowsInThreatDeaths() {
        MinecraftServer server = TestServer.start();
        try {
            ServerPlayerEntity admin = TestServer.joinRegistered(server, "Warden", true);
            ServerPlayerEntity victim = TestServer.joinRegistered(server, "Victim", false);
            assertTrue(TestServer.say(admin, "/clan threat deaths").contains("пока пуста"));

            ZombieEntity zombie = null;
            // The spawn check may turn a mob away, as the game's spawner sees it; the next one comes.
            while (zombie == null) zombie = TestServer.spawnNatural(victim.func_71121_q(), EntityType.field_200725_aD, 1.0, 0.0, 1.0);
            // Each hit does 12 damage from a source naming the zombie, at most ten hits and only
            // while the victim lives, so the death is caused by that zombie.
            for (int hit = 0; hit < 10 && victim.func_70089_S(); hit++) victim.func_70097_a(new EntityDamageSource("mob", zombie), 12.0F);
            assertFalse(victim.func_70089_S());
            String deaths = TestServer.say(admin, "/clan threat deaths");
            // The entry must name both the dead player and the killer's entity id; the full reply
            // is the failure message.
            assertTrue(deaths.contains("player=Victim") && deaths.contains("killer=minecraft:zombie"), deaths);
        } finally {
            server.stop();
        }
    }
}
