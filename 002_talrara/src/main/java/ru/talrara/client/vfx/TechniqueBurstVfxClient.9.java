package ru.talrara.client.vfx;
import com.mojang.blaze3d.vertex.IVertexBuilder;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class TechniqueBurstVfxClient {

    /**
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

        float u(double local) {
            return (float) (this.u0 + (this.u1 - this.u0) * local);
        }

        float v(double local) {
            return (float) (this.v0 + (this.v1 - this.v0) * local);
        }
    }

    private static void renderExecutionPixelSparks(IVertexBuilder textures, Matrix4f matrix, Vector3d camera, Effect effect, Vector3d direction, double residue, double body) {
        // side is perpendicular to both the travel direction and world up. A vertical direction
        // makes this cross product zero.
        Vector3d side = normalized(direction.func_72431_c(new Vector3d(0.0, 1.0, 0.0)), new Vector3d(1.0, 0.0, 0.0));
        Vector3d lift = normalized(side.func_72431_c(direction), new Vector3d(0.0, 1.0, 0.0));
        for (int index = 0; index < 9; index++) {
            // Each of the 9 sparks starts 0.035 later than the previous one. Its local time is
            // stretched over the remaining span, which is never shorter than 0.1. For spark 8,
            // delay is 0.28, so a residue of 0.64 gives local 0.5.
            double delay = index * 0.035;
            double local = Math.max(0.0, Math.min(1.0, (residue - delay) / Math.max(0.1, 1.0 - delay)));
            // Sparks whose delay has not yet elapsed are skipped entirely.
            if (local <= 0.0) continue;
            // The 9 base angles are 40 degrees apart, jittered per seed. Each property hashes the
            // seed with its own multiplier (157, 173, 191) so angle, distance and size vary
            // independently. The same effect therefore gives the same layout every frame.
            double angle = Math.PI * 2.0 * index / 9.0 + signed(hash(effect.seed + index * 157L)) * 0.28;
            double distance = TechniqueVfxMath.easeOut(local) * (0.38 + hash(effect.seed + index * 173L) * 0.82);
            Vector3d point = effect.to.func_178787_e(side.func_186678_a(Math.cos(angle) * distance))
                    .func_178787_e(lift.func_186678_a(Math.sin(angle) * distance))
                    .func_178787_e(direction.func_186678_a(0.04 + local * 0.10));
            double size = 0.18 + hash(effect.seed + index * 191L) * 0.16;
            // Atlas tile (3, 0). Alpha falls to zero as local reaches 1.
            renderAtlasBillboard(textures, matrix, camera, point, size, size, angle + local * 0.7,
                    3, 0, alpha(155.0 * body * (1.0 - local)));
        }
    }

    private static void renderBezierTendril(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera, Vector3d start, Vector3d controlA, Vector3d controlB, Vector3d end, double tail, double head, double width, int red, int green, int blue, int alpha) {
        // An empty or reversed [tail, head] range draws nothing.
        if (alpha <= 0 || head <= tail) return;
        int segments = 13;
        Vector3d previous = cubicBezier(start, controlA, controlB, end, tail);
        for (int segment = 1; segment <= segments; segment++) {
            // The visible part of the curve is cut into 13 equal parameter steps. Width tapers
            // from 1.0 times at t = 0 to 0.72 times at t = 1. Alpha rises from 150/255 to the full
            // requested value.
            double t = tail + (head - tail) * segment / (double) segments;
            Vector3d point = cubicBezier(start, controlA, controlB, end, t);
            renderRibbon(vertices, matrix, camera, previous, point, width * (0.72 + 0.28 * (1.0 - t)),
                    red, green, blue, alpha(alpha / 255.0 * (150.0 + 105.0 * t)));
            previous = point;
        }
    }

    /**
     * Bernstein form of a cubic Bezier: t = 0 returns start and t = 1 returns end.
     */
    private static Vector3d cubicBezier(Vector3d start, Vector3d controlA, Vector3d controlB, Vector3d end, double t) {
        double inverse = 1.0 - t;
        return start.func_186678_a(inverse * inverse * inverse)
                .func_178787_e(controlA.func_186678_a(3.0 * inverse * inverse * t))
                .func_178787_e(controlB.func_186678_a(3.0 * inverse * t * t))
                .func_178787_e(end.func_186678_a(t * t * t));
    }

    /**
     * Octahedron with four rim points 90 degrees apart and tips 1.45 times the radius above and
     * below.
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
            // The rim order is swapped for the lower face so its winding mirrors the upper face.
            // Faces alternate between two reds.
            triangle(vertices, matrix, next, rim[index], bottom, red, green, 56, alpha);
        }
    }

    /**
     * As gather goes from 0 to 1, each mote spirals in, turning 1.6 extra radians, while its
     * radius and vertical offset shrink to zero at the center. Each mote lags by up to 0.24 of
     * gather.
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

    private static void renderAtlasDirectionalBillboard(IVertexBuilder vertices, Matrix4f matrix,
            Vector3d camera, Vector3d center, Vector3d direction, double width, double height,
            int tileX, int tileY, int alpha) {
        if (alpha <= 0) {
            return;
        }
        Vector3d view = normalized(camera.func_178788_d(center), new Vector3d(0.0, 0.0, 1.0));
        // Removes the view-axis part of direction, so the sprite's horizontal axis follows the
        // direction as it appears on screen. The projection is zero when direction lies along the
        // line of sight.
        Vector3d projected = direction.func_178788_d(
                view.func_186678_a(direction.func_72430_b(view)));
        Vector3d horizontal = normalized(projected,
                normalized(view.func_72431_c(new Vector3d(0.0, 1.0, 0.0)),
                        new Vector3d(1.0, 0.0, 0.0)));
        Vector3d vertical = normalized(horizontal.func_72431_c(view), new Vector3d(0.0, 1.0, 0.0));
        renderAtlasPlane(vertices, matrix, center, horizontal, vertical, width, height, tileX, tileY, alpha);
    }

    private static void renderAtlasBillboard(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera, Vector3d center, double width, double height, double rotation, int tileX, int tileY, int alpha) {
        if (alpha <= 0) return;
        Vector3d view = normalized(camera.func_178788_d(center), new Vector3d(0.0, 0.0, 1.0));
        Vector3d baseHorizontal = normalized(view.func_72431_c(new Vector3d(0.0, 1.0, 0.0)), new Vector3d(1.0, 0.0, 0.0));
        Vector3d baseVertical = normalized(baseHorizontal.func_72431_c(view), new Vector3d(0.0, 1.0, 0.0));
        double cosine = Math.cos(rotation);
        double sine = Math.sin(rotation);
        // Rotates the camera-facing basis by rotation radians within the view plane. Both axes
        // stay perpendicular.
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
        // Unlike renderAtlasPlanePiece, no inset is applied here. The region bounds are used
        // exactly.
        float u0 = region.u(localU0);
        float v0 = region.v(localV0);
        float u1 = region.u(localU1);
        float v1 = region.v(localV1);
        atlasVertex(vertices, matrix, topLeft, u0, v0, alpha);
        atlasVertex(vertices, matrix, bottomLeft, u0, v1, alpha);
        atlasVertex(vertices, matrix, bottomRight, u1, v1, alpha);
        atlasVertex(vertices, matrix, topRight, u1, v0, alpha);
    }

    private static void renderAtlasBillboardPiece(IVertexBuilder vertices, Matrix4f matrix,
            Vector3d camera, Vector3d center, double rotation, double width, double height,
            int tileX, int tileY, double localU0, double localV0, double localU1, double localV1,
            double offsetX, double offsetY, int alpha) {
        // A piece with zero or inverted extent in U or V is not drawn.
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
        // Example: width 2 and U 0.5..1 put the piece center at +0.5 along horizontal. Height 2
        // and V 0..0.5 put it at +0.5 along vertical, giving a 1 x 1 quad.
        Vector3d pieceCenter = center.func_178787_e(horizontal.func_186678_a(localCenterX))
                .func_178787_e(vertical.func_186678_a(localCenterY));
        renderAtlasPlanePiece(vertices, matrix, pieceCenter, horizontal, vertical,
                width * (localU1 - localU0), height * (localV1 - localV0),
                tileX, tileY, localU0, localV0, localU1, localV1, alpha);
    }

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
        // Corners go top-left, bottom-left, bottom-right, top-right. The top edge takes v0 and the
        // bottom edge takes v1.
        Vector3d topLeft = center.func_178788_d(halfHorizontal).func_178787_e(halfVertical);
        Vector3d bottomLeft = center.func_178788_d(halfHorizontal).func_178788_d(halfVertical);
        Vector3d bottomRight = center.func_178787_e(halfHorizontal).func_178788_d(halfVertical);
        Vector3d topRight = center.func_178787_e(halfHorizontal).func_178787_e(halfVertical);
        // The atlas is a 4x4 grid of tiles; a small inset keeps neighbouring tiles from bleeding in.
        float inset = 0.006f;
        // The inset is in tile units. Tile 3 with local 0..1 gives u from 0.7515 to 0.9985.
        float u0 = (float) ((tileX + localU0 + inset) * 0.25);
        float v0 = (float) ((tileY + localV0 + inset) * 0.25);
        float u1 = (float) ((tileX + localU1 - inset) * 0.25);
        float v1 = (float) ((tileY + localV1 - inset) * 0.25);
        atlasVertex(vertices, matrix, topLeft, u0, v0, alpha);
        atlasVertex(vertices, matrix, bottomLeft, u0, v1, alpha);
        atlasVertex(vertices, matrix, bottomRight, u1, v1, alpha);
        atlasVertex(vertices, matrix, topRight, u1, v0, alpha);
    }

    private static void atlasVertex(IVertexBuilder vertices, Matrix4f matrix, Vector3d point, float u, float v, int alpha) {
        // White vertex colour leaves the texture colour unchanged, so only alpha is modulated.
        vertices.func_227888_a_(matrix, (float) point.field_72450_a, (float) point.field_72448_b, (float) point.field_72449_c)
                .func_225586_a_(255, 255, 255, alpha).func_225583_a_(u, v).func_181675_d();
    }

    private static void renderAegis(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera, Effect effect, double progress, double seconds) {
        double body = TechniqueVfxMath.envelope(progress, 0.08, 0.12);
        // Assembly completes at 14% of the effect's progress.
        double assemble = TechniqueVfxMath.easeOut(Math.min(1.0, progress / 0.14));
        double radius = effect.scale;
        Vector3d base = grounded(effect.world, effect.from).func_72441_c(0.0, 0.05, 0.0);
        for (int band = 1; band <= 4; band++) {
            // Bands reveal in turn. Band 1 is full once assemble reaches about 0.66, and band 4
            // once it reaches about 0.99.
            double bandReveal = Math.max(0.0, Math.min(1.0, assemble * 1.52 - (band - 1) * 0.17));
            if (bandReveal <= 0.0) continue;
            // Latitudes of 18, 36, 54 and 72 degrees place the rings on a dome of radius
            // effect.scale. Each ring grows from 12% of its final radius.
            double latitude = Math.PI * band / 10.0;
            double ringRadius = Math.cos(latitude) * radius * (0.12 + bandReveal * 0.88);
            double height = Math.sin(latitude) * radius * bandReveal;
            renderRing(vertices, matrix, base.func_72441_c(0.0, height, 0.0), ringRadius, 0.025,
                    91, 186, 255, alpha((105 + band * 12) * body * bandReveal));
        }
        renderRing(vertices, matrix, base, radius * (0.10 + assemble * 0.90), 0.055,
                214, 235, 255, alpha(190.0 * body * assemble));
        for (int ray = 0; ray < 8; ray++) {
            // Ray 7, the last, finishes at an assemble value of about 0.97.
            double rayReveal = Math.max(0.0, Math.min(1.0, assemble * 1.36 - ray * 0.045));
            if (rayReveal <= 0.0) continue;
            // Eight rays 45 degrees apart drift at 0.08 radians per second.
            double angle = Math.PI * ray * 0.25 + seconds * 0.08;
            Vector3d rim = base.func_72441_c(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
            // Rays end 0.18 from the axis at the dome's top rather than meeting in one point.
            Vector3d crown = base.func_72441_c(Math.cos(angle) * 0.18, radius, Math.sin(angle) * 0.18);
            renderRibbon(vertices, matrix, camera, rim, lerp(rim, crown, rayReveal), 0.022,
                    113, 202, 255, alpha(105.0 * body * rayReveal));
        }
        // The orbit appears once assemble passes 0.62 and is fully shown at 1.0.
        double orbitReveal = Math.max(0.0, Math.min(1.0, (assemble - 0.62) / 0.38));
        if (orbitReveal > 0.0) renderOrbit(vertices, matrix, camera, base.func_72441_c(0.0, 0.12, 0.0), seconds * 1.5,
                radius * 0.92, 0.10, 236, 247, 255, alpha(170.0 * body * orbitReveal));
    }

}
