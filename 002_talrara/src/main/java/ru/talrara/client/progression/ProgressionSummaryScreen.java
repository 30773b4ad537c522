/*
 * Draws a hero progression summary: health, glory progress, level, free cells, level power, two
 * active ability slots, a radial atlas of passive sectors with cluster counts, selected passive
 * bonuses, a glory-gain checkbox and a row of navigation buttons. Each frame it reads the current
 * ClientPassiveState snapshot, scales a fixed 760x448 panel to fit the window and maps the mouse
 * into panel coordinates, so drawing and hit tests share one layout. Clicks repeat the same scale
 * math to toggle glory gain through ProgressionNetwork or to open one of five other progression
 * screens. Apart from the snapshot, the only state shared between frame and tooltip code is the
 * hover flag, which the panel pass sets and the outer draw then reads.
 */
package ru.talrara.client.progression;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.util.SoundEvents;
import net.minecraft.util.text.StringTextComponent;

import ru.talrara.progression.HeroLevelPower;
import ru.talrara.progression.ProgressionRules;
import ru.talrara.progression.passive.ActiveMasteryDefinition;
import ru.talrara.progression.passive.PassiveBonuses;
import ru.talrara.progression.passive.PassiveEffect;
import ru.talrara.progression.passive.PassiveNode;
import ru.talrara.progression.passive.ProgressionNetwork;
import ru.talrara.progression.passive.TalentClusterProgress;

public final class ProgressionSummaryScreen extends Screen {
    private static final int PANEL_WIDTH = 760;
    private static final int PANEL_HEIGHT = 448;
    /**
     * The checkbox hit area is wider than the 14-pixel box drawn at this origin, so the label to
     * its right also counts for hover and click.
     */
    private static final int GLORY_TOGGLE_X = 250;
    private static final int GLORY_TOGGLE_Y = 365;
    private static final int GLORY_TOGGLE_W = 292;
    private static final int GLORY_TOGGLE_H = 16;
    private static final String GLORY_TOGGLE_TITLE = "Отключить получение славы";
    private static final String GLORY_TOGGLE_DESCRIPTION =
            "Отключает получение опыта героя (славы), например, для использования ферм без срабатывания антифарма";
    /**
     * Reset at the start of each frame and set inside renderPanel, because only there is the mouse
     * in panel coordinates; read afterwards to decide whether the tooltip is shown.
     */
    private boolean gloryToggleHovered;

    public ProgressionSummaryScreen() {
        super(new StringTextComponent("Прогресс героя"));
    }

    @Override
    public void func_230430_a_(MatrixStack stack, int mouseX, int mouseY, float partialTick) {
        func_230446_a_(stack);
        this.gloryToggleHovered = false;
        // Keeps an 8-pixel margin on each side and never enlarges the panel. For a 400x300 window:
        // 384/760 is about 0.505 and 284/448 about 0.634, so scale is 0.505 and the panel is
        // centred with an x offset of (400 - 384) / 2 = 8.
        int scaleWidth = Math.min(PANEL_WIDTH, field_230708_k_ - 16);
        int scaleHeight = Math.min(PANEL_HEIGHT, field_230709_l_ - 16);
        float scale = Math.min(1.0F, Math.min((float)scaleWidth / PANEL_WIDTH, (float)scaleHeight / PANEL_HEIGHT));
        stack.func_227860_a_();
        stack.func_227861_a_((field_230708_k_ - PANEL_WIDTH * scale) / 2.0F, (field_230709_l_ - PANEL_HEIGHT * scale) / 2.0F, 0.0);
        stack.func_227862_a_(scale, scale, 1.0F);
        // Inverts the translate-then-scale transform so that renderPanel can hit-test in unscaled
        // panel units.
        double localMouseX = (mouseX - (field_230708_k_ - PANEL_WIDTH * scale) / 2.0F) / scale;
        double localMouseY = (mouseY - (field_230709_l_ - PANEL_HEIGHT * scale) / 2.0F) / scale;
        renderPanel(stack, localMouseX, localMouseY);
        stack.func_227865_b_();
        super.func_230430_a_(stack, mouseX, mouseY, partialTick);
        // Drawn after the matrix is popped, so the tooltip uses raw screen coordinates and is not
        // shrunk with the panel. The description is passed with a width of 360.
        if (this.gloryToggleHovered) {
            func_238654_b_(
                    stack,
                    field_230712_o_.func_238425_b_(
                            new StringTextComponent(GLORY_TOGGLE_DESCRIPTION),
                            360),
                    mouseX,
                    mouseY);
        }
    }

    private void renderPanel(MatrixStack stack, double mouseX, double mouseY) {
        // Read once, so every value drawn in this frame comes from the same snapshot.
        final ClientPassiveState.Snapshot snapshot = ClientPassiveState.get();
        ProgressionUi.progressionFrame(stack, PANEL_WIDTH, PANEL_HEIGHT);
        ProgressionUi.header(stack, field_230712_o_, "ЛЕТОПИСЬ ГЕРОЯ", PANEL_WIDTH / 2, 15, 220);
        ProgressionUi.panel(stack, 24, 52, 190, 334, false);
        ProgressionUi.panel(stack, 226, 52, 510, 332, false);

        field_230712_o_.func_238421_b_(stack, "ЗДОРОВЬЕ", 38, 69, -1517905);
        field_230712_o_.func_238421_b_(stack, Minecraft.func_71410_x().field_71439_g == null ? "—"
                : HeroLevelPower.displayed(Minecraft.func_71410_x().field_71439_g.func_110143_aJ()) + "/"
                + HeroLevelPower.displayed(Minecraft.func_71410_x().field_71439_g.func_110138_aP()), 142, 69, -1517905);
        // The divisor is clamped to at least 1 to avoid dividing by zero; with no player the bar
        // is empty.
        double health = Minecraft.func_71410_x().field_71439_g == null ? 0.0 : Minecraft.func_71410_x().field_71439_g.func_110143_aJ()
                / Math.max(1.0, Minecraft.func_71410_x().field_71439_g.func_110138_aP());
        ProgressionUi.progress(stack, 38, 84, 162, 10, health, -6544355);

        field_230712_o_.func_238421_b_(stack, "ОПЫТ ГЕРОЯ", 38, 111, -1517905);
        field_230712_o_.func_238421_b_(stack, Long.toString(snapshot.glory), 142, 111, -1517905);
        long levelStart = ProgressionRules.gloryForLevel(snapshot.level);
        // The cost of the current level is the glory already earned past its start plus what is
        // still missing. Example: level start 1000, glory 1500, toNext 500 gives a cost of 1000
        // and a ratio of 0.5. From level 1000 on, the bar is drawn full.
        long levelCost = snapshot.level >= 1000 ? 1L
                : snapshot.toNext + snapshot.glory - levelStart;
        double ratio = snapshot.level >= 1000 ? 1.0
                : (double)(snapshot.glory - levelStart) / Math.max(1L, levelCost);
        ProgressionUi.progress(stack, 38, 126, 162, 10, ratio, -11824593);

        field_230712_o_.func_238421_b_(stack, "УРОВЕНЬ", 38, 153, -1517905);
        field_230712_o_.func_238421_b_(stack, snapshot.loading ? "..." : Integer.toString(snapshot.level), 172, 153, -2773416);
        field_230712_o_.func_238421_b_(stack, "ДО СЛЕДУЮЩЕГО", 38, 175, -1517905);
        field_230712_o_.func_238421_b_(stack, snapshot.loading ? "..." : Long.toString(snapshot.toNext), 152, 175, -2773416);
        field_230712_o_.func_238421_b_(stack, "СВОБОДНЫЕ ЯЧЕЙКИ", 38, 197, -1517905);
        field_230712_o_.func_238421_b_(stack, snapshot.loading ? "..." : Integer.toString(snapshot.unspent()), 178, 197, -2773416);
        // A result of 0 means no further level grants a cell, which selects the "all cells
        // received" text below.
        final int nextPointLevel = snapshot.loading ? 0
                : ProgressionRules.nextSkillPointLevel(snapshot.level);
        field_230712_o_.func_238421_b_(stack,
                snapshot.loading ? "ЗАГРУЗКА..."
                        : (nextPointLevel == 0 ? "Все ячейки уровня получены"
                        : "Следующая ячейка: ур. " + nextPointLevel),
                38, 219, -7445712);
        final HeroLevelPower.Snapshot levelPower = HeroLevelPower.at(snapshot.level);
        field_230712_o_.func_238421_b_(stack, "СИЛА УРОВНЯ", 38, 235, -2773416);
        field_230712_o_.func_238421_b_(stack,
                "ЗДОРОВЬЕ x" + decimal(levelPower.healthMultiplier), 38, 249, -1517905);
        field_230712_o_.func_238421_b_(stack,
                "УРОН x" + decimal(levelPower.damageMultiplier), 38, 261, -1517905);
        field_230712_o_.func_238421_b_(stack,
                "СОПРОТИВЛЕНИЕ +"
                        + Math.round((1.0 - levelPower.incomingDamageMultiplier) * 100.0)
                        + "%", 38, 273, -1517905);

        field_230712_o_.func_238421_b_(stack, "АКТИВНЫЕ ПРИЁМЫ", 38, 299, -2773416);
        renderActive(stack, snapshot, 0, "V", 38, 313);
        renderActive(stack, snapshot, 1, "B", 38, 349);

        ProgressionUi.drawCentered(stack, field_230712_o_,
                snapshot.loading ? "ЗАГРУЗКА..." : ("АТЛАС — " + snapshot.allocated.size() + " ЯЧЕЕК"),
                481, 66, -2773416);
        final int centerX = 481;
        final int centerY = 171;
        final PassiveNode.Sector[] sectors = PassiveNode.Sector.values();
        final TalentClusterProgress clusters = TalentClusterProgress.from(snapshot.allocated);
        // Places the sectors on an ellipse around (481, 171), 90 pixels wide and 72 pixels tall in
        // radius, evenly spaced and starting at the top. Index 0 always lands at (481, 99). Each
        // sector gets a spoke, an icon, a label fitted to 88 pixels and its count of active
        // clusters out of 10.
        for (int index = 0; index < sectors.length; index++) {
            final int pointX = sectorX(index, sectors.length);
            final int pointY = sectorY(index, sectors.length);
            ProgressionUi.line(stack, centerX, centerY, pointX, pointY, -7445712);
            ProgressionUi.icon(stack, sectors[index], pointX - 16, pointY - 16, 32);
            ProgressionUi.drawCentered(stack, field_230712_o_,
                    ProgressionUi.fit(field_230712_o_, sectorLabel(sectors[index]), 88),
                    pointX, pointY + 19, -1517905);
            ProgressionUi.drawCentered(stack, field_230712_o_,
                    activeClusters(clusters, sectors[index]) + "/10 СВЯЗОК", pointX, pointY + 30,
                    -7445712);
        }
        func_238467_a_(stack, centerX - 13, centerY - 13, centerX + 13, centerY + 13, -14672101);
        ProgressionUi.lineBox(stack, centerX - 13, centerY - 13, 26, 26, -2773416);
        ProgressionUi.drawCentered(stack, field_230712_o_, Integer.toString(snapshot.allocated.size()), centerX, centerY - 4, -1517905);

        // Bonuses and cluster progress are both derived from the allocated set on every frame, so
        // they follow the snapshot without any caching.
        final PassiveBonuses bonuses = PassiveBonuses.from(snapshot.allocated);
        final List<PassiveEffect> summary = Arrays.asList(PassiveEffect.PVE_DAMAGE, PassiveEffect.MAX_HEALTH,
                PassiveEffect.MELEE_DAMAGE, PassiveEffect.PROJECTILE_DAMAGE, PassiveEffect.MAGIC_DAMAGE, PassiveEffect.LUCK);
        ProgressionUi.drawCentered(stack, field_230712_o_,
                "СПЛЕТЕНИЯ: " + clusters.unlockedWeaves() + "/15",
                481, 292,
                clusters.unlockedWeaves() > 0 ? -2773416 : -7445712);
        // Two columns: even indices at x 250 and odd indices at x 485. The row moves down 22
        // before each even index after the first, so the six effects fill rows at 313, 335 and
        // 357.
        int rowY = 313;
        for (int index = 0; index < summary.size(); index++) {
            final PassiveEffect effect = summary.get(index);
            final int columnX = index % 2 == 0 ? 250 : 485;
            if (index % 2 == 0 && index > 0) {
                rowY += 22;
            }
            final String value = effect.describe(bonuses.get(effect));
            field_230712_o_.func_238421_b_(stack, ProgressionUi.fit(field_230712_o_, value, 220),
                    columnX, rowY, -1517905);
        }
        // Hover is tested against the full toggle rectangle, while the tooltip itself is drawn
        // later in the outer render method.
        this.gloryToggleHovered = ProgressionUi.inside(
                mouseX, mouseY, GLORY_TOGGLE_X, GLORY_TOGGLE_Y, GLORY_TOGGLE_W, GLORY_TOGGLE_H);
        final int checkboxColor = snapshot.loading ? -7445712 : -2773416;
        ProgressionUi.lineBox(stack, GLORY_TOGGLE_X, GLORY_TOGGLE_Y, 14, 14, checkboxColor);
        // The check mark is two line segments that form a tick inside the 14x14 box.
        if (snapshot.mobGloryDisabled) {
            ProgressionUi.line(
                    stack, GLORY_TOGGLE_X + 3, GLORY_TOGGLE_Y + 7,
                    GLORY_TOGGLE_X + 6, GLORY_TOGGLE_Y + 11, -2773416);
            ProgressionUi.line(
                    stack, GLORY_TOGGLE_X + 6, GLORY_TOGGLE_Y + 11,
                    GLORY_TOGGLE_X + 12, GLORY_TOGGLE_Y + 3, -2773416);
        }
        field_230712_o_.func_238421_b_(stack, GLORY_TOGGLE_TITLE,
                GLORY_TOGGLE_X + 21, GLORY_TOGGLE_Y + 3,
                snapshot.loading ? -7445712 : -1517905);

        // Buttons sit at x = 28 + index * 142, that is 28, 170, 312, 454 and 596. The click
        // handler hard-codes these same rectangles in this order, so the labels here and the
        // targets there must be changed together.
        final int buttonY = PANEL_HEIGHT - 49, buttonW = 132, buttonH = 27;
        final String[] buttons = {"АТЛАС", "СПЛЕТЕНИЯ", "ПРИЁМЫ", "ШКОЛЫ", "ЗАДАНИЯ"};
        for (int index = 0; index < buttons.length; index++) {
            final int x = 28 + index * (buttonW + 10);
            ProgressionUi.button(stack, field_230712_o_, x, buttonY, buttonW, buttonH,
                    buttons[index], ProgressionUi.inside(mouseX, mouseY, x, buttonY, buttonW, buttonH), true);
        }
    }

    private void renderActive(MatrixStack stack, ClientPassiveState.Snapshot snapshot, int slot,
                              String key, int x, int y) {
        // A null definition, meaning no ability is known for that network id, draws a greyed "not
        // assigned" slot and returns before the icon and cooldown are drawn.
        final ActiveMasteryDefinition ability = ActiveMasteryDefinition.byNetworkId(snapshot.equippedActiveId(slot));
        ProgressionUi.lineBox(stack, x, y, 162, 31, ability == null ? -7445712 : -2773416);
        field_230712_o_.func_238421_b_(stack, "[" + key + "]", x + 7, y + 11, -2773416);
        if (ability == null) {
            field_230712_o_.func_238421_b_(stack, "НЕ НАЗНАЧЕН", x + 34, y + 11, -7445712);
            return;
        }
        ProgressionUi.abilityIcon(stack, ability, x + 31, y + 3, 24);
        field_230712_o_.func_238421_b_(stack,
                ProgressionUi.fit(field_230712_o_, ability.displayName, 99), x + 60, y + 7, -1517905);
        field_230712_o_.func_238421_b_(stack, cooldown(snapshot, slot), x + 60, y + 18, -7445712);
    }

    /**
     * Counts the clusters 0 to 9 of one sector whose tier is above zero. The range matches the
     * "/10" shown under each sector.
     */
    private static int activeClusters(TalentClusterProgress progress,
                                      PassiveNode.Sector sector) {
        int result = 0;
        for (int cluster = 0; cluster < 10; cluster++) {
            if (progress.tier(sector, cluster) > 0) {
                result++;
            }
        }
        return result;
    }

    /**
     * Both coordinates depend on sectorAngle, so an index outside [0, count) throws instead of
     * returning a position.
     */
    static int sectorX(int index, int count) {
        return 481 + (int)Math.round(Math.cos(sectorAngle(index, count)) * 90.0);
    }

    static int sectorY(int index, int count) {
        return 171 + (int)Math.round(Math.sin(sectorAngle(index, count)) * 72.0);
    }

    /**
     * Unlisted sectors fall back to their enum constant name, so a new sector still gets a visible
     * label.
     */
    static String sectorLabel(PassiveNode.Sector sector) {
        switch (sector) {
            case ASSAULT: return "НАТИСК";
            case GUARD: return "СТРАЖ";
            case HUNT: return "ОХОТА";
            case ARCANE: return "ТАЙНОЕ";
            case CRAFT: return "РЕМЕСЛО";
            case WANDERER: return "СТРАННИК";
            case SETTLEMENT: return "ПОСЕЛЕНЕЦ";
            default: return sector.name();
        }
    }

    /**
     * The angle starts at -pi/2, the top of the ellipse, and grows by 2*pi/count per index.
     * Because screen y points down, this runs clockwise.
     */
    private static double sectorAngle(int index, int count) {
        if (count <= 0 || index < 0 || index >= count) {
            throw new IllegalArgumentException("Invalid sector index");
        }
        return -Math.PI / 2.0 + Math.PI * 2.0 * index / count;
    }

    /**
     * Rounds the remaining time up to whole seconds: 1500 ms shows 2 and 1 ms shows 1. Deadlines
     * already in the past clamp to 0 and show "ready".
     */
    private static String cooldown(ClientPassiveState.Snapshot snapshot, int slot) {
        final long remaining = Math.max(0L, snapshot.activeCooldownUntilMillis(slot) - System.currentTimeMillis());
        return remaining <= 0L ? "ГОТОВ" : "ЕЩЁ " + ((remaining + 999L) / 1000L) + " С";
    }

    /**
     * Locale.ROOT fixes the decimal point as '.', which is then swapped for a comma, so 1.5
     * becomes "1,50".
     */
    private static String decimal(double value) {
        return String.format(Locale.ROOT, "%.2f", value).replace('.', ',');
    }

    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        // Gives the same scale as the render pass: clamping the available size to the panel size
        // there, or the ratio to 1 here, produces the same minimum.
        final float scale = Math.min(1.0F, Math.min(
                (float)(field_230708_k_ - 16) / PANEL_WIDTH,
                (float)(field_230709_l_ - 16) / PANEL_HEIGHT));
        final double localX = (mouseX - (field_230708_k_ - PANEL_WIDTH * scale) / 2.0F) / scale;
        final double localY = (mouseY - (field_230709_l_ - PANEL_HEIGHT * scale) / 2.0F) / scale;
        final ClientPassiveState.Snapshot snapshot = ClientPassiveState.get();
        // Ignored while loading. The request sends the inverse of the current snapshot flag, and
        // the checkbox changes only once the snapshot reports the new value.
        if (button == 0 && !snapshot.loading
                && ProgressionUi.inside(
                localX, localY, GLORY_TOGGLE_X, GLORY_TOGGLE_Y, GLORY_TOGGLE_W, GLORY_TOGGLE_H)) {
            click();
            ProgressionNetwork.setMobGloryDisabled(!snapshot.mobGloryDisabled);
            return true;
        }
        // The five rectangles below match the button row drawn in renderPanel; a left click inside
        // one opens the matching screen and consumes the click.
        if (button == 0 && ProgressionUi.inside(localX, localY, 28, PANEL_HEIGHT - 49, 132, 27)) {
            click();
            Minecraft.func_71410_x().func_147108_a(new PassiveTreeScreen());
            return true;
        }
        if (button == 0 && ProgressionUi.inside(localX, localY, 170, PANEL_HEIGHT - 49, 132, 27)) {
            click();
            Minecraft.func_71410_x().func_147108_a(new TalentWeavesScreen());
            return true;
        }
        if (button == 0 && ProgressionUi.inside(localX, localY, 312, PANEL_HEIGHT - 49, 132, 27)) {
            click();
            Minecraft.func_71410_x().func_147108_a(new ActiveSkillsScreen());
            return true;
        }
        if (button == 0 && ProgressionUi.inside(localX, localY, 454, PANEL_HEIGHT - 49, 132, 27)) {
            click();
            Minecraft.func_71410_x().func_147108_a(new MasterySchoolsScreen());
            return true;
        }
        if (button == 0 && ProgressionUi.inside(localX, localY, 596, PANEL_HEIGHT - 49, 132, 27)) {
            click();
            Minecraft.func_71410_x().func_147108_a(new QuestJournalScreen());
            return true;
        }
        return super.func_231044_a_(mouseX, mouseY, button);
    }

    @Override
    public boolean func_231177_au__() { return false; }

    /**
     * Has no body; this screen rereads ClientPassiveState.get() every frame, so it holds no cached
     * state that would need refreshing.
     */
    void snapshotUpdated() {
    }

    /**
     * The feedback sound is played only when a player exists.
     */
    private void click() {
        if (Minecraft.func_71410_x().field_71439_g != null) {
            Minecraft.func_71410_x().field_71439_g.func_184185_a(SoundEvents.field_187909_gi, 0.45F, 1.0F);
        }
    }

    @Override
    public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
        // 79 is the O key; it closes the screen
        if (keyCode == 79) {
            func_231175_as__();
            return true;
        }
        return super.func_231046_a_(keyCode, scanCode, modifiers);
    }
}
