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

@OnlyIn(Dist.CLIENT)
public final class TechniqueBurstVfxClient {
    private static final ResourceLocation EARTHSPLITTER_COMPONENTS = new ResourceLocation("talrara", "textures/vfx/technique/earthsplitter_components_v3_native32.png");
    private static final ResourceLocation AEGIS_PANEL_COMPONENTS = new ResourceLocation("talrara", "textures/vfx/technique/aegis_panel_components_v6_native32.png");
    private static final List<Effect> EFFECTS = new ArrayList<>();

    private static final class AtlasRegion {
        final float u0, v0, u1, v1;

        AtlasRegion(float u0, float v0, float u1, float v1) {
            this.u0 = u0;
            this.v0 = v0;
            this.u1 = u1;
            this.v1 = v1;
        }

        float u(double local) {
            return (float) (u0 + (u1 - u0) * local);
        }

        float v(double local) {
            return (float) (v0 + (v1 - v0) * local);
        }
    }

    private static void renderAssemblyComponents(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera, Effect effect, long now) {
        long age = Math.max(0L, now - effect.created);
        long remaining = Math.max(0L, effect.duration - age);
        int frame = assemblyFrame(age, remaining);
        // Fades in over the first 70 ms and out over the last 160 ms, peaking at 246. For example,
        // age 35 with plenty of time remaining gives 123.
        int opacity = alpha(246.0 * Math.min(1.0, age / 70.0) * Math.min(1.0, remaining / 160.0));
        // The direction is flattened to the horizontal plane, so a height difference between the
        // endpoints never tilts the pieces.
        Vector3d direction = normalized(new Vector3d(effect.to.field_72450_a - effect.from.field_72450_a, 0.0,
                effect.to.field_72449_c - effect.from.field_72449_c), new Vector3d(0.0, 0.0, 1.0));
        // Rotating the direction a quarter turn about the vertical gives the horizontal
        // perpendicular used for sideways offsets.
        Vector3d side = normalized(new Vector3d(-direction.field_72449_c, 0.0, direction.field_72450_a), new Vector3d(1.0, 0.0, 0.0));
        Vector3d up = new Vector3d(0.0, 1.0, 0.0);
        Vector3d origin = grounded(effect.world, effect.from);
        Vector3d destination = grounded(effect.world, effect.to);

        // Variants not listed here draw nothing.
        switch (effect.visualVariant) {
            case 4: {
                Vector3d hands = origin.func_72441_c(0.0, 0.86, 0.0);
                // Strike goes from 0 to 1 over 240 ms and slides the piece from its raised side
                // offset onto the hands.
                double strike = Math.min(1.0, age / 240.0);
                renderAbilityBillboard(vertices, matrix, camera, hands.func_178787_e(side.func_186678_a((1.0 - strike) * -0.34))
                        .func_72441_c(0.0, (1.0 - strike) * 0.48, 0.0), 1.18, 1.18,
                        -0.1 + strike * 0.08, assemblyRegion(0, frame), opacity);
                // The echo shows the next frame, capped at 6, so it never shows the closing frame
                // 7.
                if (frame >= 2 && frame <= 6) {
                    renderAbilityBillboard(vertices, matrix, camera, hands.func_72441_c(0.0, -0.28, 0.0), 0.76, 0.76,
                            0.04, assemblyRegion(0, Math.min(6, frame + 1)), alpha(opacity * 0.72));
                }
                break;
            }
            case 21: {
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
                // Two planes crossed at right angles keep the piece visible from any horizontal
                // viewing angle.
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
                // The threshold matches assemblyFrame's 180 ms, so this extra billboard disappears
                // once frame 7 begins.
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
     * Frame 7 is reserved for the last 180 ms. Before that the frame advances every 92 ms and
     * holds at 6, so age 300 gives frame 3.
     */
    private static int assemblyFrame(long age, long remaining) {
        if (remaining < 180L) {
            return 7;
        }
        return Math.min(6, (int) (age / 92L));
    }

    /**
     * The atlas is 8 columns by 4 rows. Row 1, frame 2 spans u 0.25 to 0.375 and v 0.25 to 0.5,
     * each edge pulled inward so neighbouring cells do not bleed in.
     */
    private static AtlasRegion assemblyRegion(int row, int frame) {
        float insetU = 0.25f / 128.0f;
        float insetV = 0.5f / 128.0f;
        return new AtlasRegion(frame / 8.0f + insetU, row / 4.0f + insetV,
                (frame + 1) / 8.0f - insetU, (row + 1) / 4.0f - insetV);
    }

    private static void renderEarthsplitter2DPass(IRenderTypeBuffer.Impl buffers, Matrix4f matrix, Vector3d camera, ClientWorld world, long now) {
        RenderType type = WorldVfxRenderType.texturedAlpha(EARTHSPLITTER_COMPONENTS);
        IVertexBuilder vertices = null;
        for (Effect effect : EFFECTS) {
            if (effect.kind != TechniqueVfxKind.EARTHSPLITTER || !prepare(effect, world, camera, now)) {
                continue;
            }
            // The buffer is requested only when at least one matching effect is drawn, and the
            // batch is ended only in that case.
            if (vertices == null) {
                vertices = buffers.getBuffer(type);
            }
            renderEarthsplitterComponents(vertices, matrix, effect, now);
        }
        if (vertices != null) {
            buffers.func_228462_a_(type);
        }
    }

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

    private static void renderAegisPanels(IVertexBuilder vertices, Matrix4f matrix, Effect effect, long now) {
        long age = Math.max(0L, now - effect.created);
        long remaining = Math.max(0L, effect.duration - age);
        // The radius is clamped to the range 2.7 to 8.25, whatever scale the effect carries.
        double radius = Math.max(2.7, Math.min(8.25, effect.scale));
        Vector3d base = grounded(effect.world, effect.from).func_72441_c(0.0, 0.035, 0.0);
        // Exit stays at 0 until the last 210 ms, then rises linearly to 1.
        double exit = remaining >= 210L ? 0.0 : 1.0 - remaining / 210.0;
        // The panel count follows the circumference over 1.82, kept between 16 and 30. A radius of
        // 5 gives ceil(31.4 / 1.82) = 18.
        int equatorCount = Math.max(16, Math.min(30, (int) Math.ceil(Math.PI * 2.0 * radius / 1.82)));
        // The band count follows the quarter meridian over 1.45, kept between 6 and 10. A radius
        // of 5 gives ceil(7.85 / 1.45) = 6.
        int bandCount = Math.max(6, Math.min(10, (int) Math.ceil(Math.PI * radius * 0.5 / 1.45)));

        for (int band = 0; band < bandCount; band++) {
            // Latitudes sit at band centres. With 6 bands they run 7.5, 22.5 and so on up to 82.5
            // degrees, and each band starts 48 ms after the one below.
            double latitude = 90.0 * (band + 0.5) / bandCount;
            renderAegisBand(vertices, matrix, effect, base, age, remaining, exit, radius,
                    equatorCount, bandCount, latitude, band * 48L, band);
        }

        // The cap starts only after the last band's start delay has passed. It then rises from
        // 0.84 to 1.0 of the radius.
        long capAge = age - bandCount * 48L;
        if (capAge >= 0L) {
            double build = TechniqueVfxMath.easeOut(Math.min(1.0, capAge / 260.0));
            double envelope = Math.min(1.0, capAge / 70.0) * Math.min(1.0, remaining / 150.0);
            Vector3d cap = base.func_72441_c(0.0, radius * (0.84 + 0.16 * build) - exit * 0.34, 0.0);
            renderAbilityPlanePiece(vertices, matrix, cap, new Vector3d(1.0, 0.0, 0.0), new Vector3d(0.0, 0.0, 1.0),
                    0.9929696969696972, 0.9929696969696972,
                    aegisRegion(aegisFrame(capAge, remaining, 7)), 0.0, 0.0, 1.0, 1.0, alpha(195.0 * envelope));
        }
    }

    private static void renderAegisBand(IVertexBuilder vertices, Matrix4f matrix, Effect effect, Vector3d base,
            long age, long remaining, double exit, double radius, int equatorCount, int bandCount,
            double latitudeDegrees, long bandDelay, int band) {
        double latitude = Math.toRadians(latitudeDegrees);
        double cosine = Math.cos(latitude);
        double sine = Math.sin(latitude);
        // The floor of 0.18 keeps rings near the pole from shrinking to a point.
        double ringRadius = Math.max(0.18, radius * cosine);
        // Rings get fewer panels toward the pole, in proportion to the cosine, but never fewer
        // than 4.
        int count = Math.max(4, (int) Math.round(equatorCount * cosine));
        // Panel width follows the spacing along the ring, height the step between bands.
        double spacing = Math.PI * 2.0 * ringRadius / count;
        double width = Math.max(0.72, Math.min(1.72, spacing * 1.10)) * 0.7757575757575759;
        double surfaceStep = Math.PI * radius * 0.5 / bandCount;
        double height = Math.max(0.70, Math.min(1.55, surfaceStep * 1.12)) * 0.7757575757575759;

        for (int index = 0; index < count; index++) {
            // Within a band, each panel starts 18 ms after the previous one.
            long localAge = age - bandDelay - index * 18L;
            if (localAge < 0L) {
                continue;
            }
            // Odd bands are shifted by half a panel so that the seams of adjacent rings do not
            // line up.
            double angle = Math.PI * 2.0 * (index + (band & 1) * 0.5) / count;
            Vector3d radial = new Vector3d(Math.cos(angle), 0.0, Math.sin(angle));
            Vector3d tangent = new Vector3d(-Math.sin(angle), 0.0, Math.cos(angle));
            // This is the tangent along the meridian (up times cosine minus radial times sine), so
            // each panel lies on the sphere surface.
            Vector3d vertical = new Vector3d(0.0, cosine, 0.0).func_178788_d(radial.func_186678_a(sine));
            double build = TechniqueVfxMath.easeOut(Math.min(1.0, localAge / 300.0));
            // Seeded by the effect, band and index, so each panel's outward scatter during the
            // exit is the same on every frame.
            double scatter = exit * (0.30 + hash(effect.seed + band * 401L + index * 37L) * 0.42);
            Vector3d center = base.func_178787_e(radial.func_186678_a(ringRadius + scatter))
                    .func_72441_c(0.0, radius * sine * build - exit * (0.12 + band * 0.08), 0.0);
            double envelope = Math.min(1.0, localAge / 70.0) * Math.min(1.0, remaining / 150.0);
            renderAbilityPlanePiece(vertices, matrix, center, tangent, vertical, width, height,
                    aegisRegion(aegisFrame(localAge, remaining, index + band * 3)), 0.0, 0.0, 1.0, 1.0,
                    alpha((205.0 - band * 13.0) * envelope));
        }
    }

    private static int aegisFrame(long localAge, long remaining, int phase) {
        // Frame 6 covers the exit and frame 7 the final 90 ms, whatever the panel's own age.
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
        // After the build frames 0 to 3, panels alternate between 4 and 5 every 190 ms. The phase
        // staggers neighbours: localAge 400 with phase 1 gives frame 5.
        return 4 + (int) (((localAge / 190L) + phase) & 1L);
    }

    private static AtlasRegion aegisRegion(int frame) {
        float inset = 0.25f / 128.0f;
        // A single row spanning v 2/128 to 126/128.
        return new AtlasRegion(frame / 8.0f + inset, 2.0f / 128.0f,
                (frame + 1) / 8.0f - inset, 126.0f / 128.0f);
    }

    private static void renderEarthsplitterComponents(IVertexBuilder vertices, Matrix4f matrix, Effect effect, long now) {
        long age = Math.max(0L, now - effect.created);
        long remaining = Math.max(0L, effect.duration - age);
        Vector3d delta = effect.to.func_178788_d(effect.from);
        // Distance is at least 1 so the segment maths stays finite when the endpoints coincide.
        double distance = Math.max(1.0, delta.func_72433_c());
        Vector3d direction = normalized(new Vector3d(delta.field_72450_a, 0.0, delta.field_72449_c), new Vector3d(0.0, 0.0, 1.0));
        Vector3d side = normalized(new Vector3d(-direction.field_72449_c, 0.0, direction.field_72450_a), new Vector3d(1.0, 0.0, 0.0));
        Vector3d up = new Vector3d(0.0, 1.0, 0.0);

        // One segment per block, clamped to 7 to 14. Segment length overlaps by 18 percent, so a
        // distance of 10 gives 10 segments of 1.18.
        int segments = Math.max(7, Math.min(14, (int) Math.ceil(distance)));
        double segmentLength = Math.max(0.72, distance / segments * 1.18);
        for (int index = 0; index < segments; index++) {
            // Segments appear 34 ms apart, running from the start point toward the end point.
            long localAge = age - index * 34L;
            if (localAge < 0L) continue;
            int frame = earthsplitterFrame(localAge, remaining);
            double t = (index + 0.5) / segments;
            Vector3d point = lerp(effect.from, effect.to, t);
            double wobble = signed(hash(effect.seed + index * 71L)) * 0.075;
            point = point.func_178787_e(side.func_186678_a(wobble));
            int opacity = alpha(242.0 * earthsplitterEnvelope(localAge, remaining));
            renderTerrainComponent(vertices, matrix, effect.world, point, side, direction, 1.12, segmentLength,
                    componentRegion(0, frame), opacity, 2, 3);
        }

        // Spikes are spaced evenly between the endpoints, never on them.
        int spikeCount = Math.max(7, Math.min(11, segments - 1));
        for (int index = 0; index < spikeCount; index++) {
            double t = (index + 1.0) / (spikeCount + 1.0);
            long seed = effect.seed + index * 131L;
            // The delay runs from 74 ms up to about 464 ms along the line, plus up to 66 ms of
            // seeded jitter.
            long delay = 74L + (long) (t * 390.0) + (long) (hash(seed + 17L) * 66.0);
            long localAge = age - delay;
            if (localAge < 0L) continue;
            int frame = earthsplitterSpikeFrame(localAge, remaining);
            double sign = (index & 1) == 0 ? -1.0 : 1.0;
            // Sides normally alternate; a seeded hash above 0.78 flips this spike to the other
            // side.
            if (hash(seed + 29L) > 0.78) sign = -sign;
            double lateral = 0.54 + hash(seed + 43L) * 0.33;
            Vector3d ground = grounded(effect.world, lerp(effect.from, effect.to, t).func_178787_e(side.func_186678_a(sign * lateral)));
            double height = 0.92 + hash(seed + 59L) * 1.18;
            double width = 0.58 + hash(seed + 73L) * 0.32;
            // The spike is raised by half its height plus a little, so its bottom edge sits just
            // above the ground.
            Vector3d center = ground.func_72441_c(0.0, height * 0.5 + 0.018, 0.0);
            int opacity = alpha(250.0 * earthsplitterEnvelope(localAge, remaining));
            AtlasRegion region = componentRegion(1, frame);
            renderAbilityPlanePiece(vertices, matrix, center, direction, up, width, height, region, 0.0, 0.0, 1.0, 1.0, opacity);
            renderAbilityPlanePiece(vertices, matrix, center, side, up, width, height, region, 0.0, 0.0, 1.0, 1.0, opacity);
        }
    }

    private static int earthsplitterFrame(long localAge, long remaining) {
        if (remaining < 180L) {
            return remaining < 80L ? 7 : 6;
        }
        return Math.min(5, (int) (localAge / 58L));
    }

    private static int earthsplitterSpikeFrame(long localAge, long remaining) {
        if (remaining < 180L) {
            return remaining < 75L ? 7 : 6;
        }
        return Math.min(5, (int) (localAge / 48L));
    }

    private static double earthsplitterEnvelope(long localAge, long remaining) {
        return Math.min(1.0, localAge / 65.0) * Math.min(1.0, remaining / 155.0);
    }

    private static void renderTerrainComponent(IVertexBuilder vertices, Matrix4f matrix, ClientWorld world,
            Vector3d center, Vector3d horizontal, Vector3d forward, double width, double length,
            AtlasRegion region, int opacity, int across, int along) {
        // Each cell is grounded separately so the decal follows uneven terrain. The 0.022 lift
        // keeps it off the block face.
        for (int x = 0; x < across; x++) {
            for (int z = 0; z < along; z++) {
                double u0 = (double) x / across, u1 = (x + 1.0) / across;
                double v0 = (double) z / along, v1 = (z + 1.0) / along;
                double sideOffset = (((x + 0.5) / across) - 0.5) * width;
                double forwardOffset = (((z + 0.5) / along) - 0.5) * length;
                Vector3d sample = grounded(world, center.func_178787_e(horizontal.func_186678_a(sideOffset))
                        .func_178787_e(forward.func_186678_a(forwardOffset)))
                        .func_72441_c(0.0, 0.022, 0.0);
                renderAbilityPlanePiece(vertices, matrix, sample, horizontal, forward,
                        width / across * 1.035, length / along * 1.035, region, u0, v0, u1, v1, opacity);
            }
        }
    }

    /**
     * The atlas here is 8 columns by 2 rows: row 0 holds the ground cracks and row 1 the spikes.
     */
    private static AtlasRegion componentRegion(int row, int frame) {
        float insetU = 0.25f / 128.0f;
        float insetV = 1.0f / 128.0f;
        return new AtlasRegion(frame / 8.0f + insetU, row / 2.0f + insetV,
                (frame + 1) / 8.0f - insetU, (row + 1) / 2.0f - insetV);
    }

}
