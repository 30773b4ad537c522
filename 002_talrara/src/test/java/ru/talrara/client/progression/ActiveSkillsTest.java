/*
 * Gives a player level 20, learns three passive nodes and equips a technique into active slot 0
 * through the progression network. It then presses V and B and checks the server's replies in the
 * action bar and the HUD slot label.
 */
package ru.talrara.client.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import ru.talrara.client.TestClient;
import ru.talrara.progression.ProgressionRules;
import ru.talrara.progression.passive.ActiveMasteryDefinition;
import ru.talrara.progression.passive.ProgressionNetwork;

class ActiveSkillsTest {
    @Test
    void vUsesTheEquippedTechniqueAndTheServerAnswersAnEmptySlotAndACooldownAreRefused() {
        TestClient client = TestClient.joinRegistered(TestClient.startServer(), "Striker", true);
        client.say("/level test add " + ProgressionRules.gloryForLevel(20));
        // The revision the client last received goes with the request, and the frames after it let
        // the reply update ClientPassiveState.
        ProgressionNetwork.allocatePath(ClientPassiveState.get().revision, List.of("s0_n0", "s0_n1", "s0_n4"));
        client.frames(3);
        ClientPassiveState.Snapshot learned = ClientPassiveState.get();
        // Slot index 0 is the one the HUD labels V, and the revisions come from the snapshot read
        // after the allocation.
        ProgressionNetwork.equipActive(0, ActiveMasteryDefinition.BATTLE_CRY.networkId, learned.revision, learned.loadoutRevision);
        client.frames(3);
        assertTrue(client.hud.contains("V | Ответный в... | ГОТОВ"), client.hud);

        client.key(GLFW.GLFW_KEY_V);
        assertEquals("Активный навык применён.", client.actionBar());
        assertTrue(client.hud.contains("V | Ответный в... | 18с"), client.hud);
        // B is pressed with nothing equipped in its slot, so the server refuses.
        client.key(GLFW.GLFW_KEY_B);
        assertEquals("В слоте [B] нет активного навыка.", client.actionBar());
        client.key(GLFW.GLFW_KEY_V);
        assertEquals("Активный навык ещё восстанавливается.", client.actionBar());
        client.close();
    }
}
