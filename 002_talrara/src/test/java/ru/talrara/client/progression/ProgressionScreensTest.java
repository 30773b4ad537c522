package ru.talrara.client.progression;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import ru.talrara.client.TestClient;

class ProgressionScreensTest {
    @Test
    void oOpensTheSummaryWithTheServersSnapshot() {
        TestClient client = TestClient.joinRegistered(TestClient.startServer(), "Screener");
        client.key(GLFW.GLFW_KEY_O);
        assertInstanceOf(ProgressionSummaryScreen.class, client.minecraft.field_71462_r);
        assertTrue(client.screen.contains("УРОВЕНЬ | 1 | ДО СЛЕДУЮЩЕГО | 78"), client.screen);
        client.close();
    }
}
