/*
 * Opens the progression screens with the O key and clicks through them at fixed points of the
 * scaled window, checking the drawn text and the server's state. The atlas plans, confirms and
 * resets paths, drag and wheel move its view, the journal's list scrolls, and the technique book
 * equips, upgrades and sets a rune. Each test first levels the player by command so there is
 * something to spend.
 */
package ru.talrara.client.progression;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Set;

import net.minecraft.client.gui.screen.MainMenuScreen;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import ru.talrara.client.TestClient;
import ru.talrara.daily.DailyQuestData;
import ru.talrara.progression.ProgressionRules;
import ru.talrara.progression.passive.Mechanics;
import ru.talrara.progression.passive.PassiveMechanicsEffects;

/** The window is 427x240 (scaled); the progression panels are drawn at half size, centred. */
class ProgressionScreensTest {
    /**
     * Vertical position shared by the summary screen's row of buttons.
     */
    private static final int SUMMARY_BUTTONS_Y = 214;

    /**
     * Buttons sit 71 apart from x = 70, so index 0 clicks at 70 and index 4 at 70 + 284 = 354.
     * Index 0 opens the atlas and index 4 the journal.
     */
    private static void summaryButton(TestClient client, int index) {
        client.click(70 + 71 * index, SUMMARY_BUTTONS_Y, 0);
    }

    private static void assertShows(TestClient client, String text) {
        assertTrue(client.screen.contains(text), client.screen);
    }

    @Test
    void oOpensTheSummaryFromWhichTheAtlasPlansConfirmsAndResetsAPathAndTheWeavesAndJournalShowTheServersData() {
        TestClient client = TestClient.joinRegistered(TestClient.startServer(), "Atlas", true);
        client.say("/level test add " + ProgressionRules.gloryForLevel(20));
        client.key(GLFW.GLFW_KEY_O);
        assertInstanceOf(ProgressionSummaryScreen.class, client.minecraft.field_71462_r);
        assertShows(client, "УРОВЕНЬ | 20 | ДО СЛЕДУЮЩЕГО | 1760 | СВОБОДНЫЕ ЯЧЕЙКИ | 5");

        summaryButton(client, 0);
        assertInstanceOf(PassiveTreeScreen.class, client.minecraft.field_71462_r);
        // A right click on the first mastery of the assault sector plans the path to it.
        client.click(253, 40, 1);
        assertShows(client, "Свободно: 5   Запланировано: 3");
        // Confirming sends the plan, and all three planned cells are now in the atlas.
        client.click(361, 220, 0);
        assertShows(client, "В АТЛАСЕ | 3");
        // The first click on the free reset arms it, the second sends it.
        client.click(66, 220, 0);
        client.click(66, 220, 0);
        assertShows(client, "В АТЛАСЕ | 0");

        client.key(GLFW.GLFW_KEY_ESCAPE);
        summaryButton(client, 1);
        assertShows(client, "СПЛЕТЕНИЯ ПУТЕЙ | КОНТРНАСТУПЛЕНИЕ");
        client.key(GLFW.GLFW_KEY_ESCAPE);
        summaryButton(client, 4);
        assertShows(client, "ЖУРНАЛ ЗАДАНИЙ | АКТИВНЫЕ | ЗАВЕРШЁННЫЕ | ПРОВАЛЕННЫЕ | ");
        assertShows(client, "ЕЖЕДНЕВНОЕ");

        // Outside a world, O on the main menu opens the preview.
        client.close();
        // close() leaves no screen set, and the main menu takes its place.
        assertInstanceOf(MainMenuScreen.class, client.minecraft.field_71462_r);
        client.key(GLFW.GLFW_KEY_O);
        assertInstanceOf(ProgressionUiPreviewScreen.class, client.minecraft.field_71462_r);
        // Clearing the screen leaves the shared client with nothing open for whatever runs next in
        // this process.
        client.minecraft.func_147108_a(null);
    }

    @Test
    void aDragBringsRestorationSigilIntoTheAtlasViewAndAWheelNotchOutPutsArcaneConduitUnderTheCursor() {
        TestClient client = TestClient.joinRegistered(TestClient.startServer(), "Cartographer", true);
        // Glory for level 75 is added in chunks of at most 250,000; a total of 600,000 would go in
        // as 250,000, 250,000 and 100,000.
        for (long left = ProgressionRules.gloryForLevel(75); left > 0; left -= 250_000) client.say("/level test add " + Math.min(left, 250_000));
        client.key(GLFW.GLFW_KEY_O);
        summaryButton(client, 0);
        // Restoration Sigil lies below the opening view: the atlas dragged up brings it there.
        client.drag(250, 170, 250, 110);
        client.click(345, 149, 1);
        assertShows(client, "Путь запланирован: 10 яч.");
        client.click(361, 220, 0);
        assertShows(client, "В АТЛАСЕ | 10");
        // One wheel notch with a negative amount at the drag's end point, after which Arcane
        // Conduit is clicked at (307, 157).
        client.scroll(250, 110, -1);
        client.click(307, 157, 1);
        assertShows(client, "Путь запланирован: 1 яч.");
        client.click(361, 220, 0);
        // Both mechanics are checked on the server player, so both confirmed plans reached the
        // server.
        assertTrue(PassiveMechanicsEffects.hasMechanic(client.serverPlayer, Mechanics.RESTORATION_SIGIL));
        assertTrue(PassiveMechanicsEffects.hasMechanic(client.serverPlayer, Mechanics.ARCANE_CONDUIT));
        client.close();
    }

    @Test
    void theWheelScrollsTheJournalsListOfEarlierDaysQuests() {
        TestClient client = TestClient.joinRegistered(TestClient.startServer(), "Chronicler", true);
        // Earlier days' quests, left undone, are the journal's failed ones.
        long today = LocalDate.now(ZoneId.of("Europe/Moscow")).toEpochDay();
        // Today is taken in the Europe/Moscow zone, and entries are created for the three days
        // before it with no completions.
        for (long day = today - 3; day < today; day++) DailyQuestData.get(client.server).entries(client.serverPlayer.func_110124_au(), day, Set.of());
        client.key(GLFW.GLFW_KEY_O);
        summaryButton(client, 4);
        // This click brings up a list that shows entries 1 to 7 of a larger count.
        client.click(332, 44, 0);
        assertShows(client, "1\u20137 ИЗ ");
        // One notch down moves the shown range by a single entry, from 1–7 to 2–8.
        client.scroll(213, 120, -1);
        assertShows(client, "2\u20138 ИЗ ");
        client.close();
    }

    @Test
    void theTechniqueBookEquipsUpgradesAndSetsARuneOnceTheSchoolsAreChosen() {
        TestClient client = TestClient.joinRegistered(TestClient.startServer(), "Techniques", true);
        String id = client.serverPlayer.func_110124_au().toString();
        client.say("/level test add " + ProgressionRules.gloryForLevel(40));
        client.key(GLFW.GLFW_KEY_O);
        summaryButton(client, 0);
        client.click(253, 40, 1);
        client.click(361, 220, 0);
        client.key(GLFW.GLFW_KEY_ESCAPE);

        summaryButton(client, 3);
        client.click(61, 84, 0);
        client.click(241, 84, 0);
        client.click(357, 217, 0);
        // Experience and a trial for school 0 are given by command before the technique book is
        // opened.
        client.say("/clanwarsprogression schoolxp " + id + " 0 1000 xp1");
        client.say("/clanwarsprogression schooltrial " + id + " 0 1 trial1");
        client.key(GLFW.GLFW_KEY_ESCAPE);

        summaryButton(client, 2);
        // One point is available to spend.
        assertShows(client, "ОЧКИ ПРИЁМОВ: 1");
        // Slot V of the first card, then its upgrade button.
        client.click(180, 94, 0);
        client.click(157, 94, 0);
        // The upgrade spent the point and raised the card to rank 2 of 5.
        assertShows(client, "ОЧКИ ПРИЁМОВ: 0");
        assertShows(client, "РАНГ 2/5");
        // The card opens its rune chooser; the first ring is open at school rank 5.
        client.click(118, 60, 0);
        client.click(320, 94, 0);
        assertShows(client, "[ВЫБРАНА]");
        client.key(GLFW.GLFW_KEY_ESCAPE);
        client.key(GLFW.GLFW_KEY_ESCAPE);
        // After both Escapes the open screen lists slot V with the technique ready.
        assertShows(client, "[V] | Ответный выпад | ГОТОВ");
        client.close();
    }
}
