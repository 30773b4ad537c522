/*
 * Draws and handles input for a scaled, centred panel where the player browses active abilities by
 * school, upgrades them, assigns them to five keyed slots and picks runes. Every render and input
 * handler reads the current state from ClientPassiveState.get() and sends changes through
 * ProgressionNetwork with the snapshot's revision numbers, so the screen never changes that state
 * locally. Rendering and hit-testing share the same layout constants and the same screen-to-panel
 * transform, so a moved widget must be moved in both places. The selected school, the ability
 * page, the open rune chooser and the description scroll offsets are the screen's own state.
 */
package ru.talrara.client.progression;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.util.IReorderingProcessor;
import net.minecraft.util.SoundEvents;
import net.minecraft.util.text.StringTextComponent;

import ru.talrara.client.ClientCombatState;
import ru.talrara.client.ClientGameClock;
import ru.talrara.progression.passive.ActiveMasteryDefinition;
import ru.talrara.progression.passive.BuildPowerBudget;
import ru.talrara.progression.passive.PassiveNode;
import ru.talrara.progression.passive.ProgressionNetwork;
import ru.talrara.progression.passive.RuneDefinition;

public final class ActiveSkillsScreen extends Screen {

    /**
     * Panel size in unscaled units; scale() shrinks it to fit, and the render, click and scroll
     * handlers all convert mouse positions with it.
     */
    private static final int PANEL_WIDTH = 760;
    private static final int PANEL_HEIGHT = 448;
    /**
     * Indexed by sector 0..5, in the same order as PassiveNode.Sector.values() and
     * ActiveMasteryDefinition.forSector.
     */
    private static final String[] SCHOOL_NAMES = {
            "НАТИСК", "СТРАЖ", "ОХОТА", "ТАЙНОЕ", "РЕМЕСЛО", "СТРАННИК"
    };

    /**
     * Always kept within 0..5 by the constructor and the sector-click loop, which can only assign
     * 0..5.
     */
    private int selectedSector;
    /**
     * Only 0 or 1 can be reached, because the page buttons stop at those bounds; each page shows
     * up to four ability cards.
     */
    private int abilityPage;
    /**
     * Network id of the ability whose rune chooser is open, or -1 when it is closed; while it is 0
     * or more, clicks and scrolls go to the chooser.
     */
    private int runeAbilityId = -1;
    /**
     * Per-ability first visible description line, keyed by network id; it is written back clamped
     * each frame so that a shorter description cannot leave it out of range.
     */
    private final Map<Integer, Integer> abilityDescriptionScroll = new HashMap<>();
    /**
     * First visible description line for each of the three rune rows in the chooser, indexed by
     * rune tier.
     */
    private final int[] runeDescriptionScroll = new int[3];

    public ActiveSkillsScreen() {
        this(0);
    }

    ActiveSkillsScreen(int selectedSector) {
        super(new StringTextComponent("Книга приёмов"));
        // The sector is clamped so that an out-of-range argument, such as 9 or -2, opens the last
        // or first school instead of indexing past SCHOOL_NAMES.
        this.selectedSector = Math.max(0, Math.min(5, selectedSector));
    }

    void snapshotUpdated() {
    }

    @Override
    public void func_230430_a_(MatrixStack m, int mouseX, int mouseY, float delta) {
        // Draws the background first, then the scaled panel, then super's widgets in unscaled
        // coordinates after the pop.
        func_230446_a_(m);
        float scale = scale();
        float left = (field_230708_k_ - PANEL_WIDTH * scale) / 2F;
        float top = (field_230709_l_ - PANEL_HEIGHT * scale) / 2F;
        // Converts the mouse into panel units so that hover tests can use the same constants as
        // the layout; with scale 0.5 and left 100, mouse x 300 becomes 400.
        double scaledMouseX = (mouseX - left) / scale;
        double scaledMouseY = (mouseY - top) / scale;
        // The push/pop pair limits the translate and scale to the panel and chooser, so
        // super.render after the pop is not transformed.
        m.func_227860_a_();
        m.func_227861_a_(left, top, 0D);
        m.func_227862_a_(scale, scale, 1F);
        renderPanel(m, scaledMouseX, scaledMouseY);
        // The chooser is drawn after the panel so that its dark overlay and window cover the
        // cards.
        if (runeAbilityId >= 0) renderRuneChooser(m, scaledMouseX, scaledMouseY);
        m.func_227865_b_();
        super.func_230430_a_(m, mouseX, mouseY, delta);
    }

    private void renderPanel(MatrixStack m, double mouseX, double mouseY) {
        ClientPassiveState.Snapshot snapshot = ClientPassiveState.get();
        ProgressionUi.progressionFrame(m, PANEL_WIDTH, PANEL_HEIGHT);
        ProgressionUi.header(m, field_230712_o_, "КНИГА ПРИЁМОВ", 380,
                13, 240);

        // The school list is six rows, 48 units apart, starting at y 54; the click handler uses
        // the same row geometry.
        ProgressionUi.panel(m, 14, 44, 136, 350, false);
        for (int sector = 0; sector < 6; sector++) {
            int y = 54 + sector * 48;
            boolean hover = ProgressionUi.inside(mouseX, mouseY, 22, y,
                    120, 40);
            if (sector == selectedSector || hover) {
                func_238467_a_(m, 22, y,
                        142, y + 40,
                        sector == selectedSector ? 0xFF4B261C : 0xFF30241D);
            }
            ProgressionUi.icon(m, PassiveNode.Sector.values()[sector], 28,
                    y + 4, 32);
            field_230712_o_.func_238421_b_(m, SCHOOL_NAMES[sector], 65.0F,
                    y + 8, sector == selectedSector ? 0xFFD5AE58 : 0xFFE8D6AF);
            field_230712_o_.func_238421_b_(m, unlockedInSector(snapshot, sector) + "/8",
                    65.0F, y + 22, 0xFFB9A98D);
        }

        // The school's power is in basis points; it is shown as a percentage with one decimal and
        // also drives the bar below, where 10000 fills it.
        int atlasBps = BuildPowerBudget.atlasBps(snapshot.allocated,
                PassiveNode.Sector.values()[selectedSector]);
        field_230712_o_.func_238421_b_(m,
                SCHOOL_NAMES[selectedSector] + " — РАНГ "
                        + snapshot.schoolRank(selectedSector) + "/20",
                170, 54, 0xFFE8D6AF);
        String power = "СИЛА: +" + oneDecimal(atlasBps) + "%";
        String shownPower = ProgressionUi.fit(field_230712_o_, power, 300);
        // Right-aligned to x 742 by subtracting the text width; the string is first fitted to 300
        // units so that it cannot run into the title.
        field_230712_o_.func_238421_b_(m, shownPower, 742
                - field_230712_o_.func_78256_a(shownPower), 54, 0xFF8E6330);
        String techniquePoints = "ОЧКИ ПРИЁМОВ: " + snapshot.availableTechniquePoints();
        field_230712_o_.func_238421_b_(m, techniquePoints, 742
                - field_230712_o_.func_78256_a(techniquePoints), 69, 0xFFD5AE58);
        // The bar fraction is basis points over 10000, so 2500 gives a quarter-filled bar.
        ProgressionUi.progress(m, 170, 68, 572, 8,
                atlasBps / 10000.0, 0xFF9C62DF);

        List<ActiveMasteryDefinition> abilities =
                ActiveMasteryDefinition.forSector(selectedSector);
        // Both bounds are clamped to the list size, so a page past the end draws no cards instead
        // of throwing; with 6 abilities, page 1 shows indices 4 and 5.
        int first = Math.min(abilities.size(), abilityPage * 4);
        int last = Math.min(abilities.size(), first + 4);
        for (int i = first; i < last; i++) {
            int localIndex = i - first;
            // Two columns 288 apart and rows 122 apart; local index 3 lands at (458, 206).
            int x = 170 + (localIndex % 2) * 288;
            int y = 84 + (localIndex / 2) * 122;
            renderAbility(m, mouseX, mouseY, snapshot, abilities.get(i), x, y, 278, 112);
        }
        ProgressionUi.button(m, field_230712_o_, 388, 319, 70, 20, "I",
                ProgressionUi.inside(mouseX, mouseY, 388, 319, 70, 20), abilityPage > 0);
        ProgressionUi.button(m, field_230712_o_, 462, 319, 70, 20, "II",
                ProgressionUi.inside(mouseX, mouseY, 462, 319, 70, 20), abilityPage < 1);

        String[] keys = {"V", "B", "G", "Y", "N"};
        for (int i = 0; i < keys.length; i++) {
            // Five compact slot boxes, 115 apart, for keys V, B, G, Y and N in slot order 0..4.
            renderCompactSlot(m, snapshot, i, keys[i], 170 + i * 115, 346);
        }
        field_230712_o_.func_238421_b_(m,
                "Клик по карточке открывает руны. Улучшение требует ранг школы 5/10/15/20.",
                170, 391, 0xFFE8D6AF);
        field_230712_o_.func_238421_b_(m,
                "Смена набора разрешена вне боя, данжа и PvP.", 170,
                404, 0xFF8E6330);
        ProgressionUi.button(m, field_230712_o_, 22, 352, 120, 28,
                "К ОБЗОРУ", ProgressionUi.inside(mouseX, mouseY, 22,
                        352, 120, 28), true);
    }


    /**
     * Draws one 278×112 ability card: its header, cooldown and rune state, scrollable description,
     * and, only for learned abilities, the upgrade button, five slot buttons and the development
     * hint.
     */
    private void renderAbility(MatrixStack m, double mouseX, double mouseY,
                               ClientPassiveState.Snapshot snapshot,
                               ActiveMasteryDefinition ability,
                               int x, int y, int cardWidth, int cardHeight) {
        boolean learned = snapshot.allocated.contains(ability.nodeId);
        boolean equipped = snapshot.hasEquipped(ability.networkId);
        boolean hover = ProgressionUi.inside(mouseX, mouseY, x, y, cardWidth, cardHeight);
        func_238467_a_(m, x, y, x + cardWidth, y + cardHeight,
                learned ? 0x55FFF1D0 : 0x55433D35);
        ProgressionUi.lineBox(m, x, y, cardWidth, cardHeight,
                equipped ? 0xFFD5AE58 : hover ? 0xFF8E6330 : 0xFF80613B);
        ProgressionUi.abilityIcon(m, ability, x + 10, y + 10, 40);
        field_230712_o_.func_238421_b_(m, ProgressionUi.fit(field_230712_o_,
                ability.displayName.toUpperCase(Locale.ROOT), 182), x + 58, y + 11,
                learned ? 0xFFE8D6AF : 0xFF71675B);
        field_230712_o_.func_238421_b_(m, "СТУПЕНЬ " + ability.tier() + " — УР. "
                        + ability.requiredLevel(), x + 58, y + 24,
                learned ? 0xFF8E6330 : 0xFF81786D);
        // Uses the rune chosen in the snapshot; when get returns null, the ability's base cooldown
        // is shown.
        RuneDefinition rune = RuneDefinition.get(ability,
                snapshot.selectedRune(ability.networkId));
        long displayedCooldown = rune == null ? ability.cooldownMillis : rune.cooldownMillis();
        int rank = snapshot.abilityRank(ability.networkId);
        String state = "РАНГ " + rank + "/5 — КД "
                + Math.max(1L, (displayedCooldown + 999L) / 1000L) + " С — "
                + (rune == null ? "БЕЗ РУНЫ"
                : "РУНА " + (snapshot.selectedRune(ability.networkId) + 1));
        field_230712_o_.func_238421_b_(m, state, x + 58, y + 37,
                learned ? 0xFF7A3A20 : 0xFF81786D);
        List<IReorderingProcessor> description = field_230712_o_.func_238425_b_(
                new StringTextComponent(ability.description), 252);
        // The offset is clamped to 0..lines-3 so that three lines always stay filled when there
        // are enough; with 5 lines, the range is 0..2.
        int abilityScroll = clamp(abilityDescriptionScroll.getOrDefault(ability.networkId, 0),
                0, Math.max(0, description.size() - 3));
        abilityDescriptionScroll.put(ability.networkId, abilityScroll);
        int line = y + 51;
        for (int i = abilityScroll; i < description.size() && i < abilityScroll + 3;
             i++) {
            field_230712_o_.func_238422_b_(m, description.get(i), x + 12, line,
                    learned ? 0xFFD4C7AF : 0xFF756C62);
            line += 10;
        }
        // The bar sits at the card's right edge and is hidden when the description fits in three
        // lines.
        descriptionScrollBar(m, x + cardWidth - 6, y + 51, 27,
                description.size(), 3, abilityScroll, learned);

        // Unlearned cards stop here, so they never draw upgrade or slot buttons; the click handler
        // likewise ignores cards whose node is not allocated.
        if (!learned) {
            String reason = snapshot.level < ability.requiredLevel()
                    ? "ЗАКРЫТ ДО УРОВНЯ " + ability.requiredLevel()
                    : "ЗАКРЫТ — ИЗУЧИТЕ УЗЕЛ В АТЛАСЕ";
            field_230712_o_.func_238421_b_(m, reason, x + 12, y + 93,
                    0xFF8A463B);
            return;
        }

        field_230712_o_.func_238421_b_(m, "РАНГ " + rank + "/5", x + 12, y + 83,
                0xFFD5AE58);
        // Rank r needs a school rank of at least r×5, so going from 0 to 1 needs nothing and going
        // from 4 to 5 needs 20; this matches the condition in the click handler.
        ProgressionUi.button(m, field_230712_o_, x + 70, y + 80, 56, 18, "УЛУЧШ.",
                ProgressionUi.inside(mouseX, mouseY, x + 70, y + 80, 56, 18),
                rank < 5
                        && snapshot.availableTechniquePoints() > 0
                        && snapshot.schoolRank(ability.sectorIndex()) >= rank * 5);
        String[] keys = {"V", "B", "G", "Y", "N"};
        for (int i = 0; i < keys.length; i++) {
            slotButton(m, mouseX, mouseY, snapshot, ability, i, keys[i],
                    x + 132 + i * 28, y + 80);
        }
        String development = rank >= 5
                ? "МАСТЕРСТВО ЗАВЕРШЕНО" : "РАЗВИТИЕ: " + ability.progressionHint();
        field_230712_o_.func_238421_b_(m, ProgressionUi.fit(field_230712_o_, development,
                cardWidth - 24), x + 12, y + 97, rank >= 5 ? 0xFFD5AE58 : 0xFF8E6330);
    }


    /**
     * One small key button on a card; it is disabled when the slot is locked by level, already
     * holds this ability, the snapshot is loading or the player is in combat.
     */
    private void slotButton(MatrixStack m, double mouseX, double mouseY,
                            ClientPassiveState.Snapshot snapshot,
                            ActiveMasteryDefinition ability, int slot, String key,
                            int x, int y) {
        boolean selected = snapshot.equippedActiveId(slot) == ability.networkId;
        boolean unlocked = ActiveMasteryDefinition.slotUnlocked(slot, snapshot.level);
        boolean enabled = unlocked && !selected && !snapshot.loading
                && !ClientCombatState.isInCombat();
        ProgressionUi.button(m, field_230712_o_, x, y, 24, 18,
                selected ? "[" + key + "]" : key,
                ProgressionUi.inside(mouseX, mouseY, x, y, 24, 18), enabled);
    }

    /**
     * Summary box for one slot below the cards, showing the required level when the slot is
     * locked, ПУСТО when it is empty, or the equipped ability with its live cooldown.
     */
    private void renderCompactSlot(MatrixStack m, ClientPassiveState.Snapshot snapshot,
                                   int slot, String key, int x, int y) {
        ActiveMasteryDefinition active = ActiveMasteryDefinition.byNetworkId(
                snapshot.equippedActiveId(slot));
        boolean unlocked = ActiveMasteryDefinition.slotUnlocked(slot, snapshot.level);
        func_238467_a_(m, x, y, x + 108, y + 37, 0x6630241B);
        ProgressionUi.lineBox(m, x, y, 108, 37,
                active == null ? 0xFF8E6330 : 0xFFD5AE58);
        // The key label is dimmed when the slot is locked or combat is active; in those states
        // slot buttons also refuse clicks.
        boolean available = unlocked && !ClientCombatState.isInCombat();
        field_230712_o_.func_238421_b_(m, "[" + key + "]", x + 5, y + 6,
                available ? 0xFFD5AE58 : 0xFF6F865F);
        if (!unlocked) {
            field_230712_o_.func_238421_b_(m,
                    "УР. " + ActiveMasteryDefinition.requiredLevelForSlot(slot), x + 5, y + 20,
                    0xFF8A463B);
        } else if (active == null) {
            field_230712_o_.func_238421_b_(m, "ПУСТО", x + 29, y + 14,
                    0xFF8E6330);
        } else {
            ProgressionUi.abilityIcon(m, active, x + 28, y + 3, 30);
            field_230712_o_.func_238421_b_(m, ProgressionUi.fit(field_230712_o_,
                    active.displayName, 46), x + 61, y + 7, 0xFFE8D6AF);
            field_230712_o_.func_238421_b_(m, cooldown(snapshot, slot), x + 61,
                    y + 20, 0xFF8E6330);
        }
    }

    /**
     * Wider 278×39 slot row with the same content as the compact box, without the level-lock
     * state.
     */
    private void renderSlot(MatrixStack m, ClientPassiveState.Snapshot snapshot, int slot,
                            String key, int x, int y) {
        ActiveMasteryDefinition active = ActiveMasteryDefinition.byNetworkId(
                snapshot.equippedActiveId(slot));
        func_238467_a_(m, x, y, x + 278, y + 39, 0x6630241B);
        ProgressionUi.lineBox(m, x, y, 278, 39,
                active == null ? 0xFF8E6330 : 0xFFD5AE58);
        field_230712_o_.func_238421_b_(m, "[" + key + "]", x + 10, y + 15, 0xFFD5AE58);
        if (active == null) {
            field_230712_o_.func_238421_b_(m, "ПРИЁМ НЕ НАЗНАЧЕН", x + 39,
                    y + 15, 0xFF8E6330);
        } else {
            ProgressionUi.abilityIcon(m, active, x + 36, y + 4, 32);
            field_230712_o_.func_238421_b_(m, ProgressionUi.fit(field_230712_o_,
                    active.displayName, 190), x + 75, y + 9, 0xFFE8D6AF);
            field_230712_o_.func_238421_b_(m, cooldown(snapshot, slot), x + 75,
                    y + 22, 0xFF8E6330);
        }
    }

    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        float scale = scale();
        double x = (mouseX - (field_230708_k_ - PANEL_WIDTH * scale) / 2F) / scale;
        double y = (mouseY - (field_230709_l_ - PANEL_HEIGHT * scale) / 2F) / scale;
        // While the chooser is open, it takes every click, including other buttons, so that
        // nothing behind the overlay reacts.
        if (runeAbilityId >= 0) return handleRuneChooserClick(x, y, button);
        if (button != 0) return super.func_231044_a_(mouseX, mouseY, button);

        for (int sector = 0; sector < 6; sector++) {
            int sectorY = 54 + sector * 48;
            if (ProgressionUi.inside(x, y, 22, sectorY, 120, 40)) {
                selectedSector = sector;
                // Each school change returns to page 0, since another school may have fewer
                // abilities.
                abilityPage = 0;
                click();
                return true;
            }
        }

        ClientPassiveState.Snapshot snapshot = ClientPassiveState.get();
        List<ActiveMasteryDefinition> abilities =
                ActiveMasteryDefinition.forSector(selectedSector);
        int first = Math.min(abilities.size(), abilityPage * 4);
        int last = Math.min(abilities.size(), first + 4);
        for (int i = first; i < last; i++) {
            int index = i - first;
            ActiveMasteryDefinition ability = abilities.get(i);
            int cardX = 170 + (index % 2) * 288;
            int cardY = 84 + (index / 2) * 122;
            // Loading snapshots and unlearned abilities ignore card clicks, matching the disabled
            // buttons drawn for them.
            if (!snapshot.loading && snapshot.allocated.contains(ability.nodeId)) {
                // Checked before the slot buttons and before the whole-card test, because both
                // buttons lie inside the card rectangle and would otherwise open the rune chooser.
                if (ProgressionUi.inside(x, y, cardX + 70, cardY + 80, 56, 18)
                        && snapshot.abilityRank(ability.networkId) < 5
                        && snapshot.availableTechniquePoints() > 0
                        && snapshot.schoolRank(ability.sectorIndex())
                        >= snapshot.abilityRank(ability.networkId) * 5) {
                    click();
                    // Upgrades carry the mastery revision, while equips below carry the general
                    // and loadout revisions taken from the same snapshot.
                    ProgressionNetwork.upgradeActive(ability.networkId,
                            snapshot.masteryRevision);
                    return true;
                }
                for (int slot = 0; slot < 5; slot++) {
                    int slotX = cardX + 132 + slot * 28;
                    if (ProgressionUi.inside(x, y, slotX, cardY + 80, 24, 18)
                            && ActiveMasteryDefinition.slotUnlocked(slot, snapshot.level)
                            && !ClientCombatState.isInCombat()
                            && snapshot.equippedActiveId(slot) != ability.networkId) {
                        click();
                        ProgressionNetwork.equipActive(slot, ability.networkId,
                                snapshot.revision, snapshot.loadoutRevision);
                        return true;
                    }
                }
                // Any other click on a learned card opens its rune chooser.
                if (ProgressionUi.inside(x, y, cardX, cardY, 278, 112)) {
                    runeAbilityId = ability.networkId;
                    click();
                    return true;
                }
            }
        }
        // The page bounds repeat the render's enabled flags, so a disabled button never changes
        // the page.
        if (ProgressionUi.inside(x, y, 388, 319, 70, 20) && abilityPage > 0) {
            abilityPage--;
            click();
            return true;
        }
        if (ProgressionUi.inside(x, y, 462, 319, 70, 20) && abilityPage < 1) {
            abilityPage++;
            click();
            return true;
        }

        if (ProgressionUi.inside(x, y, 22, 352, 120, 28)) {
            click();
            Minecraft.func_71410_x().func_147108_a(new ProgressionSummaryScreen());
            return true;
        }
        return super.func_231044_a_(mouseX, mouseY, button);
    }


    @Override
    public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
        // 79 = O, 256 = Escape
        if (keyCode == 79) {
            func_231175_as__();
            return true;
        }
        if (keyCode == 256
                && runeAbilityId >= 0) {
            runeAbilityId = -1;
            return true;
        }
        if (keyCode == 256) {
            Minecraft.func_71410_x().func_147108_a(new ProgressionSummaryScreen());
            return true;
        }
        return super.func_231046_a_(keyCode, scanCode, modifiers);
    }

    @Override public boolean func_231177_au__() { return false; }

    @Override
    public boolean func_231043_a_(double mouseX, double mouseY, double amount) {
        float scale = scale();
        double x = (mouseX - (field_230708_k_ - PANEL_WIDTH * scale) / 2F) / scale;
        double y = (mouseY - (field_230709_l_ - PANEL_HEIGHT * scale) / 2F) / scale;
        if (runeAbilityId >= 0) {
            int panelX = 94;
            int panelY = 72;
            // The rune rows are 70 apart from top+70, matching renderRuneChooser; hits use the row
            // width 540 and height 58.
            for (int rune = 0; rune < 3; rune++) {
                int runeY = panelY + 70 + rune * 70;
                if (!ProgressionUi.inside(x, y, panelX + 16, runeY, 540, 58)) continue;
                ActiveMasteryDefinition ability = ActiveMasteryDefinition.byNetworkId(
                        runeAbilityId);
                RuneDefinition definition = RuneDefinition.get(ability, rune);
                // A missing rune definition counts as zero lines, so scroll() clamps its offset to
                // 0.
                int lines = definition == null ? 0 : field_230712_o_.func_238425_b_(
                        new StringTextComponent(definition.description), 350).size();
                runeDescriptionScroll[rune] = scroll(runeDescriptionScroll[rune], lines,
                        2, amount);
                return true;
            }
            return super.func_231043_a_(mouseX, mouseY, amount);
        }
        List<ActiveMasteryDefinition> abilities =
                ActiveMasteryDefinition.forSector(selectedSector);
        int first = Math.min(abilities.size(), abilityPage * 4);
        int last = Math.min(abilities.size(), first + 4);
        for (int i = first; i < last; i++) {
            int index = i - first;
            int cardX = 170 + (index % 2) * 288;
            int cardY = 84 + (index / 2) * 122;
            if (ProgressionUi.inside(x, y, cardX, cardY, 278, 112)) {
                ActiveMasteryDefinition ability = abilities.get(i);
                // Wraps at width 252, the same width as renderAbility, so the line count and limit
                // match what is drawn.
                int lines = field_230712_o_.func_238425_b_(
                        new StringTextComponent(ability.description),
                        252).size();
                abilityDescriptionScroll.put(ability.networkId,
                        scroll(abilityDescriptionScroll.getOrDefault(
                                ability.networkId, 0), lines, 3, amount));
                return true;
            }
        }
        return super.func_231043_a_(mouseX, mouseY, amount);
    }

    private float scale() {
        // Never enlarges past 1 and keeps an 8-unit margin per side; on a 600×400 screen,
        // min(584/760, 384/448) gives about 0.768.
        return Math.min(1F, Math.min((field_230708_k_ - 16) / (float) PANEL_WIDTH,
                (field_230709_l_ - 16) / (float) PANEL_HEIGHT));
    }

    /**
     * Counts the abilities of one school whose node is allocated, for the n/8 label in the school
     * list.
     */
    private static int unlockedInSector(ClientPassiveState.Snapshot snapshot, int sector) {
        int count = 0;
        for (ActiveMasteryDefinition ability : ActiveMasteryDefinition.forSector(sector)) {
            if (snapshot.allocated.contains(ability.nodeId)) count++;
        }
        return count;
    }

    private void renderRuneChooser(MatrixStack m, double mouseX, double mouseY) {
        ActiveMasteryDefinition ability = ActiveMasteryDefinition.byNetworkId(runeAbilityId);
        // An id with no definition closes the chooser instead of drawing it.
        if (ability == null) { runeAbilityId = -1; return; }
        ClientPassiveState.Snapshot snapshot = ClientPassiveState.get();
        int left = 94;
        int top = 72;
        int width = 572;
        int height = 308;
        // The full-panel translucent fill dims the cards behind the window.
        func_238467_a_(m, 0, 0, PANEL_WIDTH, PANEL_HEIGHT, 0x99000000);
        ProgressionUi.panel(m, left, top, width, height, false);
        ProgressionUi.abilityIcon(m, ability, left + 18, top + 17, 40);
        ProgressionUi.drawCenteredShadow(m, field_230712_o_,
                ability.displayName.toUpperCase(Locale.ROOT), left + width / 2,
                top + 22, 0xFFD5AE58);
        int selectedRune = snapshot.selectedRune(ability.networkId);
        // The remove button is enabled only when a rune is chosen.
        ProgressionUi.button(m, field_230712_o_, left + width - 122, top + 16,
                104, 28,
                selectedRune < 0 ? "[БЕЗ РУНЫ]" : "СНЯТЬ РУНУ",
                ProgressionUi.inside(mouseX, mouseY, left + width - 122, top + 16,
                        104, 28), selectedRune >= 0);
        // Bit N set means rune ring N is unlocked
        int unlockedMask = snapshot.unlockedRuneMask(ability.networkId);
        for (int tier = 0; tier < 3; tier++) {
            RuneDefinition rune = RuneDefinition.get(ability, tier);
            int y = top + 70 + tier * 70;
            // For example, mask 0b101 unlocks rings 1 and 3, but not ring 2.
            boolean available = (unlockedMask & (1 << tier)) != 0;
            boolean equipped = selectedRune == tier;
            func_238467_a_(m, left + 16, y, left + width - 16, y + 58,
                    available ? 0xFF29211B : 0xFF211F1C);
            ProgressionUi.lineBox(m, left + 16, y, width - 32, 58,
                    equipped ? 0xFFD5AE58 : available ? 0xFF8E6330 : 0xFF554E45);
            ProgressionUi.medal(m, left + 28, y + 10, 38,
                    sectorColor(ability.sectorIndex()), available);
            field_230712_o_.func_238421_b_(m, rune.name.toUpperCase(Locale.ROOT),
                    left + 78, y + 9, available ? 0xFFE8D6AF : 0xFF766E64);
            // The ring label shows the school rank as tier+1 times 5, so rings read 5, 10 and 15.
            field_230712_o_.func_238421_b_(m, "КОЛЬЦО " + (tier + 1)
                    + " — РАНГ ШКОЛЫ " + ((tier + 1) * 5), left + 78, y + 22,
                    available ? 0xFFD5AE58 : 0xFF766E64);
            List<IReorderingProcessor> description = field_230712_o_.func_238425_b_(
                    new StringTextComponent(rune.description), 350);
            // Clamped each frame like the card descriptions, but to two visible lines.
            runeDescriptionScroll[tier] = clamp(runeDescriptionScroll[tier], 0,
                    Math.max(0, description.size() - 2));
            int line = y + 36;
            for (int i = runeDescriptionScroll[tier];
                 i < description.size() && i < runeDescriptionScroll[tier] + 2; i++) {
                field_230712_o_.func_238422_b_(m, description.get(i), left + 78,
                        line, available ? 0xFFB9A98D : 0xFF6F865F);
                line += 10;
            }
            descriptionScrollBar(m, left + width - 126, y + 35, 20,
                    description.size(), 2, runeDescriptionScroll[tier], available);
            String status = equipped ? "[ВЫБРАНА]" : available ? "ВЫБРАТЬ" : "ЗАКРЫТА";
            ProgressionUi.button(m, field_230712_o_, left + width - 116, y + 17, 88,
                    25, status, ProgressionUi.inside(mouseX, mouseY,
                            left + width - 116, y + 17, 88, 25),
                    available && !equipped && !snapshot.loading);
        }
        field_230712_o_.func_238421_b_(m, "ESC или клик вне окна — закрыть",
                left + 18, top + height - 19, 0xFFB9A98D);
    }

    /**
     * Always returns true, so the open chooser consumes every click.
     */
    private boolean handleRuneChooserClick(double mouseX, double mouseY, int button) {
        // Any non-left button closes the chooser.
        if (button != 0) { runeAbilityId = -1; return true; }
        ActiveMasteryDefinition ability = ActiveMasteryDefinition.byNetworkId(runeAbilityId);
        if (ability == null) { runeAbilityId = -1; return true; }
        ClientPassiveState.Snapshot snapshot = ClientPassiveState.get();
        int left = 94;
        int top = 72;
        int width = 572;
        int height = 308;
        // Sends -1 as the rune index to remove the current rune.
        if (ProgressionUi.inside(mouseX, mouseY, left + width - 122, top + 16, 104, 28)
                && snapshot.selectedRune(ability.networkId) >= 0 && !snapshot.loading) {
            click();
            ProgressionNetwork.selectRune(ability.networkId, -1, snapshot.masteryRevision);
            return true;
        }
        int unlockedMask = snapshot.unlockedRuneMask(ability.networkId);
        for (int tier = 0; tier < 3; tier++) {
            int y = top + 70 + tier * 70;
            // Skips rows that were not hit, rings that are locked or already chosen, and any row
            // while the snapshot is loading; the first remaining row sends its tier.
            if (!ProgressionUi.inside(mouseX, mouseY, left + width - 116, y + 17, 88, 25)
                    || (unlockedMask & (1 << tier)) == 0
                    || snapshot.selectedRune(ability.networkId) == tier
                    || snapshot.loading) continue;
            click();
            ProgressionNetwork.selectRune(ability.networkId, tier, snapshot.masteryRevision);
            return true;
        }
        // Only clicks outside the window close it; clicks on disabled parts inside do nothing.
        if (!ProgressionUi.inside(mouseX, mouseY, left, top, width, height))
            runeAbilityId = -1;
        return true;
    }

    /**
     * Frame colour per school index for the rune medals; an index outside 0..5 gets a fallback
     * colour.
     */
    private static int sectorColor(int sector) {
        int[] colors = {0xFFA1432F, 0xFF77736A, 0xFF527C32,
                0xFF70408B, 0xFF977337, 0xFF426C78};
        return sector >= 0 && sector < colors.length ? colors[sector] : 0xFF8E6330;
    }

    /**
     * Basis points become a percent with one decimal and a comma separator, so 1250 gives "12,5".
     */
    private static String oneDecimal(int basisPoints) {
        return String.format(Locale.ROOT, "%.1f", basisPoints / 100D)
                .replace('.', ',');
    }

    private static String cooldown(ClientPassiveState.Snapshot snapshot, int slot) {
        // Remaining time is the slot's end time minus the client game clock, floored at zero.
        long remaining = Math.max(0L, snapshot.activeCooldownUntilMillis(slot)
                - ClientGameClock.nowMillis());
        if (remaining <= 0L) return "ГОТОВ";
        // Rounds up, so 61500 ms gives 62 s, shown as "1 М 2 С", and 1 ms shows 1 second.
        long seconds = (remaining + 999L) / 1000L;
        return seconds < 60
                ? "ПЕРЕЗАРЯДКА: " + seconds + " С"
                : "ПЕРЕЗАРЯДКА: " + (seconds / 60) + " М " + (seconds % 60) + " С";
    }

    private static int scroll(int current, int lineCount, int visibleLines,
                              double amount) {
        // Wheel up (positive amount) moves one line toward the start and wheel down one line
        // forward; the result is clamped to 0..lineCount-visibleLines.
        int direction = amount > 0D ? -1 : amount < 0D ? 1 : 0;
        return clamp(current + direction, 0,
                Math.max(0, lineCount - visibleLines));
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private void descriptionScrollBar(MatrixStack m, int x, int y, int height,
                                      int lines, int visible, int offset,
                                      boolean active) {
        // The highest offset is lines minus visible; when everything fits, no bar is drawn, which
        // also avoids dividing by zero below.
        int max = Math.max(0, lines - visible);
        if (max == 0) return;
        func_238467_a_(m, x, y, x + 2, y + height, 0x88483A2C);
        // The thumb is proportional to the visible share, with a minimum of 5; for height 27, 6
        // lines and 3 visible, it is 13 tall with 14 travel, and offset 2 puts it at y+9.
        int thumb = Math.max(5, height * visible / lines);
        int travel = height - thumb;
        int thumbY = y + travel * offset / max;
        func_238467_a_(m, x, thumbY, x + 2, thumbY + thumb,
                active ? 0xFFD5AE58 : 0xFF8E6330);
    }

    private void click() {
        // The sound plays only when this client field is non-null, so clicks made without it are
        // silent.
        if (Minecraft.func_71410_x().field_71439_g != null) {
            Minecraft.func_71410_x().field_71439_g.func_184185_a(
                    SoundEvents.field_187909_gi, 0.45F, 1.0F);
        }
    }
}
