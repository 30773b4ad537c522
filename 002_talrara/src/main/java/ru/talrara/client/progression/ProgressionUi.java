/*
 * Supplies the static drawing helpers shared by the progression screens: framed panels, headers,
 * tabs, buttons, progress bars, medals, pixel lines and icon blits from sprite sheets, plus text
 * centring, truncation and a mouse hit test. Most widgets are stacked from filled rectangles and
 * lineBox borders in a fixed order, so later fills paint over earlier ones: a drop shadow first
 * and text last. Each texture helper binds its own texture right before blitting, so callers need
 * not bind anything. Colours are ARGB ints with alpha in the top byte.
 */
package ru.talrara.client.progression;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.util.ResourceLocation;

import ru.talrara.progression.passive.ActiveMasteryDefinition;
import ru.talrara.progression.passive.PassiveNode;

final class ProgressionUi {
    /**
     * Shared palette; every constant carries a full 0xFF alpha byte, so fills drawn with it are
     * opaque.
     */
    static final int INK = 0xFF2B170D;
    static final int PARCHMENT = 0xFFE0BD83;
    static final int PARCHMENT_DARK = 0xFFC18C4E;
    static final int METAL = 0xFF201F1B;
    static final int SHADOW = 0xFF0D0C0A;
    static final int BRONZE = 0xFF8E6330;
    static final int GOLD = 0xFFD5AE58;
    static final int WINE = 0xFF6C2118;
    static final int LIGHT = 0xFFE8D6AF;
    static final int ROUTE_HINT = 0xFF8FCFE3;
    static final int BUFF = 0xFF77B84A;
    static final int DEBUFF = 0xFFC45545;

    /**
     * Sprite sheets read by talentIcon, settlementIcon and clusterIcon; the sheet sizes passed to
     * their blits must match these textures' actual grids.
     */
    private static final ResourceLocation TALENT_ICONS = new ResourceLocation(
            "talrara", "textures/gui/progression/talent_icons_v12_safe.png");
    private static final ResourceLocation SETTLEMENT_ICONS = new ResourceLocation(
            "talrara", "textures/gui/progression/settlement_icons_safe.png");
    private static final ResourceLocation CLUSTER_ICONS = new ResourceLocation(
            "talrara", "textures/gui/progression/cluster_icons_safe.png");
    private static final ResourceLocation PROGRESSION_FRAME = new ResourceLocation(
            "talrara", "textures/gui/progression/progression_frame_768.png");

    private static final ResourceLocation TECHNIQUE_NODE_FRAMES = new ResourceLocation(
            "talrara", "textures/gui/progression/technique_node_frames_v1.png");

    private ProgressionUi() {
    }

    static void progressionFrame(MatrixStack matrices, int width, int height) {
        // Stretches the whole 768x448 frame texture over the width by height area from the origin,
        // so any screen size gets the full frame scaled rather than cropped.
        Minecraft.func_71410_x().func_110434_K().func_110577_a(PROGRESSION_FRAME);
        AbstractGui.func_238466_a_(matrices, 0, 0, width, height, 0, 0, 768, 448, 768, 448);
    }

    static void header(MatrixStack matrices, FontRenderer font, String title,
                       int centerX, int y, int width) {
        // The height is fixed and x is derived so the bar is centred on centerX; for example,
        // centerX 200 and width 160 give x 120.
        int height = 25;
        int x = centerX - width / 2;
        // The shadow is offset 3px down and right and drawn first, so the body fill leaves only
        // its right and bottom strips visible.
        AbstractGui.func_238467_a_(matrices, x + 3, y + 3, x + width + 3, y + height + 3, 0xC8000000);
        AbstractGui.func_238467_a_(matrices, x, y, x + width, y + height, 0xF20B0C0B);
        lineBox(matrices, x, y, width, height, SHADOW);
        lineBox(matrices, x + 2, y + 2, width - 4, height - 4, 0xFF735126);
        AbstractGui.func_238467_a_(matrices, x + 8, y + 5, x + width - 8, y + 6, 0xFF3F2D1A);
        AbstractGui.func_238467_a_(matrices, x + 8, y + height - 6, x + width - 8, y + height - 5, 0xFF3F2D1A);
        // The title keeps a 12px margin on each side, and y + 9 roughly centres an 8px text row in
        // the 25px bar, the same centring that sectionHeader computes.
        drawCenteredShadow(matrices, font, fit(font, title, width - 24), centerX, y + 9, 0xFFFFD981);
    }

    static void sectionHeader(MatrixStack matrices, FontRenderer font, String title,
                              int x, int y, int width, int height) {
        AbstractGui.func_238467_a_(matrices, x, y, x + width, y + height, 0xEE0C0D0C);
        lineBox(matrices, x, y, width, height, 0xFF654820);
        drawCenteredShadow(matrices, font, fit(font, title, width - 18), x + width / 2,
                y + (height - 8) / 2, GOLD);
    }

    static void panel(MatrixStack matrices, int x, int y, int width, int height,
                      boolean compendium) {
        // Layers go shadow, metal body, dark outer border, bronze inner border 2px in, then a face
        // inset by 7px that is parchment with a darker rim when compendium is true, or a
        // near-opaque dark fill otherwise.
        AbstractGui.func_238467_a_(matrices, x + 3, y + 3, x + width + 3, y + height + 3, 0xAA000000);
        AbstractGui.func_238467_a_(matrices, x, y, x + width, y + height, METAL);
        lineBox(matrices, x, y, width, height, SHADOW);
        lineBox(matrices, x + 2, y + 2, width - 4, height - 4, BRONZE);
        if (compendium) {
            AbstractGui.func_238467_a_(matrices, x + 7, y + 7, x + width - 7, y + height - 7, PARCHMENT);
            lineBox(matrices, x + 7, y + 7, width - 14, height - 14, PARCHMENT_DARK);
        } else {
            AbstractGui.func_238467_a_(matrices, x + 7, y + 7, x + width - 7, y + height - 7, 0xF0181612);
        }
        // Rivets go last so they sit on top of the borders; each is 4px square, so placing one at
        // width - 7 leaves the same 3px margin as on the left.
        rivet(matrices, x + 3, y + 3);
        rivet(matrices, x + width - 7, y + 3);
        rivet(matrices, x + 3, y + height - 7);
        rivet(matrices, x + width - 7, y + height - 7);
    }

    static void button(MatrixStack matrices, FontRenderer font, int x, int y, int width, int height,
                       String text, boolean hovered, boolean enabled) {
        // Disabled wins over hovered, so a disabled button never shows the hover fill or the gold
        // border.
        int fill = !enabled ? 0xFF4A433A : hovered ? 0xFF6C2118 : 0xFF3B2920;
        AbstractGui.func_238467_a_(matrices, x, y, x + width, y + height, METAL);
        lineBox(matrices, x, y, width, height, SHADOW);
        AbstractGui.func_238467_a_(matrices, x + 3, y + 3, x + width - 3, y + height - 3, fill);
        lineBox(matrices, x + 3, y + 3, width - 6, height - 6,
                enabled ? (hovered ? GOLD : BRONZE) : 0xFF6A6154);
        drawCentered(matrices, font, fit(font, text, width - 10), x + width / 2,
                y + (height - 8) / 2, enabled ? LIGHT : 0xFF988B79);
    }

    static void progress(MatrixStack matrices, int x, int y, int width, int height,
                         double value, int fillColor) {
        AbstractGui.func_238467_a_(matrices, x, y, x + width, y + height, SHADOW);
        lineBox(matrices, x, y, width, height, BRONZE);
        // The value is clamped to 0..1 and scaled by the inner width inside the 2px inset; width
        // 104 and value 0.5 give 50px, and a NaN value rounds to 0.
        int fillWidth = Math.max(0, (int) Math.round((width - 4)
                * Math.max(0.0D, Math.min(1.0D, value))));
        // At zero nothing is filled, so an empty bar shows only its dark background and bronze
        // border.
        if (fillWidth > 0) {
            AbstractGui.func_238467_a_(matrices, x + 2, y + 2, x + 2 + fillWidth, y + height - 2, fillColor);
        }
    }

    static void icon(MatrixStack matrices, PassiveNode.Sector sector, int x, int y, int size) {
        String name;
        // Each sector has its own texture file; a sector not listed returns without drawing, and a
        // null sector throws on the switch.
        switch (sector) {
            case ASSAULT: name = "assault"; break;
            case GUARD: name = "guard"; break;
            case HUNT: name = "hunt"; break;
            case ARCANE: name = "arcane"; break;
            case CRAFT: name = "craft"; break;
            case WANDERER: name = "wanderer"; break;
            case SETTLEMENT: name = "settlement"; break;
            default: return;
        }
        // Sizes up to 32 pick the 32px file and larger sizes the 64px one, and that texture is
        // drawn whole, scaled to size.
        Minecraft.func_71410_x().func_110434_K().func_110577_a(new ResourceLocation(
                "talrara", "textures/gui/progression/icons/" + name
                + (size <= 32 ? "_32.png" : "_64.png")));
        AbstractGui.func_238466_a_(matrices, x, y, size, size, 0, 0,
                size <= 32 ? 32 : 64, size <= 32 ? 32 : 64,
                size <= 32 ? 32 : 64, size <= 32 ? 32 : 64);
    }

    static void abilityIcon(MatrixStack matrices, ActiveMasteryDefinition ability,
                            int x, int y, int size) {
        // A null ability draws nothing; otherwise the path comes from iconName and the whole
        // square texture of iconTextureSize is scaled to size.
        if (ability == null) return;
        Minecraft.func_71410_x().func_110434_K().func_110577_a(new ResourceLocation(
                "talrara",
                "textures/gui/progression/abilities/" + ability.iconName() + ".png"));
        int textureSize = ability.iconTextureSize();
        AbstractGui.func_238466_a_(matrices, x, y, size, size, 0, 0, textureSize, textureSize,
                textureSize, textureSize);
    }

    static void techniqueNodeFrame(MatrixStack matrices, int tier, boolean equipped,
                                   int centerX, int centerY, int size) {
        // Tiers 1-4 fill the first row of the 4x4 sheet of 128px frames; the equipped frame starts the second row.
        int frame = equipped ? 4 : Math.max(0, Math.min(3, tier - 1));
        // frame & 3 is the column and frame >> 2 the row of the 4-wide grid; tier 3 gives frame 2,
        // u 256, v 0, while equipped gives frame 4, u 0, v 128, and tiers outside 1-4 clamp to the
        // nearest end.
        int u = (frame & 3) * 128;
        int v = (frame >> 2) * 128;
        Minecraft.func_71410_x().func_110434_K().func_110577_a(TECHNIQUE_NODE_FRAMES);
        // The frame is drawn centred on centerX and centerY rather than from its top-left corner.
        AbstractGui.func_238466_a_(matrices, centerX - size / 2, centerY - size / 2, size, size,
                u, v, 128, 128, 512, 512);
    }

    static void talentIcon(MatrixStack matrices, int icon, int x, int y, int size) {
        // The index is clamped to 0..127, the 16 columns by 8 rows that a 544x272 sheet holds at
        // 34px per cell.
        int safe = Math.max(0, Math.min(127, icon));
        Minecraft.func_71410_x().func_110434_K().func_110577_a(TALENT_ICONS);
        // 32px icons laid out on a 34px grid with a 1px gap around each.
        int u = (safe % 16) * 34 + 1;
        // For example, icon 37 gives column 5 and row 2, so u is 171 and v is 69.
        int v = (safe / 16) * 34 + 1;
        AbstractGui.func_238466_a_(matrices, x, y, size, size, u, v, 32, 32, 544, 272);
    }

    static void settlementIcon(MatrixStack matrices, int icon, int x, int y, int size) {
        // The index is clamped to 0..31, which is 8 columns by 4 rows on the 272x136 sheet; icon
        // 10 gives u 69, v 35.
        int safe = Math.max(0, Math.min(31, icon));
        Minecraft.func_71410_x().func_110434_K().func_110577_a(SETTLEMENT_ICONS);
        int u = (safe % 8) * 34 + 1;
        int v = (safe / 8) * 34 + 1;
        AbstractGui.func_238466_a_(matrices, x, y, size, size, u, v, 32, 32, 272, 136);
    }

    static void clusterIcon(MatrixStack matrices, PassiveNode.Sector sector, int cluster,
                            int x, int y, int size) {
        // A null sector, or a cluster outside 0..9, draws nothing.
        if (sector == null || cluster < 0 || cluster >= 10) return;
        // Settlement clusters come from the settlement sheet, with the cluster number used as the
        // icon index.
        if (sector == PassiveNode.Sector.SETTLEMENT) {
            settlementIcon(matrices, cluster, x, y, size);
            return;
        }
        Minecraft.func_71410_x().func_110434_K().func_110577_a(CLUSTER_ICONS);
        // Columns are cluster numbers and rows are sector ordinals on a 340x204 sheet, which holds
        // 10 columns by 6 rows of 34px cells.
        AbstractGui.func_238466_a_(matrices, x, y, size, size, cluster * 34 + 1,
                sector.ordinal() * 34 + 1, 32, 32, 340, 204);
    }

    static void tab(MatrixStack matrices, FontRenderer font, int x, int y, int width,
                    String text, boolean selected, boolean hovered) {
        // Selected beats hovered for the fill, while the border turns gold for either state; the
        // tab height is fixed at 22px with text at y + 7.
        int color = selected ? WINE : hovered ? 0xFF513326 : 0xFF2D2520;
        AbstractGui.func_238467_a_(matrices, x, y, x + width, y + 22, METAL);
        AbstractGui.func_238467_a_(matrices, x + 2, y + 2, x + width - 2, y + 20, color);
        lineBox(matrices, x, y, width, 22, selected || hovered ? GOLD : BRONZE);
        drawCentered(matrices, font, fit(font, text, width - 8), x + width / 2, y + 7,
                selected ? 0xFFFFE3A2 : LIGHT);
    }

    static void medal(MatrixStack matrices, int x, int y, int size, int color, boolean available) {
        // The outer ring is gold only when available is true, and the inner ring 2px in uses the
        // caller's colour.
        int outer = available ? GOLD : 0xFF5A5045;
        AbstractGui.func_238467_a_(matrices, x, y, x + size, y + size, SHADOW);
        lineBox(matrices, x, y, size, size, outer);
        lineBox(matrices, x + 2, y + 2, size - 4, size - 4, color);
    }

    // Bresenham line, plotted one pixel at a time.
    static void line(MatrixStack matrices, int fromX, int fromY, int toX, int toY, int color) {
        int dx = Math.abs(toX - fromX);
        int stepX = fromX < toX ? 1 : -1;
        // dy is kept negative so one error term tracks both axes; each pass moves x, y or both, so
        // the loop stops exactly on the target and plots a single pixel when the two ends
        // coincide.
        int dy = -Math.abs(toY - fromY);
        int stepY = fromY < toY ? 1 : -1;
        int error = dx + dy;
        while (true) {
            AbstractGui.func_238467_a_(matrices, fromX, fromY, fromX + 1, fromY + 1, color);
            if (fromX == toX && fromY == toY) {
                return;
            }
            int doubled = error * 2;
            if (doubled >= dy) {
                error += dy;
                fromX += stepX;
            }
            if (doubled <= dx) {
                error += dx;
                fromY += stepY;
            }
        }
    }

    /**
     * Draws four 1px strips along the edges, leaving the interior untouched; the corner pixels are
     * drawn twice.
     */
    static void lineBox(MatrixStack matrices, int x, int y, int width, int height, int color) {
        AbstractGui.func_238467_a_(matrices, x, y, x + width, y + 1, color);
        AbstractGui.func_238467_a_(matrices, x, y + height - 1, x + width, y + height, color);
        AbstractGui.func_238467_a_(matrices, x, y, x + 1, y + height, color);
        AbstractGui.func_238467_a_(matrices, x + width - 1, y, x + width, y + height, color);
    }

    static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The area is half-open: x 10 with width 20 covers 10 up to but not including 30, so
        // touching widgets never both claim the same point.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    static void drawCentered(MatrixStack matrices, FontRenderer font, String text,
                             int centerX, int y, int color) {
        // Centring subtracts half the measured width as a float, so odd widths keep half-pixel
        // placement instead of rounding.
        font.func_238421_b_(matrices, text, centerX - font.func_78256_a(text) / 2.0F, y, color);
    }

    static void drawCenteredShadow(MatrixStack matrices, FontRenderer font, String text,
                                   int centerX, int y, int color) {
        // Same centring as drawCentered, but drawn with a text shadow.
        font.func_238405_a_(matrices, text,
                centerX - font.func_78256_a(text) / 2.0F, y, color);
    }

    static String fit(FontRenderer font, String text, int maxWidth) {
        if (font.func_78256_a(text) <= maxWidth) return text;
        // Trims the text to the room left after the ellipsis, then appends it; a maxWidth narrower
        // than the ellipsis leaves only "..." and may overrun.
        return font.func_238412_a_(text, Math.max(0, maxWidth - font.func_78256_a("..."))) + "...";
    }

    private static void rivet(MatrixStack matrices, int x, int y) {
        // A 4px dark square with a 2px gold centre.
        AbstractGui.func_238467_a_(matrices, x, y, x + 4, y + 4, SHADOW);
        AbstractGui.func_238467_a_(matrices, x + 1, y + 1, x + 3, y + 3, GOLD);
    }
}
