package ru.talrara.client.vfx;

import com.mojang.blaze3d.vertex.IVertexBuilder;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import ru.talrara.progression.passive.TechniqueVfxKind;

@OnlyIn(Dist.CLIENT)
public final class TechniqueBurstVfxClient {

    /**
     * This is the angular step for rings and orbits. A value of 1 draws 32 segments and 2 draws
     * 16. It must be at least 1, or the segment loops never advance.
     */
    private static int renderStride = 1;

    /**
     * There are 33 entries so that entry 32 can close a loop that starts at entry 0.
     */
    private static final double[] CIRCLE_COS = new double[33];

    private static final double[] CIRCLE_SIN = new double[33];

    private static void renderEarthsplitter(IVertexBuilder buffer, Matrix4f pose, Vector3d camera, Effect effect, double age) {
        double envelope = TechniqueVfxMath.envelope(age, 0.06, 0.34);
        Vector3d delta = effect.to.func_178788_d(effect.from);
        // When from and to coincide, the teeth run along +Z.
        Vector3d forward = normalized(delta, new Vector3d(0.0, 0.0, 1.0));
        // This is forward turned a quarter turn about the vertical, used to scatter the teeth
        // sideways by up to ±0.28.
        Vector3d side = new Vector3d(-forward.field_72449_c, 0.0, forward.field_72450_a);
        double wavefront = TechniqueVfxMath.easeOut(age);
        int teeth = 11;
        for (int index = 0; index < teeth; ++index) {
            double t = (double)index / (double)(teeth - 1);
            // Only teeth the wavefront has reached are drawn. The 0.001 slack lets a tooth appear
            // once the wavefront lands on it despite rounding.
            if (wavefront + 0.001 < t) continue;
            // Each tooth grows to full height over about 1/18.7 of the path behind the wavefront,
            // starting from 0.08. With wavefront 0.53 and t 0.5 this gives 0.03 * 18.7 + 0.08 =
            // 0.641.
            double local = Math.min(1.0, (wavefront - t) * (double)teeth * 1.7 + 0.08);
            double along = delta.func_72433_c() * t;
            double offset = TechniqueBurstVfxClient.signed(TechniqueBurstVfxClient.hash(effect.seed + (long)index * 31L)) * 0.28;
            Vector3d base = effect.from.func_178787_e(forward.func_186678_a(along)).func_178787_e(side.func_186678_a(offset));
            double height = (0.18 + 0.75 * TechniqueBurstVfxClient.hash(effect.seed + (long)index * 47L)) * local * envelope;
            TechniqueBurstVfxClient.renderShard(buffer, pose, camera, base.func_72441_c(0.0, 0.02, 0.0), height, 0.1 + height * 0.12, 255, 130, 42, TechniqueBurstVfxClient.alpha(220.0 * envelope));
        }
        TechniqueBurstVfxClient.renderSparks(buffer, pose, camera, effect, effect.from.func_178787_e(forward.func_186678_a(delta.func_72433_c() * wavefront)).func_72441_c(0.0, 0.15, 0.0), age, 255, 182, 72, 20, 1.7, 0.035, envelope);
    }

    private static void renderTimeRift(IVertexBuilder buffer, Matrix4f pose, Vector3d camera, Effect effect, double age, double time) {
        double envelope = TechniqueVfxMath.envelope(age, 0.08, 0.12);
        Vector3d center = effect.from.func_72441_c(0.0, 1.1, 0.0);
        TechniqueBurstVfxClient.renderRing(buffer, pose, effect.from.func_72441_c(0.0, 0.04, 0.0), effect.scale, 0.035, 128, 65, 230, TechniqueBurstVfxClient.alpha(115.0 * envelope));
        for (int orbit = 0; orbit < 3; ++orbit) {
            // Even orbits spin one way at 1.5 and odd orbits the other way at -1.2. The 2.1 rad
            // offset spreads their gaps apart.
            double phase = time * (orbit % 2 == 0 ? 1.5 : -1.2) + (double)orbit * 2.1;
            TechniqueBurstVfxClient.renderBrokenOrbit(buffer, pose, camera, center, phase, 0.72 + (double)orbit * 0.34, 0.055, 164 - orbit * 18, 80, 255, TechniqueBurstVfxClient.alpha((double)(210 - orbit * 28) * envelope), effect.seed + (long)orbit * 101L);
        }
        TechniqueBurstVfxClient.renderGlow(buffer, pose, center, 0.46 + 0.08 * Math.sin(time * 7.0), 92, 29, 180, TechniqueBurstVfxClient.alpha(50.0 * envelope));
        // Starting sparks at 0.35 of their age shows them already partway through their flight.
        TechniqueBurstVfxClient.renderSparks(buffer, pose, camera, effect, center, 0.35 + age * 0.65, 191, 112, 255, 18, 0.75, 0.025, envelope);
    }

    private static void renderTimeCollapse(IVertexBuilder buffer, Matrix4f pose, Vector3d camera, Effect effect, double age) {
        double envelope = TechniqueVfxMath.envelope(age, 0.05, 0.45);
        Vector3d center = effect.from.func_72441_c(0.0, 0.9, 0.0);
        // The 0.18 term keeps the ring above renderRing's 0.01 cutoff when easeOut(age) is 1.
        double radius = 3.8 * (1.0 - TechniqueVfxMath.easeOut(age)) + 0.18;
        TechniqueBurstVfxClient.renderRing(buffer, pose, effect.from.func_72441_c(0.0, 0.05, 0.0), radius, 0.1, 205, 142, 255, TechniqueBurstVfxClient.alpha(235.0 * envelope));
        TechniqueBurstVfxClient.renderGlow(buffer, pose, center, Math.max(0.15, radius * 0.45), 124, 44, 255, TechniqueBurstVfxClient.alpha(64.0 * envelope));
        // The spark age is reversed here. At age 0 every spark has finished its path and is
        // invisible, and by age 1 none has started, so the sparks travel inward over time.
        TechniqueBurstVfxClient.renderSparks(buffer, pose, camera, effect, center, 1.0 - age, 230, 190, 255, 32, 2.35, 0.045, envelope);
    }

    private static void renderSiege(IVertexBuilder buffer, Matrix4f pose, Vector3d camera, Effect effect, double age) {
        double envelope = TechniqueVfxMath.envelope(age, 0.035, 0.48);
        Vector3d center = effect.from.func_72441_c(0.0, 0.45, 0.0);
        double radius = 0.2 + 3.1 * TechniqueVfxMath.easeOut(age);
        TechniqueBurstVfxClient.renderRing(buffer, pose, effect.from.func_72441_c(0.0, 0.04, 0.0), radius, 0.12, 255, 111, 22, TechniqueBurstVfxClient.alpha(220.0 * envelope));
        TechniqueBurstVfxClient.renderGlow(buffer, pose, center, 0.36 + 1.18 * TechniqueVfxMath.pulse(age), 255, 83, 12, TechniqueBurstVfxClient.alpha(70.0 * envelope));
        TechniqueBurstVfxClient.renderSparks(buffer, pose, camera, effect, center, age, 255, 173, 58, 42, 3.4, 0.055, envelope);
        for (int ember = 0; ember < 7; ++ember) {
            // The seven embers are spaced 2π/7 apart, each with up to 0.22 rad of seeded jitter.
            double angle = (double)ember * Math.PI * 2.0 / 7.0 + TechniqueBurstVfxClient.signed(TechniqueBurstVfxClient.hash(effect.seed + (long)ember)) * 0.22;
            // Only the random part of the height is scaled by the envelope, so the 0.25 base stays
            // while the burst fades.
            double height = 0.25 + TechniqueBurstVfxClient.hash(effect.seed + (long)ember * 13L) * 1.4 * envelope;
            Vector3d tip = center.func_72441_c(Math.cos(angle) * radius * 0.65, height, Math.sin(angle) * radius * 0.65);
            TechniqueBurstVfxClient.renderRibbon(buffer, pose, camera, center, tip, 0.055, 255, 207, 103, TechniqueBurstVfxClient.alpha(220.0 * envelope));
        }
    }

    private static void renderRetribution(IVertexBuilder buffer, Matrix4f pose, Vector3d camera, Effect effect, double age) {
        double envelope = TechniqueVfxMath.envelope(age, 0.06, 0.34);
        Vector3d center = effect.from.func_72441_c(0.0, 0.08, 0.0);
        // The ring always grows by at least 0.25. With scale 2.0 it runs from 0.35 to 2.0.
        double radius = 0.35 + Math.max(0.25, effect.scale - 0.35) * TechniqueVfxMath.easeOut(age);
        TechniqueBurstVfxClient.renderRing(buffer, pose, center, radius, 0.11, 255, 220, 111, TechniqueBurstVfxClient.alpha(235.0 * envelope));
        // The inner ring is raised 0.035 so it does not share a plane with the outer ring where
        // they overlap.
        TechniqueBurstVfxClient.renderRing(buffer, pose, center.func_72441_c(0.0, 0.035, 0.0), radius * 0.72, 0.045, 122, 202, 255, TechniqueBurstVfxClient.alpha(185.0 * envelope));
        TechniqueBurstVfxClient.renderSparks(buffer, pose, camera, effect, center.func_72441_c(0.0, 0.35, 0.0), age, 255, 236, 161, 30, 2.45, 0.04, envelope);
    }

    private static void renderSparks(IVertexBuilder buffer, Matrix4f pose, Vector3d camera, Effect effect, Vector3d origin, double age, int red, int green, int blue, int maximum, double speed, double width, double envelope) {
        int count = Math.min(maximum, effect.sparks.length);
        for (int index = 0; index < count; ++index) {
            Spark spark = effect.sparks[index];
            // A spark starts at its own delay and reaches the end of its path at age 1. The 0.08
            // floor on the divisor keeps a delay near 1 from dividing by almost zero. For example,
            // delay 0.2 at age 0.6 gives (0.6 - 0.2) / 0.8 = 0.5.
            double local = Math.max(0.0, Math.min(1.0, (age - spark.delay) / Math.max(0.08, 1.0 - spark.delay)));
            if (local <= 0.0) continue;
            double distance = TechniqueVfxMath.sparkDistance(local, speed * spark.speed, 0.72);
            // The head sinks by 0.38 * local squared, so the fall speeds up along the path.
            Vector3d head = origin.func_178787_e(spark.direction.func_186678_a(distance)).func_72441_c(0.0, -0.38 * local * local, 0.0);
            Vector3d tail = head.func_178788_d(spark.direction.func_186678_a(0.18 + 0.42 * spark.speed)).func_72441_c(0.0, 0.08 * local, 0.0);
            // The spark fades in over the first eighth of its path and fades out linearly to zero
            // at the end. At local 0.05 this is 0.4 * 0.95 = 0.38 of the envelope.
            double fade = envelope * (1.0 - local) * Math.min(1.0, local * 8.0);
            TechniqueBurstVfxClient.renderRibbon(buffer, pose, camera, tail, head, width * spark.width, red, green, blue, TechniqueBurstVfxClient.alpha(245.0 * fade));
        }
    }

    private static void renderBrokenOrbit(IVertexBuilder buffer, Matrix4f pose, Vector3d camera, Vector3d center, double phase, double radius, double width, int red, int green, int blue, int alpha, long seed) {
        for (int slice = 0; slice < 7; ++slice) {
            double start = phase + (double)slice * Math.PI * 2.0 / 7.0;
            double length = 0.28 + TechniqueBurstVfxClient.hash(seed + (long)slice * 19L) * 0.38;
            Vector3d first = center.func_72441_c(Math.cos(start) * radius, Math.sin(start * 0.7 + (double)slice) * 0.18, Math.sin(start) * radius);
            Vector3d second = center.func_72441_c(Math.cos(start + length) * radius, Math.sin((start + length) * 0.7 + (double)slice) * 0.18, Math.sin(start + length) * radius);
            TechniqueBurstVfxClient.renderRibbon(buffer, pose, camera, first, second, width, red, green, blue, alpha);
        }
    }

    private static void renderOrbit(IVertexBuilder buffer, Matrix4f pose, Vector3d camera, Vector3d center, double phase, double radius, double lift, int red, int green, int blue, int alpha) {
        Vector3d previous = null;
        // The inclusive bound adds the closing segment back to the starting angle when the stride
        // divides 32. The first point only seeds "previous".
        for (int index = 0; index <= 32; index += renderStride) {
            double angle = phase + (double)index * Math.PI * 2.0 / 32.0;
            Vector3d point = center.func_72441_c(Math.cos(angle) * radius, Math.sin(angle * 2.0) * lift, Math.sin(angle) * radius);
            if (previous != null) {
                TechniqueBurstVfxClient.renderRibbon(buffer, pose, camera, previous, point, 0.03, red, green, blue, alpha);
            }
            previous = point;
        }
    }

    private static void renderRing(IVertexBuilder buffer, Matrix4f pose, Vector3d center, double radius, double width, int red, int green, int blue, int alpha) {
        if (alpha <= 0 || radius <= 0.01) {
            return;
        }
        // The inner edge never drops below 0.01, so a thick ring on a small radius becomes a disc
        // instead of folding over.
        double inner = Math.max(0.01, radius - width);
        double outer = radius + width;
        for (int index = 0; index < 32; index += renderStride) {
            // The clamp keeps a stride that does not divide 32 from reading past the 33-entry
            // tables. The last quad then ends at entry 32.
            int next = Math.min(32, index + renderStride);
            TechniqueBurstVfxClient.vertex(buffer, pose, center.field_72450_a + CIRCLE_COS[index] * inner, center.field_72448_b, center.field_72449_c + CIRCLE_SIN[index] * inner, red, green, blue, alpha);
            TechniqueBurstVfxClient.vertex(buffer, pose, center.field_72450_a + CIRCLE_COS[index] * outer, center.field_72448_b, center.field_72449_c + CIRCLE_SIN[index] * outer, red, green, blue, alpha);
            TechniqueBurstVfxClient.vertex(buffer, pose, center.field_72450_a + CIRCLE_COS[next] * outer, center.field_72448_b, center.field_72449_c + CIRCLE_SIN[next] * outer, red, green, blue, alpha);
            TechniqueBurstVfxClient.vertex(buffer, pose, center.field_72450_a + CIRCLE_COS[next] * inner, center.field_72448_b, center.field_72449_c + CIRCLE_SIN[next] * inner, red, green, blue, alpha);
        }
    }

    private static void renderRibbon(IVertexBuilder buffer, Matrix4f pose, Vector3d camera, Vector3d from, Vector3d to, double width, int red, int green, int blue, int alpha) {
        // Hidden ribbons and segments shorter than about 0.003 are skipped, so a zero-length
        // segment is never normalized.
        if (alpha <= 0 || from.func_72436_e(to) < 1.0E-5) {
            return;
        }
        Vector3d direction = TechniqueBurstVfxClient.normalized(to.func_178788_d(from), new Vector3d(0.0, 1.0, 0.0));
        Vector3d toCamera = camera.func_178788_d(from.func_178787_e(to).func_186678_a(0.5));
        // The side vector is the cross product of the segment and the view direction, so the
        // ribbon turns its flat face toward the camera.
        Vector3d side = direction.func_72431_c(TechniqueBurstVfxClient.normalized(toCamera, new Vector3d(0.0, 0.0, 1.0)));
        // When the segment points at the camera the cross product vanishes, so the world up axis
        // is used instead. If that is also parallel, the normalize below falls back to +X.
        if (side.func_189985_c() < 1.0E-4) {
            side = direction.func_72431_c(new Vector3d(0.0, 1.0, 0.0));
        }
        side = TechniqueBurstVfxClient.normalized(side, new Vector3d(1.0, 0.0, 0.0)).func_186678_a(width);
        TechniqueBurstVfxClient.vertex(buffer, pose, from.field_72450_a + side.field_72450_a, from.field_72448_b + side.field_72448_b, from.field_72449_c + side.field_72449_c, red, green, blue, alpha);
        TechniqueBurstVfxClient.vertex(buffer, pose, from.field_72450_a - side.field_72450_a, from.field_72448_b - side.field_72448_b, from.field_72449_c - side.field_72449_c, red, green, blue, alpha);
        TechniqueBurstVfxClient.vertex(buffer, pose, to.field_72450_a - side.field_72450_a, to.field_72448_b - side.field_72448_b, to.field_72449_c - side.field_72449_c, red, green, blue, alpha);
        TechniqueBurstVfxClient.vertex(buffer, pose, to.field_72450_a + side.field_72450_a, to.field_72448_b + side.field_72448_b, to.field_72449_c + side.field_72449_c, red, green, blue, alpha);
    }

    private static void renderShard(IVertexBuilder buffer, Matrix4f pose, Vector3d camera, Vector3d base, double height, double width, int red, int green, int blue, int alpha) {
        Vector3d tip = base.func_72441_c(0.0, height, 0.0);
        Vector3d toCamera = TechniqueBurstVfxClient.normalized(camera.func_178788_d(base), new Vector3d(0.0, 0.0, 1.0));
        // One triangle faces the camera across the horizontal. The second lies along the view
        // direction and is lightened by 28 per channel, capped at 255, so the two faces look
        // different.
        Vector3d side = TechniqueBurstVfxClient.normalized(new Vector3d(-toCamera.field_72449_c, 0.0, toCamera.field_72450_a), new Vector3d(1.0, 0.0, 0.0)).func_186678_a(width);
        Vector3d depth = TechniqueBurstVfxClient.normalized(new Vector3d(toCamera.field_72450_a, 0.0, toCamera.field_72449_c), new Vector3d(0.0, 0.0, 1.0)).func_186678_a(width * 0.7);
        TechniqueBurstVfxClient.triangle(buffer, pose, base.func_178787_e(side), base.func_178788_d(side), tip, red, green, blue, alpha);
        TechniqueBurstVfxClient.triangle(buffer, pose, base.func_178787_e(depth), base.func_178788_d(depth), tip, Math.min(255, red + 28), Math.min(255, green + 28), Math.min(255, blue + 28), alpha);
    }

    private static void renderGlow(IVertexBuilder buffer, Matrix4f pose, Vector3d center, double radius, int red, int green, int blue, int alpha) {
        if (alpha <= 0) {
            return;
        }
        // Four latitude bands of π/4 cover -π/2 to π/2, and ten slices of 0.2π cover the full
        // turn, for 40 quads.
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
        // Coordinates are narrowed to float before the pose is applied.
        buffer.func_227888_a_(pose, (float)x, (float)y, (float)z).func_225586_a_(red, green, blue, alpha).func_181675_d();
    }

    private static Vector3d normalized(Vector3d vector, Vector3d fallback) {
        // Vectors shorter than 0.001 take the fallback, which avoids the NaN from normalizing a
        // zero vector.
        return vector.func_189985_c() < 1.0E-6 ? fallback : vector.func_72432_b();
    }

    private static int alpha(double value) {
        // The value is rounded and clamped to 0..255, so a negative envelope gives full
        // transparency.
        return Math.max(0, Math.min(255, (int)Math.round(value)));
    }

    private static double phase(double value, double start, double end) {
        // An empty or reversed range becomes a step at the end value. Otherwise, for example,
        // phase(0.5, 0.2, 0.6) = 0.75.
        if (end <= start) {
            return value >= end ? 1.0 : 0.0;
        }
        return Math.max(0.0, Math.min(1.0, (value - start) / (end - start)));
    }

    /**
     * This returns true when no values are given.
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
        // The mix is deterministic, so a given seed and index give the same value every frame and
        // the effect does not flicker.
        value ^= value >>> 33;
        value *= -49064778989728563L;
        value ^= value >>> 33;
        value *= -4265267296055464877L;
        value ^= value >>> 33;
        return (double)(value & 0x1FFFFFL) / 2097151.0;
    }

    private static double signed(double value) {
        return value * 2.0 - 1.0;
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
         * The value maps linearly from u0 at 0 to u1 at 1. Values outside 0..1 extrapolate past
         * the region.
         */
        float u(double value) {
            return (float)((double)this.u0 + (double)(this.u1 - this.u0) * value);
        }

        float v(double value) {
            return (float)((double)this.v0 + (double)(this.v1 - this.v0) * value);
        }
    }

    private static final class Effect {

        final ClientWorld world;
        final TechniqueVfxKind kind;
        Vector3d from;
        Vector3d to;
        Vector3d center;
        final Vector3d anchorDirection;
        final long created;
        final long duration;
        final long seed;
        final double scale;
        final int visualVariant;
        final int anchorEntityId;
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
            // There are always 48 sparks. renderSparks draws at most min(maximum, 48) of them.
            this.sparks = TechniqueBurstVfxClient.createSparks(seed, 48);
        }

        /**
         * This does nothing for a negative id or for a missing or dead entity, so the effect keeps
         * its last position.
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
            // The offset from "from" to "to" is fixed when the effect is built, so a moving anchor
            // carries the whole effect without turning it.
            this.to = this.from.func_178787_e(this.anchorDirection);
            this.center = this.from.func_178787_e(this.to).func_186678_a(0.5);
        }
    }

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

    private static Spark[] createSparks(long seed, int count) {
        Spark[] sparks = new Spark[count];
        for (int index = 0; index < count; ++index) {
            // Every property has its own multiplier on the index, so the values drawn from one
            // seed stay independent.
            double azimuth = TechniqueBurstVfxClient.hash(seed + (long)index * 17L) * Math.PI * 2.0;
            // Lift lies in [-0.12, 1.0], so sparks mostly rise and only a few dip slightly below
            // the horizontal.
            double lift = -0.12 + TechniqueBurstVfxClient.hash(seed + (long)index * 29L) * 1.12;
            // The max guards against rounding pushing 1 - lift² below zero. Lift 1.0 gives a
            // straight-up spark.
            double horizontal = Math.sqrt(Math.max(0.0, 1.0 - lift * lift));
            Vector3d direction = new Vector3d(Math.cos(azimuth) * horizontal, lift, Math.sin(azimuth) * horizontal).func_72432_b();
            // Speed lies in [0.65, 1.45], width in [0.72, 1.47] and delay in [0, 0.22].
            sparks[index] = new Spark(direction, 0.65 + TechniqueBurstVfxClient.hash(seed + (long)index * 43L) * 0.8, 0.72 + TechniqueBurstVfxClient.hash(seed + (long)index * 59L) * 0.75, TechniqueBurstVfxClient.hash(seed + (long)index * 71L) * 0.22);
        }
        return sparks;
    }
}
