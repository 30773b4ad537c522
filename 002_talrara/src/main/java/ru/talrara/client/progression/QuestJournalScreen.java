/*
 * Shows the client quest journal as a fixed 760×448 panel, scaled down to fit the window and
 * centered, with three status tabs, a window of up to seven entries and a back button. Each frame
 * filters ClientQuestJournal.entries() by the selected tab, draws the visible rows from offset,
 * then a wrapped tooltip for a hovered row whose detail was cut off. Tab clicks, the wheel and
 * keys change tab and offset, and every change of offset goes through clampOffset against the
 * freshly filtered list. Drawing and click handling compute the same scale and origin, so their
 * panel coordinates must stay in step.
 */
package ru.talrara.client.progression;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.util.IReorderingProcessor;
import net.minecraft.util.SoundEvents;
import net.minecraft.util.text.StringTextComponent;

import ru.talrara.questjournal.QuestJournalEntry;

public final class QuestJournalScreen extends Screen {
    private static final int PANEL_WIDTH = 760;
    private static final int PANEL_HEIGHT = 448;
    private static final int ROWS = 7;

    private QuestJournalEntry.Status tab = QuestJournalEntry.Status.ACTIVE;
    /**
     * Index into the filtered list of the first visible row, kept between 0 and the filtered size
     * minus ROWS.
     */
    private int offset;

    public QuestJournalScreen() {
        super(new StringTextComponent("Журнал заданий"));
    }

    /**
     * Re-clamps offset against the current filtered list, so a list that shrank does not leave the
     * window starting past its last full page.
     */
    void snapshotUpdated() {
        offset = clampOffset(offset);
    }

    @Override
    public void func_230430_a_(MatrixStack stack, int mouseX, int mouseY, float partialTick) {
        func_230446_a_(stack);
        // Shrinks the panel to fit with 8 units of margin per side but never enlarges it. For a
        // 500×400 window, min(484/760, 384/448) gives about 0.637, and the origin x is (500 - 484)
        // / 2 = 8.
        float scale = Math.min(1f, Math.min((field_230708_k_ - 16) / (float) PANEL_WIDTH,
                (field_230709_l_ - 16) / (float) PANEL_HEIGHT));
        float x = (field_230708_k_ - PANEL_WIDTH * scale) / 2f;
        float y = (field_230709_l_ - PANEL_HEIGHT * scale) / 2f;
        stack.func_227860_a_();
        stack.func_227861_a_(x, y, 0);
        stack.func_227862_a_(scale, scale, 1);
        renderPanel(stack, (mouseX - x) / scale, (mouseY - y) / scale);
        stack.func_227865_b_();
        super.func_230430_a_(stack, mouseX, mouseY, partialTick);
    }

    private void renderPanel(MatrixStack stack, double mouseX, double mouseY) {
        ProgressionUi.progressionFrame(stack, PANEL_WIDTH, PANEL_HEIGHT);
        ProgressionUi.header(stack, field_230712_o_, "ЖУРНАЛ ЗАДАНИЙ", 380, 15, 240);
        ProgressionUi.panel(stack, 24, 52, 712, 334, false);
        // Tab x positions 45, 282 and 519 and the 196×22 size must match the hit tests in
        // chooseTab.
        tab(stack, mouseX, mouseY, 45, "АКТИВНЫЕ", QuestJournalEntry.Status.ACTIVE);
        tab(stack, mouseX, mouseY, 282, "ЗАВЕРШЁННЫЕ", QuestJournalEntry.Status.COMPLETED);
        tab(stack, mouseX, mouseY, 519, "ПРОВАЛЕННЫЕ", QuestJournalEntry.Status.FAILED);

        List<ClientQuestJournal.Entry> rows = filtered();
        if (rows.isEmpty()) {
            ProgressionUi.drawCentered(stack, field_230712_o_, emptyText(), 380, 211,
                    -7445712);
        } else {
            // Rows are 34 units tall and 39 apart. With offset 3 and 10 entries, indices 3 to 9
            // are drawn and the counter reads 4–10 of 10.
            int end = Math.min(rows.size(), offset + ROWS);
            for (int index = offset; index < end; index++) {
                drawRow(stack, rows.get(index), 44, 90 + (index - offset) * 39);
            }
            ProgressionUi.drawCentered(stack, field_230712_o_,
                    (offset + 1) + "\u2013" + end + " ИЗ " + rows.size(), 380, 369,
                    -7445712);
            renderFullRowDescription(stack, mouseX, mouseY, rows, end);
        }
        ProgressionUi.button(stack, field_230712_o_, 298, 399, 164, 27, "НАЗАД",
                ProgressionUi.inside(mouseX, mouseY, 298, 399, 164, 27), true);
    }

    private void tab(MatrixStack stack, double mouseX, double mouseY, int x, String text, QuestJournalEntry.Status value) {
        ProgressionUi.tab(stack, field_230712_o_, x, 60, 196, text, tab == value,
                ProgressionUi.inside(mouseX, mouseY, x, 60, 196, 22));
    }

    private void drawRow(MatrixStack stack, ClientQuestJournal.Entry entry, int x, int y) {
        // Completed and failed entries get their own accent, and any other status falls to the
        // third color. Active rows also take a muted border instead of their accent.
        int accent = entry.status == QuestJournalEntry.Status.COMPLETED
                ? -8931254
                : entry.status == QuestJournalEntry.Status.FAILED ? -3910331 : -2773416;
        func_238467_a_(stack, x, y, x + 672, y + 34, -720236531);
        ProgressionUi.lineBox(stack, x, y, 672, 34,
                entry.status == QuestJournalEntry.Status.ACTIVE ? -7445712 : accent);
        field_230712_o_.func_238421_b_(stack, ProgressionUi.fit(field_230712_o_, entry.title, 430), x + 10, y + 7, -1517905);
        String source = ProgressionUi.fit(field_230712_o_, entry.source, 180);
        field_230712_o_.func_238421_b_(stack, source,
                x + 652 - field_230712_o_.func_78256_a(source), y + 7, accent);
        field_230712_o_.func_238421_b_(stack, ProgressionUi.fit(field_230712_o_, entry.detail, 642), x + 10, y + 20,
                -7445712);
    }

    private void renderFullRowDescription(
            MatrixStack stack,
            double mouseX,
            double mouseY,
            List<ClientQuestJournal.Entry> rows,
            int end
    ) {
        // Walks only the visible rows with the same y formula as renderPanel. The first row under
        // the mouse decides, and the method returns after it whether or not a tooltip is drawn.
        for (int index = offset; index < end; index++) {
            int y = 90 + (index - offset) * 39;
            if (!ProgressionUi.inside(mouseX, mouseY, 44, y, 672, 34)) {
                continue;
            }
            ClientQuestJournal.Entry entry = rows.get(index);
            // 642 is the width drawRow cuts the detail to, so only a truncated detail gets a
            // tooltip.
            if (field_230712_o_.func_78256_a(entry.detail) <= 642) {
                return;
            }
            List<IReorderingProcessor> lines = field_230712_o_.func_238425_b_(
                    new StringTextComponent(entry.detail), 390);
            int width = 410;
            int height = 16 + lines.size() * 10;
            // Places the tooltip 10 units right of and below the cursor, then pushes it back
            // inside the panel: x stays between 12 and 760 - 410 - 12 = 338, and y stays between
            // 45 and 390 minus its height.
            int tooltipX = Math.min(PANEL_WIDTH - width - 12, Math.max(12, (int) mouseX + 10));
            int tooltipY = Math.min(390 - height, Math.max(45, (int) mouseY + 10));
            ProgressionUi.panel(stack, tooltipX, tooltipY, width, height, false);
            int lineY = tooltipY + 8;
            for (IReorderingProcessor line : lines) {
                field_230712_o_.func_238422_b_(stack, line, tooltipX + 10, lineY, -1517905);
                lineY += 10;
            }
            return;
        }
    }

    /**
     * Builds a new list on each call, in the order of ClientQuestJournal.entries(), so a tab
     * change shows at once.
     */
    private List<ClientQuestJournal.Entry> filtered() {
        List<ClientQuestJournal.Entry> result = new ArrayList<>();
        for (ClientQuestJournal.Entry entry : ClientQuestJournal.entries()) {
            if (entry.status == tab) {
                result.add(entry);
            }
        }
        return result;
    }

    private int clampOffset(int value) {
        // With 10 filtered entries the upper limit is 3, so offset 5 becomes 3. With 7 or fewer
        // entries the limit is 0, and a negative value is raised to 0.
        return Math.max(0, Math.min(value, Math.max(0, filtered().size() - ROWS)));
    }

    private String emptyText() {
        switch (tab) {
            case COMPLETED:
                return "ПОКА НЕТ ЗАВЕРШЁННЫХ ЗАДАНИЙ";
            case FAILED:
                return "НЕТ ПРОВАЛЕННЫХ ЗАДАНИЙ";
            default:
                return "СЕЙЧАС НЕТ АКТИВНЫХ ЗАДАНИЙ";
        }
    }

    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        float scale = Math.min(1f, Math.min((field_230708_k_ - 16) / (float) PANEL_WIDTH,
                (field_230709_l_ - 16) / (float) PANEL_HEIGHT));
        double x = (mouseX - (field_230708_k_ - PANEL_WIDTH * scale) / 2f) / scale;
        double y = (mouseY - (field_230709_l_ - PANEL_HEIGHT * scale) / 2f) / scale;
        if (button == 0) {
            // Handles only button 0. The tab tests short-circuit, so at most one tab is chosen per
            // click.
            if (chooseTab(x, y, 45, QuestJournalEntry.Status.ACTIVE)
                    || chooseTab(x, y, 282, QuestJournalEntry.Status.COMPLETED)
                    || chooseTab(x, y, 519, QuestJournalEntry.Status.FAILED)) {
                return true;
            }
            if (ProgressionUi.inside(x, y, 298, 399, 164, 27)) {
                back();
                return true;
            }
        }
        return super.func_231044_a_(mouseX, mouseY, button);
    }

    private boolean chooseTab(double x, double y, int tabX, QuestJournalEntry.Status value) {
        if (!ProgressionUi.inside(x, y, tabX, 60, 196, 22)) {
            return false;
        }
        tab = value;
        // Switching tabs, even to the one already selected, resets the view to the first entry.
        offset = 0;
        click();
        return true;
    }

    @Override
    public boolean func_231043_a_(double mouseX, double mouseY, double delta) {
        if (delta != 0) {
            // A negative delta moves one row down and a positive one moves one row up. Any nonzero
            // delta is consumed, even when clamping leaves offset unchanged.
            offset = clampOffset(offset + (delta < 0 ? 1 : -1));
            return true;
        }
        return super.func_231043_a_(mouseX, mouseY, delta);
    }

    @Override
    public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
        // Two key codes leave for the summary screen, and the next two pairs move one row down or
        // up with the same clamp as the wheel.
        if (keyCode == 256 || keyCode == 79) {
            back();
            return true;
        }
        if (keyCode == 267 || keyCode == 264) {
            offset = clampOffset(offset + 1);
            return true;
        }
        if (keyCode == 266 || keyCode == 265) {
            offset = clampOffset(offset - 1);
            return true;
        }
        return super.func_231046_a_(keyCode, scanCode, modifiers);
    }

    private void back() {
        click();
        Minecraft.func_71410_x().func_147108_a(new ProgressionSummaryScreen());
    }

    private void click() {
        // The sound is played only when field_71439_g is non-null; otherwise the click is silent.
        if (Minecraft.func_71410_x().field_71439_g != null) {
            Minecraft.func_71410_x().field_71439_g.func_184185_a(SoundEvents.field_187909_gi, 0.45f, 1f);
        }
    }

    @Override
    public boolean func_231177_au__() {
        return false;
    }
}
