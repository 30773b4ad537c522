/*
 * Tests the PvP tag: a hit between two players tags both, and while tagged, commands on the
 * blocked list such as /spawn and /clan home are refused with a PvP notice, while /level still
 * works. The victim's death clears their own tag, but the attacker stays tagged.
 */
package ru.talrara.combat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EntityDamageSource;

import ru.talrara.TestServer;

class PvpTagTest {
    @Test
    void aHitBetweenPlayersTagsBothUntilDeathAndTheTagBlocksTheListedCommands() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity attacker = TestServer.joinRegistered(server, "PvpAttacker", false);
        ServerPlayerEntity victim = TestServer.joinRegistered(server, "PvpVictim", false);

        // One hit from attacker to victim is enough to tag both players.
        attacker.func_71059_n(victim);
        assertTrue(TestServer.say(victim, "/spawn").contains("недоступна в PvP"));
        assertTrue(TestServer.say(attacker, "/clan home").contains("недоступна в PvP"));
        // /level is not on the blocked list and still answers with its glory line.
        assertTrue(TestServer.say(attacker, "/level").contains("Слава"));

        // 1000 damage kills the victim.
        victim.func_70097_a(new EntityDamageSource("player", attacker), 1000.0F);
        // After death the player list supplies a new player entity, which must be used for later
        // commands.
        victim = server.func_184103_al().func_232644_a_(victim, false);
        assertFalse(TestServer.say(victim, "/spawn").contains("PvP"));
        // The attacker's tag outlives the victim's death.
        assertTrue(TestServer.say(attacker, "/spawn").contains("недоступна в PvP"));
        server.stop();
    }
}
