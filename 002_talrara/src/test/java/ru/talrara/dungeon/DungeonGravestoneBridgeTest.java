/*
 * Checks that a player who dies as a member of an active dungeon run keeps their inventory without
 * a grave being placed, while a player outside any run still gets a gravestone. The test builds
 * and publishes a slot through typed commands and issues a contract to a party of two clanmates.
 * It claims and uses the contract, waits through the warmup, and then kills a run member and an
 * outsider with the same damage. Finally it checks that the game rule was put back and that the
 * respawned member still holds the five items given before death.
 */
package ru.talrara.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.block.Block;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Hand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.GameRules;
import net.minecraftforge.registries.ForgeRegistries;

import ru.talrara.TestServer;
import ru.talrara.reward.RewardInbox;

class DungeonGravestoneBridgeTest {
    @Test
    void aDungeonMemberKeepsTheInventoryTheGraveWouldTakeFromOthers() throws InterruptedException {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity delver = TestServer.joinRegistered(server, "GraveDelver", true);
        ServerPlayerEntity second = TestServer.joinRegistered(server, "GraveSecond", false);
        ServerPlayerEntity walker = TestServer.joinRegistered(server, "GraveWalker", false);
        TestServer.say(delver, "/clan create Delvers");
        TestServer.say(delver, "/clan invite GraveSecond");
        TestServer.say(second, "/clan accept");
        TestServer.say(delver, "/dungeon invite GraveSecond");
        TestServer.say(second, "/dungeon accept GraveDelver");
        TestServer.say(delver, "/dungeon admin dimension enter");
        delver.func_70634_a(0, 64, 0);
        // The typed //pos1 and //pos2 take their corners from where the delver stands, 0 64 0 and
        // then 20 74 20, so the slot spans that box.
        TestServer.say(delver, "//pos1");
        delver.func_70634_a(20, 74, 20);
        TestServer.say(delver, "//pos2");
        TestServer.say(delver, "/dungeon admin create crypt");
        delver.func_70634_a(5, 65, 5);
        TestServer.say(delver, "/dungeon admin set crypt entry");
        TestServer.say(delver, "/dungeon admin set crypt spectator");
        TestServer.say(delver, "/dungeon admin snapshot crypt");
        // 40 ticks give the queued snapshot time to finish before publishing, which requires the
        // template.
        TestServer.tick(server, 40);
        assertTrue(TestServer.say(delver, "/dungeon admin publish crypt").contains("опубликован"));
        TestServer.say(delver, "/dungeon admin dimension leave");
        TestServer.say(delver, "/dungeon admin issue GraveDelver crypt");
        // Claim index 0 takes the first reward in the delver's inbox, the contract just issued,
        // which is then used from the main hand.
        assertEquals(RewardInbox.ClaimResult.CLAIMED, RewardInbox.claim(delver, 0));
        delver.field_71134_c.func_187250_a(delver, delver.func_71121_q(), delver.func_184614_ca(), Hand.MAIN_HAND);
        // The warmup lasts ten seconds of real time.
        for (long end = System.currentTimeMillis() + 12_000; !DungeonRunManager.isActiveParticipant(delver.func_110124_au())
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Each pass ticks once and sleeps 50 ms, until the delver is an active participant or
            // 12 seconds have passed, two more than the warmup needs.
            server.tick();
        }
        assertTrue(DungeonRunManager.isActiveParticipant(second.func_110124_au()), "the party of two is in");

        delver.field_71071_by.func_70441_a(new ItemStack(Items.field_151042_j, 5));
        walker.field_71071_by.func_70441_a(new ItemStack(Items.field_151042_j, 5));
        // The first member to die leaves the run going, so the member is still in it.
        delver.func_70097_a(DamageSource.field_76379_h, 1000.0F);
        walker.func_70097_a(DamageSource.field_76379_h, 1000.0F);
        assertTrue(delver.func_233643_dh_() && walker.func_233643_dh_());
        Block grave = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("gravestone", "gravestone"));
        // The outsider's death leaves a gravestone at its position, and the member's death does
        // not.
        assertEquals(grave, walker.field_70170_p.func_180495_p(walker.func_233580_cy_()).func_177230_c());
        assertNotEquals(grave, delver.field_70170_p.func_180495_p(delver.func_233580_cy_()).func_177230_c());
        // The rule switched around the member's death must read false again afterwards.
        assertFalse(delver.field_70170_p.func_82736_K().func_223586_b(GameRules.field_223600_c), "the rule is put back");
        // Respawning returns a new player object, so the kept items are counted on that object
        // rather than on the dead one.
        ServerPlayerEntity back = server.func_184103_al().func_232644_a_(delver, false);
        assertEquals(5, back.field_71071_by.func_213901_a(Items.field_151042_j));
        server.stop();
    }
}
