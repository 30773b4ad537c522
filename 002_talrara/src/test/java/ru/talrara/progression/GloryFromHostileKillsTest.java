/*
 * Tests how killing hostile mobs awards glory. Zombies are spawned naturally at a retry loop's
 * pace, and glory is read from PlayerProgressData by player id. The first test checks three
 * things: every player who hurt a mob gets a share, a repeated death event pays nothing more, and
 * a player whose client has turned mob glory off gets none. The second test checks that repeated
 * kills from one spot stop paying and that the anti-farm notice is sent only once.
 */
package ru.talrara.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.monster.ZombieEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EntityDamageSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

import ru.talrara.TestServer;
import ru.talrara.progress.PlayerProgressData;
import ru.talrara.progression.passive.ProgressionNetwork;

class GloryFromHostileKillsTest {
    private static ZombieEntity zombie(MinecraftServer server) {
        ZombieEntity zombie = null;
        while (zombie == null) zombie = TestServer.spawnNatural(server.func_241755_D_(), EntityType.field_200725_aD, 2, 0, 0);
        return zombie;
    }

    private static long glory(MinecraftServer server, ServerPlayerEntity player) {
        return PlayerProgressData.get(server).getGlory(player.func_110124_au());
    }

    @Test
    void playersWhoHurtAMobShareItsGloryOnceAndAPlayerWhoTurnedItOffGetsNone() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity alice = TestServer.joinRegistered(server, "GloryAlice", false);
        ServerPlayerEntity bob = TestServer.joinRegistered(server, "GloryBob", false);
        ServerPlayerEntity carol = TestServer.joinRegistered(server, "GloryCarol", false);

        ZombieEntity zombie = zombie(server);
        // Bob hurts the zombie first, so that Alice's 100-damage kill has a second contributor to
        // share with.
        bob.func_71059_n(zombie);
        EntityDamageSource byAlice = new EntityDamageSource("player", alice);
        zombie.func_70097_a(byAlice, 100.0F);
        long aliceGlory = glory(server, alice);
        long bobGlory = glory(server, bob);
        assertTrue(aliceGlory > 0 && bobGlory > 0, aliceGlory + " " + bobGlory);
        // Carol never touched this zombie, so she earns nothing.
        assertEquals(0, glory(server, carol));
        // The same death told again pays nobody twice.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(zombie, byAlice));
        assertEquals(aliceGlory, glory(server, alice));
        assertEquals(bobGlory, glory(server, bob));

        // Carol turns mob glory off on her progression screen.
        carol.field_71135_a.field_147371_a.setClientReceiver(packet -> { });
        ProgressionNetwork.setMobGloryDisabled(true);
        // One tick lets the server handle the toggle before the kill.
        server.tick();
        zombie(server).func_70097_a(new EntityDamageSource("player", carol), 100.0F);
        assertEquals(0, glory(server, carol));
        server.stop();
    }

    @Test
    void theAntiFarmRuleStopsGloryFromOneSpotAndSaysSoOnce() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity farmer = TestServer.joinRegistered(server, "GloryFarmer", false);
        int sent = farmer.field_71135_a.getSentPackets().size();
        long before = 0;
        for (int kill = 1; kill <= 130; kill++) {
            // The total is taken just before kill 120, so the last eleven kills must add nothing
            // once the limit applies.
            if (kill == 120) before = glory(server, farmer);
            zombie(server).func_70097_a(new EntityDamageSource("player", farmer), 100.0F);
        }
        assertTrue(before > 0);
        assertEquals(before, glory(server, farmer));
        String told = TestServer.textSince(farmer, sent);
        // Splitting with limit -1 keeps trailing pieces, so pieces minus one counts the notices
        // exactly, and exactly one is expected.
        assertEquals(1, told.split("Антифарм", -1).length - 1, told);
        server.stop();
    }
}
