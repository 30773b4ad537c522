/*
 * Shows every TalentWeave in pages of ten cards, two columns by five rows, in a 760×448 panel
 * scaled and centered like the quest journal. Each frame reads ClientPassiveState, derives
 * TalentClusterProgress from its allocated data and asks each weave whether it is unlocked, which
 * picks the card colors and status line. Each card shows two icons, a name and a two-line window
 * into its wrapped description, which the wheel scrolls when the pointer is over that card.
 * Buttons page back and forth or open PassiveTreeScreen, and two key codes open
 * ProgressionSummaryScreen.
 */
package ru.talrara.client.progression;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.util.IReorderingProcessor;
import net.minecraft.util.SoundEvents;
import net.minecraft.util.text.StringTextComponent;

import ru.talrara.progression.passive.TalentClusterProgress;
import ru.talrara.progression.passive.TalentWeave;

public final class TalentWeavesScreen extends Screen {
    private static final int PANEL_WIDTH = 760;
    private static final int PANEL_HEIGHT = 448;
    private int page;
    /**
     * Holds one scroll position per weave, indexed by its place in TalentWeave.all() and sized
     * when the screen is built. Positions survive page changes.
     */
    private final int[] descriptionScroll = new int[TalentWeave.all().size()];

    public TalentWeavesScreen() {
        super(new StringTextComponent("Сплетения путей"));
    }

    void snapshotUpdated() {
        // Состояние пассивов заново читается при каждой отрисовке.
    }

    @Override
    public void func_230430_a_(MatrixStack stack, int mouseX, int mouseY, float partialTick) {
        func_230446_a_(stack);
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
        ClientPassiveState.Snapshot snapshot = ClientPassiveState.get();
        TalentClusterProgress progress = TalentClusterProgress.from(snapshot.allocated);
        ProgressionUi.progressionFrame(stack, PANEL_WIDTH, PANEL_HEIGHT);
        ProgressionUi.header(stack, field_230712_o_, "СПЛЕТЕНИЯ ПУТЕЙ", 380, 13, 250);
        ProgressionUi.panel(stack, 24, 60, 712, 325, false);
        List<TalentWeave> weaves = TalentWeave.all();
        // Ceiling division by ten, with at least one page. 23 weaves give (23 + 9) / 10 = 3 pages,
        // and an empty list still gives 1, so the clamp below has a valid range.
        int pages = Math.max(1, (weaves.size() + 10 - 1) / 10);
        // Clamps page on every frame, so an out-of-range value is corrected before start is
        // computed.
        page = clamp(page, 0, pages - 1);
        int start = page * 10;
        for (int slot = 0; slot < 10 && start + slot < weaves.size(); slot++) {
            TalentWeave weave = weaves.get(start + slot);
            int column = slot % 2;
            int row = slot / 2;
            // Slot 7 is in column 1, row 3, at x = 39 + 348 = 387 and y = 78 + 174 = 252. Cards
            // are 324×48, leaving gaps of 24 and 10 units.
            int x = 39 + column * 348;
            int y = 78 + row * 58;
            boolean unlocked = weave.structurallyUnlocked(progress);
            int color = unlocked ? -2773416 : -10858427;
            ProgressionUi.lineBox(stack, x, y, 324, 48, color);
            ProgressionUi.icon(stack, weave.first, x + 7, y + 8, 32);
            ProgressionUi.icon(stack, weave.second, x + 44, y + 8, 32);
            field_230712_o_.func_238421_b_(stack,
                    ProgressionUi.fit(field_230712_o_, weave.displayName.toUpperCase(), 226),
                    x + 84, y + 7, unlocked ? -2773416 : -1517905);
            List<IReorderingProcessor> wrapped = field_230712_o_.func_238425_b_(
                    new StringTextComponent(weave.description), 226);
            int weaveIndex = start + slot;
            descriptionScroll[weaveIndex]
                    = clamp(descriptionScroll[weaveIndex], 0, Math.max(0, wrapped.size() - 2));
            for (int line = descriptionScroll[weaveIndex];
                    line < wrapped.size() && line < descriptionScroll[weaveIndex] + 2;
                    line++) {
                field_230712_o_.func_238422_b_(stack, wrapped.get(line), x + 84,
                        y + 20 + (line - descriptionScroll[weaveIndex]) * 10,
                        unlocked ? -1517905 : -7634574);
            }
            if (wrapped.size() > 2) {
                int max = wrapped.size() - 2;
                int trackX = x + 316;
                func_238467_a_(stack, trackX, y + 19, trackX + 2, y + 38, -2008532436);
                // The thumb is 38 divided by the line count, at least 5, and moves along a 19-unit
                // track. For 6 lines the thumb is 6 and max is 4, so scroll 2 puts it at y + 19 +
                // 13 * 2 / 4 = y + 25, and scroll 4 ends it at the track bottom, y + 38.
                int thumb = Math.max(5, 38 / wrapped.size());
                int thumbY = y + 19 + (19 - thumb) * descriptionScroll[weaveIndex] / max;
                func_238467_a_(stack, trackX, thumbY, trackX + 2, thumbY + thumb,
                        unlocked ? -2773416 : -7445712);
            }
            field_230712_o_.func_238421_b_(stack,
                    unlocked ? "ОТКРЫТО" : "НУЖЕН ПОРОГ 6 В ОБОИХ ПУТЯХ",
                    x + 84, y + 39, unlocked ? -8931254 : -3910331);
        }
        ProgressionUi.drawCentered(stack, field_230712_o_,
                "Открыто: " + progress.unlockedWeaves() + "/" + weaves.size(),
                380, 371, -1517905);
        // The enabled flags page > 0 and page + 1 < pages match the checks the click handler makes
        // before paging.
        ProgressionUi.button(stack, field_230712_o_, 112, 399, 164, 27, "ПРЕДЫДУЩИЕ",
                ProgressionUi.inside(mouseX, mouseY, 112, 399, 164, 27), page > 0);
        ProgressionUi.button(stack, field_230712_o_, 298, 399, 164, 27, "К АТЛАСУ",
                ProgressionUi.inside(mouseX, mouseY, 298, 399, 164, 27), true);
        ProgressionUi.button(stack, field_230712_o_, 484, 399, 164, 27, "СЛЕДУЮЩИЕ",
                ProgressionUi.inside(mouseX, mouseY, 484, 399, 164, 27), page + 1 < pages);
    }

    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        // Handles only button 0. The page count is recomputed below with the same formula as in
        // drawing.
        if (button != 0) {
            return super.func_231044_a_(mouseX, mouseY, button);
        }
        float scale = Math.min(1f, Math.min((field_230708_k_ - 16) / (float) PANEL_WIDTH,
                (field_230709_l_ - 16) / (float) PANEL_HEIGHT));
        double x = (mouseX - (field_230708_k_ - PANEL_WIDTH * scale) / 2f) / scale;
        double y = (mouseY - (field_230709_l_ - PANEL_HEIGHT * scale) / 2f) / scale;
        int pages = Math.max(1, (TalentWeave.all().size() + 10 - 1) / 10);
        if (ProgressionUi.inside(x, y, 112, 399, 164, 27) && page > 0) {
            click();
            page--;
            return true;
        }
        if (ProgressionUi.inside(x, y, 484, 399, 164, 27) && page + 1 < pages) {
            click();
            page++;
            return true;
        }
        if (ProgressionUi.inside(x, y, 298, 399, 164, 27)) {
            click();
            // The middle button opens PassiveTreeScreen, while the key handler goes to
            // ProgressionSummaryScreen.
            Minecraft.func_71410_x().func_147108_a(new PassiveTreeScreen());
            return true;
        }
        return super.func_231044_a_(mouseX, mouseY, button);
    }

    @Override
    public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 || keyCode == 79) {
            Minecraft.func_71410_x().func_147108_a(new ProgressionSummaryScreen());
            return true;
        }
        return super.func_231046_a_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean func_231043_a_(double mouseX, double mouseY, double delta) {
        float scale = Math.min(1f, Math.min((field_230708_k_ - 16) / (float) PANEL_WIDTH,
                (field_230709_l_ - 16) / (float) PANEL_HEIGHT));
        // Maps the mouse into panel units with the same scale and origin as drawing, so card hit
        // boxes line up with what is shown.
        double localX = (mouseX - (field_230708_k_ - PANEL_WIDTH * scale) / 2f) / scale;
        double localY = (mouseY - (field_230709_l_ - PANEL_HEIGHT * scale) / 2f) / scale;
        List<TalentWeave> weaves = TalentWeave.all();
        int start = page * 10;
        for (int slot = 0; slot < 10 && start + slot < weaves.size(); slot++) {
            int x = 39 + slot % 2 * 348;
            int y = 78 + slot / 2 * 58;
            if (!ProgressionUi.inside(localX, localY, x, y, 324, 48)) {
                continue;
            }
            int index = start + slot;
            // Wraps again at the same 226 width used in drawing, so the scroll limit here matches
            // the one applied when the card is drawn.
            int lines = field_230712_o_.func_238425_b_(
                    new StringTextComponent(weaves.get(index).description), 226).size();
            // A positive delta scrolls the description up one line and a negative one down. The
            // event is consumed whenever the pointer is over a card, even if nothing moves.
            int direction = delta > 0 ? -1 : delta < 0 ? 1 : 0;
            descriptionScroll[index] = clamp(descriptionScroll[index] + direction,
                    0, Math.max(0, lines - 2));
            return true;
        }
        // A scroll outside every card falls through to the superclass.
        return super.func_231043_a_(mouseX, mouseY, delta);
    }

    @Override
    public boolean func_231177_au__() {
        return false;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private void click() {
        // The sound is played only when field_71439_g is non-null; otherwise the click is silent.
        if (Minecraft.func_71410_x().field_71439_g != null) {
            Minecraft.func_71410_x().field_71439_g.func_184185_a(
                    SoundEvents.field_187909_gi, 0.45f, 1f);
        }
    }
}
