/*
 * Queues technique and ability bursts that arrive as plain numbers, and draws them into the world
 * on the client each frame. accept checks and clamps the values, then appends an Effect to the
 * shared static EFFECTS list, dropping the oldest entries once there are more than 96.
 * onRenderWorld removes expired effects and effects from another world, moves anchored effects
 * with their entity, then runs six textured passes over the same list in a fixed order. Each pass
 * filters by kind or variant and calls prepare to cull by age, world and distance and to set the
 * shared renderStride. A pass opens its buffer only when it first draws, and flushes it at the
 * end.
 */
package ru.talrara.client.vfx;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.vertex.IVertexBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.Entity;
import net.minecraft.util.Direction;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.talrara.client.ClientGameClock;
import ru.talrara.progression.passive.TechniqueVfxKind;

/**
 * Client-only renderer for technique burst effects; the Dist.CLIENT marker keeps it off the
 * dedicated server.
 *
 * This class exists only in the client distribution, so common or server code must not reference
 * it.
 */
@OnlyIn(Dist.CLIENT)
public final class TechniqueBurstVfxClient {
    /**
     * Texture locations under the talrara namespace. The tile helpers further down, such as
     * renderAtlasPlanePiece and renderGroundAtlasMesh, treat whatever texture is bound as a 4x4
     * grid of tiles. The component textures below are read through their own region functions
     * instead.
     */
    private static final ResourceLocation EXECUTION_ATLAS = new ResourceLocation("talrara",
            "textures/vfx/technique/execution_chain_atlas_v2.png");
    private static final ResourceLocation BLOOD_ATLAS = new ResourceLocation("talrara",
            "textures/vfx/technique/blood_pact_atlas_v2.png");
    private static final ResourceLocation TECHNIQUE_2D_ATLAS = new ResourceLocation("talrara",
            "textures/vfx/technique/technique_2d_atlas_v3.png");
    /**
     * Bound by renderEarthsplitter2DPass and read through componentRegion as 8 frame columns by 2
     * rows. Row 0 holds the ground crack segments and row 1 holds the spikes.
     */
    private static final ResourceLocation EARTHSPLITTER_COMPONENTS = new ResourceLocation("talrara",
            "textures/vfx/technique/earthsplitter_components_v3_native32.png");
    /**
     * Bound by renderAegis2DPass. aegisRegion reads it as a single row of 8 frames, so every dome
     * panel and the cap take their frames from the same strip.
     */
    private static final ResourceLocation AEGIS_PANEL_COMPONENTS = new ResourceLocation("talrara",
            "textures/vfx/technique/aegis_panel_components_v6_native32.png");
    /**
     * Bound by renderAssemblyComponentsPass. assemblyRegion reads it as 8 frame columns by 4 rows,
     * and rows 0 to 3 belong to variants 4, 21, 28 and 41 in that order.
     */
    private static final ResourceLocation ASSEMBLY_COMPONENTS = new ResourceLocation("talrara",
            "textures/vfx/technique/assembly_components_v3_native32.png");
    /**
     * Bound by renderNatureComponentsPass. natureRegion reads it as 8 frame columns by 2 rows,
     * with row 0 for variant 23 and row 1 for variant 38.
     */
    private static final ResourceLocation NATURE_COMPONENTS = new ResourceLocation("talrara",
            "textures/vfx/technique/nature_components_v1_native32.png");
    /**
     * Six sheets of eight abilities each, covering ids 0 to 47, which is the range accept allows
     * for ABILITY_CAST variants. An id selects sheet id / 8, and through abilityRegion it selects
     * row id & 7, with the animation frames running across the eight columns. For example, id 30
     * is on sheet 3, row 6.
     */
    private static final ResourceLocation[] ABILITY_ATLASES = {
            new ResourceLocation("talrara", "textures/vfx/technique/active_techniques_00_07_anim_v7_parts32.png"),
            new ResourceLocation("talrara", "textures/vfx/technique/active_techniques_08_15_anim_v7_parts32.png"),
            new ResourceLocation("talrara", "textures/vfx/technique/active_techniques_16_23_anim_v7_parts32.png"),
            new ResourceLocation("talrara", "textures/vfx/technique/active_techniques_24_31_anim_v7_parts32.png"),
            new ResourceLocation("talrara", "textures/vfx/technique/active_techniques_32_39_anim_v7_parts32.png"),
            new ResourceLocation("talrara", "textures/vfx/technique/active_techniques_40_47_anim_v7_parts32.png")
    };

    /**
     * Full-circle resolution for renderPlaneArc and the size behind the CIRCLE_COS and CIRCLE_SIN
     * tables. renderRing and renderOrbit walk the same 32 steps, advancing renderStride steps at a
     * time.
     */
    private static final int CIRCLE_SEGMENTS = 32;
    /**
     * Upper bound on queued effects. accept removes from the front of EFFECTS, which is the oldest
     * arrival, until the size is back at this value.
     */
    private static final int MAX_EFFECTS = 96;
    /**
     * Equal to the 1.65 enlargement that renderAbilityPlanePiece and renderAbilityGroundMesh apply
     * as a literal to every ability sprite and ability ground mesh.
     */
    private static final double AUTHORED_WORLD_SIZE = 1.65;
    /**
     * Equals 1.28 / 1.65. The aegis panel sizes multiply by the same literal value, so once
     * renderAbilityPlanePiece scales by 1.65 a panel ends up 1.28 times its clamped size.
     */
    private static final double AEGIS_APPROVED_SIZE = 0.7757575757575759;
    /**
     * Distance in blocks between consecutive execution chain links. It is also the step between
     * the lagging head copies in renderExecutionTextures.
     */
    private static final double EXECUTION_CHAIN_SPACING = 0.38;
    /**
     * 4.18 blocks. Links farther than this behind the moving head are not drawn, so the chain
     * shows as a travelling run of about eleven links rather than a full line.
     */
    private static final double EXECUTION_TRAIL_LENGTH = EXECUTION_CHAIN_SPACING * 11.0;
    /**
     * Caps the link count. Links stop at index 35, about 13.5 blocks from the start, however long
     * the path is.
     */
    private static final int MAX_EXECUTION_LINKS = 36;
    /**
     * Shared effect queue in arrival order, read by every pass. Entries are removed only by
     * accept, which drops from the front, and by onRenderWorld's iterator, which drops expired and
     * other-world effects. The draw passes only iterate it.
     */
    private static final List<Effect> EFFECTS = new ArrayList<>();
    /**
     * Level-of-detail step that prepare writes for the effect about to be drawn, and that
     * renderRing, renderOrbit and renderPlaneArc read. Its values 1, 2 and 4 all divide 32, so the
     * stepped loops still land on index 32 and close the circle.
     */
    private static int renderStride = 1;
    /**
     * Counts accept calls that passed validation. Only the first twelve print a console line.
     */
    private static int acceptedDiagnostics;
    private static int renderedDiagnostics;
    /**
     * Sized CIRCLE_SEGMENTS + 1, since the loop below writes indices 0..32 inclusive.
     * There are 33 entries so that entry 32 can close a loop that starts at entry 0.
     */
    private static final double[] CIRCLE_COS = new double[33];
    private static final double[] CIRCLE_SIN = new double[33];

    // Precomputed unit circle, closed by repeating the first point at the end.
    static {
        // Fills indices 0 to 32. Index 8 gives angle π/2, so cosine 0 and sine 1. Index 32 gives
        // 2π, which repeats index 0 up to rounding.
        for (int index = 0; index <= CIRCLE_SEGMENTS; index++) {
            double angle = index * Math.PI * 2.0 / CIRCLE_SEGMENTS;
            CIRCLE_COS[index] = Math.cos(angle);
            CIRCLE_SIN[index] = Math.sin(angle);
        }
    }

    /**
     * Entry point for one burst. Any failed check returns without queueing: an unknown kind, no
     * client world, a variant that does not fit the kind, a non-finite coordinate, or endpoints
     * more than 48 blocks apart. delayMillis moves the start into the future. A negative
     * anchorEntityId means the effect stays where it was placed.
     */
    public static void accept(int kindId, int visualVariant, double fromX, double fromY, double fromZ,
                              double toX, double toY, double toZ, long durationMillis, long seed,
                              double scale, long delayMillis, int anchorEntityId) {
        Minecraft minecraft = Minecraft.func_71410_x();
        TechniqueVfxKind kind = TechniqueVfxKind.byNetworkId(kindId);
        // ABILITY_CAST needs a variant from 0 to 47, which is one row in one of the six sheets.
        // Every other kind must carry exactly -1. So ABILITY_CAST with 48, or MARTIAL_SPARK with
        // 0, is dropped.
        if (minecraft.field_71441_e == null || kind == null || (kind == TechniqueVfxKind.ABILITY_CAST
                ? visualVariant < 0 || visualVariant >= 48 : visualVariant != -1)) {
            return;
        }
        // Rejects NaN and infinite coordinates before they reach Vector3d, the distance test or
        // grounded's block lookups.
        if (!finite(fromX, fromY, fromZ, toX, toY, toZ)) return;

        Vector3d from = new Vector3d(fromX, fromY, fromZ);
        Vector3d to = new Vector3d(toX, toY, toZ);
        // Compares the squared distance with 48 squared, 2304, which avoids a square root.
        // Endpoints 50 blocks apart give 2500 and are rejected.
        if (from.func_72436_e(to) > 48.0 * 48.0) return;
        // Clamps the duration to at least 200 ms and at most the kind's own maximum, and the lower
        // bound wins if that maximum is smaller. With a maximum of 1200, a request for 3000
        // becomes 1200 and a request for 100 becomes 200.
        long boundedDuration = Math.max(200L, Math.min(kind.maximumDurationMillis, durationMillis));
        // created is the start time, which is later than now when delayMillis is positive;
        // onRenderWorld and prepare skip the effect while its age is negative. A negative delay
        // counts as zero, and scale is clamped to 0.25..16.
        EFFECTS.add(new Effect(minecraft.field_71441_e, kind, visualVariant, from, to,
                ClientGameClock.nowMillis() + Math.max(0L, delayMillis),
                boundedDuration, seed, Math.max(0.25, Math.min(16.0, scale)),
                anchorEntityId));
        while (EFFECTS.size() > MAX_EFFECTS) EFFECTS.remove(0);
        // The counter is read before it is incremented, so counter values 0 to 11 print and later
        // calls only count.
        if (acceptedDiagnostics++ < 12) {
            System.out.println("[TalraRa VFX] accepted " + kind + ", duration=" + boundedDuration
                    + ", queued=" + EFFECTS.size());
        }
    }

    /**
     * Per-frame driver. A first walk over EFFECTS prunes and updates the effects. Then, if any
     * live effect is within 72 blocks, the camera-relative matrix is set up and the six draw
     * passes run against one buffer source.
     */
    @SubscribeEvent
    public void onRenderWorld(RenderWorldLastEvent event) {
        Minecraft minecraft = Minecraft.func_71410_x();
        // Nothing is drawn without a world or an active camera.
        if (minecraft.field_71441_e == null || minecraft.field_71460_t.func_215316_n() == null) return;

        // Camera position in world coordinates, used for culling and to turn billboards toward the
        // viewer.
        Vector3d camera = minecraft.field_71460_t.func_215316_n().func_216785_c();
        long now = ClientGameClock.nowMillis();
        boolean visible = false;

        Iterator<Effect> iterator = EFFECTS.iterator();
        while (iterator.hasNext()) {
            Effect effect = iterator.next();
            long age = now - effect.created;
            // Delayed effects stay queued but untouched. They are neither followed nor counted as
            // visible until their start time.
            if (age < 0L) continue;
            // Removes effects that have run their full duration and effects whose world is no
            // longer the current client world.
            if (effect.world != minecraft.field_71441_e || age >= effect.duration) {
                iterator.remove();
                continue;
            }
            // Runs before the distance test, so culling and every pass see the anchor's position
            // for this frame.
            effect.followAnchor();
            // 72 blocks, matching the 5184 limit in prepare. One visible effect is enough to run
            // all the passes, and each pass still culls its own effects.
            visible |= camera.func_72436_e(effect.center) <= 72.0 * 72.0;
        }
        if (!visible) return;

        MatrixStack stack = event.getMatrixStack();
        // Pushes a pose and translates it by minus the camera, so the passes can emit plain world
        // coordinates. The pop after the last pass restores the event's stack.
        stack.func_227860_a_();
        stack.func_227861_a_(-camera.field_72450_a, -camera.field_72448_b, -camera.field_72449_c);
        Matrix4f matrix = stack.func_227866_c_().func_227870_a_();
        // Shared buffer source. Each pass requests its own render type and ends that batch itself,
        // so the passes reach the screen in the order listed below.
        IRenderTypeBuffer.Impl buffers = minecraft.func_228019_au_().func_228487_b_();
        renderAbility2DPass(buffers, matrix, camera, minecraft.field_71441_e, now);
        renderTechnique2DPass(buffers, matrix, camera, minecraft.field_71441_e, now);
        renderEarthsplitter2DPass(buffers, matrix, camera, minecraft.field_71441_e, now);
        renderAegis2DPass(buffers, matrix, camera, minecraft.field_71441_e, now);
        renderAssemblyComponentsPass(buffers, matrix, camera, minecraft.field_71441_e, now);
        renderNatureComponentsPass(buffers, matrix, camera, minecraft.field_71441_e, now);
        stack.func_227865_b_();
    }

    /**
     * Draws the kinds other than ABILITY_CAST that mappedAbility ties to a sheet id. Sheets are
     * walked in order, and an effect only joins the sheet with index id / 8, so one render type is
     * open at a time. EARTHSPLITTER and AEGIS_DOME are skipped here because they have their own
     * component passes.
     */
    private static void renderTechnique2DPass(IRenderTypeBuffer.Impl buffers, Matrix4f matrix,
                                              Vector3d camera, ClientWorld world, long now) {
        for (int atlas = 0; atlas < ABILITY_ATLASES.length; atlas++) {
            RenderType type = WorldVfxRenderType.texturedAlpha(ABILITY_ATLASES[atlas]);
            IVertexBuilder vertices = null;
            for (Effect effect : EFFECTS) {
                int abilityId = mappedAbility(effect.kind);
                // Skips unmapped kinds (id -1), effects whose id belongs to another sheet, and
                // effects that prepare rejects. prepare also sets renderStride for the effect that
                // is about to be drawn.
                if (effect.kind == TechniqueVfxKind.EARTHSPLITTER
                        || effect.kind == TechniqueVfxKind.AEGIS_DOME
                        || abilityId < 0 || abilityId / 8 != atlas
                        || !prepare(effect, world, camera, now)) continue;
                // Requests the buffer only for the first effect drawn on this sheet, so a sheet
                // with nothing to draw opens no batch.
                if (vertices == null) vertices = buffers.getBuffer(type);
                // EXECUTION_CHAIN and BLOOD_PACT have their own panel layouts. The other mapped
                // kinds go through renderAbility2D with their mapped id, which tries the authored
                // layout first.
                if (effect.kind == TechniqueVfxKind.EXECUTION_CHAIN) {
                    renderExecutionChainPanels(vertices, matrix, camera, effect, now);
                } else if (effect.kind == TechniqueVfxKind.BLOOD_PACT) {
                    renderBloodPactPanels(vertices, matrix, camera, effect, now);
                } else renderAbility2D(vertices, matrix, camera, effect, now, abilityId);
            }
            // Ends the batch only if it was opened.
            if (vertices != null) buffers.func_228462_a_(type);
        }
    }

    /**
     * Ties technique kinds to ability-sheet ids. TIME_RIFT and TIME_COLLAPSE share id 45, and case
     * 45 of renderAuthoredAbility2D tells them apart by kind. ABILITY_CAST and any unlisted kind
     * give -1, which renderTechnique2DPass skips.
     */
    private static int mappedAbility(TechniqueVfxKind kind) {
        switch (kind) {
            case EXECUTION_CHAIN: return 24;
            case BLOOD_PACT: return 30;
            case AEGIS_DOME: return 25;
            case EARTHSPLITTER: return 36;
            case TIME_RIFT:
            case TIME_COLLAPSE: return 45;
            case SIEGE_IMPACT: return 46;
            case RETRIBUTION: return 43;
            case MARTIAL_SPARK: return 0;
            case GUARD_SURGE: return 1;
            case HUNTER_SPARK: return 2;
            case ARCANE_SPARK: return 3;
            case FORGE_SPARK: return 4;
            case WIND_SPARK: return 5;
            default: return -1;
        }
    }

    /**
     * Draws ABILITY_CAST effects by variant, one sheet at a time. Variants drawn by the assembly
     * and nature passes are skipped here, along with the other ids that suppressedGenericAbility
     * lists.
     */
    private static void renderAbility2DPass(IRenderTypeBuffer.Impl buffers, Matrix4f matrix, Vector3d camera,
                                            ClientWorld world, long now) {
        for (int atlas = 0; atlas < ABILITY_ATLASES.length; atlas++) {
            RenderType type = WorldVfxRenderType.texturedAlpha(ABILITY_ATLASES[atlas]);
            IVertexBuilder vertices = null;
            // Variant range of this sheet, with the lower bound inclusive and the upper bound
            // exclusive. Sheet 2 covers 16 to 23.
            int firstVariant = atlas * 8;
            int lastVariant = firstVariant + 8;
            for (Effect effect : EFFECTS) {
                if (effect.kind != TechniqueVfxKind.ABILITY_CAST
                        || effect.visualVariant < firstVariant
                        || effect.visualVariant >= lastVariant
                        || suppressedGenericAbility(effect.visualVariant)
                        || !prepare(effect, world, camera, now)) continue;
                if (vertices == null) vertices = buffers.getBuffer(type);
                renderAbility2D(vertices, matrix, camera, effect, now, effect.visualVariant);
            }
            if (vertices != null) buffers.func_228462_a_(type);
        }
    }

    /**
     * Variants drawn from ASSEMBLY_COMPONENTS instead of the ability sheets. The order 4, 21, 28,
     * 41 matches assemblyRegion rows 0 to 3 as renderAssemblyComponents uses them.
     */
    private static boolean isAssemblyComponentAbility(int abilityId) {
        return abilityId == 4 || abilityId == 21 || abilityId == 28 || abilityId == 41;
    }

    /**
     * Variants the generic atlas pass skips. 4, 21, 28 and 41 are drawn by the assembly pass and 23
     * and 38 by the nature pass.
     */
    private static boolean suppressedGenericAbility(int abilityId) {
        return abilityId == 18 || abilityId == 23 || abilityId == 25 || abilityId == 27
                || abilityId == 33 || abilityId == 36
                || abilityId == 38 || isAssemblyComponentAbility(abilityId);
    }

    /**
     * Draws ABILITY_CAST variants 23 and 38 from NATURE_COMPONENTS, with the same lazy buffer and
     * prepare culling as the other passes.
     */
    private static void renderNatureComponentsPass(IRenderTypeBuffer.Impl buffers, Matrix4f matrix,
                                                   Vector3d camera, ClientWorld world, long now) {
        RenderType type = WorldVfxRenderType.texturedAlpha(NATURE_COMPONENTS);
        IVertexBuilder vertices = null;
        for (Effect effect : EFFECTS) {
            if (effect.kind != TechniqueVfxKind.ABILITY_CAST
                    || (effect.visualVariant != 23 && effect.visualVariant != 38)
                    || !prepare(effect, world, camera, now)) continue;
            if (vertices == null) vertices = buffers.getBuffer(type);
            renderNatureComponents(vertices, matrix, camera, effect, now);
        }
        if (vertices != null) buffers.func_228462_a_(type);
    }

    /**
     * Variant 23 is a pair of camera-facing sprites standing above the grounded caster. Variant 38
     * is a flat 2x2 patch laid on the terrain at the target.
     */
    private static void renderNatureComponents(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera,
                                               Effect effect, long now) {
        long age = Math.max(0L, now - effect.created);
        long remaining = Math.max(0L, effect.duration - age);
        int frame = natureFrame(age, remaining);
        // Fades in over the first 80 ms and out over the last 180 ms, peaking at 240. At age 40
        // with plenty of time left the value is 240 × 0.5 = 120, and with 90 ms left it is also
        // 120.
        int opacity = alpha(240.0 * Math.min(1.0, age / 80.0) * Math.min(1.0, remaining / 180.0));
        if (effect.visualVariant == 23) {
            // The large sprite turns at age / 1450 radians and the smaller upper one at -age /
            // 1150, so they rotate in opposite directions. The upper sprite shows the previous
            // frame at about two thirds of the opacity.
            Vector3d center = grounded(effect.world, effect.from).func_72441_c(0.0, 0.92, 0.0);
            AtlasRegion region = natureRegion(0, frame);
            renderAbilityBillboard(vertices, matrix, camera, center, 1.46, 1.46,
                    age / 1450.0, region, opacity);
            renderAbilityBillboard(vertices, matrix, camera, center.func_72441_c(0.0, 0.54, 0.0),
                    0.82, 0.82, -age / 1150.0, natureRegion(0, Math.max(0, frame - 1)),
                    alpha(opacity * 0.66));
        } else {
            // Laid 0.025 above the grounded target on the world X and Z axes, so the patch does
            // not turn with the cast direction.
            Vector3d center = grounded(effect.world, effect.to).func_72441_c(0.0, 0.025, 0.0);
            renderTerrainComponent(vertices, matrix, effect.world, center,
                    new Vector3d(1.0, 0.0, 0.0), new Vector3d(0.0, 0.0, 1.0),
                    2.05, 2.05, natureRegion(1, frame), opacity, 2, 2);
        }
    }

    /**
     * Gives frames 0 to 5 during the first 560 ms, one every 92 ms. After that it alternates 5 and
     * 6 every 230 ms, and it jumps to 7 in the last 190 ms. Age 300 gives 3, age 700 gives 5 + (3
     * & 1) = 6, and age 920 gives 5.
     */
    private static int natureFrame(long age, long remaining) {
        if (remaining < 190L) return 7;
        if (age < 560L) return Math.min(5, (int) (age / 92L));
        return 5 + (int) ((age / 230L) & 1L);
    }

    /**
     * Cell in an 8-column, 2-row grid, pulled in by 1/512 horizontally and 1/128 vertically. Row
     * 1, frame 3 spans u 0.377 to 0.498 and v 0.508 to 0.992.
     */
    private static AtlasRegion natureRegion(int row, int frame) {
        float insetU = 1.0f / 512.0f;
        float insetV = 1.0f / 128.0f;
        return new AtlasRegion(frame / 8.0f + insetU, row / 2.0f + insetV,
                (frame + 1) / 8.0f - insetU, (row + 1) / 2.0f - insetV);
    }

    /**
     * Seven links appear along the raised path from caster to target as the head travels there,
     * over 620 ms. Each link starts offset to one side, alternating left and right, and slides
     * onto the line while growing and brightening as the head moves past. The head is a wider
     * sprite drawn at the travel point.
     */
    private static void renderExecutionChainPanels(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera,
                                                   Effect effect, long now) {
        long age = Math.max(0L, now - effect.created);
        long remaining = Math.max(0L, effect.duration - age);
        double travel = TechniqueVfxMath.easeOut(Math.min(1.0, age / 620.0));
        Vector3d from = effect.from.func_72441_c(0.0, 0.78, 0.0);
        Vector3d to = effect.to.func_72441_c(0.0, 0.78, 0.0);
        // Direction is the full 3D path, with +Z as the fallback when the endpoints coincide. side
        // is its horizontal perpendicular, with +X as the fallback for a vertical path.
        Vector3d direction = normalized(to.func_178788_d(from), new Vector3d(0.0, 0.0, 1.0));
        Vector3d side = normalized(new Vector3d(-direction.field_72449_c, 0.0, direction.field_72450_a),
                new Vector3d(1.0, 0.0, 0.0));
        // Timing comes from ability 24's profile. Row 0 below is 24 & 7 on sheet 3, the sheet
        // where renderTechnique2DPass placed this effect.
        int frame = abilityFrame(age, remaining, AbilityVfxAnimation.profile(24));
        AtlasRegion region = abilityRegion(0, frame);
        int opacity = alpha(250.0 * Math.min(1.0, age / 70.0) * Math.min(1.0, remaining / 150.0));
        int links = 7;
        for (int index = 0; index < links; index++) {
            double t = (index + 0.5) / links;
            // A link shows once the head is within 0.04 of its position along the path.
            if (t > travel + 0.04) continue;
            // local is how many link spacings the head has moved past this link, clamped to 0..1.
            // With travel 0.5, link 0 at t 0.071 gets 1 and link 3 at t 0.5 gets 0, while link 4
            // at t 0.643 is not drawn yet.
            double local = Math.max(0.0, Math.min(1.0, (travel - t) * links));
            Vector3d point = lerp(from, to, t).func_178787_e(side.func_186678_a(
                    (((index & 1) == 0) ? -1 : 1) * 0.10 * (1.0 - local)));
            renderAbilityBillboard(vertices, matrix, camera, point, 0.62 + local * 0.18,
                    0.62 + local * 0.18, ((index & 1) == 0 ? -1 : 1) * 0.18, region,
                    alpha(opacity * (0.58 + local * 0.38)));
        }
        Vector3d head = lerp(from, to, travel);
        renderAbilityBillboard(vertices, matrix, camera, head, 1.24, 0.88, -0.08, region, opacity);
    }

    /**
     * Six shards orbit a point 0.86 above the grounded caster and draw inward as appear rises over
     * 430 ms, above a ground copy of the same sprite. Row 6 is 30 & 7 on sheet 3.
     */
    private static void renderBloodPactPanels(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera,
                                              Effect effect, long now) {
        long age = Math.max(0L, now - effect.created);
        long remaining = Math.max(0L, effect.duration - age);
        double appear = TechniqueVfxMath.easeOut(Math.min(1.0, age / 430.0));
        int frame = abilityFrame(age, remaining, AbilityVfxAnimation.profile(30));
        AtlasRegion region = abilityRegion(6, frame);
        Vector3d center = grounded(effect.world, effect.from).func_72441_c(0.0, 0.86, 0.0);
        int opacity = alpha(232.0 * Math.min(1.0, age / 80.0) * Math.min(1.0, remaining / 190.0));
        // Six shards orbit the caster, closing in as the effect appears.
        for (int shard = 0; shard < 6; shard++) {
            // Shards are 60 degrees apart and turn at age / 1450 radians, about one full turn
            // every 9.1 seconds.
            double angle = shard * Math.PI / 3.0 + age / 1450.0;
            // At appear 0 the even shards sit 1.77 out and the odd ones 1.95. At appear 1 they
            // close to 0.62 and 0.80.
            double radius = 0.62 + (1.0 - appear) * 1.15 + ((shard & 1) * 0.18);
            // Height bobs by sin(2 × angle) × 0.26, so each shard rises and dips twice per orbit.
            Vector3d point = center.func_72441_c(Math.cos(angle) * radius,
                    Math.sin(angle * 2.0) * 0.26, Math.sin(angle) * radius);
            renderAbilityBillboard(vertices, matrix, camera, point,
                    0.58 + 0.16 * appear, 0.58 + 0.16 * appear, angle * 0.10, region,
                    alpha(opacity * (0.58 + shard * 0.06)));
        }
        // Ground copy at 46 percent opacity, 2.65 across before the ground-mesh enlargement. It is
        // split 3x3 so it bends over uneven terrain.
        renderGroundAbility(vertices, matrix, effect.world,
                grounded(effect.world, effect.from).func_72441_c(0.0, 0.02, 0.0), appear, 2.65, region,
                alpha(opacity * 0.46), 3);
    }

    /**
     * Draws ABILITY_CAST variants 4, 21, 28 and 41 from ASSEMBLY_COMPONENTS.
     */
    private static void renderAssemblyComponentsPass(IRenderTypeBuffer.Impl buffers, Matrix4f matrix,
                                                     Vector3d camera, ClientWorld world, long now) {
        RenderType type = WorldVfxRenderType.texturedAlpha(ASSEMBLY_COMPONENTS);
        IVertexBuilder vertices = null;
        for (Effect effect : EFFECTS) {
            if (effect.kind != TechniqueVfxKind.ABILITY_CAST
                    || !isAssemblyComponentAbility(effect.visualVariant)
                    || !prepare(effect, world, camera, now)) continue;
            if (vertices == null) vertices = buffers.getBuffer(type);
            renderAssemblyComponents(vertices, matrix, camera, effect, now);
        }
        if (vertices != null) buffers.func_228462_a_(type);
    }

    /**
     * Lays out the four assembly variants. Variants 4 and 21 are camera-facing sprites near the
     * caster. Variants 28 and 41 stand two upright planes crossed at right angles at the grounded
     * target, so they read from any horizontal viewing angle.
     */
    private static void renderAssemblyComponents(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera, Effect effect, long now) {
        long age = Math.max(0L, now - effect.created);
        long remaining = Math.max(0L, effect.duration - age);
        int frame = assemblyFrame(age, remaining);
        int opacity = alpha(246.0 * Math.min(1.0, age / 70.0) * Math.min(1.0, remaining / 160.0));
        // Only the horizontal part of the path sets direction, so the crossed planes stay upright
        // even when the target is above or below the caster.
        Vector3d direction = normalized(new Vector3d(effect.to.field_72450_a - effect.from.field_72450_a, 0.0,
                effect.to.field_72449_c - effect.from.field_72449_c), new Vector3d(0.0, 0.0, 1.0));
        Vector3d side = normalized(new Vector3d(-direction.field_72449_c, 0.0, direction.field_72450_a), new Vector3d(1.0, 0.0, 0.0));
        Vector3d up = new Vector3d(0.0, 1.0, 0.0);
        Vector3d origin = grounded(effect.world, effect.from);
        Vector3d destination = grounded(effect.world, effect.to);

        switch (effect.visualVariant) {
            case 4: {
                Vector3d hands = origin.func_72441_c(0.0, 0.86, 0.0);
                // strike goes from 0 to 1 over 240 ms, sliding the sprite in from 0.34 to the side
                // and 0.48 up into the hand position.
                double strike = Math.min(1.0, age / 240.0);
                renderAbilityBillboard(vertices, matrix, camera, hands.func_178787_e(side.func_186678_a((1.0 - strike) * -0.34))
                        .func_72441_c(0.0, (1.0 - strike) * 0.48, 0.0), 1.18, 1.18,
                        -0.1 + strike * 0.08, assemblyRegion(0, frame), opacity);
                // Frames 2 to 6 add a smaller sprite below, showing one frame ahead and capped at
                // frame 6.
                if (frame >= 2 && frame <= 6) {
                    renderAbilityBillboard(vertices, matrix, camera, hands.func_72441_c(0.0, -0.28, 0.0), 0.76, 0.76,
                            0.04, assemblyRegion(0, Math.min(6, frame + 1)), alpha(opacity * 0.72));
                }
                break;
            }
            case 21: {
                // Two sprites turn in opposite directions on either side of the caster. The
                // smaller one turns at 82 percent of the speed, one frame behind.
                double turn = age / 260.0;
                Vector3d center = origin.func_72441_c(0.0, 0.88, 0.0);
                renderAbilityBillboard(vertices, matrix, camera, center.func_178787_e(side.func_186678_a(0.43)), 0.92, 0.92,
                        turn, assemblyRegion(1, frame), opacity);
                renderAbilityBillboard(vertices, matrix, camera, center.func_178788_d(side.func_186678_a(0.36)).func_72441_c(0.0, -0.1, 0.0),
                        0.68, 0.68, -turn * 0.82, assemblyRegion(1, Math.max(0, frame - 1)), alpha(opacity * 0.82));
                break;
            }
            case 28: {
                Vector3d center = destination.func_72441_c(0.0, 0.72, 0.0);
                AtlasRegion region = assemblyRegion(2, frame);
                renderAbilityPlanePiece(vertices, matrix, center, side, up, 1.56, 1.44,
                        region, 0.0, 0.0, 1.0, 1.0, opacity);
                renderAbilityPlanePiece(vertices, matrix, center, direction, up, 1.56, 1.44,
                        region, 0.0, 0.0, 1.0, 1.0, alpha(opacity * 0.9));
                break;
            }
            case 41: {
                Vector3d center = destination.func_72441_c(0.0, 0.86, 0.0);
                AtlasRegion region = assemblyRegion(3, frame);
                renderAbilityPlanePiece(vertices, matrix, center, side, up, 1.4, 1.72,
                        region, 0.0, 0.0, 1.0, 1.0, opacity);
                renderAbilityPlanePiece(vertices, matrix, center, direction, up, 1.4, 1.72,
                        region, 0.0, 0.0, 1.0, 1.0, alpha(opacity * 0.9));
                // From frame 5 on, a small spinning sprite shows frame 6 above the planes. It
                // stops once 180 ms remain, when assemblyFrame switches to the exit frame.
                if (frame >= 5 && remaining > 180L) {
                    renderAbilityBillboard(vertices, matrix, camera, center.func_72441_c(0.0, 1.12, 0.0), 0.62, 0.62,
                            age / 420.0, assemblyRegion(3, 6), alpha(opacity * 0.52));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Gives frame 7 in the last 180 ms. Before that it advances one frame per 92 ms and holds at
     * 6. Age 300 gives 3 and age 700 gives 6.
     */
    private static int assemblyFrame(long age, long remaining) {
        if (remaining < 180L) {
            return 7;
        }
        return Math.min(6, (int) (age / 92L));
    }

    /**
     * Cell in an 8-column, 4-row grid, inset 0.25/128 in u and 0.5/128 in v. Row 2, frame 1 spans
     * u 0.127 to 0.248 and v 0.504 to 0.746.
     */
    private static AtlasRegion assemblyRegion(int row, int frame) {
        float insetU = 0.25f / 128.0f;
        float insetV = 0.5f / 128.0f;
        return new AtlasRegion(frame / 8.0f + insetU, row / 4.0f + insetV,
                (frame + 1) / 8.0f - insetU, (row + 1) / 4.0f - insetV);
    }

    /**
     * Draws EARTHSPLITTER effects from EARTHSPLITTER_COMPONENTS as a segmented ground crack with
     * spikes on both sides.
     */
    private static void renderEarthsplitter2DPass(IRenderTypeBuffer.Impl buffers, Matrix4f matrix, Vector3d camera, ClientWorld world, long now) {
        RenderType type = WorldVfxRenderType.texturedAlpha(EARTHSPLITTER_COMPONENTS);
        IVertexBuilder vertices = null;
        for (Effect effect : EFFECTS) {
            if (effect.kind != TechniqueVfxKind.EARTHSPLITTER || !prepare(effect, world, camera, now)) {
                continue;
            }
            if (vertices == null) {
                vertices = buffers.getBuffer(type);
            }
            renderEarthsplitterComponents(vertices, matrix, effect, now);
        }
        if (vertices != null) {
            buffers.func_228462_a_(type);
        }
    }

    /**
     * Draws AEGIS_DOME effects as a dome of textured panels from AEGIS_PANEL_COMPONENTS.
     */
    private static void renderAegis2DPass(IRenderTypeBuffer.Impl buffers, Matrix4f matrix, Vector3d camera, ClientWorld world, long now) {
        RenderType type = WorldVfxRenderType.texturedAlpha(AEGIS_PANEL_COMPONENTS);
        IVertexBuilder vertices = null;
        for (Effect effect : EFFECTS) {
            if (effect.kind != TechniqueVfxKind.AEGIS_DOME || !prepare(effect, world, camera, now)) {
                continue;
            }
            if (vertices == null) {
                vertices = buffers.getBuffer(type);
            }
            renderAegisPanels(vertices, matrix, effect, now);
        }
        if (vertices != null) {
            buffers.func_228462_a_(type);
        }
    }

    /**
     * Builds the dome as rings of panels from the equator up. Each band starts 48 ms after the one
     * below, and each panel in a band starts 18 ms after its neighbour. Once every band has
     * started, a flat cap closes the top. In the last 210 ms, exit pushes panels outward and down.
     */
    private static void renderAegisPanels(IVertexBuilder vertices, Matrix4f matrix, Effect effect, long now) {
        long age = Math.max(0L, now - effect.created);
        long remaining = Math.max(0L, effect.duration - age);
        // Dome radius is the effect scale held to 2.7..8.25 blocks.
        double radius = Math.max(2.7, Math.min(8.25, effect.scale));
        Vector3d base = grounded(effect.world, effect.from).func_72441_c(0.0, 0.035, 0.0);
        // exit stays 0 until 210 ms remain, then rises to 1. With 105 ms left it is 0.5.
        double exit = remaining >= 210L ? 0.0 : 1.0 - remaining / 210.0;
        // Panel count on the lowest ring, from the circumference divided by a spacing of 1.82,
        // held to 16..30. Radius 4 gives ceil(13.8) = 14, raised to 16. Radius 8.25 gives 29.
        int equatorCount = Math.max(16, Math.min(30, (int) Math.ceil(Math.PI * 2.0 * radius / 1.82)));
        // Band count from the base to the top: a quarter circumference divided by 1.45, held to
        // 6..10. Radius 4 gives 5, raised to 6. Radius 8.25 gives 9.
        int bandCount = Math.max(6, Math.min(10, (int) Math.ceil(Math.PI * radius * 0.5 / 1.45)));

        for (int band = 0; band < bandCount; band++) {
            // Band centres divide 90 degrees evenly. With 6 bands they sit at 7.5, 22.5 and so on
            // up to 82.5 degrees.
            double latitude = 90.0 * (band + 0.5) / bandCount;
            renderAegisBand(vertices, matrix, effect, base, age, remaining, exit, radius,
                    equatorCount, bandCount, latitude, band * 48L, band);
        }

        // The cap starts when the band delays have all passed. With 6 bands that is at 288 ms.
        long capAge = age - bandCount * 48L;
        if (capAge >= 0L) {
            double build = TechniqueVfxMath.easeOut(Math.min(1.0, capAge / 260.0));
            double envelope = Math.min(1.0, capAge / 70.0) * Math.min(1.0, remaining / 150.0);
            // The cap rises from 0.84 to 1.0 of the radius as it builds over 260 ms, and sinks by
            // up to 0.34 during exit.
            Vector3d cap = base.func_72441_c(0.0, radius * (0.84 + 0.16 * build) - exit * 0.34, 0.0);
            // 0.99297 is 1.28 × 1.28/1.65, so after renderAbilityPlanePiece's 1.65 enlargement the
            // flat cap is 1.6384 blocks square. Its frame phase is fixed at 7.
            renderAbilityPlanePiece(vertices, matrix, cap, new Vector3d(1.0, 0.0, 0.0), new Vector3d(0.0, 0.0, 1.0),
                    0.9929696969696972, 0.9929696969696972,
                    aegisRegion(aegisFrame(capAge, remaining, 7)), 0.0, 0.0, 1.0, 1.0, alpha(195.0 * envelope));
        }
    }

    /**
     * Draws one ring of panels lying on the dome surface at the given latitude.
     */
    private static void renderAegisBand(IVertexBuilder vertices, Matrix4f matrix, Effect effect, Vector3d base,
            long age, long remaining, double exit, double radius, int equatorCount, int bandCount,
            double latitudeDegrees, long bandDelay, int band) {
        double latitude = Math.toRadians(latitudeDegrees);
        double cosine = Math.cos(latitude);
        double sine = Math.sin(latitude);
        // Ring radius shrinks as latitude rises and never goes below 0.18.
        double ringRadius = Math.max(0.18, radius * cosine);
        // Panel count follows the ring's circumference, with at least 4. With equatorCount 16, the
        // 7.5-degree band gets round(15.86) = 16, while an 82.5-degree band gets round(2.09) = 2,
        // raised to 4.
        int count = Math.max(4, (int) Math.round(equatorCount * cosine));
        // Panel width follows the spacing along the ring, height the step between bands.
        double spacing = Math.PI * 2.0 * ringRadius / count;
        // Width is the panel spacing plus 10 percent overlap, held to 0.72..1.72, then scaled by
        // 1.28/1.65. For radius 4 and the band at 7.5 degrees: spacing 1.557, width 1.713 × 0.776
        // = 1.33, drawn 2.19 wide.
        double width = Math.max(0.72, Math.min(1.72, spacing * 1.10)) * 0.7757575757575759;
        double surfaceStep = Math.PI * radius * 0.5 / bandCount;
        // Height follows the surface distance between bands plus 12 percent, held to 0.70..1.55.
        // For radius 4 with 6 bands, the step is 1.047, giving 1.173 × 0.776 = 0.91, drawn 1.50
        // tall.
        double height = Math.max(0.70, Math.min(1.55, surfaceStep * 1.12)) * 0.7757575757575759;

        for (int index = 0; index < count; index++) {
            // Panels in a band start 18 ms apart after the band's own delay. Panels that have not
            // started yet are skipped.
            long localAge = age - bandDelay - index * 18L;
            if (localAge < 0L) {
                continue;
            }
            // Odd bands are turned by half a panel, so their seams fall between the panels of the
            // band below.
            double angle = Math.PI * 2.0 * (index + (band & 1) * 0.5) / count;
            Vector3d radial = new Vector3d(Math.cos(angle), 0.0, Math.sin(angle));
            Vector3d tangent = new Vector3d(-Math.sin(angle), 0.0, Math.cos(angle));
            // Unit vector up the meridian: (0, cos) minus radial × sin. The panel therefore lies
            // tangent to the sphere and tilts inward as latitude rises.
            Vector3d vertical = new Vector3d(0.0, cosine, 0.0).func_178788_d(radial.func_186678_a(sine));
            double build = TechniqueVfxMath.easeOut(Math.min(1.0, localAge / 300.0));
            // During exit each panel drifts outward by 0.30 to 0.72 blocks. The amount is fixed
            // per panel by the seed, band and index, so it does not flicker between frames.
            double scatter = exit * (0.30 + hash(effect.seed + band * 401L + index * 37L) * 0.42);
            // A panel starts at the base ring and rises to its latitude height as build eases from
            // 0 to 1 over 300 ms. During exit, higher bands drop further.
            Vector3d center = base.func_178787_e(radial.func_186678_a(ringRadius + scatter))
                    .func_72441_c(0.0, radius * sine * build - exit * (0.12 + band * 0.08), 0.0);
            double envelope = Math.min(1.0, localAge / 70.0) * Math.min(1.0, remaining / 150.0);
            // The frame phase index + 3 × band staggers the alternation of the idle frames.
            // Opacity drops by 13 per band from 205 at the base, so band 9 peaks at 88.
            renderAbilityPlanePiece(vertices, matrix, center, tangent, vertical, width, height,
                    aegisRegion(aegisFrame(localAge, remaining, index + band * 3)), 0.0, 0.0, 1.0, 1.0,
                    alpha((205.0 - band * 13.0) * envelope));
        }
    }

    /**
     * Exit frames are 6 in the last 210 ms and 7 in the last 90. Otherwise the panel shows frames
     * 0 to 3, changing at 70, 135, 205 and 305 ms of its own age, then alternates frames 4 and 5
     * every 190 ms.
     */
    private static int aegisFrame(long localAge, long remaining, int phase) {
        if (remaining < 210L) {
            return remaining < 90L ? 7 : 6;
        }
        if (localAge < 70L) {
            return 0;
        }
        if (localAge < 135L) {
            return 1;
        }
        if (localAge < 205L) {
            return 2;
        }
        if (localAge < 305L) {
            return 3;
        }
        // phase shifts the alternation per panel. localAge 400 with phase 2 gives 2 + 2 = 4, which
        // is even, so frame 4.
        return 4 + (int) (((localAge / 190L) + phase) & 1L);
    }

    /**
     * Frame column of a single-row strip, inset 0.25/128 horizontally, while v runs from 2/128 to
     * 126/128. Frame 3 spans u 0.377 to 0.498.
     */
    private static AtlasRegion aegisRegion(int frame) {
        float inset = 0.25f / 128.0f;
        return new AtlasRegion(frame / 8.0f + inset, 2.0f / 128.0f,
                (frame + 1) / 8.0f - inset, 126.0f / 128.0f);
    }

    /**
     * A crack of ground segments grows from caster to target, one segment every 34 ms, and then
     * spikes rise on both sides, staggered along the path and by seed. Segment and spike frames
     * switch to their exit frames in the last 180 ms.
     */
    private static void renderEarthsplitterComponents(IVertexBuilder vertices, Matrix4f matrix, Effect effect, long now) {
        long age = Math.max(0L, now - effect.created);
        long remaining = Math.max(0L, effect.duration - age);
        Vector3d delta = effect.to.func_178788_d(effect.from);
        // Path length in 3D, at least 1, so very short casts still get a visible crack.
        double distance = Math.max(1.0, delta.func_72433_c());
        Vector3d direction = normalized(new Vector3d(delta.field_72450_a, 0.0, delta.field_72449_c), new Vector3d(0.0, 0.0, 1.0));
        Vector3d side = normalized(new Vector3d(-direction.field_72449_c, 0.0, direction.field_72450_a), new Vector3d(1.0, 0.0, 0.0));
        Vector3d up = new Vector3d(0.0, 1.0, 0.0);

        // One segment per block, held to 7..14. Segments are stretched 18 percent so neighbours
        // overlap, and are at least 0.72 long. A 10-block path gives 10 segments 1.18 long, a
        // 3-block path gives 7 segments of 0.72, and a 20-block path gives 14 segments of 1.69.
        int segments = Math.max(7, Math.min(14, (int) Math.ceil(distance)));
        double segmentLength = Math.max(0.72, distance / segments * 1.18);
        for (int index = 0; index < segments; index++) {
            long localAge = age - index * 34L;
            if (localAge < 0L) continue;
            int frame = earthsplitterFrame(localAge, remaining);
            double t = (index + 0.5) / segments;
            Vector3d point = lerp(effect.from, effect.to, t);
            // Seeded sideways jitter of up to 0.075 either way, the same on every frame.
            double wobble = signed(hash(effect.seed + index * 71L)) * 0.075;
            point = point.func_178787_e(side.func_186678_a(wobble));
            int opacity = alpha(242.0 * earthsplitterEnvelope(localAge, remaining));
            renderTerrainComponent(vertices, matrix, effect.world, point, side, direction, 1.12, segmentLength,
                    componentRegion(0, frame), opacity, 2, 3);
        }

        // One spike fewer than segments, held to 7..11. Ten segments give 9 spikes, placed at t =
        // 1/10, 2/10 and so on.
        int spikeCount = Math.max(7, Math.min(11, segments - 1));
        for (int index = 0; index < spikeCount; index++) {
            double t = (index + 1.0) / (spikeCount + 1.0);
            long seed = effect.seed + index * 131L;
            // Spikes start 74 ms in. A spike starts up to 390 ms later the farther along the path
            // it is, plus up to 66 ms of seeded jitter.
            long delay = 74L + (long) (t * 390.0) + (long) (hash(seed + 17L) * 66.0);
            long localAge = age - delay;
            if (localAge < 0L) continue;
            int frame = earthsplitterSpikeFrame(localAge, remaining);
            double sign = (index & 1) == 0 ? -1.0 : 1.0;
            // Spikes alternate sides, with a seeded 22 percent chance of swapping. Each stands
            // 0.54 to 0.87 out from the path.
            if (hash(seed + 29L) > 0.78) sign = -sign;
            double lateral = 0.54 + hash(seed + 43L) * 0.33;
            Vector3d ground = grounded(effect.world, lerp(effect.from, effect.to, t).func_178787_e(side.func_186678_a(sign * lateral)));
            double height = 0.92 + hash(seed + 59L) * 1.18;
            double width = 0.58 + hash(seed + 73L) * 0.32;
            // Raises the centre by half the height so the spike's base sits on the ground.
            Vector3d center = ground.func_72441_c(0.0, height * 0.5 + 0.018, 0.0);
            int opacity = alpha(250.0 * earthsplitterEnvelope(localAge, remaining));
            AtlasRegion region = componentRegion(1, frame);
            // Two upright planes crossed along and across the path.
            renderAbilityPlanePiece(vertices, matrix, center, direction, up, width, height, region, 0.0, 0.0, 1.0, 1.0, opacity);
            renderAbilityPlanePiece(vertices, matrix, center, side, up, width, height, region, 0.0, 0.0, 1.0, 1.0, opacity);
        }
    }

    /**
     * Frames 0 to 5 advance one per 58 ms of the segment's own age. Frame 6 shows in the last 180
     * ms and frame 7 in the last 80. localAge 120 gives frame 2.
     */
    private static int earthsplitterFrame(long localAge, long remaining) {
        if (remaining < 180L) {
            return remaining < 80L ? 7 : 6;
        }
        return Math.min(5, (int) (localAge / 58L));
    }

    /**
     * Like earthsplitterFrame but faster, at 48 ms per frame, with the final frame starting at 75
     * ms left.
     */
    private static int earthsplitterSpikeFrame(long localAge, long remaining) {
        if (remaining < 180L) {
            return remaining < 75L ? 7 : 6;
        }
        return Math.min(5, (int) (localAge / 48L));
    }

    /**
     * Fades in over 65 ms of local age and out over the last 155 ms of the effect.
     */
    private static double earthsplitterEnvelope(long localAge, long remaining) {
        return Math.min(1.0, localAge / 65.0) * Math.min(1.0, remaining / 155.0);
    }

    /**
     * Splits a rectangle into across × along cells and grounds each cell's centre separately, so a
     * long flat sprite follows steps in the terrain. Each cell shows its own share of the region's
     * texture, so the pieces reassemble into one image.
     */
    private static void renderTerrainComponent(IVertexBuilder vertices, Matrix4f matrix, ClientWorld world,
            Vector3d center, Vector3d horizontal, Vector3d forward, double width, double length,
            AtlasRegion region, int opacity, int across, int along) {
        for (int x = 0; x < across; x++) {
            for (int z = 0; z < along; z++) {
                double u0 = (double) x / across, u1 = (x + 1.0) / across;
                double v0 = (double) z / along, v1 = (z + 1.0) / along;
                // Cell centre offsets from the rectangle centre. With across 2, along 3, width
                // 1.12 and length 1.18, the first cell sits 0.28 to one side and 0.39 back.
                double sideOffset = (((x + 0.5) / across) - 0.5) * width;
                double forwardOffset = (((z + 0.5) / along) - 0.5) * length;
                // Each cell is grounded separately and lifted 0.022, on top of the 0.01 that
                // grounded already adds.
                Vector3d sample = grounded(world, center.func_178787_e(horizontal.func_186678_a(sideOffset))
                        .func_178787_e(forward.func_186678_a(forwardOffset)))
                        .func_72441_c(0.0, 0.022, 0.0);
                // Cells are 3.5 percent larger than their share, so the seams between cells
                // grounded at different heights are covered. renderAbilityPlanePiece then enlarges
                // each cell by 1.65.
                renderAbilityPlanePiece(vertices, matrix, sample, horizontal, forward,
                        width / across * 1.035, length / along * 1.035, region, u0, v0, u1, v1, opacity);
            }
        }
    }

    /**
     * Cell in an 8-column, 2-row grid, inset 0.25/128 in u and 1/128 in v. Row 1, frame 2 spans u
     * 0.252 to 0.373 and v 0.508 to 0.992.
     */
    private static AtlasRegion componentRegion(int row, int frame) {
        float insetU = 0.25f / 128.0f;
        float insetV = 1.0f / 128.0f;
        return new AtlasRegion(frame / 8.0f + insetU, row / 2.0f + insetV,
                (frame + 1) / 8.0f - insetU, (row + 1) / 2.0f - insetV);
    }

    /**
     * Draws one ability sprite. The hand-laid layout in renderAuthoredAbility2D wins when it has a
     * case for the id. Otherwise the layout comes from the id's animation profile: its reveal
     * picks the arrangement and its exit shapes the last outroMillis.
     */
    private static void renderAbility2D(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera, Effect effect,
            long now, int ability) {
        // Ids without an authored case fall through to the profile-driven layout below.
        if (renderAuthoredAbility2D(vertices, matrix, camera, effect, now, ability)) return;
        AbilityVfxAnimation.Profile profile = AbilityVfxAnimation.profile(ability);
        long age = Math.max(0L, now - effect.created);
        long left = Math.max(0L, effect.duration - age);
        double intro = TechniqueVfxMath.easeOut(Math.min(1.0, age / (double) profile.introMillis));
        // outroProgress is 1 until outroMillis remain, then falls to 0. outro is its complement
        // and drives the exit styles.
        double outroProgress = Math.min(1.0, left / (double) profile.outroMillis);
        double outro = 1.0 - outroProgress;
        // Breathing scale between 0.92 and 1.0 with a 720 ms period. The offset per id keeps
        // different sprites from pulsing together.
        double heartbeat = 0.96 + Math.sin(age * Math.PI / 360.0 + ability * 0.71) * 0.04;
        // Effects lasting longer than two seconds are drawn smaller and more transparent.
        boolean channeled = effect.duration > 2000L;
        int alpha = alpha((channeled ? 205.0 : 248.0) * intro * outroProgress);
        int frame = abilityFrame(age, left, profile);
        // The row is the id within its sheet. The render type open in the calling pass must be the
        // sheet for id / 8, which both calling passes ensure.
        AtlasRegion region = abilityRegion(ability & 7, frame);
        // Grows from the profile's startScale to full size as intro eases in. A startScale of 0.6
        // at intro 0.5 gives 0.8, before the heartbeat is applied.
        double size = heartbeat * (profile.startScale + (1.0 - profile.startScale) * intro);
        // Unwinds from the profile's turns full turns down to zero as intro completes. reverse
        // flips the direction.
        double spin = (profile.reverse ? -1.0 : 1.0) * (1.0 - intro) * profile.turns * Math.PI * 2.0;
        double lift = 0.0;
        // Exit style applied during the outro. SHRINK scales down to 8 percent and EXPAND grows up
        // to 72 percent larger. ASCEND and DROP move the sprite by at least 0.35 up or 0.25 down.
        // SHATTER grows 18 percent.
        switch (profile.exit) {
            case SHRINK:
                size *= Math.max(0.08, outroProgress);
                break;
            case EXPAND:
                size *= 1.0 + outro * 0.72;
                break;
            case ASCEND:
                lift += outro * Math.max(0.35, profile.lift);
                break;
            case DROP:
                lift -= outro * Math.max(0.25, profile.lift);
                break;
            case SHATTER:
                size *= 1.0 + outro * 0.18;
                break;
            default:
                break;
        }
        Vector3d forward = normalized(effect.to.func_178788_d(effect.from), new Vector3d(0, 0, 1));
        Vector3d right = normalized(new Vector3d(-forward.field_72449_c, 0, forward.field_72450_a), new Vector3d(1, 0, 0));
        Vector3d origin = grounded(effect.world, effect.from);
        Vector3d target = grounded(effect.world, effect.to);
        // Travel reaches 1 at 92 percent of the intro, but never sooner than 180 ms.
        double travel = TechniqueVfxMath.easeOut(Math.min(1.0, age / Math.max(180.0, profile.introMillis * 0.92)));
        // Reference sprite size: 1.9 × size × scale, or 1.35 × size × scale when channeled.
        double baseSize = (channeled ? 1.35 : 1.9) * size * effect.scale;
        // Angle offset per id, plus π for reversed profiles, so the arrangements of different ids
        // do not line up.
        double seed = ability * 1.173 + (profile.reverse ? Math.PI : 0.0);
        // Echo count from the profile, held to 1..5.
        int amount = Math.max(1, Math.min(5, profile.echoes));
        switch (profile.reveal) {
            // STAMP: a ground mesh at the caster plus smaller ground copies set out in a spiral.
            // Copy 1 sits (intro + outro) × 0.87 out, at 0.435 of the size and 52 percent alpha.
            // Copy 5 sits 2.55 × (intro + outro) out, at 0.255 of the size and about 10 percent
            // alpha.
            case STAMP: {
                double groundSize = (channeled ? 2.5 : 3.2) * size * effect.scale;
                renderGroundAbility(vertices, matrix, effect.world, origin, intro, groundSize, region, alpha,
                        channeled ? 2 : 3);
                for (int i = 1; i <= amount; i++) {
                    double radius = (intro + outro) * (0.45 + i * 0.42);
                    Vector3d ring = origin
                            .func_178787_e(right.func_186678_a(Math.cos(seed + i * 2.1) * radius))
                            .func_178787_e(forward.func_186678_a(Math.sin(seed + i * 2.1) * radius));
                    renderGroundAbility(vertices, matrix, effect.world, ring, intro, groundSize * (0.48 - i * 0.045),
                            region, alpha(alpha * (0.52 / i)), 1);
                }
                break;
            }
            // ASSEMBLE: amount + 2 shards converge from radius 1.2 and beyond onto a centre above
            // the target for directional ids, or above the caster otherwise. The main sprite then
            // settles in through renderBillboardAbility.
            case ASSEMBLE: {
                Vector3d center = (directionalAbility(ability) ? target : origin).func_72441_c(0, 0.95 + lift, 0);
                for (int i = 0; i < amount + 2; i++) {
                    double angle = seed + i * Math.PI * 2.0 / (amount + 2);
                    double radius = (1.0 - intro) * (1.2 + i * 0.13);
                    Vector3d shard = center
                            .func_178787_e(right.func_186678_a(Math.cos(angle) * radius))
                            .func_178787_e(forward.func_186678_a(Math.sin(angle) * radius))
                            .func_72441_c(0, ((i & 1) - 0.5) * 0.42, 0);
                    renderAbilityBillboard(vertices, matrix, camera, shard, baseSize * 0.52, baseSize * 0.52,
                            angle * 0.08 + spin, region, alpha(alpha * (0.40 + intro * 0.28)));
                }
                renderBillboardAbility(vertices, matrix, camera, center, profile, intro, baseSize, baseSize, region,
                        alpha);
                break;
            }
            case SWEEP:
            case AFTERIMAGE:
            case BACKSTEP: {
                // BACKSTEP runs the path from target to caster, while SWEEP and AFTERIMAGE run
                // from caster to target. AFTERIMAGE draws two extra echoes.
                double p = profile.reveal == AbilityVfxAnimation.Reveal.BACKSTEP ? 1.0 - travel : travel;
                Vector3d center = lerp(origin, target, p).func_72441_c(0, 0.88 + lift, 0);
                int echoes = profile.reveal == AbilityVfxAnimation.Reveal.AFTERIMAGE ? amount + 2 : amount;
                // Echoes are drawn farthest first, so the nearer, brighter ones come after. Each
                // sits 0.1 of the path behind the head (ahead of it for BACKSTEP), 7.5 percent
                // narrower than the last, with alpha divided by i.
                for (int i = echoes; i >= 1; i--) {
                    double ep = Math.max(0.0, Math.min(1.0,
                            p + (profile.reveal == AbilityVfxAnimation.Reveal.BACKSTEP ? 1 : -1) * i * 0.10));
                    Vector3d ghost = lerp(origin, target, ep)
                            .func_178787_e(right.func_186678_a(Math.sin(seed + i) * 0.12))
                            .func_72441_c(0, 0.88 + lift, 0);
                    renderAbilityBillboard(vertices, matrix, camera, ghost, baseSize * (1.0 - i * 0.075),
                            baseSize * 0.72,
                            (profile.reverse ? -1 : 1) * i * 0.045 + spin, region, alpha(alpha * (0.48 / i)));
                }
                renderAbilityBillboard(vertices, matrix, camera, center, baseSize, baseSize * 0.76,
                        (profile.reverse ? -1 : 1) * 0.06 + spin, region, alpha);
                break;
            }
            // PATH: amount + 2 ground marks trail the head, each 0.12 of the path behind the one
            // before and 0.10 of the base size smaller. The lead mark is at full alpha and the
            // rest at 0.58 / i.
            case PATH: {
                int points = amount + 2;
                for (int i = 0; i < points; i++) {
                    double scan = Math.max(0.0, Math.min(1.0, travel - i * 0.12));
                    Vector3d point = grounded(effect.world, lerp(origin, target, scan));
                    renderGroundAbility(vertices, matrix, effect.world, point, intro,
                            baseSize * (1.45 - i * 0.10), region, alpha(alpha * (i == 0 ? 1.0 : 0.58 / i)), 2);
                }
                break;
            }
            // SPIRAL: the main sprite, which moves along the path for directional ids, with amount
            // + 1 small sprites circling it at radius 0.42 to 0.84, turning one radian per 260 ms.
            case SPIRAL: {
                Vector3d center = (directionalAbility(ability) ? lerp(origin, target, travel) : origin)
                        .func_72441_c(0, 1.0 + lift, 0);
                renderAbilityBillboard(vertices, matrix, camera, center, baseSize, baseSize, spin, region, alpha);
                for (int i = 0; i < amount + 1; i++) {
                    double angle = seed + age / 260.0 * (profile.reverse ? -1 : 1) + i * Math.PI * 2.0 / (amount + 1);
                    double radius = 0.42 + 0.42 * intro;
                    Vector3d whirl = center
                            .func_178787_e(right.func_186678_a(Math.cos(angle) * radius))
                            .func_178787_e(forward.func_186678_a(Math.sin(angle) * radius))
                            .func_72441_c(0, Math.sin(angle * 1.7) * 0.34, 0);
                    renderAbilityBillboard(vertices, matrix, camera, whirl, baseSize * 0.34, baseSize * 0.34,
                            angle * 0.12, region, alpha(alpha * 0.64));
                }
                break;
            }
            // DROP falls from its height down to 0.42 above the spot as intro eases in, and RISE
            // climbs the other way. The height is profile.lift + 0.55, at least 0.9. A ground mark
            // under the sprite widens during the outro.
            case DROP:
            case RISE: {
                double height = Math.max(0.9, profile.lift + 0.55);
                double y = profile.reveal == AbilityVfxAnimation.Reveal.DROP ? (1.0 - intro) * height : intro * height;
                Vector3d center = (directionalAbility(ability) ? target : origin).func_72441_c(0, 0.42 + y + lift, 0);
                renderAbilityBillboard(vertices, matrix, camera, center, baseSize, baseSize, spin, region, alpha);
                Vector3d impact = directionalAbility(ability) ? target : origin;
                renderGroundAbility(vertices, matrix, effect.world, impact, intro, baseSize * (1.15 + outro * 0.65),
                        region, alpha(alpha * (0.35 + 0.45 * intro)), 2);
                break;
            }
            // BLOOM: a ground mesh at the caster with amount + 2 petals opening out to radius
            // intro, the odd petals 22 percent farther out.
            case BLOOM: {
                Vector3d center = origin.func_72441_c(0, 0.72 + lift, 0);
                renderGroundAbility(vertices, matrix, effect.world, origin, intro, baseSize * 1.65, region,
                        alpha(alpha * 0.72), 3);
                for (int i = 0; i < amount + 2; i++) {
                    double angle = seed + i * Math.PI * 2.0 / (amount + 2);
                    double petal = intro * (1.0 + 0.22 * (i & 1));
                    Vector3d pos = center
                            .func_178787_e(right.func_186678_a(Math.cos(angle) * petal))
                            .func_178787_e(forward.func_186678_a(Math.sin(angle) * petal));
                    renderAbilityBillboard(vertices, matrix, camera, pos, baseSize * 0.58, baseSize * 0.58,
                            angle * 0.10, region, alpha(alpha * 0.62));
                }
                break;
            }
            // SHATTER: a central sprite with amount + 2 shards. They spread from 0.22 as intro
            // eases in and spread further in the outro, up to 2.38.
            case SHATTER: {
                Vector3d center = origin.func_72441_c(0, 0.92 + lift, 0);
                renderAbilityBillboard(vertices, matrix, camera, center, baseSize, baseSize, spin, region, alpha);
                double scatter = 0.22 + (intro + outro * 2.0) * 0.72;
                for (int i = 0; i < amount + 2; i++) {
                    double angle = seed + i * Math.PI * 2.0 / (amount + 2);
                    Vector3d shard = center
                            .func_178787_e(right.func_186678_a(Math.cos(angle) * scatter))
                            .func_178787_e(forward.func_186678_a(Math.sin(angle) * scatter))
                            .func_72441_c(0, Math.sin(angle * 2.0) * scatter * 0.45, 0);
                    renderAbilityBillboard(vertices, matrix, camera, shard, baseSize * 0.34, baseSize * 0.34,
                            angle * 0.18, region, alpha(alpha * 0.58));
                }
                break;
            }
            // Any other reveal: two sprites side by side, 0.34 from the centre, turned in opposite
            // directions, the second at 78 percent alpha.
            default: {
                Vector3d center = (directionalAbility(ability) ? target : origin).func_72441_c(0, 0.92 + lift, 0);
                double turn = spin + (profile.reverse ? -1 : 1) * (1.0 - intro) * 0.42;
                renderAbilityBillboard(vertices, matrix, camera, center.func_178787_e(right.func_186678_a(0.34)),
                        baseSize * 0.82, baseSize, turn, region, alpha);
                renderAbilityBillboard(vertices, matrix, camera, center.func_178788_d(right.func_186678_a(0.34)),
                        baseSize * 0.82, baseSize, -turn, region, alpha(alpha * 0.78));
                break;
            }
        }
    }

    /**
     * Hand-laid layouts keyed by sheet id. Every case returns true, and ids without a case return
     * false so renderAbility2D uses the profile layout. Pieces use authoredStage with delays per
     * piece, and authoredRegion picks each piece's frame from its own stage rather than from the
     * effect's age.
     */
    private static boolean renderAuthoredAbility2D(IVertexBuilder vertices, Matrix4f matrix,
                                                   Vector3d camera, Effect effect, long now,
                                                   int abilityId) {
        AbilityVfxAnimation.Profile profile =
                AbilityVfxAnimation.profile(abilityId);
        long age = Math.max(0L, now - effect.created);
        long remaining = Math.max(0L, effect.duration - age);
        // Intro and outro lengths are floored at 1 ms here, so a zero-length profile still gives
        // finite values.
        double appear = TechniqueVfxMath.easeOut(
                Math.min(1.0, age / (double) Math.max(1, profile.introMillis)));
        double fade = Math.min(1.0,
                remaining / (double) Math.max(1, profile.outroMillis));
        // Sprite size follows the effect scale only within 0.78..1.65, so a scale of 4 draws as
        // 1.65.
        double worldScale = Math.max(0.78, Math.min(1.65, effect.scale));
        // Effects longer than two seconds peak at 218 instead of 250.
        int opacity = alpha((effect.duration > 2_000L ? 218.0 : 250.0) * appear * fade);
        int frame = abilityFrame(age, remaining, profile);
        AtlasRegion region = abilityRegion(abilityId & 7, frame);
        // Horizontal aim from caster to target, or the anchor's look direction when the two points
        // coincide.
        Vector3d direction = authoredDirection(effect);
        Vector3d side = normalized(new Vector3d(
                -direction.field_72449_c, 0.0, direction.field_72450_a), new Vector3d(1.0, 0.0, 0.0));
        Vector3d up = new Vector3d(0.0, 1.0, 0.0);
        Vector3d origin = grounded(effect.world, effect.from);
        Vector3d destination = grounded(effect.world, effect.to);

        // Each ability id has its own authored timeline; per-piece delays
        // make the pieces of the shape appear one after another.
        switch (abilityId) {
            // Id 0: three widening panels pushed forward along the aim, starting 72 ms apart and
            // each easing over 270 ms. At full stage, wave 2 sits 0.45 + 2.16 = 2.61 ahead at 64
            // percent opacity.
            case 0 -> {
                for (int wave = 0; wave < 3; wave += 1) {
                    double stage = authoredStage(age, wave * 72L, 270L);
                    if (stage <= 0.0) {
                        continue;
                    }
                    Vector3d point = origin
                            .func_178787_e(direction.func_186678_a(0.45 + stage * (1.0 + wave * 0.58)))
                            .func_72441_c(0.0, 1.05, 0.0);
                    renderAbilityPlanePiece(vertices, matrix, point, side, up,
                            (1.25 + wave * 0.52) * worldScale,
                            (0.66 + wave * 0.13) * worldScale,
                            authoredRegion(abilityId, stage), 0.0, 0.0, 1.0, 1.0,
                            alpha(opacity * (1.0 - wave * 0.18)));
                }
                return true;
            }
            // Id 1: a wall of five panels 0.92 ahead and 0.76 apart, rising from 0.18 below the
            // grounded caster to 0.84 above it. The centre panel leads, and the outer ones follow
            // 46 and 92 ms later.
            case 1 -> {
                for (int panel = -2; panel <= 2; panel += 1) {
                    double stage = authoredStage(age, Math.abs(panel) * 46L, 300L);
                    if (stage <= 0.0) continue;
                    Vector3d point = origin.func_178787_e(direction.func_186678_a(0.92))
                            .func_178787_e(side.func_186678_a(panel * 0.76))
                            .func_72441_c(0.0, -0.18 + stage * 1.02, 0.0);
                    renderAbilityPlanePiece(vertices, matrix, point, side, up,
                            0.82 * worldScale, 1.48 * worldScale,
                            authoredRegion(abilityId, stage), 0.0, 0.0, 1.0, 1.0,
                            alpha(opacity * (0.78 + 0.05 * (2 - Math.abs(panel)))));
                }
                return true;
            }
            // Id 2: four brackets around a mark 1.02 above the target, at 0, 90, 180 and 270
            // degrees in the plane of side and vertical. They close in from 1.38 to 0.66 from the
            // centre.
            case 2 -> {
                Vector3d mark = destination.func_72441_c(0.0, 1.02, 0.0);
                for (int bracket = 0; bracket < 4; bracket += 1) {
                    double stage = authoredStage(age, bracket * 36L, 260L);
                    if (stage <= 0.0) continue;
                    double angle = bracket * Math.PI * 0.5;
                    double radius = 1.38 - stage * 0.72;
                    Vector3d point = mark.func_178787_e(side.func_186678_a(Math.cos(angle) * radius))
                            .func_72441_c(0.0, Math.sin(angle) * radius, 0.0);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.62 * worldScale, 0.62 * worldScale, angle,
                            authoredRegion(abilityId, stage),
                            alpha(opacity * (0.72 + 0.28 * stage)));
                }
                return true;
            }
            // Id 3: six motes spiral inward and upward around the caster, from radius 1.32 to
            // 0.65, each turning a further 1.35π as it eases in.
            case 3 -> {
                Vector3d center = origin.func_72441_c(0.0, 0.92, 0.0);
                for (int mote = 0; mote < 6; mote += 1) {
                    double stage = authoredStage(age, mote * 42L, 390L);
                    if (stage <= 0.0) continue;
                    double angle = mote * Math.PI / 3.0 + stage * Math.PI * 1.35;
                    double radius = 1.32 - stage * 0.67;
                    Vector3d point = center.func_72441_c(Math.cos(angle) * radius,
                            -0.35 + stage * 0.76 + (mote & 1) * 0.18,
                            Math.sin(angle) * radius);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.54 * worldScale, 0.54 * worldScale, angle * 0.18,
                            authoredRegion(abilityId, stage), alpha(opacity * (0.55 + stage * 0.38)));
                }
                return true;
            }
            // Id 4: six parts gather from 1.42 to 0.37 around the caster. After 170 ms a 2x2
            // ground patch of the base frame appears under them.
            case 4 -> {
                Vector3d center = origin.func_72441_c(0.0, 0.88, 0.0);
                for (int part = 0; part < 6; part += 1) {
                    double stage = authoredStage(age, part * 34L, 320L);
                    if (stage <= 0.0) continue;
                    double angle = part * Math.PI / 3.0;
                    double radius = 1.42 - stage * 1.05;
                    Vector3d point = center.func_72441_c(Math.cos(angle) * radius,
                            (part & 1) * 0.24, Math.sin(angle) * radius);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.48 * worldScale, 0.48 * worldScale, angle * 0.12,
                            authoredRegion(abilityId, stage), alpha(opacity * (0.54 + stage * 0.40)));
                }
                if (age > 170L) {
                    renderTerrainComponent(vertices, matrix, effect.world, origin,
                            side, direction, 1.10 * worldScale, 1.10 * worldScale,
                            region, alpha(opacity * 0.62), 2, 2);
                }
                return true;
            }
            // Id 5: eight ground steps along the path, staggered 48 ms apart and zigzagging 0.18
            // to either side.
            case 5 -> {
                for (int step = 0; step < 8; step += 1) {
                    double stage = authoredStage(age, step * 48L, 250L);
                    if (stage <= 0.0) continue;
                    double t = (step + 0.5) / 8.0;
                    Vector3d point = lerp(origin, destination, t)
                            .func_178787_e(side.func_186678_a((step & 1) == 0 ? -0.18 : 0.18));
                    renderTerrainComponent(vertices, matrix, effect.world, point,
                            side, direction, 0.68 * worldScale, 0.86 * worldScale,
                            authoredRegion(abilityId, stage), alpha(opacity * (0.48 + stage * 0.48)), 1, 2);
                }
                return true;
            }
            // Id 6: a ground patch with eight small patches sliding 2.25 outward along the eight
            // compass directions, staggered 26 ms apart.
            case 6 -> {
                renderTerrainComponent(vertices, matrix, effect.world, origin,
                        side, direction, 1.35 * worldScale, 1.35 * worldScale,
                        region, opacity, 2, 2);
                for (int ray = 0; ray < 8; ray += 1) {
                    double stage = authoredStage(age, ray * 26L, 300L);
                    if (stage <= 0.0) continue;
                    double angle = ray * Math.PI * 0.25;
                    Vector3d point = origin.func_72441_c(Math.cos(angle) * stage * 2.25,
                            0.0, Math.sin(angle) * stage * 2.25);
                    renderTerrainComponent(vertices, matrix, effect.world, point,
                            side, direction, 0.72 * worldScale, 0.72 * worldScale,
                            authoredRegion(abilityId, stage), alpha(opacity * (0.76 - ray * 0.035)), 1, 1);
                }
                return true;
            }
            // Id 7: seven upright panels on an arc of about 223 degrees centred on the aim, 1.55
            // out, rising into place 38 ms apart.
            case 7 -> {
                for (int panel = 0; panel < 7; panel += 1) {
                    double stage = authoredStage(age, panel * 38L, 330L);
                    if (stage <= 0.0) continue;
                    double angle = -Math.PI * 0.62 + panel * Math.PI * 1.24 / 6.0;
                    Vector3d radial = direction.func_186678_a(Math.cos(angle))
                            .func_178787_e(side.func_186678_a(Math.sin(angle)));
                    Vector3d tangent = new Vector3d(-radial.field_72449_c, 0.0, radial.field_72450_a);
                    Vector3d point = origin.func_178787_e(radial.func_186678_a(1.55))
                            .func_72441_c(0.0, -0.26 + stage * 1.12, 0.0);
                    renderAbilityPlanePiece(vertices, matrix, point, tangent, up,
                            0.82 * worldScale, 1.56 * worldScale,
                            authoredRegion(abilityId, stage), 0.0, 0.0, 1.0, 1.0,
                            alpha(opacity * (0.62 + stage * 0.34)));
                }
                return true;
            }
            // Id 8: five sprites trailing behind the caster, opposite the aim, each farther back,
            // smaller and fainter than the one before.
            case 8 -> {
                for (int echo = 0; echo < 5; echo += 1) {
                    double stage = authoredStage(age, echo * 43L, 260L);
                    if (stage <= 0.0) continue;
                    Vector3d point = origin
                            .func_178788_d(direction.func_186678_a(0.35 + echo * 0.54 + stage * 0.35))
                            .func_178787_e(side.func_186678_a((echo - 2) * 0.07))
                            .func_72441_c(0.0, 0.88, 0.0);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            (1.08 - echo * 0.09) * worldScale,
                            (1.18 - echo * 0.08) * worldScale, (echo - 2) * 0.035,
                            authoredRegion(abilityId, stage), alpha(opacity * (1.0 - echo * 0.15)));
                }
                return true;
            }
            // Id 9: a ground patch and eight sprites thrown out to 2.05, arcing up by up to 0.42
            // at mid-flight.
            case 9 -> {
                renderTerrainComponent(vertices, matrix, effect.world, origin,
                        side, direction, 1.45 * worldScale, 1.45 * worldScale,
                        region, alpha(opacity * 0.66), 2, 2);
                for (int petal = 0; petal < 8; petal += 1) {
                    double stage = authoredStage(age, petal * 24L, 360L);
                    if (stage <= 0.0) continue;
                    double angle = petal * Math.PI * 0.25;
                    Vector3d point = origin.func_72441_c(Math.cos(angle) * stage * 2.05,
                            0.34 + Math.sin(stage * Math.PI) * 0.42,
                            Math.sin(angle) * stage * 2.05);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.72 * worldScale, 0.72 * worldScale, angle,
                            authoredRegion(abilityId, stage), alpha(opacity * (0.78 - petal * 0.035)));
                }
                return true;
            }
            // Id 10: four plates closing from 1.79 to 0.34 around the chest, the first pair coming
            // from above and the second pair from below.
            case 10 -> {
                Vector3d chest = origin.func_72441_c(0.0, 0.92, 0.0);
                for (int plate = 0; plate < 4; plate += 1) {
                    double stage = authoredStage(age, plate * 54L, 360L);
                    if (stage <= 0.0) continue;
                    double angle = plate * Math.PI * 0.5;
                    double radius = (1.0 - stage) * 1.45 + 0.34;
                    Vector3d point = chest.func_72441_c(Math.cos(angle) * radius,
                            (plate < 2 ? 0.28 : -0.28) * (1.0 - stage),
                            Math.sin(angle) * radius);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.76 * worldScale, 0.76 * worldScale, angle * 0.12,
                            authoredRegion(abilityId, stage), alpha(opacity * (0.62 + stage * 0.34)));
                }
                return true;
            }
            // Id 11: nine ground prints along the path, weaving by sin(step × 1.9) × 0.34, each
            // grounded separately and lifted 0.024.
            case 11 -> {
                for (int step = 0; step < 9; step += 1) {
                    double stage = authoredStage(age, step * 38L, 270L);
                    if (stage <= 0.0) continue;
                    double t = (step + 0.4) / 9.0;
                    Vector3d point = lerp(origin, destination, t)
                            .func_178787_e(side.func_186678_a(Math.sin(step * 1.9) * 0.34));
                    renderAbilityPlanePiece(vertices, matrix,
                            grounded(effect.world, point).func_72441_c(0.0, 0.024, 0.0),
                            side, direction, (0.82 + stage * 0.18) * worldScale,
                            0.72 * worldScale, authoredRegion(abilityId, stage),
                            0.0, 0.0, 1.0, 1.0, alpha(opacity * (0.45 + stage * 0.50)));
                }
                return true;
            }
            // Id 12: six slashes along the path at height 0.68. Each moves forward one sixth of
            // the path as its stage runs, so together they sweep from caster to target.
            case 12 -> {
                for (int slash = 0; slash < 6; slash += 1) {
                    double stage = authoredStage(age, slash * 32L, 210L);
                    if (stage <= 0.0) continue;
                    double t = Math.min(1.0, (slash + stage) / 6.0);
                    Vector3d point = lerp(origin, destination, t).func_72441_c(0.0, 0.68, 0.0);
                    renderAbilityPlanePiece(vertices, matrix, point, side, up,
                            (1.12 + stage * 0.42) * worldScale, 0.76 * worldScale,
                            authoredRegion(abilityId, stage), 0.0, 0.0, 1.0, 1.0,
                            alpha(opacity * (0.66 + stage * 0.30)));
                }
                return true;
            }
            // Id 13: two halves part sideways from 0.22 to 1.0 off the chest as appear rises,
            // while four small shards spread out to 1.35.
            case 13 -> {
                Vector3d chest = origin.func_72441_c(0.0, 0.92, 0.0);
                for (int half = -1; half <= 1; half += 2) {
                    Vector3d point = chest.func_178787_e(side.func_186678_a(half * (0.22 + appear * 0.78)));
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.94 * worldScale, 0.94 * worldScale, half * 0.18,
                            region, opacity);
                }
                for (int shard = 0; shard < 4; shard += 1) {
                    double angle = shard * Math.PI * 0.5 + 0.35;
                    Vector3d point = chest.func_72441_c(Math.cos(angle) * appear * 1.35,
                            Math.sin(angle * 2.0) * 0.42,
                            Math.sin(angle) * appear * 1.35);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.34 * worldScale, 0.34 * worldScale, angle, region,
                            alpha(opacity * 0.58));
                }
                return true;
            }
            // Id 14: a tall panel 0.72 ahead with two wings closing from 1.05 to 0.69 on either
            // side. Both wings share one stage that starts 65 ms in.
            case 14 -> {
                Vector3d front = origin.func_178787_e(direction.func_186678_a(0.72)).func_72441_c(0.0, 0.94, 0.0);
                renderAbilityPlanePiece(vertices, matrix, front, side, up,
                        1.08 * worldScale, 1.62 * worldScale, region, 0.0, 0.0, 1.0, 1.0, opacity);
                for (int wing = -1; wing <= 1; wing += 2) {
                    double stage = authoredStage(age, 65L, 230L);
                    Vector3d point = front.func_178787_e(side.func_186678_a(wing * (1.05 - stage * 0.36)));
                    renderAbilityPlanePiece(vertices, matrix, point, side, up,
                            0.72 * worldScale, 1.32 * worldScale,
                            authoredRegion(abilityId, stage), 0.0, 0.0, 1.0, 1.0, alpha(opacity * 0.76));
                }
                return true;
            }
            // Id 15: six sigils closing from 1.75 to 1.03 around a point 1.04 above the caster.
            case 15 -> {
                Vector3d center = origin.func_72441_c(0.0, 1.04, 0.0);
                for (int sigil = 0; sigil < 6; sigil += 1) {
                    double stage = authoredStage(age, sigil * 34L, 300L);
                    if (stage <= 0.0) continue;
                    double angle = sigil * Math.PI / 3.0;
                    double radius = 1.75 - stage * 0.72;
                    Vector3d point = center.func_72441_c(Math.cos(angle) * radius,
                            (sigil & 1) * 0.24, Math.sin(angle) * radius);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.62 * worldScale, 0.62 * worldScale, -angle * 0.08,
                            authoredRegion(abilityId, stage), alpha(opacity * (0.58 + stage * 0.38)));
                }
                return true;
            }
            // Id 16: a projectile with six trailing copies flies from 1.25 above the caster's raw
            // position to 0.28 above the grounded target over 290 ms. Once flight passes 0.76,
            // crossed planes mark the impact.
            case 16 -> {
                double flight = authoredStage(age, 0L, 290L);
                for (int trail = 0; trail < 7; trail += 1) {
                    // Each trailing copy is 0.095 of the flight behind the one before, and copies
                    // that have not launched yet are skipped.
                    double t = Math.max(0.0, flight - trail * 0.095);
                    if (t <= 0.0) continue;
                    Vector3d point = lerp(effect.from.func_72441_c(0.0, 1.25, 0.0),
                            destination.func_72441_c(0.0, 0.28, 0.0), t);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            (0.52 - trail * 0.035) * worldScale,
                            (0.52 - trail * 0.035) * worldScale, -0.12,
                            authoredRegion(abilityId, t), alpha(opacity * (1.0 - trail * 0.12)));
                }
                if (flight > 0.76) {
                    renderCrossedComponent(vertices, matrix, destination.func_72441_c(0.0, 0.54, 0.0),
                            direction, side, up, 0.76 * worldScale, 1.08 * worldScale,
                            authoredRegion(abilityId, flight), opacity);
                }
                return true;
            }
            // Id 17: four scouts circle the caster at one radian per 420 ms, with a mark 1.72
            // ahead along the aim.
            case 17 -> {
                Vector3d center = origin.func_72441_c(0.0, 1.12, 0.0);
                for (int scout = 0; scout < 4; scout += 1) {
                    double angle = scout * Math.PI * 0.5 + age / 420.0;
                    Vector3d point = center.func_72441_c(Math.cos(angle) * (1.0 + 0.22 * appear),
                            Math.sin(angle * 2.0) * 0.18,
                            Math.sin(angle) * (1.0 + 0.22 * appear));
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.54 * worldScale, 0.54 * worldScale, angle * 0.11,
                            region, alpha(opacity * 0.72));
                }
                Vector3d mark = center.func_178787_e(direction.func_186678_a(1.72));
                renderAbilityBillboard(vertices, matrix, camera, mark,
                        0.82 * worldScale, 0.82 * worldScale, 0.0, region, opacity);
                return true;
            }
            // Id 19: six shards close onto a mirror panel 0.62 ahead, and the panel fades in with
            // appear.
            case 19 -> {
                Vector3d mirror = origin.func_178787_e(direction.func_186678_a(0.62)).func_72441_c(0.0, 1.0, 0.0);
                for (int shard = 0; shard < 6; shard += 1) {
                    double stage = authoredStage(age, shard * 46L, 380L);
                    if (stage <= 0.0) continue;
                    double angle = shard * Math.PI / 3.0;
                    Vector3d point = mirror.func_178787_e(side.func_186678_a(Math.cos(angle) * (1.0 - stage) * 1.45))
                            .func_72441_c(0.0, Math.sin(angle) * (1.0 - stage) * 1.10, 0.0);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.48 * worldScale, 0.48 * worldScale, angle,
                            authoredRegion(abilityId, stage), alpha(opacity * (0.54 + stage * 0.40)));
                }
                renderAbilityPlanePiece(vertices, matrix, mirror, side, up,
                        1.28 * worldScale, 1.68 * worldScale, region, 0.0, 0.0,
                        1.0, 1.0, alpha(opacity * appear));
                return true;
            }
            // Id 20: four items rise and spread out from the caster over a ground patch.
            case 20 -> {
                Vector3d center = origin.func_72441_c(0.0, 0.55, 0.0);
                for (int item = 0; item < 4; item += 1) {
                    double stage = authoredStage(age, item * 55L, 330L);
                    if (stage <= 0.0) continue;
                    double angle = item * Math.PI * 0.5 + 0.42;
                    Vector3d point = center.func_72441_c(Math.cos(angle) * (0.45 + stage * 0.65),
                            stage * 0.38, Math.sin(angle) * (0.45 + stage * 0.65));
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.68 * worldScale, 0.68 * worldScale, angle * 0.08,
                            authoredRegion(abilityId, stage), alpha(opacity * (0.62 + stage * 0.34)));
                }
                renderTerrainComponent(vertices, matrix, effect.world, origin, side, direction,
                        1.38 * worldScale, 1.38 * worldScale, region, alpha(opacity * 0.52), 2, 2);
                return true;
            }
            // Id 22: seven gusts follow an arc from caster to target, 0.25 up at the ends and up
            // to 1.55 higher in the middle. After 230 ms a ground patch lands at the target.
            case 22 -> {
                for (int gust = 0; gust < 7; gust += 1) {
                    double stage = authoredStage(age, gust * 34L, 280L);
                    if (stage <= 0.0) continue;
                    double t = (gust + stage) / 7.0;
                    Vector3d point = lerp(effect.from, effect.to, Math.min(1.0, t))
                            .func_72441_c(0.0, 0.25 + Math.sin(Math.min(1.0, t) * Math.PI) * 1.55, 0.0);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.62 * worldScale, 0.62 * worldScale, t * 0.18,
                            authoredRegion(abilityId, stage), alpha(opacity * (0.48 + stage * 0.46)));
                }
                if (age > 230L) {
                    renderTerrainComponent(vertices, matrix, effect.world, destination,
                            side, direction, 1.48 * worldScale, 1.48 * worldScale,
                            region, alpha(opacity * 0.66), 2, 2);
                }
                return true;
            }
            // Id 26: crossed planes at both ends with six motes shuttling between them. Even motes
            // run from caster to target and odd ones run back, each offset by a sixth and wrapped
            // with % 1.0.
            case 26 -> {
                Vector3d a = origin.func_72441_c(0.0, 0.92, 0.0);
                Vector3d b = destination.func_72441_c(0.0, 0.92, 0.0);
                renderCrossedComponent(vertices, matrix, a, direction, side, up,
                        1.05 * worldScale, 1.56 * worldScale, region, opacity);
                renderCrossedComponent(vertices, matrix, b, direction, side, up,
                        1.05 * worldScale, 1.56 * worldScale, region, opacity);
                for (int mote = 0; mote < 6; mote += 1) {
                    double t = (appear + mote / 6.0) % 1.0;
                    Vector3d point = (mote & 1) == 0 ? lerp(a, b, t) : lerp(b, a, t);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.38 * worldScale, 0.38 * worldScale, mote * 0.2,
                            authoredRegion(abilityId, t), alpha(opacity * 0.62));
                }
                return true;
            }
            // Id 29: eight ground fragments close on the target from radius 1.97 to 0.22. Once
            // appear passes 0.55, a crossed marker rises above the target.
            case 29 -> {
                Vector3d center = destination;
                for (int shard = 0; shard < 8; shard += 1) {
                    double stage = authoredStage(age, shard * 32L, 300L);
                    if (stage <= 0.0) continue;
                    double angle = shard * Math.PI * 0.25;
                    double radius = (1.0 - stage) * 1.75 + 0.22;
                    Vector3d point = center.func_72441_c(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
                    renderTerrainComponent(vertices, matrix, effect.world, point,
                            side, direction, 0.46 * worldScale, 0.46 * worldScale,
                            authoredRegion(abilityId, stage), alpha(opacity * (0.52 + stage * 0.40)), 1, 1);
                }
                if (appear > 0.55) {
                    renderCrossedComponent(vertices, matrix, center.func_72441_c(0.0, 0.76, 0.0),
                            direction, side, up, 0.92 * worldScale, 1.48 * worldScale,
                            region, opacity);
                }
                return true;
            }
            // Id 31: six streaks chase the head from caster to target, each 0.11 of appear behind
            // the last. A three-panel wall stands at the target.
            case 31 -> {
                for (int streak = 0; streak < 6; streak += 1) {
                    double t = Math.max(0.0, Math.min(1.0, appear - streak * 0.11));
                    if (t <= 0.0) continue;
                    Vector3d point = lerp(origin, destination, t).func_72441_c(0.0, 0.92, 0.0);
                    renderAbilityPlanePiece(vertices, matrix, point, side, up,
                            (0.72 + t * 0.32) * worldScale, 1.18 * worldScale,
                            authoredRegion(abilityId, t), 0.0, 0.0, 1.0, 1.0,
                            alpha(opacity * (1.0 - streak * 0.13)));
                }
                for (int panel = -1; panel <= 1; panel += 1) {
                    Vector3d point = destination.func_178787_e(side.func_186678_a(panel * 0.68))
                            .func_72441_c(0.0, 0.86, 0.0);
                    renderAbilityPlanePiece(vertices, matrix, point, side, up,
                            0.78 * worldScale, 1.42 * worldScale, region, 0.0, 0.0,
                            1.0, 1.0, alpha(opacity * (0.82 - Math.abs(panel) * 0.12)));
                }
                return true;
            }
            // Id 32: three lanes of five shots. Lanes start 26 ms apart and shots 38 ms apart, and
            // the lanes narrow from 0.48 apart at the caster to 0.34 at the target.
            case 32 -> {
                for (int lane = -1; lane <= 1; lane += 1) {
                    for (int shot = 0; shot < 5; shot += 1) {
                        double t = authoredStage(age, shot * 38L + (lane + 1) * 26L, 310L);
                        if (t <= 0.0) continue;
                        Vector3d point = lerp(
                                effect.from.func_178787_e(side.func_186678_a(lane * 0.48)).func_72441_c(0.0, 1.15, 0.0),
                                effect.to.func_178787_e(side.func_186678_a(lane * 0.34)).func_72441_c(0.0, 0.78, 0.0), t);
                        renderAbilityBillboard(vertices, matrix, camera, point,
                                0.48 * worldScale, 0.48 * worldScale, lane * 0.08,
                                authoredRegion(abilityId, t), alpha(opacity * (0.62 + t * 0.32)));
                    }
                }
                return true;
            }
            // Id 34: a 3x3 ground circle with eight reagents circling at 1.28, turning one radian
            // per 720 ms.
            case 34 -> {
                Vector3d center = origin.func_72441_c(0.0, 0.42, 0.0);
                renderTerrainComponent(vertices, matrix, effect.world, origin,
                        side, direction, 2.15 * worldScale, 2.15 * worldScale,
                        region, alpha(opacity * 0.62), 3, 3);
                for (int reagent = 0; reagent < 8; reagent += 1) {
                    double angle = reagent * Math.PI * 0.25 + age / 720.0;
                    Vector3d point = center.func_72441_c(Math.cos(angle) * 1.28,
                            0.12 + (reagent & 1) * 0.22, Math.sin(angle) * 1.28);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.46 * worldScale, 0.46 * worldScale, -angle * 0.08,
                            region, alpha(opacity * 0.72));
                }
                return true;
            }
            // Id 35: nine flat planes along the raw path, lifted up to 0.20 extra at the middle of
            // the path.
            case 35 -> {
                for (int step = 0; step < 9; step += 1) {
                    double stage = authoredStage(age, step * 48L, 300L);
                    if (stage <= 0.0) continue;
                    double t = (step + 0.5) / 9.0;
                    Vector3d point = lerp(effect.from, effect.to, t)
                            .func_72441_c(0.0, 0.08 + Math.sin(t * Math.PI) * 0.20, 0.0);
                    renderAbilityPlanePiece(vertices, matrix, point, side, direction,
                            1.12 * worldScale, 0.72 * worldScale,
                            authoredRegion(abilityId, stage), 0.0, 0.0, 1.0, 1.0,
                            alpha(opacity * (0.48 + stage * 0.46)));
                }
                return true;
            }
            // Id 37: four drops fall onto the target from 2.80 down to 0.65, later drops starting
            // and ending lower. Six ground wedges spread out to 1.28 as appear rises.
            case 37 -> {
                for (int drop = 0; drop < 4; drop += 1) {
                    double stage = authoredStage(age, drop * 34L, 270L);
                    if (stage <= 0.0) continue;
                    Vector3d point = destination.func_72441_c(0.0, 2.80 - stage * 2.15 - drop * 0.28, 0.0);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            (0.88 - drop * 0.10) * worldScale,
                            (0.88 - drop * 0.10) * worldScale, 0.0,
                            authoredRegion(abilityId, stage), alpha(opacity * (1.0 - drop * 0.16)));
                }
                for (int wedge = 0; wedge < 6; wedge += 1) {
                    double angle = wedge * Math.PI / 3.0;
                    Vector3d point = destination.func_72441_c(Math.cos(angle) * appear * 1.28,
                            0.0, Math.sin(angle) * appear * 1.28);
                    renderTerrainComponent(vertices, matrix, effect.world, point,
                            side, direction, 0.62 * worldScale, 0.62 * worldScale,
                            region, alpha(opacity * 0.68), 1, 1);
                }
                return true;
            }
            // Id 39: six shards orbit above the target and close in from 1.45 to 0.77 as appear
            // rises, around crossed planes that grow with it.
            case 39 -> {
                Vector3d center = destination.func_72441_c(0.0, 1.02, 0.0);
                for (int shard = 0; shard < 6; shard += 1) {
                    double angle = shard * Math.PI / 3.0 + age / 510.0;
                    double radius = 1.45 - appear * 0.68;
                    Vector3d point = center.func_72441_c(Math.cos(angle) * radius,
                            Math.sin(angle * 2.0) * 0.34, Math.sin(angle) * radius);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.46 * worldScale, 0.46 * worldScale, angle,
                            region, alpha(opacity * 0.66));
                }
                renderCrossedComponent(vertices, matrix, center, direction, side, up,
                        (0.58 + appear * 0.62) * worldScale,
                        (1.18 + appear * 1.12) * worldScale, region, opacity);
                return true;
            }
            // Id 40: a head travels from caster to target over 390 ms, leaving eight links at
            // ninths of the path as it passes them.
            case 40 -> {
                double travel = authoredStage(age, 0L, 390L);
                Vector3d from = effect.from.func_72441_c(0.0, 1.05, 0.0);
                Vector3d to = effect.to.func_72441_c(0.0, 0.82, 0.0);
                Vector3d head = lerp(from, to, travel);
                renderAbilityBillboard(vertices, matrix, camera, head,
                        0.86 * worldScale, 0.86 * worldScale, -0.10,
                        authoredRegion(abilityId, travel), opacity);
                for (int link = 0; link < 8; link += 1) {
                    double t = (link + 1.0) / 9.0;
                    if (t > travel) continue;
                    Vector3d point = lerp(from, to, t);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.34 * worldScale, 0.34 * worldScale,
                            (link & 1) == 0 ? 0.14 : -0.14,
                            authoredRegion(abilityId, t), alpha(opacity * (0.48 + link * 0.05)));
                }
                return true;
            }
            // Id 42: eight cut sprites fan out around a point above the target with alternating
            // tilt, spreading sideways from 0.35 to 1.13.
            case 42 -> {
                Vector3d center = destination.func_72441_c(0.0, 0.92, 0.0);
                for (int cut = 0; cut < 8; cut += 1) {
                    double stage = authoredStage(age, cut * 42L, 250L);
                    if (stage <= 0.0) continue;
                    double angle = cut * Math.PI * 0.25 + ((cut & 1) == 0 ? 0.22 : -0.22);
                    Vector3d point = center.func_178787_e(side.func_186678_a(Math.cos(angle) * (0.35 + stage * 0.78)))
                            .func_72441_c(0.0, Math.sin(angle) * 0.78, 0.0);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            (0.72 + stage * 0.34) * worldScale,
                            (0.58 + stage * 0.24) * worldScale,
                            (cut & 1) == 0 ? 0.28 : -0.28,
                            authoredRegion(abilityId, stage), alpha(opacity * (0.56 + stage * 0.38)));
                }
                return true;
            }
            // Id 43: twelve upright panels ring the caster 30 degrees apart, on a radius growing
            // from 1.65 to 2.30, each starting 24 ms after the previous one.
            case 43 -> {
                double radius = 1.65 + appear * 0.65;
                for (int panel = 0; panel < 12; panel += 1) {
                    double stage = authoredStage(age, panel * 24L, 340L);
                    if (stage <= 0.0) continue;
                    double angle = panel * Math.PI / 6.0;
                    Vector3d radial = new Vector3d(Math.cos(angle), 0.0, Math.sin(angle));
                    Vector3d tangent = new Vector3d(-radial.field_72449_c, 0.0, radial.field_72450_a);
                    Vector3d point = origin.func_178787_e(radial.func_186678_a(radius))
                            .func_72441_c(0.0, 0.58 + stage * 0.32, 0.0);
                    renderAbilityPlanePiece(vertices, matrix, point, tangent, up,
                            0.62 * worldScale, 1.12 * worldScale,
                            authoredRegion(abilityId, stage), 0.0, 0.0, 1.0, 1.0,
                            alpha(opacity * (0.58 + stage * 0.36)));
                }
                return true;
            }
            // Id 44: six tall phantoms close in on the target from 1.72 to 0.90.
            case 44 -> {
                Vector3d center = destination.func_72441_c(0.0, 0.92, 0.0);
                for (int phantom = 0; phantom < 6; phantom += 1) {
                    double stage = authoredStage(age, phantom * 38L, 300L);
                    if (stage <= 0.0) continue;
                    double angle = phantom * Math.PI / 3.0 + 0.35;
                    double radius = 1.72 - stage * 0.82;
                    Vector3d point = center.func_72441_c(Math.cos(angle) * radius,
                            (phantom & 1) * 0.26, Math.sin(angle) * radius);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.74 * worldScale, 1.08 * worldScale,
                            (phantom & 1) == 0 ? 0.14 : -0.14,
                            authoredRegion(abilityId, stage), alpha(opacity * (0.52 + stage * 0.42)));
                }
                return true;
            }
            // Id 45 is shared. For TIME_RIFT the ring expands from 0.48 to 2.0 within the first 38
            // percent of the lifetime. For TIME_COLLAPSE it shrinks from 2.0 to 0.12 over the
            // whole life. An ABILITY_CAST grows until 52 percent of its life, then shrinks back
            // with the spin reversed.
            case 45 -> {
                Vector3d center = destination.func_72441_c(0.0, 1.02, 0.0);
                double lifetime = age / (double) Math.max(1L, effect.duration);
                double radius;
                double spin;
                if (effect.kind == TechniqueVfxKind.TIME_RIFT) {
                    radius = 0.48 + TechniqueVfxMath.easeOut(Math.min(1.0, lifetime * 2.6)) * 1.52;
                    spin = age / 430.0;
                } else if (effect.kind == TechniqueVfxKind.TIME_COLLAPSE) {
                    radius = 0.12 + (1.0 - TechniqueVfxMath.easeOut(Math.min(1.0, lifetime))) * 1.88;
                    spin = -age / 310.0;
                } else {
                    // Example: at lifetime 0.76, reverse = 1 - 0.24/0.48 = 0.5, so the radius is
                    // 0.48 + 0.76 = 1.24.
                    double reverse = lifetime < 0.52 ? lifetime / 0.52 : 1.0 - (lifetime - 0.52) / 0.48;
                    radius = 0.48 + Math.max(0.0, reverse) * 1.52;
                    spin = (lifetime < 0.52 ? 1.0 : -1.0) * age / 430.0;
                }
                for (int shard = 0; shard < 8; shard += 1) {
                    double angle = shard * Math.PI * 0.25 + spin;
                    Vector3d point = center.func_72441_c(Math.cos(angle) * radius,
                            Math.sin(angle * 2.0) * 0.42, Math.sin(angle) * radius);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.52 * worldScale, 0.52 * worldScale, angle * 0.16,
                            region, alpha(opacity * (0.54 + (shard & 1) * 0.13)));
                }
                return true;
            }
            // Id 46: seven wedges sweep toward the target 0.34 above the ground. After 250 ms a
            // fan of five planes stands at the target, tallest in the middle.
            case 46 -> {
                for (int wedge = 0; wedge < 7; wedge += 1) {
                    double stage = authoredStage(age, wedge * 34L, 300L);
                    if (stage <= 0.0) continue;
                    double t = (wedge + stage) / 7.0;
                    Vector3d point = lerp(origin, destination, Math.min(1.0, t)).func_72441_c(0.0, 0.34, 0.0);
                    renderAbilityPlanePiece(vertices, matrix, point, side, up,
                            (1.02 + stage * 0.36) * worldScale, 0.68 * worldScale,
                            authoredRegion(abilityId, stage), 0.0, 0.0, 1.0, 1.0,
                            alpha(opacity * (0.52 + stage * 0.42)));
                }
                if (age > 250L) {
                    for (int fan = -2; fan <= 2; fan += 1) {
                        Vector3d point = destination.func_178787_e(side.func_186678_a(fan * 0.42))
                                .func_72441_c(0.0, 0.52, 0.0);
                        renderAbilityPlanePiece(vertices, matrix, point, side, up,
                                0.72 * worldScale, (1.05 + 0.14 * (2 - Math.abs(fan))) * worldScale,
                                region, 0.0, 0.0, 1.0, 1.0,
                                alpha(opacity * (0.72 - Math.abs(fan) * 0.10)));
                    }
                }
                return true;
            }
            // Id 47: seven echoes chase the head from caster to target, and four parts converge on
            // the target from 0.82 away as appear rises.
            case 47 -> {
                for (int echo = 0; echo < 7; echo += 1) {
                    double t = Math.max(0.0, Math.min(1.0, appear - echo * 0.095));
                    if (t <= 0.0) continue;
                    Vector3d point = lerp(origin, destination, t).func_72441_c(0.0, 0.86, 0.0);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            (1.02 - echo * 0.075) * worldScale,
                            (1.18 - echo * 0.060) * worldScale,
                            (echo - 3) * 0.025, authoredRegion(abilityId, t),
                            alpha(opacity * (1.0 - echo * 0.12)));
                }
                for (int part = 0; part < 4; part += 1) {
                    double angle = part * Math.PI * 0.5;
                    Vector3d point = destination.func_178787_e(side.func_186678_a(Math.cos(angle) * (1.0 - appear) * 0.82))
                            .func_72441_c(0.0, 0.86 + Math.sin(angle) * (1.0 - appear) * 0.82, 0.0);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.54 * worldScale, 0.54 * worldScale, angle,
                            region, alpha(opacity * 0.72));
                }
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    /**
     * Aim direction in the horizontal plane. It is the caster-to-target offset when that is longer
     * than 0.01 blocks, otherwise the anchor entity's flattened look direction, and +Z as the last
     * fallback.
     */
    private static Vector3d authoredDirection(Effect effect)
    {
        Vector3d by_positions = new Vector3d(
            effect.to.field_72450_a - effect.from.field_72450_a,
            0.0D,
            effect.to.field_72449_c - effect.from.field_72449_c);

        // 0.0001 is a squared length, so the threshold is 0.01 blocks.
        if (by_positions.func_189985_c() > 0.0001D)
            return by_positions.func_72432_b();

        if (effect.anchorEntityId >= 0)
        {
            Entity looking = effect.world.func_73045_a(effect.anchorEntityId);

            if (looking != null)
            {
                Vector3d by_look = new Vector3d(looking.func_70040_Z().field_72450_a, 0.0D, looking.func_70040_Z().field_72449_c);

                if (by_look.func_189985_c() > 0.0001D)
                    return by_look.func_72432_b();
            }
        }

        return new Vector3d(0.0D, 0.0D, 1.0D);
    }

    /**
     * Eased progress of one piece. It stays 0 until age passes delay, then runs through easeOut
     * over duration, which is floored at 1 ms. With delay 72 and duration 270, age 207 feeds 0.5
     * to easeOut.
     */
    private static double authoredStage(long age, long delay, long duration)
    {
        if (age <= delay)
            return 0.0D;

        return TechniqueVfxMath.easeOut(Math.min(1.0D, (double) (age - delay) / Math.max(1L, duration)));
    }

    /**
     * Spreads a stage from 0 to 1 over frames 0 to 5. The factor 5.999 keeps stage 1 on frame 5,
     * and stage 0.5 gives floor(2.9995) = 2.
     */
    private static AtlasRegion authoredRegion(int abilityId, double stage)
    {
        int frame = Math.max(0, Math.min(5, (int)Math.floor(stage * 5.999D)));
        return abilityRegion(abilityId & 7, frame);
    }

    /**
     * Two planes through the same centre, one along first and one along second, both standing
     * upright on up. The second plane is drawn at 90 percent opacity.
     */
    private static void renderCrossedComponent(IVertexBuilder vertices,
        Matrix4f matrix,
        Vector3d center,
        Vector3d first,
        Vector3d second,
        Vector3d up,
        double width,
        double height,
        AtlasRegion region,
        int opacity)
    {
        renderAbilityPlanePiece(vertices, matrix, center, first, up, width, height, region, 0.0D, 0.0D, 1.0D, 1.0D, opacity);
        renderAbilityPlanePiece(vertices, matrix, center, second, up, width, height, region, 0.0D, 0.0D, 1.0D, 1.0D, alpha(opacity * 0.9D));
    }

    /**
     * Shared ability frame timing: frames 0 to 4 during the intro, 4 and 5 alternating every 220
     * ms while held, then 6 and 7 across the outro. Intro 300 at age 150 gives 2. Outro 200 with
     * 50 ms left gives exit 0.75 and frame 7; with 150 ms left it gives frame 6.
     */
    private static int abilityFrame(long age, long remaining, AbilityVfxAnimation.Profile profile)
    {
        if (age < profile.introMillis)
            return Math.min(4, (int)(age * 5L / Math.max(1L, profile.introMillis)));

        if (remaining < profile.outroMillis)
        {
            double exit = 1.0D - (double)remaining / Math.max(1L, profile.outroMillis);
            return Math.min(7, 6 + (int)(exit * 2.0D));
        }

        return 4 + (int)((age / 220L) & 1L);
    }

    /**
     * Cell of an 8x8 sheet, with frames across and the eight abilities down, inset 0.5/256 on each
     * side. Row 6, frame 3 spans u 0.377 to 0.498 and v 0.752 to 0.873.
     */
    private static AtlasRegion abilityRegion(int localAbility, int frame)
    {
        float insetU = 0.5F / 256.0F;
        float insetV = 0.5F / 256.0F;

        return new AtlasRegion(
            frame / 8.0F + insetU,
            localAbility / 8.0F + insetV,
            (frame + 1) / 8.0F - insetU,
            (localAbility + 1) / 8.0F - insetV);
    }

    /**
     * Ground mesh that starts at 90 percent of size and settles to full size as appear reaches 1.
     * renderAbilityGroundMesh then enlarges it by 1.65, so size 2 at appear 1 covers 3.3 blocks.
     */
    private static void renderGroundAbility(IVertexBuilder vertices,
        Matrix4f matrix,
        ClientWorld world,
        Vector3d center,
        double appear,
        double size,
        AtlasRegion region,
        int opacity,
        int subdivisions)
    {
        double introScale = 0.90D + appear * 0.10D;
        renderAbilityGroundMesh(vertices, matrix, world, center, size * introScale, region, opacity, subdivisions);
    }

    /**
     * Camera-facing sprite that unwinds profile.turns full turns as appear goes to 1, and settles
     * from 91 percent to full size.
     */
    private static void renderBillboardAbility(IVertexBuilder vertices,
        Matrix4f matrix,
        Vector3d camera,
        Vector3d center,
        AbilityVfxAnimation.Profile profile,
        double appear,
        double width,
        double height,
        AtlasRegion region,
        int opacity)
    {
        double direction = profile.reverse ? -1.0D : 1.0D;
        double rotation = direction * (1.0D - appear) * profile.turns * Math.PI * 2.0D;
        double settle = 0.91D + appear * 0.09D;

        width *= settle;
        height *= settle;
        renderAbilityBillboard(vertices, matrix, camera, center, width, height, rotation, region, opacity);
    }

    /**
     * Returns true for the seventeen ids listed and false for any other.
     */
    private static boolean groundAbility(int id)
    {
        switch (id)
        {
            case 0:
            case 1:
            case 3:
            case 6:
            case 7:
            case 9:
            case 15:
            case 23:
            case 30:
            case 34:
            case 37:
            case 38:
            case 39:
            case 41:
            case 43:
            case 45:
            case 46:
                return true;

            default:
                return false;
        }
    }

    /**
     * Ids whose sprites centre on the target rather than the caster in renderAbility2D's ASSEMBLE,
     * SPIRAL, DROP and RISE layouts and in its fallback layout.
     */
    private static boolean directionalAbility(int id)
    {
        switch (id)
        {
            case 5:
            case 8:
            case 11:
            case 12:
            case 13:
            case 16:
            case 22:
            case 24:
            case 26:
            case 31:
            case 32:
            case 35:
            case 36:
            case 40:
            case 42:
            case 44:
            case 47:
                return true;

            default:
                return false;
        }
    }

    /**
     * Draws one technique burst from a 4x4 tile atlas, driven by progress through the effect's
     * life and by the kind's tile.
     */
    private static void renderTechnique2D(IVertexBuilder vertices,
        Matrix4f matrix,
        Vector3d camera,
        Effect effect,
        double progress)
    {
        int tile = techniqueTile(effect.kind);
        int tileX = tile & 3;
        // Converts the tile index to a grid cell, four per row. Tile 9 gives column 1, row 2.
        int tileY = tile >> 2;
        double body = TechniqueVfxMath.envelope(progress, 0.06D, 0.22D);
        // Size pulse between 0.84 and 1.0, four cycles over the effect's life.
        double pulse = 0.92D + 0.08D * Math.sin(progress * Math.PI * 8.0D);
        int opacity = alpha(238.0D * body);
        // Elapsed milliseconds recovered from progress, for the kinds whose timing is set in
        // absolute time.
        double ageMillis = progress * effect.duration;

        switch (effect.kind)
        {
            case EXECUTION_CHAIN:
            {
                // The head reaches the target by 22 percent of progress.
                double travel = TechniqueVfxMath.easeOut(Math.min(1.0D, progress / 0.22D));
                Vector3d center = lerp(effect.from, effect.to, travel);
                renderAtlasBillboard(vertices, matrix, camera, center, 1.75D * pulse, 1.75D * pulse, -0.28D + progress * 0.7D,
                    tileX, tileY, opacity);

                // Three fainter echoes trail the head, each 0.13 of the path behind the last and
                // clamped at the start.
                for (int echo = 1; echo <= 3; ++echo)
                {
                    double echoTravel = Math.max(0.0D, travel - echo * 0.13D);

                    renderAtlasBillboard(vertices, matrix, camera, lerp(effect.from, effect.to, echoTravel), 1.45D - echo * 0.16D, 1.45D - echo * 0.16D,
                        -0.28D + progress * 0.7D, tileX, tileY, alpha(opacity * (0.34D / echo)));
                }

                return;
            }

            case BLOOD_PACT:
            {
                Vector3d center = grounded(effect.world, effect.from);
                // The pact settles over 520 ms, growing from 22 percent of 2.55 to full size.
                double arrival = TechniqueVfxMath.easeOut(Math.min(1.0D, ageMillis / 520.0D));
                double pactSize = 2.55D * (0.22D + arrival * 0.78D) * pulse;

                // While arrival is below 0.98, four shards converge on the caster from 1.6 blocks
                // out.
                if (arrival < 0.98D)
                {
                    for (int shard = 0; shard < 4; ++shard)
                    {
                        double angle = shard * Math.PI * 0.5D + (1.0D - arrival) * Math.PI;
                        Vector3d shardPoint = center.func_72441_c(Math.cos(angle) * (1.0D - arrival) * 1.6D, 0.0D,
                            Math.sin(angle) * (1.0D - arrival) * 1.6D);

                        renderGroundAtlasMesh(vertices, matrix, effect.world, shardPoint, pactSize * 0.46D,
                            tileX, tileY, alpha(opacity * 0.46D), 2);
                    }
                }

                renderGroundAtlasMesh(vertices, matrix, effect.world, center, pactSize, tileX, tileY, opacity, 3);
                return;
            }

            case EARTHSPLITTER:
            {
                // The crack reaches the target at 62 percent of progress, and three echoes trail
                // it, each 0.11 behind the last.
                double travel = TechniqueVfxMath.easeOut(Math.min(1.0D, progress / 0.62D));
                Vector3d center = grounded(effect.world, lerp(effect.from, effect.to, travel));
                renderGroundAtlasMesh(vertices, matrix, effect.world, center, 2.8D * pulse, tileX, tileY, opacity, 3);

                for (int echo = 1; echo <= 3; ++echo)
                {
                    double echoTravel = Math.max(0.0D, travel - echo * 0.11D);
                    Vector3d echoPoint = grounded(effect.world, lerp(effect.from, effect.to, echoTravel));
                    renderGroundAtlasMesh(vertices, matrix, effect.world, echoPoint, 2.45D - echo * 0.25D,
                        tileX, tileY, alpha(opacity * (0.32D / echo)), 2);
                }

                return;
            }

            case TIME_RIFT:
            case TIME_COLLAPSE:
            {
                Vector3d center = grounded(effect.world, effect.from);
                double size = effect.kind == TechniqueVfxKind.TIME_RIFT ? Math.max(3.5D, Math.min(7.0D, effect.scale * 1.08D)) : 3.2D;
                double arrival = TechniqueVfxMath.easeOut(Math.min(1.0D, ageMillis / 620.0D));

                // TIME_COLLAPSE starts at 1.45 times its size and shrinks to 0.10 of it. TIME_RIFT
                // grows from 18 percent to full, with its size set by 1.08 × scale held to 3.5..7.
                if (effect.kind == TechniqueVfxKind.TIME_COLLAPSE)
                    size *= Math.max(0.10D, 1.45D - arrival * 1.35D);
                else
                    size *= 0.18D + arrival * 0.82D;

                renderGroundAtlasMesh(vertices, matrix, effect.world, center, size * pulse, tileX, tileY, opacity, 4);

                // A fading outer copy shows during TIME_RIFT's first 900 ms.
                if (effect.kind == TechniqueVfxKind.TIME_RIFT && ageMillis < 900.0D)
                {
                    renderGroundAtlasMesh(vertices, matrix, effect.world, center, size * (1.30D + (1.0D - arrival) * 0.45D),
                        tileX, tileY, alpha(opacity * (1.0D - arrival) * 0.48D), 3);
                }

                return;
            }

            case SIEGE_IMPACT:
            {
                double impact = TechniqueVfxMath.easeOut(Math.min(1.0D, ageMillis / 260.0D));
                // The sprite falls from 2.75 to 0.35 above the caster over 260 ms. The ground mark
                // appears once impact passes 0.70, widening and fading.
                Vector3d center = effect.from.func_72441_c(0.0D, 0.35D + (1.0D - impact) * 2.4D, 0.0D);

                renderAtlasBillboard(vertices, matrix, camera, center, 2.35D * pulse, 2.35D * pulse, 0.0D,
                    tileX, tileY, opacity);

                if (impact > 0.70D)
                {
                    renderGroundAtlasMesh(vertices, matrix, effect.world, grounded(effect.world, effect.from),
                        2.1D + (impact - 0.70D) * 3.2D, tileX, tileY, alpha(opacity * (1.0D - impact) * 1.8D), 3);
                }

                return;
            }

            case RETRIBUTION:
            {
                // The sprite rises from 0.35 to 1.0 above the caster over 420 ms.
                double arrival = TechniqueVfxMath.easeOut(Math.min(1.0D, ageMillis / 420.0D));
                Vector3d center = effect.from.func_72441_c(0.0D, 0.35D + arrival * 0.65D, 0.0D);

                renderAtlasBillboard(vertices, matrix, camera, center, 2.6D * pulse, 2.6D * pulse, 0.0D,
                    tileX, tileY, opacity);

                // Two larger echoes fade as arrival completes. They are 20 and 40 percent wider,
                // plus up to 32 percent more early on.
                for (int echo = 1; echo <= 2; ++echo)
                {
                    renderAtlasBillboard(vertices, matrix, camera, center, 2.6D * (1.0D + echo * 0.20D + (1.0D - arrival) * 0.32D),
                        2.6D * (1.0D + echo * 0.20D + (1.0D - arrival) * 0.32D), 0.0D, tileX, tileY,
                        alpha(opacity * (1.0D - arrival) * 0.36D / echo));
                }

                return;
            }

            default:
            {
                // Other kinds: a sprite 0.82 above the caster whose tilt swings from -0.09 to 0.09
                // over the life.
                Vector3d center = effect.from.func_72441_c(0.0D, 0.82D, 0.0D);
                renderAtlasBillboard(vertices, matrix, camera, center, 1.65D * pulse, 1.65D * pulse,
                    (progress - 0.5D) * 0.18D, tileX, tileY, opacity);
                return;
            }
        }
    }

    /**
     * Tile of each technique kind in the 4x4 atlas. Unlisted kinds use tile 15, the bottom-right
     * cell.
     */
    private static int techniqueTile(TechniqueVfxKind kind)
    {
        switch (kind)
        {
            case EXECUTION_CHAIN:      return 0;
            case BLOOD_PACT:           return 1;
            case EARTHSPLITTER:        return 2;
            case TIME_RIFT:            return 3;
            case TIME_COLLAPSE:        return 4;
            case SIEGE_IMPACT:         return 5;
            case RETRIBUTION:          return 6;
            case MARTIAL_SPARK:        return 7;
            case GUARD_SURGE:          return 8;
            case HUNTER_SPARK:         return 9;
            case ARCANE_SPARK:         return 10;
            case FORGE_SPARK:          return 11;
            case WIND_SPARK:           return 12;
            default:
                return 15;
        }
    }

    /**
     * Drops a point onto the top of the first block with a non-empty shape, scanning from the
     * block containing it down to 8 blocks below, and never below y 1. A point at y 65.3 above a
     * full block at y 64 lands at 65.01. The containing block is checked first, so a point inside
     * a solid block is lifted onto its top. If nothing is found, the point is returned unchanged.
     */
    private static Vector3d grounded(ClientWorld world, Vector3d point)
    {
        BlockPos.Mutable cursor = new BlockPos.Mutable(
            (int)Math.floor(point.field_72450_a),
            (int)Math.floor(point.field_72448_b),
            (int)Math.floor(point.field_72449_c));
        int minimum = Math.max(1, cursor.func_177956_o() - 8);

        for (int y = cursor.func_177956_o(); y >= minimum; --y)
        {
            cursor.func_185336_p(y);
            VoxelShape shape = world.func_180495_p(cursor).func_196952_d(world, cursor);

            if (!shape.func_197766_b())
            {
                return new Vector3d(point.field_72450_a, y + shape.func_197758_c(Direction.Axis.Y) + 0.01D, point.field_72449_c);
            }
        }

        return point;
    }

    /**
     * Ground mesh of segments × segments cells, held to 1..6, whose four corners are grounded
     * separately so the mesh drapes over terrain. UVs cover one tile of a 4x4 atlas, inset 0.008
     * of a tile at the edges. Tile column 1 with 3 segments gives u 0.252 to 0.334 for the first
     * column.
     */
    private static void renderGroundAtlasMesh(IVertexBuilder vertices,
        Matrix4f matrix,
        ClientWorld world,
        Vector3d center,
        double size,
        int tileX,
        int tileY,
        int alpha,
        int subdivisions)
    {
        if (alpha <= 0)
        {
            return;
        }

        int segments = Math.max(1, Math.min(6, subdivisions));
        float inset = 0.008F;

        for (int z = 0; z < segments; ++z)
        {
            for (int x = 0; x < segments; ++x)
            {
                double x0 = center.field_72450_a - size * 0.5D + size * x / segments;
                double x1 = center.field_72450_a - size * 0.5D + size * (x + 1) / segments;
                double z0 = center.field_72449_c - size * 0.5D + size * z / segments;
                double z1 = center.field_72449_c - size * 0.5D + size * (z + 1) / segments;
                // Corners are grounded from the centre's height, each on its own, then lifted
                // 0.025 so the mesh sits just above the surface.
                double y00 = grounded(world, new Vector3d(x0, center.field_72448_b, z0)).field_72448_b + 0.025D;
                double y01 = grounded(world, new Vector3d(x0, center.field_72448_b, z1)).field_72448_b + 0.025D;
                double y11 = grounded(world, new Vector3d(x1, center.field_72448_b, z1)).field_72448_b + 0.025D;
                double y10 = grounded(world, new Vector3d(x1, center.field_72448_b, z0)).field_72448_b + 0.025D;
                float u0 = (tileX + inset + (1.0F - inset * 2.0F) * x / segments) * 0.25F;
                float u1 = (tileX + inset + (1.0F - inset * 2.0F) * (x + 1) / segments) * 0.25F;
                float v0 = (tileY + inset + (1.0F - inset * 2.0F) * z / segments) * 0.25F;
                float v1 = (tileY + inset + (1.0F - inset * 2.0F) * (z + 1) / segments) * 0.25F;

                atlasVertex(vertices, matrix, new Vector3d(x0, y00, z0), u0, v0, alpha);
                atlasVertex(vertices, matrix, new Vector3d(x0, y01, z1), u0, v1, alpha);
                atlasVertex(vertices, matrix, new Vector3d(x1, y11, z1), u1, v1, alpha);
                atlasVertex(vertices, matrix, new Vector3d(x1, y10, z0), u1, v0, alpha);
            }
        }
    }

    /**
     * Like renderGroundAtlasMesh, but the size is enlarged 1.65 times and the UVs come from an
     * AtlasRegion instead of a tile index.
     */
    private static void renderAbilityGroundMesh(IVertexBuilder vertices,
        Matrix4f matrix,
        ClientWorld world,
        Vector3d center,
        double size,
        AtlasRegion region,
        int alpha,
        int subdivisions)
    {
        if (alpha <= 0)
        {
            return;
        }

        /* Ability ground meshes are drawn larger than the requested size. */
        size *= 1.65D;

        int segments = Math.max(1, Math.min(6, subdivisions));

        for (int z = 0; z < segments; ++z)
        {
            for (int x = 0; x < segments; ++x)
            {
                double x0 = center.field_72450_a - size * 0.5D + size * x / segments;
                double x1 = center.field_72450_a - size * 0.5D + size * (x + 1) / segments;
                double z0 = center.field_72449_c - size * 0.5D + size * z / segments;
                double z1 = center.field_72449_c - size * 0.5D + size * (z + 1) / segments;
                double y00 = grounded(world, new Vector3d(x0, center.field_72448_b, z0)).field_72448_b + 0.025D;
                double y01 = grounded(world, new Vector3d(x0, center.field_72448_b, z1)).field_72448_b + 0.025D;
                double y11 = grounded(world, new Vector3d(x1, center.field_72448_b, z1)).field_72448_b + 0.025D;
                double y10 = grounded(world, new Vector3d(x1, center.field_72448_b, z0)).field_72448_b + 0.025D;
                float u0 = region.u((double)x / segments);
                float u1 = region.u((double)(x + 1) / segments);
                float v0 = region.v((double)z / segments);
                float v1 = region.v((double)(z + 1) / segments);

                atlasVertex(vertices, matrix, new Vector3d(x0, y00, z0), u0, v0, alpha);
                atlasVertex(vertices, matrix, new Vector3d(x0, y01, z1), u0, v1, alpha);
                atlasVertex(vertices, matrix, new Vector3d(x1, y11, z1), u1, v1, alpha);
                atlasVertex(vertices, matrix, new Vector3d(x1, y10, z0), u1, v0, alpha);
            }
        }
    }

    /**
     * Linear interpolation. progress is not clamped, so values outside 0..1 extend past the
     * endpoints.
     */
    private static Vector3d lerp(Vector3d from, Vector3d to, double progress)
    {
        return from.func_178787_e(to.func_178788_d(from).func_186678_a(progress));
    }

    /**
     * Gate that the passes run before drawing an effect. The effect must have started, not have
     * expired, be in the given world, and have its midpoint within 72 blocks. As a side effect
     * this sets renderStride: 1 within 16 blocks, 2 within 32 and 4 beyond. Callers must draw
     * right after, before preparing another effect.
     */
    private static boolean prepare(Effect effect, ClientWorld world, Vector3d camera, long now)
    {
        long age = now - effect.created;

        if (age < 0L || age >= effect.duration || effect.world != world)
            return false;

        double distanceSquared = camera.func_72436_e(effect.center);

        if (distanceSquared > 5184.0D)
            return false;

        renderStride = distanceSquared > 1024.0D ? 4 : distanceSquared > 256.0D ? 2 : 1;
        return true;
    }

    /**
     * Generic pass for one kind and a given render type, with the same lazy buffer as the other
     * passes. EXECUTION_CHAIN goes to renderExecutionTextures. Every other kind goes to
     * renderBloodTextures, which also receives the age in seconds.
     */
    private static void renderTexturePass(IRenderTypeBuffer.Impl buffers,
        RenderType type,
        TechniqueVfxKind kind,
        Matrix4f matrix,
        Vector3d camera,
        ClientWorld world,
        long now)
    {
        IVertexBuilder vertices = null;

        for (Effect effect : EFFECTS)
        {
            if (effect.kind != kind || !prepare(effect, world, camera, now))
                continue;

            if (vertices == null)
                vertices = buffers.getBuffer(type);

            double progress = TechniqueVfxMath.progress(now - effect.created, effect.duration);

            if (kind == TechniqueVfxKind.EXECUTION_CHAIN)
            {
                renderExecutionTextures(vertices, matrix, camera, effect, progress);
            }
            else
            {
                renderBloodTextures(vertices, matrix, camera, effect, progress, (now - effect.created) / 1000.0D);
            }
        }

        if (vertices != null)
            buffers.func_228462_a_(type);
    }

    /**
     * Blood pact aura pass. It binds BLOOD_ATLAS and draws only the rotating bands of
     * renderBloodTextureAlpha.
     */
    private static void renderBloodTextureAlphaPass(
            IRenderTypeBuffer.Impl buffers, Matrix4f matrix,
            Vector3d camera, ClientWorld world, long now) {
        RenderType type = WorldVfxRenderType.texturedAlpha(BLOOD_ATLAS);
        IVertexBuilder vertices = null;
        for (Effect effect : EFFECTS) {
            if (effect.kind != TechniqueVfxKind.BLOOD_PACT
                    || !prepare(effect, world, camera, now)) {
                continue;
            }
            // The buffer is only requested once a blood pact effect is actually drawn.
            if (vertices == null) {
                vertices = buffers.getBuffer(type);
            }
            renderBloodTextureAlpha(vertices, matrix, effect,
                    TechniqueVfxMath.progress(
                            now - effect.created, effect.duration),
                    (now - effect.created) / 1000.0D);
        }
        if (vertices != null) {
            buffers.func_228462_a_(type);
        }
    }

    /**
     * Dispatches the untextured colour-vertex layer by kind. The six school kinds share
     * renderSchoolBurst, each with its own colour and a school index from 0 to 5.
     */
    private static void renderGlow(
            IVertexBuilder vertices, Matrix4f matrix,
            Vector3d camera, Effect effect, double progress,
            double seconds) {
        switch (effect.kind) {
        case EXECUTION_CHAIN:
            renderExecutionGlow(
                    vertices, matrix, camera, effect, progress);
            break;
        case BLOOD_PACT:
            renderBloodGlow(vertices, matrix, camera, effect,
                    progress, seconds);
            break;
        case AEGIS_DOME:
            renderAegis(vertices, matrix, camera, effect,
                    progress, seconds);
            break;
        case EARTHSPLITTER:
            renderEarthsplitter(vertices, matrix, camera,
                    effect, progress);
            break;
        case TIME_RIFT:
            renderTimeRift(vertices, matrix, camera, effect,
                    progress, seconds);
            break;
        case TIME_COLLAPSE:
            renderTimeCollapse(vertices, matrix, camera, effect,
                    progress);
            break;
        case SIEGE_IMPACT:
            renderSiege(vertices, matrix, camera, effect, progress);
            break;
        case RETRIBUTION:
            renderRetribution(vertices, matrix, camera, effect,
                    progress);
            break;
        case MARTIAL_SPARK:
            renderSchoolBurst(vertices, matrix, camera, effect,
                    progress, 255, 142, 38, 0);
            break;
        case GUARD_SURGE:
            renderSchoolBurst(vertices, matrix, camera, effect,
                    progress, 105, 190, 255, 1);
            break;
        case HUNTER_SPARK:
            renderSchoolBurst(vertices, matrix, camera, effect,
                    progress, 112, 224, 128, 2);
            break;
        case ARCANE_SPARK:
            renderSchoolBurst(vertices, matrix, camera, effect,
                    progress, 178, 88, 255, 3);
            break;
        case FORGE_SPARK:
            renderSchoolBurst(vertices, matrix, camera, effect,
                    progress, 255, 176, 66, 4);
            break;
        case WIND_SPARK:
            renderSchoolBurst(vertices, matrix, camera, effect,
                    progress, 104, 231, 239, 5);
            break;
        default:
            break;
        }
    }

    /**
     * Dispatches the dark underlay layer. Only EXECUTION_CHAIN and BLOOD_PACT have one.
     */
    private static void renderAlpha(
            IVertexBuilder vertices, Matrix4f matrix,
            Vector3d camera, Effect effect, double progress,
            double seconds) {
        switch (effect.kind) {
        case EXECUTION_CHAIN:
            renderExecutionAlpha(vertices, matrix, effect, progress);
            break;
        case BLOOD_PACT:
            renderBloodAlpha(vertices, matrix, camera, effect,
                    progress, seconds);
            break;
        default:
            break;
        }
    }

    /**
     * Colour for an ABILITY_CAST accent comes from the variant's pattern: baseStyle modulo 6 picks
     * one of the six palette entries.
     */
    private static void renderAbilityWorld(
            IVertexBuilder vertices, Matrix4f matrix,
            Vector3d camera, Effect effect, long ageMillis,
            double seconds) {
        AbilityWorldVfxPattern pattern =
                AbilityWorldVfxPattern.byId(effect.visualVariant);
        int[][] palettes = {
                {255, 128, 36}, {126, 204, 255},
                {105, 225, 116}, {184, 91, 255},
                {255, 181, 61}, {92, 229, 238}};
        int[] color = palettes[
                pattern.baseStyle % palettes.length];
        renderAbilityAccent(vertices, matrix, camera, effect,
                pattern, ageMillis, seconds,
                color[0], color[1], color[2]);
    }

    // Draws the pattern-specific accent shapes of an ability burst.
    private static void renderAbilityAccent(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera,
            Effect effect, AbilityWorldVfxPattern pattern, long ageMs, double time,
            int red, int green, int blue) {
        // body, reveal and action are AbilityVfxTimeline curves for this pattern and age. In the
        // cases below, body scales opacity, reveal drives growth and action drives motion.
        double body = AbilityVfxTimeline.body(pattern, ageMs, effect.duration);
        double reveal = AbilityVfxTimeline.reveal(pattern, ageMs);
        double action = AbilityVfxTimeline.action(pattern, ageMs);
        // strong and soft are the two shared opacity levels, 235 and 125 scaled by body.
        int strong = alpha(235.0 * body);
        int soft = alpha(125.0 * body);
        Vector3d forward = normalized(effect.to.func_178788_d(effect.from), new Vector3d(0.0, 0.0, 1.0));
        Vector3d side = normalized(new Vector3d(-forward.field_72449_c, 0.0, forward.field_72450_a),
                new Vector3d(1.0, 0.0, 0.0));
        Vector3d ground = grounded(effect.world, effect.from).func_72441_c(0.0, 0.04, 0.0);
        Vector3d center = effect.from.func_72441_c(0.0, 0.95, 0.0);
        Vector3d up = new Vector3d(0.0, 1.0, 0.0);
        // Shared growing radius: 0.25 at reveal 0 and 1.60 at reveal 1.
        double radius = 0.25 + reveal * 1.35;
        switch (pattern) {
        // BATTLE_CRY: three arcs spanning ±0.85 radians ahead of the chest, each 0.18 farther
        // forward and 45 fainter than the last, plus pixels 1.1 ahead.
        case BATTLE_CRY:
            for (int shell = 0; shell < 3; shell++) {
                Vector3d arcCenter = center.func_178787_e(forward.func_186678_a(0.32 + shell * 0.18));
                renderPlaneArc(vertices, matrix, camera, arcCenter, side, up, 0.34 + reveal
                        * (0.32 + shell * 0.16), -0.85, 0.85, 0.035, red, green, blue,
                        alpha((230 - shell * 45) * body));
            }
            renderPixelConstellation(vertices, matrix, camera, effect, center.func_178787_e(forward
                    .func_186678_a(1.10)), action, 9, 0.90, red, green, blue, body);
            break;
        // HOLD_THE_LINE: a centre shield and two side shields. The side shields slide in from 1.63
        // out to 0.78 and rise 0.26 into place as visible reaches 1, lagging the centre by 0.18.
        case HOLD_THE_LINE:
            for (int wing = -1; wing <= 1; wing++) {
                double visible = Math.max(0.0, Math.min(1.0, reveal * 1.22 - Math.abs(wing) * 0.18));
                Vector3d wingCenter = center.func_178787_e(side.func_186678_a(wing
                        * (0.78 + (1.0 - visible) * 0.85))).func_72441_c(0.0, (visible - 1.0) * 0.26, 0.0);
                renderShieldOutline(vertices, matrix, camera, wingCenter, side, 0.38, 0.72, red,
                        green, blue, alpha((220 - Math.abs(wing) * 35) * body), visible);
            }
            break;
        // ARROW_RAIN: a ring, a red cross and a burst of pixels, all 1.0 above the target.
        case ARROW_RAIN:
            Vector3d target = effect.to.func_72441_c(0.0, 1.0, 0.0);
            renderPlaneArc(vertices, matrix, camera, target, side, up, radius * 0.62, 0.0,
                    Math.PI * 2.0, 0.035, red, green, blue, strong);
            renderCross(vertices, matrix, camera, target, side, up, radius * 0.82, 0.035, 0xFF,
                    0x49, 0x38, strong);
            renderPixelConstellation(vertices, matrix, camera, effect, target, action, 6, 0.75,
                    0xFF, 0x55, 0x34, body);
            break;
        // ARCANE_FOCUS: two broken orbits turning opposite ways, with pixels given 1 - action as
        // progress, so they fall inward as action rises.
        case ARCANE_FOCUS:
            renderBrokenOrbit(vertices, matrix, camera, center, time * 2.2, 0.45 + reveal * 0.32,
                    0.035, red, green, blue, strong, effect.seed);
            renderBrokenOrbit(vertices, matrix, camera, center, -time * 1.7, 0.78 + reveal * 0.18,
                    0.025, 0x70, 0xE0, 0xFF, soft, effect.seed + 11L);
            renderPixelConstellation(vertices, matrix, camera, effect, center, 1.0 - action, 12,
                    1.25, red, green, blue, body);
            break;
        // FIELD_REPAIR: a hammer swings down onto an anvil point 0.65 ahead of the grounded
        // caster, followed by sparks of pixels.
        case FIELD_REPAIR:
            Vector3d anvil = ground.func_178787_e(forward.func_186678_a(0.65));
            // The hammer head starts 0.90 to the side and 1.83 above the anvil, and ends 0.12
            // aside and 0.38 up as action reaches 1.
            double hammer = Math.sin(Math.min(1.0, action) * Math.PI * 0.5);
            Vector3d hammerStart = anvil.func_178787_e(side.func_186678_a(-0.78 * (1.0 - hammer)
                    - 0.12)).func_72441_c(0.0, 1.45 * (1.0 - hammer) + 0.38, 0.0);
            renderRibbon(vertices, matrix, camera, hammerStart, anvil.func_72441_c(0.0, 0.15, 0.0),
                    0.07, red, green, blue, strong);
            renderRibbon(vertices, matrix, camera, hammerStart.func_178787_e(side.func_186678_a(-0.22)),
                    hammerStart.func_178787_e(side.func_186678_a(0.22)), 0.11, 0xFF, 0xE5, 0x9A, strong);
            renderPixelConstellation(vertices, matrix, camera, effect, anvil, action, 14, 1.05,
                    0xFF, 0xC4, 0x48, body);
            break;
        // FORCED_MARCH: six step plates along the path, appearing with action.
        case FORCED_MARCH:
            renderSteppingTrail(vertices, matrix, camera, effect, forward, side, action, 6, 0.72,
                    red, green, blue, body);
            break;
        // WAR_STOMP: a ring and ten shards spreading together from 0.18 to 1.80 as action rises,
        // every third shard 25 percent taller.
        case WAR_STOMP:
            renderRing(vertices, matrix, ground, 0.18 + action * 1.62, 0.075, red, green, blue, strong);
            for (int crack = 0; crack < 10; crack++) {
                double angle = crack * Math.PI * 0.20;
                Vector3d cracked = ground.func_72441_c(Math.cos(angle) * (0.18 + action * 1.62), 0.0,
                        Math.sin(angle) * (0.18 + action * 1.62));
                renderShard(vertices, matrix, camera, cracked, (0.16 + action * 0.65)
                        * (crack % 3 == 0 ? 1.25 : 1.0), 0.065, red, green, blue,
                        alpha((220 - crack * 6) * body));
            }
            break;
        // LAST_STAND: a shield rising 0.8 into place while it traces, a pale vertical line from
        // the ground, and a ground ring.
        case LAST_STAND:
            renderShieldOutline(vertices, matrix, camera, center.func_72441_c(0.0, (reveal - 1.0)
                    * 0.80, 0.0), side, 0.68, 1.05, red, green, blue, strong, reveal);
            renderRibbon(vertices, matrix, camera, ground, center.func_72441_c(0.0, 1.10, 0.0),
                    0.055, 0xFF, 0xF5, 0xCF, soft);
            renderRing(vertices, matrix, ground, 0.45 + reveal * 0.65, 0.055, red, green, blue, soft);
            break;
        // DISENGAGE: four streaks start at steps along the aim and point back behind the caster,
        // growing from 0.70 to 1.90 long.
        case DISENGAGE:
            for (int burst = 0; burst < 4; burst++) {
                Vector3d origin = center.func_178787_e(forward.func_186678_a(burst * 0.34));
                Vector3d tip = origin.func_178788_d(forward.func_186678_a(0.70 + reveal * 1.20))
                        .func_178787_e(side.func_186678_a((burst - 1.5) * 0.08));
                renderRibbon(vertices, matrix, camera, origin, tip,
                        0.025 + burst * 0.006, red, green, blue, alpha((205 - burst * 32) * body));
            }
            break;
        // ARCANE_NOVA: a ground ring at 1.6 times the radius and twelve rays out from the chest,
        // with the ray tips set up or down by up to 0.25.
        case ARCANE_NOVA:
            renderRing(vertices, matrix, ground, radius * 1.60, 0.055, red, green, blue, strong);
            for (int ray = 0; ray < 12; ray++) {
                double angle = ray * Math.PI / 6.0;
                Vector3d inner = center.func_72441_c(Math.cos(angle) * 0.18, 0.0, Math.sin(angle) * 0.18);
                Vector3d outer = center.func_72441_c(Math.cos(angle) * radius, Math.sin(angle * 2.0)
                        * 0.25, Math.sin(angle) * radius);
                renderRibbon(vertices, matrix, camera, inner, outer, 0.025, red, green, blue, soft);
            }
            break;
        // ARMOR_PATCH: four plates close in from 1.25 as reveal rises, turning slowly with time,
        // while the shield outline traces with action.
        case ARMOR_PATCH:
            for (int plate = 0; plate < 4; plate++) {
                double angle = plate * Math.PI * 0.5 + time * 0.30;
                Vector3d from = center.func_72441_c(Math.cos(angle) * (1.0 - reveal) * 1.25,
                        plate < 2 ? 0.35 : -0.35, Math.sin(angle) * (1.0 - reveal) * 1.25);
                renderShard(vertices, matrix, camera, from, 0.32, 0.14, red, green, blue,
                        alpha((180 + plate * 12) * body));
            }
            renderShieldOutline(vertices, matrix, camera, center, side, 0.42, 0.72, 0xF5, 0xF9,
                    0xEF, soft, action);
            break;
        // TRAILBLAZER: eight step plates plus a broken orbit 2.8 ahead of the chest.
        case TRAILBLAZER:
            renderSteppingTrail(vertices, matrix, camera, effect, forward, side, action, 8, 0.62,
                    red, green, blue, body);
            renderBrokenOrbit(vertices, matrix, camera, center.func_178787_e(forward.func_186678_a(2.8)),
                    time, 0.38, 0.025, red, green, blue, strong, effect.seed);
            break;
        // ASSAULT_LUNGE: three streaks stretch from the caster toward the target as action goes
        // from 0 to 1, the outer ones thinner and fainter.
        case ASSAULT_LUNGE:
            for (int streak = -1; streak <= 1; streak++) {
                Vector3d start = effect.from.func_178787_e(side.func_186678_a(streak * 0.16))
                        .func_72441_c(0.0, 0.55, 0.0);
                Vector3d end = lerp(effect.from, effect.to, action)
                        .func_178787_e(side.func_186678_a(streak * 0.08)).func_72441_c(0.0, 0.72, 0.0);
                renderRibbon(vertices, matrix, camera, start, end, 0.04 - Math.abs(streak) * 0.008,
                        red, green, blue, alpha((240 - Math.abs(streak) * 58) * body));
            }
            break;
        // BREAK_CHAINS: two links pulled apart sideways to 0.62 on either side as reveal rises,
        // with pixels bursting from the centre.
        case BREAK_CHAINS:
            renderChainLink(vertices, matrix, center.func_178787_e(side.func_186678_a(-0.62 * reveal)),
                    forward, up, 0.28, 0.17, 0.035, red, green, blue, strong);
            renderChainLink(vertices, matrix, center.func_178787_e(side.func_186678_a(0.62 * reveal)),
                    forward, up, 0.28, 0.17, 0.035, red, green, blue, strong);
            renderPixelConstellation(vertices, matrix, camera, effect, center, action, 16, 1.35,
                    0xFF, 0xEB, 0xAE, body);
            break;
        // PERFECT_GUARD: a shield 0.35 ahead, a red-orange line from 0.90 above the target back to
        // the shield, and a ring on the ground in front.
        case PERFECT_GUARD:
            Vector3d shield = center.func_178787_e(forward.func_186678_a(0.35));
            renderShieldOutline(vertices, matrix, camera, shield, side, 0.54, 0.90, red, green,
                    blue, strong, reveal);
            renderRibbon(vertices, matrix, camera, effect.to.func_72441_c(0.0, 0.90, 0.0),
                    center.func_178787_e(forward.func_186678_a(0.52)), 0.055, 0xFF, 0x62, 0x48, strong);
            renderRing(vertices, matrix, ground.func_178787_e(forward.func_186678_a(0.45)),
                    0.35 + reveal * 0.55, 0.035, 0xFF, 0xF6, 0xC2, soft);
            break;
        // CHALLENGE: two horn arcs on either side of the chest, one from 0.20 to 1.50 radians and
        // the other from π to π + 1.30.
        case CHALLENGE:
            for (int side_index = -1; side_index <= 1; side_index += 2) {
                Vector3d horn = center.func_178787_e(side.func_186678_a(side_index * 0.32));
                renderPlaneArc(vertices, matrix, camera, horn, side, up, 0.48 + reveal * 0.25,
                        side_index < 0 ? 0.20 : Math.PI, side_index < 0 ? 1.50 : Math.PI + 1.30,
                        0.055, red, green, blue, strong);
            }
            renderPixelConstellation(vertices, matrix, camera, effect, center.func_72441_c(0.0, 0.40, 0.0),
                    action, 10, 1.30, red, green, blue, body);
            break;
        // PINNING_SHOT: a line from 1.25 above the caster to the hit point, a ring there, and four
        // pins in a row across the aim.
        case PINNING_SHOT: {
            Vector3d hit = effect.to.func_72441_c(0.0, 0.06, 0.0);
            renderRibbon(vertices, matrix, camera, effect.from.func_72441_c(0.0, 1.25, 0.0), hit,
                    0.045, red, green, blue, strong);
            renderRing(vertices, matrix, hit, 0.22 + reveal * 0.62, 0.05, red, green, blue, strong);
            for (int pin = 0; pin < 4; pin++) {
                Vector3d pinBase = hit.func_178787_e(side.func_186678_a((pin - 1.5) * 0.17));
                renderShard(vertices, matrix, camera, pinBase, 0.18 + reveal * 0.42, 0.055, red,
                        green, blue, soft);
            }
            break;
        }
        // HUNTER_SENSE: two arcs, one in each half of the circle, each growing from 0.15 radians
        // by up to π - 0.30. At reveal 1 they nearly close, leaving 0.30-radian gaps, around a
        // small glow.
        case HUNTER_SENSE:
            Vector3d inside = center;
            renderPlaneArc(vertices, matrix, camera, inside, side, up, 0.62, 0.15, 0.15 + (Math.PI
                    - 0.30) * reveal, 0.04, red, green, blue, strong);
            renderPlaneArc(vertices, matrix, camera, inside, side, up, 0.62, Math.PI + 0.15, Math.PI
                    + 0.15 + (Math.PI - 0.30) * reveal, 0.04, red, green, blue, strong);
            renderGlow(vertices, matrix, inside, 0.09 + reveal * 0.10, 0xFF, 0xF4, 0x8F, strong);
            break;
        // ARCANE_STEP: an oval portal at each end of the path.
        case ARCANE_STEP:
            renderPortalPair(vertices, matrix, camera, effect, side, up, reveal, red, green, blue, body);
            break;
        // SPELL_MIRROR: a diamond outline ahead of the chest. An incoming line runs from the
        // target toward the chest and a reflected line leaves it, both growing with action.
        case SPELL_MIRROR: {
            renderDiamondOutline(vertices, matrix, camera, center.func_178787_e(forward.func_186678_a(0.35)),
                    side, up, 0.65 * reveal, 0.85 * reveal, red, green, blue, strong);
            Vector3d incoming = effect.to.func_72441_c(0.0, 1.0, 0.0);
            renderRibbon(vertices, matrix, camera, incoming, lerp(incoming, center, action), 0.045,
                    0xFF, 0x77, 0x5C, strong);
            Vector3d reflected = center.func_178788_d(forward.func_186678_a(1.3))
                    .func_178787_e(side.func_186678_a(0.38));
            renderRibbon(vertices, matrix, camera, center, lerp(center, reflected, action), 0.04,
                    0x8B, 0xE1, 0xFF, strong);
            break;
        }
        // EMERGENCY_KIT: a green cross at the chest, a ground ring and pixels.
        case EMERGENCY_KIT:
            renderCross(vertices, matrix, camera, center, side, up, 0.68 * reveal, 0.09, 0x77, 0xFF,
                    0x97, strong);
            renderRing(vertices, matrix, ground, 0.28 + reveal * 1.0, 0.045, red, green, blue, soft);
            renderPixelConstellation(vertices, matrix, camera, effect, center, action, 10, 0.90,
                    0xFF, 0xE0, 0x65, body);
            break;
        // TOOL_OVERDRIVE: a gear at the chest turning by 2.1 × time, with pixels 0.70 ahead.
        case TOOL_OVERDRIVE:
            renderGear(vertices, matrix, camera, center, side, up, 0.58 + reveal * 0.18, time * 2.1,
                    red, green, blue, strong);
            renderPixelConstellation(vertices, matrix, camera, effect, center.func_178787_e(forward
                    .func_186678_a(0.70)), action, 13, 1.15, 0xFF, 0xDA, 0x6B, body);
            break;
        // WIND_LEAP: an arc trail from caster to target drawn up to reveal, with a landing ring.
        case WIND_LEAP:
            renderArcTrail(vertices, matrix, camera, effect.from, effect.to, side, reveal, red, green,
                    blue, strong);
            renderRing(vertices, matrix, effect.to.func_72441_c(0.0, 0.04, 0.0), 0.25 + reveal * 0.80,
                    0.035, red, green, blue, soft);
            break;
        // SECOND_WIND: two helices turning opposite ways, the second half a turn out of phase and
        // 0.18 wider.
        case SECOND_WIND:
            for (int spiral = 0; spiral < 2; spiral++) {
                renderSpiral(vertices, matrix, camera, center,
                        time * (spiral == 0 ? 1.8 : -1.3) + spiral * Math.PI,
                        (0.52 + spiral * 0.18) * reveal, 0.80 * reveal, red, green, blue,
                        alpha((205 - spiral * 55) * body));
            }
            break;
        // EXECUTION_CHAIN accent: four links along the path, each appearing about 0.1 of action
        // after the previous one and sitting 0.08 farther along. Even links lie in the side plane
        // and odd ones in the vertical plane.
        case EXECUTION_CHAIN:
            for (int link = 0; link < 4; link++) {
                double linkVisible = Math.max(0.0, Math.min(1.0, action * 1.42 - link * 0.14));
                if (linkVisible <= 0.0) {
                    continue;
                }
                Vector3d linkCenter = lerp(effect.from, effect.to, Math.min(1.0, action + link * 0.08))
                        .func_72441_c(0.0, 0.75, 0.0);
                renderChainLink(vertices, matrix, linkCenter, forward, (link & 1) == 0 ? side : up,
                        0.24 * linkVisible, 0.14 * linkVisible, 0.035, red, green, blue,
                        alpha((225 - link * 28) * body * linkVisible));
            }
            break;
        // AEGIS_DOME accent: a shield rising into place plus a half-arc below the chest, since
        // sine is negative from π to 2π.
        case AEGIS_DOME:
            renderShieldOutline(vertices, matrix, camera, center.func_72441_c(0.0, (reveal - 1.0)
                    * 0.65, 0.0), side, 0.58, 0.92, red, green, blue, strong, reveal);
            renderPlaneArc(vertices, matrix, camera, center, side, up, 0.82 + reveal * 0.18, Math.PI,
                    Math.PI * 2.0, 0.035, 0xEB, 0xFA, 0xFF, soft);
            break;
        // PLACE_SWAP: portals at both ends with two lines crossing between them, each rising from
        // 0.50 at one end to 1.20 at the other.
        case PLACE_SWAP:
            renderPortalPair(vertices, matrix, camera, effect, side, up, reveal, red, green, blue, body);
            renderRibbon(vertices, matrix, camera, effect.from.func_72441_c(0.0, 0.50, 0.0),
                    effect.to.func_72441_c(0.0, 1.20, 0.0), 0.025, red, green, blue, soft);
            renderRibbon(vertices, matrix, camera, effect.to.func_72441_c(0.0, 0.50, 0.0),
                    effect.from.func_72441_c(0.0, 1.20, 0.0), 0.025, 0xFF, 0xE9, 0x9F, soft);
            break;
        // FIRE_WALL: seven shards in a row across the aim, growing from 0.65 to 1.65 tall.
        case FIRE_WALL:
            renderShardRow(vertices, matrix, camera, effect.from, side, 7, 0.65 + reveal * 1.0, red,
                    green, blue, body);
            break;
        // CLOCKWORK_TURRET: a base ring, four legs out to 0.75, and an arc from -1.40 to 0.35
        // radians at the chest.
        case CLOCKWORK_TURRET:
            renderRing(vertices, matrix, ground, 0.35 + reveal * 0.45, 0.055, red, green, blue, strong);
            for (int leg = 0; leg < 4; leg++) {
                double angle = leg * Math.PI * 0.5 + 0.4;
                Vector3d foot = ground.func_72441_c(Math.cos(angle) * 0.75, 0.0, Math.sin(angle) * 0.75);
                renderRibbon(vertices, matrix, camera, ground.func_72441_c(0.0, 0.22, 0.0), foot,
                        0.035, red, green, blue, soft);
            }
            renderPlaneArc(vertices, matrix, camera, center, side, up, 0.48, -1.40, 0.35, 0.055,
                    0xFF, 0xE0, 0x7D, strong);
            break;
        // BLINK_ANCHOR: an anchor at the chest and a ground ring.
        case BLINK_ANCHOR:
            renderAnchor(vertices, matrix, camera, center, side, up, reveal, red, green, blue, strong);
            renderRing(vertices, matrix, ground, 0.32 + reveal * 0.72, 0.045, red, green, blue, soft);
            break;
        // BLOOD_PACT accent: three tendrils from the ground, closing from 1.1 to 0.65 out as they
        // reach toward the chest and turning slowly, over a triangle seal whose opacity follows
        // action.
        case BLOOD_PACT:
            for (int arm = 0; arm < 3; arm++) {
                double angle = arm * Math.PI * 2.0 / 3.0 + time * 0.22;
                Vector3d from = ground.func_72441_c(Math.cos(angle) * (1.1 - reveal * 0.45), 0.1,
                        Math.sin(angle) * (1.1 - reveal * 0.45));
                renderRibbon(vertices, matrix, camera, from, center, 0.035, 0xEB, 0x1E, 0x31,
                        alpha((215 - arm * 28) * body));
            }
            renderTriangleSeal(vertices, matrix, camera, ground, 1.0 + reveal * 0.35, 0xEB, 0x2A,
                    0x37, alpha(strong * action));
            break;
        // INTERPOSITION: a shield ahead of the caster traced by action, over a line along the
        // ground between the two endpoints.
        case INTERPOSITION:
            renderShieldOutline(vertices, matrix, camera, center.func_178787_e(forward
                    .func_186678_a(0.45)), side, 0.62, 1.0, red, green, blue, strong, action);
            renderRibbon(vertices, matrix, camera, effect.from.func_72441_c(0.0, 0.25, 0.0),
                    effect.to.func_72441_c(0.0, 0.25, 0.0), 0.055, 0xEE, 0xF7, 0xFF, soft);
            break;
        // PHANTOM_VOLLEY: three arrows 0.28 apart fly toward the target with action, each with a
        // small glow at its tip.
        case PHANTOM_VOLLEY:
            for (int arrow = -1; arrow <= 1; arrow++) {
                Vector3d offset = side.func_186678_a(arrow * 0.28);
                Vector3d start = effect.from.func_178787_e(offset).func_72441_c(0.0, 0.85, 0.0);
                Vector3d end = lerp(effect.from, effect.to, action).func_178787_e(offset)
                        .func_72441_c(0.0, 0.70, 0.0);
                renderRibbon(vertices, matrix, camera, start, end, 0.032, red, green, blue,
                        alpha((230 - Math.abs(arrow) * 65) * body));
                renderGlow(vertices, matrix, end, 0.075, red, green, blue, soft);
            }
            break;
        // ICE_WALL: like FIRE_WALL, but starting lower and growing taller, from 0.55 to 1.80.
        case ICE_WALL:
            renderShardRow(vertices, matrix, camera, effect.from, side, 7, 0.55 + reveal * 1.25, red,
                    green, blue, body);
            break;
        // ALCHEMIST_CIRCLE: a ring widening with action, an orbit above it, and seven bubbles at
        // three heights.
        case ALCHEMIST_CIRCLE:
            renderRing(vertices, matrix, ground, 0.18 + action * 1.42, 0.055, red, green, blue, strong);
            renderBrokenOrbit(vertices, matrix, camera, ground.func_72441_c(0.0, 0.20, 0.0), time * 1.4,
                    0.82, 0.035, 0x70, 0xFF, 0x89, soft, effect.seed);
            for (int bubble = 0; bubble < 7; bubble++) {
                double angle = bubble * Math.PI * 2.0 / 7.0 + time * 0.2;
                Vector3d point = center.func_72441_c(Math.cos(angle) * 0.55, bubble % 3 * 0.2
                        + reveal * 0.35, Math.sin(angle) * 0.55);
                renderGlow(vertices, matrix, point, 0.035 + bubble % 2 * 0.025, red, green, blue, soft);
            }
            break;
        // WIND_BRIDGE: nine step plates plus two rails 0.55 to either side of the path.
        case WIND_BRIDGE:
            renderSteppingTrail(vertices, matrix, camera, effect, forward, side, action, 9, 0.58,
                    red, green, blue, body);
            for (int rail = -1; rail <= 1; rail += 2) {
                Vector3d start = effect.from.func_178787_e(side.func_186678_a(rail * 0.55))
                        .func_72441_c(0.0, 0.15, 0.0);
                Vector3d end = effect.to.func_178787_e(side.func_186678_a(rail * 0.55))
                        .func_72441_c(0.0, 0.15, 0.0);
                renderRibbon(vertices, matrix, camera, start, end, 0.025, red, green, blue, soft);
            }
            break;
        // EARTHSPLITTER accent: a jagged fissure opening along the path.
        case EARTHSPLITTER:
            renderGroundFissure(vertices, matrix, camera, effect, forward, side, action, red, green,
                    blue, body);
            break;
        // IRON_ANCHOR: an anchor plus six roots on the ground out to the shared radius.
        case IRON_ANCHOR:
            renderAnchor(vertices, matrix, camera, center, side, up, reveal, red, green, blue, strong);
            for (int root = 0; root < 6; root++) {
                double angle = root * Math.PI / 3.0;
                Vector3d tip = ground.func_72441_c(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
                renderRibbon(vertices, matrix, camera, ground, tip, 0.035, red, green, blue, soft);
            }
            break;
        // PREDATOR_TRAP: two jaw arcs lying flat in the side and forward plane, with seven teeth
        // across them.
        case PREDATOR_TRAP:
            renderPlaneArc(vertices, matrix, camera, ground.func_72441_c(0.0, 0.08, 0.0), side,
                    forward, 0.72 * reveal, 0.08, Math.PI - 0.08, 0.055, red, green, blue, strong);
            renderPlaneArc(vertices, matrix, camera, ground.func_72441_c(0.0, 0.08, 0.0), side,
                    forward, 0.72 * reveal, Math.PI + 0.08, Math.PI * 2.0 - 0.08, 0.055,
                    red, green, blue, strong);
            for (int tooth = -3; tooth <= 3; tooth++) {
                Vector3d base = ground.func_178787_e(side.func_186678_a(tooth * 0.18));
                renderShard(vertices, matrix, camera, base, 0.18 + reveal * 0.35, 0.045, red, green,
                        blue, soft);
            }
            break;
        // MANA_RIFT: two arcs facing opposite ways in the plane of up and side, one of them cyan,
        // with pixels.
        case MANA_RIFT:
            renderPlaneArc(vertices, matrix, camera, center, up, side, 0.55 + reveal * 0.22, -1.25,
                    1.25, 0.055, red, green, blue, strong);
            renderPlaneArc(vertices, matrix, camera, center, up, side, 0.55 + reveal * 0.22,
                    Math.PI - 1.25, Math.PI + 1.25, 0.055, 0x65, 0xE2, 0xFF, strong);
            renderPixelConstellation(vertices, matrix, camera, effect, center, action, 18, 1.40, red,
                    green, blue, body);
            break;
        // MAGNETIC_GRAPPLE: an arc trail from hand to socket drawn with action, and a horseshoe
        // arc at the socket.
        case MAGNETIC_GRAPPLE:
            Vector3d hand = effect.from.func_72441_c(0.0, 0.80, 0.0);
            Vector3d socket = effect.to.func_72441_c(0.0, 0.80, 0.0);
            renderArcTrail(vertices, matrix, camera, hand, socket, side, action, red, green, blue,
                    strong);
            renderPlaneArc(vertices, matrix, camera, socket, side, up, 0.35, -0.40,
                    Math.PI + 0.40, 0.065, 0xFF, 0xD9, 0x63, strong);
            break;
        // RESCUE_BEACON: a pillar up to 2.8 tall, a cross drawn with action, and a ground ring.
        case RESCUE_BEACON:
            renderRibbon(vertices, matrix, camera, ground, ground.func_72441_c(0.0, 2.8 * reveal, 0.0),
                    0.10, red, green, blue, soft);
            renderCross(vertices, matrix, camera, center.func_72441_c(0.0, 0.30, 0.0), side, up,
                    0.62 * action, 0.075, 0xE5, 0xFF, 0xF3, strong);
            renderRing(vertices, matrix, ground, 0.35 + reveal * 1.25, 0.055, red, green, blue, strong);
            break;
        // RELENTLESS_ONSLAUGHT: three diagonal cuts across the chest, stacked 0.18 apart, reaching
        // forward as reveal rises.
        case RELENTLESS_ONSLAUGHT:
            for (int cut = 0; cut < 3; cut++) {
                double offset = -0.65 + cut * 0.65;
                Vector3d start = center.func_178787_e(side.func_186678_a(-0.65)).func_72441_c(0.0,
                        cut * 0.18 - 0.18, 0.0);
                Vector3d end = center.func_178787_e(side.func_186678_a(0.65))
                        .func_178787_e(forward.func_186678_a(0.35 + reveal)).func_72441_c(0.0,
                        Math.sin(offset) * 0.55, 0.0);
                renderRibbon(vertices, matrix, camera, start, end, 0.045, red, green, blue,
                        alpha((235 - cut * 42) * body));
            }
            break;
        // RETRIBUTION_FIELD: a ring growing with action plus eight spikes from the shared radius
        // in toward a point 0.32 up, turning slowly.
        case RETRIBUTION_FIELD:
            renderRing(vertices, matrix, ground, 0.22 + action * 1.55, 0.070, red, green, blue, strong);
            for (int spike = 0; spike < 8; spike++) {
                double angle = spike * Math.PI * 0.25 + time * 0.18;
                Vector3d outer = ground.func_72441_c(Math.cos(angle) * radius, 0.04,
                        Math.sin(angle) * radius);
                Vector3d inner = ground.func_72441_c(Math.cos(angle) * 0.22, 0.32,
                        Math.sin(angle) * 0.22);
                renderRibbon(vertices, matrix, camera, outer, inner, 0.030, red, green, blue, soft);
            }
            break;
        // SHADOW_HUNT: five wisps orbiting at slightly different speeds, each a short streak
        // trailing behind it along minus forward.
        case SHADOW_HUNT:
            for (int wisp = 0; wisp < 5; wisp++) {
                double angle = time * (1.2 + wisp * 0.07) + wisp * Math.PI * 0.4;
                Vector3d point = center.func_72441_c(Math.cos(angle) * (0.35 + wisp * 0.09),
                        Math.sin(angle * 1.7) * 0.42, Math.sin(angle) * (0.35 + wisp * 0.09));
                Vector3d tail = point.func_178788_d(forward.func_186678_a(0.35));
                renderRibbon(vertices, matrix, camera, tail, point, 0.030, red, green, blue,
                        alpha((205 - wisp * 22) * body));
            }
            renderPlaneArc(vertices, matrix, camera, center, side, up, 0.55, 0.18, Math.PI - 0.18,
                    0.035, 0xB0, 0x5B, 0xFF, strong);
            renderPlaneArc(vertices, matrix, camera, center, side, up, 0.55, Math.PI + 0.18,
                    Math.PI * 2.0 - 0.18, 0.035, 0xB0, 0x5B, 0xFF, strong);
            break;
        // TIME_FRACTURE: two counter-turning gears and a vertical line through the chest.
        case TIME_FRACTURE:
            renderGear(vertices, matrix, camera, center, side, up, 0.68 * reveal, time * 1.1,
                    red, green, blue, strong);
            renderGear(vertices, matrix, camera, center, side, up, 0.43 * action, -time * 1.8,
                    0x69, 0xE0, 0xFF, soft);
            renderRibbon(vertices, matrix, camera, center.func_72441_c(0.0, 0.65, 0.0),
                    center.func_72441_c(0.0, -0.65, 0.0), 0.035, 0xFF, 0xF5, 0xB9, strong);
            break;
        // SIEGE_CHARGE: a stone falls onto the target from 3.45 to 0.25 as action rises, with an
        // impact ring and pixels.
        case SIEGE_CHARGE:
            Vector3d stone = effect.to.func_72441_c(0.0, 0.25 + (1.0 - action) * 3.2, 0.0);
            renderGlow(vertices, matrix, stone, 0.16 + reveal * 0.16, red, green, blue, strong);
            renderRibbon(vertices, matrix, camera, stone.func_72441_c(0.0, 0.55, 0.0), stone,
                    0.055, 0xFF, 0xE6, 0x87, soft);
            renderRing(vertices, matrix, effect.to.func_72441_c(0.0, 0.04, 0.0), 0.25
                    + action * 1.65, 0.080, red, green, blue, strong);
            renderPixelConstellation(vertices, matrix, camera, effect, effect.to, action, 20, 1.80,
                    red, green, blue, body);
            break;
        // PHASE_RUN: six afterimages along the path, each 0.11 of action behind the last, drawn as
        // shrinking vertical streaks.
        case PHASE_RUN:
            for (int afterimage = 0; afterimage < 6; afterimage++) {
                double delay = afterimage * 0.11;
                double t = Math.max(0.0, action - delay);
                Vector3d point = lerp(effect.from, effect.to, t)
                        .func_72441_c(0.0, 0.15 + afterimage * 0.10, 0.0);
                renderRibbon(vertices, matrix, camera, point, point.func_72441_c(0.0,
                        0.90 - afterimage * 0.07, 0.0), 0.035, red, green, blue,
                        alpha((220 - afterimage * 30) * body));
            }
            break;
        default:
            break;
        }
    }

    /**
     * Arc of a circle in the plane of first and second, from startAngle to endAngle, drawn as
     * camera-facing ribbon segments as renderOrbit does. A full turn takes 32 segments; an empty
     * or reversed range draws nothing.
     */
    private static void renderPlaneArc(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera,
            Vector3d center, Vector3d first, Vector3d second, double radius, double startAngle,
            double endAngle, double width, int red, int green, int blue, int alpha) {
        if (alpha <= 0 || radius <= 0.01 || endAngle <= startAngle) {
            return;
        }
        // One segment per 1/32 of a turn, divided by renderStride and rounded up. A full circle
        // gives 32 segments at stride 1 and 16 at stride 2; a half circle at stride 4 gives 4.
        int segments = Math.max(1, (int) Math.ceil((endAngle - startAngle) / (Math.PI * 2.0)
                * CIRCLE_SEGMENTS / renderStride));
        Vector3d previous = null;
        for (int index = 0; index <= segments; index++) {
            double angle = startAngle + (endAngle - startAngle) * index / segments;
            Vector3d point = ellipsePoint(center, first, second, radius, radius, angle);
            if (previous != null) {
                renderRibbon(vertices, matrix, camera, previous, point, width, red, green, blue, alpha);
            }
            previous = point;
        }
    }

    /**
     * Small camera-facing pixels thrown out from center. Direction, reach, size and start delay
     * come from the effect seed, so the layout is the same every frame. Progress carries each
     * pixel from center out to at most radius, and it fades out as it arrives.
     */
    private static void renderPixelConstellation(IVertexBuilder vertices, Matrix4f matrix,
            Vector3d camera, Effect effect, Vector3d center, double progress, int count,
            double radius, int red, int green, int blue, double body) {
        for (int index = 0; index < count; index++) {
            // Each pixel starts after a seeded delay of up to 0.3, then local runs from 0 to 1
            // over the rest of the progress. Opacity peaks at local 1/6, at 83 percent of the body
            // value, and reaches 0 as the pixel arrives.
            double delay = hash(effect.seed + index * 211L) * 0.30;
            double local = Math.max(0.0, Math.min(1.0, (progress - delay) / (1.0 - delay)));
            if (local <= 0.0) continue;
            double angle = hash(effect.seed + index * 223L) * Math.PI * 2.0;
            // Reach is 45 to 100 percent of radius, and the vertical offset is up to 55 percent of
            // that distance either way.
            double distance = TechniqueVfxMath.easeOut(local) * radius
                    * (0.45 + hash(effect.seed + index * 227L) * 0.55);
            Vector3d point = center.func_72441_c(Math.cos(angle) * distance,
                    signed(hash(effect.seed + index * 229L)) * 0.55 * distance,
                    Math.sin(angle) * distance);
            renderBillboardDiamond(vertices, matrix, camera, point,
                    0.025 + hash(effect.seed + index * 233L) * 0.025, red, green, blue,
                    alpha(235.0 * body * (1.0 - local) * Math.min(1.0, local * 6.0)));
        }
    }

    /**
     * Upright shield outline in the plane of side and world up: a flat top, straight sides down
     * to mid height, then two quarter curves meeting in a point at the bottom. Reveal traces both
     * halves at once from the top centre, so 0 draws nothing and 1 closes the outline at the
     * point.
     */
    private static void renderShieldOutline(IVertexBuilder vertices, Matrix4f matrix,
            Vector3d camera, Vector3d center, Vector3d side, double width, double height,
            int red, int green, int blue, int alpha, double reveal) {
        if (alpha <= 0 || reveal <= 0.0) {
            return;
        }
        // Each half has eight segments: the top edge, the side, and six along the curve.
        double drawn = Math.min(1.0, reveal) * 8.0;
        for (int half = -1; half <= 1; half += 2) {
            Vector3d previous = center.func_72441_c(0.0, height * 0.5, 0.0);
            // Example: reveal 0.3 makes drawn 2.4, so segments 1 and 2 are whole and segment 3 is
            // cut 40 percent of the way along.
            for (int index = 1; index <= 8 && index - 1 < drawn; index++) {
                double x;
                double y;
                if (index == 1) {
                    x = 0.5;
                    y = 0.5;
                } else if (index == 2) {
                    x = 0.5;
                    y = 0.0;
                } else {
                    // Curve points for indices 3 to 8 step 15 degrees each, from (0.5 cos 15°,
                    // -0.5 sin 15°) down to (0, -0.5), the bottom tip.
                    double angle = (index - 2) / 6.0 * Math.PI * 0.5;
                    x = 0.5 * Math.cos(angle);
                    y = -0.5 * Math.sin(angle);
                }
                Vector3d point = center.func_178787_e(side.func_186678_a(half * x * width))
                        .func_72441_c(0.0, y * height, 0.0);
                // The last segment drawn is cut where reveal ends.
                if (index > drawn) {
                    point = lerp(previous, point, drawn - (index - 1));
                }
                renderRibbon(vertices, matrix, camera, previous, point, 0.035, red, green, blue, alpha);
                previous = point;
            }
        }
    }

    /**
     * Two bars through center, one along side and one along up, each reaching size to either
     * side.
     */
    private static void renderCross(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera,
            Vector3d center, Vector3d side, Vector3d up, double size, double width,
            int red, int green, int blue, int alpha) {
        renderRibbon(vertices, matrix, camera, center.func_178788_d(side.func_186678_a(size)),
                center.func_178787_e(side.func_186678_a(size)), width, red, green, blue, alpha);
        renderRibbon(vertices, matrix, camera, center.func_178788_d(up.func_186678_a(size)),
                center.func_178787_e(up.func_186678_a(size)), width, red, green, blue, alpha);
    }

    /**
     * Flat step plates on the ground from effect.from to effect.to, count of them at the centres
     * of equal parts of the path, alternating left and right of it. Each plate is size long along
     * forward and fades in as progress passes it.
     */
    private static void renderSteppingTrail(IVertexBuilder vertices, Matrix4f matrix,
            Vector3d camera, Effect effect, Vector3d forward, Vector3d side, double progress,
            int count, double size, int red, int green, int blue, double body) {
        // A plate extends 0.5 × size each way along forward and 0.22 × size each way across, so
        // size 0.72 gives a plate 0.72 by 0.32.
        Vector3d along = forward.func_186678_a(size * 0.5);
        Vector3d across = side.func_186678_a(size * 0.22);
        for (int step = 0; step < count; step++) {
            // Each plate fades in over its own 1/count slice of progress. With count 6 and
            // progress 0.58, steps 0 to 2 are full, step 3 is at 48 percent, and later steps are
            // skipped.
            int opacity = alpha(220.0 * body * Math.max(0.0, Math.min(1.0, progress * count - step)));
            if (opacity <= 0) continue;
            double t = (step + 0.5) / count;
            Vector3d point = lerp(effect.from, effect.to, t)
                    .func_178787_e(side.func_186678_a(((step & 1) == 0 ? -1.0 : 1.0) * size * 0.30));
            // Plates are flat world quads laid on grounded terrain 0.04 up, offset 0.30 × size
            // alternately left and right.
            Vector3d plate = grounded(effect.world, point).func_72441_c(0.0, 0.04, 0.0);
            Vector3d heelLeft = plate.func_178788_d(along).func_178788_d(across);
            Vector3d heelRight = plate.func_178788_d(along).func_178787_e(across);
            Vector3d toeRight = plate.func_178787_e(along).func_178787_e(across);
            Vector3d toeLeft = plate.func_178787_e(along).func_178788_d(across);
            vertex(vertices, matrix, heelLeft.field_72450_a, heelLeft.field_72448_b, heelLeft.field_72449_c, red, green, blue, opacity);
            vertex(vertices, matrix, heelRight.field_72450_a, heelRight.field_72448_b, heelRight.field_72449_c, red, green, blue, opacity);
            vertex(vertices, matrix, toeRight.field_72450_a, toeRight.field_72448_b, toeRight.field_72449_c, red, green, blue, opacity);
            vertex(vertices, matrix, toeLeft.field_72450_a, toeLeft.field_72448_b, toeLeft.field_72449_c, red, green, blue, opacity);
        }
    }

    /**
     * An upright oval at each end of the path, in the plane of side and up, growing with reveal.
     */
    private static void renderPortalPair(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera,
            Effect effect, Vector3d side, Vector3d up, double reveal, int red, int green, int blue,
            double body) {
        if (reveal <= 0.0) {
            return;
        }
        // Both ovals are chain links 0.42 by 0.86 at full reveal, 1.0 above each end.
        int opacity = alpha(235.0 * body);
        renderChainLink(vertices, matrix, effect.from.func_72441_c(0.0, 1.0, 0.0), side, up,
                0.42 * reveal, 0.86 * reveal, 0.045, red, green, blue, opacity);
        renderChainLink(vertices, matrix, effect.to.func_72441_c(0.0, 1.0, 0.0), side, up,
                0.42 * reveal, 0.86 * reveal, 0.045, red, green, blue, opacity);
    }

    /**
     * Diamond outline through the four points halfWidth along side and halfHeight along up from
     * center.
     */
    private static void renderDiamondOutline(IVertexBuilder vertices, Matrix4f matrix,
            Vector3d camera, Vector3d center, Vector3d side, Vector3d up, double halfWidth,
            double halfHeight, int red, int green, int blue, int alpha) {
        Vector3d top = center.func_178787_e(up.func_186678_a(halfHeight));
        Vector3d right = center.func_178787_e(side.func_186678_a(halfWidth));
        Vector3d bottom = center.func_178788_d(up.func_186678_a(halfHeight));
        Vector3d left = center.func_178788_d(side.func_186678_a(halfWidth));
        renderRibbon(vertices, matrix, camera, top, right, 0.035, red, green, blue, alpha);
        renderRibbon(vertices, matrix, camera, right, bottom, 0.035, red, green, blue, alpha);
        renderRibbon(vertices, matrix, camera, bottom, left, 0.035, red, green, blue, alpha);
        renderRibbon(vertices, matrix, camera, left, top, 0.035, red, green, blue, alpha);
    }

    /**
     * Gear in the plane of side and up: a full rim with eight teeth 45 degrees apart that stick
     * out a quarter of the radius, all turned by rotation.
     */
    private static void renderGear(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera,
            Vector3d center, Vector3d side, Vector3d up, double radius, double rotation,
            int red, int green, int blue, int alpha) {
        if (alpha <= 0 || radius <= 0.01) {
            return;
        }
        renderPlaneArc(vertices, matrix, camera, center, side, up, radius, rotation,
                rotation + Math.PI * 2.0, 0.035, red, green, blue, alpha);
        for (int tooth = 0; tooth < 8; tooth++) {
            // Teeth are ribbons from the rim out to 1.25 × radius, with a width of 10 percent of
            // the radius.
            double angle = rotation + tooth * Math.PI * 0.25;
            renderRibbon(vertices, matrix, camera,
                    ellipsePoint(center, side, up, radius, radius, angle),
                    ellipsePoint(center, side, up, radius * 1.25, radius * 1.25, angle),
                    radius * 0.10, red, green, blue, alpha);
        }
    }

    /**
     * Curved trail from from toward to, bowing upward by a quarter of its length (at least 0.35)
     * and a little toward side. Progress is how much of it is drawn; the trail is faintest at its
     * start.
     */
    private static void renderArcTrail(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera,
            Vector3d from, Vector3d to, Vector3d side, double progress, int red, int green,
            int blue, int alpha) {
        double end = Math.min(1.0, progress);
        if (alpha <= 0 || end <= 0.0) {
            return;
        }
        double distance = to.func_178788_d(from).func_72433_c();
        // Bow height is a quarter of the distance, at least 0.35. An 8-block trail peaks 2 up and
        // 0.64 to the side at its middle.
        double lift = Math.max(0.35, distance * 0.25);
        int segments = 16;
        Vector3d previous = from;
        for (int index = 1; index <= segments; index++) {
            // t covers only 0..end, so the drawn part grows from the start. Opacity rises from 39
            // to 100 percent of alpha along it.
            double t = end * index / segments;
            double bow = Math.sin(t * Math.PI);
            Vector3d point = lerp(from, to, t).func_178787_e(side.func_186678_a(bow * distance * 0.08))
                    .func_72441_c(0.0, bow * lift, 0.0);
            renderRibbon(vertices, matrix, camera, previous, point, 0.04, red, green, blue,
                    alpha(alpha * (0.35 + 0.65 * index / segments)));
            previous = point;
        }
    }

    /**
     * Two turns of a helix around the vertical through center, starting at phase and climbing
     * from half the height below center to half the height above it.
     */
    private static void renderSpiral(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera,
            Vector3d center, double phase, double radius, double height, int red, int green,
            int blue, int alpha) {
        if (alpha <= 0 || radius <= 0.01) {
            return;
        }
        int segments = 24;
        Vector3d previous = null;
        for (int index = 0; index <= segments; index++) {
            double t = index / (double) segments;
            // 4π spread over 24 segments, 30 degrees per segment.
            double angle = phase + t * Math.PI * 4.0;
            Vector3d point = center.func_72441_c(Math.cos(angle) * radius, (t - 0.5) * height,
                    Math.sin(angle) * radius);
            if (previous != null) {
                renderRibbon(vertices, matrix, camera, previous, point, 0.03, red, green, blue, alpha);
            }
            previous = point;
        }
    }

    /**
     * Anchor in the plane of side and up, scaled by reveal: a shank with a ring on top, a stock
     * across it below the ring, and arms curving up from the bottom of the shank.
     */
    private static void renderAnchor(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera,
            Vector3d center, Vector3d side, Vector3d up, double reveal, int red, int green,
            int blue, int alpha) {
        if (alpha <= 0 || reveal <= 0.0) {
            return;
        }
        double size = 0.55 * reveal;
        Vector3d top = center.func_178787_e(up.func_186678_a(size));
        Vector3d bottom = center.func_178788_d(up.func_186678_a(size));
        renderRibbon(vertices, matrix, camera, top, bottom, 0.04, red, green, blue, alpha);
        // The stock crosses the shank 62 percent of the way up and is 0.84 × size wide overall.
        Vector3d stock = center.func_178787_e(up.func_186678_a(size * 0.62));
        renderRibbon(vertices, matrix, camera, stock.func_178788_d(side.func_186678_a(size * 0.42)),
                stock.func_178787_e(side.func_186678_a(size * 0.42)), 0.035, red, green, blue, alpha);
        // The ring on top has radius 0.16 × size and is centred that far above the shank, so its
        // lowest point touches the top of the shank.
        renderPlaneArc(vertices, matrix, camera, top.func_178787_e(up.func_186678_a(size * 0.16)),
                side, up, size * 0.16, 0.0, Math.PI * 2.0, 0.03, red, green, blue, alpha);
        // The arms are the lower half of a circle whose lowest point is the bottom of the shank.
        renderPlaneArc(vertices, matrix, camera, center.func_178788_d(up.func_186678_a(size * 0.25)),
                side, up, size * 0.75, Math.PI + 0.25, Math.PI * 2.0 - 0.25, 0.04,
                red, green, blue, alpha);
    }

    /**
     * Flat seal on the ground at center: a ring of the given radius with an equilateral triangle
     * inscribed in it.
     */
    private static void renderTriangleSeal(IVertexBuilder vertices, Matrix4f matrix,
            Vector3d camera, Vector3d center, double radius, int red, int green, int blue,
            int alpha) {
        if (alpha <= 0 || radius <= 0.01) {
            return;
        }
        renderRing(vertices, matrix, center, radius, 0.035, red, green, blue, alpha);
        for (int corner = 0; corner < 3; corner++) {
            // Corners at 90, 210 and 330 degrees on the ring.
            double angle = corner * Math.PI * 2.0 / 3.0 + Math.PI * 0.5;
            double next = angle + Math.PI * 2.0 / 3.0;
            renderRibbon(vertices, matrix, camera,
                    center.func_72441_c(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius),
                    center.func_72441_c(Math.cos(next) * radius, 0.0, Math.sin(next) * radius),
                    0.035, red, green, blue, alpha);
        }
    }

    /**
     * A row of count shards along side, centred on origin and 0.34 apart. The middle shard is
     * height tall; each step toward the ends makes a shard 12 percent shorter and fainter.
     */
    private static void renderShardRow(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera,
            Vector3d origin, Vector3d side, int count, double height, int red, int green,
            int blue, double body) {
        for (int index = 0; index < count; index++) {
            // Offsets run from -(count-1)/2 to +(count-1)/2. With count 7 they run -3..3 and span
            // 2.04 blocks, and the end shards are 64 percent as tall, with alpha 165 instead of
            // 225 before body.
            double offset = index - (count - 1) * 0.5;
            Vector3d base = origin.func_178787_e(side.func_186678_a(offset * 0.34));
            renderShard(vertices, matrix, camera, base, height * (1.0 - Math.abs(offset) * 0.12),
                    0.12, red, green, blue, alpha((225.0 - Math.abs(offset) * 20.0) * body));
        }
    }

    /**
     * Jagged crack on the ground from effect.from along forward to effect.to. Each joint is pushed
     * sideways by a seeded amount, so the crack zigzags the same way every frame, and progress is
     * how far along the path it has opened.
     */
    private static void renderGroundFissure(IVertexBuilder vertices, Matrix4f matrix,
            Vector3d camera, Effect effect, Vector3d forward, Vector3d side, double progress,
            int red, int green, int blue, double body) {
        double end = Math.min(1.0, progress);
        int opacity = alpha(230.0 * body);
        if (end <= 0.0 || opacity <= 0) {
            return;
        }
        // Twelve joints at equal steps of the path length along forward, each pushed up to 0.22
        // sideways by seed.
        double length = effect.to.func_178788_d(effect.from).func_72433_c();
        int joints = 12;
        Vector3d previous = grounded(effect.world, effect.from).func_72441_c(0.0, 0.04, 0.0);
        // Stops after the joint that progress has reached. Progress 0.54 gives 6.48, so joints 1
        // to 6 are whole and joint 7 is cut 48 percent of the way along.
        for (int joint = 1; joint <= joints && joint - 1.0 < end * joints; joint++) {
            double t = joint / (double) joints;
            Vector3d point = effect.from.func_178787_e(forward.func_186678_a(length * t))
                    .func_178787_e(side.func_186678_a(signed(hash(effect.seed + joint * 67L)) * 0.22));
            point = grounded(effect.world, point).func_72441_c(0.0, 0.04, 0.0);
            // The joint the crack has not reached yet is cut where progress ends.
            if (t > end) {
                point = lerp(previous, point, end * joints - (joint - 1));
            }
            // Width tapers from 0.06 at the start to 0.03 at the far end.
            renderRibbon(vertices, matrix, camera, previous, point, 0.06 * (1.0 - t * 0.5),
                    red, green, blue, opacity);
            previous = point;
        }
    }

    /**
     * Shared glow-pass burst of the six school kinds, in the manner of renderSiege: a ground ring
     * that widens, a glow that swells and shrinks, rays, and sparks, all in the school's colour.
     * The school index sets the ray count, three for school 0 up to eight for school 5.
     */
    private static void renderSchoolBurst(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera,
            Effect effect, double progress, int red, int green, int blue, int school) {
        // The ring grows from 0.25 to 1.60 as progress eases in. Rays reach 70 percent of the ring
        // and turn slowly, by 0.6 radians over the life.
        double envelope = TechniqueVfxMath.envelope(progress, 0.05, 0.40);
        Vector3d center = effect.from.func_72441_c(0.0, 0.9, 0.0);
        double radius = 0.25 + 1.35 * TechniqueVfxMath.easeOut(progress);
        renderRing(vertices, matrix, effect.from.func_72441_c(0.0, 0.04, 0.0), radius, 0.07,
                red, green, blue, alpha(220.0 * envelope));
        renderGlow(vertices, matrix, center, 0.22 + 0.30 * TechniqueVfxMath.pulse(progress),
                red, green, blue, alpha(60.0 * envelope));
        int rays = 3 + school;
        for (int ray = 0; ray < rays; ray++) {
            double angle = ray * Math.PI * 2.0 / rays + progress * 0.6;
            Vector3d tip = center.func_72441_c(Math.cos(angle) * radius * 0.7, 0.0,
                    Math.sin(angle) * radius * 0.7);
            renderRibbon(vertices, matrix, camera, center, tip, 0.04, red, green, blue,
                    alpha(200.0 * envelope));
        }
        renderSparks(vertices, matrix, camera, effect, center, progress, red, green, blue, 24, 1.6,
                0.035, envelope);
    }

    /**
     * Dark underlay of the execution chain: links laid every 0.38 along the path behind a head
     * that eases to the target between 6 and 38 percent of progress. renderExecutionGlow repeats
     * the same layout with thinner, brighter rings, so the two layers line up.
     */
    private static void renderExecutionAlpha(IVertexBuilder v, Matrix4f m, Effect effect, double t) {
        double fade = TechniqueVfxMath.envelope(t, 0.055D, 0.340D);
        // Paths shorter than 0.08 draw nothing, which also keeps 1 / len finite.
        Vector3d between = effect.to.func_178788_d(effect.from); double len = between.func_72433_c(); if (len < 0.08D) return;
        Vector3d forward = between.func_186678_a(1.0D / len);
        // right lies horizontally across the path and up is perpendicular to both. A vertical path
        // falls back to +X.
        Vector3d right = normalized(forward.func_72431_c(new Vector3d(0.0D, 1.0D, 0.0D)), new Vector3d(1.0D, 0.0D, 0.0D));
        Vector3d up = normalized(right.func_72431_c(forward), new Vector3d(0.0D, 1.0D, 0.0D));
        double head = len * TechniqueVfxMath.easeOut(phase(t, 0.060D, 0.380D));
        // ceil(len / 0.38) links, at least 1 and at most 36. A 5-block path gets 14.
        double gap = EXECUTION_CHAIN_SPACING; int count = Math.min(MAX_EXECUTION_LINKS, Math.max(1, (int)Math.ceil(len / gap)));
        for (int i = 0; i < count; i++) {
            // Links sit at (i + 0.5) × 0.38 from the start. The loop stops at the first link past
            // the head, and links more than 4.18 behind the head are skipped.
            double along = Math.min(len, (i + 0.5D) * gap); if (along > head + 0.020D) break; double behind = head - along; if (behind > EXECUTION_TRAIL_LENGTH) continue;
            // vanish fades links out over the last 1.14 blocks of the trail, and reveal fades a
            // link in over the first 0.22 behind the head.
            double vanish = Math.min(1.0D, (EXECUTION_TRAIL_LENGTH - behind) / (gap * 3.0D)); double reveal = Math.min(1.0D, (behind + 0.220D) / 0.220D) * vanish;
            // A small sine wobble of up to 0.025, with a different phase per link. Even links lie
            // in the right plane and odd ones in the up plane, so neighbouring links interlock.
            double settle = Math.sin(t * 16.0D - i * 0.72D) * 0.025D * reveal; Vector3d center = effect.from.func_178787_e(forward.func_186678_a(along)).func_178787_e(up.func_186678_a(settle)); Vector3d axis = (i & 1) == 0 ? right : up;
            // Outer ellipse 0.235 by 0.135 with thickness 0.043, dark brown at up to 215.
            renderChainLink(v, m, center, forward, axis, 0.235D, 0.135D, 0.043D, 118, 35, 8, alpha(215.0D * fade * reveal));
        }
    }

    /**
     * Glow layer of the chain, with the same head, spacing and trail rules as
     * renderExecutionAlpha, plus an impact burst at the target from 32 percent of progress.
     */
    private static void renderExecutionGlow(IVertexBuilder v, Matrix4f m, Vector3d eye, Effect effect, double t) {
        double fade = TechniqueVfxMath.envelope(t, 0.055D, 0.340D);
        Vector3d between = effect.to.func_178788_d(effect.from); double len = between.func_72433_c(); if (len < 0.08D) return;
        Vector3d forward = between.func_186678_a(1.0D / len);
        Vector3d right = normalized(forward.func_72431_c(new Vector3d(0.0D, 1.0D, 0.0D)), new Vector3d(1.0D, 0.0D, 0.0D));
        Vector3d up = normalized(right.func_72431_c(forward), new Vector3d(0.0D, 1.0D, 0.0D));
        double head = len * TechniqueVfxMath.easeOut(phase(t, 0.060D, 0.380D));
        double gap = EXECUTION_CHAIN_SPACING; int count = Math.min(MAX_EXECUTION_LINKS, Math.max(1, (int)Math.ceil(len / gap)));
        for (int i = 0; i < count; i++) {
            double along = Math.min(len, (i + 0.5D) * gap); if (along > head + 0.020D) break; double behind = head - along; if (behind > EXECUTION_TRAIL_LENGTH) continue;
            double vanish = Math.min(1.0D, (EXECUTION_TRAIL_LENGTH - behind) / (gap * 3.0D)); double reveal = Math.min(1.0D, (behind + 0.220D) / 0.220D) * vanish;
            double settle = Math.sin(t * 16.0D - i * 0.72D) * 0.025D * reveal; Vector3d center = effect.from.func_178787_e(forward.func_186678_a(along)).func_178787_e(up.func_186678_a(settle)); Vector3d axis = (i & 1) == 0 ? right : up;
            // Slightly smaller, thinner rings in bright orange, drawn over the dark underlay.
            renderChainLink(v, m, center, forward, axis, 0.218D, 0.119D, 0.018D, 255, 181, 48, alpha(245.0D * fade * reveal));
        }
        Vector3d headCenter = effect.from.func_178787_e(forward.func_186678_a(Math.min(len, head)));
        // The impact runs its own phase from 0.32 to 0.72 of progress.
        if (t > 0.320D) { double e = phase(t, 0.320D, 0.720D); renderExecutionImpact(v, m, eye, effect.to, forward, e, fade, effect.seed); }
    }

    /**
     * Textured layer from a 4x4 tile atlas: a target marker early on, an oriented head sprite with
     * three lagging copies, a three-step impact sequence at the target, and pixel sparks from 55
     * percent of progress.
     */
    private static void renderExecutionTextures(IVertexBuilder v, Matrix4f m, Vector3d eye, Effect effect, double t) {
        double fade = TechniqueVfxMath.envelope(t, 0.055D, 0.340D);
        Vector3d between = effect.to.func_178788_d(effect.from); double len = between.func_72433_c(); if (len < 0.08D) return;
        Vector3d forward = between.func_186678_a(1.0D / len);
        double progress = phase(t, 0.060D, 0.380D); double head = len * TechniqueVfxMath.easeOut(progress);
        Vector3d headCenter = effect.from.func_178787_e(forward.func_186678_a(Math.min(len, head)));

        // The target marker lives in the first 16 percent of progress, using tile (2, 3) stretched
        // along the path.
        double g = phase(t, 0.000D, 0.160D); double ge = TechniqueVfxMath.envelope(g, 0.10D, 0.32D) * fade;
        renderAtlasDirectionalBillboard(v, m, eye, effect.to, forward, 1.10D, 0.46D, 2, 3, alpha(150.0D * ge));

        double hf = phase(t, 0.040D, 0.520D); double he = TechniqueVfxMath.envelope(hf, 0.08D, 0.22D) * fade;
        if (he > 0.0D) {
            // The head tile steps by thirds of travel: (1, 0), then (2, 0), then (3, 1).
            int frame = Math.min(2, (int)Math.floor(progress * 3.0D));
            int hu = frame == 0 ? 1 : frame == 1 ? 2 : 3; int hv = frame == 2 ? 1 : 0;
            renderAtlasDirectionalBillboard(v, m, eye, headCenter, forward, 1.04D, 0.64D, hu, hv, alpha(245.0D * he));
            for (int i = 1; i <= 3; i++) {
                // Lagging copies sit 0.38, 0.76 and 1.14 behind the head. Copies not yet 0.02 past
                // the start are skipped.
                double lag = Math.max(0.0D, head - i * EXECUTION_CHAIN_SPACING * 1.0D); if (lag <= 0.020D) continue;
                Vector3d c = effect.from.func_178787_e(forward.func_186678_a(lag));
                renderAtlasDirectionalBillboard(v, m, eye, c, forward, 0.72D - i * 0.09D, 0.43D - i * 0.035D, 2, 0, alpha((112 - i * 24) * he));
            }
        }

        if (t > 0.320D) {
            double ip = phase(t, 0.320D, 0.720D); double ie = TechniqueVfxMath.envelope(ip, 0.055D, 0.500D) * fade;
            // Impact sprites change at 34 and 68 percent of the impact phase: tile (0, 0) tilted
            // by a seeded angle, then (3, 2), then (3, 3), each fainter.
            if (ip < 0.340D) renderAtlasBillboard(v, m, eye, effect.to, 1.34D, 1.34D, signed(hash(effect.seed + 911L)) * 0.32D, 0, 0, alpha(190.0D * ie));
            else if (ip < 0.680D) renderAtlasBillboard(v, m, eye, effect.to.func_72441_c(0.0D, 0.030D, 0.0D), 1.28D, 1.28D, -0.25D, 3, 2, alpha(165.0D * ie));
            else renderAtlasBillboard(v, m, eye, effect.to.func_72441_c(0.0D, 0.030D, 0.0D), 1.08D, 1.08D, 0.48D, 3, 3, alpha(96.0D * ie));
        }
        // Pixel sparks run over the last 45 percent of progress.
        if (t > 0.550D) { double r = phase(t, 0.550D, 1.000D); renderExecutionPixelSparks(v, m, eye, effect, forward, r, fade); }
    }

    /**
     * Dark underlay of the blood pact: seven seeded tendrils curve in from a ring 1.05 to 1.60 out
     * toward a point 1.08 above the caster, followed by a spinning crystal.
     */
    private static void renderBloodAlpha(IVertexBuilder v, Matrix4f m, Vector3d eye, Effect effect, double t, double seconds) {
        double fade = TechniqueVfxMath.envelope(t, 0.070D, 0.280D); Vector3d center = effect.from.func_72441_c(0.0D, 1.080D, 0.0D); double gather = TechniqueVfxMath.easeOut(Math.min(1.0D, t / 0.380D));
        for (int i = 0; i < 7; i++) {
            // Each tendril's angle is its seventh of the circle plus up to 0.19 radians of seeded
            // jitter. Its start is 0.08 to 0.54 above the caster.
            double d = i * Math.PI * 2.0D / 7.0D + signed(hash(effect.seed + i * 23L)) * 0.190D; double r = 1.050D + hash(effect.seed + i * 41L) * 0.550D;
            Vector3d from = effect.from.func_72441_c(Math.cos(d) * r, 0.080D + hash(effect.seed + i * 61L) * 0.460D, Math.sin(d) * r); Vector3d side = new Vector3d(-Math.sin(d), 0.0D, Math.cos(d));
            // Bezier controls: c1 swings 0.52 sideways and 0.35 up from the start, and c2 swings
            // 0.34 the other way and 0.22 up from the centre, which gives each tendril a curl.
            Vector3d c1 = from.func_178787_e(side.func_186678_a(0.520D)).func_72441_c(0.0D, 0.350D, 0.0D); Vector3d c2 = center.func_178787_e(side.func_186678_a(-0.340D)).func_72441_c(0.0D, 0.220D, 0.0D);
            // head follows gather, eased over the first 38 percent of progress, with each tendril
            // lagging 0.025 more. After 30 percent the tail retracts, reaching 0.94 at 50 percent,
            // so each tendril shrinks into the centre.
            double lag = i * 0.025D; double head = Math.max(0.0D, Math.min(1.0D, (gather - lag) / (1.0D - lag))); double tail = t <= 0.300D ? 0.0D : Math.min(0.940D, (t - 0.300D) / 0.200D * 0.940D);
            renderBezierTendril(v, m, eye, from, c1, c2, center, tail, head, 0.048D, 72, 2, 14, alpha(218.0D * fade));
        }
        // The seal phase runs from 22 to 64 percent of progress.
        double seal = Math.max(0.0D, Math.min(1.0D, (t - 0.220D) / 0.420D)); double e = TechniqueVfxMath.envelope(seal, 0.160D, 0.360D);
        // The crystal pulses between 82 and 100 percent size through sin(seconds × 17) and spins
        // at 2.8 radians per second.
        if (e > 0.0D) { double pulse = 0.820D + 0.180D * Math.sin(seconds * 17.0D); double r = (0.220D + 0.130D * e) * pulse; renderBloodCrystal(v, m, center, seconds * 2.80D, r * 1.080D, alpha(188.0D * fade * e)); }
    }

    /**
     * Glow layer of the blood pact: the same seeded tendrils as renderBloodAlpha but thinner and
     * bright red, a smaller crystal, and motes gathering in during the seal.
     */
    private static void renderBloodGlow(IVertexBuilder v, Matrix4f m, Vector3d eye, Effect effect, double t, double seconds) {
        double fade = TechniqueVfxMath.envelope(t, 0.070D, 0.280D); Vector3d center = effect.from.func_72441_c(0.0D, 1.080D, 0.0D); double gather = TechniqueVfxMath.easeOut(Math.min(1.0D, t / 0.380D));
        for (int i = 0; i < 7; i++) {
            double d = i * Math.PI * 2.0D / 7.0D + signed(hash(effect.seed + i * 23L)) * 0.190D; double r = 1.050D + hash(effect.seed + i * 41L) * 0.550D;
            Vector3d from = effect.from.func_72441_c(Math.cos(d) * r, 0.080D + hash(effect.seed + i * 61L) * 0.460D, Math.sin(d) * r); Vector3d side = new Vector3d(-Math.sin(d), 0.0D, Math.cos(d));
            Vector3d c1 = from.func_178787_e(side.func_186678_a(0.520D)).func_72441_c(0.0D, 0.350D, 0.0D); Vector3d c2 = center.func_178787_e(side.func_186678_a(-0.340D)).func_72441_c(0.0D, 0.220D, 0.0D);
            double lag = i * 0.025D; double head = Math.max(0.0D, Math.min(1.0D, (gather - lag) / (1.0D - lag))); double tail = t <= 0.300D ? 0.0D : Math.min(0.940D, (t - 0.300D) / 0.200D * 0.940D);
            renderBezierTendril(v, m, eye, from, c1, c2, center, tail, head, 0.014D, 235, 31, 55, alpha(225.0D * fade));
        }
        double seal = Math.max(0.0D, Math.min(1.0D, (t - 0.220D) / 0.420D)); double e = TechniqueVfxMath.envelope(seal, 0.160D, 0.360D);
        if (e > 0.0D) { double pulse = 0.820D + 0.180D * Math.sin(seconds * 17.0D); double r = (0.220D + 0.130D * e) * pulse; renderBloodCrystal(v, m, center, seconds * 2.80D, r * 0.780D, alpha(225.0D * fade * e)); renderBloodMotes(v, m, eye, effect, center, gather, fade * e, 14); }
    }

    /**
     * Textured layer. During the seal and aura phases, six bands orbit the centre at 0.56, with a
     * rotating core sprite and a small circling sprite. From 72 percent of progress, a final burst
     * grows and fades.
     */
    private static void renderBloodTextures(IVertexBuilder v, Matrix4f m, Vector3d eye, Effect effect, double t, double seconds) {
        double fade = TechniqueVfxMath.envelope(t, 0.070D, 0.280D); Vector3d center = effect.from.func_72441_c(0.0D, 1.080D, 0.0D);
        double sealPhase = Math.max(0.0D, Math.min(1.0D, (t - 0.220D) / 0.420D)); double seal = TechniqueVfxMath.envelope(sealPhase, 0.160D, 0.360D);
        // The aura phase runs from 38 to 78 percent of progress.
        double auraPhase = Math.max(0.0D, Math.min(1.0D, (t - 0.380D) / 0.400D)); double e = TechniqueVfxMath.envelope(auraPhase, 0.100D, 0.280D) * fade;
        if (seal > 0.0D || e > 0.0D) {
            for (int i = 0; i < 6; i++) {
                // Bands turn at 0.32 radians per second, 60 degrees apart, at alternating heights
                // of ±0.08, with the tile chosen by i % 3.
                double d = seconds * 0.320D + i * Math.PI / 3.0D; Vector3d side = new Vector3d(Math.cos(d), 0.0D, Math.sin(d)); Vector3d tan = new Vector3d(-Math.sin(d), 0.0D, Math.cos(d));
                Vector3d band = center.func_178787_e(side.func_186678_a(0.560D)).func_72441_c(0.0D, (i % 2) * 0.160D - 0.080D, 0.0D);
                renderAtlasPlane(v, m, band, tan, new Vector3d(0.0D, 1.0D, 0.0D), 0.480D + (i % 3) * 0.050D, 0.660D + (i % 2) * 0.080D, i % 3 == 2 ? 1 : 0, i % 3, alpha((92 - (i % 2) * 14) * e));
            }
            renderAtlasBillboard(v, m, eye, center, 0.780D, 0.920D, seconds * 0.340D, 1, 0, alpha(172.0D * fade * seal));
            renderAtlasBillboard(v, m, eye, center.func_72441_c(Math.cos(seconds * 2.0D) * 0.480D, 0.080D, Math.sin(seconds * 2.0D) * 0.480D), 0.380D, 0.520D, -seconds * 0.720D, 1, 3, alpha(88.0D * e));
        }
        // In the burst, b goes from 0 to 1 over the last 28 percent, growing the sprite from 0.90
        // to 1.38 wide and fading it to 45 percent.
        if (t > 0.720D) { double b = Math.min(1.0D, (t - 0.720D) / 0.280D); renderAtlasBillboard(v, m, eye, center, 0.900D + b * 0.480D, 1.120D + b * 0.550D, -0.180D, 0, 3, alpha(205.0D * fade * (1.0D - b * 0.550D))); }
    }

    /**
     * The same six orbiting bands as the aura in renderBloodTextures, slightly brighter and drawn
     * on their own. Nothing is drawn outside the aura phase.
     */
    private static void renderBloodTextureAlpha(IVertexBuilder v, Matrix4f m, Effect effect, double t, double seconds) {
        double fade = TechniqueVfxMath.envelope(t, 0.070D, 0.280D); double auraPhase = Math.max(0.0D, Math.min(1.0D, (t - 0.380D) / 0.400D)); double e = TechniqueVfxMath.envelope(auraPhase, 0.100D, 0.280D) * fade; if (e <= 0.0D) return;
        Vector3d center = effect.from.func_72441_c(0.0D, 1.080D, 0.0D);
        for (int i = 0; i < 6; i++) { double d = seconds * 0.320D + i * Math.PI / 3.0D; Vector3d side = new Vector3d(Math.cos(d), 0.0D, Math.sin(d)); Vector3d tan = new Vector3d(-Math.sin(d), 0.0D, Math.cos(d)); Vector3d band = center.func_178787_e(side.func_186678_a(0.560D)).func_72441_c(0.0D, (i % 2) * 0.160D - 0.080D, 0.0D); renderAtlasPlane(v, m, band, tan, new Vector3d(0.0D, 1.0D, 0.0D), 0.480D + (i % 3) * 0.050D, 0.660D + (i % 2) * 0.080D, i % 3 == 2 ? 1 : 0, i % 3, alpha((112 - (i % 2) * 15) * e)); }
    }

    /**
     * Flat elliptical ring of 12 quads in the plane of tangent and normal. The outer radii are
     * major and minor plus thickness, and the inner radii are minus thickness, never below 0.01.
     */
    private static void renderChainLink(IVertexBuilder v, Matrix4f m, Vector3d center, Vector3d tangent, Vector3d normal, double major, double minor, double thickness, int r, int g, int b, int alpha) {
        if (alpha <= 0) return; int segments = 12;
        for (int i = 0; i < segments; i++) {
            double u0 = i * Math.PI * 2.0D / segments; double u1 = (i + 1) * Math.PI * 2.0D / segments;
            Vector3d o0 = ellipsePoint(center, tangent, normal, major + thickness, minor + thickness, u0); Vector3d i0 = ellipsePoint(center, tangent, normal, Math.max(0.010D, major - thickness), Math.max(0.010D, minor - thickness), u0);
            Vector3d i1 = ellipsePoint(center, tangent, normal, Math.max(0.010D, major - thickness), Math.max(0.010D, minor - thickness), u1); Vector3d o1 = ellipsePoint(center, tangent, normal, major + thickness, minor + thickness, u1);
            vertex(v, m, o0.field_72450_a, o0.field_72448_b, o0.field_72449_c, r, g, b, alpha); vertex(v, m, i0.field_72450_a, i0.field_72448_b, i0.field_72449_c, r, g, b, alpha);
            vertex(v, m, i1.field_72450_a, i1.field_72448_b, i1.field_72449_c, r, g, b, alpha); vertex(v, m, o1.field_72450_a, o1.field_72448_b, o1.field_72449_c, r, g, b, alpha);
        }
    }

    /**
     * Point on an ellipse: cosine along u scaled by major, plus sine along n scaled by minor.
     */
    private static Vector3d ellipsePoint(Vector3d center, Vector3d u, Vector3d n, double major, double minor, double angle) {
        return center.func_178787_e(u.func_186678_a(Math.cos(angle) * major)).func_178787_e(n.func_186678_a(Math.sin(angle) * minor));
    }

    /**
     * Nine rays burst from 0.08 off the target, out to 72 to 106 percent of a radius growing from
     * 0.18 to 1.33, in the plane across the path. Each ray is a shade greener than the last.
     */
    private static void renderExecutionImpact(IVertexBuilder v, Matrix4f m, Vector3d eye, Vector3d target, Vector3d forward, double t, double fade, long seed) {
        double e = TechniqueVfxMath.envelope(t, 0.080D, 0.420D) * fade; Vector3d side = normalized(forward.func_72431_c(new Vector3d(0.0D, 1.0D, 0.0D)), new Vector3d(1.0D, 0.0D, 0.0D)); Vector3d up = normalized(side.func_72431_c(forward), new Vector3d(0.0D, 1.0D, 0.0D));
        double radius = 0.180D + TechniqueVfxMath.easeOut(t) * 1.150D;
        for (int i = 0; i < 9; i++) {
            double d = i * Math.PI * 2.0D / 9.0D + signed(hash(seed + i * 53L)) * 0.240D; Vector3d d0 = side.func_186678_a(Math.cos(d)).func_178787_e(up.func_186678_a(Math.sin(d))); Vector3d e1 = target.func_178787_e(d0.func_186678_a(radius * (0.720D + hash(seed + i * 71L) * 0.340D))); Vector3d s0 = target.func_178787_e(d0.func_186678_a(0.080D));
            renderRibbon(v, m, eye, s0, e1, 0.024D, 255, 118 + i * 7, 31, alpha(190.0D * e));
        }
    }

    /**
     * Nine sprites burst out from the target in the plane across the path, drifting slightly
     * forward. Each starts 0.035 of residue after the previous one and fades as it flies.
     */
    private static void renderExecutionPixelSparks(IVertexBuilder textures, Matrix4f matrix, Vector3d camera, Effect effect, Vector3d direction, double residue, double body) {
        Vector3d side = normalized(direction.func_72431_c(new Vector3d(0.0, 1.0, 0.0)), new Vector3d(1.0, 0.0, 0.0));
        Vector3d lift = normalized(side.func_72431_c(direction), new Vector3d(0.0, 1.0, 0.0));
        for (int index = 0; index < 9; index++) {
            double delay = index * 0.035;
            double local = Math.max(0.0, Math.min(1.0, (residue - delay) / Math.max(0.1, 1.0 - delay)));
            if (local <= 0.0) continue;
            double angle = Math.PI * 2.0 * index / 9.0 + signed(hash(effect.seed + index * 157L)) * 0.28;
            double distance = TechniqueVfxMath.easeOut(local) * (0.38 + hash(effect.seed + index * 173L) * 0.82);
            Vector3d point = effect.to.func_178787_e(side.func_186678_a(Math.cos(angle) * distance))
                    .func_178787_e(lift.func_186678_a(Math.sin(angle) * distance))
                    .func_178787_e(direction.func_186678_a(0.04 + local * 0.10));
            double size = 0.18 + hash(effect.seed + index * 191L) * 0.16;
            renderAtlasBillboard(textures, matrix, camera, point, size, size, angle + local * 0.7,
                    3, 0, alpha(155.0 * body * (1.0 - local)));
        }
    }

    /**
     * Draws the part of a cubic Bezier between tail and head as 13 ribbon segments, and nothing
     * when head does not exceed tail. Width tapers to 72 percent at t = 1. Opacity ramps from
     * 150/255 of alpha at t = 0 to the full alpha at t = 1, so alpha 218 gives about 128 near the
     * start.
     */
    private static void renderBezierTendril(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera, Vector3d start, Vector3d controlA, Vector3d controlB, Vector3d end, double tail, double head, double width, int red, int green, int blue, int alpha) {
        if (alpha <= 0 || head <= tail) return;
        int segments = 13;
        Vector3d previous = cubicBezier(start, controlA, controlB, end, tail);
        for (int segment = 1; segment <= segments; segment++) {
            double t = tail + (head - tail) * segment / (double) segments;
            Vector3d point = cubicBezier(start, controlA, controlB, end, t);
            renderRibbon(vertices, matrix, camera, previous, point, width * (0.72 + 0.28 * (1.0 - t)),
                    red, green, blue, alpha(alpha / 255.0 * (150.0 + 105.0 * t)));
            previous = point;
        }
    }

    /**
     * Bernstein form of the cubic Bezier: t = 0 gives start and t = 1 gives end.
     */
    private static Vector3d cubicBezier(Vector3d start, Vector3d controlA, Vector3d controlB, Vector3d end, double t) {
        double inverse = 1.0 - t;
        return start.func_186678_a(inverse * inverse * inverse)
                .func_178787_e(controlA.func_186678_a(3.0 * inverse * inverse * t))
                .func_178787_e(controlB.func_186678_a(3.0 * inverse * t * t))
                .func_178787_e(end.func_186678_a(t * t * t));
    }

    /**
     * Double pyramid: four rim points around center, with tips 1.45 × radius above and below,
     * forming eight triangles whose faces alternate bright and dark red.
     */
    private static void renderBloodCrystal(IVertexBuilder vertices, Matrix4f matrix, Vector3d center, double rotation, double radius, int alpha) {
        if (alpha <= 0) return;
        Vector3d top = center.func_72441_c(0.0, radius * 1.45, 0.0);
        Vector3d bottom = center.func_72441_c(0.0, -radius * 1.45, 0.0);
        Vector3d[] rim = new Vector3d[4];
        for (int index = 0; index < rim.length; index++) {
            double angle = rotation + index * Math.PI * 0.5;
            rim[index] = center.func_72441_c(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
        }
        for (int index = 0; index < rim.length; index++) {
            Vector3d next = rim[(index + 1) % rim.length];
            int red = index % 2 == 0 ? 255 : 154;
            int green = index % 2 == 0 ? 37 : 5;
            triangle(vertices, matrix, rim[index], next, top, red, green, 56, alpha);
            triangle(vertices, matrix, next, rim[index], bottom, red, green, 56, alpha);
        }
    }

    /**
     * Each mote starts 0.65 to 1.80 out at a seeded angle and height, then spirals 1.6 radians
     * inward onto the centre as gather rises, with up to 0.24 of seeded lag. It fades in over the
     * first quarter of its travel.
     */
    private static void renderBloodMotes(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera, Effect effect, Vector3d center, double gather, double body, int count) {
        for (int index = 0; index < count; index++) {
            double angle = hash(effect.seed + index * 83L) * Math.PI * 2.0;
            double startRadius = 0.65 + hash(effect.seed + index * 97L) * 1.15;
            double t = Math.max(0.0, Math.min(1.0, gather - hash(effect.seed + index * 109L) * 0.24));
            double radius = startRadius * (1.0 - t);
            Vector3d point = center.func_72441_c(
                    Math.cos(angle + t * 1.6) * radius,
                    signed(hash(effect.seed + index * 127L)) * 0.72 * (1.0 - t),
                    Math.sin(angle + t * 1.6) * radius);
            renderBillboardDiamond(vertices, matrix, camera, point, 0.025 + hash(effect.seed + index * 139L) * 0.035,
                    255, 32, 57, alpha(230.0 * body * Math.min(1.0, t * 4.0)));
        }
    }

    /**
     * Camera-facing diamond of four vertices. view falls back to +Z when the camera sits on the
     * point, and horizontal falls back to +X when looking straight up or down.
     */
    private static void renderBillboardDiamond(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera, Vector3d center, double radius, int red, int green, int blue, int alpha) {
        if (alpha <= 0) return;
        Vector3d view = normalized(camera.func_178788_d(center), new Vector3d(0.0, 0.0, 1.0));
        Vector3d horizontal = normalized(view.func_72431_c(new Vector3d(0.0, 1.0, 0.0)), new Vector3d(1.0, 0.0, 0.0));
        Vector3d vertical = normalized(horizontal.func_72431_c(view), new Vector3d(0.0, 1.0, 0.0));
        Vector3d top = center.func_178787_e(vertical.func_186678_a(radius));
        Vector3d right = center.func_178787_e(horizontal.func_186678_a(radius));
        Vector3d bottom = center.func_178788_d(vertical.func_186678_a(radius));
        Vector3d left = center.func_178788_d(horizontal.func_186678_a(radius));
        vertex(vertices, matrix, top.field_72450_a, top.field_72448_b, top.field_72449_c, red, green, blue, alpha);
        vertex(vertices, matrix, right.field_72450_a, right.field_72448_b, right.field_72449_c, red, green, blue, alpha);
        vertex(vertices, matrix, bottom.field_72450_a, bottom.field_72448_b, bottom.field_72449_c, red, green, blue, alpha);
        vertex(vertices, matrix, left.field_72450_a, left.field_72448_b, left.field_72449_c, red, green, blue, alpha);
    }

    /**
     * Camera-facing sprite whose horizontal axis follows direction as seen on screen, that is,
     * direction minus its component along the view. When direction points at the camera, the usual
     * camera horizontal is used instead.
     */
    private static void renderAtlasDirectionalBillboard(IVertexBuilder vertices, Matrix4f matrix,
            Vector3d camera, Vector3d center, Vector3d direction, double width, double height,
            int tileX, int tileY, int alpha) {
        if (alpha <= 0) {
            return;
        }
        Vector3d view = normalized(camera.func_178788_d(center), new Vector3d(0.0, 0.0, 1.0));
        Vector3d projected = direction.func_178788_d(
                view.func_186678_a(direction.func_72430_b(view)));
        Vector3d horizontal = normalized(projected,
                normalized(view.func_72431_c(new Vector3d(0.0, 1.0, 0.0)),
                        new Vector3d(1.0, 0.0, 0.0)));
        Vector3d vertical = normalized(horizontal.func_72431_c(view), new Vector3d(0.0, 1.0, 0.0));
        renderAtlasPlane(vertices, matrix, center, horizontal, vertical, width, height, tileX, tileY, alpha);
    }

    /**
     * Camera-facing tile sprite, turned by rotation radians around the line of sight.
     */
    private static void renderAtlasBillboard(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera, Vector3d center, double width, double height, double rotation, int tileX, int tileY, int alpha) {
        if (alpha <= 0) return;
        Vector3d view = normalized(camera.func_178788_d(center), new Vector3d(0.0, 0.0, 1.0));
        Vector3d baseHorizontal = normalized(view.func_72431_c(new Vector3d(0.0, 1.0, 0.0)), new Vector3d(1.0, 0.0, 0.0));
        Vector3d baseVertical = normalized(baseHorizontal.func_72431_c(view), new Vector3d(0.0, 1.0, 0.0));
        double cosine = Math.cos(rotation);
        double sine = Math.sin(rotation);
        Vector3d horizontal = baseHorizontal.func_186678_a(cosine).func_178787_e(baseVertical.func_186678_a(sine));
        Vector3d vertical = baseVertical.func_186678_a(cosine).func_178788_d(baseHorizontal.func_186678_a(sine));
        renderAtlasPlane(vertices, matrix, center, horizontal, vertical, width, height, tileX, tileY, alpha);
    }

    /**
     * Camera-facing quad textured with an atlas region, rotated around the line of sight.
     */
    private static void renderAbilityBillboard(IVertexBuilder vertices, Matrix4f matrix,
            Vector3d camera, Vector3d center, double width, double height, double rotation,
            AtlasRegion region, int alpha) {
        if (alpha <= 0) {
            return;
        }
        // Horizontal is view × up and vertical is horizontal × view, with fallbacks for looking
        // straight up or down.
        Vector3d view = normalized(camera.func_178788_d(center), new Vector3d(0.0, 0.0, 1.0));
        Vector3d baseHorizontal = normalized(view.func_72431_c(new Vector3d(0.0, 1.0, 0.0)),
                new Vector3d(1.0, 0.0, 0.0));
        Vector3d baseVertical = normalized(baseHorizontal.func_72431_c(view),
                new Vector3d(0.0, 1.0, 0.0));
        double cosine = Math.cos(rotation);
        double sine = Math.sin(rotation);
        Vector3d horizontal = baseHorizontal.func_186678_a(cosine)
                .func_178787_e(baseVertical.func_186678_a(sine));
        Vector3d vertical = baseVertical.func_186678_a(cosine)
                .func_178788_d(baseHorizontal.func_186678_a(sine));
        renderAbilityPlanePiece(vertices, matrix, center, horizontal, vertical, width, height,
                region, 0.0, 0.0, 1.0, 1.0, alpha);
    }

    /**
     * Quad built from center, axes and size, with local UVs mapped into region. Corners go
     * top-left, bottom-left, bottom-right, top-right, and the top edge takes localV0.
     */
    private static void renderAbilityPlanePiece(IVertexBuilder vertices, Matrix4f matrix,
            Vector3d center, Vector3d horizontal, Vector3d vertical, double width, double height,
            AtlasRegion region, double localU0, double localV0, double localU1, double localV1,
            int alpha) {
        if (alpha <= 0) {
            return;
        }
        // Ability sprites are drawn 1.65 times larger than the requested size.
        width *= 1.65;
        height *= 1.65;
        Vector3d halfHorizontal = normalized(horizontal, new Vector3d(1.0, 0.0, 0.0)).func_186678_a(width * 0.5);
        Vector3d halfVertical = normalized(vertical, new Vector3d(0.0, 1.0, 0.0)).func_186678_a(height * 0.5);
        Vector3d topLeft = center.func_178788_d(halfHorizontal).func_178787_e(halfVertical);
        Vector3d bottomLeft = center.func_178788_d(halfHorizontal).func_178788_d(halfVertical);
        Vector3d bottomRight = center.func_178787_e(halfHorizontal).func_178788_d(halfVertical);
        Vector3d topRight = center.func_178787_e(halfHorizontal).func_178787_e(halfVertical);
        float u0 = region.u(localU0);
        float v0 = region.v(localV0);
        float u1 = region.u(localU1);
        float v1 = region.v(localV1);
        atlasVertex(vertices, matrix, topLeft, u0, v0, alpha);
        atlasVertex(vertices, matrix, bottomLeft, u0, v1, alpha);
        atlasVertex(vertices, matrix, bottomRight, u1, v1, alpha);
        atlasVertex(vertices, matrix, topRight, u1, v0, alpha);
    }

    /**
     * Draws one sub-rectangle of a tile where it would sit inside the whole sprite, then shifts it
     * by offsetX and offsetY. Width 2 with local u 0.5 to 1.0 gives a piece 1.0 wide, centred 0.5
     * to the right of center. Empty or reversed ranges draw nothing.
     */
    private static void renderAtlasBillboardPiece(IVertexBuilder vertices, Matrix4f matrix,
            Vector3d camera, Vector3d center, double rotation, double width, double height,
            int tileX, int tileY, double localU0, double localV0, double localU1, double localV1,
            double offsetX, double offsetY, int alpha) {
        if (alpha <= 0 || localU1 <= localU0 || localV1 <= localV0) {
            return;
        }
        Vector3d view = normalized(camera.func_178788_d(center), new Vector3d(0.0, 0.0, 1.0));
        Vector3d baseHorizontal = normalized(view.func_72431_c(new Vector3d(0.0, 1.0, 0.0)),
                new Vector3d(1.0, 0.0, 0.0));
        Vector3d baseVertical = normalized(baseHorizontal.func_72431_c(view),
                new Vector3d(0.0, 1.0, 0.0));
        double cosine = Math.cos(rotation);
        double sine = Math.sin(rotation);
        Vector3d horizontal = baseHorizontal.func_186678_a(cosine)
                .func_178787_e(baseVertical.func_186678_a(sine));
        Vector3d vertical = baseVertical.func_186678_a(cosine)
                .func_178788_d(baseHorizontal.func_186678_a(sine));
        // Atlas V=0 is the top of each sprite, opposite to world up. Offsets are
        // given in the rotated plane's own horizontal and vertical axes.
        double localCenterX = (((localU0 + localU1) * 0.5) - 0.5) * width + offsetX;
        double localCenterY = (0.5 - ((localV0 + localV1) * 0.5)) * height + offsetY;
        Vector3d pieceCenter = center.func_178787_e(horizontal.func_186678_a(localCenterX))
                .func_178787_e(vertical.func_186678_a(localCenterY));
        renderAtlasPlanePiece(vertices, matrix, pieceCenter, horizontal, vertical,
                width * (localU1 - localU0), height * (localV1 - localV0),
                tileX, tileY, localU0, localV0, localU1, localV1, alpha);
    }

    /**
     * Draws the whole tile at the given size.
     */
    private static void renderAtlasPlane(IVertexBuilder vertices, Matrix4f matrix, Vector3d center, Vector3d horizontal, Vector3d vertical, double width, double height, int tileX, int tileY, int alpha) {
        renderAtlasPlanePiece(vertices, matrix, center, horizontal, vertical, width, height,
                tileX, tileY, 0.0, 0.0, 1.0, 1.0, alpha);
    }

    private static void renderAtlasPlanePiece(IVertexBuilder vertices, Matrix4f matrix,
            Vector3d center, Vector3d horizontal, Vector3d vertical, double width, double height,
            int tileX, int tileY, double localU0, double localV0, double localU1, double localV1,
            int alpha) {
        if (alpha <= 0) return;
        Vector3d halfHorizontal = normalized(horizontal, new Vector3d(1.0, 0.0, 0.0)).func_186678_a(width * 0.5);
        Vector3d halfVertical = normalized(vertical, new Vector3d(0.0, 1.0, 0.0)).func_186678_a(height * 0.5);
        Vector3d topLeft = center.func_178788_d(halfHorizontal).func_178787_e(halfVertical);
        Vector3d bottomLeft = center.func_178788_d(halfHorizontal).func_178788_d(halfVertical);
        Vector3d bottomRight = center.func_178787_e(halfHorizontal).func_178788_d(halfVertical);
        Vector3d topRight = center.func_178787_e(halfHorizontal).func_178787_e(halfVertical);
        // The atlas is a 4x4 grid of tiles; a small inset keeps neighbouring tiles from bleeding in.
        float inset = 0.006f;
        // The inset is in tile units before the 0.25 scaling. A whole tile (2, 3) gives u 0.5015
        // to 0.7485 and v 0.7515 to 0.9985.
        float u0 = (float) ((tileX + localU0 + inset) * 0.25);
        float v0 = (float) ((tileY + localV0 + inset) * 0.25);
        float u1 = (float) ((tileX + localU1 - inset) * 0.25);
        float v1 = (float) ((tileY + localV1 - inset) * 0.25);
        atlasVertex(vertices, matrix, topLeft, u0, v0, alpha);
        atlasVertex(vertices, matrix, bottomLeft, u0, v1, alpha);
        atlasVertex(vertices, matrix, bottomRight, u1, v1, alpha);
        atlasVertex(vertices, matrix, topRight, u1, v0, alpha);
    }

    /**
     * Textured vertex in white with the given alpha, so the texture's own colour shows through.
     */
    private static void atlasVertex(IVertexBuilder vertices, Matrix4f matrix, Vector3d point, float u, float v, int alpha) {
        vertices.func_227888_a_(matrix, (float) point.field_72450_a, (float) point.field_72448_b, (float) point.field_72449_c)
                .func_225586_a_(255, 255, 255, alpha).func_225583_a_(u, v).func_181675_d();
    }

    /**
     * Untextured dome outline: four latitude rings rising in turn, a base ring, eight rays from
     * the rim to a crown, and finally a rotating orbit near the ground.
     */
    private static void renderAegis(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera, Effect effect, double progress, double seconds) {
        double body = TechniqueVfxMath.envelope(progress, 0.08, 0.12);
        double assemble = TechniqueVfxMath.easeOut(Math.min(1.0, progress / 0.14));
        double radius = effect.scale;
        Vector3d base = grounded(effect.world, effect.from).func_72441_c(0.0, 0.05, 0.0);
        for (int band = 1; band <= 4; band++) {
            // Band 1 opens as soon as assembly starts and is full at assemble 0.66, and each
            // higher band starts about 0.11 of assembly later. Assembly itself completes at 14
            // percent of progress.
            double bandReveal = Math.max(0.0, Math.min(1.0, assemble * 1.52 - (band - 1) * 0.17));
            if (bandReveal <= 0.0) continue;
            // Latitudes are 18, 36, 54 and 72 degrees. Rings start at 12 percent of their width
            // and open out with bandReveal.
            double latitude = Math.PI * band / 10.0;
            double ringRadius = Math.cos(latitude) * radius * (0.12 + bandReveal * 0.88);
            double height = Math.sin(latitude) * radius * bandReveal;
            renderRing(vertices, matrix, base.func_72441_c(0.0, height, 0.0), ringRadius, 0.025,
                    91, 186, 255, alpha((105 + band * 12) * body * bandReveal));
        }
        renderRing(vertices, matrix, base, radius * (0.10 + assemble * 0.90), 0.055,
                214, 235, 255, alpha(190.0 * body * assemble));
        for (int ray = 0; ray < 8; ray++) {
            double rayReveal = Math.max(0.0, Math.min(1.0, assemble * 1.36 - ray * 0.045));
            if (rayReveal <= 0.0) continue;
            double angle = Math.PI * ray * 0.25 + seconds * 0.08;
            Vector3d rim = base.func_72441_c(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
            Vector3d crown = base.func_72441_c(Math.cos(angle) * 0.18, radius, Math.sin(angle) * 0.18);
            renderRibbon(vertices, matrix, camera, rim, lerp(rim, crown, rayReveal), 0.022,
                    113, 202, 255, alpha(105.0 * body * rayReveal));
        }
        // The orbit appears once assembly passes 0.62 and is fully shown at 1.
        double orbitReveal = Math.max(0.0, Math.min(1.0, (assemble - 0.62) / 0.38));
        if (orbitReveal > 0.0) renderOrbit(vertices, matrix, camera, base.func_72441_c(0.0, 0.12, 0.0), seconds * 1.5,
                radius * 0.92, 0.10, 236, 247, 255, alpha(170.0 * body * orbitReveal));
    }

    /**
     * Untextured crack: 11 shards at tenths of the path rise as the wavefront passes them,
     * jittered 0.28 sideways and sized 0.18 to 0.93 tall by seed, with sparks at the wavefront.
     * The age argument is the progress value passed in by renderGlow.
     */
    private static void renderEarthsplitter(IVertexBuilder buffer, Matrix4f pose, Vector3d camera, Effect effect, double age) {
        double envelope = TechniqueVfxMath.envelope(age, 0.06, 0.34);
        Vector3d delta = effect.to.func_178788_d(effect.from);
        Vector3d forward = normalized(delta, new Vector3d(0.0, 0.0, 1.0));
        Vector3d side = new Vector3d(-forward.field_72449_c, 0.0, forward.field_72450_a);
        double wavefront = TechniqueVfxMath.easeOut(age);
        int teeth = 11;
        for (int index = 0; index < teeth; ++index) {
            double t = (double)index / (double)(teeth - 1);
            if (wavefront + 0.001 < t) continue;
            // A shard starts at 8 percent of its height and reaches full height once the wavefront
            // is about 0.05 past it.
            double local = Math.min(1.0, (wavefront - t) * (double)teeth * 1.7 + 0.08);
            double along = delta.func_72433_c() * t;
            double offset = TechniqueBurstVfxClient.signed(TechniqueBurstVfxClient.hash(effect.seed + (long)index * 31L)) * 0.28;
            Vector3d base = effect.from.func_178787_e(forward.func_186678_a(along)).func_178787_e(side.func_186678_a(offset));
            double height = (0.18 + 0.75 * TechniqueBurstVfxClient.hash(effect.seed + (long)index * 47L)) * local * envelope;
            TechniqueBurstVfxClient.renderShard(buffer, pose, camera, base.func_72441_c(0.0, 0.02, 0.0), height, 0.1 + height * 0.12, 255, 130, 42, TechniqueBurstVfxClient.alpha(220.0 * envelope));
        }
        TechniqueBurstVfxClient.renderSparks(buffer, pose, camera, effect, effect.from.func_178787_e(forward.func_186678_a(delta.func_72433_c() * wavefront)).func_72441_c(0.0, 0.15, 0.0), age, 255, 182, 72, 20, 1.7, 0.035, envelope);
    }

    /**
     * A ground ring at the effect's scale radius, three broken orbits turning in alternating
     * directions, a glow sphere and sparks, all in purple.
     */
    private static void renderTimeRift(IVertexBuilder buffer, Matrix4f pose, Vector3d camera, Effect effect, double age, double time) {
        double envelope = TechniqueVfxMath.envelope(age, 0.08, 0.12);
        Vector3d center = effect.from.func_72441_c(0.0, 1.1, 0.0);
        TechniqueBurstVfxClient.renderRing(buffer, pose, effect.from.func_72441_c(0.0, 0.04, 0.0), effect.scale, 0.035, 128, 65, 230, TechniqueBurstVfxClient.alpha(115.0 * envelope));
        for (int orbit = 0; orbit < 3; ++orbit) {
            double phase = time * (orbit % 2 == 0 ? 1.5 : -1.2) + (double)orbit * 2.1;
            TechniqueBurstVfxClient.renderBrokenOrbit(buffer, pose, camera, center, phase, 0.72 + (double)orbit * 0.34, 0.055, 164 - orbit * 18, 80, 255, TechniqueBurstVfxClient.alpha((double)(210 - orbit * 28) * envelope), effect.seed + (long)orbit * 101L);
        }
        TechniqueBurstVfxClient.renderGlow(buffer, pose, center, 0.46 + 0.08 * Math.sin(time * 7.0), 92, 29, 180, TechniqueBurstVfxClient.alpha(50.0 * envelope));
        // Sparks start 35 percent of the way through their flight and finish it by the end of the
        // effect.
        TechniqueBurstVfxClient.renderSparks(buffer, pose, camera, effect, center, 0.35 + age * 0.65, 191, 112, 255, 18, 0.75, 0.025, envelope);
    }

    /**
     * A ring collapsing from 3.98 to 0.18 as progress eases, with a glow sized to it. The sparks
     * receive 1 - age, so they run backward and close in on the centre as progress advances.
     */
    private static void renderTimeCollapse(IVertexBuilder buffer, Matrix4f pose, Vector3d camera, Effect effect, double age) {
        double envelope = TechniqueVfxMath.envelope(age, 0.05, 0.45);
        Vector3d center = effect.from.func_72441_c(0.0, 0.9, 0.0);
        double radius = 3.8 * (1.0 - TechniqueVfxMath.easeOut(age)) + 0.18;
        TechniqueBurstVfxClient.renderRing(buffer, pose, effect.from.func_72441_c(0.0, 0.05, 0.0), radius, 0.1, 205, 142, 255, TechniqueBurstVfxClient.alpha(235.0 * envelope));
        TechniqueBurstVfxClient.renderGlow(buffer, pose, center, Math.max(0.15, radius * 0.45), 124, 44, 255, TechniqueBurstVfxClient.alpha(64.0 * envelope));
        TechniqueBurstVfxClient.renderSparks(buffer, pose, camera, effect, center, 1.0 - age, 230, 190, 255, 32, 2.35, 0.045, envelope);
    }

    /**
     * A ground ring growing from 0.2 to 3.3, a pulsing glow, sparks, and seven embers reaching up
     * to 1.65 high.
     */
    private static void renderSiege(IVertexBuilder buffer, Matrix4f pose, Vector3d camera, Effect effect, double age) {
        double envelope = TechniqueVfxMath.envelope(age, 0.035, 0.48);
        Vector3d center = effect.from.func_72441_c(0.0, 0.45, 0.0);
        double radius = 0.2 + 3.1 * TechniqueVfxMath.easeOut(age);
        TechniqueBurstVfxClient.renderRing(buffer, pose, effect.from.func_72441_c(0.0, 0.04, 0.0), radius, 0.12, 255, 111, 22, TechniqueBurstVfxClient.alpha(220.0 * envelope));
        TechniqueBurstVfxClient.renderGlow(buffer, pose, center, 0.36 + 1.18 * TechniqueVfxMath.pulse(age), 255, 83, 12, TechniqueBurstVfxClient.alpha(70.0 * envelope));
        TechniqueBurstVfxClient.renderSparks(buffer, pose, camera, effect, center, age, 255, 173, 58, 42, 3.4, 0.055, envelope);
        for (int ember = 0; ember < 7; ++ember) {
            double angle = (double)ember * Math.PI * 2.0 / 7.0 + TechniqueBurstVfxClient.signed(TechniqueBurstVfxClient.hash(effect.seed + (long)ember)) * 0.22;
            double height = 0.25 + TechniqueBurstVfxClient.hash(effect.seed + (long)ember * 13L) * 1.4 * envelope;
            Vector3d tip = center.func_72441_c(Math.cos(angle) * radius * 0.65, height, Math.sin(angle) * radius * 0.65);
            TechniqueBurstVfxClient.renderRibbon(buffer, pose, camera, center, tip, 0.055, 255, 207, 103, TechniqueBurstVfxClient.alpha(220.0 * envelope));
        }
    }

    /**
     * Two rings growing from 0.35 up to the effect's scale, or to 0.6 if the scale is smaller. The
     * inner ring is 72 percent as wide and sits slightly above.
     */
    private static void renderRetribution(IVertexBuilder buffer, Matrix4f pose, Vector3d camera, Effect effect, double age) {
        double envelope = TechniqueVfxMath.envelope(age, 0.06, 0.34);
        Vector3d center = effect.from.func_72441_c(0.0, 0.08, 0.0);
        double radius = 0.35 + Math.max(0.25, effect.scale - 0.35) * TechniqueVfxMath.easeOut(age);
        TechniqueBurstVfxClient.renderRing(buffer, pose, center, radius, 0.11, 255, 220, 111, TechniqueBurstVfxClient.alpha(235.0 * envelope));
        TechniqueBurstVfxClient.renderRing(buffer, pose, center.func_72441_c(0.0, 0.035, 0.0), radius * 0.72, 0.045, 122, 202, 255, TechniqueBurstVfxClient.alpha(185.0 * envelope));
        TechniqueBurstVfxClient.renderSparks(buffer, pose, camera, effect, center.func_72441_c(0.0, 0.35, 0.0), age, 255, 236, 161, 30, 2.45, 0.04, envelope);
    }

    /**
     * Flies up to maximum of the effect's 48 precomputed sparks out of origin. Each starts at its
     * own delay, arcs down by 0.38 × local², fades in quickly and then fades out.
     */
    private static void renderSparks(IVertexBuilder buffer, Matrix4f pose, Vector3d camera, Effect effect, Vector3d origin, double age, int red, int green, int blue, int maximum, double speed, double width, double envelope) {
        int count = Math.min(maximum, effect.sparks.length);
        for (int index = 0; index < count; ++index) {
            Spark spark = effect.sparks[index];
            // With delay 0.2, local goes from 0 to 1 as age goes from 0.2 to 1. The denominator is
            // floored at 0.08.
            double local = Math.max(0.0, Math.min(1.0, (age - spark.delay) / Math.max(0.08, 1.0 - spark.delay)));
            if (local <= 0.0) continue;
            double distance = TechniqueVfxMath.sparkDistance(local, speed * spark.speed, 0.72);
            Vector3d head = origin.func_178787_e(spark.direction.func_186678_a(distance)).func_72441_c(0.0, -0.38 * local * local, 0.0);
            Vector3d tail = head.func_178788_d(spark.direction.func_186678_a(0.18 + 0.42 * spark.speed)).func_72441_c(0.0, 0.08 * local, 0.0);
            double fade = envelope * (1.0 - local) * Math.min(1.0, local * 8.0);
            TechniqueBurstVfxClient.renderRibbon(buffer, pose, camera, tail, head, width * spark.width, red, green, blue, TechniqueBurstVfxClient.alpha(245.0 * fade));
        }
    }

    /**
     * Seven short chords around a circle, each spanning 0.28 to 0.66 radians by seed and bobbing
     * by up to 0.18. Each is drawn as a single ribbon, so every dash is straight.
     */
    private static void renderBrokenOrbit(IVertexBuilder buffer, Matrix4f pose, Vector3d camera, Vector3d center, double phase, double radius, double width, int red, int green, int blue, int alpha, long seed) {
        for (int slice = 0; slice < 7; ++slice) {
            double start = phase + (double)slice * Math.PI * 2.0 / 7.0;
            double length = 0.28 + TechniqueBurstVfxClient.hash(seed + (long)slice * 19L) * 0.38;
            Vector3d first = center.func_72441_c(Math.cos(start) * radius, Math.sin(start * 0.7 + (double)slice) * 0.18, Math.sin(start) * radius);
            Vector3d second = center.func_72441_c(Math.cos(start + length) * radius, Math.sin((start + length) * 0.7 + (double)slice) * 0.18, Math.sin(start + length) * radius);
            TechniqueBurstVfxClient.renderRibbon(buffer, pose, camera, first, second, width, red, green, blue, alpha);
        }
    }

    /**
     * Closed loop of 32 steps taken renderStride at a time, bobbing twice per turn by lift. Stride
     * 4 gives 8 segments.
     */
    private static void renderOrbit(IVertexBuilder buffer, Matrix4f pose, Vector3d camera, Vector3d center, double phase, double radius, double lift, int red, int green, int blue, int alpha) {
        Vector3d previous = null;
        for (int index = 0; index <= 32; index += renderStride) {
            double angle = phase + (double)index * Math.PI * 2.0 / 32.0;
            Vector3d point = center.func_72441_c(Math.cos(angle) * radius, Math.sin(angle * 2.0) * lift, Math.sin(angle) * radius);
            if (previous != null) {
                TechniqueBurstVfxClient.renderRibbon(buffer, pose, camera, previous, point, 0.03, red, green, blue, alpha);
            }
            previous = point;
        }
    }

    /**
     * Flat ring at center's height, from radius - width (at least 0.01) out to radius + width. It
     * uses 32 quads at stride 1, 16 at stride 2 and 8 at stride 4.
     */
    private static void renderRing(IVertexBuilder buffer, Matrix4f pose, Vector3d center, double radius, double width, int red, int green, int blue, int alpha) {
        if (alpha <= 0 || radius <= 0.01) {
            return;
        }
        double inner = Math.max(0.01, radius - width);
        double outer = radius + width;
        for (int index = 0; index < 32; index += renderStride) {
            int next = Math.min(32, index + renderStride);
            TechniqueBurstVfxClient.vertex(buffer, pose, center.field_72450_a + CIRCLE_COS[index] * inner, center.field_72448_b, center.field_72449_c + CIRCLE_SIN[index] * inner, red, green, blue, alpha);
            TechniqueBurstVfxClient.vertex(buffer, pose, center.field_72450_a + CIRCLE_COS[index] * outer, center.field_72448_b, center.field_72449_c + CIRCLE_SIN[index] * outer, red, green, blue, alpha);
            TechniqueBurstVfxClient.vertex(buffer, pose, center.field_72450_a + CIRCLE_COS[next] * outer, center.field_72448_b, center.field_72449_c + CIRCLE_SIN[next] * outer, red, green, blue, alpha);
            TechniqueBurstVfxClient.vertex(buffer, pose, center.field_72450_a + CIRCLE_COS[next] * inner, center.field_72448_b, center.field_72449_c + CIRCLE_SIN[next] * inner, red, green, blue, alpha);
        }
    }

    /**
     * Flat strip from from to to, turned to face the camera at its midpoint. width is the offset
     * to each side, so the strip is twice that wide. Zero-length strips are skipped.
     */
    private static void renderRibbon(IVertexBuilder buffer, Matrix4f pose, Vector3d camera, Vector3d from, Vector3d to, double width, int red, int green, int blue, int alpha) {
        if (alpha <= 0 || from.func_72436_e(to) < 1.0E-5) {
            return;
        }
        Vector3d direction = TechniqueBurstVfxClient.normalized(to.func_178788_d(from), new Vector3d(0.0, 1.0, 0.0));
        Vector3d toCamera = camera.func_178788_d(from.func_178787_e(to).func_186678_a(0.5));
        Vector3d side = direction.func_72431_c(TechniqueBurstVfxClient.normalized(toCamera, new Vector3d(0.0, 0.0, 1.0)));
        // When the camera looks along the strip the cross product vanishes, so crossing with world
        // up instead keeps a usable side.
        if (side.func_189985_c() < 1.0E-4) {
            side = direction.func_72431_c(new Vector3d(0.0, 1.0, 0.0));
        }
        side = TechniqueBurstVfxClient.normalized(side, new Vector3d(1.0, 0.0, 0.0)).func_186678_a(width);
        TechniqueBurstVfxClient.vertex(buffer, pose, from.field_72450_a + side.field_72450_a, from.field_72448_b + side.field_72448_b, from.field_72449_c + side.field_72449_c, red, green, blue, alpha);
        TechniqueBurstVfxClient.vertex(buffer, pose, from.field_72450_a - side.field_72450_a, from.field_72448_b - side.field_72448_b, from.field_72449_c - side.field_72449_c, red, green, blue, alpha);
        TechniqueBurstVfxClient.vertex(buffer, pose, to.field_72450_a - side.field_72450_a, to.field_72448_b - side.field_72448_b, to.field_72449_c - side.field_72449_c, red, green, blue, alpha);
        TechniqueBurstVfxClient.vertex(buffer, pose, to.field_72450_a + side.field_72450_a, to.field_72448_b + side.field_72448_b, to.field_72449_c + side.field_72449_c, red, green, blue, alpha);
    }

    /**
     * Two triangles sharing a tip height above base, one across the line of sight and one along
     * it. The second is 28 lighter in each channel, and the pair keeps the shard visibly wide from
     * any angle.
     */
    private static void renderShard(IVertexBuilder buffer, Matrix4f pose, Vector3d camera, Vector3d base, double height, double width, int red, int green, int blue, int alpha) {
        Vector3d tip = base.func_72441_c(0.0, height, 0.0);
        Vector3d toCamera = TechniqueBurstVfxClient.normalized(camera.func_178788_d(base), new Vector3d(0.0, 0.0, 1.0));
        Vector3d side = TechniqueBurstVfxClient.normalized(new Vector3d(-toCamera.field_72449_c, 0.0, toCamera.field_72450_a), new Vector3d(1.0, 0.0, 0.0)).func_186678_a(width);
        Vector3d depth = TechniqueBurstVfxClient.normalized(new Vector3d(toCamera.field_72450_a, 0.0, toCamera.field_72449_c), new Vector3d(0.0, 0.0, 1.0)).func_186678_a(width * 0.7);
        TechniqueBurstVfxClient.triangle(buffer, pose, base.func_178787_e(side), base.func_178788_d(side), tip, red, green, blue, alpha);
        TechniqueBurstVfxClient.triangle(buffer, pose, base.func_178787_e(depth), base.func_178788_d(depth), tip, Math.min(255, red + 28), Math.min(255, green + 28), Math.min(255, blue + 28), alpha);
    }

    /**
     * Sphere of 4 latitude bands by 10 slices, 40 quads, from the south pole to the north in
     * 45-degree steps.
     */
    private static void renderGlow(IVertexBuilder buffer, Matrix4f pose, Vector3d center, double radius, int red, int green, int blue, int alpha) {
        if (alpha <= 0) {
            return;
        }
        for (int ring = 0; ring < 4; ++ring) {
            double lat0 = -Math.PI / 2 + (double)ring * Math.PI / 4;
            double lat1 = -Math.PI / 2 + (double)(ring + 1) * Math.PI / 4;
            for (int slice = 0; slice < 10; ++slice) {
                double lon0 = slice * Math.PI * 0.2;
                double lon1 = (slice + 1) * Math.PI * 0.2;
                sphereVertex(buffer, pose, center, radius, lat0, lon0, red, green, blue, alpha);
                sphereVertex(buffer, pose, center, radius, lat0, lon1, red, green, blue, alpha);
                sphereVertex(buffer, pose, center, radius, lat1, lon1, red, green, blue, alpha);
                sphereVertex(buffer, pose, center, radius, lat1, lon0, red, green, blue, alpha);
            }
        }
    }

    private static void sphereVertex(IVertexBuilder buffer, Matrix4f pose, Vector3d center, double radius, double latitude, double longitude, int red, int green, int blue, int alpha) {
        double horizontal = Math.cos(latitude) * radius;
        TechniqueBurstVfxClient.vertex(buffer, pose, center.field_72450_a + Math.cos(longitude) * horizontal, center.field_72448_b + Math.sin(latitude) * radius, center.field_72449_c + Math.sin(longitude) * horizontal, red, green, blue, alpha);
    }

    private static void triangle(IVertexBuilder buffer, Matrix4f pose, Vector3d first, Vector3d second, Vector3d third, int red, int green, int blue, int alpha) {
        TechniqueBurstVfxClient.vertex(buffer, pose, first.field_72450_a, first.field_72448_b, first.field_72449_c, red, green, blue, alpha);
        TechniqueBurstVfxClient.vertex(buffer, pose, second.field_72450_a, second.field_72448_b, second.field_72449_c, red, green, blue, alpha);
        TechniqueBurstVfxClient.vertex(buffer, pose, third.field_72450_a, third.field_72448_b, third.field_72449_c, red, green, blue, alpha);
        // Repeats the last corner transparently so the triangle fills a quad slot.
        TechniqueBurstVfxClient.vertex(buffer, pose, third.field_72450_a, third.field_72448_b, third.field_72449_c, red, green, blue, 0);
    }

    private static void vertex(IVertexBuilder buffer, Matrix4f pose, double x, double y, double z, int red, int green, int blue, int alpha) {
        buffer.func_227888_a_(pose, (float)x, (float)y, (float)z).func_225586_a_(red, green, blue, alpha).func_181675_d();
    }

    /**
     * Normalizes the vector, or returns fallback when its length is below 0.001, which is a
     * squared length below 1e-6.
     */
    private static Vector3d normalized(Vector3d vector, Vector3d fallback) {
        return vector.func_189985_c() < 1.0E-6 ? fallback : vector.func_72432_b();
    }

    /**
     * Rounds and clamps to 0..255: 300 gives 255, -4 gives 0 and 127.5 gives 128.
     */
    private static int alpha(double value) {
        return Math.max(0, Math.min(255, (int)Math.round(value)));
    }

    /**
     * Maps value from start..end onto 0..1, clamped. A zero or negative span becomes a step at
     * end.
     */
    private static double phase(double value, double start, double end) {
        if (end <= start) {
            return value >= end ? 1.0 : 0.0;
        }
        return Math.max(0.0, Math.min(1.0, (value - start) / (end - start)));
    }

    /**
     * Returns false at the first NaN or infinite value.
     */
    private static boolean finite(double ... values) {
        for (double value : values) {
            if (Double.isFinite(value)) continue;
            return false;
        }
        return true;
    }

    // Mixes the bits of the value and maps the low 21 bits to [0, 1].
    private static double hash(long value) {
        value ^= value >>> 33;
        value *= -49064778989728563L;
        value ^= value >>> 33;
        value *= -4265267296055464877L;
        value ^= value >>> 33;
        return (double)(value & 0x1FFFFFL) / 2097151.0;
    }

    /**
     * Maps 0..1 to -1..1, so 0.25 gives -0.5.
     */
    private static double signed(double value) {
        return value * 2.0 - 1.0;
    }

    /**
     * Texture-space rectangle of one atlas sprite; u/v map a local 0..1
     * coordinate into it.
     *
     * Maps 0 to 1 texture coordinates into this sub-rectangle of the atlas. For example, u(0.5) is
     * the midpoint between u0 and u1.
     *
     * Maps a local coordinate into the rectangle from (u0, v0) to (u1, v1). For example, with u0 =
     * 0.25 and u1 = 0.5, local 0.5 gives u = 0.375. Local is not clamped, so values outside 0..1
     * extrapolate past the region.
     */
    private static final class AtlasRegion {
        final float u0;
        final float v0;
        final float u1;
        final float v1;

        AtlasRegion(float u0, float v0, float u1, float v1) {
            this.u0 = u0;
            this.v0 = v0;
            this.u1 = u1;
            this.v1 = v1;
        }

        /**
         * Maps 0..1 linearly onto the region: 0 gives u0 and 1 gives u1. v works the same way.
         * Linear map from local 0..1 into u0..u1. With u0 0.25, u1 0.5 and local 0.5 the result is
         * 0.375. Values outside 0..1 are not clamped and land outside the sprite.
         * The value maps linearly from u0 at 0 to u1 at 1. Values outside 0..1 extrapolate past
         * the region.
         */
        float u(double local) {
            return (float) (u0 + (u1 - u0) * local);
        }

        float v(double local) {
            return (float) (v0 + (v1 - v0) * local);
        }
    }

    /**
     * One queued burst. world, kind, timing and seed are fixed, while from, to and center move
     * when followAnchor tracks an anchor. center is the midpoint that prepare and onRenderWorld
     * use for culling.
     */
    private static final class Effect {

        final ClientWorld world;
        final TechniqueVfxKind kind;
        Vector3d from;
        Vector3d to;
        Vector3d center;
        /**
         * Offset from from to to, captured at creation. followAnchor reapplies it, so the target
         * moves along with the anchor.
         */
        final Vector3d anchorDirection;
        final long created;
        final long duration;
        final long seed;
        final double scale;
        final int visualVariant;
        final int anchorEntityId;
        /**
         * 48 seeded sparks, computed once so every frame draws the same spray.
         */
        final Spark[] sparks;

        Effect(ClientWorld world, TechniqueVfxKind kind, int visualVariant, Vector3d from, Vector3d to, long created, long duration, long seed, double scale, int anchorEntityId) {
            this.world = world;
            this.kind = kind;
            this.from = from;
            this.to = to;
            this.visualVariant = visualVariant;
            this.anchorDirection = to.func_178788_d(from);
            this.center = from.func_178787_e(to).func_186678_a(0.5);
            this.created = created;
            this.duration = duration;
            this.seed = seed;
            this.scale = scale;
            this.anchorEntityId = anchorEntityId;
            this.sparks = TechniqueBurstVfxClient.createSparks(seed, 48);
        }

        /**
         * Moves the effect onto the anchor entity's current position when an anchor is set, loaded
         * and alive. Otherwise the last known position stays.
         */
        void followAnchor() {
            if (this.anchorEntityId < 0) {
                return;
            }
            Entity anchor = this.world.func_73045_a(this.anchorEntityId);
            if (anchor == null || !anchor.func_70089_S()) {
                return;
            }
            this.from = anchor.func_213303_ch();
            this.to = this.from.func_178787_e(this.anchorDirection);
            this.center = this.from.func_178787_e(this.to).func_186678_a(0.5);
        }
    }

    /**
     * direction is a unit vector, speed and width are multipliers, and delay is the share of
     * progress that passes before the spark launches.
     */
    private static final class Spark {

        final Vector3d direction;
        final double speed;
        final double width;
        final double delay;

        Spark(Vector3d direction, double speed, double width, double delay) {
            this.direction = direction;
            this.speed = speed;
            this.width = width;
            this.delay = delay;
        }
    }

    /**
     * Seeded spark set: azimuth over the full circle, vertical component from -0.12 to 1.0 so most
     * sparks go upward, speed 0.65 to 1.45, width 0.72 to 1.47 and delay 0 to 0.22. A different
     * multiplier on the index keeps the five hashes of each spark apart.
     */
    private static Spark[] createSparks(long seed, int count) {
        Spark[] sparks = new Spark[count];
        for (int index = 0; index < count; ++index) {
            double azimuth = TechniqueBurstVfxClient.hash(seed + (long)index * 17L) * Math.PI * 2.0;
            double lift = -0.12 + TechniqueBurstVfxClient.hash(seed + (long)index * 29L) * 1.12;
            double horizontal = Math.sqrt(Math.max(0.0, 1.0 - lift * lift));
            Vector3d direction = new Vector3d(Math.cos(azimuth) * horizontal, lift, Math.sin(azimuth) * horizontal).func_72432_b();
            sparks[index] = new Spark(direction, 0.65 + TechniqueBurstVfxClient.hash(seed + (long)index * 43L) * 0.8, 0.72 + TechniqueBurstVfxClient.hash(seed + (long)index * 59L) * 0.75, TechniqueBurstVfxClient.hash(seed + (long)index * 71L) * 0.22);
        }
        return sparks;
    }
}
