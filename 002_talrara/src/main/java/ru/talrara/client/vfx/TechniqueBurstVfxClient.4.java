package ru.talrara.client.vfx;
import com.mojang.blaze3d.vertex.IVertexBuilder;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import ru.talrara.progression.passive.TechniqueVfxKind;

@OnlyIn(Dist.CLIENT)
public final class TechniqueBurstVfxClient {
    /**
     * Texture-space rectangle of one atlas sprite; u/v map a local 0..1
     * coordinate into it.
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
         * Linear map from local 0..1 into u0..u1. With u0 0.25, u1 0.5 and local 0.5 the result is
         * 0.375. Values outside 0..1 are not clamped and land outside the sprite.
         */
        float u(double local) {
            return (float) (u0 + (u1 - u0) * local);
        }
        float v(double local) {
            return (float) (v0 + (v1 - v0) * local);
        }
    }
    /**
     * Draws the hand-authored 2D pieces for one ability id. It returns true when the id has its
     * own case and false for any other id, in which case nothing is drawn.
     */
    private static boolean renderAuthoredAbility2D(IVertexBuilder vertices, Matrix4f matrix,
                                                   Vector3d camera, Effect effect, long now,
                                                   int abilityId) {
        AbilityVfxAnimation.Profile profile =
                AbilityVfxAnimation.profile(abilityId);
        // Clamped so a creation time later than now reads as age 0 rather than a negative age.
        long age = Math.max(0L, now - effect.created);
        // Never negative, so fade reaches 0 when the effect's duration is used up rather than
        // going below it.
        long remaining = Math.max(0L, effect.duration - age);
        // A zero or negative intro time still divides by 1. The ratio is capped at 1 before
        // easing: with introMillis 200 and age 50 the input is 0.25.
        double appear = TechniqueVfxMath.easeOut(
                Math.min(1.0, age / (double) Math.max(1, profile.introMillis)));
        // With outroMillis 300 and 150 ms remaining, fade is 0.5. It stays at 1 until the
        // remaining time drops below the outro length.
        double fade = Math.min(1.0,
                remaining / (double) Math.max(1, profile.outroMillis));
        // The kind decides the radius curve. TIME_RIFT opens from 0.48 toward 2.0, with its eased
        // argument reaching 1 at lifetime 1/2.6 (about 0.385). TIME_COLLAPSE closes toward 0.12
        // over the whole lifetime. Every other kind opens and then closes again.
        double worldScale = Math.max(0.78, Math.min(1.65, effect.scale));
        // Effects longer than 2000 ms start from a lower base of 218 instead of 250. At appear 0.5
        // and fade 1, a short effect gives 125 before alpha().
        int opacity = alpha((effect.duration > 2_000L ? 218.0 : 250.0) * appear * fade);
        int frame = abilityFrame(age, remaining, profile);
        // For non-negative ids, only the low three bits pick the region, so ids 5 and 13 share the
        // same region argument.
        AtlasRegion region = abilityRegion(abilityId & 7, frame);
        Vector3d direction = authoredDirection(effect);
        Vector3d side = normalized(new Vector3d(
                -direction.field_72449_c, 0.0, direction.field_72450_a), new Vector3d(1.0, 0.0, 0.0));
        Vector3d up = new Vector3d(0.0, 1.0, 0.0);
        Vector3d origin = grounded(effect.world, effect.from);
        Vector3d destination = grounded(effect.world, effect.to);

        // Each ability id has its own authored timeline; per-piece delays
        // make the pieces of the shape appear one after another.
        switch (abilityId) {
            case 0 -> {
                for (int wave = 0; wave < 3; wave += 1) {
                    double stage = authoredStage(age, wave * 72L, 270L);
                    // A piece whose stage is zero or less is skipped this frame. Wave 2 is delayed
                    // by 144 ms relative to wave 0.
                    if (stage <= 0.0) {
                        continue;
                    }
                    // Distance along the direction grows faster for later waves. Wave 2 at stage 1
                    // sits 0.45 + 2.16 = 2.61 out.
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
            case 1 -> {
                for (int panel = -2; panel <= 2; panel += 1) {
                    // Delay depends only on the distance from the middle panel, so the center
                    // rises first and the outer pair 92 ms later.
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
            case 2 -> {
                Vector3d mark = destination.func_72441_c(0.0, 1.02, 0.0);
                for (int bracket = 0; bracket < 4; bracket += 1) {
                    double stage = authoredStage(age, bracket * 36L, 260L);
                    if (stage <= 0.0) continue;
                    // The four brackets sit a quarter turn apart, and their radius shrinks from
                    // 1.38 to 0.66 as stage reaches 1.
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
            case 3 -> {
                Vector3d center = origin.func_72441_c(0.0, 0.92, 0.0);
                for (int mote = 0; mote < 6; mote += 1) {
                    double stage = authoredStage(age, mote * 42L, 390L);
                    if (stage <= 0.0) continue;
                    // Motes start 60 degrees apart and each sweeps a further 1.35 pi over its own
                    // stage. Odd motes sit 0.18 higher.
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
            case 4 -> {
                Vector3d center = origin.func_72441_c(0.0, 0.88, 0.0);
                for (int part = 0; part < 6; part += 1) {
                    double stage = authoredStage(age, part * 34L, 320L);
                    if (stage <= 0.0) continue;
                    double angle = part * Math.PI / 3.0;
                    // The radius closes from 1.42 to 0.37 as stage goes from 0 to 1.
                    double radius = 1.42 - stage * 1.05;
                    Vector3d point = center.func_72441_c(Math.cos(angle) * radius,
                            (part & 1) * 0.24, Math.sin(angle) * radius);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.48 * worldScale, 0.48 * worldScale, angle * 0.12,
                            authoredRegion(abilityId, stage), alpha(opacity * (0.54 + stage * 0.40)));
                }
                // The terrain piece appears only after 170 ms.
                if (age > 170L) {
                    renderTerrainComponent(vertices, matrix, effect.world, origin,
                            side, direction, 1.10 * worldScale, 1.10 * worldScale,
                            region, alpha(opacity * 0.62), 2, 2);
                }
                return true;
            }
            case 5 -> {
                for (int step = 0; step < 8; step += 1) {
                    double stage = authoredStage(age, step * 48L, 250L);
                    if (stage <= 0.0) continue;
                    // Samples the midpoints of eight equal segments, from t 0.0625 to 0.9375, so
                    // no piece sits exactly on either end.
                    double t = (step + 0.5) / 8.0;
                    Vector3d point = lerp(origin, destination, t)
                            .func_178787_e(side.func_186678_a((step & 1) == 0 ? -0.18 : 0.18));
                    renderTerrainComponent(vertices, matrix, effect.world, point,
                            side, direction, 0.68 * worldScale, 0.86 * worldScale,
                            authoredRegion(abilityId, stage), alpha(opacity * (0.48 + stage * 0.48)), 1, 2);
                }
                return true;
            }
            case 6 -> {
                renderTerrainComponent(vertices, matrix, effect.world, origin,
                        side, direction, 1.35 * worldScale, 1.35 * worldScale,
                        region, opacity, 2, 2);
                for (int ray = 0; ray < 8; ray += 1) {
                    double stage = authoredStage(age, ray * 26L, 300L);
                    if (stage <= 0.0) continue;
                    double angle = ray * Math.PI * 0.25;
                    // The eight rays are 45 degrees apart and push out to 2.25 at stage 1. Later
                    // rays fade, with ray 7 at 0.515 of opacity.
                    Vector3d point = origin.func_72441_c(Math.cos(angle) * stage * 2.25,
                            0.0, Math.sin(angle) * stage * 2.25);
                    renderTerrainComponent(vertices, matrix, effect.world, point,
                            side, direction, 0.72 * worldScale, 0.72 * worldScale,
                            authoredRegion(abilityId, stage), alpha(opacity * (0.76 - ray * 0.035)), 1, 1);
                }
                return true;
            }
            case 7 -> {
                for (int panel = 0; panel < 7; panel += 1) {
                    double stage = authoredStage(age, panel * 38L, 330L);
                    if (stage <= 0.0) continue;
                    // Seven panels spread evenly from -0.62 pi to +0.62 pi, about 0.207 pi apart.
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
            case 10 -> {
                Vector3d chest = origin.func_72441_c(0.0, 0.92, 0.0);
                for (int plate = 0; plate < 4; plate += 1) {
                    double stage = authoredStage(age, plate * 54L, 360L);
                    if (stage <= 0.0) continue;
                    double angle = plate * Math.PI * 0.5;
                    // Plates close from radius 1.79 at stage 0 to 0.34 at stage 1. Their vertical
                    // offset of plus or minus 0.28 goes to 0 at the same time.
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
            case 11 -> {
                for (int step = 0; step < 9; step += 1) {
                    double stage = authoredStage(age, step * 38L, 270L);
                    if (stage <= 0.0) continue;
                    // Samples are spread over nine segments at t (step + 0.4)/9. The sideways
                    // offset sin(step * 1.9) * 0.34 varies from step to step without any
                    // randomness.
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
            case 12 -> {
                for (int slash = 0; slash < 6; slash += 1) {
                    double stage = authoredStage(age, slash * 32L, 210L);
                    if (stage <= 0.0) continue;
                    // Each slash advances one sixth of the path per index plus its own stage,
                    // capped at 1 so the last slash stops at the destination.
                    double t = Math.min(1.0, (slash + stage) / 6.0);
                    Vector3d point = lerp(origin, destination, t).func_72441_c(0.0, 0.68, 0.0);
                    renderAbilityPlanePiece(vertices, matrix, point, side, up,
                            (1.12 + stage * 0.42) * worldScale, 0.76 * worldScale,
                            authoredRegion(abilityId, stage), 0.0, 0.0, 1.0, 1.0,
                            alpha(opacity * (0.66 + stage * 0.30)));
                }
                return true;
            }
            case 13 -> {
                Vector3d chest = origin.func_72441_c(0.0, 0.92, 0.0);
                for (int half = -1; half <= 1; half += 2) {
                    // No stage is used here: the halves spread from 0.22 to 1.0 to each side as
                    // appear goes from 0 to 1.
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
            case 14 -> {
                Vector3d front = origin.func_178787_e(direction.func_186678_a(0.72)).func_72441_c(0.0, 0.94, 0.0);
                renderAbilityPlanePiece(vertices, matrix, front, side, up,
                        1.08 * worldScale, 1.62 * worldScale, region, 0.0, 0.0, 1.0, 1.0, opacity);
                for (int wing = -1; wing <= 1; wing += 2) {
                    // Both wings share one fixed delay, so they always mirror each other. There is
                    // no skip on stage, so the wings are drawn from the first frame.
                    double stage = authoredStage(age, 65L, 230L);
                    Vector3d point = front.func_178787_e(side.func_186678_a(wing * (1.05 - stage * 0.36)));
                    renderAbilityPlanePiece(vertices, matrix, point, side, up,
                            0.72 * worldScale, 1.32 * worldScale,
                            authoredRegion(abilityId, stage), 0.0, 0.0, 1.0, 1.0, alpha(opacity * 0.76));
                }
                return true;
            }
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
            case 16 -> {
                double flight = authoredStage(age, 0L, 290L);
                for (int trail = 0; trail < 7; trail += 1) {
                    // Each trail piece lags 0.095 behind the head. Trail piece 6 starts only once
                    // flight passes 0.57.
                    double t = Math.max(0.0, flight - trail * 0.095);
                    if (t <= 0.0) continue;
                    Vector3d point = lerp(effect.from.func_72441_c(0.0, 1.25, 0.0),
                            destination.func_72441_c(0.0, 0.28, 0.0), t);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            (0.52 - trail * 0.035) * worldScale,
                            (0.52 - trail * 0.035) * worldScale, -0.12,
                            authoredRegion(abilityId, t), alpha(opacity * (1.0 - trail * 0.12)));
                }
                // The impact mark appears only in the last part of the flight, once flight passes
                // 0.76.
                if (flight > 0.76) {
                    renderCrossedComponent(vertices, matrix, destination.func_72441_c(0.0, 0.54, 0.0),
                            direction, side, up, 0.76 * worldScale, 1.08 * worldScale,
                            authoredRegion(abilityId, flight), opacity);
                }
                return true;
            }
            case 17 -> {
                Vector3d center = origin.func_72441_c(0.0, 1.12, 0.0);
                for (int scout = 0; scout < 4; scout += 1) {
                    // Rotation advances age/420 radians per millisecond, which is one full turn
                    // about every 2639 ms.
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
            case 19 -> {
                Vector3d mirror = origin.func_178787_e(direction.func_186678_a(0.62)).func_72441_c(0.0, 1.0, 0.0);
                for (int shard = 0; shard < 6; shard += 1) {
                    double stage = authoredStage(age, shard * 46L, 380L);
                    if (stage <= 0.0) continue;
                    double angle = shard * Math.PI / 3.0;
                    // Shards start up to 1.45 out to the side and 1.10 up or down, and meet at the
                    // mirror point as stage reaches 1.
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
            case 22 -> {
                for (int gust = 0; gust < 7; gust += 1) {
                    double stage = authoredStage(age, gust * 34L, 280L);
                    if (stage <= 0.0) continue;
                    // Progress along the path is capped at 1. Height follows sin(t * pi), so the
                    // peak is 0.25 + 1.55 = 1.8 up at t 0.5.
                    double t = (gust + stage) / 7.0;
                    Vector3d point = lerp(effect.from, effect.to, Math.min(1.0, t))
                            .func_72441_c(0.0, 0.25 + Math.sin(Math.min(1.0, t) * Math.PI) * 1.55, 0.0);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.62 * worldScale, 0.62 * worldScale, t * 0.18,
                            authoredRegion(abilityId, stage), alpha(opacity * (0.48 + stage * 0.46)));
                }
                // The landing mark is drawn only after 230 ms.
                if (age > 230L) {
                    renderTerrainComponent(vertices, matrix, effect.world, destination,
                            side, direction, 1.48 * worldScale, 1.48 * worldScale,
                            region, alpha(opacity * 0.66), 2, 2);
                }
                return true;
            }
            case 26 -> {
                Vector3d a = origin.func_72441_c(0.0, 0.92, 0.0);
                Vector3d b = destination.func_72441_c(0.0, 0.92, 0.0);
                renderCrossedComponent(vertices, matrix, a, direction, side, up,
                        1.05 * worldScale, 1.56 * worldScale, region, opacity);
                renderCrossedComponent(vertices, matrix, b, direction, side, up,
                        1.05 * worldScale, 1.56 * worldScale, region, opacity);
                for (int mote = 0; mote < 6; mote += 1) {
                    // The six motes are spaced 1/6 apart along the path and wrap with % 1.0.
                    // Appear stops changing once age reaches the profile's intro time, so the
                    // motes then hold still.
                    double t = (appear + mote / 6.0) % 1.0;
                    // Even motes run from a to b and odd motes from b to a, so the two streams
                    // cross.
                    Vector3d point = (mote & 1) == 0 ? lerp(a, b, t) : lerp(b, a, t);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.38 * worldScale, 0.38 * worldScale, mote * 0.2,
                            authoredRegion(abilityId, t), alpha(opacity * 0.62));
                }
                return true;
            }
            case 29 -> {
                Vector3d center = destination;
                for (int shard = 0; shard < 8; shard += 1) {
                    double stage = authoredStage(age, shard * 32L, 300L);
                    if (stage <= 0.0) continue;
                    double angle = shard * Math.PI * 0.25;
                    // Shards close from radius 1.97 at stage 0 to 0.22 at stage 1.
                    double radius = (1.0 - stage) * 1.75 + 0.22;
                    Vector3d point = center.func_72441_c(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
                    renderTerrainComponent(vertices, matrix, effect.world, point,
                            side, direction, 0.46 * worldScale, 0.46 * worldScale,
                            authoredRegion(abilityId, stage), alpha(opacity * (0.52 + stage * 0.40)), 1, 1);
                }
                // The crossed piece appears only once appear passes 0.55.
                if (appear > 0.55) {
                    renderCrossedComponent(vertices, matrix, center.func_72441_c(0.0, 0.76, 0.0),
                            direction, side, up, 0.92 * worldScale, 1.48 * worldScale,
                            region, opacity);
                }
                return true;
            }
            case 31 -> {
                for (int streak = 0; streak < 6; streak += 1) {
                    // Streaks lag 0.11 each behind appear, so streak 5 appears only once appear
                    // passes 0.55.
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
            case 32 -> {
                for (int lane = -1; lane <= 1; lane += 1) {
                    for (int shot = 0; shot < 5; shot += 1) {
                        // Lanes are staggered by 26 ms each, left first. The lane spread narrows
                        // from 0.48 at the start to 0.34 at the end.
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
            case 34 -> {
                Vector3d center = origin.func_72441_c(0.0, 0.42, 0.0);
                renderTerrainComponent(vertices, matrix, effect.world, origin,
                        side, direction, 2.15 * worldScale, 2.15 * worldScale,
                        region, alpha(opacity * 0.62), 3, 3);
                for (int reagent = 0; reagent < 8; reagent += 1) {
                    // The ring turns once about every 4524 ms (2 pi times 720). Odd reagents sit
                    // 0.22 higher.
                    double angle = reagent * Math.PI * 0.25 + age / 720.0;
                    Vector3d point = center.func_72441_c(Math.cos(angle) * 1.28,
                            0.12 + (reagent & 1) * 0.22, Math.sin(angle) * 1.28);
                    renderAbilityBillboard(vertices, matrix, camera, point,
                            0.46 * worldScale, 0.46 * worldScale, -angle * 0.08,
                            region, alpha(opacity * 0.72));
                }
                return true;
            }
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
            case 37 -> {
                for (int drop = 0; drop < 4; drop += 1) {
                    double stage = authoredStage(age, drop * 34L, 270L);
                    if (stage <= 0.0) continue;
                    // Each drop falls 2.15 over its stage and ends 0.28 lower than the one before.
                    // Drop 0 settles at 0.65 above the destination.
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
            case 39 -> {
                Vector3d center = destination.func_72441_c(0.0, 1.02, 0.0);
                for (int shard = 0; shard < 6; shard += 1) {
                    double angle = shard * Math.PI / 3.0 + age / 510.0;
                    // The radius shrinks from 1.45 to 0.77 as appear goes from 0 to 1, while the
                    // ring keeps turning with age.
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
            case 40 -> {
                double travel = authoredStage(age, 0L, 390L);
                Vector3d from = effect.from.func_72441_c(0.0, 1.05, 0.0);
                Vector3d to = effect.to.func_72441_c(0.0, 0.82, 0.0);
                Vector3d head = lerp(from, to, travel);
                renderAbilityBillboard(vertices, matrix, camera, head,
                        0.86 * worldScale, 0.86 * worldScale, -0.10,
                        authoredRegion(abilityId, travel), opacity);
                for (int link = 0; link < 8; link += 1) {
                    // Link points sit at t 1/9 through 8/9. Each one appears only once the head
                    // has passed it.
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
            case 42 -> {
                Vector3d center = destination.func_72441_c(0.0, 0.92, 0.0);
                for (int cut = 0; cut < 8; cut += 1) {
                    double stage = authoredStage(age, cut * 42L, 250L);
                    if (stage <= 0.0) continue;
                    // Alternate cuts are tilted 0.22 radians either way from their 45 degree slots
                    // and rolled by 0.28 the opposite way.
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
            case 43 -> {
                // The ring of twelve panels, 30 degrees apart, widens from radius 1.65 to 2.30 as
                // appear goes from 0 to 1.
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
            case 45 -> {
                Vector3d center = destination.func_72441_c(0.0, 1.02, 0.0);
                // Lifetime is the fraction of the effect's duration already elapsed. A duration of
                // 0 still divides by 1, and lifetime can exceed 1 late in the effect.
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
                    // Reverse ramps up to 1 at lifetime 0.52 and back down to 0 at 1.0. At
                    // lifetime 0.76 it is 1 - 0.24/0.48 = 0.5, giving radius 1.24.
                    double reverse = lifetime < 0.52 ? lifetime / 0.52 : 1.0 - (lifetime - 0.52) / 0.48;
                    // Once age passes duration, lifetime exceeds 1 and reverse goes negative. The
                    // max keeps the radius from dropping below 0.48.
                    radius = 0.48 + Math.max(0.0, reverse) * 1.52;
                    // The spin direction flips at the same 0.52 point where the radius starts
                    // shrinking.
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
                // The fan at the destination appears only after 250 ms. The middle piece is
                // tallest at 1.33 and the outer pair 1.05.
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
            case 47 -> {
                for (int echo = 0; echo < 7; echo += 1) {
                    // Echoes lag 0.095 each behind appear, so echo 6 needs appear above 0.57.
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
                    // The four parts close from 0.82 out to the destination as appear goes from 0
                    // to 1.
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
}
