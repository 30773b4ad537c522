package ru.talrara.progression.passive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.monster.ZombieEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EntityDamageSource;

import ru.talrara.TestServer;
import ru.talrara.progress.PlayerProgressData;
import ru.talrara.progression.ProgressionRules;

class ArcaneFocusTest {
    @Test
    void arcaneFocusUsedFromASlotIsAppliedAndItsChargesAreSpentByMagicHits() throws Exception {
        MinecraftServer server = TestServer.start();
        try {
            ServerPlayerEntity mage = TestServer.joinRegistered(server, "Mage", true);
            TestServer.say(mage, "/level test add 250000");
            PassiveTreeData tree = PassiveTreeData.get(server);
            int level = ProgressionRules.playerLevel(PlayerProgressData.get(server).getGlory(mage.func_110124_au()));
            List<String> path = PassiveTreeCatalog.shortestAllocationPath(tree.allocated(mage.func_110124_au()), "s3_n4", level);
            assertNotNull(path);

            // The client learns the path, puts the technique in slot 0 and uses it, as its screen and key do.
            mage.field_71135_a.field_147371_a.setClientReceiver(packet -> { });
            ProgressionNetwork.allocatePath(tree.revision(mage.func_110124_au()), path);
            Thread.sleep(150); // one tree change per 120 ms
            ProgressionNetwork.equipActive(0, ActiveMasteryDefinition.ARCANE_FOCUS.networkId, tree.revision(mage.func_110124_au()),
                    tree.activeSnapshot(mage.func_110124_au()).loadoutRevision);
            PassiveTreeData.ActiveSnapshot loadout = tree.activeSnapshot(mage.func_110124_au());
            assertEquals(ActiveMasteryDefinition.ARCANE_FOCUS, loadout.ability(0));
            ProgressionNetwork.useActive(0, tree.revision(mage.func_110124_au()), loadout.loadoutRevision, loadout.lastIntentSequence + 1);
            mage.field_71135_a.field_147371_a.setClientReceiver(null);

            assertTrue(ActiveMasteryRuntime.activeUntil(mage, ActiveMasteryDefinition.ARCANE_FOCUS) > System.currentTimeMillis());
            assertTrue(tree.activeSnapshot(mage.func_110124_au()).cooldownUntilMillis[0] > System.currentTimeMillis());
            ZombieEntity zombie = null;
            // The spawn check may turn a mob away, as the game's spawner sees it; the next one comes.
            while (zombie == null) zombie = TestServer.spawnNatural(mage.func_71121_q(), EntityType.field_200725_aD, 2.0, 0.0, 0.0);
            // A plain blow spends nothing; each of the three charges goes on a magic hit.
            mage.func_71059_n(zombie);
            for (int hit = 1; hit <= 3; hit++) {
                assertTrue(ActiveMasteryRuntime.activeUntil(mage, ActiveMasteryDefinition.ARCANE_FOCUS) > 0L, "charge " + hit);
                float before = zombie.func_110143_aJ();
                zombie.func_70097_a(new EntityDamageSource("magic", mage), 1.0F);
                assertTrue(before - zombie.func_110143_aJ() > 1.0F, "hit " + hit + " took " + (before - zombie.func_110143_aJ()));
            }
            assertEquals(0L, ActiveMasteryRuntime.activeUntil(mage, ActiveMasteryDefinition.ARCANE_FOCUS));
        } finally {
            server.stop();
        }
    }
}
