package ru.talrara.client.vfx;
import com.mojang.blaze3d.vertex.IVertexBuilder;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class TechniqueBurstVfxClient {
    private static final double EXECUTION_CHAIN_SPACING = 0.38;
    /**
     * 0.38 * 11 = 4.18 world units of chain stay visible behind the head.
     */
    private static final double EXECUTION_TRAIL_LENGTH = EXECUTION_CHAIN_SPACING * 11.0;
    private static final int MAX_EXECUTION_LINKS = 36;

    private static void renderExecutionAlpha(IVertexBuilder v, Matrix4f m, Effect effect, double t) {
        double fade = TechniqueVfxMath.envelope(t, 0.055D, 0.340D);
        // Very short paths are skipped, which also keeps the 1 / len on the next line away from
        // zero.
        Vector3d between = effect.to.func_178788_d(effect.from); double len = between.func_72433_c(); if (len < 0.08D) return;
        Vector3d forward = between.func_186678_a(1.0D / len);
        // When forward points straight up or down, the cross with world up is zero. That case then
        // depends on the fallback vector given to normalized.
        Vector3d right = normalized(forward.func_72431_c(new Vector3d(0.0D, 1.0D, 0.0D)), new Vector3d(1.0D, 0.0D, 0.0D));
        Vector3d up = normalized(right.func_72431_c(forward), new Vector3d(0.0D, 1.0D, 0.0D));
        double head = len * TechniqueVfxMath.easeOut(phase(t, 0.060D, 0.380D));
        // One link per 0.38 of distance, at least 1 and at most 36. For example, len 5 gives
        // ceil(13.16) = 14. The 36-link cap covers 13.68, so anything farther along a longer path
        // gets no links.
        double gap = EXECUTION_CHAIN_SPACING; int count = Math.min(MAX_EXECUTION_LINKS, Math.max(1, (int)Math.ceil(len / gap)));
        for (int i = 0; i < count; i++) {
            // Link centres sit at half-gap offsets, e.g. 0.19 and 0.57 for the first two, clamped
            // to len. `along` only grows, so the first link past the head ends the loop. Links
            // more than 4.18 behind the head are skipped with continue.
            double along = Math.min(len, (i + 0.5D) * gap); if (along > head + 0.020D) break; double behind = head - along; if (behind > EXECUTION_TRAIL_LENGTH) continue;
            // vanish fades the last three gaps (1.14) of the trail, e.g. behind 3.61 gives (4.18 -
            // 3.61) / 1.14 = 0.5. `behind` is never below -0.02, so reveal is always at least 0.20
            // / 0.22, about 0.91.
            double vanish = Math.min(1.0D, (EXECUTION_TRAIL_LENGTH - behind) / (gap * 3.0D)); double reveal = Math.min(1.0D, (behind + 0.220D) / 0.220D) * vanish;
            // The wave moves along the chain because each link's phase is shifted by 0.72 rad.
            // Even links lie in the right plane and odd links in the up plane, so neighbours stand
            // at right angles.
            double settle = Math.sin(t * 16.0D - i * 0.72D) * 0.025D * reveal; Vector3d center = effect.from.func_178787_e(forward.func_186678_a(along)).func_178787_e(up.func_186678_a(settle)); Vector3d axis = (i & 1) == 0 ? right : up;
            renderChainLink(v, m, center, forward, axis, 0.235D, 0.135D, 0.043D, 118, 35, 8, alpha(215.0D * fade * reveal));
        }
    }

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
            // This pass must place links exactly as renderExecutionAlpha does. Its thinner,
            // brighter rings (0.218/0.119, thickness 0.018) then sit inside the darker 0.235/0.135
            // rings.
            renderChainLink(v, m, center, forward, axis, 0.218D, 0.119D, 0.018D, 255, 181, 48, alpha(245.0D * fade * reveal));
        }
        Vector3d headCenter = effect.from.func_178787_e(forward.func_186678_a(Math.min(len, head)));
        // The impact uses the 0.32-0.72 window, which must match the texture impact at line 72.
        if (t > 0.320D) { double e = phase(t, 0.320D, 0.720D); renderExecutionImpact(v, m, eye, effect.to, forward, e, fade, effect.seed); }
    }

    private static void renderExecutionTextures(IVertexBuilder v, Matrix4f m, Vector3d eye, Effect effect, double t) {
        double fade = TechniqueVfxMath.envelope(t, 0.055D, 0.340D);
        Vector3d between = effect.to.func_178788_d(effect.from); double len = between.func_72433_c(); if (len < 0.08D) return;
        Vector3d forward = between.func_186678_a(1.0D / len);
        double progress = phase(t, 0.060D, 0.380D); double head = len * TechniqueVfxMath.easeOut(progress);
        Vector3d headCenter = effect.from.func_178787_e(forward.func_186678_a(Math.min(len, head)));

        double g = phase(t, 0.000D, 0.160D); double ge = TechniqueVfxMath.envelope(g, 0.10D, 0.32D) * fade;
        renderAtlasDirectionalBillboard(v, m, eye, effect.to, forward, 1.10D, 0.46D, 2, 3, alpha(150.0D * ge));

        double hf = phase(t, 0.040D, 0.520D); double he = TechniqueVfxMath.envelope(hf, 0.08D, 0.22D) * fade;
        if (he > 0.0D) {
            // progress 0.5 gives frame 1. progress 1.0 would give 3, which is clamped to the last
            // frame, 2.
            int frame = Math.min(2, (int)Math.floor(progress * 3.0D));
            int hu = frame == 0 ? 1 : frame == 1 ? 2 : 3; int hv = frame == 2 ? 1 : 0;
            renderAtlasDirectionalBillboard(v, m, eye, headCenter, forward, 1.04D, 0.64D, hu, hv, alpha(245.0D * he));
            for (int i = 1; i <= 3; i++) {
                // Afterimages trail the head by 0.38, 0.76 and 1.14. Each shrinks (i = 3 gives
                // 0.45 × 0.325) and dims (88, 64, 40 times he). Any that would sit within 0.02 of
                // the start are dropped.
                double lag = Math.max(0.0D, head - i * EXECUTION_CHAIN_SPACING * 1.0D); if (lag <= 0.020D) continue;
                Vector3d c = effect.from.func_178787_e(forward.func_186678_a(lag));
                renderAtlasDirectionalBillboard(v, m, eye, c, forward, 0.72D - i * 0.09D, 0.43D - i * 0.035D, 2, 0, alpha((112 - i * 24) * he));
            }
        }

        if (t > 0.320D) {
            double ip = phase(t, 0.320D, 0.720D); double ie = TechniqueVfxMath.envelope(ip, 0.055D, 0.500D) * fade;
            if (ip < 0.340D) renderAtlasBillboard(v, m, eye, effect.to, 1.34D, 1.34D, signed(hash(effect.seed + 911L)) * 0.32D, 0, 0, alpha(190.0D * ie));
            else if (ip < 0.680D) renderAtlasBillboard(v, m, eye, effect.to.func_72441_c(0.0D, 0.030D, 0.0D), 1.28D, 1.28D, -0.25D, 3, 2, alpha(165.0D * ie));
            else renderAtlasBillboard(v, m, eye, effect.to.func_72441_c(0.0D, 0.030D, 0.0D), 1.08D, 1.08D, 0.48D, 3, 3, alpha(96.0D * ie));
        }
        if (t > 0.550D) { double r = phase(t, 0.550D, 1.000D); renderExecutionPixelSparks(v, m, eye, effect, forward, r, fade); }
    }

    private static void renderBloodAlpha(IVertexBuilder v, Matrix4f m, Vector3d eye, Effect effect, double t, double seconds) {
        double fade = TechniqueVfxMath.envelope(t, 0.070D, 0.280D); Vector3d center = effect.from.func_72441_c(0.0D, 1.080D, 0.0D); double gather = TechniqueVfxMath.easeOut(Math.min(1.0D, t / 0.380D));
        for (int i = 0; i < 7; i++) {
            // Seven tendrils sit 2π/7 apart, each jittered by a seed hash. Their start radius is
            // 1.05 plus 0.55 times a second hash.
            double d = i * Math.PI * 2.0D / 7.0D + signed(hash(effect.seed + i * 23L)) * 0.190D; double r = 1.050D + hash(effect.seed + i * 41L) * 0.550D;
            Vector3d from = effect.from.func_72441_c(Math.cos(d) * r, 0.080D + hash(effect.seed + i * 61L) * 0.460D, Math.sin(d) * r); Vector3d side = new Vector3d(-Math.sin(d), 0.0D, Math.cos(d));
            Vector3d c1 = from.func_178787_e(side.func_186678_a(0.520D)).func_72441_c(0.0D, 0.350D, 0.0D); Vector3d c2 = center.func_178787_e(side.func_186678_a(-0.340D)).func_72441_c(0.0D, 0.220D, 0.0D);
            // Each tendril starts 0.025 later than the previous one. Dividing by (1 - lag) still
            // brings head to 1 when gather is 1, e.g. i = 6, gather 0.5 gives 0.35 / 0.85, about
            // 0.41. The tail starts moving at t 0.3 and reaches its 0.94 cap at t 0.5.
            double lag = i * 0.025D; double head = Math.max(0.0D, Math.min(1.0D, (gather - lag) / (1.0D - lag))); double tail = t <= 0.300D ? 0.0D : Math.min(0.940D, (t - 0.300D) / 0.200D * 0.940D);
            renderBezierTendril(v, m, eye, from, c1, c2, center, tail, head, 0.048D, 72, 2, 14, alpha(218.0D * fade));
        }
        // seal goes from 0 at t 0.22 to 1 at t 0.64. Lines 102 and 108 repeat this window and must
        // stay in step with it.
        double seal = Math.max(0.0D, Math.min(1.0D, (t - 0.220D) / 0.420D)); double e = TechniqueVfxMath.envelope(seal, 0.160D, 0.360D);
        // pulse swings between 0.64 and 1.0. This pass draws the crystal at 1.08 × r, against 0.78
        // × r in the glow pass, so the dark shape outlines the bright one.
        if (e > 0.0D) { double pulse = 0.820D + 0.180D * Math.sin(seconds * 17.0D); double r = (0.220D + 0.130D * e) * pulse; renderBloodCrystal(v, m, center, seconds * 2.80D, r * 1.080D, alpha(188.0D * fade * e)); }
    }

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

    private static void renderBloodTextures(IVertexBuilder v, Matrix4f m, Vector3d eye, Effect effect, double t, double seconds) {
        double fade = TechniqueVfxMath.envelope(t, 0.070D, 0.280D); Vector3d center = effect.from.func_72441_c(0.0D, 1.080D, 0.0D);
        double sealPhase = Math.max(0.0D, Math.min(1.0D, (t - 0.220D) / 0.420D)); double seal = TechniqueVfxMath.envelope(sealPhase, 0.160D, 0.360D);
        double auraPhase = Math.max(0.0D, Math.min(1.0D, (t - 0.380D) / 0.400D)); double e = TechniqueVfxMath.envelope(auraPhase, 0.100D, 0.280D) * fade;
        if (seal > 0.0D || e > 0.0D) {
            for (int i = 0; i < 6; i++) {
                // Six bands sit 60° apart and turn at 0.32 rad per second. Odd and even bands are
                // offset ±0.08 in height.
                double d = seconds * 0.320D + i * Math.PI / 3.0D; Vector3d side = new Vector3d(Math.cos(d), 0.0D, Math.sin(d)); Vector3d tan = new Vector3d(-Math.sin(d), 0.0D, Math.cos(d));
                Vector3d band = center.func_178787_e(side.func_186678_a(0.560D)).func_72441_c(0.0D, (i % 2) * 0.160D - 0.080D, 0.0D);
                renderAtlasPlane(v, m, band, tan, new Vector3d(0.0D, 1.0D, 0.0D), 0.480D + (i % 3) * 0.050D, 0.660D + (i % 2) * 0.080D, i % 3 == 2 ? 1 : 0, i % 3, alpha((92 - (i % 2) * 14) * e));
            }
            renderAtlasBillboard(v, m, eye, center, 0.780D, 0.920D, seconds * 0.340D, 1, 0, alpha(172.0D * fade * seal));
            renderAtlasBillboard(v, m, eye, center.func_72441_c(Math.cos(seconds * 2.0D) * 0.480D, 0.080D, Math.sin(seconds * 2.0D) * 0.480D), 0.380D, 0.520D, -seconds * 0.720D, 1, 3, alpha(88.0D * e));
        }
        // b reaches 1 at t 1.0. The burst then measures 1.38 × 1.67 and its alpha has dropped to
        // 45%.
        if (t > 0.720D) { double b = Math.min(1.0D, (t - 0.720D) / 0.280D); renderAtlasBillboard(v, m, eye, center, 0.900D + b * 0.480D, 1.120D + b * 0.550D, -0.180D, 0, 3, alpha(205.0D * fade * (1.0D - b * 0.550D))); }
    }

    private static void renderBloodTextureAlpha(IVertexBuilder v, Matrix4f m, Effect effect, double t, double seconds) {
        // Same band layout as renderBloodTextures at lines 111-115, with stronger alpha (112/97
        // against 92/78). Nothing is drawn until the aura window starting at t 0.38 opens.
        double fade = TechniqueVfxMath.envelope(t, 0.070D, 0.280D); double auraPhase = Math.max(0.0D, Math.min(1.0D, (t - 0.380D) / 0.400D)); double e = TechniqueVfxMath.envelope(auraPhase, 0.100D, 0.280D) * fade; if (e <= 0.0D) return;
        Vector3d center = effect.from.func_72441_c(0.0D, 1.080D, 0.0D);
        for (int i = 0; i < 6; i++) { double d = seconds * 0.320D + i * Math.PI / 3.0D; Vector3d side = new Vector3d(Math.cos(d), 0.0D, Math.sin(d)); Vector3d tan = new Vector3d(-Math.sin(d), 0.0D, Math.cos(d)); Vector3d band = center.func_178787_e(side.func_186678_a(0.560D)).func_72441_c(0.0D, (i % 2) * 0.160D - 0.080D, 0.0D); renderAtlasPlane(v, m, band, tan, new Vector3d(0.0D, 1.0D, 0.0D), 0.480D + (i % 3) * 0.050D, 0.660D + (i % 2) * 0.080D, i % 3 == 2 ? 1 : 0, i % 3, alpha((112 - (i % 2) * 15) * e)); }
    }

    private static void renderChainLink(IVertexBuilder v, Matrix4f m, Vector3d center, Vector3d tangent, Vector3d normal, double major, double minor, double thickness, int r, int g, int b, int alpha) {
        // Builds an elliptical ring from 12 segments of four vertices each, in o0, i0, i1, o1
        // order.
        if (alpha <= 0) return; int segments = 12;
        for (int i = 0; i < segments; i++) {
            double u0 = i * Math.PI * 2.0D / segments; double u1 = (i + 1) * Math.PI * 2.0D / segments;
            // Inner radii are floored at 0.01 so a thickness larger than an axis does not flip the
            // ring. For example, 0.235 ± 0.043 gives an outer radius of 0.278 and an inner of
            // 0.192.
            Vector3d o0 = ellipsePoint(center, tangent, normal, major + thickness, minor + thickness, u0); Vector3d i0 = ellipsePoint(center, tangent, normal, Math.max(0.010D, major - thickness), Math.max(0.010D, minor - thickness), u0);
            Vector3d i1 = ellipsePoint(center, tangent, normal, Math.max(0.010D, major - thickness), Math.max(0.010D, minor - thickness), u1); Vector3d o1 = ellipsePoint(center, tangent, normal, major + thickness, minor + thickness, u1);
            vertex(v, m, o0.field_72450_a, o0.field_72448_b, o0.field_72449_c, r, g, b, alpha); vertex(v, m, i0.field_72450_a, i0.field_72448_b, i0.field_72449_c, r, g, b, alpha);
            vertex(v, m, i1.field_72450_a, i1.field_72448_b, i1.field_72449_c, r, g, b, alpha); vertex(v, m, o1.field_72450_a, o1.field_72448_b, o1.field_72449_c, r, g, b, alpha);
        }
    }

    private static Vector3d ellipsePoint(Vector3d center, Vector3d u, Vector3d n, double major, double minor, double angle) {
        return center.func_178787_e(u.func_186678_a(Math.cos(angle) * major)).func_178787_e(n.func_186678_a(Math.sin(angle) * minor));
    }

    private static void renderExecutionImpact(IVertexBuilder v, Matrix4f m, Vector3d eye, Vector3d target, Vector3d forward, double t, double fade, long seed) {
        double e = TechniqueVfxMath.envelope(t, 0.080D, 0.420D) * fade; Vector3d side = normalized(forward.func_72431_c(new Vector3d(0.0D, 1.0D, 0.0D)), new Vector3d(1.0D, 0.0D, 0.0D)); Vector3d up = normalized(side.func_72431_c(forward), new Vector3d(0.0D, 1.0D, 0.0D));
        // The ring radius starts at 0.18 and grows by 1.15 times easeOut(t).
        double radius = 0.180D + TechniqueVfxMath.easeOut(t) * 1.150D;
        for (int i = 0; i < 9; i++) {
            // Nine rays sit 40° apart, jittered by the seed. Each starts 0.08 out from the target
            // rather than at it.
            double d = i * Math.PI * 2.0D / 9.0D + signed(hash(seed + i * 53L)) * 0.240D; Vector3d d0 = side.func_186678_a(Math.cos(d)).func_178787_e(up.func_186678_a(Math.sin(d))); Vector3d e1 = target.func_178787_e(d0.func_186678_a(radius * (0.720D + hash(seed + i * 71L) * 0.340D))); Vector3d s0 = target.func_178787_e(d0.func_186678_a(0.080D));
            // The green channel rises by 7 per ray, from 118 to 174.
            renderRibbon(v, m, eye, s0, e1, 0.024D, 255, 118 + i * 7, 31, alpha(190.0D * e));
        }
    }
}
