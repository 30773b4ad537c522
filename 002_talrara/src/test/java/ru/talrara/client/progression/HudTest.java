/*
 * Checks what a frame's HUD draws for a registered player. At the start it shows full health and
 * zero armour, after 512 glory the glory and level-up notices, and once another player has hit
 * them the combat icon among the bound textures.
 */
package ru.talrara.client.progression;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.util.ResourceLocation;

import org.junit.jupiter.api.Test;

import ru.talrara.TestServer;
import ru.talrara.client.TestClient;

class HudTest {
    private static final ResourceLocation COMBAT_ICON = new ResourceLocation("talrara", "textures/gui/progression/combat_status_v1.png");

    @Test
    void theHudShowsHeroStatsTheGloryAndLevelNoticesAndTheCombatIconWhileTagged() {
        TestClient client = TestClient.joinRegistered(TestClient.startServer(), "Watcher", true);
        assertTrue(client.hud.contains("1600/1600 | БРОНЯ 0"), client.hud);
        // No hit has landed yet, so the icon is not bound.
        assertFalse(client.hudTextures.contains(COMBAT_ICON));

        client.say("/level test add 512");
        assertTrue(client.hud.startsWith("+512 опыта! | Уровень повышен до 5!"), client.hud);

        ServerPlayerEntity attacker = TestServer.joinRegistered(client.server, "Attacker", false);
        // A 1.0 hit from a player source, with the three frames after it carrying the new status
        // to the client.
        client.serverPlayer.func_70097_a(new EntityDamageSource("player", attacker), 1.0F);
        client.frames(3);
        assertTrue(client.hudTextures.contains(COMBAT_ICON), client.hudTextures.toString());
        client.close();
    }
}
