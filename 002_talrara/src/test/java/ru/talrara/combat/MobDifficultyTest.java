/*
 * Tests server-side mob difficulty: profile health and armour applied once when a mob joins,
 * procedural elite and deadly rolls on natural spawns with their name prefixes and stat changes,
 * and the combat effects of the vampiric, enraged, storm and banner modifiers. zombie and elite
 * spawn through the natural path so the rolls run. Elite and deadly chances live in the global
 * Config, so each test that changes them saves the old values first and restores them in finally
 * before stopping the server.
 */
package ru.talrara.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.monster.ElderGuardianEntity;
import net.minecraft.entity.monster.ZombieEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.potion.Effects;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

import ru.talrara.Config;
import ru.talrara.TestServer;
import ru.talrara.combat.elite.EliteModifier;
import ru.talrara.combat.elite.EliteTier;
import ru.talrara.combat.elite.ProceduralEliteData;

class MobDifficultyTest {
    private static ZombieEntity zombie(ServerWorld world, double x, double z) {
        ZombieEntity zombie = null;
        while (zombie == null) zombie = TestServer.spawnNatural(world, EntityType.field_200725_aD, x, 0, z);
        return zombie;
    }

    /** An elite zombie with the modifier; the others spawned on the way are taken away. */
    private static ZombieEntity elite(ServerWorld world, EliteModifier modifier, double x, double z) {
        // Keeps spawning until the roll gives the wanted modifier; with the elite chance at 1.0
        // each spawn is an elite.
        while (true) {
            ZombieEntity zombie = zombie(world, x, z);
            if (ProceduralEliteData.has(zombie, modifier)) return zombie;
            // Removing the misses keeps stray elites from affecting later checks.
            zombie.func_70106_y();
        }
    }

    /**
     * Writes both chances into the shared config; callers restore the saved values afterwards.
     */
    private static void eliteChances(double elite, double deadly) {
        Config.PROCEDURAL_ELITE_CHANCE.set(elite);
        Config.PROCEDURAL_DEADLY_CHANCE.set(deadly);
    }

    @Test
    void aMobJoiningTheWorldGetsItsProfilesHealthAndArmourOnce() {
        MinecraftServer server = TestServer.start();
        ServerWorld nether = server.func_71218_a(World.field_234919_h_);
        ElderGuardianEntity guardian = EntityType.field_200800_n.func_200721_a(nether);
        assertTrue(nether.func_217376_c(guardian));
        // The elder guardian's 80 health is raised tenfold to 800, and it starts at full health.
        assertEquals(80.0 * 10.0, guardian.func_110138_aP(), 1.0E-3);
        assertEquals(guardian.func_110138_aP(), guardian.func_110143_aJ(), 1.0E-3);
        assertEquals(8.0, guardian.func_233637_b_(Attributes.field_233826_i_), 1.0E-6);
        // Loaded again from its chunk, it keeps the same health and armour.
        MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(guardian, nether));
        assertEquals(800.0, guardian.func_110138_aP(), 1.0E-3);
        assertEquals(8.0, guardian.func_233637_b_(Attributes.field_233826_i_), 1.0E-6);
        server.stop();
    }

    @Test
    void aNaturalSpawnRollsAnEliteOrDeadlyMobWithItsModifiersAndNamePrefix() {
        MinecraftServer server = TestServer.start();
        double eliteChance = Config.PROCEDURAL_ELITE_CHANCE.get();
        double deadlyChance = Config.PROCEDURAL_DEADLY_CHANCE.get();
        ServerWorld world = server.func_241755_D_();
        try {
            // Elite chance 1.0 and deadly 0.0 make every spawn an elite with exactly one modifier.
            eliteChances(1.0, 0.0);
            Set<EliteModifier> seen = EnumSet.noneOf(EliteModifier.class);
            // Stops after 400 spawns or as soon as every modifier has been seen.
            for (int i = 0; i < 400 && seen.size() < EliteModifier.values().length; i++) {
                ZombieEntity elite = zombie(world, 2, 0);
                EliteModifier modifier = ProceduralEliteData.modifiers(elite).get(0);
                seen.add(modifier);
                String name = elite.func_200200_C_().getString();
                // The name has the elite prefix at the front and the modifier's display name at
                // the end.
                assertTrue(name.startsWith("Элитный ") && name.endsWith(" — " + modifier.displayName), name);
                // A zombie of the wild lands has 1.15 times its health there; hardened adds 35 % and 4 armour.
                boolean hardened = modifier == EliteModifier.HARDENED;
                // 20 × 1.15 = 23 health; a hardened one gets 23 × 1.35 = 31.05.
                assertEquals(20.0 * 1.15 * (hardened ? 1.35 : 1.0), elite.func_110138_aP(), 1.0E-3);
                // Base armour 2; hardened adds 4 for 6.
                assertEquals(hardened ? 6.0 : 2.0, elite.func_233637_b_(Attributes.field_233826_i_), 1.0E-6);
                // Removed each round so the 400 spawns don't pile up.
                elite.func_70106_y();
            }
            assertEquals(EnumSet.allOf(EliteModifier.class), seen);

            eliteChances(1.0, 1.0);
            ZombieEntity deadly = zombie(world, 2, 0);
            // A deadly mob carries two modifiers instead of one.
            assertEquals(2, ProceduralEliteData.modifiers(deadly).size());
            assertTrue(deadly.func_200200_C_().getString().startsWith("Смертоносный "));
            // The starter lands roll elites a quarter as often, and never deadly ones.
            int elites = 0;
            for (int i = 0; i < 40; i++) {
                // Spawned at the configured threat centre, inside the starter lands.
                ZombieEntity starter = zombie(world, Config.WORLD_THREAT_CENTER_X.get(), Config.WORLD_THREAT_CENTER_Z.get());
                if (ProceduralEliteData.isElite(starter)) elites++;
                assertTrue(ProceduralEliteData.tier(starter) != EliteTier.DEADLY);
            }
            // With the elite chance at 1.0, a quarter gives about 10 elites in 40; the bounds only
            // demand some elites and well under all 40.
            assertTrue(elites > 0 && elites < 30, "elites " + elites);
        } finally {
            eliteChances(eliteChance, deadlyChance);
            server.stop();
        }
    }

    @Test
    void eliteModifiersActInCombat() {
        MinecraftServer server = TestServer.start();
        double eliteChance = Config.PROCEDURAL_ELITE_CHANCE.get();
        double deadlyChance = Config.PROCEDURAL_DEADLY_CHANCE.get();
        ServerWorld world = server.func_241755_D_();
        ServerPlayerEntity player = TestServer.joinRegistered(server, "EliteFighter", false);
        try {
            eliteChances(1.0, 0.0);
            ZombieEntity vampire = elite(world, EliteModifier.VAMPIRIC, 2, 0);
            // Elites are spawned at different positions; the banner elite sits at 100, 100 next to
            // the ally placed at 102, 100.
            ZombieEntity enraged = elite(world, EliteModifier.ENRAGED, 40, 0);
            ZombieEntity storm = elite(world, EliteModifier.STORM, 3, 0);
            ZombieEntity banner = elite(world, EliteModifier.BANNER, 100, 100);
            // Chances set to zero so the ally is an ordinary zombie.
            eliteChances(0.0, 0.0);
            ZombieEntity ally = zombie(world, 102, 100);
            // Thirty ticks let the spawned mobs settle before the checks.
            TestServer.tick(server, 30);

            // A vampiric elite heals from the damage it lands on a player.
            vampire.func_70097_a(new EntityDamageSource("player", player), 10.0F);
            float wounded = vampire.func_110143_aJ();
            player.func_70097_a(new EntityDamageSource("mob", vampire), 4.0F);
            assertTrue(vampire.func_110143_aJ() > wounded);

            // An enraged elite brought to half health rages.
            enraged.func_70097_a(new EntityDamageSource("player", player), 15.0F);
            assertTrue(enraged.func_70089_S() && enraged.func_70644_a(Effects.field_76424_c));
            assertTrue(ProceduralEliteData.enraged(enraged));

            // A storm elite strikes the player it targets; a banner elite spurs the mobs around it.
            vampire.func_70106_y();
            player.func_70606_j(player.func_110138_aP());
            storm.func_70624_b(player);
            // Two hundred ticks give the storm elite time to strike its target.
            TestServer.tick(server, 200);
            assertTrue(player.func_110143_aJ() < player.func_110138_aP() && player.func_70644_a(Effects.field_76421_d));
            // The banner's spur reaches the nearby ally but not the banner elite itself.
            assertTrue(ally.func_70644_a(Effects.field_76424_c) && !banner.func_70644_a(Effects.field_76424_c));
        } finally {
            eliteChances(eliteChance, deadlyChance);
            server.stop();
        }
    }
}
