/*
 * Checks passive tree mechanics that reach into Ars Nouveau and Blood Magic. The allocate helper
 * grants glory in chunks, then for each mechanic finds the first catalog node carrying it. It
 * allocates the shortest path from the player's current allocation through PassiveTreeData
 * directly, quoting the revision read at that moment. One test compares the maximum mana of a
 * resonant mage and a novice. The other checks that the air sigil's first payment from an empty
 * network is spared, and that filling a weak orb at an altar ends above the orb's usual cap.
 */
package ru.talrara.progression.passive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.hollingsworth.arsnouveau.common.capability.ManaCapability;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Direction;
import net.minecraft.util.Hand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.registries.ForgeRegistries;
import wayoftime.bloodmagic.BloodMagic;

import ru.talrara.TestServer;

class MagicBridgesTest {
    /** Gives the player glory, then allocates the paths to the mechanics, as the atlas's confirm does. */
    private static void allocate(ServerPlayerEntity player, int glory, Mechanics... mechanics) {
        // Glory goes in steps of at most 250,000 per command, so 620,000 becomes 250,000, 250,000
        // and 120,000; a glory of 0 or less sends nothing.
        for (int left = glory; left > 0; left -= 250_000) TestServer.say(player, "/level test add " + Math.min(left, 250_000));
        MinecraftServer server = player.func_184102_h();
        PassiveTreeData tree = PassiveTreeData.get(server);
        for (Mechanics mechanic : mechanics) {
            // get() throws if no catalog node carries the mechanic, failing the test during setup.
            PassiveNode target = PassiveTreeCatalog.all().stream().filter(node -> node.mechanic == mechanic).findFirst().get();
            // Each later path is computed from the allocation the previous mechanic left.
            List<String> path = PassiveTreeCatalog.shortestAllocationPath(tree.allocated(player.func_110124_au()), target.id);
            // The revision is read on every pass, since each applied path moves it on.
            assertEquals(PassiveTreeData.Result.APPLIED, tree.allocatePath(server, player.func_110124_au(), path, tree.revision(player.func_110124_au())));
        }
    }

    @Test
    void arcaneResonanceRaisesArsNouveauMaximumMana() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity mage = TestServer.joinRegistered(server, "ManaMage", true);
        ServerPlayerEntity novice = TestServer.joinRegistered(server, "ManaNovice", false);
        // 13,000 glory is level 20, the same as PassiveTreeTest's hero.
        allocate(mage, 13_000, Mechanics.ARCANE_RESONANCE);
        // Ars Nouveau works the maximum out again once a second.
        TestServer.tick(server, 20);
        // The resonant mage's maximum is twice the novice's 100.
        assertEquals(200, ManaCapability.getMana(mage).orElse(null).getMaxMana());
        assertEquals(100, ManaCapability.getMana(novice).orElse(null).getMaxMana());
        server.stop();
    }

    @Test
    void bloodMagicFillTakesMoreAndAnEmptyNetworkSparesTheSigilBearerOnce() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity mage = TestServer.joinRegistered(server, "BloodMage", true);
        allocate(mage, 620_000, Mechanics.RESTORATION_SIGIL, Mechanics.ARCANE_RESONANCE);
        // The air sigil is paid from the empty network: the first payment costs no health, the second does.
        ServerWorld world = mage.func_71121_q();
        // The sigil replaces whatever is in hotbar slot 0, which is the held item.
        mage.field_71071_by.field_70462_a.set(0, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("bloodmagic", "airsigil"))));
        float health = mage.func_110143_aJ();
        mage.field_71134_c.func_187250_a(mage, world, mage.func_184614_ca(), Hand.MAIN_HAND);
        // Health is compared exactly, so the spared payment may not cost even a fraction.
        assertEquals(health, mage.func_110143_aJ());
        mage.field_71134_c.func_187250_a(mage, world, mage.func_184614_ca(), Hand.MAIN_HAND);
        assertTrue(mage.func_110143_aJ() < health);
        // The altar pours 2000 LP a use into the network, which the weak orb caps at 5000, a quarter more here.
        BlockPos altar = new BlockPos(3, 64, 3);
        // The altar is set straight into the world at 3 64 3, with no place event.
        world.func_175656_a(altar, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("bloodmagic", "altar")).func_176223_P());
        mage.field_71071_by.field_70462_a.set(0, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("bloodmagic", "weakbloodorb"))));
        // Four pours at 2000 would give 8000, over the orb's 5000; the expected 6250 is 5000
        // raised by a quarter, so the bonus lifts the cap rather than each pour.
        for (int i = 0; i < 4; i++) {
            // Each use aims at the centre of the altar's top face.
            mage.field_71134_c.func_219441_a(mage, world, mage.func_184614_ca(), Hand.MAIN_HAND,
                    new BlockRayTraceResult(new Vector3d(3.5, 64.5, 3.5), Direction.UP, altar, false));
        }
        assertEquals(6250, BloodMagic.network(mage).getCurrentEssence());
        server.stop();
    }
}
