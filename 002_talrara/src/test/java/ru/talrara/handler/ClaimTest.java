/*
 * Integration tests for clan land claims. The first test starts a server, has one player found a
 * clan and claim chunks, and buys one more claim slot. It then checks that a second, clanless
 * player is refused in that land: breaking, placing, opening a chest and opening a door each draw
 * the clan's protection notice, and a blast spares claimed blocks. The second test checks that a
 * hoe, a bucket and lava flowing in from outside all fail inside another clan's claim but work
 * elsewhere. Each test starts its own server and stops it at the end.
 */
package ru.talrara.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.Hand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

import ru.talrara.TestServer;

class ClaimTest {
    @Test
    void aClanClaimsLandAndStrangersCannotTouchIt() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity ann = TestServer.joinRegistered(server, "ClaimAnn", false);
        ServerPlayerEntity eve = TestServer.joinRegistered(server, "ClaimEve", false);
        TestServer.say(ann, "/clan create Moles");

        // Before Ann moves, the claim is refused, and the reply names a 500-block distance.
        assertTrue(TestServer.say(ann, "/clan claim").contains("ближе 500 блоков"));
        ann.func_70634_a(1000, 64, 1000);
        // Chunk coordinates are block coordinates divided by 16 and rounded down, so 1000 gives
        // chunk 62 on both axes.
        assertTrue(TestServer.say(ann, "/clan claim").contains("Чанк [62, 62] заприватен (1/12)"));
        ann.func_70634_a(1020, 64, 1000);
        // At x 1020 the chunk is 1020 / 16 = 63.75, so 63: a second, distinct chunk.
        assertTrue(TestServer.say(ann, "/clan claim").contains("(2/12)"));
        assertTrue(TestServer.say(ann, "/clan claims buy").contains("до 13 чанков за 2 RAF Coins. Ваш баланс: 13."),
                "the second claim costs 5 of the 20 left after the clan");
        // The purchase raises the limit from 12 to 13 while two chunks stay claimed.
        assertTrue(TestServer.say(ann, "/clan claims").contains("Приваты клана: 2/13"));
        // Ann is still at x 1020, so the chunk under her, [63, 62], is the one released.
        assertTrue(TestServer.say(ann, "/clan unclaim").contains("[63, 62] снят"));
        ann.func_70634_a(1000, 64, 1000);
        assertTrue(TestServer.say(ann, "/clan sethome").contains("установлен"));
        ann.func_70634_a(0, 64, 0);
        assertTrue(TestServer.say(ann, "/clan home").contains("телепортированы"));
        // Home sends her back to exactly the point where it was set, not to a chunk corner.
        assertEquals(new Vector3d(1000, 64, 1000), ann.func_213303_ch());

        ServerWorld world = ann.func_71121_q();
        BlockPos stone = new BlockPos(1001, 64, 1001);
        BlockPos chest = new BlockPos(1002, 64, 1001);
        BlockPos door = new BlockPos(1003, 64, 1001);
        world.func_175656_a(stone, Blocks.field_150348_b.func_176223_P());
        world.func_175690_a(chest, new TileEntity());
        world.func_175656_a(door, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("oak_door")).func_176223_P());
        // Eve stands at z 1003, which is still chunk 62, inside Moles land.
        eve.func_70634_a(1000, 64, 1003);
        // The packet count taken here lets the later message count include only what Eve is told
        // from now on.
        int before = eve.field_71135_a.getSentPackets().size();
        assertFalse(eve.field_71134_c.func_180237_b(stone));
        assertSame(Blocks.field_150348_b, world.func_180495_p(stone).func_177230_c());
        BlockState placed = Blocks.field_150348_b.func_176223_P();
        // A true result from the event bus means the place event was cancelled.
        assertTrue(MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(world, new BlockPos(1001, 65, 1001), placed, world.func_180495_p(stone), eve)));
        rightClick(eve, chest);
        rightClick(eve, door);
        // Four refusals are expected: the break, the place, the chest click and the door click.
        assertEquals(4, TestServer.textSince(eve, before).lines().filter(line -> line.contains("Территория клана «Moles» защищена")).count());
        assertTrue(TestServer.say(eve, "/clan claim").contains("не состоите в клане"));
        assertTrue(ann.field_71134_c.func_180237_b(stone), "members break in their own claim");
        // Block 1007 / 16 = 62 lies in the claimed chunk; 1008 / 16 = 63 lies in the chunk that
        // was unclaimed.
        BlockPos claimed = new BlockPos(1007, 64, 1000), unclaimed = new BlockPos(1008, 64, 1000);
        world.func_175656_a(claimed, Blocks.field_150348_b.func_176223_P());
        world.func_175656_a(unclaimed, Blocks.field_150348_b.func_176223_P());
        world.createExplosion(null, 1008.5, 64.5, 1000.5, 2.0F);
        assertFalse(world.func_175623_d(claimed), "a blast spares the claimed blocks");
        assertTrue(world.func_175623_d(unclaimed));

        assertTrue(world.func_217376_c(EntityType.field_200790_d.func_200721_a(world)));
        // The plain entity type is accepted while a chest_minecart is refused.
        assertFalse(world.func_217376_c(ForgeRegistries.ENTITIES.getValue(new ResourceLocation("chest_minecart")).func_200721_a(world)));
        server.stop();
    }

    @Test
    void toolsBucketsAndFluidsFromOutsideAreRefusedInAnotherClansClaim() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity ann = TestServer.joinRegistered(server, "FieldAnn", false);
        ServerPlayerEntity eve = TestServer.joinRegistered(server, "FieldEve", false);
        TestServer.say(ann, "/clan create Tillers");
        ann.func_70634_a(1000, 64, 1000);
        TestServer.say(ann, "/clan claim");
        ServerWorld world = ann.func_71121_q();

        // A hoe tills grass in the clan's own claim and outside it, not in another clan's.
        BlockPos own = new BlockPos(1002, 64, 1002), foreign = new BlockPos(1003, 64, 1002), outside = new BlockPos(1010, 64, 1002);
        // Own, foreign and outside differ by who acts: own and foreign share chunk 62, while
        // outside at x 1010 is in chunk 63.
        for (BlockPos pos : List.of(own, foreign, outside)) world.func_175656_a(pos, block("grass_block").func_176223_P());
        // Each hoe goes into the inventory, and the following clicks use whatever stack is then in
        // the main hand.
        for (ServerPlayerEntity player : List.of(ann, eve)) player.field_71071_by.func_70441_a(new ItemStack(item("iron_hoe")));
        rightClick(ann, own, ann.func_184614_ca());
        rightClick(eve, foreign, eve.func_184614_ca());
        rightClick(eve, outside, eve.func_184614_ca());
        assertEquals(List.of("farmland", "grass_block", "farmland"), List.of(own, foreign, outside).stream()
                .map(pos -> world.func_180495_p(pos).func_177230_c().getRegistryName().func_110623_a()).toList());

        // A bucket used towards water (the player looks along +z): taken up outside the claim, not inside it.
        eve.field_71071_by.field_70461_c = 1;
        // Two buckets allow one use per water source in the loop.
        eve.field_71071_by.func_70441_a(new ItemStack(item("bucket"), 2));
        // Water at x 1002 lies in claimed chunk 62, and water at x 1010 lies outside it in chunk
        // 63.
        for (int x : new int[]{1002, 1010}) {
            world.func_175656_a(new BlockPos(x, 64, 1005), Blocks.field_150355_j.func_176223_P());
            eve.func_70634_a(x + 0.5, 63, 1003.5);
            eve.field_71134_c.func_187250_a(eve, world, eve.func_184614_ca(), Hand.MAIN_HAND);
        }
        assertSame(Blocks.field_150355_j, world.func_180495_p(new BlockPos(1002, 64, 1005)).func_177230_c());
        assertTrue(world.func_175623_d(new BlockPos(1010, 64, 1005)));

        // Lava flowing over a stone floor towards water hardens to cobblestone within the claim; lava
        // that flows in from outside it stays lava.
        for (int x = 1004; x <= 1009; x++) world.func_175656_a(new BlockPos(x, 63, 1000), Blocks.field_150348_b.func_176223_P());
        world.func_175656_a(new BlockPos(1006, 64, 1000), Blocks.field_150355_j.func_176223_P());
        world.func_175656_a(new BlockPos(1004, 64, 1000), Blocks.field_150353_l.func_176223_P());
        world.func_175656_a(new BlockPos(1009, 64, 1000), Blocks.field_150353_l.func_176223_P());
        // One hundred ticks give both lava sources time to spread along the floor.
        TestServer.tick(server, 100);
        assertSame(Blocks.field_150347_e, world.func_180495_p(new BlockPos(1005, 64, 1000)).func_177230_c());
        assertSame(Blocks.field_150353_l, world.func_180495_p(new BlockPos(1007, 64, 1000)).func_177230_c());
        server.stop();
    }

    /**
     * Looks up a block by its registry id.
     */
    private static Block block(String id) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id));
    }

    private static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    /**
     * Clicks with an empty hand.
     */
    private static void rightClick(ServerPlayerEntity player, BlockPos pos) {
        rightClick(player, pos, ItemStack.field_190927_a);
    }

    private static void rightClick(ServerPlayerEntity player, BlockPos pos, ItemStack held) {
        // The hit is aimed at the block's centre on its top face, as a player clicking from above
        // would aim.
        BlockRayTraceResult hit = new BlockRayTraceResult(new Vector3d(pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5), Direction.UP, pos, false);
        player.field_71134_c.func_219441_a(player, player.func_71121_q(), held, Hand.MAIN_HAND, hit);
    }
}
