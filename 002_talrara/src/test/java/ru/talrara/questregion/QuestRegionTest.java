/*
 * Checks quest regions end to end on a started test server. An operator's WorldEdit selection
 * becomes a region through /questregion create, and list is checked for both an operator and a
 * non-operator. attempt then measures each rule: it replays every protected action as visitor,
 * with other as the PvP target, and returns a map from each Rule to whether that action went
 * through. Rules start denied and are allowed one per round, so each flag command adds exactly one
 * true entry to the expected map. Any rule that leaks, or that blocks the wrong action, then shows
 * up as a mismatch. The test ends with rejected flag input and deletion.
 */
package ru.talrara.questregion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.hollingsworth.arsnouveau.api.event.SpellCastEvent;
import com.hollingsworth.arsnouveau.api.spell.Spell;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.forge.ForgeAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ActionResultType;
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

class QuestRegionTest {
    @Test
    void aRegionFromASelectionRefusesEachDeniedRuleAndPassesEachAllowedOne() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity admin = TestServer.joinRegistered(server, "ShrineKeeper", true);
        ServerPlayerEntity visitor = TestServer.joinRegistered(server, "ShrineVisitor", false);
        ServerPlayerEntity other = TestServer.joinRegistered(server, "ShrinePilgrim", false);
        ServerWorld world = server.func_241755_D_();
        // The corners are (110, 70, 110) and (100, 60, 100). A WorldEdit cuboid spans both corners
        // in either order, so the region covers x and z from 100 to 110 and y from 60 to 70, and
        // every position that attempt touches lies inside it.
        WorldEdit.getInstance().getSessionManager().get(ForgeAdapter.adaptPlayer(admin)).setSelection(
                new CuboidRegion(ForgeAdapter.adapt(world), BlockVector3.at(110, 70, 110), BlockVector3.at(100, 60, 100)));
        // The name is typed as Shrine but the reply says shrine, and every later command uses the
        // lower-case form.
        assertTrue(TestServer.say(admin, "/questregion create Shrine").contains("Квест-регион shrine создан"));
        assertTrue(TestServer.say(admin, "/questregion list").contains("shrine[minecraft:overworld]"));
        // visitor was joined with false where admin got true, and for visitor the list subcommand
        // is answered as an unknown command rather than refused.
        assertTrue(TestServer.say(visitor, "/questregion list").contains("Unknown or incomplete command"));

        visitor.func_70634_a(105.5, 61, 105.5);
        other.func_70634_a(106.5, 61, 105.5);
        // Every rule starts denied; allowing them one by one lets exactly the allowed ones through.
        Map<QuestRegion.Rule, Boolean> expected = new EnumMap<>(QuestRegion.Rule.class);
        for (QuestRegion.Rule rule : QuestRegion.Rule.values()) expected.put(rule, false);
        assertEquals(expected, attempt(visitor, other));
        // The command word is the enum constant in lower case, so BLOCK_USE is typed as block_use.
        // Renaming a constant changes the command the test sends, and the rule name labels any
        // failing round.
        for (QuestRegion.Rule rule : QuestRegion.Rule.values()) {
            assertTrue(TestServer.say(admin, "/questregion flag shrine " + rule.name().toLowerCase() + " allow").contains(" = allow."));
            expected.put(rule, true);
            assertEquals(expected, attempt(visitor, other), rule.name());
        }

        // flood is not a Rule constant, and maybe is neither allow nor deny; each gets its own
        // error reply.
        assertTrue(TestServer.say(admin, "/questregion flag shrine flood deny").contains("Неизвестное правило"));
        assertTrue(TestServer.say(admin, "/questregion flag shrine fire maybe").contains("allow или deny"));
        assertTrue(TestServer.say(admin, "/questregion delete shrine").contains("Квест-регион shrine удалён"));
        assertTrue(TestServer.say(admin, "/questregion list").contains("Квест-регионов нет"));
        server.stop();
    }

    /** Tries each protected action inside the region as the game would and tells which went through. */
    private static Map<QuestRegion.Rule, Boolean> attempt(ServerPlayerEntity player, ServerPlayerEntity other) {
        ServerWorld world = player.func_71121_q();
        Map<QuestRegion.Rule, Boolean> passed = new EnumMap<>(QuestRegion.Rule.class);
        // attempt runs once per round, so the stone is written at this position again on every
        // call, and BREAK is taken from the boolean the break call returns.
        BlockPos stone = new BlockPos(104, 61, 104);
        world.func_175656_a(stone, Blocks.field_150348_b.func_176223_P());
        passed.put(QuestRegion.Rule.BREAK, player.field_71134_c.func_180237_b(stone));
        passed.put(QuestRegion.Rule.PLACE, !place(player, new BlockPos(104, 62, 104), Blocks.field_150348_b.func_176223_P()));
        BlockPos used = new BlockPos(103, 61, 103);
        ActionResultType use = player.field_71134_c.func_219441_a(player, world, player.func_184614_ca(), Hand.MAIN_HAND,
                new BlockRayTraceResult(new Vector3d(103.5, 61.5, 103.5), Direction.UP, used, false));
        // Any result other than FAIL counts as passed, so both PASS and SUCCESS mean the use was
        // let through.
        passed.put(QuestRegion.Rule.BLOCK_USE, use != ActionResultType.FAIL);
        LivingEntity zombie = (LivingEntity) ForgeRegistries.ENTITIES.getValue(new ResourceLocation("zombie")).func_200721_a(world);
        zombie.func_70107_b(103.5, 61, 106.5);
        world.func_217376_c(zombie);
        passed.put(QuestRegion.Rule.ENTITY_USE, player.func_190775_a(zombie, Hand.MAIN_HAND) != ActionResultType.FAIL);
        // post returns true when a listener cancelled the event. An empty Spell is enough because
        // only the cancellation is read.
        passed.put(QuestRegion.Rule.SPELLS, !MinecraftForge.EVENT_BUS.post(new SpellCastEvent(player, new Spell(List.of()))));
        // MOB_DAMAGE and PVP both compare the value kept in health before and after the attack,
        // and any drop counts as passed.
        float health = zombie.func_110143_aJ();
        player.func_71059_n(zombie);
        passed.put(QuestRegion.Rule.MOB_DAMAGE, zombie.func_110143_aJ() < health);
        health = other.func_110143_aJ();
        player.func_71059_n(other);
        passed.put(QuestRegion.Rule.PVP, other.func_110143_aJ() < health);
        // The block sits at the centre of a strength-1 explosion with a null source, so EXPLOSIONS
        // is tested apart from any player.
        BlockPos blasted = new BlockPos(108, 61, 108);
        world.func_175656_a(blasted, Blocks.field_150348_b.func_176223_P());
        world.createExplosion(null, 108.5, 61.5, 108.5, 1.0F);
        passed.put(QuestRegion.Rule.EXPLOSIONS, world.func_175623_d(blasted));
        passed.put(QuestRegion.Rule.FIRE, !place(player, new BlockPos(105, 62, 106), Blocks.field_150480_ab.func_176223_P()));
        return passed;
    }

    /** A block placed as the game places it: Forge's place event first; true when it was refused. */
    private static boolean place(Entity player, BlockPos pos, BlockState state) {
        ServerWorld world = (ServerWorld) player.field_70170_p;
        // Only the Forge event is posted and the world is not changed, so PLACE and FIRE rounds
        // leave their target positions as they were for the next call.
        return MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(world, pos, state, world.func_180495_p(pos.func_177977_b()), player));
    }
}
