/*
 * Places a trading stand beside an operator and drives its screen through clicks. Crouching, the
 * operator opens the admin view, adds an offer and raises its price from 10 to 11; standing up,
 * the same player opens the shop view, buys with a double click and pays in silver denarii.
 */
package ru.talrara.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.util.math.BlockPos;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import ru.talrara.block.ModBlocks;
import ru.talrara.item.ModItems;

/** The stand's screen is 280x204 in the middle of the 427x240 window: its corner is at (73, 18). */
class TradingStandScreenTest {
    @Test
    void usingTheStandOpensItsScreenAnAdminAddsAndPricesAnOfferAndADoubleClickBuysIt() {
        TestClient client = TestClient.joinRegistered(TestClient.startServer(), "Trader", true);
        BlockPos stand = new BlockPos(2, 1, 0);
        client.serverPlayer.field_70170_p.func_175656_a(stand, ModBlocks.TRADING_STAND.get().func_176223_P());
        client.serverPlayer.field_71071_by.func_70441_a(new ItemStack(Items.field_151042_j, 8));

        // Crouching, an operator gets the stand's admin screen.
        client.serverPlayer.setCrouching(true);
        // useOn also copies the block into the client world and turns the player toward its centre
        // before the server's use.
        client.useOn(stand);
        assertInstanceOf(TradingStandScreen.class, client.minecraft.field_71462_r);
        assertTrue(client.screen.startsWith("УПРАВЛЕНИЕ ТОРГОВОЙ СТОЙКОЙ"), client.screen);
        client.click(103, 154, 0);
        client.click(109, 86, 0);
        assertTrue(client.screen.contains("КУП. | - | 10 | +"), client.screen);
        // Measured from the screen's corner at (73, 18) this is (86, 160), and the shown price
        // goes from 10 to 11.
        client.click(159, 178, 0);
        assertTrue(client.screen.contains("КУП. | - | 11 | +"), client.screen);
        client.key(GLFW.GLFW_KEY_ESCAPE);

        client.serverPlayer.setCrouching(false);
        client.serverPlayer.field_71071_by.func_70441_a(new ItemStack(ModItems.SILVER_DENARIUS.get(), 40));
        client.useOn(stand);
        assertTrue(client.screen.startsWith("ТОРГОВАЯ СТОЙКА"), client.screen);
        client.doubleClick(109, 86);
        assertTrue(client.chat().contains("Куплено: Iron Ingot x1."), client.chat());
        // 40 - 11 = 29 denarii are left, so exactly the price set above was taken.
        assertEquals(40 - 11, client.serverPlayer.field_71071_by.func_213901_a(ModItems.SILVER_DENARIUS.get()));
        client.close();
    }
}
