/*
 * Drives the RAF Coin economy through chat commands on a test server, with registered players
 * starting at a balance of 50. The first test exchanges silver denarii for coins, turns the coins
 * into balance, and has an operator give and take balance. The second test checks that each
 * refusal leaves inventory and balance unchanged. Each test starts its own server and stops it at
 * the end.
 */
package ru.talrara.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Hand;

import ru.talrara.TestServer;
import ru.talrara.item.ModItems;

class RafCoinTest {
    @Test
    void coinsAreExchangedUsedAndMovedByAnOperator() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity banker = TestServer.joinRegistered(server, "Banker", true);
        ServerPlayerEntity saver = TestServer.joinRegistered(server, "Saver", false);
        assertTrue(TestServer.say(saver, "/balance").contains("Баланс: 50 RAF Coins"));

        saver.field_71071_by.func_70441_a(new ItemStack(ModItems.SILVER_DENARIUS.get(), 10));
        // Two coins cost 8 denarii, 4 per coin, so of the 10 just placed, 2 denarii stay and 2
        // coins appear.
        assertTrue(TestServer.say(saver, "/rafcoin exchange 2").contains("8 серебряных денариев на 2 RAF Coin"));
        assertEquals(2, saver.field_71071_by.func_213901_a(ModItems.SILVER_DENARIUS.get()));
        assertEquals(2, saver.field_71071_by.func_213901_a(ModItems.RAF_COIN.get()));

        saver.field_71071_by.field_70461_c = 1;
        // After this use of the main hand, the asserts expect no coins left and a balance of 52,
        // one per coin on top of 50.
        saver.field_71134_c.func_187250_a(saver, saver.func_71121_q(), saver.func_184614_ca(), Hand.MAIN_HAND);
        assertEquals(0, saver.field_71071_by.func_213901_a(ModItems.RAF_COIN.get()));
        assertTrue(TestServer.say(saver, "/balance").contains("Баланс: 52"));
        // Denarii in the offhand count and are paid too.
        saver.field_71071_by.field_184439_c.set(0, new ItemStack(ModItems.SILVER_DENARIUS.get(), 2));
        // One coin costs 4 denarii: the 2 left in the main inventory plus the 2 in the offhand
        // make exactly 4, so the count that follows is 0.
        assertTrue(TestServer.say(saver, "/rafcoin exchange 1").contains("4 серебряных денариев на 1 RAF Coin"));
        assertEquals(0, saver.field_71071_by.func_213901_a(ModItems.SILVER_DENARIUS.get()));

        // Give 5 takes 52 to 57, then take 7 brings it back to 50, level with the banker's
        // starting 50.
        assertTrue(TestServer.say(banker, "/rafcoin give Saver 5").contains("Баланс Saver: 57"));
        assertTrue(TestServer.say(banker, "/rafcoin take Saver 7").contains("Баланс Saver: 50"));
        String top = TestServer.say(banker, "/baltop");
        assertTrue(top.contains("1. Banker — 50") && top.contains("2. Saver — 50"), top);
        server.stop();
    }

    @Test
    void anExchangeWithoutEnoughDenariiAndOverdrawnOrUnauthorisedMovesAreRefused() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity banker = TestServer.joinRegistered(server, "Banker2", true);
        ServerPlayerEntity saver = TestServer.joinRegistered(server, "Saver2", false);
        saver.field_71071_by.func_70441_a(new ItemStack(ModItems.SILVER_DENARIUS.get(), 7));
        // 7 denarii are one short of the 8 that two coins cost, and the refusal removes none of
        // them.
        assertTrue(TestServer.say(saver, "/rafcoin exchange 2").contains("нужно 8 серебряных денариев"));
        assertEquals(7, saver.field_71071_by.func_213901_a(ModItems.SILVER_DENARIUS.get()));
        assertEquals(0, saver.field_71071_by.func_213901_a(ModItems.RAF_COIN.get()));

        // Saver2 holds 50, so taking 51 would go below zero.
        assertTrue(TestServer.say(banker, "/rafcoin take Saver2 51").contains("недостаточно RAF Coins"));
        assertTrue(TestServer.say(banker, "/rafcoin give Stranger 5").contains("не зарегистрирован"));
        // Saver2 joined with the flag false, unlike the banker, so this give changes nothing and
        // the balance stays 50.
        TestServer.say(saver, "/rafcoin give Saver2 500");
        assertTrue(TestServer.say(saver, "/balance").contains("Баланс: 50"));
        server.stop();
    }
}
