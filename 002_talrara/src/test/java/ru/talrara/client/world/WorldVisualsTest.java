/*
 * Exercises client-side world visuals against a live test server: threat icons on hostile mobs and
 * the bracket key that toggles them, the enlarged drawing of elites, the threat line shown after
 * provoking a wolf, the horn and fog tint far from the centre, and preview packets that draw walls
 * and arcane steps. Each test joins a fresh client, drives it with frames, keys or commands, and
 * reads back what it recorded: render types, HUD text, action bar, fog colour or played sounds.
 * drawn is the shared check on recorded render types.
 */
package ru.talrara.client.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.monster.ZombieEntity;
import net.minecraft.entity.passive.WolfEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.EntityRayTraceResult;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import ru.talrara.TestServer;
import ru.talrara.client.TestClient;

class WorldVisualsTest {
    /**
     * Matches by substring of each recorded render type, so a texture folder prefix is enough.
     */
    private static boolean drawn(TestClient client, String what) {
        return client.worldTypes.stream().anyMatch(type -> type.toString().contains(what));
    }

    @Test
    void aHostileMobCarriesAThreatIconThatTheBracketKeyTogglesAndAnEliteIsDrawnEnlarged() {
        TestClient client = TestClient.joinRegistered(TestClient.startServer(), "Scout", false);
        // One entry per living-entity render event; true is read as the model being drawn with a
        // scale applied.
        List<Boolean> scaled = new ArrayList<>();
        // Where the game draws the mob's model, after every other handler of the event.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, RenderLivingEvent.Pre.class,
                event -> scaled.add(!event.getMatrixStack().func_227867_d_()));
        ZombieEntity zombie = null;
        while (zombie == null) zombie = TestServer.spawnNatural(client.serverPlayer.func_71121_q(), EntityType.field_200725_aD, 3, 0, 0);
        zombie.func_200203_b(new StringTextComponent("Зомби"));
        client.frames(1);
        assertTrue(drawn(client, "talrara:textures/world_threat/"), client.worldTypes.toString());
        // The last entry belongs to the latest frame; a zombie with a plain name is drawn at
        // normal size.
        assertFalse(scaled.get(scaled.size() - 1));

        // The first press hides the icons and reports it on the action bar; the second press below
        // restores them.
        client.key(GLFW.GLFW_KEY_LEFT_BRACKET);
        assertEquals("World threat icons hidden", client.actionBar());
        assertFalse(drawn(client, "talrara:textures/world_threat/"));
        client.key(GLFW.GLFW_KEY_LEFT_BRACKET);
        assertTrue(drawn(client, "talrara:textures/world_threat/"));

        // Renaming with the elite prefix is enough for the client to draw the same zombie enlarged
        // on the next frame.
        zombie.func_200203_b(new StringTextComponent("Элитный Зомби"));
        client.frames(1);
        assertTrue(scaled.get(scaled.size() - 1));
        // The listener stays on the event bus; only the captured values are dropped.
        scaled.clear();
        client.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    void anAttackClickProvokesAWolfWhoseThreatJadeThenShows() {
        TestClient client = TestClient.joinRegistered(TestClient.startServer(), "Provoker", false);
        // The registry returns a wildcard entity type, hence the unchecked cast and the suppressed
        // warning.
        EntityType<WolfEntity> type = (EntityType<WolfEntity>) ForgeRegistries.ENTITIES.getValue(new ResourceLocation("wolf"));
        // Points the client's hit result at the freshly spawned wolf, so the HUD shows it as the
        // looked-at entity and attack() targets it.
        client.minecraft.field_71476_x = new EntityRayTraceResult(TestServer.spawnNatural(client.serverPlayer.func_71121_q(), type, 2, 0, 0));
        client.frames(1);
        assertTrue(client.hud.contains("entity.minecraft.wolf"), client.hud);
        // Before any attack the HUD names the wolf but shows no threat line.
        assertFalse(client.hud.contains("Угроза"), client.hud);
        client.attack();
        assertTrue(client.hud.contains("Угроза"), client.hud);
        client.close();
    }

    @Test
    void farFromTheCentreTheHornFollowsThePlayerAndTheChaosTintsTheFog() {
        TestClient client = TestClient.joinRegistered(TestClient.startServer(), "Wanderer", false);
        // The zone the player is in is taken once in twenty ticks.
        client.frames(21);
        // 0.75 is the fog red value the test expects at the join position.
        assertEquals(0.75F, client.fogRed);
        // Cleared so only sounds played after the teleport are checked.
        client.minecraft.func_147118_V().playedSounds().clear();

        // Moves the player 10 000 blocks along x from 3602.5, 721.5, far from the centre.
        client.serverPlayer.func_70634_a(3602.5 + 10_000, 64, 721.5);
        // Again 21 frames, so at least one zone check runs at the new position.
        client.frames(21);
        assertTrue(client.minecraft.func_147118_V().playedSounds().stream()
                .anyMatch(sound -> sound.func_147650_b().equals(new ResourceLocation("relda", "dwarven_horn"))));
        assertNotEquals(0.75F, client.fogRed);
        client.close();
    }

    @Test
    void wallsAndArcaneStepsFromTheServersPacketsAreDrawnInTheWorld() {
        TestClient client = TestClient.joinRegistered(TestClient.startServer(), "Previewer", true);
        // Before the preview neither the fire wall texture nor the world VFX type is drawn.
        assertFalse(drawn(client, "talrara:textures/vfx/fire_wall_"));
        assertFalse(drawn(client, "talrara_world_vfx["));
        // The preview's second page shows the fire wall and the arcane step among the others.
        client.say("/vfxpreview 2");
        assertTrue(drawn(client, "talrara:textures/vfx/fire_wall_"), client.worldTypes.toString());
        assertTrue(drawn(client, "talrara_world_vfx["));
        client.close();
    }
}
