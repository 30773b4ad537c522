/*
 * Checks on a test client that /rewards opens RewardScreen for a queued stack of 3, that a click
 * on its first slot claims the stack, and that the server-side player then holds 3.
 */
package ru.talrara.reward.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;

import org.junit.jupiter.api.Test;

import ru.talrara.client.TestClient;
import ru.talrara.reward.RewardInbox;

/** The rewards chest is 176x168 in the middle of the 427x240 window; its first reward slot is at (133, 54). */
class RewardScreenTest {
    @Test
    void rewardsOpensTheInboxAndAClickClaimsTheReward() {
        TestClient client = TestClient.joinRegistered(TestClient.startServer(), "Rewarded", false);
        RewardInbox.enqueueOnce(client.server, "test-reward", client.serverPlayer.func_110124_au(), new ItemStack(Items.field_151042_j, 3));
        client.say("/rewards");
        assertInstanceOf(RewardScreen.class, client.minecraft.field_71462_r);
        assertTrue(client.screen.contains("Rewards | Click a reward to claim it"), client.screen);

        // (141, 62) is 8 pixels right of and below the slot's corner at (133, 54), inside the
        // first reward slot; button 0 is a left click.
        client.click(141, 62, 0);
        assertTrue(client.chat().contains("Reward claimed."), client.chat());
        assertTrue(client.screen.contains("No rewards waiting"), client.screen);
        assertEquals(3, client.serverPlayer.field_71071_by.func_213901_a(Items.field_151042_j));
        client.close();
    }
}
