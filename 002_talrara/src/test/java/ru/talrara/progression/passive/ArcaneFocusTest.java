/*
 * Drives the Arcane Focus active mastery end to end through the network calls the progression
 * screen makes. The mage gains glory, and the shortest allocation path to the focus node for the
 * current level is computed and allocated. The mastery is then equipped to slot 0 and used, each
 * call quoting the tree revision and loadout revision current at that moment. The test then checks
 * that a plain blow leaves the charges untouched, and that three magic hits each deal more than
 * their nominal 1 damage and use up the effect.
 */
package ru.talrara.progression.passive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.monster.ZombieEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EntityDamageSource;

import ru.talrara.TestServer;
import ru.talrara.progress.PlayerProgressData;
import ru.talrara.progression.ProgressionRules;
import ru.talrara.progression.passive.ProgressionNetwork.ActiveResult;

class ArcaneFocusTest {
    private static final ActiveMasteryDefinition FOCUS = ActiveMasteryDefinition.ARCANE_FOCUS;

    @Test
    void arcaneFocusUsedFromASlotIsAppliedAndItsChargesAreSpentByMagicHits() {
        MinecraftServer server = TestServer.start();
        try {
            ServerPlayerEntity mage = TestServer.joinRegistered(server, "Mage", true);
            UUID id = mage.func_110124_au();
            ProgressionClient client = new ProgressionClient(mage);
            client.say("/level test add 250000");
            PassiveTreeData tree = PassiveTreeData.get(server);
            int level = ProgressionRules.playerLevel(PlayerProgressData.get(server).getGlory(id));
            // The path is computed from what the mage already holds and for the level just
            // reached, so it lists only the nodes still to learn.
            List<String> path = PassiveTreeCatalog.shortestAllocationPath(tree.allocated(id), FOCUS.nodeId, level);
            client.send(() -> ProgressionNetwork.allocatePath(tree.revision(id), path));
            // The revisions are read inside the lambdas, when send runs them, so they reflect the
            // allocation just made rather than values captured earlier.
            assertEquals(List.of(ActiveResult.EQUIPPED), ProgressionClient.results(client.send(() ->
                    ProgressionNetwork.equipActive(0, FOCUS.networkId, tree.revision(id), tree.activeSnapshot(id).loadoutRevision))));
            assertEquals(List.of(ActiveResult.APPLIED), ProgressionClient.results(client.send(() ->
                    ProgressionNetwork.useActive(0, tree.revision(id), tree.activeSnapshot(id).loadoutRevision, 1))));

            // A plain blow spends nothing; each of the three charges goes on a magic hit, which it makes stronger.
            ZombieEntity zombie = ProgressionClient.zombie(server, 2);
            // A plain blow, so any charge it wrongly consumed would leave too few for the loop.
            mage.func_71059_n(zombie);
            for (int hit = 1; hit <= 3; hit++) {
                // The effect is checked before every hit, so the third hit must still find a
                // charge left.
                assertTrue(ActiveMasteryRuntime.activeUntil(mage, FOCUS) > 0L, "charge " + hit);
                float before = zombie.func_110143_aJ();
                zombie.func_70097_a(new EntityDamageSource("magic", mage), 1.0F);
                // The loss must exceed the 1.0 dealt; the actual loss is put in the message.
                assertTrue(before - zombie.func_110143_aJ() > 1.0F, "hit " + hit + " took " + (before - zombie.func_110143_aJ()));
            }
            // After the three magic hits the reading is 0, so no charge remains.
            assertEquals(0L, ActiveMasteryRuntime.activeUntil(mage, FOCUS));
        } finally {
            server.stop();
        }
    }
}
