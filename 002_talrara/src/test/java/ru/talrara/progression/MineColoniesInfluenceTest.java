/*
 * Checks that a colony bound to a clan turns its growth into clan influence. The mayor founds a
 * clan, places a town hall through the same place event a click fires, binds the colony by
 * command, and sees influence start at 0. A guard tower placed the same way is credited only after
 * the server has run the periodic check. Replies are matched on the server's Russian text.
 */
package ru.talrara.progression;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.block.BlockState;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

import ru.talrara.TestServer;

class MineColoniesInfluenceTest {
    @Test
    void aBoundColonysGrowthPaysInfluence() {
        MinecraftServer server = TestServer.start();
        try {
            ServerPlayerEntity mayor = TestServer.joinRegistered(server, "Mayor", false);
            TestServer.say(mayor, "/clan create Settlers");
            place(mayor, new BlockPos(0, 64, 0), "minecolonies:blockhuttownhall");
            // The bind is sent only after the town hall has been placed.
            assertTrue(TestServer.say(mayor, "/clan colony bind").contains("привязана к клану"));
            assertTrue(TestServer.say(mayor, "/clan influence").contains("Влияние клана: 0"));

            // A guard tower brings a building (3 a level) and its knight (1 a citizen), paid at the five-minute check.
            place(mayor, new BlockPos(8, 64, 8), "minecolonies:blockhutguardtower");
            // 20 ticks a second times 300 seconds is 6000 ticks, enough to reach the first
            // five-minute check.
            TestServer.tick(server, 20 * 300);
            String influence = TestServer.say(mayor, "/clan influence");
            // The reply is passed as the failure message, so a wrong total shows the actual line.
            assertTrue(influence.contains("Влияние клана: 4"), influence);
        } finally {
            server.stop();
        }
    }

    /** Places a block as the player's click does: Forge's place event, then the block unless it was cancelled. */
    private static void place(ServerPlayerEntity player, BlockPos pos, String block) {
        ServerWorld world = player.func_71121_q();
        // The block's default state comes from its registry id.
        BlockState state = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(block)).func_176223_P();
        // post returns true when a listener cancels the event; the world is then left unchanged,
        // as it would be for a refused click.
        if (!MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(world, pos, state, world.func_180495_p(pos.func_177977_b()), player))) {
            world.func_175656_a(pos, state);
        }
    }
}
