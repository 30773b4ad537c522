/*
 * Checks that a fire dragon's block damage is held back inside a clan's claimed chunk but not
 * outside it. A registered leader founds a clan and claims the chunk it stands in, and the same
 * block is set on both sides of that chunk's border. The dragon is then spawned across the border
 * for one server tick before both positions are checked.
 */
package ru.talrara.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.block.Blocks;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.registries.ForgeRegistries;

import ru.talrara.TestServer;

class IceAndFireCompatTest {
    @Test
    void dragonGriefIsCancelledInClaimedChunksOnly() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity leader = TestServer.joinRegistered(server, "DragonWatch", false);
        TestServer.say(leader, "/clan create Wardens");
        leader.func_70634_a(810, 64, 810);
        // The leader stands at x = z = 810, and 810 / 16 = 50, so the claim reply must name chunk
        // [50, 50].
        assertTrue(TestServer.say(leader, "/clan claim").contains("[50, 50]"));
        ServerWorld world = leader.func_71121_q();
        // 800 is 50 * 16, the first block column of chunk 50, while 799 falls in chunk 49, so the
        // two positions are neighbours on either side of the claim border.
        BlockPos claimed = new BlockPos(800, 64, 801), open = new BlockPos(799, 64, 801);
        world.func_175656_a(claimed, Blocks.field_150348_b.func_176223_P());
        world.func_175656_a(open, Blocks.field_150348_b.func_176223_P());
        // The dragon's body spans both chunks; its tick crushes what it is in.
        Entity dragon = ForgeRegistries.ENTITIES.getValue(new ResourceLocation("iceandfire", "fire_dragon")).func_200721_a(world);
        dragon.func_70107_b(800, 64, 801.5);
        world.func_217376_c(dragon);
        TestServer.tick(server, 1);
        // One tick must leave the claimed block in place, while the open one is expected to be
        // gone.
        assertEquals(Blocks.field_150348_b, world.func_180495_p(claimed).func_177230_c());
        assertTrue(world.func_175623_d(open));
        server.stop();
    }
}
