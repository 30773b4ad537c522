/*
 * Tests the trading stand block that standServer places at STAND. A crouching operator gets the
 * admin menu and sends AdminOperation values, while other players get the trading menu and send
 * buy or sell requests. Both kinds of request go through TradeNetwork from the player's side
 * inside asClient, each after a 100 ms sleep. Offers are read back with TradingStandData.snapshot
 * by position, in the order they were added. The cases cover denarius and coin prices, item
 * payment, a daily sell limit, removal, admin packets from non-operators and breaking the stand.
 */
package ru.talrara.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.network.IPacket;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SOpenWindowPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Direction;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.vector.Vector3d;

import ru.talrara.TestServer;
import ru.talrara.auth.AuthData;
import ru.talrara.block.ModBlocks;
import ru.talrara.item.ModItems;
import ru.talrara.trade.TradingStandData.AdminOperation;

class TradingStandTest {
    /**
     * rightClick aims at (1.5, 0.5, 0.5), the centre of this block.
     */
    private static final BlockPos STAND = new BlockPos(1, 0, 0);

    @Test
    void anOperatorStocksTheStandAndAPlayerBuysWithDenarii() throws Exception {
        MinecraftServer server = standServer();
        ServerPlayerEntity owner = TestServer.joinRegistered(server, "StandOwner", true);
        ServerPlayerEntity buyer = TestServer.joinRegistered(server, "StandBuyer", false);

        owner.setCrouching(true);
        assertEquals("Trading Stand (Admin)", rightClick(owner));
        owner.field_71071_by.field_70462_a.set(owner.field_71071_by.field_70461_c, new ItemStack(Items.field_151042_j, 5));
        // ADD_HELD with a null offer id adds the held stack as a new offer, here at index 0.
        admin(owner, null, AdminOperation.ADD_HELD, 0);
        UUID iron = offer(server, 0).getId();
        // A delta of −4 leaves the price at 6, so a new offer starts at 10.
        admin(owner, iron, AdminOperation.BUY_PRICE, -4);
        assertEquals(Items.field_151042_j, offer(server, 0).getProduct().func_77973_b());
        assertEquals(6, offer(server, 0).getBuyPrice());
        assertEquals(TradeCurrency.SILVER_DENARIUS, offer(server, 0).getCurrency());

        assertEquals("Trading Stand", rightClick(buyer));
        // With no denarii the buy is refused and nothing is handed over.
        assertEquals("Недостаточно средств для покупки.", trade(buyer, iron, TradingService.Action.BUY, false));
        assertEquals(0, count(buyer, Items.field_151042_j));

        buyer.field_71071_by.func_70441_a(new ItemStack(ModItems.SILVER_DENARIUS.get(), 10));
        assertTrue(trade(buyer, iron, TradingService.Action.BUY, false).startsWith("Куплено:"));
        assertEquals(1, count(buyer, Items.field_151042_j));
        // 10 denarii minus the price of 6 leaves 4.
        assertEquals(4, count(buyer, ModItems.SILVER_DENARIUS.get()));
        server.stop();
    }

    @Test
    void rafCoinsItemPaymentSalesUnderTheDailyLimitRemovalAdminRightsAndBreaking() throws Exception {
        MinecraftServer server = standServer();
        ServerPlayerEntity owner = TestServer.joinRegistered(server, "StallKeeper", true);
        ServerPlayerEntity buyer = TestServer.joinRegistered(server, "StallVisitor", false);
        AuthData accounts = AuthData.get(server);
        // The balance is read first, so the later checks are relative to it.
        int balance = accounts.getBalance("StallVisitor");
        owner.setCrouching(true);
        rightClick(owner);
        rightClick(buyer);

        // Wheat for RAF coins, one currency step on from silver, bought back at 5 less 30% past a daily limit of 1.
        hold(owner, new ItemStack(Items.field_151015_O));
        admin(owner, null, AdminOperation.ADD_HELD, 0);
        UUID wheat = offer(server, 0).getId();
        // One step of CYCLE_CURRENCY moves the offer from SILVER_DENARIUS to RAF_COIN.
        admin(owner, wheat, AdminOperation.CYCLE_CURRENCY, 0);
        admin(owner, wheat, AdminOperation.DAILY_LIMIT, -255);
        assertEquals(TradeCurrency.RAF_COIN, offer(server, 0).getCurrency());
        trade(buyer, wheat, TradingService.Action.BUY, false);
        // The buy costs the starting price of 10 coins.
        assertEquals(balance - 10, accounts.getBalance("StallVisitor"));
        buyer.field_71071_by.func_70441_a(new ItemStack(Items.field_151015_O));
        // The buyer now holds 2 wheat, the bought one and one added. A bulk sell takes both for 8:
        // 5 for the one within the limit and 3 for the one past it.
        assertTrue(trade(buyer, wheat, TradingService.Action.SELL, true).contains(" x2. Получено: 8 RAF Coins."));
        assertEquals(balance - 10 + 8, accounts.getBalance("StallVisitor"));
        assertEquals(0, count(buyer, Items.field_151015_O));

        // Carrots for the potatoes the owner holds in the offhand, then taken off the stand.
        hold(owner, new ItemStack(Items.field_151172_bF));
        // The potatoes sit in the offhand, which SET_PAYMENT_FROM_OFFHAND reads. The carrot offer
        // is at index 1, after the wheat.
        owner.field_71071_by.field_184439_c.set(0, new ItemStack(Items.field_151174_bG));
        admin(owner, null, AdminOperation.ADD_HELD, 0);
        UUID carrot = offer(server, 1).getId();
        admin(owner, carrot, AdminOperation.SET_PAYMENT_FROM_OFFHAND, 0);
        // −8 from 10 sets the price to 2 potatoes, so the buyer's 3 leave 1.
        admin(owner, carrot, AdminOperation.BUY_PRICE, -8);
        buyer.field_71071_by.func_70441_a(new ItemStack(Items.field_151174_bG, 3));
        trade(buyer, carrot, TradingService.Action.BUY, false);
        assertEquals(1, count(buyer, Items.field_151172_bF));
        assertEquals(1, count(buyer, Items.field_151174_bG));
        admin(owner, carrot, AdminOperation.REMOVE, 0);
        assertEquals("Этот товар больше не продаётся.", trade(buyer, carrot, TradingService.Action.BUY, false));

        // Admin packets from a player without operator rights change nothing.
        hold(buyer, new ItemStack(Items.field_185164_cV));
        admin(buyer, null, AdminOperation.ADD_HELD, 0);
        admin(buyer, wheat, AdminOperation.REMOVE, 0);
        // One offer remains, the wheat, so neither packet from buyer changed anything.
        assertEquals(1, TradingStandData.get(server).snapshot(server.func_241755_D_(), STAND).size());

        // A broken stand takes its offers with it.
        assertTrue(owner.field_71134_c.func_180237_b(STAND));
        assertTrue(TradingStandData.get(server).snapshot(server.func_241755_D_(), STAND).isEmpty());
        server.stop();
    }

    private static MinecraftServer standServer() {
        MinecraftServer server = TestServer.start();
        server.func_241755_D_().func_175656_a(STAND, ModBlocks.TRADING_STAND.get().func_176223_P());
        return server;
    }

    /** Uses the stand as the game does on a right click, and returns the title of the menu it opened. */
    private static String rightClick(ServerPlayerEntity player) {
        BlockRayTraceResult hit = new BlockRayTraceResult(new Vector3d(1.5, 0.5, 0.5), Direction.UP, STAND, false);
        player.field_71134_c.func_219441_a(player, player.func_71121_q(), player.func_184614_ca(), Hand.MAIN_HAND, hit);
        List<IPacket<?>> sent = player.field_71135_a.getSentPackets();
        // The newest sent packet is cast to SOpenWindowPacket, so this throws unless the click
        // ended with a menu being opened.
        return ((SOpenWindowPacket) sent.get(sent.size() - 1)).getTitle().getString();
    }

    private static void hold(ServerPlayerEntity player, ItemStack stack) {
        player.field_71071_by.field_70462_a.set(player.field_71071_by.field_70461_c, stack);
    }

    /** A button of the admin screen; clicks come no faster than a player's, past the stand's 80 ms throttle. */
    private static void admin(ServerPlayerEntity player, UUID offer, AdminOperation operation, int delta) throws InterruptedException {
        // 100 ms is more than the 80 ms throttle, so no call is dropped for coming too fast.
        Thread.sleep(100);
        asClient(player, () -> TradeNetwork.admin(STAND, offer, operation, delta));
    }

    /** A double click on an offer of the screen; returns the chat lines it brought. */
    private static String trade(ServerPlayerEntity player, UUID offer, TradingService.Action action, boolean bulk) throws InterruptedException {
        Thread.sleep(100);
        int before = player.field_71135_a.getSentPackets().size();
        asClient(player, () -> TradeNetwork.transact(STAND, offer, action, bulk));
        return TestServer.textSince(player, before);
    }

    /** Sends from the player's client: attached to the player's connection while it sends, keeping what it is sent. */
    private static void asClient(ServerPlayerEntity player, Runnable send) {
        NetworkManager connection = player.field_71135_a.field_147371_a;
        // The receiver adds what the connection delivers to the list that getSentPackets returns,
        // which is where textSince looks for replies.
        connection.setClientReceiver(player.field_71135_a.getSentPackets()::add);
        try {
            send.run();
        } finally {
            // The receiver is cleared in finally, so it is gone even if send throws.
            connection.setClientReceiver(null);
        }
    }

    private static TradeOfferView offer(MinecraftServer server, int index) {
        return TradingStandData.get(server).snapshot(server.func_241755_D_(), STAND).get(index);
    }

    private static int count(ServerPlayerEntity player, Item item) {
        int count = 0;
        // Only the main inventory is counted, summing every stack of the given item.
        for (ItemStack stack : player.field_71071_by.field_70462_a) if (stack.func_77973_b() == item) count += stack.func_190916_E();
        return count;
    }
}
