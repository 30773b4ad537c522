/*
 * Client screen for one trading stand. It asks the server for the stand's offers when it is set up
 * and receives them through acceptSnapshot. It draws them as a paged grid of up to 14 cells,
 * filtered by search text, a buy/sell mode and an item category. Presses are routed through
 * func_231044_a_: a regular player double-presses an offer with button 0 or 1 to send a BUY or
 * SELL request through TradeNetwork.transact. An admin selects an offer and edits it through
 * TradeNetwork.admin operations. The selection, page, filter, pending-transaction and
 * delete-confirmation fields are shared by drawing and input, and each snapshot refreshes the list
 * and clamps the page.
 */
package ru.talrara.client;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.audio.SimpleSound;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.screen.inventory.ContainerScreen;
import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.item.ArmorItem;
import net.minecraft.item.BlockItem;
import net.minecraft.item.BowItem;
import net.minecraft.item.CrossbowItem;
import net.minecraft.item.ItemStack;
import net.minecraft.item.PotionItem;
import net.minecraft.item.ShieldItem;
import net.minecraft.item.SwordItem;
import net.minecraft.item.ToolItem;
import net.minecraft.item.TridentItem;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvents;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.common.Tags;

import ru.talrara.trade.TradeCurrency;
import ru.talrara.trade.TradeNetwork;
import ru.talrara.trade.TradeOfferView;
import ru.talrara.trade.TradingService;
import ru.talrara.trade.TradingStandContainer;
import ru.talrara.trade.TradingStandData;

/**
 * Keeps a local copy of the offers plus all view state. filteredOffers is rebuilt on every draw,
 * hit test and page count rather than cached, so a search, filter or category change shows on the
 * next frame with no invalidation step.
 */
public final class TradingStandScreen extends ContainerScreen<TradingStandContainer> {
    private static final ResourceLocation PARCHMENT = texture("parchment.png");
    private static final ResourceLocation CLOSE = texture("close.png");
    private static final ResourceLocation CLOSE_HOVER = texture("close_hover.png");
    private static final ResourceLocation FILTER = texture("filter.png");
    private static final ResourceLocation ARROW_LEFT = texture("arrow_left.png");
    private static final ResourceLocation ARROW_LEFT_HOVER = texture("arrow_left_hover.png");
    private static final ResourceLocation ARROW_RIGHT = texture("arrow_right.png");
    private static final ResourceLocation ARROW_RIGHT_HOVER = texture("arrow_right_hover.png");
    private static final int COLUMNS = 7;
    private static final int ROWS = 2;
    /**
     * PAGE_SIZE is a literal that must stay equal to COLUMNS × ROWS (7 × 2 = 14). Cell `local` is
     * placed at column local % COLUMNS and row local / COLUMNS, so a mismatch would push entries
     * off the framed grid or leave cells unreachable.
     */
    private static final int PAGE_SIZE = 14;
    /**
     * Pitch between cell origins. Cells are 30×32, which leaves a 4-pixel horizontal and a 2-pixel
     * vertical gap; a press in a gap hits no offer.
     */
    private static final int SLOT = 34;
    private static final int TEXT = -13952754;
    private static final int TEXT_MUTED = -10864094;
    private static final int GOLD = -1653641;
    /**
     * The last server snapshot in server order. Filtering always builds a new list, so this list
     * changes only in acceptSnapshot.
     */
    private final List<TradeOfferView> offers = new ArrayList<>();
    private TextFieldWidget search;
    private boolean admin;
    /**
     * Cycles 0, 1, 2. 0 shows everything, 1 keeps offers with a positive buy price, and 2 keeps
     * offers with a positive sell price.
     */
    private int tradeFilter;
    private Category category = Category.ALL;
    private boolean categoryMenuOpen;
    /**
     * Zero-based page into the filtered list, not into offers. Every change to the filtered set
     * resets it to 0 or clamps it, so it never points past pageCount() - 1.
     */
    private int page;
    /**
     * Tracked by id rather than by list index, so the selection survives a snapshot that reorders
     * offers; acceptSnapshot drops it only if the id disappears.
     */
    private UUID selected;
    /**
     * lastClicked, lastButton and lastClickAt remember the previous offer press for double-press
     * detection. lastButton starts at -1 so the very first press can never match.
     */
    private UUID lastClicked;
    private int lastButton = -1;
    private long lastClickAt;
    /**
     * Set when a transaction is sent and cleared only by acceptSnapshot. While it is set, offer
     * presses are swallowed, so one double press produces at most one request per server reply.
     */
    private boolean transactionPending;
    /**
     * Millisecond deadline for the second delete press; 0 means not armed. It is compared against
     * System.currentTimeMillis() in both drawing and input.
     */
    private long deleteConfirmUntil;

    /**
     * Fixes field_146999_f and field_147000_g at 280 and 204, which func_230450_a_ uses as the
     * drawn panel size. Every other coordinate in this class is a hard-coded offset inside that
     * 280×204 area.
     */
    public TradingStandScreen(TradingStandContainer container, PlayerInventory inventory, ITextComponent title) {
        super(container, inventory, title);
        this.field_146999_f = 280;
        this.field_147000_g = 204;
        this.field_238742_p_ = 0;
        this.field_238743_q_ = 7;
        this.field_238745_s_ = 10000;
    }

    public BlockPos getPosition() {
        return this.field_147002_h.getPosition();
    }

    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        this.search = new TextFieldWidget(this.field_230712_o_, this.field_147003_i + 64, this.field_147009_r + 30,
                152, 16, new StringTextComponent("Поиск товара"));
        this.search.func_146185_a(false);
        this.search.func_146193_g(TEXT);
        this.search.func_146204_h(TEXT_MUTED);
        // Caps the query at 48 characters.
        this.search.func_146203_f(48);
        // Any text change resets the page and the selection. A narrower result can have fewer
        // pages, and the old selection may no longer be visible.
        this.search.func_212954_a(value -> {
            this.page = 0;
            this.selected = null;
        });
        this.func_230480_a_(this.search);
        TradeNetwork.request(this.field_147002_h.getPosition());
    }

    /**
     * Replaces the offer list wholesale and clears the pending flag, which ends the input lock set
     * by a transaction. The page is then clamped against the new filtered count. For example, page
     * 3 with a new filtered size of 20 gives pageCount 2, so the page becomes 1; an empty result
     * gives page 0.
     */
    public void acceptSnapshot(boolean admin, List<TradeOfferView> snapshot) {
        this.admin = admin;
        this.transactionPending = false;
        this.offers.clear();
        this.offers.addAll(snapshot);
        // The selection is kept only if its id is still present, so the footer never shows prices
        // for a removed offer.
        if (this.selected != null && this.find(this.selected) == null) {
            this.selected = null;
        }
        this.page = Math.min(this.page, Math.max(0, this.pageCount() - 1));
    }

    @Override
    public void func_231023_e_() {
        super.func_231023_e_();
        if (this.search != null) {
            this.search.func_146178_a();
        }
    }

    @Override
    public void func_230430_a_(MatrixStack stack, int mouseX, int mouseY, float partialTicks) {
        this.func_230446_a_(stack);
        super.func_230430_a_(stack, mouseX, mouseY, partialTicks);
        this.renderOffers(stack, mouseX, mouseY);
        this.renderFooter(stack, mouseX, mouseY);
        // No tooltip while the category menu is open, because the menu starts at field_147009_r +
        // 51 and covers the grid that begins one pixel lower.
        TradeOfferView hovered = this.categoryMenuOpen ? null : this.offerAt(mouseX, mouseY);
        if (hovered != null) {
            this.func_230457_a_(stack, hovered.getProduct(), mouseX, mouseY);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void func_230450_a_(MatrixStack stack, float partialTicks, int mouseX, int mouseY) {
        // Stretches the 512×384 parchment region over the whole panel. It then draws a tinted
        // strip behind the search field and two double-line frames, one around the search field
        // and one around the offer grid.
        this.field_230706_i_.func_110434_K().func_110577_a(PARCHMENT);
        AbstractGui.func_238466_a_(stack, this.field_147003_i, this.field_147009_r, this.field_146999_f, this.field_147000_g,
                0.0f, 0.0f, 512, 384, 512, 384);
        AbstractGui.func_238467_a_(stack, this.field_147003_i + 60, this.field_147009_r + 27,
                this.field_147003_i + 220, this.field_147009_r + 49, -669380599);
        frame(stack, this.field_147003_i + 58, this.field_147009_r + 25, 164, 24, -11127009, -3038373);
        frame(stack, this.gridX() - 4, this.gridY() - 4, 246, 76, -10864094, -4814262);
    }

    @Override
    protected void func_230451_b_(MatrixStack stack, int mouseX, int mouseY) {
        // Coordinates in this method are panel-relative. The placeholder at (64, 34) lines up with
        // the search field created at field_147003_i + 64, field_147009_r + 30.
        String heading = this.admin ? "УПРАВЛЕНИЕ ТОРГОВОЙ СТОЙКОЙ" : "ТОРГОВАЯ СТОЙКА";
        AbstractGui.func_238471_a_(stack, this.field_230712_o_, heading, this.field_146999_f / 2, 7,
                TEXT);
        // The placeholder shows only when the field is empty and not focused, so it never overlaps
        // typed text or the cursor.
        if (this.search != null && this.search.func_146179_b().isEmpty() && !this.search.func_230999_j_()) {
            this.field_230712_o_.func_238421_b_(stack, "Название товара", 64.0f, 34.0f, -3295602);
        }
    }

    private void renderOffers(MatrixStack stack, int mouseX, int mouseY) {
        List<TradeOfferView> filtered = this.filteredOffers();
        // Two messages separate "the stand has no offers at all" from "offers exist but search,
        // mode or category hid them all".
        if (filtered.isEmpty()) {
            String empty = this.offers.isEmpty() ? "ТОВАРОВ ПОКА НЕТ" : "НИЧЕГО НЕ НАЙДЕНО";
            AbstractGui.func_238471_a_(stack, this.field_230712_o_, empty, this.field_147003_i + 140, this.field_147009_r + 76,
                    TEXT);
            String help = this.offers.isEmpty() ? "Загляните сюда позже" : "Измените название или фильтр";
            AbstractGui.func_238471_a_(stack, this.field_230712_o_, help, this.field_147003_i + 140, this.field_147009_r + 95,
                    TEXT_MUTED);
            return;
        }
        // Takes one page slice of the filtered list. With 20 matches, page 1 covers indices 14 to
        // 19, drawn as locals 0 to 5 on the first row.
        int start = this.page * PAGE_SIZE;
        int end = Math.min(filtered.size(), start + PAGE_SIZE);
        for (int index = start; index < end; index++) {
            int local = index - start;
            // Worked example: local 9 sits at column 9 % 7 = 2 and row 9 / 7 = 1, so it is drawn
            // at gridX() + 68, gridY() + 34.
            int x = this.gridX() + (local % COLUMNS) * SLOT;
            int y = this.gridY() + (local / COLUMNS) * SLOT;
            TradeOfferView offer = filtered.get(index);
            // equals on the offer id with a null selection is false, so no cell is highlighted
            // when nothing is selected.
            boolean active = offer.getId().equals(this.selected);
            boolean hover = inside(mouseX, mouseY, x, y, 30, 32);
            AbstractGui.func_238467_a_(stack, x, y, x + 30, y + 32,
                    active ? -1888603618 : hover ? 1854563124 : 980109861);
            lineBox(stack, x, y, 30, 32, active ? -3961534 : -8825298);
            this.field_230706_i_.func_175599_af().func_180450_b(offer.getProduct(), x + 7, y + 3);
            // Both prices positive gives "К/П" and only a buy price gives "К". Every other case,
            // including both prices at zero, falls to "П".
            String marker = offer.getBuyPrice() > 0 && offer.getSellPrice() > 0 ? "К/П"
                    : offer.getBuyPrice() > 0 ? "К" : "П";
            AbstractGui.func_238467_a_(stack, x + 1, y + 21, x + 29, y + 31, -451276791);
            AbstractGui.func_238467_a_(stack, x + 1, y + 20, x + 29, y + 21, -7379657);
            AbstractGui.func_238471_a_(stack, this.field_230712_o_, marker, x + 15, y + 22, GOLD);
        }
    }

    private void renderFooter(MatrixStack stack, int mouseX, int mouseY) {
        // The close and filter hit rectangles used here match those tested in func_231044_a_, so
        // hover feedback matches what a press does.
        boolean closeHover = inside(mouseX, mouseY, this.field_147003_i + 8, this.field_147009_r + 5, 20, 20);
        icon(stack, closeHover ? CLOSE_HOVER : CLOSE, this.field_147003_i + 8, this.field_147009_r + 5, 20);
        icon(stack, FILTER, this.field_147003_i + 252, this.field_147009_r + 4, 20);
        String filter = this.tradeFilter == 1 ? "ПОКУПКА" : this.tradeFilter == 2 ? "ПРОДАЖА" : "ВСЕ";
        AbstractGui.func_238471_a_(stack, this.field_230712_o_, filter,
                this.field_147003_i + 262, this.field_147009_r + 27, TEXT);

        // Arrow icons are 24×24 at +89 and +167, while the hover and press area is the 20×20
        // square two pixels inside each icon. An arrow shows its hover image only when it can
        // move.
        int bottom = this.field_147009_r + 177;
        boolean previousHover = inside(mouseX, mouseY, this.field_147003_i + 91, bottom, 20, 20);
        boolean nextHover = inside(mouseX, mouseY, this.field_147003_i + 169, bottom, 20, 20);
        boolean hasPrevious = this.page > 0;
        boolean hasNext = this.page + 1 < this.pageCount();
        icon(stack, hasPrevious && previousHover ? ARROW_LEFT_HOVER : ARROW_LEFT,
                this.field_147003_i + 89, bottom - 2, 24);
        icon(stack, hasNext && nextHover ? ARROW_RIGHT_HOVER : ARROW_RIGHT,
                this.field_147003_i + 167, bottom - 2, 24);
        // An unusable arrow is dimmed with a translucent overlay instead of being hidden, which
        // keeps the layout fixed.
        if (!hasPrevious) {
            AbstractGui.func_238467_a_(stack, this.field_147003_i + 89, bottom - 2, this.field_147003_i + 113,
                    bottom + 22, 2028327851);
        }
        if (!hasNext) {
            AbstractGui.func_238467_a_(stack, this.field_147003_i + 167, bottom - 2, this.field_147003_i + 191,
                    bottom + 22, 2028327851);
        }
        // Reads "1 / 1" even with no offers, because pageCount never returns less than 1.
        AbstractGui.func_238471_a_(stack, this.field_230712_o_, (this.page + 1) + " / " + this.pageCount(),
                this.field_147003_i + 140, bottom + 2, TEXT);

        // A player with a live selection sees its prices. The sell figure comes from
        // currentSellPrice, while the admin controls show getSellPrice.
        TradeOfferView offer = this.selected == null ? null : this.find(this.selected);
        if (offer != null && !this.admin) {
            String price = "КУПИТЬ: " + offer.getBuyPrice()
                    + "   ПРОДАТЬ: " + offer.currentSellPrice();
            drawReadableLabel(stack, price, this.field_147003_i + 24, this.field_147009_r + 128, 232, 17);
            AbstractGui.func_238471_a_(stack, this.field_230712_o_, fit(currencyLabel(offer), 220),
                    this.field_147003_i + 140, this.field_147009_r + 148, TEXT_MUTED);
        } else if (!this.admin) {
            // With no selection, a player sees either the pending-transaction notice or the usage
            // instructions, never both.
            if (this.transactionPending) {
                drawReadableLabel(stack, "ОБРАБОТКА СДЕЛКИ...", this.field_147003_i + 31,
                        this.field_147009_r + 137, 218, 18);
            } else {
                AbstractGui.func_238467_a_(stack, this.field_147003_i + 8, this.field_147009_r + 126,
                        this.field_147003_i + 272, this.field_147009_r + 168, -718989811);
                lineBox(stack, this.field_147003_i + 8, this.field_147009_r + 126, 264, 42, -7379657);
                drawInstruction(stack, "Дважды ЛКМ по товару, чтобы купить", this.field_147009_r + 127);
                drawInstruction(stack, "Дважды ПКМ, чтобы продать", this.field_147009_r + 141);
                drawInstruction(stack, "Shift — стак предметов", this.field_147009_r + 155);
            }
        }

        // Admin controls are drawn before the category selector so that an open dropdown paints
        // over them.
        if (this.admin) {
            this.renderAdminControls(stack, mouseX, mouseY);
        }
        this.drawCategorySelector(stack, mouseX, mouseY);
    }

    /**
     * Draws the category button and, when open, the dropdown. Rows are 16 px tall and there are 9
     * categories, so the menu spans field_147009_r + 51 to + 195. The row rectangles here match
     * those tested in func_231044_a_.
     */
    private void drawCategorySelector(MatrixStack stack, int mouseX, int mouseY) {
        int x = this.field_147003_i + 8;
        int y = this.field_147009_r + 30;
        button(stack, x, y, 48, 18, this.category.shortLabel, mouseX, mouseY, true);
        if (!this.categoryMenuOpen) {
            return;
        }
        int menuX = this.field_147003_i + 8;
        int menuY = this.field_147009_r + 51;
        int width = 122;
        int rowHeight = 16;
        AbstractGui.func_238467_a_(stack, menuX - 3, menuY - 3, menuX + width + 3, menuY + Category.values().length * rowHeight + 3, -266859000);
        lineBox(stack, menuX - 3, menuY - 3, width + 6, Category.values().length * rowHeight + 6, -3104169);
        for (int index = 0; index < Category.values().length; index++) {
            Category value = Category.values()[index];
            boolean hover = inside(mouseX, mouseY, menuX, menuY + index * rowHeight, width, rowHeight);
            boolean active = value == this.category;
            AbstractGui.func_238467_a_(stack, menuX, menuY + index * rowHeight, menuX + width,
                    menuY + (index + 1) * rowHeight, active ? -261477345 : hover ? -531682531 : -533980398);
            // Labels are trimmed to the row width minus 14 px of padding. The active and hovered
            // rows share the highlight text color.
            this.field_230712_o_.func_238421_b_(stack, fit(value.label, width - 14), menuX + 7,
                    menuY + index * rowHeight + 4, active || hover ? GOLD : -2968969);
        }
    }

    /**
     * "+ ТОВАР" is always enabled, while the other three buttons need a selection. The delete
     * label switches to the confirmation text while the current time is still at or before
     * deleteConfirmUntil.
     */
    private void renderAdminControls(MatrixStack stack, int mouseX, int mouseY) {
        int y = this.field_147009_r + 126;
        button(stack, this.field_147003_i + 4, y, 52, 20, "+ ТОВАР", mouseX, mouseY, true);
        boolean confirmingDelete = this.selected != null && System.currentTimeMillis() <= this.deleteConfirmUntil;
        button(stack, this.field_147003_i + 59, y, 52, 20, confirmingDelete ? "ТОЧНО?" : "УДАЛИТЬ",
                mouseX, mouseY, this.selected != null);
        button(stack, this.field_147003_i + 114, y, 50, 20, "ВАЛЮТА", mouseX, mouseY, this.selected != null);
        button(stack, this.field_147003_i + 167, y, 109, 20, "РЕСУРС 2-Й РУКИ",
                mouseX, mouseY, this.selected != null);
        TradeOfferView offer = this.selected == null ? null : this.find(this.selected);
        if (offer == null) {
            return;
        }
        // The three adjusters appear only if the selected id still resolves to an offer.
        int controlsY = this.field_147009_r + 152;
        smallAdjust(stack, this.field_147003_i + 1, controlsY, "КУП.", offer.getBuyPrice(), mouseX, mouseY);
        smallAdjust(stack, this.field_147003_i + 94, controlsY, "ПРОД.", offer.getSellPrice(), mouseX, mouseY);
        smallAdjust(stack, this.field_147003_i + 187, controlsY, "ЛИМИТ", offer.getDailyLimit(), mouseX, mouseY);
    }

    /**
     * Layout per group: label at x, minus at x + 32, value centred at x + 61, plus at x + 78.
     * handleAdminClick hard-codes the resulting positions: 33 and 79, 126 and 172, 219 and 265 for
     * groups at x = 1, 94 and 187.
     */
    private void smallAdjust(MatrixStack stack, int x, int y, String label, int value, int mouseX, int mouseY) {
        this.field_230712_o_.func_238421_b_(stack, label, x, y + 5, TEXT);
        button(stack, x + 32, y, 15, 17, "-", mouseX, mouseY, true);
        AbstractGui.func_238471_a_(stack, this.field_230712_o_, fit(Integer.toString(value), 27), x + 61, y + 5, TEXT);
        button(stack, x + 78, y, 15, 17, "+", mouseX, mouseY, true);
    }

    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        if (button != 0 && this.offerAt(mouseX, mouseY) == null) {
            return super.func_231044_a_(mouseX, mouseY, button);
        }
        if (inside(mouseX, mouseY, this.field_147003_i + 8, this.field_147009_r + 5, 20, 20)) {
            this.clickSound();
            this.func_231175_as__();
            return true;
        }
        // The filter area is 24×24 at +250, +3, a little larger than the 20×20 icon drawn at +252,
        // +4.
        if (inside(mouseX, mouseY, this.field_147003_i + 250, this.field_147009_r + 3, 24, 24)) {
            this.clickSound();
            // The filter cycles 0 → 1 → 2 → 0. The page and selection are reset because the result
            // set changes.
            this.tradeFilter = (this.tradeFilter + 1) % 3;
            this.page = 0;
            this.selected = null;
            return true;
        }
        if (inside(mouseX, mouseY, this.field_147003_i + 8, this.field_147009_r + 30, 48, 18)) {
            this.clickSound();
            this.categoryMenuOpen = !this.categoryMenuOpen;
            return true;
        }
        // While the menu is open it captures every press that reaches it. A row picks that
        // category, and a miss anywhere else just closes the menu.
        if (this.categoryMenuOpen) {
            int menuX = this.field_147003_i + 8;
            int menuY = this.field_147009_r + 51;
            int rowHeight = 16;
            for (int index = 0; index < Category.values().length; index++) {
                if (inside(mouseX, mouseY, menuX, menuY + index * rowHeight, 122, rowHeight)) {
                    this.category = Category.values()[index];
                    this.clickSound();
                    this.categoryMenuOpen = false;
                    this.page = 0;
                    this.selected = null;
                    return true;
                }
            }
            this.categoryMenuOpen = false;
            // Consuming the miss stops a press meant to dismiss the menu from also selecting the
            // offer underneath it.
            return true;
        }
        int bottom = this.field_147009_r + 177;
        // The arrows respond only when movement is possible, matching the dimmed drawing in
        // renderFooter.
        if (this.page > 0 && inside(mouseX, mouseY, this.field_147003_i + 91, bottom, 20, 20)) {
            this.clickSound();
            this.page = Math.max(0, this.page - 1);
            return true;
        }
        if (this.page + 1 < this.pageCount() && inside(mouseX, mouseY, this.field_147003_i + 169, bottom, 20, 20)) {
            this.clickSound();
            this.page = Math.min(this.pageCount() - 1, this.page + 1);
            return true;
        }

        TradeOfferView offer = this.offerAt(mouseX, mouseY);
        if (offer != null && (button == 0 || button == 1)) {
            // Swallows offer presses until the server answers, so an impatient extra double press
            // cannot queue a second trade.
            if (this.transactionPending) {
                return true;
            }
            // Admins select with a single press. Disarming the delete deadline stops an armed
            // confirmation from carrying over to a different offer.
            if (this.admin) {
                this.selected = offer.getId();
                this.deleteConfirmUntil = 0L;
                this.clickSound();
                return true;
            }

            // A double press means the same offer and the same button within 350 ms. Example: a
            // left press at t = 1000 selects; a left press on that offer at t = 1300 gives 300 ≤
            // 350 and sends BUY, and a right pair would send SELL. The func_231173_s_() result is
            // forwarded as the last argument.
            long now = System.currentTimeMillis();
            if (offer.getId().equals(this.lastClicked) && button == this.lastButton
                    && now - this.lastClickAt <= 350L) {
                TradeNetwork.transact(this.field_147002_h.getPosition(), offer.getId(),
                        button == 0 ? TradingService.Action.BUY : TradingService.Action.SELL, func_231173_s_());
                this.transactionPending = true;
                this.clickSound();
                // Zeroing lastClickAt makes a quick third press start a new pair instead of firing
                // another transaction.
                this.lastClickAt = 0L;
            } else {
                // A first press, a different offer or button, or a slow second press only selects
                // the offer and records it as the start of a possible pair.
                this.selected = offer.getId();
                this.lastClicked = offer.getId();
                this.lastButton = button;
                this.lastClickAt = now;
            }
            return true;
        }
        // The admin buttons are tested after the grid. Grid cells end at field_147009_r + 118,
        // above the buttons at + 126, so the two never compete for one press.
        if (this.admin && this.handleAdminClick(mouseX, mouseY)) {
            return true;
        }
        return super.func_231044_a_(mouseX, mouseY, button);
    }

    /**
     * The add operation needs no selection and sends a null id with delta 0. Every later control
     * needs a selection and returns false without one, so the press falls through to the
     * superclass.
     */
    private boolean handleAdminClick(double mouseX, double mouseY) {
        int y = this.field_147009_r + 126;
        if (inside(mouseX, mouseY, this.field_147003_i + 4, y, 52, 20)) {
            this.clickSound();
            TradeNetwork.admin(this.field_147002_h.getPosition(), null,
                    TradingStandData.AdminOperation.ADD_HELD, 0);
            return true;
        }
        if (this.selected == null) {
            return false;
        }
        if (inside(mouseX, mouseY, this.field_147003_i + 59, y, 52, 20)) {
            // Delete takes two presses. The first arms a 3000 ms window; a second inside it sends
            // REMOVE and disarms. Example: a press at 5000 sets 8000; a press at 7000 removes,
            // while a press at 9000 only arms again.
            long now = System.currentTimeMillis();
            if (now > this.deleteConfirmUntil) {
                this.deleteConfirmUntil = now + 3000L;
                this.clickSound();
                return true;
            }
            this.deleteConfirmUntil = 0L;
            this.clickSound();
            TradeNetwork.admin(this.field_147002_h.getPosition(), this.selected,
                    TradingStandData.AdminOperation.REMOVE, 0);
            return true;
        }
        if (inside(mouseX, mouseY, this.field_147003_i + 114, y, 50, 20)) {
            this.clickSound();
            TradeNetwork.admin(this.field_147002_h.getPosition(), this.selected,
                    TradingStandData.AdminOperation.CYCLE_CURRENCY, 0);
            return true;
        }
        if (inside(mouseX, mouseY, this.field_147003_i + 167, y, 109, 20)) {
            this.clickSound();
            TradeNetwork.admin(this.field_147002_h.getPosition(), this.selected,
                    TradingStandData.AdminOperation.SET_PAYMENT_FROM_OFFHAND, 0);
            return true;
        }

        int controlsY = this.field_147009_r + 152;
        // The func_231173_s_() check scales the price step from 1 to 10. The daily limit uses its
        // own step of 64, or 256.
        int step = Screen.func_231173_s_() ? 10 : 1;
        if (inside(mouseX, mouseY, this.field_147003_i + 33, controlsY, 15, 17)) {
            return this.adjust(TradingStandData.AdminOperation.BUY_PRICE, -step);
        }
        if (inside(mouseX, mouseY, this.field_147003_i + 79, controlsY, 15, 17)) {
            return this.adjust(TradingStandData.AdminOperation.BUY_PRICE, step);
        }
        if (inside(mouseX, mouseY, this.field_147003_i + 126, controlsY, 15, 17)) {
            return this.adjust(TradingStandData.AdminOperation.SELL_PRICE, -step);
        }
        if (inside(mouseX, mouseY, this.field_147003_i + 172, controlsY, 15, 17)) {
            return this.adjust(TradingStandData.AdminOperation.SELL_PRICE, step);
        }

        // Limit steps are multiples of 64. The sign of the delta alone tells the server whether to
        // raise or lower the value.
        int limitStep = Screen.func_231173_s_() ? 256 : 64;
        if (inside(mouseX, mouseY, this.field_147003_i + 219, controlsY, 15, 17)) {
            return this.adjust(TradingStandData.AdminOperation.DAILY_LIMIT, -limitStep);
        }
        if (inside(mouseX, mouseY, this.field_147003_i + 265, controlsY, 15, 17)) {
            return this.adjust(TradingStandData.AdminOperation.DAILY_LIMIT, limitStep);
        }
        return false;
    }

    /**
     * Plays the click, sends the operation with the signed delta for the selected offer, and
     * always returns true so callers can return its result directly.
     */
    private boolean adjust(TradingStandData.AdminOperation operation, int delta) {
        this.clickSound();
        TradeNetwork.admin(this.field_147002_h.getPosition(), this.selected, operation, delta);
        return true;
    }

    private void clickSound() {
        this.field_230706_i_.func_147118_V().func_147682_a(
                SimpleSound.func_184371_a(SoundEvents.field_187909_gi, 1.0f));
    }

    @Override
    public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
        if (this.search != null && this.search.func_231046_a_(keyCode, scanCode, modifiers)) {
            return true;
        }
        // While typing in the search field, the inventory key is text and must not close the screen.
        if (this.search != null && this.search.func_230999_j_()
                && this.field_230706_i_.field_71474_y.field_151445_Q.func_197976_a(keyCode, scanCode)) {
            return true;
        }
        return super.func_231046_a_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean func_231042_a_(char codePoint, int modifiers) {
        if (this.search != null && this.search.func_231042_a_(codePoint, modifiers)) {
            return true;
        }
        return super.func_231042_a_(codePoint, modifiers);
    }

    /**
     * An offer survives only if it passes the buy/sell mode, the category, and the query. The
     * query is trimmed and lowercased with Locale.ROOT and matched as a substring of the
     * lowercased func_200301_q() text. Example: " Iron " becomes "iron" and matches any product
     * whose lowercased text contains "iron"; an empty query matches everything.
     */
    private List<TradeOfferView> filteredOffers() {
        if (this.offers.isEmpty()) {
            return Collections.emptyList();
        }
        String query = this.search == null ? "" : this.search.func_146179_b()
                .trim()
                .toLowerCase(Locale.ROOT);
        List<TradeOfferView> result = new ArrayList<>();
        for (TradeOfferView offer : this.offers) {
            if ((this.tradeFilter == 1 && offer.getBuyPrice() <= 0)
                    || (this.tradeFilter == 2 && offer.getSellPrice() <= 0)
                    || !this.category.matches(offer.getProduct())
                    || (!query.isEmpty() && !offer.getProduct().func_200301_q().getString()
                    .toLowerCase(Locale.ROOT).contains(query))) {
                continue;
            }
            result.add(offer);
        }
        return result;
    }

    /**
     * Walks only the cells of the current page that hold an offer. A point in a gap, on an empty
     * cell, or outside the grid gives null.
     */
    private TradeOfferView offerAt(double mouseX, double mouseY) {
        List<TradeOfferView> filtered = this.filteredOffers();
        int start = this.page * PAGE_SIZE;
        for (int local = 0; local < PAGE_SIZE && start + local < filtered.size(); local++) {
            int x = this.gridX() + (local % COLUMNS) * SLOT;
            int y = this.gridY() + (local / COLUMNS) * SLOT;
            if (inside(mouseX, mouseY, x, y, 30, 32)) {
                return filtered.get(start + local);
            }
        }
        return null;
    }

    /**
     * Searches the full snapshot rather than the filtered list, so an id resolves whether or not
     * the current filters show it.
     */
    private TradeOfferView find(UUID id) {
        for (TradeOfferView offer : this.offers) {
            if (offer.getId().equals(id)) {
                return offer;
            }
        }
        return null;
    }

    /**
     * Ceiling division with a floor of 1: 0 matches give 1, 14 give (14 + 13) / 14 = 1, and 15
     * give 28 / 14 = 2.
     */
    private int pageCount() {
        return Math.max(1, (this.filteredOffers().size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /**
     * Grid origin; drawing, the frame in func_230450_a_ and offerAt all derive cell positions from
     * these two methods.
     */
    private int gridX() {
        return this.field_147003_i + 21;
    }

    private int gridY() {
        return this.field_147009_r + 52;
    }

    /**
     * All textures live under the talrara namespace in textures/gui/trading_stand/.
     */
    private static ResourceLocation texture(String name) {
        return new ResourceLocation("talrara", "textures/gui/trading_stand/" + name);
    }

    /**
     * Binds the texture and draws the whole image scaled into a size × size square.
     */
    private void icon(MatrixStack stack, ResourceLocation texture, int x, int y, int size) {
        this.field_230706_i_.func_110434_K().func_110577_a(texture);
        AbstractGui.func_238463_a_(stack, x, y, 0.0f, 0.0f, size, size, size, size);
    }

    /**
     * Fills the area, then draws two outlines two pixels apart, dark outside and light inside,
     * giving a bevelled edge.
     */
    private static void frame(MatrixStack stack, int x, int y, int width, int height,
                              int dark, int light) {
        AbstractGui.func_238467_a_(stack, x, y, x + width, y + height, 975968783);
        lineBox(stack, x, y, width, height, dark);
        lineBox(stack, x + 2, y + 2, width - 4, height - 4, light);
    }

    /**
     * Draws, in order, a shadow offset by 2 px, the fill, the outer and inner outlines, and a
     * centred label. Hover styling applies only when enabled. The label's y offset (height - 8) /
     * 2 centres an 8-pixel line, for example 6 for a 20-pixel button.
     */
    private void button(MatrixStack stack, int x, int y, int width, int height, String text,
                        int mouseX, int mouseY, boolean enabled) {
        boolean hover = enabled && inside(mouseX, mouseY, x, y, width, height);
        AbstractGui.func_238467_a_(stack, x + 2, y + 2, x + width + 2, y + height + 2, -1609430779);
        AbstractGui.func_238467_a_(stack, x, y, x + width, y + height,
                enabled ? (hover ? -261477345 : -264624871) : -1069927894);
        lineBox(stack, x, y, width, height, enabled ? (hover ? -1524638 : -6787013) : -9872824);
        lineBox(stack, x + 2, y + 2, width - 4, height - 4,
                enabled ? -9944282 : -11713480);
        AbstractGui.func_238471_a_(stack, this.field_230712_o_, fit(text, width - 8), x + width / 2,
                y + (height - 8) / 2, enabled ? (hover ? -9603 : GOLD) : -7109781);
    }

    /**
     * Dark box with an outline and gold text centred horizontally, trimmed to leave 5 px of
     * padding on each side.
     */
    private void drawReadableLabel(MatrixStack stack, String text, int x, int y,
                                   int width, int height) {
        AbstractGui.func_238467_a_(stack, x, y, x + width, y + height, -988082167);
        lineBox(stack, x, y, width, height, -7379657);
        AbstractGui.func_238471_a_(stack, this.field_230712_o_, fit(text, width - 10),
                x + width / 2, y + 5, GOLD);
    }

    /**
     * Centres each line on field_147003_i + 140, the middle of the 280-pixel panel, trimmed to the
     * instruction box width.
     */
    private void drawInstruction(MatrixStack stack, String text, int y) {
        int x = this.field_147003_i + 8;
        int width = 264;
        AbstractGui.func_238471_a_(stack, this.field_230712_o_, fit(text, width - 10),
                this.field_147003_i + 140, y + 2, -9846);
    }

    /**
     * Text that fits is returned unchanged. Otherwise it is cut to maxWidth minus the width of "…"
     * and "…" is appended. Math.max keeps the cut width from going negative when maxWidth is
     * smaller than the ellipsis itself.
     */
    private String fit(String text, int maxWidth) {
        if (this.field_230712_o_.func_78256_a(text) <= maxWidth) {
            return text;
        }
        return this.field_230712_o_.func_238412_a_(text,
                Math.max(0, maxWidth - this.field_230712_o_.func_78256_a("…"))) + "…";
    }

    /**
     * Four 1-pixel strips; width and height include the border, so the outline lies inside the x,
     * y, width, height rectangle.
     */
    private static void lineBox(MatrixStack stack, int x, int y, int width, int height, int color) {
        AbstractGui.func_238467_a_(stack, x, y, x + width, y + 1, color);
        AbstractGui.func_238467_a_(stack, x, y + height - 1, x + width, y + height, color);
        AbstractGui.func_238467_a_(stack, x, y, x + 1, y + height, color);
        AbstractGui.func_238467_a_(stack, x + width - 1, y, x + width, y + height, color);
    }

    /**
     * The test is half-open: the right and bottom edges are outside. Adjacent areas therefore
     * never both claim one pixel.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * The three fixed currencies have set names. Any other currency falls back to the payment
     * item's name, or a placeholder when func_190926_b() reports the payment stack as empty.
     */
    private static String currencyLabel(TradeOfferView offer) {
        TradeCurrency currency = offer.getCurrency();
        if (currency == TradeCurrency.COPPER_DENARIUS) {
            return "медные денарии";
        }
        if (currency == TradeCurrency.SILVER_DENARIUS) {
            return "серебряные денарии";
        }
        if (currency == TradeCurrency.RAF_COIN) {
            return "RAF Coins";
        }
        ItemStack payment = offer.getPaymentItem();
        return payment.func_190926_b() ? "ресурс не задан" : payment.func_200301_q().getString();
    }

    /**
     * Each entry has a full label for the dropdown and a short label for the 48-pixel selector
     * button.
     */
    private enum Category {
        ALL("Все товары", "КАТЕГ."),
        MINERALS("Минералы и металлы", "РУДА"),
        GEMS("Драгоценности", "КАМНИ"),
        BLOCKS("Блоки", "БЛОКИ"),
        TOOLS("Инструменты", "ИНСТР."),
        COMBAT("Оружие и броня", "БОЙ"),
        FOOD("Еда и урожай", "ЕДА"),
        ALCHEMY("Алхимия", "ЗЕЛЬЯ"),
        OTHER("Прочее", "ПРОЧ.");

        private final String label;
        private final String shortLabel;

        Category(String label, String shortLabel) {
            this.label = label;
            this.shortLabel = shortLabel;
        }

        /**
         * Categories can overlap; for example, a BlockItem that also carries an ore tag matches
         * both MINERALS and BLOCKS. OTHER is defined as matching none of the specific categories.
         * It skips ALL and OTHER in its loop, so the recursion cannot loop back into itself.
         */
        private boolean matches(ItemStack stack) {
            if (this == ALL) {
                return true;
            }
            if (this == OTHER) {
                for (Category value : values()) {
                    if (value != ALL && value != OTHER && value.matches(stack)) {
                        return false;
                    }
                }
                return true;
            }
            if (this == MINERALS) {
                return stack.func_77973_b().func_206844_a(Tags.Items.ORES)
                        || stack.func_77973_b().func_206844_a(Tags.Items.INGOTS)
                        || stack.func_77973_b().func_206844_a(Tags.Items.NUGGETS)
                        || stack.func_77973_b().func_206844_a(Tags.Items.DUSTS);
            }
            if (this == GEMS) {
                return stack.func_77973_b().func_206844_a(Tags.Items.GEMS);
            }
            if (this == BLOCKS) {
                return stack.func_77973_b() instanceof BlockItem;
            }
            // Any SwordItem is kept out of TOOLS, so swords are listed only under COMBAT.
            if (this == TOOLS) {
                return stack.func_77973_b() instanceof ToolItem
                        && !(stack.func_77973_b() instanceof SwordItem);
            }
            if (this == COMBAT) {
                return stack.func_77973_b() instanceof SwordItem
                        || stack.func_77973_b() instanceof ArmorItem
                        || stack.func_77973_b() instanceof BowItem
                        || stack.func_77973_b() instanceof CrossbowItem
                        || stack.func_77973_b() instanceof ShieldItem
                        || stack.func_77973_b() instanceof TridentItem;
            }
            if (this == FOOD) {
                return stack.func_77973_b().func_219971_r()
                        || stack.func_77973_b().func_206844_a(Tags.Items.CROPS)
                        || stack.func_77973_b().func_206844_a(Tags.Items.SEEDS);
            }
            // Execution reaches this point only for ALCHEMY, because every other entry has already
            // returned above.
            if (stack.func_77973_b() instanceof PotionItem) {
                return true;
            }
            ResourceLocation id = stack.func_77973_b().getRegistryName();
            // An item with no registry name cannot be matched by path, so it counts as
            // non-alchemy.
            if (id == null) {
                return false;
            }
            // Matches substrings of the registry path only, ignoring the namespace, so any item
            // whose path contains "bottle" or "brew" counts as alchemy.
            String path = id.func_110623_a();
            return path.contains("potion") || path.contains("elixir") || path.contains("alchemy")
                    || path.contains("brew") || path.contains("bottle")
                    || path.contains("nether_wart") || path.contains("blaze_powder")
                    || path.contains("magma_cream") || path.contains("spider_eye")
                    || path.contains("ghast_tear");
        }
    }
}
