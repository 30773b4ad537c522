/*
 * Runs whole dungeon attempts end to end. An admin publishes a slot, a two-player clan party takes
 * a contract at the admin, uses it, waits out the warmup and is moved into the slot. publish(),
 * party(), use() and awaitStart() must run in that order, because a contract needs a published
 * slot and starting needs a claimed contract in hand. CHEST and WALL are positions that publish()
 * fills and the tests read back. The first test ends a run with a boss kill and checks loot,
 * protections and rewards; the second fails a run by deaths after a restart and checks spectating
 * and what players get back.
 */
package ru.talrara.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import com.hollingsworth.arsnouveau.common.capability.ManaCapability;

import org.junit.jupiter.api.Test;

import net.minecraft.block.Blocks;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.item.ExperienceOrbEntity;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.container.ClickType;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Direction;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.util.Hand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.GameType;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.registries.ForgeRegistries;

import ru.talrara.TestServer;
import ru.talrara.item.DungeonContractItem;
import ru.talrara.progress.PlayerProgressData;

class DungeonRunTest {
    /**
     * CHEST is registered by chest add while the admin stands at 0.5 61 0.5, three blocks to its
     * south, and WALL is a captured block that a running slot must protect.
     */
    private static final BlockPos CHEST = new BlockPos(0, 62, 3);
    private static final BlockPos WALL = new BlockPos(-2, 61, -2);

    /** An admin builds, snapshots and publishes a slot (-6 60 -6 .. 6 70 6) with one loot chest of the tier. */
    private static void publish(MinecraftServer server, ServerPlayerEntity admin, String id, String tier) {
        TestServer.say(admin, "/dungeon admin dimension enter");
        ServerWorld dungeons = admin.func_71121_q();
        admin.func_70634_a(0.5, 61, 0.5);
        // The selection of -6..6 in x and z and 60..70 in y is the box that inSlot() tests
        // against.
        DungeonAdminTest.select(admin, -6, 60, -6, 6, 70, 6);
        TestServer.say(admin, "/dungeon admin create " + id);
        TestServer.say(admin, "/dungeon admin set " + id + " entry");
        TestServer.say(admin, "/dungeon admin set " + id + " loottier " + tier);
        TestServer.say(admin, "/dungeon admin set " + id + " grantseal " + id + "_seal");
        dungeons.func_175656_a(CHEST, Blocks.field_150486_ae.func_176223_P());
        // Both blocks are set before the snapshot, so they are part of the template that a run
        // restores.
        dungeons.func_175656_a(WALL, Blocks.field_196696_di.func_176223_P());
        TestServer.say(admin, "/dungeon admin chest add " + id);
        // The spectator point is taken at 3.5 61 3.5, where the second test later expects a
        // confined spectator to be put back.
        admin.func_70634_a(3.5, 61, 3.5);
        TestServer.say(admin, "/dungeon admin set " + id + " spectator");
        // publish needs the saved template, so the snapshot reply is waited for first.
        DungeonAdminTest.sayUntil(server, admin, "/dungeon admin snapshot " + id, "сохранён");
        assertTrue(TestServer.say(admin, "/dungeon admin publish " + id).contains("опубликован"));
        TestServer.say(admin, "/dungeon admin dimension leave");
    }

    /** The leader and a clanmate form a party at the quester (the admin), who issues the contract; the leader claims it from /rewards. */
    private static ServerPlayerEntity[] party(MinecraftServer server, ServerPlayerEntity admin, String leaderName, String mateName, String id) {
        ServerPlayerEntity leader = TestServer.joinRegistered(server, leaderName, false);
        ServerPlayerEntity mate = TestServer.joinRegistered(server, mateName, false);
        TestServer.say(leader, "/clan create " + leaderName + "s");
        TestServer.say(leader, "/clan invite " + mateName);
        TestServer.say(mate, "/clan accept");
        TestServer.say(leader, "/dungeon invite " + mateName);
        TestServer.say(mate, "/dungeon accept " + leaderName);
        // The admin acts as the quester, and the leader's x of 10.5 here is where the first test
        // expects it to be returned after success.
        admin.func_70634_a(10.5, 64, 11.5);
        leader.func_70634_a(10.5, 64, 10.5);
        mate.func_70634_a(11.5, 64, 10.5);
        assertTrue(TestServer.say(admin, "/dungeon admin issue " + leaderName + " " + id).contains("выдан"));
        TestServer.say(leader, "/rewards");
        // Clicking slot 0 of the rewards menu claims the contract, which the next check expects to
        // find in the leader's main hand.
        leader.field_71070_bA.func_184996_a(0, 0, ClickType.PICKUP, leader);
        assertNotNull(DungeonContractItem.contractId(leader.func_184614_ca()));
        return new ServerPlayerEntity[]{leader, mate};
    }

    /** Right-click with the held contract, as the game does. */
    private static String use(ServerPlayerEntity player) {
        int before = player.field_71135_a.getSentPackets().size();
        // The use goes through the server-side interaction path, so the held contract's use
        // handler runs as it would for a real right-click.
        player.field_71134_c.func_187250_a(player, player.func_71121_q(), player.func_184614_ca(), Hand.MAIN_HAND);
        return TestServer.textSince(player, before);
    }

    /** Ticks in real time through the ten-second warmup until the leader is in the dungeons. */
    private static void awaitStart(MinecraftServer server, ServerPlayerEntity leader) throws InterruptedException {
        // 300 rounds of one tick and a 50 ms sleep allow about 15 seconds of real time for the
        // ten-second warmup.
        for (int i = 0; i < 300 && !leader.func_71121_q().func_234923_W_().equals(DungeonDimension.KEY); i++) {
            server.tick();
            Thread.sleep(50);
        }
        assertEquals(DungeonDimension.KEY, leader.func_71121_q().func_234923_W_());
    }

    private static boolean inSlot(ServerPlayerEntity player) {
        // The slot spans x and z -6..6, whose centre is 0.5, so 6.5 on either side covers -6 to 7.
        // The y range of 60 to 71 includes the top block row at 70.
        return player.func_71121_q().func_234923_W_().equals(DungeonDimension.KEY)
                && Math.abs(player.func_226277_ct_() - 0.5) <= 6.5 && Math.abs(player.func_226281_cx_() - 0.5) <= 6.5
                && player.func_226278_cu_() >= 60 && player.func_226278_cu_() <= 71;
    }

    @Test
    void aBossKillEndsTheRunInSuccessAndPaysTheParty() throws Exception {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity admin = TestServer.joinRegistered(server, "BarrowAdmin", true);
        // The loot file is written with its default tiers; a tier added to it is read back by reloadloot.
        Path loot = TestServer.gameDir().resolve("config/talrara-dungeon-loot.json");
        // The defaults must already exist here because the server wrote them on start.
        String defaults = Files.readString(loot);
        assertTrue(defaults.contains("\"minecraft:bread\"") && defaults.contains("\"talrara:raf_coin\""), defaults);
        // The new barrow tier is spliced in ahead of the existing tiers with min and max both 2,
        // so every chest stack below must be exactly two emeralds.
        Files.writeString(loot, defaults.replaceFirst("\"tiers\": \\{",
                "\"tiers\": {\"barrow\": [{\"item\": \"minecraft:emerald\", \"min\": 2, \"max\": 2, \"weight\": 1}],"));
        assertTrue(TestServer.say(admin, "/dungeon admin reloadloot").contains("перечитан"));
        publish(server, admin, "barrow", "barrow");
        ServerWorld dungeons = DungeonDimension.world(server);
        LivingEntity boss = (LivingEntity) ForgeRegistries.ENTITIES.getValue(new ResourceLocation("zombie")).func_200721_a(dungeons);
        boss.func_70107_b(2.5, 61, -2.5);
        dungeons.func_217376_c(boss);
        // Binding the spawned zombie's UUID as the slot's boss is what lets its death end the run.
        assertTrue(TestServer.say(admin, "/dungeon admin boss barrow " + boss.func_110124_au()).contains("Босс привязан"));
        // The boss's max health is recorded before the run so that scaling can be shown to raise
        // it once the party is inside.
        float bossHealth = boss.func_110138_aP();

        ServerPlayerEntity[] party = party(server, admin, "BarrowLead", "BarrowMate", "barrow");
        ServerPlayerEntity leader = party[0], mate = party[1];
        assertTrue(use(leader).contains("Подготовка к походу началась"));
        awaitStart(server, leader);
        assertTrue(inSlot(leader) && inSlot(mate));
        // textSince from 0 reads everything the mate has ever received, so the start message may
        // have come at any point.
        assertTrue(TestServer.textSince(mate, 0).contains("Поход начался"));

        // The loot chest is filled from its tier, every stack marked with the run; mobs are scaled to the party.
        IInventory chest = (IInventory) dungeons.func_175625_s(CHEST);
        // first keeps the index of the first non-empty chest slot, so that stack can be picked up
        // through the menu.
        int stacks = 0, first = -1;
        for (int slot = 0; slot < chest.func_70302_i_(); slot++) {
            ItemStack stack = chest.func_70301_a(slot);
            if (stack.func_190926_b()) continue;
            if (stacks++ == 0) first = slot;
            assertEquals(new ResourceLocation("emerald"), stack.func_77973_b().getRegistryName());
            assertEquals(2, stack.func_190916_E());
            assertTrue(DungeonLootConfig.hasRunMarker(stack));
        }
        assertTrue(stacks >= 1);
        // The leader opens the chest and takes its first stack into the second hotbar slot (menu slot 55).
        leader.field_71134_c.func_219441_a(leader, dungeons, ItemStack.field_190927_a, Hand.MAIN_HAND,
                new BlockRayTraceResult(new Vector3d(0.5, 62.5, 3.5), Direction.UP, CHEST, false));
        leader.field_71070_bA.func_184996_a(first, 0, ClickType.PICKUP, leader);
        // With 27 chest slots followed by 27 main-inventory slots, the hotbar starts at menu slot
        // 54, so 55 is hotbar slot 1.
        leader.field_71070_bA.func_184996_a(55, 0, ClickType.PICKUP, leader);
        // The run's loot can't be thrown: the drop key leaves it in the hand.
        leader.field_71071_by.field_70461_c = 1;
        // drop(true) asks to throw the whole stack; a false result and a count still at 2 show
        // that the drop was refused.
        assertFalse(leader.drop(true));
        assertEquals(2, leader.func_184614_ca().func_190916_E());
        leader.field_71071_by.field_70461_c = 0;
        assertTrue(boss.func_110138_aP() > bossHealth);
        LivingEntity mob = (LivingEntity) ForgeRegistries.ENTITIES.getValue(new ResourceLocation("zombie")).func_200721_a(dungeons);
        mob.func_70107_b(-3.5, 61, 3.5);
        dungeons.func_217376_c(mob);
        // A zombie spawned after the start is scaled too, and its max health is compared with the
        // boss zombie's value from before the run.
        assertTrue(mob.func_110138_aP() > bossHealth);

        // Inside the slot breaking (also by a spell), placing and fighting each other are refused; a member who leaves is pulled back.
        assertFalse(mate.field_71134_c.func_180237_b(WALL));
        assertEquals(Blocks.field_196696_di, dungeons.func_180495_p(WALL).func_177230_c());
        mate.field_71071_by.field_70462_a.set(0, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("ars_nouveau", "novice_spell_book"))));
        // With 100 mana set, the spell book has mana to cast, so the FAIL result below comes from
        // the slot's protection.
        ManaCapability.getMana(mate).orElse(null).setMana(100);
        assertEquals(ActionResultType.FAIL, mate.field_71134_c.func_187250_a(mate, dungeons, mate.func_184614_ca(), Hand.MAIN_HAND));
        float health = leader.func_110143_aJ();
        // A hit from the mate leaves the leader's health unchanged.
        mate.func_71059_n(leader);
        assertEquals(health, leader.func_110143_aJ());
        // The mate is moved to 40.5 61 40.5, well outside the slot, and five ticks later it must
        // be back inside.
        mate.func_70634_a(40.5, 61, 40.5);
        TestServer.tick(server, 5);
        assertTrue(inSlot(mate));

        // 10,000 damage from a player source kills the bound boss in one hit, which ends the run.
        boss.func_70097_a(new EntityDamageSource("player", leader), 10_000F);
        assertTrue(TestServer.textSince(leader, 0).contains("Босс повержен. Награда начислена"));
        for (ServerPlayerEntity member : party) {
            // Each member is sent back to the overworld with some Glory and the barrow_seal that
            // the slot grants.
            assertEquals(server.func_241755_D_(), member.func_71121_q());
            assertTrue(PlayerProgressData.get(server).getGlory(member.func_110124_au()) > 0);
            assertTrue(DungeonData.get(server).hasSeal(member.func_110124_au(), "barrow_seal"));
        }
        // The leader is returned to x = 10.5, where it stood at the quester when the contract was
        // issued.
        assertEquals(10.5, leader.func_226277_ct_());
        // The success keeps the loot taken, its run marker gone.
        ItemStack kept = leader.field_71071_by.func_70301_a(1);
        assertEquals(new ResourceLocation("emerald"), kept.func_77973_b().getRegistryName());
        assertFalse(DungeonLootConfig.hasRunMarker(kept));
        // The successful run uses up the contract, so the main hand no longer holds one.
        assertNull(DungeonContractItem.contractId(leader.func_184614_ca()));
        // A new contract for barrow is refused while the slot is being restored after the run.
        assertTrue(TestServer.say(admin, "/dungeon admin issue BarrowLead barrow").contains("восстанавлива"));
        server.stop();
    }

    @Test
    void theLastDeathFailsTheRunDeadMembersWatchInsideTheSavedBoxAndOwnItemsComeBack() throws Exception {
        // The slot is read back from the saved world data of an earlier start.
        File runDir = TestServer.gameDir().resolve("catacomb").toFile();
        MinecraftServer first = TestServer.start(runDir);
        publish(first, TestServer.joinRegistered(first, "CatacombAdmin", true), "catacomb", "common");
        first.stop();
        MinecraftServer server = TestServer.start(runDir);
        // The admin already registered during the first start, so only /login is needed now.
        ServerPlayerEntity admin = TestServer.join(server, "CatacombAdmin", true);
        TestServer.say(admin, "/login " + TestServer.PASSWORD);
        // The stand-in keeps no blocks across a restart: the slot is rebuilt from its template.
        DungeonAdminTest.sayUntil(server, admin, "/dungeon admin restore catacomb", "восстановлен");
        ServerPlayerEntity[] party = party(server, admin, "CatacombLead", "CatacombMate", "catacomb");
        ServerPlayerEntity leader = party[0], mate = party[1];
        // Three items of the leader's own go in before the run, so their return can be checked
        // after it fails.
        leader.field_71071_by.func_70441_a(new ItemStack(Items.field_151042_j, 3));

        // Moving during the warmup cancels it; the contract stays usable.
        use(leader);
        // Moving from 10.5 to 13.5 leaves the waiting spot, which cancels the warmup within five
        // ticks. The leader stays at 13.5 for the second use, so that is where it respawns.
        leader.func_70634_a(13.5, 64, 10.5);
        TestServer.tick(server, 5);
        assertTrue(TestServer.textSince(leader, 0).contains("Подготовка отменена: вы покинули точку ожидания."));
        assertTrue(use(leader).contains("Подготовка к походу началась"));
        awaitStart(server, leader);

        // The leader takes loot; the mate dies, respawns and is confined as a spectator in the slot.
        ServerWorld dungeons = DungeonDimension.world(server);
        IInventory chest = (IInventory) dungeons.func_175625_s(CHEST);
        for (int slot = 0; slot < chest.func_70302_i_(); slot++) {
            // Each non-empty chest stack is moved into the leader's inventory, so these run-marked
            // items must be absent from what it gets back.
            if (!chest.func_70301_a(slot).func_190926_b()) leader.field_71071_by.func_70441_a(chest.func_70304_b(slot));
        }
        mate.func_70097_a(DamageSource.field_76379_h, 1000F);
        // Respawning returns a new player object, and the test uses that object as the spectator
        // from here on.
        ServerPlayerEntity spectator = server.func_184103_al().func_232644_a_(mate, false);
        TestServer.tick(server, 1);
        assertEquals(GameType.SPECTATOR, spectator.field_71134_c.func_73081_b());
        assertTrue(inSlot(spectator));
        // The spectator is moved 60 blocks out, and within one tick it is returned to the
        // spectator point at x = 3.5.
        spectator.func_70634_a(60.5, 61, 60.5);
        TestServer.tick(server, 1);
        assertEquals(3.5, spectator.func_226277_ct_());
        assertTrue(inSlot(spectator));

        // The experience comes back with the snapshot, so none is dropped as orbs.
        leader.func_82242_a(5);
        // This is the death of the last living member, which fails the run.
        leader.func_70097_a(DamageSource.field_76379_h, 1000F);
        assertTrue(TestServer.textSince(leader, 0).contains("Вся группа погибла. Попытка завершена."));
        // The box from -6 to 7 and from 60 to 71 covers the slot, and no item or experience orb
        // may lie in it after the wipe.
        assertTrue(dungeons.func_175647_a(ItemEntity.class, new AxisAlignedBB(-6, 60, -6, 7, 71, 7), null).isEmpty());
        assertTrue(dungeons.func_175647_a(ExperienceOrbEntity.class, new AxisAlignedBB(-6, 60, -6, 7, 71, 7), null).isEmpty());
        ServerPlayerEntity back = server.func_184103_al().func_232644_a_(leader, false);
        assertEquals(server.func_241755_D_(), back.func_71121_q());
        // The leader comes back at x = 13.5, the spot where it waited when the second use began.
        assertEquals(13.5, back.func_226277_ct_());
        assertEquals(3, back.field_71071_by.func_213901_a(Items.field_151042_j));
        assertEquals(5, back.field_71068_ca);
        // Every slot of the returned inventory is checked, so no run-marked loot and no contract
        // survive the failure.
        for (int slot = 0; slot < back.field_71071_by.func_70302_i_(); slot++) {
            ItemStack stack = back.field_71071_by.func_70301_a(slot);
            assertFalse(DungeonLootConfig.hasRunMarker(stack) || DungeonContractItem.contractId(stack) != null, stack.toString());
        }
        // Once the run has ended, the spectator is no longer confined and is back in the overworld
        // in survival mode.
        assertEquals(server.func_241755_D_(), spectator.func_71121_q());
        assertEquals(GameType.SURVIVAL, spectator.field_71134_c.func_73081_b());
        server.stop();
    }
}
