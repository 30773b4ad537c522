/*
 * Draws a screen where the player picks a primary and a secondary mastery school out of six,
 * reviews each school's rank, law tiers and step XP, and reads the four great-trial descriptions.
 * The render, click and scroll handlers each map raw mouse coordinates into one fixed 760×448
 * panel space with the same scale and centering, so hit boxes line up with what was drawn. The
 * pending school choices are copied lazily from ClientPassiveState's snapshot, and edits survive
 * until snapshotUpdated clears them. Saving sends the pending pair together with the snapshot's
 * mastery revision through ProgressionNetwork. Per-trial scroll offsets are shared between
 * rendering, which clamps them, and the scroll handler, which moves them.
 */
package ru.talrara.client.progression;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.util.IReorderingProcessor;
import net.minecraft.util.SoundEvents;
import net.minecraft.util.text.StringTextComponent;

import ru.talrara.progression.passive.GreatTrialCatalog;
import ru.talrara.progression.passive.MasteryLawCatalog;
import ru.talrara.progression.passive.PassiveNode;
import ru.talrara.progression.passive.ProgressionNetwork;

public final class MasterySchoolsScreen extends Screen {

    /**
     * Logical panel size; every coordinate below is in this space and is scaled down to fit
     * smaller windows.
     */
    private static final int PANEL_WIDTH = 760;
    private static final int PANEL_HEIGHT = 448;
    /**
     * Indexed by school number 0–5, the same index used for PassiveNode.Sector.values() icons,
     * ROLES and sectorColor.
     */
    private static final String[] NAMES = {
            "НАТИСК", "СТРАЖ", "ОХОТА", "ТАЙНОЕ", "РЕМЕСЛО", "СТРАННИК"
    };
    private static final String[] ROLES = {
            "Темп ближнего боя и решающие окна",
            "Перехват атак и защита группы",
            "Позиция, метки и контроль цели",
            "Комбинации магии и управление риском",
            "Ремонт и экспедиционная подготовка",
            "Маршруты, мобильность и выживание"
    };

    // -2 means the selection has not yet been taken from the snapshot
    private int pendingPrimary = -2;
    private int pendingSecondary = -2;
    /**
     * One line offset per great trial, indexed 0–3; a value is only meaningful after the render
     * pass has clamped it to that trial's wrapped line count.
     */
    private final int[] trialDescriptionScroll = new int[4];

    public MasterySchoolsScreen() {
        super(new StringTextComponent("Школы мастерства"));
    }

    void snapshotUpdated() {
        // Going back to the -2 sentinel makes the next render or click copy the newest snapshot's
        // schools, so unsaved picks are discarded.
        pendingPrimary = -2;
        pendingSecondary = -2;
    }

    @Override
    public void func_230430_a_(MatrixStack stack, int mouseX, int mouseY, float partialTick) {
        func_230446_a_(stack);
        // Example: a 600×400 window gives min(1, 584/760≈0.768, 384/448≈0.857)=0.768, so
        // left=(600−583.7)/2≈8 and the panel keeps an 8-pixel margin.
        float scale = scale();
        float left = (field_230708_k_ - PANEL_WIDTH * scale) / 2.0F;
        float top = (field_230709_l_ - PANEL_HEIGHT * scale) / 2.0F;
        // Mouse position is converted into panel space once, so renderPanel and its helpers can
        // hit-test against the unscaled layout numbers.
        double localX = (mouseX - left) / scale;
        double localY = (mouseY - top) / scale;
        stack.func_227860_a_();
        stack.func_227861_a_(left, top, 0.0);
        stack.func_227862_a_(scale, scale, 1.0F);
        renderPanel(stack, localX, localY);
        // The matrix is restored before super renders, so anything the base screen draws uses
        // window coordinates, not the panel transform.
        stack.func_227865_b_();
        super.func_230430_a_(stack, mouseX, mouseY, partialTick);
    }

    private void renderPanel(MatrixStack stack, double mouseX, double mouseY) {
        ClientPassiveState.Snapshot snapshot = ClientPassiveState.get();
        // Seeding here, before any drawing, guarantees that renderSchool highlights the stored
        // schools on the first frame.
        initializePending(snapshot);
        ProgressionUi.progressionFrame(stack, PANEL_WIDTH, PANEL_HEIGHT);
        ProgressionUi.header(stack, field_230712_o_, "ШКОЛЫ МАСТЕРСТВА", 380, 13, 270);

        for (int school = 0; school < 6; school++) {
            // Three cards per row; school 4, for example, lands at column 1, row 1, i.e. x=262,
            // y=178.
            int column = school % 3;
            int row = school / 3;
            renderSchool(stack, mouseX, mouseY, snapshot, school,
                    18 + column * 244, 54 + row * 124, 232, 112);
        }

        ProgressionUi.panel(stack, 18, 298, 724, 94, false);
        ProgressionUi.sectionHeader(stack, field_230712_o_, "ВЕЛИКИЕ ЭТАПЫ", 27, 304, 706, 18);
        for (int trial = 0; trial < 4; trial++) {
            int x = 32 + trial * 173;
            // Bit n of greatTrialMask marks trial n as done; a trial counts as available only when
            // it is not done and the player's level has reached its catalog level.
            boolean complete = (snapshot.greatTrialMask & (1 << trial)) != 0;
            boolean available = !complete && snapshot.level >= GreatTrialCatalog.level(trial);
            ProgressionUi.medal(stack, x, 326, 28, trialColor(trial), complete);
            field_230712_o_.func_238421_b_(stack, GreatTrialCatalog.name(trial).toUpperCase(Locale.ROOT), x + 36, 326,
                    complete ? -1517905 : -8292243);
            field_230712_o_.func_238421_b_(stack, "УР. " + GreatTrialCatalog.level(trial)
                            + (complete ? " — ПРОЙДЕН" : available ? " — ДОСТУПЕН" : " — ЗАКРЫТ"),
                    x + 36, 338, complete ? -2773416 : available ? -8931254 : -8292243);
            // Descriptions wrap at 156 units and show three lines at a time; the scroll handler
            // wraps at the same width so both compute the same maxScroll.
            List<IReorderingProcessor> lines = field_230712_o_.func_238425_b_(
                    new StringTextComponent(GreatTrialCatalog.description(trial)), 156);
            int maxScroll = Math.max(0, lines.size() - 3);
            // Clamping every frame keeps a stored offset valid if the text now wraps into fewer
            // lines.
            trialDescriptionScroll[trial] = clamp(trialDescriptionScroll[trial], 0, maxScroll);
            int lineY = 356;
            for (int lineIndex = trialDescriptionScroll[trial];
                 lineIndex < lines.size() && lineIndex < trialDescriptionScroll[trial] + 3; lineIndex++) {
                field_230712_o_.func_238422_b_(stack, lines.get(lineIndex), x, lineY,
                        complete ? -3095894 : -9344415);
                lineY += 10;
            }
            if (maxScroll > 0) {
                int trackX = x + 160;
                func_238467_a_(stack, trackX, 355, trackX + 2, 386, -2008532436);
                // Example: 5 wrapped lines give maxScroll=2 and thumbHeight=max(7, 93/5=18)=18; at
                // offset 1 the thumb sits at 355+(31−18)·1/2=361.
                int thumbHeight = Math.max(7, 31 * 3 / lines.size());
                int thumbY = 355 + (31 - thumbHeight) * trialDescriptionScroll[trial] / maxScroll;
                func_238467_a_(stack, trackX, thumbY, trackX + 2, thumbY + thumbHeight,
                        complete ? -2773416 : -7445712);
            }
        }

        boolean changed = pendingPrimary != snapshot.primarySchool
                || pendingSecondary != snapshot.secondarySchool;
        // Saving needs two distinct chosen schools that differ from the stored pair, level 15 or
        // more, no cooldown left and no pending load; the click handler repeats this exact test,
        // so both must be changed together.
        boolean canSave = !snapshot.loading && pendingPrimary >= 0 && pendingSecondary >= 0
                && pendingPrimary != pendingSecondary && changed
                && snapshot.level >= 15 && snapshot.schoolChangeRemainingMillis == 0L;
        ProgressionUi.button(stack, field_230712_o_, 18, 405, 130, 27, "К ОБЗОРУ",
                ProgressionUi.inside(mouseX, mouseY, 18, 405, 130, 27), true);
        ProgressionUi.button(stack, field_230712_o_, 592, 405, 150, 27, "СОХРАНИТЬ ШКОЛЫ",
                ProgressionUi.inside(mouseX, mouseY, 592, 405, 150, 27), canSave);

        // Conditions are tested in priority order: level gate, then cooldown, then an incomplete
        // choice, then no change, and only then the save prompt.
        String status = snapshot.level < 15
                ? "Школы открываются на 15-м уровне."
                : snapshot.schoolChangeRemainingMillis > 0L
                ? "Смена будет доступна через " + remaining(snapshot.schoolChangeRemainingMillis) + "."
                : pendingPrimary < 0 || pendingSecondary < 0
                ? "Выберите основную и вторичную школы."
                : !changed
                ? "Текущий выбор уже сохранён."
                : "Нажмите «Сохранить школы». Повторная смена доступна на спавне.";
        ProgressionUi.panel(stack, 158, 403, 426, 31, false);
        ProgressionUi.drawCentered(stack, field_230712_o_,
                ProgressionUi.fit(field_230712_o_, status, 398), 380, 414,
                snapshot.level >= 15 && snapshot.schoolChangeRemainingMillis <= 0L
                        ? -7445712 : -7715269);
        // The tooltip is drawn last so it covers the cards and the trial section.
        renderLawTooltip(stack, mouseX, mouseY, snapshot);
    }

    private void renderSchool(MatrixStack stack, double mouseX, double mouseY,
                              ClientPassiveState.Snapshot snapshot, int school,
                              int x, int y, int cardWidth, int cardHeight) {
        // Card fill and border colors follow the pending selection rather than the saved one, so
        // unsaved picks show at once.
        boolean primary = pendingPrimary == school;
        boolean secondary = pendingSecondary == school;
        func_238467_a_(stack, x, y, x + cardWidth, y + cardHeight, primary ? -1438965478
                : secondary ? -1440142043 : -1441327340);
        ProgressionUi.lineBox(stack, x, y, cardWidth, cardHeight,
                primary ? -2773416 : secondary ? -7445712 : -8363717);
        ProgressionUi.icon(stack, PassiveNode.Sector.values()[school], x + 10, y + 10, 32);
        field_230712_o_.func_238421_b_(stack, NAMES[school], x + 50, y + 10, -1517905);
        // The header shows the raw rank, while laws count the effective rank in steps of five,
        // capped at four; effective rank 12 gives 2/4 laws.
        int effectiveRank = snapshot.effectiveSchoolRank(school);
        field_230712_o_.func_238421_b_(stack, "РАНГ " + snapshot.schoolRank(school) + "/20   ЗАКОНОВ "
                + Math.min(4, effectiveRank / 5) + "/4", x + 50, y + 24, -2773416);
        field_230712_o_.func_238421_b_(stack, ProgressionUi.fit(field_230712_o_, ROLES[school], cardWidth - 20),
                x + 10, y + 43, -3095894);
        for (int tier = 0; tier < 4; tier++) {
            int lawX = x + 10 + tier * 53;
            // A law tile is lit when the effective rank reaches that tier's required rank from
            // MasteryLawCatalog.
            boolean unlocked = effectiveRank >= MasteryLawCatalog.requiredRank(tier);
            boolean hover = ProgressionUi.inside(mouseX, mouseY, lawX, y + 55, 47, 15);
            func_238467_a_(stack, lawX, y + 55, lawX + 47, y + 70, unlocked ? -1437650148 : -1440735717);
            ProgressionUi.lineBox(stack, lawX, y + 55, 47, 15,
                    unlocked ? -2773416 : hover ? -7445712 : -11449790);
            ProgressionUi.drawCentered(stack, field_230712_o_, Integer.toString(MasteryLawCatalog.requiredRank(tier)),
                    lawX + 23, y + 58, unlocked ? -1517905 : -8292243);
        }

        // The bar shows progress within the current 1000-XP step; an exact multiple such as 2000
        // would read 0, so below rank 20 it is shown as a full 1000 instead, while 2350 shows 350.
        int tierXp = snapshot.schoolXp(school) % 1000;
        if (snapshot.schoolXp(school) > 0 && tierXp == 0 && snapshot.schoolRank(school) < 20) {
            tierXp = 1000;
        }
        ProgressionUi.progress(stack, x + 10, y + 73, cardWidth - 20, 7, tierXp / 1000.0, sectorColor(school));
        String xp = tierXp + "/1000 XP СТУПЕНИ";
        field_230712_o_.func_238421_b_(stack, xp, x + 10, y + 81, -7445712);
        // Each button is disabled while its card already holds that role, matching the click
        // handler, which ignores a click on the current role.
        ProgressionUi.button(stack, field_230712_o_, x + 10, y + 88, 96, 20,
                primary ? "[ОСНОВНАЯ]" : "ОСНОВНАЯ",
                ProgressionUi.inside(mouseX, mouseY, x + 10, y + 88, 96, 20), !primary);
        ProgressionUi.button(stack, field_230712_o_, x + 126, y + 88, 96, 20,
                secondary ? "[ВТОРИЧНАЯ]" : "ВТОРИЧНАЯ",
                ProgressionUi.inside(mouseX, mouseY, x + 126, y + 88, 96, 20), !secondary);
    }

    private void renderLawTooltip(MatrixStack stack, double mouseX, double mouseY,
                                  ClientPassiveState.Snapshot snapshot) {
        for (int school = 0; school < 6; school++) {
            // Card and tile positions are recomputed with the same formulas as renderPanel and
            // renderSchool; a layout change must be mirrored here and in the click handler.
            int cardX = 18 + school % 3 * 244;
            int cardY = 54 + school / 3 * 124;
            for (int tier = 0; tier < 4; tier++) {
                int lawX = cardX + 10 + tier * 53;
                if (!ProgressionUi.inside(mouseX, mouseY, lawX, cardY + 55, 47, 15)) continue;
                int tooltipWidth = 300;
                List<IReorderingProcessor> description = field_230712_o_.func_238425_b_(
                        new StringTextComponent(MasteryLawCatalog.description(school, tier)), tooltipWidth - 20);
                // Height leaves room for the name, the rank line and at least one description
                // line, ten units per line.
                int tooltipHeight = 43 + Math.max(1, description.size()) * 10;
                // The tooltip follows the cursor with a 10-unit offset but is clamped inside the
                // panel; with three description lines (height 73) y stays between 40 and 323.
                int x = Math.min(PANEL_WIDTH - tooltipWidth - 12, Math.max(12, (int) mouseX + 10));
                int y = Math.min(PANEL_HEIGHT - 52 - tooltipHeight, Math.max(40, (int) mouseY + 10));
                ProgressionUi.panel(stack, x, y, tooltipWidth, tooltipHeight, false);
                boolean unlocked = snapshot.effectiveSchoolRank(school) >= MasteryLawCatalog.requiredRank(tier);
                field_230712_o_.func_238421_b_(stack, MasteryLawCatalog.name(school, tier).toUpperCase(Locale.ROOT),
                        x + 10, y + 9, unlocked ? -2773416 : -8292243);
                field_230712_o_.func_238421_b_(stack, "РАНГ " + MasteryLawCatalog.requiredRank(tier)
                                + (unlocked ? " — ДЕЙСТВУЕТ" : " — НЕ ОТКРЫТ"),
                        x + 10, y + 20, unlocked ? -8931254 : -3910331);
                int lineY = y + 33;
                for (IReorderingProcessor line : description) {
                    field_230712_o_.func_238422_b_(stack, line, x + 10, lineY, -1517905);
                    lineY += 10;
                }
                // Only the first hovered tile gets a tooltip; the tiles do not overlap, so at most
                // one can match.
                return;
            }
        }
    }

    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        float scale = scale();
        double localX = (mouseX - (field_230708_k_ - PANEL_WIDTH * scale) / 2.0F) / scale;
        double localY = (mouseY - (field_230709_l_ - PANEL_HEIGHT * scale) / 2.0F) / scale;
        // Only the left button is handled here; other buttons go straight to the base screen.
        if (button != 0) return super.func_231044_a_(mouseX, mouseY, button);

        ClientPassiveState.Snapshot snapshot = ClientPassiveState.get();
        // Seeding here as well lets a click work correctly even if it arrives before any frame has
        // been rendered.
        initializePending(snapshot);
        for (int school = 0; school < 6; school++) {
            int x = 18 + school % 3 * 244;
            int y = 54 + school / 3 * 124;
            if (ProgressionUi.inside(localX, localY, x + 10, y + 88, 96, 20)
                    && pendingPrimary != school) {
                // Picking as primary the school that is currently secondary swaps the two roles:
                // with primary 0 and secondary 2, clicking primary on card 2 gives primary 2 and
                // secondary 0, so the pair never ends up equal through these buttons.
                if (pendingSecondary == school) pendingSecondary = pendingPrimary;
                pendingPrimary = school;
                click();
                return true;
            }
            if (ProgressionUi.inside(localX, localY, x + 126, y + 88, 96, 20)
                    && pendingSecondary != school) {
                if (pendingPrimary == school) pendingPrimary = pendingSecondary;
                pendingSecondary = school;
                click();
                return true;
            }
        }
        boolean changed = pendingPrimary != snapshot.primarySchool
                || pendingSecondary != snapshot.secondarySchool;
        if (ProgressionUi.inside(localX, localY, 592, 405, 150, 27) && !snapshot.loading
                && pendingPrimary >= 0 && pendingSecondary >= 0 && pendingPrimary != pendingSecondary
                && changed && snapshot.level >= 15 && snapshot.schoolChangeRemainingMillis == 0L) {
            click();
            // The snapshot's mastery revision is sent with the choice; pending values are not
            // cleared here and stay until snapshotUpdated runs.
            ProgressionNetwork.selectSchools(pendingPrimary, pendingSecondary, snapshot.masteryRevision);
            return true;
        }
        if (ProgressionUi.inside(localX, localY, 18, 405, 130, 27)) {
            click();
            Minecraft.func_71410_x().func_147108_a(new ProgressionSummaryScreen());
            return true;
        }
        return super.func_231044_a_(mouseX, mouseY, button);
    }

    @Override
    public boolean func_231043_a_(double mouseX, double mouseY, double delta) {
        float scale = scale();
        double localX = (mouseX - (field_230708_k_ - PANEL_WIDTH * scale) / 2.0F) / scale;
        double localY = (mouseY - (field_230709_l_ - PANEL_HEIGHT * scale) / 2.0F) / scale;
        // The hit area covers the trial text rows; each column is 166 units wide, inside the
        // 173-unit column step.
        if (localY >= 323 && localY <= 390) {
            for (int trial = 0; trial < 4; trial++) {
                int x = 32 + trial * 173;
                if (localX < x || localX >= x + 166) continue;
                int lineCount = field_230712_o_.func_238425_b_(
                        new StringTextComponent(GreatTrialCatalog.description(trial)), 156).size();
                int maxScroll = Math.max(0, lineCount - 3);
                // A wheel turn over a trial whose text fits in three lines is still consumed, so
                // it does not reach the base screen.
                if (maxScroll == 0) return true;
                // Scrolling the wheel up (positive delta) moves one line back toward the start;
                // each notch moves exactly one line whatever the delta's size.
                int direction = delta > 0.0 ? -1 : delta < 0.0 ? 1 : 0;
                trialDescriptionScroll[trial] = clamp(trialDescriptionScroll[trial] + direction, 0, maxScroll);
                return true;
            }
        }
        return super.func_231043_a_(mouseX, mouseY, delta);
    }

    @Override
    public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
        // Key code 79 is consumed and handled by func_231175_as__ rather than by the base screen.
        if (keyCode == 79) {
            func_231175_as__();
            return true;
        }
        // Escape returns to the summary screen instead of closing
        if (keyCode == 256) {
            Minecraft.func_71410_x().func_147108_a(new ProgressionSummaryScreen());
            return true;
        }
        return super.func_231046_a_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean func_231177_au__() {
        // Always reports false for this base-screen query.
        return false;
    }

    private void initializePending(ClientPassiveState.Snapshot snapshot) {
        // Only the -2 sentinel is replaced, so a pending choice made by a click is never
        // overwritten by the snapshot.
        if (pendingPrimary == -2) pendingPrimary = snapshot.primarySchool;
        if (pendingSecondary == -2) pendingSecondary = snapshot.secondarySchool;
    }

    private float scale() {
        // The scale never goes above 1, so on large windows the panel stays at its native size and
        // is centered; the 16-unit allowance keeps an 8-unit margin on each side.
        return Math.min(1.0F, Math.min((field_230708_k_ - 16) / (float) PANEL_WIDTH,
                (field_230709_l_ - 16) / (float) PANEL_HEIGHT));
    }

    private static String remaining(long millis) {
        // Adding 59,999 before dividing rounds up to whole minutes: 61,000 ms shows 2 min and
        // 3,900,000 ms shows "1 ч 5 мин".
        long minutes = (millis + 59_999L) / 60_000L;
        return minutes >= 60L ? minutes / 60L + " ч " + minutes % 60L + " мин" : minutes + " мин";
    }

    private static int sectorColor(int school) {
        // One entry per school in NAMES order; the index is not range-checked, so callers must
        // pass 0–5.
        int[] c = {-6208721, -8948886, -11371470, -9420661, -6851785, -12424072};
        return c[school];
    }

    private static int trialColor(int trial) {
        // One entry per great trial; valid indices are 0–3.
        int[] c = {-7512784, -8688830, -9222818, -9085144};
        return c[trial];
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private void click() {
        // The sound is played only while a player exists, so a click with no player in the world
        // stays silent instead of failing.
        if (Minecraft.func_71410_x().field_71439_g != null) {
            Minecraft.func_71410_x().field_71439_g.func_184185_a(SoundEvents.field_187909_gi, 0.45F, 1.0F);
        }
    }
}
