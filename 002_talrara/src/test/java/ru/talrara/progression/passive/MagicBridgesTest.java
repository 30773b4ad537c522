package ru.talrara.progression.passive;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.hollingsworth.arsnouveau.api.event.MaxManaCalcEvent;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.common.MinecraftForge;
import wayoftime.bloodmagic.core.data.SoulNetwork;
import wayoftime.bloodmagic.core.data.SoulTicket;
import wayoftime.bloodmagic.event.SoulNetworkEvent;

import ru.talrara.TestServer;

class MagicBridgesTest {
    /** Gives the player glory, then allocates the paths to the mechanics, as the atlas's confirm does. */
    private static void allocate(ServerPlayerEntity player, int glory, Mechanics... mechanics) {
        for (int left = glory; left > 0; left -= 250_000) TestServer.say(player, "/level test add " + Math.min(left, 250_000));
        MinecraftServer server = player.func_184102_h();
        PassiveTreeData tree = PassiveTreeData.get(server);
        for (Mechanics mechanic : mechanics) {
            PassiveNode target = PassiveTreeCatalog.all().stream().filter(node -> node.mechanic == mechanic).findFirst().get();
            List<String> path = PassiveTreeCatalog.shortestAllocationPath(tree.allocated(player.func_110124_au()), target.id);
            assertEquals(PassiveTreeData.Result.APPLIED, tree.allocatePath(server, player.func_110124_au(), path, tree.revision(player.func_110124_au())));
        }
    }

    @Test
    void arcaneResonanceRaisesArsNouveauMaximumMana() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity mage = TestServer.joinRegistered(server, "ManaMage", true);
        ServerPlayerEntity novice = TestServer.joinRegistered(server, "ManaNovice", false);
        allocate(mage, 13_000, Mechanics.ARCANE_RESONANCE);
        MaxManaCalcEvent event = new MaxManaCalcEvent(mage, 100);
        MinecraftForge.EVENT_BUS.post(event);
        assertEquals(200, event.getMax());
        MaxManaCalcEvent plain = new MaxManaCalcEvent(novice, 100);
        MinecraftForge.EVENT_BUS.post(plain);
        assertEquals(100, plain.getMax());
        server.stop();
    }

    @Test
    void bloodMagicFillTakesMoreAndAnEmptyNetworkSparesTheSigilBearerOnce() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity mage = TestServer.joinRegistered(server, "BloodMage", true);
        allocate(mage, 620_000, Mechanics.RESTORATION_SIGIL, Mechanics.ARCANE_RESONANCE);
        SoulNetwork network = new SoulNetwork(mage);
        SoulNetworkEvent.Fill fill = new SoulNetworkEvent.Fill(network, new SoulTicket(new StringTextComponent("altar"), 100), 1000);
        MinecraftForge.EVENT_BUS.post(fill);
        assertEquals(1250, fill.getMaximum());
        SoulNetworkEvent.Syphon.User first = new SoulNetworkEvent.Syphon.User(network, new SoulTicket(new StringTextComponent("sigil"), 50), mage);
        first.setShouldDamage(true);
        MinecraftForge.EVENT_BUS.post(first);
        SoulNetworkEvent.Syphon.User second = new SoulNetworkEvent.Syphon.User(network, new SoulTicket(new StringTextComponent("sigil"), 50), mage);
        second.setShouldDamage(true);
        MinecraftForge.EVENT_BUS.post(second);
        assertEquals(List.of(false, true), List.of(first.shouldDamage(), second.shouldDamage()));
        server.stop();
    }
}
