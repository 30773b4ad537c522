/*
 * Draws a short-lived magical burst at both ends of a move from one point to another. accept
 * records a departure burst and an arrival burst with a shared timestamp. The render handler draws
 * every live burst each frame and drops the expired ones. Both sides share the BURSTS list and
 * lock on it, so additions from accept never overlap the iteration in onRenderWorld. Each burst's
 * age over ArcaneStepVfxMath's duration gives a progress that drives a flash sphere, ground rings
 * and twin helices, all written in camera-relative world space into one additive buffer.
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
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.talrara.client.ClientGameClock;

@OnlyIn(Dist.CLIENT)
public final class ArcaneStepVfxClient {
    /**
     * Number of quads used to approximate the circle of each ground ring.
     */
    private static final int CIRCLE_SEGMENTS = 32;
    /**
     * Oldest-first list of live bursts: accept appends and trims the front, and the render pass
     * removes expired or stale entries. Every access holds this list's monitor.
     */
    private static final List<Burst> BURSTS = new ArrayList<>();

    /**
     * Queues a pair of bursts. Nothing is queued when no world is loaded, when any coordinate is
     * NaN or infinite, or when the two points are more than 16 blocks apart.
     */
    public static void accept(double fromX, double fromY, double fromZ,
                              double toX, double toY, double toZ) {
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71441_e == null || !finite(fromX, fromY, fromZ, toX, toY, toZ)) return;
        Vector3d departure = new Vector3d(fromX, fromY, fromZ);
        Vector3d arrival = new Vector3d(toX, toY, toZ);
        // Squared distance test, where 256 is 16 squared: a move of exactly 16 blocks still
        // passes, but one of 16.1 blocks (259.21) is ignored.
        if (departure.func_72436_e(arrival) > 256.0) return;

        long now = ClientGameClock.nowMillis();
        synchronized (BURSTS) {
            BURSTS.add(new Burst(minecraft.field_71441_e, departure, now, false));
            // Both bursts get the same creation time, so they fade in step. The arrival flag
            // selects the cooler colour and the half-turn helix offset in renderBurst.
            BURSTS.add(new Burst(minecraft.field_71441_e, arrival, now, true));
            while (BURSTS.size() > 32) BURSTS.remove(0);
        }
    }

    /**
     * The handler is not static, so an instance of this class has to be registered on the event
     * bus; it runs each frame after the world is drawn.
     */
    @SubscribeEvent
    public void onRenderWorld(RenderWorldLastEvent event) {
        Minecraft minecraft = Minecraft.func_71410_x();
        // Skips the frame when there is no world or no active render info to take the camera
        // position from.
        if (minecraft.field_71441_e == null || minecraft.field_71460_t.func_215316_n() == null) return;
        long now = ClientGameClock.nowMillis();
        Vector3d camera = minecraft.field_71460_t.func_215316_n().func_216785_c();
        MatrixStack matrices = event.getMatrixStack();
        IRenderTypeBuffer.Impl bufferSource = minecraft.func_228019_au_().func_228487_b_();
        RenderType additive = WorldVfxRenderType.additiveWorld();
        IVertexBuilder buffer = bufferSource.getBuffer(additive);

        matrices.func_227860_a_();
        // Translating by the negative camera position lets the helpers pass raw world coordinates.
        // The matching pop further down is needed to keep the stack balanced.
        matrices.func_227861_a_(-camera.field_72450_a, -camera.field_72448_b, -camera.field_72449_c);
        Matrix4f matrix = matrices.func_227866_c_().func_227870_a_();
        boolean drewAdditive = false;

        synchronized (BURSTS) {
            Iterator<Burst> iterator = BURSTS.iterator();
            while (iterator.hasNext()) {
                Burst burst = iterator.next();
                long age = now - burst.created;
                // Bursts from a previous world, or at least 680 ms old, are removed here instead
                // of drawn; this is the only place where bursts expire.
                if (burst.world != minecraft.field_71441_e || age >= ArcaneStepVfxMath.DURATION_MILLIS) {
                    iterator.remove();
                    continue;
                }
                double progress = ArcaneStepVfxMath.progress(age);
                renderBurst(buffer, matrix, burst, progress);
                drewAdditive = true;
            }
        }

        matrices.func_227865_b_();
        // Flushes the additive batch only when at least one burst was written into it.
        if (drewAdditive) bufferSource.func_228462_a_(additive);
    }

    /**
     * Builds one burst from its progress. A flash sphere and a wide ring are added while
     * flashAlpha is positive. Two ground rings and two counter-winding helices fade by bodyAlpha.
     * At progress 0.5, easeOut gives 0.875, so the outer ring radius is 0.42 + 1.72 × 0.875 =
     * 1.925; glow is 0.5^1.35 ≈ 0.392, giving a ring alpha of 82.
     */
    private static void renderBurst(IVertexBuilder vertices, Matrix4f matrix,
                                    Burst burst, double progress) {
        // Lifts the whole effect 0.04 above the recorded point, and the rings a little further, so
        // they sit above the surface instead of exactly on it.
        Vector3d center = burst.point.func_72441_c(0.0, 0.04, 0.0);
        double glow = ArcaneStepVfxMath.bodyAlpha(progress);
        double flash = ArcaneStepVfxMath.flashAlpha(progress);
        // Arrival bursts use the colour (72, 184, 255) and departure bursts use (126, 74, 255).
        int red = burst.arrival ? 72 : 126;
        int green = burst.arrival ? 184 : 74;
        int blue = 255;

        // flashAlpha is zero from progress 0.52 onward, so the flash layer is drawn only in the
        // first half of the burst.
        if (flash > 0.0) {
            renderSphere(vertices, matrix, center.func_72441_c(0.0, 0.75, 0.0),
                    ArcaneStepVfxMath.flashRadius(progress),
                    red, green, blue, alpha(46.0 * flash), 6, 16);
            renderGroundRing(vertices, matrix, center, ArcaneStepVfxMath.flashRadius(progress),
                    0.22, 205, 225, 255, alpha(170.0 * flash));
        }

        // The radius grows from 0.42 at the start to 2.14 at the end, fastest early because of the
        // cubic ease-out.
        double ringRadius = 0.42 + 1.72 * ArcaneStepVfxMath.easeOut(progress);
        renderGroundRing(vertices, matrix, center.func_72441_c(0.0, 0.018, 0.0), ringRadius,
                0.055 + 0.09 * glow, red, green, blue, alpha(210.0 * glow));
        renderGroundRing(vertices, matrix, center.func_72441_c(0.0, 0.035, 0.0), ringRadius * 0.62,
                0.035, 220, 236, 255, alpha(150.0 * glow));

        // Covers 1.7 turns over the burst's life, with arrivals starting half a turn further
        // round.
        double angle = progress * Math.PI * 3.4 + (burst.arrival ? Math.PI : 0.0);
        renderHelix(vertices, matrix, center, angle, 1.0, red, green, blue, alpha(230.0 * glow));
        // The second helix winds the opposite way, with its start shifted by half a turn.
        renderHelix(vertices, matrix, center, -angle + Math.PI, -1.0,
                burst.arrival ? 164 : 206, 118, 255, alpha(185.0 * glow));
    }

    /**
     * Draws a flat annulus at the centre's height as 32 quads spanning radius minus width to
     * radius plus width, and skips it when alpha is zero. The inner edge is held at 0.02 or more,
     * so a width larger than the radius cannot carry it past the centre.
     */
    private static void renderGroundRing(IVertexBuilder vertices, Matrix4f matrix, Vector3d center,
                                         double radius, double width,
                                         int red, int green, int blue, int alpha) {
        if (alpha <= 0) return;
        double inner = Math.max(0.02, radius - width);
        double outer = radius + width;
        for (int i = 0; i < CIRCLE_SEGMENTS; i++) {
            double a0 = Math.PI * 2.0 * i / CIRCLE_SEGMENTS;
            double a1 = Math.PI * 2.0 * (i + 1) / CIRCLE_SEGMENTS;
            vertex(vertices, matrix, center.field_72450_a + Math.cos(a0) * inner, center.field_72448_b,
                    center.field_72449_c + Math.sin(a0) * inner, red, green, blue, alpha);
            vertex(vertices, matrix, center.field_72450_a + Math.cos(a0) * outer, center.field_72448_b,
                    center.field_72449_c + Math.sin(a0) * outer, red, green, blue, alpha);
            vertex(vertices, matrix, center.field_72450_a + Math.cos(a1) * outer, center.field_72448_b,
                    center.field_72449_c + Math.sin(a1) * outer, red, green, blue, alpha);
            vertex(vertices, matrix, center.field_72450_a + Math.cos(a1) * inner, center.field_72448_b,
                    center.field_72449_c + Math.sin(a1) * inner, red, green, blue, alpha);
        }
    }

    /**
     * Draws a rising ribbon of 26 quads along helixPoint. Each edge is pushed along the same angle
     * as the helix point, so the ribbon lies flat, pointing outward from the axis. Its half-width
     * tapers from 0.1 at the base to about 0.047 at the top.
     */
    private static void renderHelix(IVertexBuilder vertices, Matrix4f matrix, Vector3d center,
                                    double angle, double direction,
                                    int red, int green, int blue, int alpha) {
        if (alpha <= 0) return;
        int steps = 26;
        for (int i = 0; i < steps; i++) {
            double p0 = i / (double) steps;
            double p1 = (i + 1) / (double) steps;
            Vector3d start = helixPoint(center, p0, angle, direction);
            Vector3d end = helixPoint(center, p1, angle, direction);
            // This is the same angle that helixPoint uses for theta, which makes the edge offsets
            // below radial.
            double a0 = angle + direction * p0 * Math.PI * 3.4;
            double a1 = angle + direction * p1 * Math.PI * 3.4;
            double width = 0.045 + 0.055 * (1.0 - p0);
            vertex(vertices, matrix, start.field_72450_a + Math.cos(a0) * width, start.field_72448_b,
                    start.field_72449_c + Math.sin(a0) * width, red, green, blue, alpha);
            vertex(vertices, matrix, start.field_72450_a - Math.cos(a0) * width, start.field_72448_b,
                    start.field_72449_c - Math.sin(a0) * width, red, green, blue, alpha);
            vertex(vertices, matrix, end.field_72450_a - Math.cos(a1) * width, end.field_72448_b,
                    end.field_72449_c - Math.sin(a1) * width, red, green, blue, alpha);
            vertex(vertices, matrix, end.field_72450_a + Math.cos(a1) * width, end.field_72448_b,
                    end.field_72449_c + Math.sin(a1) * width, red, green, blue, alpha);
        }
    }

    /**
     * Returns the point at fraction progress of the helix height. It turns 1.7 times in the given
     * direction, its radius bulges from 0.34 at both ends to 0.76 in the middle, and its height
     * rises from 0.05 to 2.20 above the centre.
     */
    private static Vector3d helixPoint(Vector3d center, double progress,
                                       double angle, double direction) {
        double theta = angle + direction * progress * Math.PI * 3.4;
        double radius = 0.34 + Math.sin(progress * Math.PI) * 0.42;
        return center.func_72441_c(Math.cos(theta) * radius, 0.05 + progress * 2.15, Math.sin(theta) * radius);
    }

    /**
     * Builds a latitude-longitude sphere of latitudeSteps × longitudeSteps quads; the flash's 6
     * and 16 give 96 quads. Quads in the two polar bands collapse two of their corners onto the
     * pole.
     */
    private static void renderSphere(IVertexBuilder vertices, Matrix4f matrix, Vector3d center,
                                     double radius, int red, int green, int blue, int alpha,
                                     int latitudeSteps, int longitudeSteps) {
        if (alpha <= 0) return;
        for (int lat = 0; lat < latitudeSteps; lat++) {
            double l0 = -Math.PI / 2.0 + Math.PI * lat / latitudeSteps;
            double l1 = -Math.PI / 2.0 + Math.PI * (lat + 1) / latitudeSteps;
            for (int lon = 0; lon < longitudeSteps; lon++) {
                double o0 = Math.PI * 2.0 * lon / longitudeSteps;
                double o1 = Math.PI * 2.0 * (lon + 1) / longitudeSteps;
                sphereVertex(vertices, matrix, center, radius, l0, o0, red, green, blue, alpha);
                sphereVertex(vertices, matrix, center, radius, l0, o1, red, green, blue, alpha);
                sphereVertex(vertices, matrix, center, radius, l1, o1, red, green, blue, alpha);
                sphereVertex(vertices, matrix, center, radius, l1, o0, red, green, blue, alpha);
            }
        }
    }

    private static void sphereVertex(IVertexBuilder vertices, Matrix4f matrix, Vector3d center,
                                     double radius, double latitude, double longitude,
                                     int red, int green, int blue, int alpha) {
        // Horizontal radius of this latitude circle, which is zero at the poles.
        double ring = Math.cos(latitude) * radius;
        vertex(vertices, matrix, center.field_72450_a + Math.cos(longitude) * ring,
                center.field_72448_b + Math.sin(latitude) * radius,
                center.field_72449_c + Math.sin(longitude) * ring, red, green, blue, alpha);
    }

    /**
     * Writes the position through the camera-relative matrix, then the colour, and ends the
     * vertex.
     */
    private static void vertex(IVertexBuilder vertices, Matrix4f matrix, double x, double y, double z,
                               int red, int green, int blue, int alpha) {
        vertices.func_227888_a_(matrix, (float) x, (float) y, (float) z)
                .func_225586_a_(red, green, blue, alpha).func_181675_d();
    }

    /**
     * Rounds a computed opacity and clamps it to 0–255, so negative inputs give 0 and values above
     * 255 give 255.
     */
    private static int alpha(double value) {
        return Math.max(0, Math.min(255, (int) Math.round(value)));
    }

    /**
     * Returns false as soon as any value is NaN or infinite.
     */
    private static boolean finite(double... values) {
        for (double value : values) if (!Double.isFinite(value)) return false;
        return true;
    }

    /**
     * One end of a move: the world it was recorded in, its ground point, its ClientGameClock time,
     * and whether it marks the arrival.
     */
    private static final class Burst {
        final ClientWorld world;
        final Vector3d point;
        final long created;
        final boolean arrival;

        Burst(ClientWorld world, Vector3d point, long created, boolean arrival) {
            this.world = world;
            this.point = point;
            this.created = created;
            this.arrival = arrival;
        }
    }
}
