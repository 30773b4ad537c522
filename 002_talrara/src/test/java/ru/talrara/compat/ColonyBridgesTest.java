/*
 * Tests the bridges between talrara and MineColonies: binding a leader's colony to their clan and
 * colony quests offered to it, guard strength growing as the tower is upgraded, and hostile spawns
 * denied inside a colony. place posts the place event before setting the block, so handlers can
 * cancel it, and returns the chat text sent meanwhile. spider and deniedAt rebuild a natural spawn
 * check and read its result.
 */
package ru.talrara.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.coremod.entity.citizen.EntityCitizen;

import org.junit.jupiter.api.Test;

import net.minecraft.block.BlockState;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.SpawnReason;
import net.minecraft.entity.monster.MonsterEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Direction;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.util.Hand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingSpawnEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

import ru.talrara.TestServer;
import ru.talrara.clanquest.ClanQuestCatalog;
import ru.talrara.clanquest.ClanQuestData;
import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;

class ColonyBridgesTest {
    /** Places the block as the player would: the place event, then the block. */
    private static String place(ServerPlayerEntity player, int x, int y, int z, String block) {
        ServerWorld world = player.func_71121_q();
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(block)).func_176223_P();
        // Packet count taken first so only the messages caused by this placement are returned.
        int before = player.field_71135_a.getSentPackets().size();
        // The event is given the block below as the one placed against; the block is set only if
        // no handler cancels the event.
        if (!MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(world, pos, state, world.func_180495_p(pos.func_177977_b()), player))) {
            world.func_175656_a(pos, state);
        }
        return TestServer.textSince(player, before);
    }

    @Test
    void aPlayersColonyBindsToTheClanTheyLead() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity mayor = TestServer.joinRegistered(server, "ColonyMayor", false);
        ServerPlayerEntity other = TestServer.joinRegistered(server, "ColonyGuest", false);
        TestServer.say(mayor, "/clan create Builders");
        TestServer.say(other, "/clan create Drifters");
        // Before a town hall exists there is no colony to bind.
        assertTrue(TestServer.say(mayor, "/clan colony bind").contains("не найдена"));
        assertTrue(place(mayor, 1000, 64, 1000, "minecolonies:blockhuttownhall").contains("ColonyMayor's Colony"));
        // A second town hall 10 blocks away is refused for lying in another colony.
        assertTrue(place(other, 1010, 64, 1000, "minecolonies:blockhuttownhall").contains("another colony"));
        assertTrue(TestServer.say(mayor, "/clan colony bind").contains("привязана"));
        assertTrue(TestServer.say(mayor, "/clan colony").contains("ColonyMayor's Colony (#1)"));
        assertTrue(TestServer.say(other, "/clan colony bind").contains("не найдена"));
        // A week first looked up by the settlement, away from the server's lookup, still offers colony quests in some week.
        Clan builders = ClanManager.get(server).getClanOf(mayor.func_110124_au());
        boolean colonyOffered = false;
        // Twenty weeks, each 7 × 24 × 60 × 60 × 1000 = 604 800 000 ms apart, each marked completed
        // so the next one draws fresh offers.
        for (int week = 1; week <= 20; week++) {
            long now = System.currentTimeMillis() + week * 7L * 24 * 60 * 60 * 1000;
            ClanQuestData.get(server).markCompleted(builders, now);
            for (String id : ClanQuestData.get(server).state(server, builders, now).offers())
                colonyOffered |= ClanQuestCatalog.find(id).tracking == ClanQuestCatalog.Tracking.MINECOLONIES;
        }
        assertTrue(colonyOffered);
        TestServer.say(mayor, "/clan colony unbind");
        // After unbinding, the colony command reports no binding.
        assertTrue(TestServer.say(mayor, "/clan colony").contains("не привязана"));
        server.stop();
    }

    @Test
    void aGuardHitsHarderAndLivesLongerAsItsTowerIsUpgraded() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity mayor = TestServer.joinRegistered(server, "GuardMayor", false);
        place(mayor, 2000, 64, 2000, "minecolonies:blockhuttownhall");
        // The guard tower's placement reply mentions a knight.
        assertTrue(place(mayor, 2010, 64, 2000, "minecolonies:blockhutguardtower").contains("knight"));
        BlockPos tower = new BlockPos(2010, 64, 2000);
        BlockRayTraceResult hit = new BlockRayTraceResult(new Vector3d(2010.5, 64.5, 2000.5), Direction.UP, tower, false);
        // The same block hit is used twice on the tower.
        mayor.field_71134_c.func_219441_a(mayor, mayor.func_71121_q(), mayor.func_184614_ca(), Hand.MAIN_HAND, hit);
        mayor.field_71134_c.func_219441_a(mayor, mayor.func_71121_q(), mayor.func_184614_ca(), Hand.MAIN_HAND, hit);
        // Takes the first citizen found in the box around the tower as the knight.
        EntityCitizen knight = mayor.func_71121_q().func_175647_a(EntityCitizen.class,
                new AxisAlignedBB(2000, 60, 1990, 2020, 70, 2010), entity -> true).get(0);
        mayor.func_70097_a(new EntityDamageSource("mob", knight), 5.0F);
        // The knight's 5 damage is scaled by 1.44: 20 − 7.2 = 12.8 health left.
        assertEquals(20.0F - 5.0F * 1.44F, mayor.func_110143_aJ(), 1.0E-4F);
        // Its maximum health scales the same way: 20 × 1.44 = 28.8.
        assertEquals(20.0F * 1.44F, knight.func_110138_aP(), 1.0E-4F);
        server.stop();
    }

    @Test
    void hostileMobsDoNotSpawnInsideAColony() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity mayor = TestServer.joinRegistered(server, "SafeMayor", false);
        place(mayor, 3000, 64, 3000, "minecolonies:blockhuttownhall");
        ServerWorld world = mayor.func_71121_q();
        int acceptedOutside = 0;
        // A fresh spider each round, checked both far from the hall and close to it.
        for (int i = 0; i < 20; i++) {
            MonsterEntity spider = spider(world);
            // 3000, 3400 lies 400 blocks from the town hall at 3000, 3000.
            if (!deniedAt(spider, world, 3000, 3400)) acceptedOutside++;
            // 3020, 3010 is inside the colony, so this check must be denied every time.
            assertTrue(deniedAt(spider, world, 3020, 3010));
        }
        // At least one of the 20 spawns outside must be accepted, showing the denial is tied to
        // the colony.
        assertFalse(acceptedOutside == 0);
        server.stop();
    }

    /** A spider, as the game makes one where it spawns. (Its class is named after this test class, whose name
     *  leaves out "minecolonies": talrara exempts mobs whose class name holds it.) */
    @SuppressWarnings("unchecked")
    static MonsterEntity spider(ServerWorld world) {
        // The double cast lets a spider entity type back a plain anonymous monster subclass.
        return new MonsterEntity((EntityType<? extends MonsterEntity>) (EntityType<?>) EntityType.field_200748_an, world) {};
    }

    private static boolean deniedAt(MonsterEntity mob, ServerWorld world, double x, double z) {
        // The mob is moved to the checked spot before the event is posted.
        mob.func_70107_b(x, 64, z);
        LivingSpawnEvent.CheckSpawn check = new LivingSpawnEvent.CheckSpawn(mob, world, x, 64, z, SpawnReason.NATURAL);
        MinecraftForge.EVENT_BUS.post(check);
        // Only an explicit DENY counts; default or allowed results are treated as not denied.
        return check.getResult() == Event.Result.DENY;
    }
}
