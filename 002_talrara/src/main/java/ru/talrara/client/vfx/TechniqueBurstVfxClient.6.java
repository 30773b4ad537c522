package ru.talrara.client.vfx;

import com.mojang.blaze3d.vertex.IVertexBuilder;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import ru.talrara.progression.passive.TechniqueVfxKind;

/**
 * Client-only renderer for technique burst effects; the Dist.CLIENT marker keeps it off the
 * dedicated server.
 */
@OnlyIn(Dist.CLIENT)
public final class TechniqueBurstVfxClient {
    private static final ResourceLocation BLOOD_ATLAS = new ResourceLocation(
            "talrara", "textures/vfx/technique/blood_pact_atlas_v2.png");
    private static final List<Effect> EFFECTS = new ArrayList<>();

    /**
     * Draws every blood pact effect with the textured-alpha type over the blood atlas. Other
     * kinds, and effects for which prepare returns false, are skipped.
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
            // Age in milliseconds feeds progress against the effect's duration. Seconds use
            // 1000.0D so the result stays fractional: 1500 ms gives 1.5, not 1.
            renderBloodTextureAlpha(vertices, matrix, effect,
                    TechniqueVfxMath.progress(
                            now - effect.created, effect.duration),
                    (now - effect.created) / 1000.0D);
        }
        // Skipped when no effect requested the buffer, so a frame without blood pact effects
        // leaves this render type untouched.
        if (vertices != null) {
            buffers.func_228462_a_(type);
        }
    }

    /**
     * Glow pass dispatch. The six school kinds share one burst renderer, told apart by an RGB
     * colour and an index from 0 to 5. Unlisted kinds draw nothing here.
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
     * Only execution chain and blood pact have an alpha pass; every other kind is a no-op.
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
        // The palette wraps by baseStyle modulo 6, so baseStyle 7 picks {126, 204, 255}. A
        // negative baseStyle keeps its sign under % and would index out of bounds.
        int[] color = palettes[
                pattern.baseStyle % palettes.length];
        renderAbilityAccent(vertices, matrix, camera, effect,
                pattern, ageMillis, seconds,
                color[0], color[1], color[2]);
    }
}
