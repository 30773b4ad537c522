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
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.talrara.client.ClientGameClock;
import ru.talrara.progression.passive.TechniqueVfxKind;

@OnlyIn(Dist.CLIENT)
public final class TechniqueBurstVfxClient {
    private static final ResourceLocation EXECUTION_ATLAS = new ResourceLocation("talrara",
            "textures/vfx/technique/execution_chain_atlas_v2.png");
    private static final ResourceLocation BLOOD_ATLAS = new ResourceLocation("talrara",
            "textures/vfx/technique/blood_pact_atlas_v2.png");
    private static final ResourceLocation TECHNIQUE_2D_ATLAS = new ResourceLocation("talrara",
            "textures/vfx/technique/technique_2d_atlas_v3.png");
    private static final ResourceLocation EARTHSPLITTER_COMPONENTS = new ResourceLocation("talrara",
            "textures/vfx/technique/earthsplitter_components_v3_native32.png");
    private static final ResourceLocation AEGIS_PANEL_COMPONENTS = new ResourceLocation("talrara",
            "textures/vfx/technique/aegis_panel_components_v6_native32.png");
    private static final ResourceLocation ASSEMBLY_COMPONENTS = new ResourceLocation("talrara",
            "textures/vfx/technique/assembly_components_v3_native32.png");
    private static final ResourceLocation NATURE_COMPONENTS = new ResourceLocation("talrara",
            "textures/vfx/technique/nature_components_v1_native32.png");
    private static final ResourceLocation[] ABILITY_ATLASES = {
            new ResourceLocation("talrara", "textures/vfx/technique/active_techniques_00_07_anim_v7_parts32.png"),
            new ResourceLocation("talrara", "textures/vfx/technique/active_techniques_08_15_anim_v7_parts32.png"),
            new ResourceLocation("talrara", "textures/vfx/technique/active_techniques_16_23_anim_v7_parts32.png"),
            new ResourceLocation("talrara", "textures/vfx/technique/active_techniques_24_31_anim_v7_parts32.png"),
            new ResourceLocation("talrara", "textures/vfx/technique/active_techniques_32_39_anim_v7_parts32.png"),
            new ResourceLocation("talrara", "textures/vfx/technique/active_techniques_40_47_anim_v7_parts32.png")
    };

    private static final int CIRCLE_SEGMENTS = 32;
    private static final int MAX_EFFECTS = 96;
    private static final double AUTHORED_WORLD_SIZE = 1.65;
    private static final double AEGIS_APPROVED_SIZE = 0.7757575757575759;
    /**
     * Shared by accept and every render pass without locking, so accept has to run on the client
     * thread, as the render event does.
     */
    private static final List<Effect> EFFECTS = new ArrayList<>();
    private static int renderStride = 1;
    private static int acceptedDiagnostics;
    private static int renderedDiagnostics;
    /**
     * Sized CIRCLE_SEGMENTS + 1, since the loop below writes indices 0..32 inclusive.
     */
    private static final double[] CIRCLE_COS = new double[33];
    private static final double[] CIRCLE_SIN = new double[33];

    // Precomputed unit circle, closed by repeating the first point at the end.
    static {
        for (int index = 0; index <= CIRCLE_SEGMENTS; index++) {
            double angle = index * Math.PI * 2.0 / CIRCLE_SEGMENTS;
            CIRCLE_COS[index] = Math.cos(angle);
            CIRCLE_SIN[index] = Math.sin(angle);
        }
    }

    public static void accept(int kindId, int visualVariant, double fromX, double fromY, double fromZ,
                              double toX, double toY, double toZ, long durationMillis, long seed,
                              double scale, long delayMillis, int anchorEntityId) {
        Minecraft minecraft = Minecraft.func_71410_x();
        TechniqueVfxKind kind = TechniqueVfxKind.byNetworkId(kindId);
        // ABILITY_CAST needs a variant in 0..47, which is 6 atlases of 8 cells each; every other
        // kind must send exactly -1, or the packet is ignored.
        if (minecraft.field_71441_e == null || kind == null || (kind == TechniqueVfxKind.ABILITY_CAST
                ? visualVariant < 0 || visualVariant >= 48 : visualVariant != -1)) {
            return;
        }
        if (!finite(fromX, fromY, fromZ, toX, toY, toZ)) return;

        Vector3d from = new Vector3d(fromX, fromY, fromZ);
        Vector3d to = new Vector3d(toX, toY, toZ);
        // Endpoints more than 48 blocks apart are dropped; the squared distance is compared so no
        // square root is needed.
        if (from.func_72436_e(to) > 48.0 * 48.0) return;
        // Duration is held between 200 ms and the kind's maximum. If that maximum is below 200,
        // the 200 ms floor still wins.
        long boundedDuration = Math.max(200L, Math.min(kind.maximumDurationMillis, durationMillis));
        // A negative delay counts as zero. A positive one puts created in the future, and the
        // render loop keeps such effects waiting until then. Scale is held to 0.25..16.
        EFFECTS.add(new Effect(minecraft.field_71441_e, kind, visualVariant, from, to,
                ClientGameClock.nowMillis() + Math.max(0L, delayMillis),
                boundedDuration, seed, Math.max(0.25, Math.min(16.0, scale)),
                anchorEntityId));
        while (EFFECTS.size() > MAX_EFFECTS) EFFECTS.remove(0);
        if (acceptedDiagnostics++ < 12) {
            System.out.println("[TalraRa VFX] accepted " + kind + ", duration=" + boundedDuration
                    + ", queued=" + EFFECTS.size());
        }
    }

    @SubscribeEvent
    public void onRenderWorld(RenderWorldLastEvent event) {
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71441_e == null || minecraft.field_71460_t.func_215316_n() == null) return;

        Vector3d camera = minecraft.field_71460_t.func_215316_n().func_216785_c();
        long now = ClientGameClock.nowMillis();
        boolean visible = false;

        Iterator<Effect> iterator = EFFECTS.iterator();
        while (iterator.hasNext()) {
            Effect effect = iterator.next();
            long age = now - effect.created;
            // Delayed effects stay queued but are neither expired nor counted as visible until
            // their start time.
            if (age < 0L) continue;
            // Effects from a previous world are discarded on the first frame after a world change.
            if (effect.world != minecraft.field_71441_e || age >= effect.duration) {
                iterator.remove();
                continue;
            }
            effect.followAnchor();
            // Only live effects within 72 blocks of the camera count. If none do, all six passes
            // are skipped for the frame.
            visible |= camera.func_72436_e(effect.center) <= 72.0 * 72.0;
        }
        if (!visible) return;

        MatrixStack stack = event.getMatrixStack();
        stack.func_227860_a_();
        // Vertices are emitted in world coordinates, so the camera offset is undone here. The push
        // above and the pop at the end must stay paired.
        stack.func_227861_a_(-camera.field_72450_a, -camera.field_72448_b, -camera.field_72449_c);
        Matrix4f matrix = stack.func_227866_c_().func_227870_a_();
        IRenderTypeBuffer.Impl buffers = minecraft.func_228019_au_().func_228487_b_();
        renderAbility2DPass(buffers, matrix, camera, minecraft.field_71441_e, now);
        renderTechnique2DPass(buffers, matrix, camera, minecraft.field_71441_e, now);
        renderEarthsplitter2DPass(buffers, matrix, camera, minecraft.field_71441_e, now);
        renderAegis2DPass(buffers, matrix, camera, minecraft.field_71441_e, now);
        renderAssemblyComponentsPass(buffers, matrix, camera, minecraft.field_71441_e, now);
        renderNatureComponentsPass(buffers, matrix, camera, minecraft.field_71441_e, now);
        stack.func_227865_b_();
    }

    private static void renderTechnique2DPass(IRenderTypeBuffer.Impl buffers, Matrix4f matrix,
                                              Vector3d camera, ClientWorld world, long now) {
        for (int atlas = 0; atlas < ABILITY_ATLASES.length; atlas++) {
            RenderType type = WorldVfxRenderType.texturedAlpha(ABILITY_ATLASES[atlas]);
            IVertexBuilder vertices = null;
            for (Effect effect : EFFECTS) {
                int abilityId = mappedAbility(effect.kind);
                // EARTHSPLITTER and AEGIS_DOME are left to their own passes. abilityId / 8 selects
                // the atlas, so EXECUTION_CHAIN (24) and BLOOD_PACT (30) both land in atlas 3.
                if (effect.kind == TechniqueVfxKind.EARTHSPLITTER
                        || effect.kind == TechniqueVfxKind.AEGIS_DOME
                        || abilityId < 0 || abilityId / 8 != atlas
                        || !prepare(effect, world, camera, now)) continue;
                // The buffer is fetched only when some effect uses this atlas, and only fetched
                // buffers are flushed.
                if (vertices == null) vertices = buffers.getBuffer(type);
                if (effect.kind == TechniqueVfxKind.EXECUTION_CHAIN) {
                    renderExecutionChainPanels(vertices, matrix, camera, effect, now);
                } else if (effect.kind == TechniqueVfxKind.BLOOD_PACT) {
                    renderBloodPactPanels(vertices, matrix, camera, effect, now);
                } else renderAbility2D(vertices, matrix, camera, effect, now, abilityId);
            }
            if (vertices != null) buffers.func_228462_a_(type);
        }
    }

    /**
     * Maps a kind to a cell index in the 48-cell ability atlases. TIME_RIFT and TIME_COLLAPSE
     * share cell 45, and -1 means the kind has no cell there.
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

    private static void renderAbility2DPass(IRenderTypeBuffer.Impl buffers, Matrix4f matrix, Vector3d camera,
                                            ClientWorld world, long now) {
        for (int atlas = 0; atlas < ABILITY_ATLASES.length; atlas++) {
            RenderType type = WorldVfxRenderType.texturedAlpha(ABILITY_ATLASES[atlas]);
            IVertexBuilder vertices = null;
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

    private static boolean isAssemblyComponentAbility(int abilityId) {
        return abilityId == 4 || abilityId == 21 || abilityId == 41;
    }

    /**
     * Variants the generic atlas pass skips. 4, 21 and 41 are drawn by the assembly pass and 23
     * and 38 by the nature pass.
     */
    private static boolean suppressedGenericAbility(int abilityId) {
        return abilityId == 18 || abilityId == 23 || abilityId == 25 || abilityId == 27
                || abilityId == 28 || abilityId == 33 || abilityId == 36
                || abilityId == 38 || isAssemblyComponentAbility(abilityId);
    }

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

    private static void renderNatureComponents(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera,
                                               Effect effect, long now) {
        long age = Math.max(0L, now - effect.created);
        long remaining = Math.max(0L, effect.duration - age);
        int frame = natureFrame(age, remaining);
        // Fades in over the first 80 ms and out over the last 180 ms, peaking at 240.
        int opacity = alpha(240.0 * Math.min(1.0, age / 80.0) * Math.min(1.0, remaining / 180.0));
        if (effect.visualVariant == 23) {
            Vector3d center = grounded(effect.world, effect.from).func_72441_c(0.0, 0.92, 0.0);
            AtlasRegion region = natureRegion(0, frame);
            // Variant 23 draws a billboard above the grounded caster, plus a smaller one that
            // turns the other way and shows the previous frame.
            renderAbilityBillboard(vertices, matrix, camera, center, 1.46, 1.46,
                    age / 1450.0, region, opacity);
            renderAbilityBillboard(vertices, matrix, camera, center.func_72441_c(0.0, 0.54, 0.0),
                    0.82, 0.82, -age / 1150.0, natureRegion(0, Math.max(0, frame - 1)),
                    alpha(opacity * 0.66));
        } else {
            Vector3d center = grounded(effect.world, effect.to).func_72441_c(0.0, 0.025, 0.0);
            // Any other variant reaching here, meaning 38, is a flat 2.05-block ground quad at the
            // target.
            renderTerrainComponent(vertices, matrix, effect.world, center,
                    new Vector3d(1.0, 0.0, 0.0), new Vector3d(0.0, 0.0, 1.0),
                    2.05, 2.05, natureRegion(1, frame), opacity, 2, 2);
        }
    }

    /**
     * The last 190 ms always show frame 7. For the first 560 ms the frame steps every 92 ms and
     * stops at 5. After that it alternates between 5 and 6 every 230 ms; age 700 gives 700 / 230 =
     * 3, which is odd, so frame 6.
     */
    private static int natureFrame(long age, long remaining) {
        if (remaining < 190L) return 7;
        if (age < 560L) return Math.min(5, (int) (age / 92L));
        return 5 + (int) ((age / 230L) & 1L);
    }

    /**
     * The sheet is 8 columns by 2 rows, and each cell is pulled slightly inward so neighbouring
     * cells do not bleed. Row 1, frame 2 gives u 0.25+1/512..0.375-1/512 and v 0.5+1/128..1-1/128.
     */
    private static AtlasRegion natureRegion(int row, int frame) {
        float insetU = 1.0f / 512.0f;
        float insetV = 1.0f / 128.0f;
        return new AtlasRegion(frame / 8.0f + insetU, row / 2.0f + insetV,
                (frame + 1) / 8.0f - insetU, (row + 1) / 2.0f - insetV);
    }

    private static void renderExecutionChainPanels(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera,
                                                   Effect effect, long now) {
        long age = Math.max(0L, now - effect.created);
        long remaining = Math.max(0L, effect.duration - age);
        // The chain reaches the target after 620 ms, eased.
        double travel = TechniqueVfxMath.easeOut(Math.min(1.0, age / 620.0));
        Vector3d from = effect.from.func_72441_c(0.0, 0.78, 0.0);
        Vector3d to = effect.to.func_72441_c(0.0, 0.78, 0.0);
        Vector3d direction = normalized(to.func_178788_d(from), new Vector3d(0.0, 0.0, 1.0));
        // Horizontal perpendicular to the chain, used to zigzag the links sideways.
        Vector3d side = normalized(new Vector3d(-direction.field_72449_c, 0.0, direction.field_72450_a),
                new Vector3d(1.0, 0.0, 0.0));
        int frame = abilityFrame(age, remaining, AbilityVfxAnimation.profile(24));
        AtlasRegion region = abilityRegion(0, frame);
        int opacity = alpha(250.0 * Math.min(1.0, age / 70.0) * Math.min(1.0, remaining / 150.0));
        int links = 7;
        for (int index = 0; index < links; index++) {
            // Seven links sit at the centres of equal segments: t = 0.5/7, 1.5/7 and so on up to
            // 6.5/7.
            double t = (index + 0.5) / links;
            // A link appears only once the head is within 0.04 of it.
            if (t > travel + 0.04) continue;
            // Goes from 0 to 1 as the head moves one link spacing past the link. This straightens
            // the zigzag, grows the link from 0.62 to 0.80, and raises its opacity.
            double local = Math.max(0.0, Math.min(1.0, (travel - t) * links));
            Vector3d point = lerp(from, to, t).func_178787_e(side.func_186678_a(
                    (((index & 1) == 0) ? -1 : 1) * 0.10 * (1.0 - local)));
            renderAbilityBillboard(vertices, matrix, camera, point, 0.62 + local * 0.18,
                    0.62 + local * 0.18, ((index & 1) == 0 ? -1 : 1) * 0.18, region,
                    alpha(opacity * (0.58 + local * 0.38)));
        }
        Vector3d head = lerp(from, to, travel);
        // The head is wider than it is tall and always sits at the current travel point.
        renderAbilityBillboard(vertices, matrix, camera, head, 1.24, 0.88, -0.08, region, opacity);
    }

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
            // Six shards are spaced 60 degrees apart and orbit slowly with age.
            double angle = shard * Math.PI / 3.0 + age / 1450.0;
            // Shards start at radius 1.77 and close in to 0.62 as appear reaches 1. Odd shards sit
            // 0.18 farther out.
            double radius = 0.62 + (1.0 - appear) * 1.15 + ((shard & 1) * 0.18);
            Vector3d point = center.func_72441_c(Math.cos(angle) * radius,
                    Math.sin(angle * 2.0) * 0.26, Math.sin(angle) * radius);
            renderAbilityBillboard(vertices, matrix, camera, point,
                    0.58 + 0.16 * appear, 0.58 + 0.16 * appear, angle * 0.10, region,
                    alpha(opacity * (0.58 + shard * 0.06)));
        }
        renderGroundAbility(vertices, matrix, effect.world,
                grounded(effect.world, effect.from).func_72441_c(0.0, 0.02, 0.0), appear, 2.65, region,
                alpha(opacity * 0.46), 3);
    }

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
         */
        float u(double local) {
            return (float) (u0 + (u1 - u0) * local);
        }

        float v(double local) {
            return (float) (v0 + (v1 - v0) * local);
        }
    }
}
