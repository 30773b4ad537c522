/*
 * Draws a pannable, zoomable atlas of the passive tree on a fixed 760×448 canvas that is scaled
 * and centred in the window, and lets the player build an unsaved plan of cells before sending it.
 * Each frame reads the current ClientPassiveState snapshot. The cells shown as selected are the
 * snapshot's allocated ids plus the local pending set, so the plan never alters the snapshot
 * itself. Mouse input is mapped from window to canvas units with the scale and offsets stored by
 * the last render, then to tree-world units through the camera and zoom, so a render must happen
 * before input can be read correctly. Right-click asks PassiveTreeCatalog for a shortest route and
 * left-click toggles single cells; confirming or resetting goes out through ProgressionNetwork
 * with the snapshot revision, and snapshotUpdated drops the plan when that revision moves on.
 */
package ru.talrara.client.progression;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.IReorderingProcessor;
import net.minecraft.util.SoundEvents;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraft.util.text.StringTextComponent;

import org.lwjgl.glfw.GLFW;

import ru.talrara.client.ClientCombatState;
import ru.talrara.client.ClientGameClock;
import ru.talrara.progression.passive.ActiveMasteryDefinition;
import ru.talrara.progression.passive.Mechanics;
import ru.talrara.progression.passive.PassiveBonuses;
import ru.talrara.progression.passive.PassiveEffect;
import ru.talrara.progression.passive.PassiveNode;
import ru.talrara.progression.passive.PassiveTreeCatalog;
import ru.talrara.progression.passive.ProgressionNetwork;
import ru.talrara.progression.passive.SettlementTalentRules;
import ru.talrara.progression.passive.TalentCluster;
import ru.talrara.progression.passive.TalentClusterProgress;
import ru.talrara.progression.passive.TalentCulmination;

/** Wide web canvas with an in-screen search field and a route planner. */
public final class PassiveTreeScreen extends Screen {
    /**
     * Logical canvas size. All drawing and hit testing use these units, and the whole canvas is
     * scaled to fit the window in the render method.
     */
    private static final int CANVAS_WIDTH = 760;
    private static final int CANVAS_HEIGHT = 448;
    /**
     * Width reserved for the left sidebar; the tree view starts 20 units after it, at x 180.
     */
    private static final int SIDEBAR_WIDTH = 160;
    /**
     * Top of the button row. Both renderActions and mouseClickedCanvas use it, which keeps the
     * drawn buttons and their hit boxes aligned.
     */
    private static final int ACTION_Y = 405;
    /**
     * Marker entries placed in the tooltip line list. renderNodeTooltip compares lines against
     * them with equals, draws a divider rule in their place instead of text, and switches the
     * colour mode for the lines that follow.
     */
    private static final String ACTIVE_SECTION_SEPARATOR = "\0active-section";
    private static final String LEVEL_SECTION_SEPARATOR = "\0level-section";
    /**
     * ARGB colours for the ability section and the level-requirement section of the hover tooltip.
     */
    private static final int ACTIVE_NAME_COLOR = 0xFFD0B4FF;
    private static final int ACTIVE_TEXT_COLOR = 0xFFAFCBEF;
    private static final int LEVEL_REQUIREMENT_COLOR = 0xFFE6A15A;

    /**
     * Camera centre in tree-world units. 2048 is the tree centre also used by the cross-sector
     * arcs, and dragging clamps both axes to 0..4096.
     */
    private double cameraX = 2048.0;
    private double cameraY = 2048.0;
    /**
     * World-to-canvas scale. The scroll wheel changes it in steps of 0.08 between 0.28 and 1.45.
     */
    private double zoom = 0.44;
    /**
     * Drag state: the press point and the camera centre captured when the drag began. Each drag
     * event recomputes the camera from that start point rather than adding up deltas, so rounding
     * errors do not build up.
     */
    private boolean dragging;
    private double dragMouseX;
    private double dragMouseY;
    private double dragCameraX;
    private double dragCameraY;
    /**
     * Planned but unconfirmed node ids in click order. Insertion order is kept so the list sent on
     * confirm follows the order in which cells were added.
     */
    private final LinkedHashSet<String> pending = new LinkedHashSet<>();
    private TextFieldWidget search;
    /**
     * Set by the first click on the reset button; the second click sends the reset.
     * snapshotUpdated and the Escape plan-clear both disarm it.
     */
    private boolean confirmReset;
    /**
     * Holds -1 until the screen is initialised, so snapshotUpdated does not treat the first
     * revision it sees as a change.
     */
    private int observedTreeRevision = -1;
    /**
     * Node whose ability chooser overlay is open. While it is non-null, the overlay draws on top
     * and takes every mouse click.
     */
    private String masteryChooserNodeId;
    /**
     * Short status line shown above the tree until routeMessageUntil, a System.currentTimeMillis
     * deadline set by routeNotice.
     */
    private String routeMessage;
    private long routeMessageUntil;
    /**
     * Canvas scale and top-left offset from the last render. The input handlers use them to map
     * window coordinates back to canvas units.
     */
    private float renderScale = 1F;
    private float renderLeft;
    private float renderTop;

    public PassiveTreeScreen() { super(new StringTextComponent("Дерево навыков")); }

    @Override
    protected void func_231160_c_() {
        int x = treeViewX() + 10;
        search = new TextFieldWidget(field_230712_o_, x, 29, 166, 18,
            new StringTextComponent("Поиск"));
        search.func_146203_f(40);
        search.func_195612_c(null);
        search.func_146185_a(false);
        search.func_146193_g(0xFFE8D6AF);
        search.func_146204_h(0xFF8B8172);
        func_230481_d_(search);
        observedTreeRevision = ClientPassiveState.get().revision;
    }

    /**
     * Reacts to a new passive snapshot. A revision change after the baseline throws away the plan,
     * because its cells were chosen against the old tree. The chooser closes if its node is no
     * longer allocated, and any armed reset confirmation is cancelled either way.
     */
    void snapshotUpdated() {
        int revision = ClientPassiveState.get().revision;
        if (observedTreeRevision >= 0 && revision != observedTreeRevision) {
            pending.clear(); // Drop the unsaved plan once the tree revision changes.
        }
        observedTreeRevision = revision;
        if (masteryChooserNodeId != null
            && !ClientPassiveState.get().allocated.contains(masteryChooserNodeId)) {
            masteryChooserNodeId = null;
        }
        confirmReset = false;
    }

    @Override
    public void func_230430_a_(MatrixStack m, int mouseX, int mouseY, float pt) {
        func_230446_a_(m);
        // Fit the fixed-size canvas into the window and centre it.
        renderScale = canvasScale();
        // Example: a 640×360 window gives a scale of min(1, 632/760, 352/448) ≈ 0.786, a scaled
        // width of about 597 and a left offset of about 21.5.
        renderLeft = (field_230708_k_ - CANVAS_WIDTH * renderScale) / 2F;
        renderTop = (field_230709_l_ - CANVAS_HEIGHT * renderScale) / 2F;
        double cursorX = (mouseX - renderLeft) / renderScale;
        double cursorY = (mouseY - renderTop) / renderScale;
        // The push here and the pop after renderCanvas keep the canvas transform from affecting
        // anything drawn later in the frame.
        m.func_227860_a_();
        m.func_227861_a_(renderLeft, renderTop, 0D);
        m.func_227862_a_(renderScale, renderScale, 1F);
        renderCanvas(m, cursorX, cursorY, pt);
        m.func_227865_b_();
    }

    /**
     * Draws every layer in a fixed order. First come the frame, sidebar, search hint, counters and
     * route notice. Inside a scissor come the cluster backplates, connection lines and nodes.
     * After the scissor come the ability status, buttons and registered widgets, and the overlay
     * is drawn last so the chooser or tooltip sits above everything.
     */
    private void renderCanvas(MatrixStack m, double mouseX, double mouseY, float pt) {
        func_238467_a_(m, 0, 0, CANVAS_WIDTH, CANVAS_HEIGHT, 0xFF080907);
        int frameX = 8, frameY = 8, frameW = 744, frameH = 432;
        ProgressionUi.panel(m, frameX, frameY, frameW, frameH, false);
        ProgressionUi.drawCentered(m, field_230712_o_, "АТЛАС ПУТЕЙ", CANVAS_WIDTH / 2, 17,
            0xFFE8D6AF);
        ClientPassiveState.Snapshot s = ClientPassiveState.get();
        // Allocated cells plus the pending plan.
        Set<String> selected = selected(s);
        TalentClusterProgress visibleClusters = TalentClusterProgress.from(selected);
        renderSidebar(m, s, selected, visibleClusters);
        // Placeholder text is drawn only while the field is both empty and unfocused.
        if (search.func_146179_b().isEmpty() && !search.func_230999_j_()) {
            field_230712_o_.func_238421_b_(m, "Поиск по древу...", treeViewX() + 10, 34.0F, 0xFF8B8172);
        }
        search.func_230430_a_(m, (int) mouseX, (int) mouseY, pt);
        // Compares unspent points with planned cells. The confirm button is enabled only when the
        // plan is non-empty and no larger than the unspent count.
        String info = "Свободно: " + s.unspent() + "   Запланировано: " + pending.size();
        field_230712_o_.func_238421_b_(m, info, 735 - field_230712_o_.func_78256_a(info),
            34.0F, 0xFFE8D6AF);
        if (routeMessage != null && System.currentTimeMillis() < routeMessageUntil) {
            ProgressionUi.drawCentered(m, field_230712_o_, ProgressionUi.fit(field_230712_o_,
                routeMessage, treeViewW() - 190), treeViewX() + treeViewW()/2, 44, 0xFFD5AE58);
        }
        // Tree view rectangle: x 180, y 54, width 562, height 296. The same numbers are repeated
        // in the click and scroll handlers.
        int vx = treeViewX(), vy = 54, vw = treeViewW(), vh = 296;
        enableTreeScissor(vx, vy, vw, vh);
        Set<String> allocated = s.allocated;
        renderClusterBackplates(m, vx, vy, vw, vh);
        // All links go into one line batch (mode 1, position and colour vertices), which is drawn
        // by the single flush below.
        BufferBuilder wire = Tessellator.func_178181_a().func_178180_c();
        wire.func_181668_a(1, DefaultVertexFormats.field_181706_f);
        Matrix4f lineTransform = m.func_227866_c_().func_227870_a_();
        for (PassiveNode a : PassiveTreeCatalog.all()) {
            for (String nid : a.neighbours()) {
                // Each link appears in both nodes' neighbour lists. Keeping only the direction
                // where a's id sorts first emits every undirected edge once.
                if (a.id.compareTo(nid) >= 0) continue;
                PassiveNode b = PassiveTreeCatalog.get(nid);
                // A link is drawn gold only when both of its ends are in the selection, planned
                // cells included.
                boolean active = selected.contains(a.id) && selected.contains(nid);
                connectionVertices(wire, lineTransform, a, b, vx, vy, vw, vh,
                    active ? 0xFFD5AE58 : 0xFF514A18);
            }
        }
        // The lines are untextured and may be translucent, so texturing is switched off and
        // blending on for the flush. Texturing is then restored for the icons that follow.
        RenderSystem.disableTexture();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.lineWidth(1F);
        Tessellator.func_178181_a().func_78381_a();
        RenderSystem.enableTexture();
        // The search text is matched case-insensitively against each node's name and description.
        // An empty query matches every node, and a node that does not match keeps only a dim
        // border.
        String f = search.func_146179_b().trim().toLowerCase(Locale.ROOT);
        PassiveNode hover = null;
        for (PassiveNode n : PassiveTreeCatalog.all()) {
            int x = screenX(n.x, vx, vw), y = screenY(n.y, vy, vh);
            int size = nodeSize(n);
            // Skips nodes whose box lies completely outside the view. Partly visible nodes are
            // still drawn and get cut by the scissor.
            if (x + size < vx || y + size < vy || x - size > vx + vw || y - size > vy + vh) continue;
            boolean match = f.isEmpty()
                || n.name.toLowerCase(Locale.ROOT).contains(f)
                || n.description.toLowerCase(Locale.ROOT).contains(f);
            boolean taken = allocated.contains(n.id), plan = pending.contains(n.id);
            boolean equipped = isMasteryNodeEquipped(n.id, s);
            // A cell counts as free to add when it is neither allocated nor planned, touches the
            // selection and meets the level rule. The planned count (selected minus allocated)
            // must also still be below the unspent points.
            boolean free = !taken && !plan && PassiveTreeCatalog.canAllocate(selected, n.id)
                && PassiveTreeCatalog.meetsLevel(n, s.level)
                && selected.size() - allocated.size() < s.unspent();
            // Hover uses a circle of radius size around the node centre, while clicks use the
            // larger radius computed in at().
            boolean inRange = distanceSquared(mouseX, mouseY, x, y) <= size * size;
            if (inRange) hover = n;
            // Border priority: allocated cells use their sector colour, then planned cells are
            // gold, free cells bronze and locked cells grey. A search miss overrides all of these.
            int border = taken ? sectorColor(n.sector) : plan ? 0xFFD5AE58
                : free ? 0xFF8E6330 : 0xFF4A443B;
            if (!match) border = 0xFF3B3934;
            func_238467_a_(m, x - size, y - size, x + size, y + size, 0xFF0A0B0A);
            ProgressionUi.lineBox(m, x - size, y - size, size*2, size*2,
                inRange || equipped ? 0xFFD5AE58 : border);
            if (equipped) {
                ProgressionUi.lineBox(m, x - size - 2, y - size - 2, size*2+4, size*2+4, 0xFFD5AE58);
            }
            // Culmination nodes get an outer ring. It is green when the current selection, plan
            // included, unlocks the cluster's culmination, and red otherwise.
            if (TalentCulmination.isCulminationNode(n)) {
                boolean unlocked = TalentCulmination.unlocked(visibleClusters, n.sector, n.clusterIndex);
                ProgressionUi.lineBox(m, x - size - 3, y - size - 3, size*2+6, size*2+6,
                    unlocked ? 0xFF77B84A : 0xFF6C2118);
            }
            // Icon choice: start nodes show the sector emblem. Mastery nodes show their ability
            // icon, or a settlement icon when no ability is bound. Notable, capstone and keystone
            // nodes show a talent or settlement icon when they carry a mechanic or are capstones.
            // Every other node shows its cluster icon.
            if (n.type == PassiveNode.Type.START) {
                int iconSize = nodeIconSize(n);
                ProgressionUi.icon(m, n.sector, x - iconSize/2, y - iconSize/2, iconSize);
            } else if (n.type == PassiveNode.Type.MASTERY) {
                int iconSize = nodeIconSize(n);
                ActiveMasteryDefinition ability = ActiveMasteryDefinition.byNodeId(n.id);
                if (ability == null && n.sector == PassiveNode.Sector.SETTLEMENT) {
                    ProgressionUi.settlementIcon(m, n.iconIndex, x - iconSize/2, y - iconSize/2, iconSize);
                } else {
                    ProgressionUi.abilityIcon(m, ability, x - iconSize/2, y - iconSize/2, iconSize);
                }
            } else if (n.type == PassiveNode.Type.NOTABLE
                || n.type == PassiveNode.Type.CAPSTONE
                || n.type == PassiveNode.Type.KEYSTONE) {
                int iconSize = nodeIconSize(n);
                if (n.mechanic != Mechanics.NONE || n.type == PassiveNode.Type.CAPSTONE) {
                    if (n.sector == PassiveNode.Sector.SETTLEMENT) {
                        ProgressionUi.settlementIcon(m, n.iconIndex,
                            x - iconSize/2, y - iconSize/2, iconSize);
                    } else {
                        ProgressionUi.talentIcon(m, n.iconIndex,
                            x - iconSize/2, y - iconSize/2, iconSize);
                    }
                } else {
                    ProgressionUi.clusterIcon(m, n.sector, n.clusterIndex,
                        x - iconSize/2, y - iconSize/2, iconSize);
                }
            } else if (n.type != PassiveNode.Type.START) {
                int iconSize = nodeIconSize(n);
                ProgressionUi.clusterIcon(m, n.sector, n.clusterIndex,
                    x - iconSize/2, y - iconSize/2, iconSize);
            }
            List<ActiveMasteryDefinition> nodeAbilities = ActiveMasteryDefinition.forNodeId(n.id);
            // The frame tier is the larger of the type's tier and the highest tier among the
            // abilities bound to the node. For example, a small node carrying a tier-3 ability
            // gets a tier-3 frame.
            int frameTier = nodeFrameTier(n);
            for (ActiveMasteryDefinition ability : nodeAbilities) {
                frameTier = Math.max(frameTier, ability.tier());
            }
            ProgressionUi.techniqueNodeFrame(m, frameTier, equipped, x, y, nodeFrameSize(n));
        }
        // The scissor ends here so the status lines, buttons and overlays below are not clipped to
        // the tree view.
        RenderSystem.disableScissor();
        renderActiveStatus(m, s);
        renderActions(m, (int) mouseX, (int) mouseY, s);
        // Draws the registered widgets inside the canvas transform, using canvas-unit mouse
        // coordinates.
        super.func_230430_a_(m, (int) mouseX, (int) mouseY, pt);
        if (masteryChooserNodeId != null) renderMasteryChooser(m, (int) mouseX, (int) mouseY, s);
        else if (hover != null) renderNodeTooltip(m, hover, s, (int) mouseX, (int) mouseY);
    }

    /**
     * Draws a translucent disc and two rings behind each wheel cluster. Fills and outlines need
     * different primitive modes, so the triangles are flushed in one batch and the lines in a
     * second. The hub lookup and culling are repeated in both passes.
     */
    private void renderClusterBackplates(MatrixStack m, int vx, int vy, int vw, int vh) {
        Matrix4f transform = m.func_227866_c_().func_227870_a_();
        BufferBuilder bg = Tessellator.func_178181_a().func_178180_c();
        bg.func_181668_a(4, DefaultVertexFormats.field_181706_f);
        // The radius scales with zoom but never drops below 27. At the starting zoom of 0.44 it is
        // round(55.44) = 55.
        int radius = Math.max(27, (int) Math.round(126.0 * zoom));
        for (int sector = 0; sector < PassiveNode.Sector.values().length; sector++) {
            for (int local = 0; local < 10; local++) {
                if (!PassiveTreeCatalog.isWheelCluster(local)) continue;
                // The hub is the node with local index local*10+4 in its sector; for example,
                // sector 2, cluster 3 gives the id s2_n34.
                PassiveNode hub = PassiveTreeCatalog.get("s" + sector + "_n"
                    + (local * 10 + 4));
                int x = screenX(hub.x, vx, vw), y = screenY(hub.y, vy, vh);
                if (x + radius < vx || y + radius < vy
                    || x - radius > vx + vw || y - radius > vy + vh) continue;
                circleTriangles(bg, transform, x, y, radius, 0x8A0B0C0B);
            }
        }
        RenderSystem.disableTexture();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        Tessellator.func_178181_a().func_78381_a();

        BufferBuilder ring = Tessellator.func_178181_a().func_178180_c();
        ring.func_181668_a(1, DefaultVertexFormats.field_181706_f);
        for (int sector = 0; sector < PassiveNode.Sector.values().length; sector++) {
            for (int local = 0; local < 10; local++) {
                if (!PassiveTreeCatalog.isWheelCluster(local)) continue;
                PassiveNode hub = PassiveTreeCatalog.get("s" + sector + "_n"
                    + (local * 10 + 4));
                int x = screenX(hub.x, vx, vw), y = screenY(hub.y, vy, vh);
                if (x + radius < vx || y + radius < vy
                    || x - radius > vx + vw || y - radius > vy + vh) continue;
                circleLines(ring, transform, x, y, radius, 0xAA6B5424);
                // The inner ring is inset by a ninth of the radius, at least 3, and is never
                // smaller than 20. For radius 55 the inset is 6, giving 49.
                circleLines(ring, transform, x, y, Math.max(20, radius - Math.max(3, radius / 9)), 0x70504422);
            }
        }
        RenderSystem.lineWidth(1F);
        Tessellator.func_178181_a().func_78381_a();
        RenderSystem.enableTexture();
    }

    /**
     * Fills a circle as 32 separate triangles, each running from the centre to two consecutive rim
     * points, which puts 96 vertices in the batch. This suits the plain triangle mode set by the
     * caller.
     */
    private static void circleTriangles(BufferBuilder b, Matrix4f t, int cx, int cy, int r, int color) {
        int segments = 32;
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2D * i / segments;
            double a1 = Math.PI * 2D * (i + 1) / segments;
            vertex(b, t, cx, cy, color);
            vertex(b, t, cx + Math.cos(a0)*r, cy + Math.sin(a0)*r, color);
            vertex(b, t, cx + Math.cos(a1)*r, cy + Math.sin(a1)*r, color);
        }
    }

    /**
     * Outlines a circle with 32 independent segments of two vertices each, matching the line mode
     * of the batch it receives.
     */
    private static void circleLines(BufferBuilder b, Matrix4f t, int cx, int cy, int r, int color) {
        int segments = 32;
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2D * i / segments;
            double a1 = Math.PI * 2D * (i + 1) / segments;
            vertex(b, t, cx + Math.cos(a0)*r, cy + Math.sin(a0)*r, color);
            vertex(b, t, cx + Math.cos(a1)*r, cy + Math.sin(a1)*r, color);
        }
    }

    /**
     * Unpacks an ARGB colour into its four channels. The unsigned shift for alpha yields 0..255
     * without a mask; for example, 0x8A0B0C0B has alpha 138.
     */
    private static void vertex(BufferBuilder b, Matrix4f t, double x, double y, int color) {
        b.func_227888_a_(t, (float) x, (float) y, 0F)
            .func_225586_a_((color >> 16) & 0xFF, (color >> 8) & 0xFF,
                color & 0xFF, color >>> 24).func_181675_d();
    }

    /**
     * Draws the four buttons. Their rectangles are repeated in mouseClickedCanvas, so moving a
     * button means changing both places. Reset is disabled while loading or when nothing is
     * allocated, and its label shows the armed confirmation, a free reset or the cost from the
     * snapshot.
     */
    private void renderActions(MatrixStack m, int mx, int my, ClientPassiveState.Snapshot s) {
        int y = ACTION_Y;
        String resetTitle = confirmReset ? "ПОДТВЕРДИТЬ СБРОС"
            : s.freeReset ? "БЕСПЛАТНЫЙ СБРОС" : "СБРОС: " + s.resetCost + " RAF COINS";
        boolean resetEnabled = !s.loading && !s.allocated.isEmpty();
        ProgressionUi.button(m, field_230712_o_, 20, y, 150, 25, resetTitle,
            ProgressionUi.inside(mx,my,20,y,150,25), resetEnabled);
        boolean applyEnabled = !s.loading && !pending.isEmpty()
            && pending.size() <= s.unspent();
        ProgressionUi.button(m, field_230712_o_, CANVAS_WIDTH - 170, y, 150, 25,
            "ПОДТВЕРДИТЬ ПУТЬ", ProgressionUi.inside(mx,my,CANVAS_WIDTH-170,y,150,25),
            applyEnabled);
        ProgressionUi.button(m, field_230712_o_, 180, y, 120, 25, "К ОБЗОРУ",
            ProgressionUi.inside(mx,my,180,y,120,25), true);
        ProgressionUi.button(m, field_230712_o_, 310, y, 120, 25, "К ПРИЁМАМ",
            ProgressionUi.inside(mx,my,310,y,120,25), true);
    }

    @Override
    public boolean func_231044_a_(double mx, double my, int b) {
        return mouseClickedCanvas(toCanvasX(mx), toCanvasY(my), b);
    }

    /**
     * Handles a press in canvas units, and the order of checks matters. An open chooser takes
     * every click, then come the search field, the four buttons and finally the tree view. A press
     * outside the tree view goes to the base screen.
     */
    private boolean mouseClickedCanvas(double mx, double my, int b) {
        ClientPassiveState.Snapshot s = ClientPassiveState.get();
        if (masteryChooserNodeId != null) return handleMasteryChooserClick(mx, my, b, s);
        if (search.func_231044_a_(mx, my, b)) return true;
        // Any click the field does not take removes its focus, so key presses return to the atlas
        // shortcuts.
        search.func_146195_b(false);
        int y = ACTION_Y;
        // This check repeats the enable rule from renderActions, so a button drawn as disabled
        // never sends. The plan is sent as a list in click order, together with the snapshot
        // revision.
        if (b == 0 && ProgressionUi.inside(mx,my,CANVAS_WIDTH-170,y,150,25)
            && !s.loading && !pending.isEmpty() && pending.size() <= s.unspent()) {
            click(); ProgressionNetwork.allocatePath(s.revision, new ArrayList<>(pending)); return true;
        }
        if (b == 0 && ProgressionUi.inside(mx,my,20,y,150,25)
            && !s.loading && !s.allocated.isEmpty()) {
            click();
            // Two-step reset: the first click only arms confirmReset and the second sends the
            // request. Either click consumes the event.
            if (confirmReset) ProgressionNetwork.reset(s.revision);
            else confirmReset = true; return true;
        }
        if (b == 0 && ProgressionUi.inside(mx,my,180,y,120,25)) {
            click(); Minecraft.func_71410_x().func_147108_a(new ProgressionSummaryScreen());
            return true;
        }
        if (b == 0 && ProgressionUi.inside(mx,my,310,y,120,25)) {
            click(); Minecraft.func_71410_x().func_147108_a(new ActiveSkillsScreen());
            return true;
        }
        int vx = treeViewX(), vy = 54, vw = treeViewW(), vh = 296;
        // Clicks outside the tree view fall back to the base screen. Inside it, at() finds the
        // node under the cursor, or null if there is none.
        if (!ProgressionUi.inside(mx,my,vx,vy,vw,vh)) return super.func_231044_a_(mx,my,b);
        PassiveNode n = at(mx,my,vx,vy,vw,vh);
        // Right-click plans the shortest route to the node. Without the modifier key, the route
        // starts from allocated cells only and replaces the plan. With it, the route starts from
        // allocated plus planned cells and is appended to the plan.
        if (b == 1 && n != null) {
            // Route planning is refused while the snapshot is loading, and a notice tells the
            // player so.
            if (s.loading) {
                routeNotice("Атлас ещё загружается");
                return true;
            }
            boolean additive = Screen.func_231173_s_();
            if (s.allocated.contains(n.id) || (additive && pending.contains(n.id))) {
                routeNotice("Эта ячейка уже входит в путь");
                return true;
            }
            Set<String> base = additive ? selected(s) : new LinkedHashSet<>(s.allocated);
            List<String> route = PassiveTreeCatalog.shortestAllocationPath(
                base, n.id, s.level);
            if (route == null || route.isEmpty()) {
                routeNotice(PassiveTreeCatalog.meetsLevel(n, s.level)
                    ? "К этой ячейке пока нет доступного пути"
                    : "Эта ячейка откроется на уровне "
                        + PassiveTreeCatalog.requiredLevel(n));
                return true;
            }
            // In additive mode, the points already used by the plan are subtracted. Example: with
            // 5 unspent and 2 planned, 3 are available, so a 4-cell route is refused with a notice
            // asking for 1 more.
            int available = s.unspent() - (additive ? pending.size() : 0);
            if (route.size() > available) {
                routeNotice("Не хватает ячеек: нужно ещё " + (route.size() - available));
                return true;
            }
            // The plan is cleared only after every check has passed, so a rejected route leaves
            // the old plan intact.
            if (!additive) pending.clear();
            pending.addAll(route);
            click();
            routeNotice("Путь запланирован: " + route.size() + " яч.");
            return true;
        }
        // Left-click on an allocated mastery node with bound abilities opens the skill screen for
        // that node's sector instead of toggling the node.
        if (b == 0 && n != null && n.type == PassiveNode.Type.MASTERY
            && !s.loading && s.allocated.contains(n.id)
            && !ActiveMasteryDefinition.forNodeId(n.id).isEmpty()) {
            click();
            Minecraft.func_71410_x().func_147108_a(new ActiveSkillsScreen(n.sector.ordinal()));
            return true;
        }
        // Left-click toggles a single cell. A planned cell is removed only if the rest of the
        // selection stays connected, so clicking a bridge cell in the middle of a route does
        // nothing. A new cell is added only when points remain, the level allows it and it touches
        // the selection.
        if (b == 0 && n != null) {
            Set<String> selectedNow = selected(s);
            if (pending.contains(n.id)) {
                LinkedHashSet<String> withoutNode = new LinkedHashSet<>(selectedNow);
                withoutNode.remove(n.id);
                if (PassiveTreeCatalog.isConnectedSelection(withoutNode)) {
                    pending.remove(n.id); click();
                }
            } else if (!s.allocated.contains(n.id) && pending.size() < s.unspent()
                && PassiveTreeCatalog.meetsLevel(n, s.level)
                && PassiveTreeCatalog.canAllocate(selectedNow, n.id)) {
                pending.add(n.id); click();
            }
            return true;
        }
        // A left press on empty space starts a drag, remembering the press point and the camera
        // centre.
        if (b == 0 && n == null) {
            dragging = true; dragMouseX = mx; dragMouseY = my;
            dragCameraX = cameraX; dragCameraY = cameraY; return true;
        }
        return super.func_231044_a_(mx,my,b);
    }

    @Override
    public boolean func_231045_a_(double mx,double my,int b,double dx,double dy){
        mx=toCanvasX(mx); my=toCanvasY(my); dx=dx/renderScale; dy=dy/renderScale;
        if (!dragging || b != 0) return super.func_231045_a_(mx,my,b,dx,dy);
        cameraX = clamp(dragCameraX - (mx - dragMouseX)/zoom,0,4096.0);
        cameraY = clamp(dragCameraY - (my - dragMouseY)/zoom,0,4096.0);
        return true;
    }
    /**
     * A release always ends the drag, whether or not the drag started on this screen.
     */
    @Override public boolean func_231048_c_(double mx,double my,int b){
        dragging=false; return super.func_231048_c_(toCanvasX(mx),toCanvasY(my),b);
    }

    /**
     * Each tick ends a drag once the left button is no longer physically held, which covers a
     * release the screen never received.
     */
    @Override public void func_231023_e_(){
        super.func_231023_e_();
        if (dragging && GLFW.glfwGetMouseButton(field_230706_i_.func_228018_at_()
            .func_198092_i(), GLFW.GLFW_MOUSE_BUTTON_LEFT) != GLFW.GLFW_PRESS)
            dragging = false;
    }

    /**
     * Closing resets the drag state before the base handling runs.
     */
    @Override public void func_231164_f_(){
        dragging=false; super.func_231164_f_();
    }

    @Override
    public boolean func_231043_a_(double mx,double my,double d){
        mx=toCanvasX(mx); my=toCanvasY(my);
        if (!ProgressionUi.inside(mx,my,treeViewX(),54,treeViewW(),296))
            return super.func_231043_a_(mx,my,d);
        zoom = clamp(zoom + Math.signum(d) * 0.08D,0.28D,1.45D);
        return true;
    }

    @Override
    public boolean func_231046_a_(int key,int scan,int mods){
        if (search.func_230999_j_()) {
            if (key == GLFW.GLFW_KEY_ESCAPE) search.func_146195_b(false);
            else search.func_231046_a_(key, scan, mods);
            return true;
        }
        if (AtlasSearchInputGuard.shouldCloseFromAtlasKey(false, key == GLFW.GLFW_KEY_O)) {
            func_231175_as__();
            return true;
        }
        if (key == GLFW.GLFW_KEY_ESCAPE && masteryChooserNodeId != null) {
            masteryChooserNodeId = null;
            return true;
        }
        if (key == GLFW.GLFW_KEY_ESCAPE && !pending.isEmpty()) {
            pending.clear(); routeMessage = null; confirmReset = false; click(); return true;
        }
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            Minecraft.func_71410_x().func_147108_a(new ProgressionSummaryScreen());
            return true;
        }
        return super.func_231046_a_(key,scan,mods);
    }

    @Override public boolean func_231042_a_(char ch,int mods){
        if (search.func_230999_j_()){ search.func_231042_a_(ch,mods); return true;}
        return super.func_231042_a_(ch,mods);
    }

    /**
     * Returning false keeps the game running while the atlas is open.
     */
    @Override public boolean func_231177_au__(){return false;}

    /** Whether the atlas search field currently has keyboard focus. */
    boolean isSearchInputFocused(){return search != null && search.func_230999_j_();}

    /**
     * Returns allocated ids first, then planned ids in click order. Each call builds a fresh set,
     * so callers may change it without touching the plan.
     */
    private Set<String> selected(ClientPassiveState.Snapshot s){
        LinkedHashSet<String> value = new LinkedHashSet<>(s.allocated);
        value.addAll(pending); return value;
    }

    /**
     * The tree view's x is 180 and its width is 760 - 180 - 18 = 562.
     */
    private int treeViewX(){return SIDEBAR_WIDTH+20;}
    private int treeViewW(){return CANVAS_WIDTH-treeViewX()-18;}
    /**
     * Fits the canvas into the window with a 4-unit margin on each side and never scales above 1.
     */
    private float canvasScale(){
        return Math.min(1F,Math.min((field_230708_k_-8)/(float)CANVAS_WIDTH,
            (field_230709_l_-8)/(float)CANVAS_HEIGHT));
    }
    /**
     * The divisor is kept at 0.01 or more, so a zero or tiny scale cannot cause a division by
     * zero.
     */
    private double toCanvasX(double screenX){return (screenX-renderLeft)/Math.max(0.01F,renderScale);}
    private double toCanvasY(double screenY){return (screenY-renderTop)/Math.max(0.01F,renderScale);}
    /**
     * World to canvas: the camera point maps to the centre of the view. Example: with camera x
     * 2048 and zoom 0.44, node x 2148 maps to 180 + 281 + 44 = 505.
     */
    private int screenX(int wx,int vx,int vw){
        return vx+vw/2+(int)Math.round((wx-cameraX)*zoom);
    }
    private int screenY(int wy,int vy,int vh){
        return vy+vh/2+(int)Math.round((wy-cameraY)*zoom);
    }

    /**
     * Returns the first node in catalog order whose hit circle contains the point. The radius is
     * the larger of the drawn box half-size and half the icon plus 3, so nodes with large icons
     * stay clickable even when their box is small.
     */
    private PassiveNode at(double mx,double my,int vx,int vy,int vw,int vh){
        for (PassiveNode n:PassiveTreeCatalog.all()){
            int x=screenX(n.x,vx,vw), y=screenY(n.y,vy,vh);
            int s=Math.max(nodeSize(n), nodeIconSize(n) / 2 + 3);
            if (distanceSquared(mx,my,x,y) <= s*s) return n;
        }
        return null;
    }

    private static double distanceSquared(double ax,double ay,double bx,double by){
        double dx=ax-bx, dy=ay-by;
        return dx*dx + dy*dy;
    }

    /**
     * Half-size of the node box by type, scaled for the current zoom by AtlasZoomRules.
     */
    private int nodeSize(PassiveNode n){
        int size;
        switch(n.type){
            case START: size=22; break;
            case MASTERY: size=19; break;
            case CAPSTONE: size=18; break;
            case KEYSTONE: size=15; break;
            case NOTABLE: size=10; break;
            case SMALL: size=6; break;
            default: size=12; break;
        }
        return AtlasZoomRules.scaled(size, zoom);
    }

    /**
     * Base frame tier for each node type; renderCanvas raises it to the tier of any ability bound
     * to the node.
     */
    private static int nodeFrameTier(PassiveNode node) {
        switch (node.type) {
            case SMALL: return 1;
            case NOTABLE: return 2;
            case MASTERY:
            case START: return 3;
            case KEYSTONE:
            case CAPSTONE: return 4;
            default: return 1;
        }
    }

    /**
     * Icon size by node type, scaled for zoom to an even value by AtlasZoomRules.
     */
    private int nodeIconSize(PassiveNode n){
        int size;
        switch(n.type){
            case MASTERY: size=32; break;
            case START: size=24; break;
            case KEYSTONE: size=24; break;
            case CAPSTONE: size=30; break;
            case NOTABLE: size=16; break;
            default: size=10; break;
        }
        return AtlasZoomRules.scaledEven(size, zoom);
    }

    /**
     * The frame half-size uses the same bases as nodeSize, with a floor of 8 for small nodes and
     * 12 for all others.
     */
    private int nodeFrameSize(PassiveNode node) {
        int base;
        switch (node.type) {
            case START: base = 22; break;
            case MASTERY: base = 19; break;
            case CAPSTONE: base = 18; break;
            case KEYSTONE: base = 15; break;
            case NOTABLE: base = 10; break;
            case SMALL: base = 6; break;
            default: base = 12; break;
        }
        int min = node.type == PassiveNode.Type.SMALL ? 8 : 12;
        return AtlasZoomRules.frameSize(base, min, zoom);
    }

    /**
     * Border colour for allocated nodes in each sector.
     */
    private static int sectorColor(PassiveNode.Sector s){
        switch(s){
            case ASSAULT:return 0xFFA1432F;
            case GUARD:return 0xFF77736A;
            case HUNT:return 0xFF527C32;
            case ARCANE:return 0xFF70408B;
            case CRAFT:return 0xFF977337;
            case WANDERER:return 0xFF426C78;
            case SETTLEMENT:return 0xFF7D6A32;
            default:return 0xFF8E6330;
        }
    }

    private static double clamp(double v,double a,double b){return Math.max(a,Math.min(b,v));}

    /**
     * Same ARGB unpacking as vertex, but taking whole-number coordinates; it is used for the
     * connection lines.
     */
    private static void lineVertex(BufferBuilder b,Matrix4f t,int x,int y,int c){
        b.func_227888_a_(t,x,y,0F).func_225586_a_((c>>16)&255,(c>>8)&255,c&255,(c>>>24)&255).func_181675_d();
    }

    /**
     * Adds one link to the line batch. Nodes in the same sector get a straight segment. A
     * cross-sector link is drawn as eight segments along a path around the tree centre at (2048,
     * 2048).
     */
    private void connectionVertices(BufferBuilder b,Matrix4f t,PassiveNode a,PassiveNode z,
                                    int vx,int vy,int vw,int vh,int c){
        if (a.sector == z.sector) {
            int ax=screenX(a.x,vx,vw), ay=screenY(a.y,vy,vh);
            int bx=screenX(z.x,vx,vw), by=screenY(z.y,vy,vh);
            lineSegmentIfVisible(b,t,ax,ay,bx,by,vx,vy,vw,vh,c);
            return;
        }
        // Links between sectors follow an arc around the tree centre.
        double ax=a.x-2048.0, ay=a.y-2048.0;
        double bx=z.x-2048.0, by=z.y-2048.0;
        double start=Math.atan2(ay,ax);
        // The angle difference is folded into -π..π through atan2 of its sine and cosine, so the
        // arc goes the short way round. Example: a start at 170° and an end at -170° give a raw
        // -340°, which folds to +20°.
        double delta=Math.atan2(Math.sin(Math.atan2(by,bx)-start),
            Math.cos(Math.atan2(by,bx)-start));
        // The radius is interpolated linearly along with the angle, so a link between cells at
        // different distances from the centre curves smoothly between them.
        double radiusA=Math.hypot(ax,ay), radiusB=Math.hypot(bx,by);
        int sx=screenX(a.x,vx,vw), sy=screenY(a.y,vy,vh);
        int segments=8;
        for(int i=1;i<=segments;i++){
            double t2=i/(double)segments, angle=start+delta*t2,
                radius=radiusA+(radiusB-radiusA)*t2;
            // Each step point is rounded to whole world units before it is mapped to the canvas,
            // and each segment starts where the previous one ended.
            int wx=2048+(int)Math.round(Math.cos(angle)*radius);
            int wy=2048+(int)Math.round(Math.sin(angle)*radius);
            int ex=screenX(wx,vx,vw), ey=screenY(wy,vy,vh);
            lineSegmentIfVisible(b,t,sx,sy,ex,ey,vx,vy,vw,vh,c);
            sx=ex; sy=ey;
        }
    }

    /**
     * Drops segments whose bounding box lies wholly outside the view. Segments that cross the edge
     * are kept and trimmed by the scissor.
     */
    private static void lineSegmentIfVisible(BufferBuilder b,Matrix4f t,int sx,int sy,int ex,int ey,
                                             int vx,int vy,int vw,int vh,int c){
        if (Math.max(sx,ex) < vx || Math.min(sx,ex) > vx + vw
            || Math.max(sy,ey) < vy || Math.min(sy,ey) > vy + vh) return;
        lineVertex(b,t,sx,sy,c); lineVertex(b,t,ex,ey,c);
    }

    /**
     * The GL scissor works in framebuffer pixels with its origin at the bottom. The canvas
     * rectangle is therefore scaled by both the canvas scale and the window's GUI scale, and y is
     * flipped as window height minus top minus height. Flooring the corner and ceiling the size
     * avoid cutting off a partial pixel row at the edges.
     */
    private void enableTreeScissor(int vx,int vy,int vw,int vh){
        double scale=field_230706_i_.func_228018_at_().func_198100_s();
        int h=field_230706_i_.func_228018_at_().func_198091_l();
        int x=(int)Math.floor((renderLeft+vx*renderScale)*scale);
        int y=(int)Math.floor((renderTop+vy*renderScale)*scale);
        int w=(int)Math.ceil(vw*renderScale*scale);
        int hh=(int)Math.ceil(vh*renderScale*scale);
        RenderSystem.enableScissor(x,h-y-hh,w,hh);
    }

    /**
     * Splits the text on newlines, then wraps each part to a width of 220.
     */
    private List<IReorderingProcessor> wrap(String s){
        List<IReorderingProcessor> out=new ArrayList<>();
        for(String part:s.split("\n")) out.addAll(field_230712_o_.func_238425_b_(
            new StringTextComponent(part),220));
        return out;
    }

    /**
     * Builds a wrapped tooltip from a header chosen by mechanic kind and node type, followed by
     * the node name. It then adds either the bound ability names with a hint that depends on
     * level, allocation and plan, or the node's description.
     */
    private List<IReorderingProcessor> tooltip(PassiveNode n,ClientPassiveState.Snapshot s){
        String type=n.mechanic.kind==Mechanics.Kind.ACTIVE?"АКТИВНЫЙ ПРИЁМ — ЛКМ ОТКРЫВАЕТ КНИГУ"
            :n.mechanic.kind==Mechanics.Kind.KEYSTONE?"КЛЮЧЕВОЙ НАВЫК":n.type==PassiveNode.Type.CAPSTONE?"ВЕРШИНА ПУТИ"
            :n.type==PassiveNode.Type.START?"НАЧАЛО ПУТИ":n.type==PassiveNode.Type.NOTABLE?"ЗАМЕТНЫЙ НАВЫК":"МАЛЫЙ УЗЕЛ";
                StringBuilder b=new StringBuilder(type).append('\n').append(n.name);
                List<ActiveMasteryDefinition> nodeAbilities =
                    ActiveMasteryDefinition.forNodeId(n.id);
                if (!nodeAbilities.isEmpty()) {
                    for (ActiveMasteryDefinition ability : nodeAbilities) {
                        b.append("\n").append(ability.displayName);
                    }
                    int required = PassiveTreeCatalog.requiredLevel(n);
                    if (s.level < required) b.append("\nОткроется на уровне ").append(required);
                    else if (s.allocated.contains(n.id)) {
                        b.append("\nЛКМ или ПКМ — открыть книгу и назначить на [V]/[B]");
                    } else if (pending.contains(n.id)) {
                        b.append("\nСначала подтвердите выбранный путь");
                    } else b.append("\nСначала изучите этот узел");
                } else {
                    b.append('\n').append(n.description);
                }
                return wrap(b.toString());
            }

            /**
             * Draws the hover panel, 270 units wide, to the right of and above the cursor and
             * pushed back inside the canvas. Lines are collected first, with section markers
             * between them. The height is estimated from the wrapped line counts and capped at
             * 424, then the lines are drawn and drawing stops at the panel's bottom edge.
             */
            private void renderNodeTooltip(MatrixStack m, PassiveNode n,
                                   ClientPassiveState.Snapshot s,int mx,int my) {
                int w=270, x=Math.min(mx+12,CANVAS_WIDTH-w-8), y=Math.max(12,my-18);
                List<String> lines=new ArrayList<>();
                lines.add(n.name);
                List<ActiveMasteryDefinition> nodeAbilities =
                    ActiveMasteryDefinition.forNodeId(n.id);
                // Cluster progress uses the selection including the plan, so the tooltip previews
                // what the plan would give.
                TalentClusterProgress clusters=TalentClusterProgress.from(selected(s));
                int invested=clusters.effective(n.sector, n.clusterIndex);
                boolean settlement=n.sector==PassiveNode.Sector.SETTLEMENT;
                // Settlement nodes show the branch benefit for the investment in their cluster
                // instead of per-effect lines, and they get no route hint below.
                if (settlement) {
                    lines.add(SettlementTalentRules.branchBenefit(n.clusterIndex, invested));
                    if (n.mechanic!=Mechanics.NONE)
                        lines.add("Дополнительно: " + n.mechanic.description);
                    if (TalentCulmination.isCulminationNode(n))
                        lines.add("Вершина ветви: " + TalentCulmination.get(n.sector,
                            n.clusterIndex).description);
                } else {
                    if (TalentCulmination.isCulminationNode(n))
                        lines.add("Вершина ветви: " + TalentCulmination.get(n.sector,
                            n.clusterIndex).description);
                    if (n.mechanic!=Mechanics.NONE && nodeAbilities.isEmpty()) {
                        // A mechanic description is split at its first "Цена:" marker. The part
                        // before it becomes a "+" line drawn green and the rest a "−" line drawn
                        // red; without the marker, only the "+" line appears.
                        String[] parts=n.mechanic.description.split("Цена:",2);
                        lines.add("+ "+parts[0].trim());
                        if(parts.length==2) lines.add("− "+parts[1].trim());
                    }
                    for(Map.Entry<PassiveEffect,Double> e:n.effects.entrySet())
                        lines.add(e.getKey().describe(e.getValue()));
                }
                String routeExplanation=null;
                // The route hint appears only for cells not yet allocated or planned. A null route
                // adds a red line and an empty route adds nothing. Otherwise the hint shows the
                // route length and any shortfall against the points left after the plan.
                if (!settlement && !s.allocated.contains(n.id) && !pending.contains(n.id)) {
                    List<String> route=PassiveTreeCatalog.shortestAllocationPath(
                        selected(s), n.id);
                    if (route == null) lines.add("− До узла сейчас нельзя проложить путь");
                    else if (!route.isEmpty()) {
                        int availableNow=s.unspent() - pending.size();
                        routeExplanation="ПКМ — построить кратчайший маршрут: "
                            + route.size() + " ячеек";
                        if (route.size() > availableNow)
                            routeExplanation+=" (не хватает "
                                + (route.size() - availableNow) + ")";
                    }
                }
                // While a plan exists, previews the PvE damage and max health totals the whole
                // selection would give.
                if(!settlement && !pending.isEmpty()){
                    PassiveBonuses preview=PassiveBonuses.from(selected(s));
                    lines.add("Итог плана: "+PassiveEffect.PVE_DAMAGE.describe(
                        preview.get(PassiveEffect.PVE_DAMAGE))+"; "+PassiveEffect.MAX_HEALTH.describe(
                        preview.get(PassiveEffect.MAX_HEALTH)));}
                // Level-requirement section: a marker followed by two lines drawn in
                // LEVEL_REQUIREMENT_COLOR.
                int required=PassiveTreeCatalog.requiredLevel(n);
                if (s.level < required){
                    lines.add(LEVEL_SECTION_SEPARATOR);
                    lines.add("ТРЕБУЕМЫЙ УРОВЕНЬ: "+required);
                    lines.add("ТЕКУЩИЙ УРОВЕНЬ: "+s.level);
                }
                // Ability section: the header shows the highest tier among the node's abilities,
                // starting from 1. Each ability then gets its name with its rank out of 5, and its
                // effect.
                if (!nodeAbilities.isEmpty()) {
                    lines.add(ACTIVE_SECTION_SEPARATOR);
                    int tier = 1;
                    for (ActiveMasteryDefinition ability : nodeAbilities) {
                        tier = Math.max(tier, ability.tier());
                    }
                    lines.add("АКТИВНЫЙ ПРИЁМ — СТУПЕНЬ " + tier);
                    for (ActiveMasteryDefinition ability : nodeAbilities) {
                        int rank = s.abilityRank(ability.networkId);
                        lines.add("ПРИЁМ: " + ability.displayName.toUpperCase(Locale.ROOT)
                            + " [" + rank + "/5]");
                        lines.add("ЭФФЕКТ: " + ability.description);
                    }
                }
                // The height estimate mirrors the draw loop: 16 for padding, 7 per marker, and 10
                // per wrapped row with at least one row per line, plus the route hint block.
                int h=16; for(String l:lines){
                    if(ACTIVE_SECTION_SEPARATOR.equals(l) || LEVEL_SECTION_SEPARATOR.equals(l)) h+=7;
                    else h+=Math.max(1,field_230712_o_.func_238425_b_(new StringTextComponent(l),w-16).size())*10;
                }
                if(routeExplanation!=null) h+=7+Math.max(1,field_230712_o_.func_238425_b_(
                    new StringTextComponent(routeExplanation),w-16).size())*10;
                h=Math.min(h,424);
                // Moves the panel up so it ends 8 units above the canvas bottom. For example, with
                // h at its 424 cap, y becomes at most 16.
                y=Math.min(y,CANVAS_HEIGHT-h-8);
                ProgressionUi.panel(m,x,y,w,h,false); int ty=y+8;
                boolean active=false, requirement=false;
                for (int i = 0; i < lines.size(); i++) {
                    String l = lines.get(i);
                    // A marker draws a rule, orange for the level section and bronze for the
                    // ability section, and switches the colour mode. The level marker turns on
                    // requirement colours and the ability marker turns on ability colours, and
                    // each one turns the other mode off.
                    if(ACTIVE_SECTION_SEPARATOR.equals(l) || LEVEL_SECTION_SEPARATOR.equals(l)){
                        ty+=2; requirement = LEVEL_SECTION_SEPARATOR.equals(l);
                        func_238467_a_(m,x+8,ty,x+w-8,ty+1,
                                       LEVEL_SECTION_SEPARATOR.equals(l)?0xB0A45B32:0xB08A6330);
                        ty+=5; active=ACTIVE_SECTION_SEPARATOR.equals(l); continue;
                    }
                    // Colour rules, applied in order: requirement lines first, then
                    // ability-section lines chosen by prefix. After that, the first line (the
                    // name) is gold, "+" lines are green, "−" lines are red and everything else
                    // uses the default text colour.
                    int col=requirement?LEVEL_REQUIREMENT_COLOR:active?(l.startsWith("АКТИВНЫЙ ПРИЁМ")?0xFFD5AE58:l.startsWith("ПРИЁМ:")?ACTIVE_NAME_COLOR:ACTIVE_TEXT_COLOR):i==0?0xFFD5AE58:l.startsWith("+")?0xFF77B84A:l.startsWith("−")?0xFFC45545:0xFFE8D6AF;
                    for(IReorderingProcessor row:field_230712_o_.func_238425_b_(new StringTextComponent(l),w-16)){
                        // Drawing stops once a row would cross the panel bottom, which also skips
                        // the route hint; the estimate and the cap decide where that happens.
                        if(ty+9>y+h-6)return;
                        field_230712_o_.func_238422_b_(m,row,x+8,ty,col);ty+=10;
                    }
                }
                // The route hint is drawn last, below a blue rule, in its own colour.
                if (routeExplanation != null) {
                    ty += 3; func_238467_a_(m, x+8, ty, x+w-8, ty+1, 0x80538A9A); ty += 4;
                    for (IReorderingProcessor row : field_230712_o_.func_238425_b_(
                        new StringTextComponent(routeExplanation), w - 16)) {
                        if (ty + 9 > y + h - 6) return;
                        field_230712_o_.func_238422_b_(m, row, x + 8, ty, 0xFF8FCFE3);
                        ty += 10;
                    }
                }
            }

            /**
             * Status block under the tree view, which ends at y 350: a hint line, then one line
             * per ability slot, V for slot 0 and B for slot 1.
             */
            private void renderActiveStatus(MatrixStack m, ClientPassiveState.Snapshot s) {
                int y = 354;
                ProgressionUi.drawCentered(m, field_230712_o_,
                    "ЛКМ ПО ИЗУЧЕННОМУ ПРИЁМУ — ОТКРЫТЬ КНИГУ",
                    CANVAS_WIDTH/2, y, 0xFF8E6330);
                renderActiveSlotStatus(m, s, 0, "V", y + 13);
                renderActiveSlotStatus(m, s, 1, "B", y + 25);
            }

            private void renderSidebar(MatrixStack m, ClientPassiveState.Snapshot s,
                               Set<String> selected, TalentClusterProgress clusters) {
                // Sidebar panel at x 14, y 56, 152 wide and 304 tall; every text row is placed at
                // a fixed offset from its top.
                int x = 14, y = 56, w = SIDEBAR_WIDTH - 8, h = 304;
                ProgressionUi.panel(m, x, y, w, h, false);
                ProgressionUi.drawCentered(m, field_230712_o_, "ЛЕТОПИСЬ ПУТИ",
                    x + w/2, y + 12, 0xFFD5AE58);
                // The emblem shows the sector that holds the most selected cells.
                PassiveNode.Sector sector = selectedSector(selected);
                ProgressionUi.icon(m, sector, x + w/2 - 24, y + 30, 48);
                field_230712_o_.func_238421_b_(m, "УРОВЕНЬ", x + 12, y + 86, 0xFF8E6330);
                field_230712_o_.func_238421_b_(m, Integer.toString(s.level),
                    x + w - 12 - field_230712_o_.func_78256_a(Integer.toString(s.level)),
                    y + 86, 0xFFE8D6AF);
                field_230712_o_.func_238421_b_(m, "СВОБОДНО", x + 12, y + 101, 0xFF8E6330);
                field_230712_o_.func_238421_b_(m, Integer.toString(s.unspent()),
                    x + w - 12 - field_230712_o_.func_78256_a(Integer.toString(s.unspent())),
                    y + 101, 0xFFE8D6AF);
                field_230712_o_.func_238421_b_(m, "В АТЛАСЕ", x + 12, y + 116, 0xFF8E6330);
                field_230712_o_.func_238421_b_(m, Integer.toString(s.allocated.size()),
                    x + w - 12 - field_230712_o_.func_78256_a(
                        Integer.toString(s.allocated.size())), y + 116, 0xFFE8D6AF);
                // Counts clusters whose tier reaches the rank of the ENGINE stage, and clusters
                // whose culmination is unlocked. Both are measured over the selection including
                // the plan.
                int engines=0, crowns=0;
                for(TalentCluster cluster:TalentCluster.all()) {
                    if(clusters.tier(cluster.sector,cluster.index)>=TalentCluster.Stage.ENGINE.rank)++engines;
                    if(TalentCulmination.unlocked(clusters,cluster.sector,cluster.index))++crowns;
                }
                ProgressionUi.lineBox(m,x+10,y+134,w-20,1,0xFF8E6330);
                field_230712_o_.func_238421_b_(m,"ВЕТВЕЙ: "+engines,x+12,y+146,0xFFE8D6AF);
                field_230712_o_.func_238421_b_(m,"КОРОН: "+crowns,x+12,y+161,
                    crowns>0?0xFFD5AE58:0xFF8E6330);
                field_230712_o_.func_238421_b_(m,"СПЛЕТЕНИЙ: "+clusters.unlockedWeaves(),
                    x+12,y+176,clusters.unlockedWeaves()>0?0xFF77B84A:0xFF8E6330);
                if (h <= 245) return;
                // A selection led by the settlement sector gets a text block about permanent
                // bonuses; every other sector gets the branch stage ladder.
                if (selectedSector(selected) == PassiveNode.Sector.SETTLEMENT) {
                    field_230712_o_.func_238421_b_(m,"ХОЗЯЙСТВЕННЫЙ ПУТЬ",
                        x+12,y+198,0xFFD5AE58);
                    field_230712_o_.func_238421_b_(m,"БОНУСЫ ПОСТОЯННЫ",x+16,y+214,0xFFE8D6AF);
                    field_230712_o_.func_238421_b_(m,"КАЖДАЯ ЯЧЕЙКА",x+12,y+235,0xFFD5AE58);
                    field_230712_o_.func_238421_b_(m,"УСИЛИВАЕТ ВЕТВЬ",x+16,y+248,0xFFE8D6AF);
                    field_230712_o_.func_238421_b_(m,"6 — СПЛЕТЕНИЯ",x+16,y+270,0xFF8E6330);
                    field_230712_o_.func_238421_b_(m,"10 — ВЕРШИНА",x+16,y+283,0xFF8E6330);
                    return;
                }
                field_230712_o_.func_238421_b_(m,"СТУПЕНИ ВЕТВИ",x+12,y+205,0xFFD5AE58);
                // Branch stage ladder: the first two rows are drawn in light text and the rest
                // dimmed.
                String[] rows = {"2  ИСКРА", "4  МЕХАНИЗМ", "6  ПРЕОБРАЖЕНИЕ",
                    "8  ВОЗВЫШЕНИЕ", "10 КОРОНА"};
                for(int i=0;i<rows.length;i++) field_230712_o_.func_238421_b_(m,rows[i],x+16,y+221+i*13,
                    i<2?0xFFE8D6AF:0xFF8E6330);
            }

            /**
             * Counts selected cells per sector, skipping ids with no catalog node. Ties go to the
             * lowest ordinal, and an empty selection returns the first sector.
             */
            private PassiveNode.Sector selectedSector(Set<String> selected){
                int[] counts=new int[PassiveNode.Sector.values().length];
                for(String id:selected){
                    PassiveNode node=PassiveTreeCatalog.get(id);
                    if(node != null) counts[node.sector.ordinal()]++;
                }
                int best=0;
                for(int i=1;i<counts.length;i++) if(counts[i] > counts[best]) best=i;
                return PassiveNode.Sector.values()[best];
            }

            /**
             * One status line per slot: the equipped ability's name with its cooldown, or a
             * not-chosen label when the slot's id matches no ability.
             */
            private void renderActiveSlotStatus(MatrixStack m, ClientPassiveState.Snapshot s,
                                        int slot, String keyName, int row) {
                ActiveMasteryDefinition ability =
                    ActiveMasteryDefinition.byNetworkId(s.equippedActiveId(slot));
                String text = ability == null
                    ? "[" + keyName + "] НЕ ВЫБРАН"
                    : "[" + keyName + "] " + ability.displayName.toUpperCase(Locale.ROOT)
                    + " — " + cooldown(s, slot);
                ProgressionUi.drawCentered(m, field_230712_o_,
                    ProgressionUi.fit(field_230712_o_, text, CANVAS_WIDTH - 50),
                    CANVAS_WIDTH/2, row, ability == null ? 0xFF8E6330 : 0xFFE8D6AF);
            }

            /**
             * Chooser overlay: a 480×190 panel centred on the canvas, listing up to four abilities
             * 38 units apart, each with V and B buttons. Its geometry must match
             * handleMasteryChooserClick. An empty ability list closes the chooser.
             */
            private void renderMasteryChooser(MatrixStack m,int mx,int my,
                                      ClientPassiveState.Snapshot s){
                List<ActiveMasteryDefinition> abilities =
                    ActiveMasteryDefinition.forNodeId(masteryChooserNodeId);
                if (abilities.isEmpty()) { masteryChooserNodeId = null; return; }
                int width=480, height=190;
                int x=(CANVAS_WIDTH-width)/2, y=(CANVAS_HEIGHT-height)/2;
                ProgressionUi.panel(m,x,y,width,height,false);
                ProgressionUi.drawCentered(m,field_230712_o_,
                    "ВЫБЕРИТЕ НАВЫК И КЛАВИШУ", CANVAS_WIDTH/2,y+11,0xFFE8D6AF);
                for(int i=0;i<Math.min(4,abilities.size());i++){
                    ActiveMasteryDefinition ability=abilities.get(i);
                    int row=y+30+i*38;
                    field_230712_o_.func_238421_b_(m,
                        ProgressionUi.fit(field_230712_o_, ability.displayName,
                            width - 150),x+12,row,0xFFE8D6AF);
                    field_230712_o_.func_238421_b_(m,ProgressionUi.fit(field_230712_o_,
                        ability.description,width-150),x+12,row+12,0xFFB9A98D);
                    masterySlotButton(m,mx,my,s,ability,0,"V",x+width-120,row-2);
                    masterySlotButton(m,mx,my,s,ability,1,"B",x+width-62,row-2);
                }
            }

            /**
             * The label shows the bracketed key when this ability is already in the slot. The
             * button is disabled in that case, while loading, and during combat.
             */
            private void masterySlotButton(MatrixStack m,int mx,int my,
                                   ClientPassiveState.Snapshot s,
                                   ActiveMasteryDefinition ability,
                                   int slot,String key,int x,int y){
                boolean selected=s.equippedActiveId(slot)==ability.networkId;
                boolean enabled=!selected && !s.loading && !ClientCombatState.isInCombat();
                ProgressionUi.button(m,field_230712_o_,x,y,52,24,
                    selected ? "["+key+"]" : "НА "+key,
                    ProgressionUi.inside(mx,my,x,y,52,24),enabled);
            }

            /**
             * Any non-left click closes the chooser. A left click on a slot button sends the equip
             * request with both revisions when allowed, and closes the chooser even when it is not
             * allowed. A click elsewhere in the panel is absorbed, and one outside the panel
             * closes the chooser.
             */
            private boolean handleMasteryChooserClick(double mx,double my,int b,
                                              ClientPassiveState.Snapshot s){
                if(b != 0){masteryChooserNodeId=null; return true;}
                List<ActiveMasteryDefinition> abilities =
                    ActiveMasteryDefinition.forNodeId(masteryChooserNodeId);
                int width=480, height=190;
                int x=(CANVAS_WIDTH-width)/2, y=(CANVAS_HEIGHT-height)/2;
                for(int i=0;i<Math.min(4,abilities.size());i++){
                    ActiveMasteryDefinition ability=abilities.get(i);
                    int top=y+30+i*38-2;
                    for(int slot=0;slot<2;slot++){
                        int bx=x+width-(slot==0?120:62);
                        if(ProgressionUi.inside(mx,my,bx,top,52,24)){
                            if(!s.loading && !ClientCombatState.isInCombat()
                                && s.equippedActiveId(slot)!=ability.networkId){
                                click();
                                ProgressionNetwork.equipActive(slot,ability.networkId,
                                    s.revision,s.loadoutRevision);
                            }
                            masteryChooserNodeId=null; return true;
                        }
                    }
                }
                if(!ProgressionUi.inside(mx,my,x,y,width,height)) masteryChooserNodeId=null;
                return true;
            }

            /**
             * True when the snapshot reports any ability bound to the node as equipped.
             */
            private static boolean isMasteryNodeEquipped(String nodeId,
                                                 ClientPassiveState.Snapshot s){
                for(ActiveMasteryDefinition ability:ActiveMasteryDefinition.forNodeId(nodeId))
                    if(s.hasEquipped(ability.networkId)) return true;
                return false;
            }

            /**
             * Remaining time is rounded up to whole seconds, so it never shows 0 before the
             * ability is ready. Example: 61 500 ms left gives 62 s, shown as 1 М 2 С, and 1 ms
             * left shows 1 С.
             */
            private static String cooldown(ClientPassiveState.Snapshot s,int slot){
                long remaining=Math.max(0L,s.activeCooldownUntilMillis(slot)-ClientGameClock.nowMillis());
                if(remaining<=0L)return"ГОТОВ";
                long seconds=(remaining+999L)/1000L;
                if(seconds<60L)return"ПЕРЕЗАРЯДКА: "+seconds+" С";
                return"ПЕРЕЗАРЯДКА: "+(seconds/60L)+" М "+(seconds%60L)+" С";
            }

            /**
             * Plays the button sound at 0.45 volume, but only when a player entity exists.
             */
            private void click(){Minecraft mc=Minecraft.func_71410_x();
            if(mc.field_71439_g!=null)mc.field_71439_g.func_184185_a(SoundEvents.field_187909_gi,0.45F,1F);}

            /**
             * Shows a notice for three seconds; a newer notice replaces the old one and restarts
             * the timer.
             */
            private void routeNotice(String message){
                routeMessage=message;
                routeMessageUntil=System.currentTimeMillis()+3000L;
            }
        }
