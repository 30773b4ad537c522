/*
 * Plays weekly clan quests end to end on a test server. A helper makes clans until one is offered
 * the wanted quest and the leader accepts it. Progress comes from the game actions each quest
 * counts: crafts, contributed items, kills, active play time and sales at a trading stand.
 * Progress, rewards and refusals are read back from chat replies. Crafts and stand packets come
 * from helpers that post the crafting event or send packets as the player's client.
 */
package ru.talrara.clanquest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.monster.ZombieEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.CraftingInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.item.crafting.IRecipeType;
import net.minecraft.network.NetworkManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Direction;
import net.minecraft.util.Hand;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;

import ru.talrara.TestServer;
import ru.talrara.block.ModBlocks;
import ru.talrara.trade.TradeNetwork;
import ru.talrara.trade.TradingService;
import ru.talrara.trade.TradingStandData;

class ClanQuestTest {
    @Test
    void aClanAcceptsAnOfferedQuestAndItsCraftsFinishIt() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity operator = TestServer.joinRegistered(server, "QuestOp", true);
        ServerPlayerEntity lea = leaderOfClanOffered(operator, "QuestLea", "Ремесленная выставка");
        ServerPlayerEntity max = TestServer.joinRegistered(server, "QuestMax", false);
        TestServer.say(lea, "/clan invite QuestMax");
        TestServer.say(max, "/clan accept");

        assertTrue(TestServer.say(lea, "/clan quest status").contains("Активного кланового заказа нет"));
        // A plain member is refused both here and on accept, where the reply names officer as the
        // lowest rank allowed.
        assertTrue(TestServer.say(max, "/clan quest offers").contains("Принять заказ может только офицер"));
        assertTrue(TestServer.say(max, "/clan quest accept craft_exhibition").contains("не ниже: офицер"));
        // An unknown id is refused, then the real one is accepted, and a second accept is refused
        // while it is active.
        assertTrue(TestServer.say(lea, "/clan quest accept no_such_quest").contains("Такого кланового заказа больше нет"));
        assertTrue(TestServer.say(lea, "/clan quest accept craft_exhibition").contains("Клан принял заказ «Ремесленная выставка»"));
        assertTrue(TestServer.say(lea, "/clan quest accept craft_exhibition").contains("уже есть активный заказ"));
        // Contributing with nothing in hand asks for the required item; this quest's progress
        // comes from crafts.
        assertTrue(TestServer.say(max, "/clan quest contribute").contains("Возьмите требуемый предмет"));

        // 29 crafts leave it one short of 30, so nothing finishes yet.
        for (int i = 0; i < 29; i++) craftPickaxe(max);
        assertTrue(TestServer.say(lea, "/clan quest status").contains("предметы выставки ремесленников: 29 / 30"));
        // Max makes the last craft, but the completion notice is looked for in Lea's packets, so
        // it reaches the leader as well.
        int before = lea.field_71135_a.getSentPackets().size();
        craftPickaxe(max);
        assertTrue(TestServer.textSince(lea, before).contains("«Ремесленная выставка» выполнено: +115 Влияния и +145 Славы"));
        assertTrue(TestServer.say(lea, "/clan quest status").contains("этой недели уже выполнен"));
        // The influence goes to the clan, and although Lea did no crafting, her fame reads 145, so
        // the fame reward reaches her too.
        assertTrue(TestServer.say(lea, "/clan influence").contains("Влияние клана: 115"));
        assertTrue(TestServer.say(lea, "/level").startsWith("Слава: 145."));
        server.stop();
    }

    @Test
    void deliveriesKillsPlaytimeAndTradesCountTowardTheActiveQuest() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity operator = TestServer.joinRegistered(server, "QuestOp2", true);
        ServerPlayerEntity farmer = leaderOfClanOffered(operator, "QuestFarmer", "Запас зерна");
        TestServer.say(farmer, "/clan quest accept grain_reserve");
        farmer.field_71071_by.func_70441_a(new ItemStack(Items.field_151015_O, 40));
        // 10 goes first, then contribute with no count takes the 30 left, 40 in all of 480.
        assertTrue(TestServer.say(farmer, "/clan quest contribute 10").contains("Вклад принят"));
        assertTrue(TestServer.say(farmer, "/clan quest contribute").contains("Вклад принят"));
        assertTrue(TestServer.say(farmer, "/clan quest status").contains("пшеницы: 40 / 480"));
        // The first visit after clears the settled receipts; the second must not take them for lost.
        for (int i = 0; i < 2; i++) {
            server.func_184103_al().logout(farmer);
            farmer = TestServer.join(server, "QuestFarmer", false);
        }
        // Progress is still 40 after both rejoins, so neither visit counted or lost a
        // contribution.
        assertTrue(TestServer.say(farmer, "/clan quest status").contains("пшеницы: 40 / 480"));
        farmer.field_71071_by.func_70441_a(new ItemStack(Items.field_151042_j, 5));
        // Iron is not part of the grain quest, so it is refused.
        assertTrue(TestServer.say(farmer, "/clan quest contribute").contains("не требуется активному заказу"));

        ServerPlayerEntity hunter = leaderOfClanOffered(operator, "QuestHunter", "Охота на нечисть");
        TestServer.say(hunter, "/clan quest accept monster_hunt");
        ZombieEntity zombie = EntityType.field_200725_aD.func_200721_a(hunter.func_71121_q());
        hunter.func_71121_q().func_217376_c(zombie);
        // 1000 damage from a player source ends the zombie, and the status counts it once toward
        // 100.
        zombie.func_70097_a(new EntityDamageSource("player", hunter), 1000);
        assertTrue(TestServer.say(hunter, "/clan quest status").contains("побеждённые враждебные существа: 1 / 100"));

        ServerPlayerEntity watcher = leaderOfClanOffered(operator, "QuestWatch", "Общая вахта");
        TestServer.say(watcher, "/clan quest accept shared_watch");
        // 40 ticks are 2 seconds at 20 ticks per second; the pattern takes 2 or 3, and (?s) lets
        // .* cross line breaks in the reply.
        TestServer.tick(server, 40);
        assertTrue(TestServer.say(watcher, "/clan quest status").matches("(?s).*секунды активной игры: [23] / 13500.*"));

        ServerPlayerEntity merchant = leaderOfClanOffered(operator, "QuestTrader", "Оборот ярмарки");
        TestServer.say(merchant, "/clan quest accept market_turnover");
        BlockPos stand = new BlockPos(3, 0, 0);
        // The stand is placed fresh with no offers, so the first offer in its snapshot is the one
        // added below.
        server.func_241755_D_().func_175656_a(stand, ModBlocks.TRADING_STAND.get().func_176223_P());
        operator.setCrouching(true);
        rightClick(operator, stand);
        // ADD_HELD works from the held item, so wheat is put in hand before the admin packet.
        operator.field_71071_by.field_70462_a.set(operator.field_71071_by.field_70461_c, new ItemStack(Items.field_151015_O));
        asClient(operator, () -> TradeNetwork.admin(stand, null, TradingStandData.AdminOperation.ADD_HELD, 0));
        UUID wheat = TradingStandData.get(server).snapshot(server.func_241755_D_(), stand).get(0).getId();
        rightClick(merchant, stand);
        merchant.field_71071_by.func_70441_a(new ItemStack(Items.field_151015_O, 3));
        asClient(merchant, () -> TradeNetwork.transact(stand, wheat, TradingService.Action.SELL, true));
        // The status counts 15 copper denarii from this sale toward 1125.
        assertTrue(TestServer.say(merchant, "/clan quest status").contains("медные денарии от продаж: 15 / 1125"));
        server.stop();
    }

    /** A new leader whose clan was offered the quest this week; offers are drawn per clan and week, so the clan is made anew until they are. */
    private static ServerPlayerEntity leaderOfClanOffered(ServerPlayerEntity operator, String name, String title) {
        ServerPlayerEntity leader = TestServer.joinRegistered(operator.func_184102_h(), name, false);
        TestServer.say(operator, "/rafcoin give " + name + " 1000000");
        // At most 500 rounds of create, check and disband; after that an AssertionError ends the
        // test instead of an endless loop.
        for (int i = 0; i < 500; i++) {
            TestServer.say(leader, "/clan create " + name);
            if (TestServer.say(leader, "/clan quest offers").contains(title)) return leader;
            TestServer.say(leader, "/clan disband");
        }
        throw new AssertionError(name + " was never offered " + title);
    }

    private static void rightClick(ServerPlayerEntity player, BlockPos pos) {
        // Aims at the block's centre, 0.5 in on each axis, hitting its top face.
        BlockRayTraceResult hit = new BlockRayTraceResult(new Vector3d(pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5), Direction.UP, pos, false);
        player.field_71134_c.func_219441_a(player, player.func_71121_q(), player.func_184614_ca(), Hand.MAIN_HAND, hit);
    }

    /** A packet from the player's client, no sooner than a player's clicks come (the stand's throttle is 80 ms). */
    private static void asClient(ServerPlayerEntity player, Runnable send) {
        try {
            // 100 ms is above the stand's 80 ms throttle, so the packet is not refused as too
            // quick.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        NetworkManager connection = player.field_71135_a.field_147371_a;
        // The receiver set here adds whatever it gets to the player's sent packets, and finally
        // clears it even if the send throws.
        connection.setClientReceiver(player.field_71135_a.getSentPackets()::add);
        try {
            send.run();
        } finally {
            connection.setClientReceiver(null);
        }
    }

    /** Three iron ingots over two sticks in the grid: the result of the recipe that matches, taken as the game takes it. */
    private static void craftPickaxe(ServerPlayerEntity player) {
        CraftingInventory grid = new CraftingInventory(player.field_71070_bA, 3, 3);
        // Slots 0 to 2 are the top row and 4 and 7 the middle column of the 3 by 3 grid, the
        // pickaxe shape.
        for (int slot : new int[]{0, 1, 2}) grid.func_70299_a(slot, new ItemStack(Items.field_151042_j));
        for (int slot : new int[]{4, 7}) grid.func_70299_a(slot, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("stick"))));
        // Looks up the crafting recipe that matches the grid and builds its result; get() throws
        // if none matches.
        ItemStack result = player.func_184102_h().func_199529_aN().func_215371_a(IRecipeType.field_222149_a, grid, player.field_70170_p).get().func_77572_b(grid);
        // Only the event is posted, with the grid left as it is and nothing handed to the player,
        // so each call counts as one craft, as the 29 / 30 status shows.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, result, grid));
    }
}
