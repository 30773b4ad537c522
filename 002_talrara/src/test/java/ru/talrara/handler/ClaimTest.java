package ru.talrara.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.player.ServerPlayerEntity;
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

        assertTrue(TestServer.say(ann, "/clan claim").contains("ближе 500 блоков"));
        ann.func_70634_a(1000, 64, 1000);
        assertTrue(TestServer.say(ann, "/clan claim").contains("Чанк [62, 62] заприватен (1/12)"));
        ann.func_70634_a(1020, 64, 1000);
        assertTrue(TestServer.say(ann, "/clan claim").contains("(2/12)"));
        assertTrue(TestServer.say(ann, "/clan claims buy").contains("до 13 чанков за 2 RAF Coins. Ваш баланс: 13."),
                "the second claim costs 5 of the 20 left after the clan");
        assertTrue(TestServer.say(ann, "/clan claims").contains("Приваты клана: 2/13"));
        assertTrue(TestServer.say(ann, "/clan unclaim").contains("[63, 62] снят"));
        ann.func_70634_a(1000, 64, 1000);
        assertTrue(TestServer.say(ann, "/clan sethome").contains("установлен"));
        ann.func_70634_a(0, 64, 0);
        assertTrue(TestServer.say(ann, "/clan home").contains("телепортированы"));
        assertEquals(new Vector3d(1000, 64, 1000), ann.func_213303_ch());

        ServerWorld world = ann.func_71121_q();
        BlockPos stone = new BlockPos(1001, 64, 1001);
        BlockPos chest = new BlockPos(1002, 64, 1001);
        BlockPos door = new BlockPos(1003, 64, 1001);
        world.func_175656_a(stone, Blocks.field_150348_b.func_176223_P());
        world.func_175690_a(chest, new TileEntity());
        world.func_175656_a(door, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("oak_door")).func_176223_P());
        eve.func_70634_a(1000, 64, 1003);
        int before = eve.field_71135_a.getSentPackets().size();
        assertFalse(eve.field_71134_c.func_180237_b(stone));
        assertSame(Blocks.field_150348_b, world.func_180495_p(stone).func_177230_c());
        BlockState placed = Blocks.field_150348_b.func_176223_P();
        assertTrue(MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(world, new BlockPos(1001, 65, 1001), placed, world.func_180495_p(stone), eve)));
        rightClick(eve, chest);
        rightClick(eve, door);
        assertEquals(4, TestServer.textSince(eve, before).lines().filter(line -> line.contains("Территория клана «Moles» защищена")).count());
        assertTrue(TestServer.say(eve, "/clan claim").contains("не состоите в клане"));
        assertTrue(ann.field_71134_c.func_180237_b(stone), "members break in their own claim");
        BlockPos claimed = new BlockPos(1007, 64, 1000), unclaimed = new BlockPos(1008, 64, 1000);
        world.func_175656_a(claimed, Blocks.field_150348_b.func_176223_P());
        world.func_175656_a(unclaimed, Blocks.field_150348_b.func_176223_P());
        world.createExplosion(null, 1008.5, 64.5, 1000.5, 2.0F);
        assertFalse(world.func_175623_d(claimed), "a blast spares the claimed blocks");
        assertTrue(world.func_175623_d(unclaimed));

        assertTrue(world.func_217376_c(EntityType.field_200790_d.func_200721_a(world)));
        assertFalse(world.func_217376_c(ForgeRegistries.ENTITIES.getValue(new ResourceLocation("chest_minecart")).func_200721_a(world)));
        server.stop();
    }

    private static void rightClick(ServerPlayerEntity player, BlockPos pos) {
        BlockRayTraceResult hit = new BlockRayTraceResult(new Vector3d(pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5), Direction.UP, pos, false);
        player.field_71134_c.func_219441_a(player, player.func_71121_q(), ItemStack.field_190927_a, Hand.MAIN_HAND, hit);
    }
}
