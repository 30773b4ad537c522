/*
 * Tests mastery schools: choosing them over the network, raising a school through console commands
 * that each carry a unique proof id, and the combat and fall effects its ranks unlock. Selection
 * goes through ProgressionNetwork with the revision from MasteryProgressData's snapshot.
 * Experience and trials go through the /clanwarsprogression command and are judged by the text the
 * server sends back. Each proof id is accepted once, and a repeat is answered as a duplicate. A
 * trial above the next tier is answered as locked. Health and effects are then read straight from
 * the entities after damage.
 */
package ru.talrara.progression.passive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.block.Blocks;
import net.minecraft.entity.monster.ZombieEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.IPacket;
import net.minecraft.potion.Effects;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.util.math.BlockPos;

import ru.talrara.TestServer;
import ru.talrara.progression.passive.ProgressionNetwork.ActiveResult;

class MasteryTest {
    /**
     * Replies are matched with contains, so each constant need only be part of the server's line.
     */
    private static final String APPLIED = "Прогресс мастерства применён.";
    private static final String DUPLICATE = "Это доказательство уже было применено";
    private static final String LOCKED = "Прогресс мастерства отклонён: LOCKED";

    @Test
    void proofsRaiseASchoolInOrderOnceEachAndItsLawsActInCombat() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity player = TestServer.joinRegistered(server, "MasteryAda", true);
        UUID id = player.func_110124_au();
        ProgressionClient client = new ProgressionClient(player);
        MasteryProgressData mastery = MasteryProgressData.get(server);
        String command = "/clanwarsprogression ";

        // Schools are chosen from level 15; until then the proofs find no school to raise.
        List<IPacket<?>> answer = client.send(() -> ProgressionNetwork.selectSchools(1, 0, mastery.snapshot(id, 0).revision));
        // The request is well formed but refused for the player's state, so the answer is
        // INVALID_STATE.
        assertEquals(List.of(ActiveResult.INVALID_STATE), ProgressionClient.results(answer));
        // Arguments: player id, school 1, 1000 experience, then the proof id.
        assertTrue(client.say(command + "schoolxp " + id + " 1 1000 guard-xp-1").contains(LOCKED));
        // Level 502, past the last school trial's level 500.
        for (int award = 0; award < 63; award++) client.say("/level test add 250000");
        answer = client.send(() -> ProgressionNetwork.selectSchools(1, 0, mastery.snapshot(id, 0).revision));
        assertEquals(List.of(ActiveResult.EQUIPPED), ProgressionClient.results(answer));
        assertTrue(ProgressionClient.text(answer).contains("Школы мастерства сохранены."));

        assertTrue(client.say(command + "schoolxp " + id + " 1 1000 guard-xp-1").contains(APPLIED));
        // The same proof id a second time is answered as a duplicate.
        assertTrue(client.say(command + "schoolxp " + id + " 1 1000 guard-xp-1").contains(DUPLICATE));
        // Tier 2's trial is locked until tier 1's is passed, so trials go in order.
        assertTrue(client.say(command + "schooltrial " + id + " 1 2 guard-trial-2").contains(LOCKED));
        assertTrue(client.say(command + "schooltrial " + id + " 1 1 guard-trial-1").contains(APPLIED));
        for (int tier = 2; tier <= 4; tier++) {
            // Each tier uses fresh proof ids, since a reused one would be a duplicate.
            assertTrue(client.say(command + "schoolxp " + id + " 1 1000 guard-xp-" + tier).contains(APPLIED));
            assertTrue(client.say(command + "schooltrial " + id + " 1 " + tier + " guard-trial-" + tier).contains(APPLIED));
        }
        // Four passed tiers give rank 20, so each tier is worth five ranks.
        assertEquals(20, mastery.schoolRank(id, 1));
        // School 2 was never raised, so its great trial is locked while school 1's is applied
        // once.
        assertTrue(client.say(command + "greattrial " + id + " 2 great-2").contains(LOCKED));
        assertTrue(client.say(command + "greattrial " + id + " 1 great-1").contains(APPLIED));
        assertTrue(client.say(command + "greattrial " + id + " 1 great-1").contains(DUPLICATE));
        assertTrue(mastery.hasGreatTrial(id, 1));

        // The Guard laws: rank 5 steadies the first hit taken, rank 15 weakens the creatures around
        // a heavy one, rank 20 leaves a deadly one at 1 health behind a shield.
        ZombieEntity attacker = ProgressionClient.zombie(server, 2);
        ZombieEntity bystander = ProgressionClient.zombie(server, 3);
        // The effect must be absent before the hit, so its presence afterwards proves the first
        // hit gave it.
        assertFalse(player.func_70644_a(Effects.field_76429_m));
        // The bystander stands at x 3, one block from the attacker at x 2.
        player.func_70097_a(new EntityDamageSource("mob", attacker), 20.0F);
        assertTrue(player.func_70644_a(Effects.field_76429_m));
        assertTrue(bystander.func_70644_a(Effects.field_76437_t));
        // Damage of 1000 stands for a deadly blow, which the rank-20 law must stop at 1 health.
        player.func_70097_a(new EntityDamageSource("mob", attacker), 1000.0F);
        assertTrue(player.func_70089_S());
        assertEquals(1.0F, player.func_110143_aJ(), 1.0E-6);
        // The second reading after the save must be 6.
        assertEquals(6.0F, player.func_110139_bj(), 1.0E-6);
        server.stop();
    }

    /** Health lost by the player dropped from ten blocks above a stone block, once landed. */
    private static float fallTenBlocks(ServerPlayerEntity player) {
        // Health is set back to the maximum first, so the return value is this fall's loss alone
        // and calls can follow one another.
        player.func_70606_j(player.func_110138_aP());
        // Stone at y 63 makes the landing surface y 64, which the check below confirms.
        player.field_70170_p.func_175656_a(new BlockPos(0, 63, 0), Blocks.field_150348_b.func_176223_P());
        // From y 74 the drop is exactly ten blocks onto the stone.
        player.func_70634_a(0.5, 74, 0.5);
        // 40 ticks give the fall time to land; the position assertion fails if the player is still
        // in the air.
        TestServer.tick(player.func_184102_h(), 40);
        assertEquals(64.0, player.func_226278_cu_(), 1.0E-6);
        return player.func_110138_aP() - player.func_110143_aJ();
    }

    @Test
    void aFallOfTenBlocksHurtsAndTheWandererSchoolsFirstLawLowersIt() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity player = TestServer.joinRegistered(server, "FallAda", true);
        UUID id = player.func_110124_au();
        ProgressionClient client = new ProgressionClient(player);
        MasteryProgressData mastery = MasteryProgressData.get(server);
        // Level 40 (schools open at 15), the Wanderer school chosen, still at rank 0.
        client.say("/level test add 85000");
        // The selection's answer is not checked; the reduced fall below shows that the school was
        // taken.
        client.send(() -> ProgressionNetwork.selectSchools(5, 0, mastery.snapshot(id, 0).revision));
        // Seven damage: the ten blocks past the first three.
        assertEquals(7.0F, fallTenBlocks(player), 0.05F);
        // At rank 5 the school's law counts a fall as 0.7 of its height.
        client.say("/clanwarsprogression schoolxp " + id + " 5 1000 wanderer-xp");
        // Rank 5 comes from the first tier's experience and trial, as with the Guard school above.
        assertTrue(client.say("/clanwarsprogression schooltrial " + id + " 5 1 wanderer-trial").contains(APPLIED));
        // Counting the fall as 0.7 of ten blocks gives 7, and 7 past the first three is 4.
        assertEquals(4.0F, fallTenBlocks(player), 0.05F);
        server.stop();
    }
}
