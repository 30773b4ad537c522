/*
 * Checks that the armour patch mastery can take its iron from a backpack worn in a Curios slot.
 * Activating with nothing on the player reports NO_RESOURCE. After two iron go into slot 4 of a
 * backpack equipped in curio slot 0, the same activation applies and leaves one behind, so one
 * activation costs one.
 */
package ru.talrara.progression.passive;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;
import top.theillusivec4.curios.api.CuriosApi;

import ru.talrara.TestServer;

class BackpackResourcesTest {
    @Test
    void armorPatchIsPaidWithIronFromABackpackWornInACurioSlot() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity smith = TestServer.joinRegistered(server, "PackSmith", false);
        // The first call runs before any iron exists, so it shows the resource check, not some
        // other refusal.
        assertEquals(ActiveMasteryRuntime.Result.NO_RESOURCE,
                ActiveMasteryRuntime.activate(smith, ActiveMasteryDefinition.ARMOR_PATCH, System.currentTimeMillis(), 10_000, 0));

        // What the backpack's screen and the Curios screen do: iron into the backpack, the backpack onto the back.
        ItemStack backpack = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("sophisticatedbackpacks", "backpack")));
        new BackpackWrapper(backpack).getInventoryHandler().setStackInSlot(4, new ItemStack(Items.field_151042_j, 2));
        // The player must have a Curios handler here; the backpack goes into the first equipped
        // curio slot.
        CuriosApi.getCuriosHelper().getEquippedCurios(smith).orElse(null).setStackInSlot(0, backpack);

        assertEquals(ActiveMasteryRuntime.Result.APPLIED,
                ActiveMasteryRuntime.activate(smith, ActiveMasteryDefinition.ARMOR_PATCH, System.currentTimeMillis(), 10_000, 0));
        // A fresh wrapper reads the worn stack's stored contents, so the count shows what the
        // activation actually took.
        assertEquals(1, new BackpackWrapper(backpack).getInventoryHandler().getStackInSlot(4).func_190916_E());
        server.stop();
    }
}
