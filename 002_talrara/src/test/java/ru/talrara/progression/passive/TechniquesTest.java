/*
 * Drives the active-technique flow end to end on a test server. A registered player is levelled by
 * the test command, and a client wrapper sends network requests to allocate a tree path, equip,
 * upgrade, pick a rune and use a technique; each reply is read back as a list of results. Most
 * requests carry the revisions last held in the shared tree and mastery data, read inside the
 * lambda just as it is sent. Packet counts taken before a use let the helper count only the effect
 * messages that the use caused.
 */
package ru.talrara.progression.passive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.monster.ZombieEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.IPacket;
import net.minecraft.server.MinecraftServer;

import ru.talrara.TestServer;
import ru.talrara.progression.passive.ProgressionNetwork.ActiveResult;

class TechniquesTest {
    /**
     * The Guard technique used throughout the first test; its networkId identifies it in every
     * equip, upgrade and rune request.
     */
    private static final ActiveMasteryDefinition HOLD = ActiveMasteryDefinition.HOLD_THE_LINE;

    /**
     * Counts technique effect messages among the packets sent to a player from the given index
     * onward. The index is the list size taken just before the use, so join traffic and earlier
     * messages are not counted.
     */
    private static int vfxSince(ServerPlayerEntity player, int index) {
        List<IPacket<?>> sent = player.field_71135_a.getSentPackets();
        return ProgressionClient.messages(sent.subList(index, sent.size()), ProgressionClient.TECHNIQUE_VFX).size();
    }

    @Test
    void aTechniqueIsEquippedUpgradedGivenARuneAndUsedWithItsEffectCooldownAndVfx() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity player = TestServer.joinRegistered(server, "TechAda", true);
        // Two bystanders: one stays where it joined, and the other is moved 500 blocks away on
        // both axes, so the effect can be shown to reach only the player nearby.
        ServerPlayerEntity near = TestServer.joinRegistered(server, "TechNear", false);
        ServerPlayerEntity far = TestServer.joinRegistered(server, "TechFar", false);
        far.func_70634_a(500, 64, 500);
        UUID id = player.func_110124_au();
        PassiveTreeData tree = PassiveTreeData.get(server);
        MasteryProgressData mastery = MasteryProgressData.get(server);
        // Level 40: ten skill points and the first technique point.
        TestServer.say(player, "/level test add 85000");
        ProgressionClient client = new ProgressionClient(player);
        // Tree revision 0 is sent as it stands, since the fresh player has allocated nothing yet.
        client.send(() -> ProgressionNetwork.allocatePath(0, List.of("s1_n0", "s1_n1", "s1_n4")));

        // Slots 0 and 1 are open from level 1; slot 2 opens at level 300.
        assertEquals(List.of(ActiveResult.INVALID_STATE), ProgressionClient.results(client.send(() -> ProgressionNetwork.equipActive(2, HOLD.networkId, tree.revision(id), tree.activeSnapshot(id).loadoutRevision))));
        assertEquals(List.of(ActiveResult.EQUIPPED), ProgressionClient.results(client.send(() -> ProgressionNetwork.equipActive(0, HOLD.networkId, tree.revision(id), tree.activeSnapshot(id).loadoutRevision))));

        // Upgrading needs school rank 5 in the Guard school: its first trial.
        assertEquals(List.of(ActiveResult.INVALID_STATE), ProgressionClient.results(client.send(() -> ProgressionNetwork.upgradeActive(HOLD.networkId, mastery.snapshot(id, 0).revision))));
        // Choosing school 1, then granting it 1000 experience and passing its first trial by
        // operator commands, is what turns the same upgrade request from INVALID_STATE into
        // EQUIPPED.
        client.send(() -> ProgressionNetwork.selectSchools(1, 0, mastery.snapshot(id, 0).revision));
        client.say("/clanwarsprogression schoolxp " + id + " 1 1000 guard-xp");
        client.say("/clanwarsprogression schooltrial " + id + " 1 1 guard-trial");
        assertEquals(List.of(ActiveResult.EQUIPPED), ProgressionClient.results(client.send(() -> ProgressionNetwork.upgradeActive(HOLD.networkId, mastery.snapshot(id, 0).revision))));
        assertEquals(2, mastery.abilityRank(id, HOLD));
        // Rune 0 is chosen after the upgrade; it is the rune whose hold on movement is checked
        // after the use.
        assertEquals(List.of(ActiveResult.EQUIPPED), ProgressionClient.results(client.send(() -> ProgressionNetwork.selectRune(HOLD.networkId, 0, mastery.snapshot(id, 0).revision))));
        assertEquals(0, mastery.selectedRune(id, HOLD));

        // Packet counts for both bystanders are taken just before the use, so vfxSince sees only
        // what the use sent.
        int nearSent = near.field_71135_a.getSentPackets().size();
        int farSent = far.field_71135_a.getSentPackets().size();
        List<IPacket<?>> used = client.send(() -> ProgressionNetwork.useActive(0, tree.revision(id), tree.activeSnapshot(id).loadoutRevision, 1));
        assertEquals(List.of(ActiveResult.APPLIED), ProgressionClient.results(used));
        // The immovable bastion rune holds the player in place: movement drops to its floor of 5%.
        assertEquals(0.005, player.func_233637_b_(Attributes.field_233821_d_), 1.0E-6);
        // The user gets exactly one effect message in its reply, the near player one and the far
        // player none.
        assertEquals(1, ProgressionClient.messages(used, ProgressionClient.TECHNIQUE_VFX).size());
        assertEquals(1, vfxSince(near, nearSent));
        assertEquals(0, vfxSince(far, farSent));
        // A second use straight away returns COOLDOWN, and the slot-0 entry of cooldownUntilMillis
        // lies ahead of the progression clock.
        assertEquals(List.of(ActiveResult.COOLDOWN), ProgressionClient.results(client.send(() -> ProgressionNetwork.useActive(0, tree.revision(id), tree.activeSnapshot(id).loadoutRevision, 2))));
        assertTrue(tree.activeSnapshot(id).cooldownUntilMillis[0] > ProgressionClock.now());
        server.stop();
    }

    @Test
    void arrowRainsArrowsFallOnTheZombiesUnderIt() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity player = TestServer.joinRegistered(server, "RainAda", true);
        UUID id = player.func_110124_au();
        PassiveTreeData tree = PassiveTreeData.get(server);
        TestServer.say(player, "/level test add 85000");
        ProgressionClient client = new ProgressionClient(player);
        client.send(() -> ProgressionNetwork.allocatePath(0, List.of("s2_n0", "s2_n1", "s2_n4")));
        client.send(() -> ProgressionNetwork.equipActive(0, ActiveMasteryDefinition.ARROW_RAIN.networkId, tree.revision(id), tree.activeSnapshot(id).loadoutRevision));
        // Nine zombies around the rain's centre, twelve blocks ahead of the player.
        List<ZombieEntity> zombies = new ArrayList<>();
        // i % 3 - 1 gives x of -1, 0 and 1, and 11 + i / 3 gives z of 11, 12 and 13, so zombie 4
        // at (0, 12) stands at the centre of the grid.
        for (int i = 0; i < 9; i++) {
            ZombieEntity zombie = EntityType.field_200725_aD.func_200721_a(player.func_71121_q());
            zombie.func_70107_b(i % 3 - 1, 0, 11 + i / 3);
            player.func_71121_q().func_217376_c(zombie);
            zombies.add(zombie);
        }
        assertEquals(List.of(ActiveResult.APPLIED), ProgressionClient.results(client.send(() -> ProgressionNetwork.useActive(0, tree.revision(id), tree.activeSnapshot(id).loadoutRevision, 1))));
        // Forty ticks let the arrows fall; the check passes if any one zombie is below its maximum
        // health.
        TestServer.tick(server, 40);
        assertTrue(zombies.stream().anyMatch(zombie -> zombie.func_110143_aJ() < zombie.func_110138_aP()));
        server.stop();
    }
}
