/*
 * Checks that the stat bonus granted by a hero's level stays on the player each time the server
 * rebuilds the player entity. The test adds glory by command, derives the level from stored glory
 * through ProgressionRules, and takes HeroLevelPower's snapshot for that level. It then compares
 * the player's readings with that snapshot after the first join, after a logout and rejoin, after
 * death and respawn, and after the dimension change. Each step replaces the hero reference, so
 * every later check reads the entity the server now holds.
 */
package ru.talrara.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.world.World;

import ru.talrara.TestServer;
import ru.talrara.progress.PlayerProgressData;

class HeroLevelPowerTest {
    /**
     * The first reading must be the base 20 scaled by the level's health multiplier; the second
     * must equal the armour bonus exactly.
     */
    private static void assertPower(HeroLevelPower.Snapshot power, ServerPlayerEntity player) {
        assertEquals(20.0 * power.healthMultiplier, player.func_110138_aP(), 1.0E-3);
        assertEquals(power.armorBonus, player.func_233637_b_(Attributes.field_233826_i_), 1.0E-6);
    }

    @Test
    void healthArmourAndDamageFollowTheLevelAfterLoginRespawnAndDimensionChange() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity hero = TestServer.joinRegistered(server, "HeroAda", true);
        ServerPlayerEntity sparring = TestServer.joinRegistered(server, "HeroSparring", false);
        TestServer.say(hero, "/level test add 50000");
        int level = ProgressionRules.playerLevel(PlayerProgressData.get(server).getGlory(hero.func_110124_au()));
        HeroLevelPower.Snapshot power = HeroLevelPower.at(level);
        // Guards against a pass that proves nothing: at level 1, or with a multiplier of 1.0,
        // every later check would also match an unbuffed player.
        assertTrue(level > 1 && power.healthMultiplier > 1.0);
        assertPower(power, hero);
        hero.func_71059_n(sparring);
        // The sparring partner starts at 20, so one blow must take exactly damageMultiplier, which
        // means the base hit counted here is 1 before the level scales it.
        assertEquals(20.0 - power.damageMultiplier, sparring.func_110143_aJ(), 1.0E-4);

        server.func_184103_al().logout(hero);
        hero = TestServer.join(server, "HeroAda", true);
        assertPower(power, hero);

        hero.func_70097_a(new EntityDamageSource("mob", sparring), 1000.0F);
        // Respawn hands back a new player entity, so the old reference is replaced before
        // checking.
        hero = server.func_184103_al().func_232644_a_(hero, false);
        assertPower(power, hero);
        // Health after respawn must fill the raised maximum, not stop at the plain 20.
        assertEquals(hero.func_110138_aP(), hero.func_110143_aJ(), 1.0E-4);

        hero.func_200619_a(server.func_71218_a(World.field_234919_h_), 0, 64, 0, 0, 0);
        assertPower(power, hero);
        server.stop();
    }
}
