/*
 * Shows a quest region made from a WorldEdit selection stopping spells from an Ars Nouveau spell
 * book. The cast helper puts a novice spell book in the first inventory slot, fills the caster's
 * mana to 100 and uses the held item in the air, returning the use result. The test first shows
 * that region creation needs an operator's selection, then builds one from two corners set by
 * moving the operator. It checks that a non-operator's cast inside fails while an operator's
 * succeeds, and that casts from outside break stone outside but leave stone inside the region
 * standing.
 */
package ru.talrara.questregion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hollingsworth.arsnouveau.common.capability.ManaCapability;

import org.junit.jupiter.api.Test;

import net.minecraft.block.Blocks;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.registries.ForgeRegistries;

import ru.talrara.TestServer;

class QuestRegionArsBridgeTest {
    /** A right click in the air with the spell book, its mana full. */
    static ActionResultType cast(ServerPlayerEntity player) {
        player.field_71071_by.field_70462_a.set(0, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("ars_nouveau", "novice_spell_book"))));
        // The player must carry the mana capability, since orElse(null) is dereferenced straight
        // away.
        ManaCapability.getMana(player).orElse(null).setMana(100);
        // The book is held only while hotbar slot 0 is selected, as it is for a freshly joined
        // player in these tests.
        return player.field_71134_c.func_187250_a(player, player.func_71121_q(), player.func_184614_ca(), Hand.MAIN_HAND);
    }

    @Test
    void aRegionSelectedWithWorldEditStopsSpellsCastInsideOrIntoIt() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity admin = TestServer.joinRegistered(server, "ArsWarden", true);
        ServerPlayerEntity mage = TestServer.joinRegistered(server, "ArsMage", false);
        assertTrue(TestServer.say(mage, "//pos1").contains("Unknown"), "WorldEdit's selection is for operators");
        assertTrue(TestServer.say(admin, "/questregion create arena").contains("WorldEdit"), "no selection yet");
        admin.func_70634_a(100, 64, 100);
        assertEquals("First position set to (100, 64, 100).", TestServer.say(admin, "//pos1"));
        admin.func_70634_a(110, 70, 110);
        // 847 is the selection's block count: corners 100..110, 64..70 and 100..110 span 11 × 7 ×
        // 11 blocks.
        assertEquals("Second position set to (110, 70, 110) (847).", TestServer.say(admin, "//pos2"));
        assertTrue(TestServer.say(admin, "/questregion create arena").contains("arena"));

        // The point 105, 65, 105 lies within both corners, so the mage stands inside the region.
        mage.func_70634_a(105, 65, 105);
        assertEquals(ActionResultType.FAIL, cast(mage));
        admin.func_70634_a(105, 65, 105);
        assertEquals(ActionResultType.SUCCESS, cast(admin), "operators may cast");
        // The spell breaks the block it hits outside; cast into the region from outside, it leaves it.
        ServerWorld world = mage.func_71121_q();
        // The inside stone sits at z 101, just within the region's edge at z 100. The mage later
        // stands at z 98, outside, three blocks from it.
        BlockPos outside = new BlockPos(150, 66, 152), inside = new BlockPos(105, 66, 101);
        world.func_175656_a(outside, Blocks.field_150348_b.func_176223_P());
        world.func_175656_a(inside, Blocks.field_150348_b.func_176223_P());
        mage.func_70634_a(150, 65, 150);
        assertEquals(ActionResultType.SUCCESS, cast(mage));
        assertTrue(world.func_175623_d(outside));
        mage.func_70634_a(105, 65, 98);
        assertEquals(ActionResultType.SUCCESS, cast(mage));
        assertEquals(Blocks.field_150348_b, world.func_180495_p(inside).func_177230_c());
        server.stop();
    }
}
