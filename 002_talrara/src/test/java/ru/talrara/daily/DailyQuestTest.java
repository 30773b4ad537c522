/*
 * Checks that daily quests count kills, fishing, ore mining, crafting and biome visits, and that
 * finishing a quest pays Glory. The day's quests are assigned per player, so playerWith() joins
 * fresh numbered players until one holds the wanted quest ids; it registers that player and logs
 * out the others. The test then feeds each player matching actions through entity damage, block
 * breaking, ticks and posted Forge events. It reads progress back from DailyQuestService.entries
 * through progress().
 */
package ru.talrara.daily;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import net.minecraft.block.Block;
import net.minecraft.block.Blocks;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.monster.ZombieEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.CraftingInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;

import ru.talrara.TestServer;

class DailyQuestTest {
    @Test
    void killsFishingMiningCraftingAndWalkingCountAndAFinishedQuestPaysGlory() {
        MinecraftServer server = TestServer.start();

        ServerPlayerEntity hunter = playerWith(server, "Hunter", "attack_variety", "fishing_variety");
        int before = hunter.field_71135_a.getSentPackets().size();
        // Two kills with different damage sources, a plain player hit and an indirect magic one,
        // feed the attack variety quest, and each kill uses a fresh zombie from kill().
        kill(hunter, new EntityDamageSource("player", hunter));
        kill(hunter, new EntityDamageSource("indirectMagic", hunter).func_82726_p());
        // A single fishing event that carries four different items is enough to finish the fishing
        // variety quest.
        MinecraftForge.EVENT_BUS.post(new ItemFishedEvent(List.of(new ItemStack(Items.field_151172_bF), new ItemStack(Items.field_151174_bG),
                new ItemStack(Items.field_185164_cV), new ItemStack(Items.field_151015_O)), 1, hunter));
        String sent = TestServer.textSince(hunter, before);
        assertTrue(sent.contains("Ежедневное задание выполнено: Разносторонний боец"), sent);
        assertTrue(sent.contains("Ежедневное задание выполнено: Необычный улов"), sent);
        // The (?s) flag lets the pattern span several lines; it requires a positive Glory count
        // with no leading zero, so any payment passes.
        assertTrue(TestServer.say(hunter, "/level").matches("(?s)Слава: [1-9]\\d*\\..*"));

        ServerPlayerEntity miner = playerWith(server, "Miner", "deep_ore_variety", "colony_craft_variety");
        // The miner stands at height 20 with the ores one block lower at y = 19, in a row from x =
        // 0 to 3 at z = 1, which is the depth the deep ore quest is meant to count.
        miner.func_70634_a(0, 20, 0);
        miner.field_71071_by.func_70441_a(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("iron_pickaxe"))));
        Block[] ores = {Blocks.field_150365_q, Blocks.field_150366_p, Blocks.field_150352_o, Blocks.field_150482_ag};
        for (int i = 0; i < ores.length; i++) {
            BlockPos pos = new BlockPos(i, 19, 1);
            miner.func_71121_q().func_175656_a(pos, ores[i].func_176223_P());
            // Each ore is broken by the player through its interaction manager, so the break takes
            // the same path as real mining and wears the held pickaxe.
            miner.field_71134_c.func_180237_b(pos);
        }
        assertTrue(progress(miner, "deep_ore_variety").completed());
        // Each ore wore the pickaxe by one.
        assertEquals(4, miner.func_184614_ca().func_77952_i());
        ItemStack townHall = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecolonies", "blockhuttownhall")));
        // The crafting event is posted directly with an empty 3x3 grid tied to the player's open
        // container, so only the crafted town hall stack can drive the progress.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(miner, townHall, new CraftingInventory(miner.field_71070_bA, 3, 3)));
        assertEquals(1, progress(miner, "colony_craft_variety").progress());

        ServerPlayerEntity walker = playerWith(server, "Walker", "biome_variety");
        // Ticks run both before and after the move, so the biome check sees the player at both
        // spots; both spots lie in the world's single biome, which gives a progress of 1.
        TestServer.tick(server, 20);
        walker.func_70634_a(10, 64, 0);
        TestServer.tick(server, 20);
        assertEquals(1, progress(walker, "biome_variety").progress(), "the one biome of the world is counted once");
        server.stop();
    }

    /** A player who has the given quests today, out of fresh players tried in turn. */
    private static ServerPlayerEntity playerWith(MinecraftServer server, String prefix, String... questIds) {
        // Up to 1000 fresh names are tried, and if none gets every requested quest today, the
        // method fails the test with an AssertionError.
        for (int i = 0; i < 1000; i++) {
            ServerPlayerEntity player = TestServer.join(server, prefix + i, false);
            if (DailyQuestService.entries(player).stream().map(entry -> entry.questId).collect(Collectors.toSet()).containsAll(List.of(questIds))) {
                // Only the chosen player registers, giving the password twice.
                TestServer.say(player, "/register " + TestServer.PASSWORD + " " + TestServer.PASSWORD);
                return player;
            }
            // Rejected players are logged out so they do not stay on the server for the rest of
            // the test.
            server.func_184103_al().logout(player);
        }
        throw new AssertionError("no player has " + List.of(questIds) + " today");
    }

    private static void kill(ServerPlayerEntity player, DamageSource source) {
        ZombieEntity zombie = EntityType.field_200725_aD.func_200721_a(player.func_71121_q());
        zombie.func_70107_b(player.func_226277_ct_() + 2, player.func_226278_cu_(), player.func_226281_cx_());
        player.func_71121_q().func_217376_c(zombie);
        // 1000 damage is far beyond a zombie's health, so the given source is what kills it and
        // decides the kind of kill that is counted.
        zombie.func_70097_a(source, 1000);
    }

    private static DailyQuestData.Entry progress(ServerPlayerEntity player, String questId) {
        // orElseThrow makes a missing quest fail the test with NoSuchElementException rather than
        // return null.
        return DailyQuestService.entries(player).stream().filter(entry -> entry.questId.equals(questId)).findFirst().orElseThrow();
    }
}
