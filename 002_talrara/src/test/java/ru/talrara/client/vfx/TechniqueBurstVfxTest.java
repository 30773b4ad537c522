/*
 * Checks end to end that an active mastery cast on the server makes the client draw a technique
 * burst, and that the drawing stops once the burst runs out. The test grants enough glory for
 * level 20, allocates a three-node passive path, then waits frames so the client snapshot carries
 * fresh revisions. It equips HOLD_THE_LINE in slot 0 with those revisions and presses V.
 * drawsTechnique scans the render types the test client recorded for the technique texture folder.
 */
package ru.talrara.client.vfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import ru.talrara.client.TestClient;
import ru.talrara.client.progression.ClientPassiveState;
import ru.talrara.progression.ProgressionRules;
import ru.talrara.progression.passive.ActiveMasteryDefinition;
import ru.talrara.progression.passive.ProgressionNetwork;

class TechniqueBurstVfxTest {
    /**
     * True when any render type drawn in the last frame names a texture under the technique
     * folder.
     */
    private static boolean drawsTechnique(TestClient client) {
        return client.worldTypes.stream().anyMatch(type -> type.toString().contains("talrara:textures/vfx/technique/"));
    }

    @Test
    void aTechniqueUsedOnTheServerIsDrawnOnTheClientUntilItsBurstExpires() {
        TestClient client = TestClient.joinRegistered(TestClient.startServer(), "Caster", true);
        client.say("/level test add " + ProgressionRules.gloryForLevel(20));
        ProgressionNetwork.allocatePath(ClientPassiveState.get().revision, List.of("s1_n0", "s1_n1", "s1_n4"));
        client.frames(3);
        // Read after the frames so both revisions passed to equipActive follow the allocation.
        ClientPassiveState.Snapshot learned = ClientPassiveState.get();
        ProgressionNetwork.equipActive(0, ActiveMasteryDefinition.HOLD_THE_LINE.networkId, learned.revision, learned.loadoutRevision);
        client.frames(3);
        // Equipping alone draws nothing; only the cast below should.
        assertFalse(drawsTechnique(client));

        // Its cast sends the technique's burst (ProgressionNetwork's TechniqueVfx, 1650 ms) to the players near it.
        client.key(GLFW.GLFW_KEY_V);
        assertEquals("Активный навык применён.", client.actionBar());
        assertTrue(drawsTechnique(client), client.worldTypes.toString());
        // Thirty-six frames are expected to outlast the 1650 ms burst, so nothing from the
        // technique folder is drawn afterwards.
        client.frames(36);
        assertFalse(drawsTechnique(client), client.worldTypes.toString());
        client.close();
    }
}
