/*
 * Tests the passive skill tree through the network messages the screen exchanges. A level-20 hero
 * requests a snapshot, allocates a four-node path, and sees its bonuses in melee damage, healing
 * and two attributes. A second case sends paths that should be refused and checks that only the
 * first node stays learned. A third case resets the tree three times while following the RAF Coin
 * balance. Every allocation quotes a revision, and each accepted change moves it on by one, so a
 * request with an older revision is turned away.
 */
package ru.talrara.progression.passive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.monster.ZombieEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.IPacket;
import net.minecraft.server.MinecraftServer;

import ru.talrara.TestServer;

class PassiveTreeTest {
    /**
     * The nodes are listed in allocation order and use four of the hero's five points.
     */
    private static final List<String> WANDERER_PATH = List.of("s5_n0", "s5_n1", "s5_n4", "s5_n2");

    /** A hero of level 20, whose five skill points reach the first technique of a branch. */
    private static ProgressionClient hero(MinecraftServer server, String name) {
        ServerPlayerEntity player = TestServer.joinRegistered(server, name, true);
        TestServer.say(player, "/level test add 13000");
        return new ProgressionClient(player);
    }

    /**
     * A fresh zombie at x 2 for each call keeps hits comparable; the result is its health before
     * the blow minus after.
     */
    private static float hit(ServerPlayerEntity player, MinecraftServer server) {
        ZombieEntity zombie = ProgressionClient.zombie(server, 2);
        float before = zombie.func_110143_aJ();
        player.func_71059_n(zombie);
        return before - zombie.func_110143_aJ();
    }

    /**
     * The revision is passed in as given, so a test can quote a stale one on purpose.
     */
    private static String allocate(ProgressionClient client, int revision, String... ids) {
        return ProgressionClient.text(client.send(() -> ProgressionNetwork.allocatePath(revision, List.of(ids))));
    }

    @Test
    void theSnapshotAnswersAnAdjacentPathIsLearnedAndItsStatsApplyToDamageHealingAndAttributes() {
        MinecraftServer server = TestServer.start();
        ProgressionClient client = hero(server, "TreeAda");
        ServerPlayerEntity player = client.player;
        // A plain request allocates nothing and only returns the current snapshot.
        ProgressionClient.Snapshot snapshot = ProgressionClient.snapshot(client.send(ProgressionNetwork::request));
        assertEquals(13000, snapshot.glory);
        assertEquals(20, snapshot.level);
        assertEquals(5, snapshot.earned);
        assertTrue(snapshot.allocated.isEmpty());
        // The unbuffed blow is taken before allocating, as the base the later hit is compared
        // with.
        float plainHit = hit(player, server);

        List<IPacket<?>> answer = client.send(() -> ProgressionNetwork.allocatePath(snapshot.revision, WANDERER_PATH));
        assertTrue(ProgressionClient.text(answer).contains("Путь древа подтверждён."), ProgressionClient.text(answer));
        assertEquals(WANDERER_PATH, ProgressionClient.snapshot(answer).allocated);
        // The path gives +1% damage to creatures, +5.5% healing, +3% movement and +3% attack speed.
        assertEquals(plainHit * 1.01, hit(player, server), 1.0E-3);
        player.func_70606_j(10.0F);
        player.func_70691_i(2.0F);
        // Healing 2 from 10 with 5.5% more gives 10 + 2.11 = 12.11.
        assertEquals(12.11, player.func_110143_aJ(), 1.0E-4);
        // A base 0.1 raised by 3% gives 0.103.
        assertEquals(0.103, player.func_233637_b_(Attributes.field_233821_d_), 1.0E-6);
        // A base 4.0 raised by 3% gives 4.12.
        assertEquals(4.12, player.func_233637_b_(Attributes.field_233825_h_), 1.0E-6);
        server.stop();
    }

    @Test
    void aNodeOffTheTreeAStaleRevisionTooFewPointsAndTooLowALevelAreRefused() {
        MinecraftServer server = TestServer.start();
        ProgressionClient client = hero(server, "TreeBen");
        // The first path goes in at revision 0, so revision 1 is current for every later request.
        assertTrue(allocate(client, 0, "s5_n0").contains("Путь древа подтверждён."));
        // Every refusal below except the stale one quotes revision 1, so each trips only its own
        // rule.
        assertTrue(allocate(client, 1, "s5_n9").contains("не связан с изученным древом"));
        assertTrue(allocate(client, 0, "s5_n1").contains("Маршрут устарел"));
        // Five new nodes against four free points, since one went on s5_n0.
        assertTrue(allocate(client, 1, "s5_n1", "s5_n2", "s5_n3", "s5_n4", "s5_n5").contains("Недостаточно свободных очков."));
        assertTrue(allocate(client, 1, "s5_n11").contains("откроется на более высоком уровне"));
        assertTrue(allocate(client, 1, "s9_n1").contains("Неизвестный узел древа."));
        // None of the refusals changed the allocation.
        assertEquals(List.of("s5_n0"), PassiveTreeData.get(server).allocated(client.player.func_110124_au()));
        server.stop();
    }

    @Test
    void theFirstResetIsFreeTheNextIsPaidInRafCoinsAndRefusedWithoutThem() {
        MinecraftServer server = TestServer.start();
        ProgressionClient client = hero(server, "TreeCid");
        PassiveTreeData tree = PassiveTreeData.get(server);
        UUID id = client.player.func_110124_au();
        // The hero starts with 50 coins, enough for one paid reset.
        assertTrue(client.say("/balance").contains("Баланс: 50 RAF Coins."));
        for (int reset = 0; reset < 3; reset++) {
            // Each round allocates s5_n0 so there is something to reset; the returned snapshot
            // carries the reset cost on offer.
            ProgressionClient.Snapshot offer = ProgressionClient.snapshot(client.send(() -> ProgressionNetwork.allocatePath(tree.revision(id), List.of("s5_n0"))));
            assertEquals(reset == 0 ? 0 : 50, offer.resetCost);
            assertEquals(reset == 0, offer.freeReset);
            List<IPacket<?>> answer = client.send(() -> ProgressionNetwork.reset(tree.revision(id)));
            String told = ProgressionClient.text(answer);
            ProgressionClient.Snapshot snapshot = ProgressionClient.snapshot(answer);
            // Round 0 is free and round 1 spends the 50 coins, so round 2 finds a balance of 0, is
            // refused, and leaves s5_n0 allocated.
            if (reset < 2) {
                assertTrue(told.contains("Древо навыков сброшено"), told);
                assertTrue(snapshot.allocated.isEmpty());
            } else {
                assertTrue(told.contains("не хватает RAF Coins"), told);
                assertEquals(List.of("s5_n0"), snapshot.allocated);
            }
            // The balance stays at 50 after the free reset and is 0 from the paid one on.
            assertTrue(client.say("/balance").contains(reset == 0 ? "Баланс: 50 RAF Coins." : "Баланс: 0 RAF Coins."));
        }
        server.stop();
    }
}
