/*
 * Shows a menu of five buttons under a two-line heading, and each button replaces the current
 * screen with one progression screen. Init computes firstButtonY from the screen height and lays
 * the buttons out from it in fixed steps. Render reads the same field to place the heading above
 * the first button, so init must run before render.
 */
package ru.talrara.client.progression;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.text.StringTextComponent;

final class ProgressionUiPreviewScreen extends Screen {
    private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_STEP = 23;
    private int firstButtonY;

    ProgressionUiPreviewScreen() {
        super(new StringTextComponent("Предпросмотр прогрессии"));
    }

    @Override
    protected void func_231160_c_() {
        // The first button sits 50px above the middle, capped at height - 120 so the fifth button,
        // 92px lower, stays on screen, and never above 43 so the heading fits; height 240 gives
        // 70, while height 150 gives 43.
        firstButtonY = Math.max(43, Math.min(field_230709_l_ / 2 - 50, field_230709_l_ - 120));
        // Buttons are 200 wide and centred by starting 100px left of the middle; the 23px step
        // leaves 3px between 20px-tall buttons.
        func_230480_a_(new Button(field_230708_k_ / 2 - 100, firstButtonY,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                new StringTextComponent("Сводка героя"),
                button -> Minecraft.func_71410_x().func_147108_a(
                        new ProgressionSummaryScreen())));
        func_230480_a_(new Button(field_230708_k_ / 2 - 100, firstButtonY + BUTTON_STEP,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                new StringTextComponent("Атлас путей"),
                button -> Minecraft.func_71410_x().func_147108_a(
                        new PassiveTreeScreen())));
        func_230480_a_(new Button(field_230708_k_ / 2 - 100, firstButtonY + BUTTON_STEP * 2,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                new StringTextComponent("Книга приёмов"),
                button -> Minecraft.func_71410_x().func_147108_a(
                        new ActiveSkillsScreen())));
        func_230480_a_(new Button(field_230708_k_ / 2 - 100, firstButtonY + BUTTON_STEP * 3,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                new StringTextComponent("Школы и законы"),
                button -> Minecraft.func_71410_x().func_147108_a(
                        new MasterySchoolsScreen())));
        func_230480_a_(new Button(field_230708_k_ / 2 - 100, firstButtonY + BUTTON_STEP * 4,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                new StringTextComponent("Сплетения путей"),
                button -> Minecraft.func_71410_x().func_147108_a(
                        new TalentWeavesScreen())));
    }

    @Override
    public void func_230430_a_(MatrixStack matrices, int mouseX, int mouseY, float partialTicks) {
        // The background is drawn first and the super render last, so the heading sits behind the
        // buttons and the buttons draw on top.
        func_230446_a_(matrices);
        func_238471_a_(matrices, field_230712_o_,
                "ЛОКАЛЬНЫЙ ПРЕДПРОСМОТР ИНТЕРФЕЙСА",
                field_230708_k_ / 2, firstButtonY - 30, 0xFFD5AE58);
        func_238471_a_(matrices, field_230712_o_,
                "Клавиша O на главном экране открывает это меню.",
                field_230708_k_ / 2, firstButtonY - 17, 0xFFE8D6AF);
        super.func_230430_a_(matrices, mouseX, mouseY, partialTicks);
    }
}
