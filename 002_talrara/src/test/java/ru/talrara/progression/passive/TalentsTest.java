package ru.talrara.progression.passive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.block.CropsBlock;
import net.minecraft.entity.Entity;
import net.minecraft.entity.monster.ZombieEntity;
import net.minecraft.entity.passive.AnimalEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.inventory.container.ClickType;
import net.minecraft.inventory.container.Container;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.potion.EffectInstance;
import net.minecraft.potion.Effects;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.util.Direction;
import net.minecraft.util.Hand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;

import ru.talrara.TestServer;

class TalentsTest {
    /** A hero given the glory by test awards, whose client has allocated the path. */
    private static ProgressionClient hero(MinecraftServer server, String name, int glory, String... path) {
        ServerPlayerEntity player = TestServer.joinRegistered(server, name, true);
        for (int left = glory; left > 0; left -= 250_000) TestServer.say(player, "/level test add " + Math.min(250_000, left));
        ProgressionClient client = new ProgressionClient(player);
        allocate(client, path);
        // A fixed seed keeps the few percent of critical strikes the paths give out of the comparisons.
        player.func_70681_au().setSeed(7);
        return client;
    }

    private static void allocate(ProgressionClient client, String... path) {
        UUID id = client.player.func_110124_au();
        PassiveTreeData tree = PassiveTreeData.get(client.player.func_184102_h());
        String told = ProgressionClient.text(client.send(() -> ProgressionNetwork.allocatePath(tree.revision(id), List.of(path))));
        assertTrue(told.contains("Путь древа подтверждён."), told);
    }

    private static float hit(ServerPlayerEntity player, ZombieEntity zombie) {
        float before = zombie.func_110143_aJ();
        player.func_71059_n(zombie);
        return before - zombie.func_110143_aJ();
    }

    /** A hit as the client sees it: the damage dealt, and the action bar text it was sent. */
    private static String hitTold(ProgressionClient client, ZombieEntity zombie, float[] damage) {
        return ProgressionClient.text(client.send(() -> damage[0] = hit(client.player, zombie)));
    }

    private static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    /** The block set at the position and dug with the left button held: the ticks the dig took. */
    private static int dig(MinecraftServer server, ServerPlayerEntity player, BlockPos pos, Block block) {
        player.field_70170_p.func_175656_a(pos, block.func_176223_P());
        assertTrue(player.field_71134_c.startDigging(pos, Direction.UP));
        int ticks = 0;
        for (; player.field_71134_c.isDigging(); ticks++) server.tick();
        return ticks;
    }

    /** The block placed at x 4 and used: the menu it opens, with the stacks laid in its first slots. */
    private static Container use(ServerPlayerEntity player, String block, ItemStack... stacks) {
        BlockPos pos = new BlockPos(4, 0, 0);
        player.field_70170_p.func_175656_a(pos, ForgeRegistries.BLOCKS.getValue(new ResourceLocation(block)).func_176223_P());
        player.field_71134_c.func_219441_a(player, player.func_71121_q(), ItemStack.field_190927_a, Hand.MAIN_HAND,
                new BlockRayTraceResult(new Vector3d(4.5, 0.5, 0.5), Direction.UP, pos, false));
        for (int i = 0; i < stacks.length; i++) player.field_71070_bA.func_75139_a(i).func_75215_d(stacks[i]);
        return player.field_71070_bA;
    }

    /** An iron pickaxe worn by 200 and an iron ingot on an anvil, the result taken: its damage. */
    private static int repair(ServerPlayerEntity player) {
        ItemStack worn = new ItemStack(item("iron_pickaxe"));
        worn.func_196085_b(200);
        use(player, "anvil", worn, new ItemStack(Items.field_151042_j)).func_184996_a(2, 0, ClickType.PICKUP, player);
        ItemStack repaired = player.field_71071_by.func_70445_o();
        player.field_71071_by.func_70437_b(ItemStack.field_190927_a);
        return repaired.func_77952_i();
    }

    /** Gold ore smelted with coal in a furnace, the ingot shift-clicked out: the experience points it gave. */
    private static int smelt(MinecraftServer server, ServerPlayerEntity player) {
        int before = player.field_71067_cb;
        Container furnace = use(player, "furnace", new ItemStack(item("gold_ore")), new ItemStack(item("coal")));
        TestServer.tick(server, 200);
        furnace.func_184996_a(2, 0, ClickType.QUICK_MOVE, player);
        TestServer.tick(server, 1);
        return player.field_71067_cb - before;
    }

    @Test
    void craftTalentsQuickenDiggingRepairMoreOnTheAnvilAndPayMoreForTheFurnacesOutput() {
        MinecraftServer server = TestServer.start();
        // Level 75; the first cells of the craft branch carry no mechanic.
        ProgressionClient client = hero(server, "CraftAda", 615_099, "s4_n0", "s4_n1", "s4_n4");
        ServerPlayerEntity player = client.player;
        BlockPos pos = new BlockPos(0, 0, 3);
        // Stone takes 150 ticks' digging by hand, 8 with an iron pickaxe, and 7 with Right Tool's 10% more speed.
        assertEquals(150, dig(server, player, pos, Blocks.field_150348_b));
        player.field_71071_by.func_70441_a(new ItemStack(item("iron_pickaxe")));
        assertEquals(8, dig(server, player, pos, Blocks.field_150348_b));
        allocate(client, "s4_n3");
        assertEquals(7, dig(server, player, pos, Blocks.field_150348_b));

        // An ingot mends a quarter of the pickaxe's 250 for a level; with Tempering the repair is 10% more.
        player.func_82242_a(2);
        assertEquals(138, repair(player));
        allocate(client, "s4_n2", "s4_n7", "s4_n8", "s4_n11", "s4_n14", "s4_n15", "s4_n18");
        assertEquals(132, repair(player));
        assertEquals(0, player.field_71068_ca);

        // The gold ingot taken from the furnace gives its recipe's point of experience. With Smelter a second
        // point comes with it, and the craft cells' bonus of 47.5% of each point, carried over, makes a third.
        assertEquals(1, smelt(server, player));
        assertEquals(0, player.field_71071_by.func_213901_a(item("gold_ore")));
        allocate(client, "s4_n21");
        assertEquals(3, smelt(server, player));
        assertEquals(2, player.field_71071_by.func_213901_a(item("gold_ingot")));
        server.stop();
    }

    @Test
    void aClusterReachesItsStagesAsTalentsAreAllocatedAndItsCrownUnlocksTheCulminationInAHit() {
        MinecraftServer server = TestServer.start();
        // The first cluster of the Assault branch: its trigger fires on the third hit of a chain.
        // Level 37: ten skill points, enough for the whole cluster.
        ProgressionClient client = hero(server, "TalentAda", 70_000, "s0_n0", "s0_n1");
        ServerPlayerEntity player = client.player;
        ZombieEntity zombie = ProgressionClient.zombie(server, 2);
        float first = hit(player, zombie);
        assertEquals(first, hit(player, zombie), 1.0E-6);
        // Two talents: the spark stage adds 12% to the third hit.
        assertEquals(1.12, hit(player, zombie) / first, 0.005);

        // Nine talents: ascendancy, the cluster's last stage, without its crown.
        allocate(client, "s0_n4", "s0_n2", "s0_n3", "s0_n5", "s0_n6", "s0_n7", "s0_n8");
        zombie = ProgressionClient.zombie(server, 3);
        float[] damage = new float[1];
        String told = hitTold(client, zombie, damage);
        assertTrue(told.contains("Возвышение: пролом"), told);
        assertFalse(told.contains("Вершина"), told);
        // Its breach knocks the zombie back by 0.65, halved by the hit's own push of 0.4 after it, and
        // a tick on the ground leaves 0.546 of that; a plain hit leaves 0.4 * 0.546.
        assertEquals((0.65 / 2 + 0.4) * 0.546, zombie.func_213322_ci().field_72450_a, 1.0E-6);
        // Two more hits bring the cluster's steel tempo on this zombie to its steady bonus.
        hit(player, zombie);
        hit(player, zombie);

        // The tenth talent is the crown: the next hit fires the culmination, whose cooldown keeps it from the hit after.
        allocate(client, "s0_n9");
        told = hitTold(client, zombie, damage);
        float crowned = damage[0];
        assertTrue(told.contains("Вершина: Без промаха"), told);
        assertTrue(player.func_70644_a(Effects.field_76420_g));
        assertFalse(hitTold(client, zombie, damage).contains("Вершина"));
        assertEquals(1.25, crowned / damage[0], 0.015);
        server.stop();
    }

    @Test
    void theClustersOfTwoSectorsFiringTogetherWeaveTheirEffect() {
        MinecraftServer server = TestServer.start();
        // The fourth clusters of Assault and Guard at their mutation stage, joined by the bridge between the branches.
        // Level 110, where the fourth clusters open.
        ProgressionClient client = hero(server, "WeaveAda", 1_500_000,
                "s0_n0", "s0_n1", "s0_n4", "s0_n7", "s0_n8", "s0_n11", "s0_n14", "s0_n15", "s0_n18", "s0_n21", "s0_n24", "s0_n25", "s0_n28",
                "s0_n31", "s0_n30", "s0_n34", "s0_n35", "s0_n38", "s0_n39", "s1_n39", "s1_n38", "s1_n35", "s1_n34", "s1_n31", "s1_n30");
        ServerPlayerEntity player = client.player;
        ZombieEntity zombie = ProgressionClient.zombie(server, 2);
        float[] damage = new float[1];
        assertFalse(hitTold(client, zombie, damage).contains("Сплетение"));
        float unprovoked = damage[0];
        // Both clusters answer a hit taken: the counter-offensive weave turns the next blow into a reply
        // stronger by its power, 0.10 + 35% of the two clusters' 0.54 each.
        player.func_70097_a(new EntityDamageSource("mob", zombie), 2.0F);
        assertFalse(player.func_70644_a(Effects.field_76429_m));
        String told = hitTold(client, zombie, damage);
        assertTrue(told.contains("Сплетение: Контрнаступление"), told);
        assertTrue(player.func_70644_a(Effects.field_76429_m));
        assertTrue(damage[0] > unprovoked * 1.478, damage[0] + " " + unprovoked);
        server.stop();
    }

    @Test
    void husbandryGivesBackSomeOfTheWheatThatCowsBredByHandAte() {
        MinecraftServer server = TestServer.start();
        // Level 36: the settlement path to its husbandry talent.
        ProgressionClient client = hero(server, "HerdAda", 63_256, "s6_n0", "s6_n1", "s6_n4", "s6_n7", "s6_n8", "s6_n11", "s6_n14", "s6_n15", "s6_n16");
        ServerPlayerEntity player = client.player;
        player.field_71071_by.func_70441_a(new ItemStack(Items.field_151015_O, 40));
        // Each pair of cows fed wheat breeds a calf after three seconds together; now and then the talent gives one wheat back.
        int pairs = 0;
        while (player.func_184614_ca().func_190916_E() == 40 - 2 * pairs && pairs < 15) {
            for (int x = 2; x <= 3; x++) {
                Entity cow = ForgeRegistries.ENTITIES.getValue(new ResourceLocation("cow")).func_200721_a(player.func_71121_q());
                cow.func_70107_b(x, 0, 3);
                player.func_71121_q().func_217376_c(cow);
                player.func_190775_a(cow, Hand.MAIN_HAND);
            }
            pairs++;
            TestServer.tick(server, 61);
        }
        assertEquals(40 - 2 * pairs + 1, player.func_184614_ca().func_190916_E());
        assertEquals(pairs, player.func_71121_q().func_175647_a(AnimalEntity.class, player.func_174813_aQ().func_186662_g(8), AnimalEntity::func_70631_g_).size());
        server.stop();
    }

    @Test
    void aSwordHitPushesAndWearsTheCraftClusterMendsItAndKillsGiveExperienceWithTheBranchBonus() {
        MinecraftServer server = TestServer.start();
        // Level 40 and the Craft branch up to its price-of-knowledge keystone: four talents bring the
        // first cluster to its mechanism stage, which mends the held weapon on a chain's third hit.
        ProgressionClient client = hero(server, "CraftAda", 85_000, "s4_n0", "s4_n1", "s4_n4", "s4_n7", "s4_n8");
        ServerPlayerEntity player = client.player;
        player.field_71071_by.func_70441_a(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("iron_sword"))));
        ZombieEntity zombie = ProgressionClient.zombie(server, 2);
        hit(player, zombie);
        TestServer.tick(server, 10);
        assertTrue(zombie.func_226277_ct_() > 2.5, "pushed to " + zombie.func_213303_ch());
        assertEquals(1, player.func_184614_ca().func_77952_i());
        hit(player, zombie);
        assertEquals(2, player.func_184614_ca().func_77952_i());
        // The chain's third hit: the cluster mends one point as the sword wears one.
        hit(player, zombie);
        assertEquals(2, player.func_184614_ca().func_77952_i());
        // A blow the worn chestplate's armour takes wears it by a quarter of the damage.
        player.setEquipment(EquipmentSlotType.CHEST, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("relda", "redplate_chestplate"))));
        player.func_70097_a(new EntityDamageSource("mob", zombie), 12.0F);
        assertEquals(3, player.func_184582_a(EquipmentSlotType.CHEST).func_77952_i());

        // Each zombie's 5 experience comes as orbs of 3, 1 and 1, which fly to the player. The
        // branch's 16.5% more vanilla experience carries its fractions over until the second zombie's
        // 3 becomes 4, which the keystone's quarter more makes 5: 12 points instead of 10.
        while (zombie.func_70089_S()) hit(player, zombie);
        TestServer.tick(server, 10);
        assertEquals(5, player.field_71067_cb);
        zombie = ProgressionClient.zombie(server, 2);
        while (zombie.func_70089_S()) hit(player, zombie);
        TestServer.tick(server, 10);
        assertEquals(12, player.field_71067_cb);
        assertEquals(1, player.field_71068_ca);
        server.stop();
    }

    @Test
    void settlementTalentsActOnMiningFarmingCraftingAndTheHomeArea() throws InterruptedException {
        MinecraftServer server = TestServer.start();
        // Level 155 opens the fifth clusters: the whole upkeep branch, five mining talents with the
        // hearthbound one among them, then through building and the hearth to one harvest talent.
        ProgressionClient client = hero(server, "HomeAda", 2_750_000,
                "s6_n0", "s6_n1", "s6_n4", "s6_n2", "s6_n3", "s6_n5", "s6_n6", "s6_n7", "s6_n8", "s6_n9",
                "s6_n11", "s6_n14", "s6_n13", "s6_n15", "s6_n18", "s6_n21", "s6_n24", "s6_n25", "s6_n28",
                "s6_n31", "s6_n34", "s6_n35", "s6_n38", "s6_n41");
        ServerPlayerEntity player = client.player;
        player.func_70634_a(1000, 64, 1000);
        client.say("/clan create Homesteaders");
        client.say("/clan claim");
        assertTrue(client.say("/clan sethome").contains("Дом клана установлен."));
        Item ironAxe = ForgeRegistries.ITEMS.getValue(new ResourceLocation("iron_axe"));
        ItemStack axe = new ItemStack(ironAxe);
        axe.func_196085_b(100);
        player.field_71071_by.func_70441_a(axe);
        BlockPos pos = new BlockPos(1003, 64, 1003);

        // Farming: ripe wheat harvested by hand now and then yields one more; every twelfth work action
        // (a meal and crafting a tool count as one each) mends the most worn tool by one.
        BlockState ripe = Blocks.field_150464_aj.func_176223_P().func_206870_a(CropsBlock.field_176488_a, 7);
        player.field_71071_by.func_70441_a(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("bread")), 2));
        player.func_71024_bL().setFoodLevel(10);
        for (int action = 1; action <= 12; action++) {
            Thread.sleep(90);
            if (action == 12) {
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, new ItemStack(ironAxe), null));
            } else if (action == 11) {
                // The bread is eaten: used from the hand, which takes 32 ticks.
                player.field_71071_by.field_70461_c = 1;
                player.field_71134_c.func_187250_a(player, player.func_71121_q(), player.func_184614_ca(), Hand.MAIN_HAND);
                TestServer.tick(server, 32);
                assertEquals(1, player.func_184614_ca().func_190916_E());
                assertEquals(15, player.func_71024_bL().func_75116_a());
                player.field_71071_by.field_70461_c = 0;
            } else {
                player.field_70170_p.func_175656_a(pos, ripe);
                player.field_71134_c.func_180237_b(pos);
            }
            assertEquals(action == 12 ? 99 : 100, player.func_184614_ca().func_77952_i());
        }
        int wheat = 0;
        for (ItemStack stack : player.field_71071_by.field_70462_a) if (stack.func_77973_b() == Items.field_151015_O) wheat += stack.func_190916_E();
        assertTrue(wheat > 0);

        // Mining: a work block breaks faster by 16% of the mining branch's power, 0.36 for five talents:
        // basalt, 7 ticks' digging with an iron pickaxe, takes 6.
        player.field_71071_by.field_70462_a.set(8, new ItemStack(item("iron_pickaxe")));
        player.field_71071_by.field_70461_c = 8;
        assertEquals(6, dig(server, player, pos, Blocks.field_235337_cO_));
        player.field_71071_by.field_70461_c = 0;

        // The home area: after some work the hearth clears weakness at home, not away from it.
        player.func_195064_c(new EffectInstance(Effects.field_76437_t, 2000, 0));
        TestServer.tick(server, 100);
        assertFalse(player.func_70644_a(Effects.field_76437_t));
        player.func_70634_a(1300, 64, 1000);
        player.func_195064_c(new EffectInstance(Effects.field_76437_t, 2000, 0));
        TestServer.tick(server, 100);
        assertTrue(player.func_70644_a(Effects.field_76437_t));
        server.stop();
    }
}
