package ru.talrara.client.vfx;
import com.mojang.blaze3d.vertex.IVertexBuilder;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class TechniqueBurstVfxClient {

    /**
     * Maps 0 to 1 texture coordinates into this sub-rectangle of the atlas. For example, u(0.5) is
     * the midpoint between u0 and u1.
     */
    private static final class AtlasRegion {
        final float u0, v0, u1, v1;

        AtlasRegion(float u0, float v0, float u1, float v1) {
            this.u0 = u0;
            this.v0 = v0;
            this.u1 = u1;
            this.v1 = v1;
        }

        float u(double value) {
            return (float) (u0 + (u1 - u0) * value);
        }

        float v(double value) {
            return (float) (v0 + (v1 - v0) * value);
        }
    }

    private static void renderAbility2D(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera, Effect effect,
            long now, int ability) {
        // When the authored renderer reports that it drew this ability, nothing procedural is
        // added on top of it.
        if (renderAuthoredAbility2D(vertices, matrix, camera, effect, now, ability)) return;
        AbilityVfxAnimation.Profile profile = AbilityVfxAnimation.profile(ability);
        // Both values are clamped at 0, so an effect seen before its creation time or after its
        // duration has ended never yields negative timings.
        long age = Math.max(0L, now - effect.created);
        long left = Math.max(0L, effect.duration - age);
        double intro = TechniqueVfxMath.easeOut(Math.min(1.0, age / (double) profile.introMillis));
        // This stays at 1 until the final outroMillis, then falls to 0 when the effect ends. For
        // example, with outroMillis 400 and left 100, it is 0.25 and outro is 0.75. Because alpha
        // multiplies by it, the effect is fully transparent when left reaches 0.
        double outroProgress = Math.min(1.0, left / (double) profile.outroMillis);
        double outro = 1.0 - outroProgress;
        // This value oscillates between 0.92 and 1.0 with a 720 ms period. The ability term shifts
        // the phase so that different abilities do not pulse together.
        double heartbeat = 0.96 + Math.sin(age * Math.PI / 360.0 + ability * 0.71) * 0.04;
        // Effects lasting longer than two seconds are drawn smaller and more transparent.
        boolean channeled = effect.duration > 2000L;
        int alpha = alpha((channeled ? 205.0 : 248.0) * intro * outroProgress);
        int frame = abilityFrame(age, left, profile);
        // Only the low three bits pick the atlas slot, so abilities that differ by 8 share a
        // region.
        AtlasRegion region = abilityRegion(ability & 7, frame);
        // Size grows from startScale to 1 as the intro completes. For example, startScale 0.5 at
        // intro 0.5 gives 0.75 times heartbeat.
        double size = heartbeat * (profile.startScale + (1.0 - profile.startScale) * intro);
        // Spin unwinds from turns full rotations down to zero as the intro completes.
        double spin = (profile.reverse ? -1.0 : 1.0) * (1.0 - intro) * profile.turns * Math.PI * 2.0;
        double lift = 0.0;
        switch (profile.exit) {
            case SHRINK:
                // The 0.08 floor keeps the sprite from collapsing to nothing before alpha reaches
                // 0.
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
        // Travel finishes at 0.92 of the intro, and never in less than 180 ms. For example,
        // introMillis 500 gives 460 ms of movement.
        double travel = TechniqueVfxMath.easeOut(Math.min(1.0, age / Math.max(180.0, profile.introMillis * 0.92)));
        double baseSize = (channeled ? 1.35 : 1.9) * size * effect.scale;
        double seed = ability * 1.173 + (profile.reverse ? Math.PI : 0.0);
        // The echo count is clamped to the range 1 through 5, even if a profile asks for 0 or
        // many.
        int amount = Math.max(1, Math.min(5, profile.echoes));
        switch (profile.reveal) {
            case STAMP: {
                double groundSize = (channeled ? 2.5 : 3.2) * size * effect.scale;
                renderGroundAbility(vertices, matrix, effect.world, origin, intro, groundSize, region, alpha,
                        channeled ? 2 : 3);
                for (int i = 1; i <= amount; i++) {
                    // The radius keeps growing through the intro and then the outro, so the rings
                    // spread throughout the effect.
                    double radius = (intro + outro) * (0.45 + i * 0.42);
                    Vector3d ring = origin
                            .func_178787_e(right.func_186678_a(Math.cos(seed + i * 2.1) * radius))
                            .func_178787_e(forward.func_186678_a(Math.sin(seed + i * 2.1) * radius));
                    // Satellites shrink and fade with their index. For example, i=1 gives 0.435
                    // size and 0.52 alpha, and i=5 gives 0.255 size and about 0.10 alpha.
                    renderGroundAbility(vertices, matrix, effect.world, ring, intro, groundSize * (0.48 - i * 0.045),
                            region, alpha(alpha * (0.52 / i)), 1);
                }
                break;
            }
            case ASSEMBLE: {
                Vector3d center = (directionalAbility(ability) ? target : origin).func_72441_c(0, 0.95 + lift, 0);
                for (int i = 0; i < amount + 2; i++) {
                    double angle = seed + i * Math.PI * 2.0 / (amount + 2);
                    // Shards start spread out and converge on the center as the intro reaches 1.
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
                double p = profile.reveal == AbilityVfxAnimation.Reveal.BACKSTEP ? 1.0 - travel : travel;
                Vector3d center = lerp(origin, target, p).func_72441_c(0, 0.88 + lift, 0);
                int echoes = profile.reveal == AbilityVfxAnimation.Reveal.AFTERIMAGE ? amount + 2 : amount;
                // Echoes are emitted from farthest to nearest, so the main sprite below is emitted
                // last.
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
            case PATH: {
                int points = amount + 2;
                for (int i = 0; i < points; i++) {
                    // Each following point lags the head by 0.12 of the path and waits at the
                    // origin until its turn.
                    double scan = Math.max(0.0, Math.min(1.0, travel - i * 0.12));
                    Vector3d point = grounded(effect.world, lerp(origin, target, scan));
                    renderGroundAbility(vertices, matrix, effect.world, point, intro,
                            baseSize * (1.45 - i * 0.10), region, alpha(alpha * (i == 0 ? 1.0 : 0.58 / i)), 2);
                }
                break;
            }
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
            case DROP:
            case RISE: {
                // The height never drops below 0.9, even with a small or negative lift.
                double height = Math.max(0.9, profile.lift + 0.55);
                // DROP falls from height to the ground, while RISE climbs from the ground to
                // height.
                double y = profile.reveal == AbilityVfxAnimation.Reveal.DROP ? (1.0 - intro) * height : intro * height;
                Vector3d center = (directionalAbility(ability) ? target : origin).func_72441_c(0, 0.42 + y + lift, 0);
                renderAbilityBillboard(vertices, matrix, camera, center, baseSize, baseSize, spin, region, alpha);
                Vector3d impact = directionalAbility(ability) ? target : origin;
                renderGroundAbility(vertices, matrix, effect.world, impact, intro, baseSize * (1.15 + outro * 0.65),
                        region, alpha(alpha * (0.35 + 0.45 * intro)), 2);
                break;
            }
            case BLOOM: {
                Vector3d center = origin.func_72441_c(0, 0.72 + lift, 0);
                renderGroundAbility(vertices, matrix, effect.world, origin, intro, baseSize * 1.65, region,
                        alpha(alpha * 0.72), 3);
                for (int i = 0; i < amount + 2; i++) {
                    double angle = seed + i * Math.PI * 2.0 / (amount + 2);
                    // Odd petals sit 22% farther out.
                    double petal = intro * (1.0 + 0.22 * (i & 1));
                    Vector3d pos = center
                            .func_178787_e(right.func_186678_a(Math.cos(angle) * petal))
                            .func_178787_e(forward.func_186678_a(Math.sin(angle) * petal));
                    renderAbilityBillboard(vertices, matrix, camera, pos, baseSize * 0.58, baseSize * 0.58,
                            angle * 0.10, region, alpha(alpha * 0.62));
                }
                break;
            }
            case SHATTER: {
                Vector3d center = origin.func_72441_c(0, 0.92 + lift, 0);
                renderAbilityBillboard(vertices, matrix, camera, center, baseSize, baseSize, spin, region, alpha);
                // The spread grows through the intro and then twice as fast through the outro. It
                // ends at 0.22 + 0.72 × 3 = 2.38.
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
            default: {
                Vector3d center = (directionalAbility(ability) ? target : origin).func_72441_c(0, 0.92 + lift, 0);
                // The default draws a mirrored pair 0.34 to either side that rotates in opposite
                // directions, with the second one dimmer.
                double turn = spin + (profile.reverse ? -1 : 1) * (1.0 - intro) * 0.42;
                renderAbilityBillboard(vertices, matrix, camera, center.func_178787_e(right.func_186678_a(0.34)),
                        baseSize * 0.82, baseSize, turn, region, alpha);
                renderAbilityBillboard(vertices, matrix, camera, center.func_178788_d(right.func_186678_a(0.34)),
                        baseSize * 0.82, baseSize, -turn, region, alpha(alpha * 0.78));
                break;
            }
        }
    }

}
