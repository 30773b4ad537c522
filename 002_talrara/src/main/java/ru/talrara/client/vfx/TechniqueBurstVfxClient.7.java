package ru.talrara.client.vfx;
import com.mojang.blaze3d.vertex.IVertexBuilder;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * This class exists only in the client distribution, so common or server code must not reference
 * it.
 */
@OnlyIn(Dist.CLIENT)
public final class TechniqueBurstVfxClient {

    // Draws the pattern-specific accent shapes of an ability burst.
    private static void renderAbilityAccent(IVertexBuilder vertices, Matrix4f matrix, Vector3d camera,
            Effect effect, AbilityWorldVfxPattern pattern, long ageMs, double time,
            int red, int green, int blue) {
        // These three values drive every pattern below. body scales opacity, reveal scales size
        // and growth, and action moves things along a path.
        double body = AbilityVfxTimeline.body(pattern, ageMs, effect.duration);
        double reveal = AbilityVfxTimeline.reveal(pattern, ageMs);
        double action = AbilityVfxTimeline.action(pattern, ageMs);
        // Both alphas already include body. Passing strong into alpha() again, as BLOOD_PACT does,
        // multiplies in body a second time along with the extra factor.
        int strong = alpha(235.0 * body);
        int soft = alpha(125.0 * body);
        Vector3d forward = normalized(effect.to.func_178788_d(effect.from), new Vector3d(0.0, 0.0, 1.0));
        // (-z, 0, x) is forward turned a quarter turn about the vertical axis. Its dot product
        // with forward is -z*x + x*z = 0, so it is perpendicular whatever forward's height
        // component is. It is the zero vector when forward points straight up or down.
        Vector3d side = normalized(new Vector3d(-forward.field_72449_c, 0.0, forward.field_72450_a),
                new Vector3d(1.0, 0.0, 0.0));
        // The 0.04 lift keeps flat ground shapes from sitting at exactly the surface height.
        Vector3d ground = grounded(effect.world, effect.from).func_72441_c(0.0, 0.04, 0.0);
        Vector3d center = effect.from.func_72441_c(0.0, 0.95, 0.0);
        Vector3d up = new Vector3d(0.0, 1.0, 0.0);
        // Shared by ARROW_RAIN, ARCANE_NOVA, IRON_ANCHOR and RETRIBUTION_FIELD. For example,
        // reveal 0.5 gives 0.25 + 0.675 = 0.925.
        double radius = 0.25 + reveal * 1.35;
        // Locals declared directly under a case label without braces, such as target, anvil,
        // hammer, inside, stone, hand and socket, share one scope across the whole switch. A new
        // case must use different names or wrap its body in braces, as PINNING_SHOT and
        // SPELL_MIRROR do.
        switch (pattern) {
        case BATTLE_CRY:
            // The three shells sit 0.32, 0.50 and 0.68 ahead, with radii 0.34 + reveal × 0.32,
            // 0.48 and 0.64. Alpha drops from 230 to 185 to 140.
            for (int shell = 0; shell < 3; shell++) {
                Vector3d arcCenter = center.func_178787_e(forward.func_186678_a(0.32 + shell * 0.18));
                renderPlaneArc(vertices, matrix, camera, arcCenter, side, up, 0.34 + reveal
                        * (0.32 + shell * 0.16), -0.85, 0.85, 0.035, red, green, blue,
                        alpha((230 - shell * 45) * body));
            }
            renderPixelConstellation(vertices, matrix, camera, effect, center.func_178787_e(forward
                    .func_186678_a(1.10)), action, 9, 0.90, red, green, blue, body);
            break;
        case HOLD_THE_LINE:
            for (int wing = -1; wing <= 1; wing++) {
                // The centre wing is fully shown at reveal ≈ 0.82. The outer wings trail by 0.18
                // and reach 1 only at reveal ≈ 0.97.
                double visible = Math.max(0.0, Math.min(1.0, reveal * 1.22 - Math.abs(wing) * 0.18));
                // At visible 0 an outer wing sits 0.78 + 0.85 = 1.63 out and 0.26 low. It slides
                // in to 0.78 and rises to centre height. The centre wing (wing 0) never moves
                // sideways.
                Vector3d wingCenter = center.func_178787_e(side.func_186678_a(wing
                        * (0.78 + (1.0 - visible) * 0.85))).func_72441_c(0.0, (visible - 1.0) * 0.26, 0.0);
                renderShieldOutline(vertices, matrix, camera, wingCenter, side, 0.38, 0.72, red,
                        green, blue, alpha((220 - Math.abs(wing) * 35) * body), visible);
            }
            break;
        case ARROW_RAIN:
            Vector3d target = effect.to.func_72441_c(0.0, 1.0, 0.0);
            renderPlaneArc(vertices, matrix, camera, target, side, up, radius * 0.62, 0.0,
                    Math.PI * 2.0, 0.035, red, green, blue, strong);
            renderCross(vertices, matrix, camera, target, side, up, radius * 0.82, 0.035, 0xFF,
                    0x49, 0x38, strong);
            renderPixelConstellation(vertices, matrix, camera, effect, target, action, 6, 0.75,
                    0xFF, 0x55, 0x34, body);
            break;
        case ARCANE_FOCUS:
            renderBrokenOrbit(vertices, matrix, camera, center, time * 2.2, 0.45 + reveal * 0.32,
                    0.035, red, green, blue, strong, effect.seed);
            // The second orbit gets a different seed so that it does not repeat the first one's
            // breaks.
            renderBrokenOrbit(vertices, matrix, camera, center, -time * 1.7, 0.78 + reveal * 0.18,
                    0.025, 0x70, 0xE0, 0xFF, soft, effect.seed + 11L);
            // The constellation is driven by 1 - action, so it runs in reverse compared with the
            // other patterns.
            renderPixelConstellation(vertices, matrix, camera, effect, center, 1.0 - action, 12,
                    1.25, red, green, blue, body);
            break;
        case FIELD_REPAIR:
            Vector3d anvil = ground.func_178787_e(forward.func_186678_a(0.65));
            // A quarter sine eases the swing from 0 to 1. The min holds the hammer at impact if
            // action exceeds 1.
            double hammer = Math.sin(Math.min(1.0, action) * Math.PI * 0.5);
            // The hammer starts 0.90 to the side and 1.83 up, then lands 0.12 to the side and 0.38
            // above the anvil.
            Vector3d hammerStart = anvil.func_178787_e(side.func_186678_a(-0.78 * (1.0 - hammer)
                    - 0.12)).func_72441_c(0.0, 1.45 * (1.0 - hammer) + 0.38, 0.0);
            renderRibbon(vertices, matrix, camera, hammerStart, anvil.func_72441_c(0.0, 0.15, 0.0),
                    0.07, red, green, blue, strong);
            // A short ribbon across side ±0.22 forms the hammer head at the end of the handle.
            renderRibbon(vertices, matrix, camera, hammerStart.func_178787_e(side.func_186678_a(-0.22)),
                    hammerStart.func_178787_e(side.func_186678_a(0.22)), 0.11, 0xFF, 0xE5, 0x9A, strong);
            renderPixelConstellation(vertices, matrix, camera, effect, anvil, action, 14, 1.05,
                    0xFF, 0xC4, 0x48, body);
            break;
        case FORCED_MARCH:
            renderSteppingTrail(vertices, matrix, camera, effect, forward, side, action, 6, 0.72,
                    red, green, blue, body);
            break;
        case WAR_STOMP:
            renderRing(vertices, matrix, ground, 0.18 + action * 1.62, 0.075, red, green, blue, strong);
            for (int crack = 0; crack < 10; crack++) {
                // Ten cracks 0.2π (36°) apart cover the full circle. They sit on the same radius
                // as the ring drawn just above.
                double angle = crack * Math.PI * 0.20;
                Vector3d cracked = ground.func_72441_c(Math.cos(angle) * (0.18 + action * 1.62), 0.0,
                        Math.sin(angle) * (0.18 + action * 1.62));
                // Cracks 0, 3, 6 and 9 are drawn 1.25 times longer so the outline is uneven. Alpha
                // falls from 220 to 166 around the ring.
                renderShard(vertices, matrix, camera, cracked, (0.16 + action * 0.65)
                        * (crack % 3 == 0 ? 1.25 : 1.0), 0.065, red, green, blue,
                        alpha((220 - crack * 6) * body));
            }
            break;
        case LAST_STAND:
            // The shield rises from 0.80 below centre to centre as reveal goes from 0 to 1.
            renderShieldOutline(vertices, matrix, camera, center.func_72441_c(0.0, (reveal - 1.0)
                    * 0.80, 0.0), side, 0.68, 1.05, red, green, blue, strong, reveal);
            renderRibbon(vertices, matrix, camera, ground, center.func_72441_c(0.0, 1.10, 0.0),
                    0.055, 0xFF, 0xF5, 0xCF, soft);
            renderRing(vertices, matrix, ground, 0.45 + reveal * 0.65, 0.055, red, green, blue, soft);
            break;
        case DISENGAGE:
            for (int burst = 0; burst < 4; burst++) {
                // Origins step 0.34 forward, and each streak points backward against forward. Side
                // offsets (burst - 1.5)·0.08 run -0.12 to 0.12, centred on the axis.
                Vector3d origin = center.func_178787_e(forward.func_186678_a(burst * 0.34));
                Vector3d tip = origin.func_178788_d(forward.func_186678_a(0.70 + reveal * 1.20))
                        .func_178787_e(side.func_186678_a((burst - 1.5) * 0.08));
                renderRibbon(vertices, matrix, camera, origin, tip,
                        0.025 + burst * 0.006, red, green, blue, alpha((205 - burst * 32) * body));
            }
            break;
        case ARCANE_NOVA:
            renderRing(vertices, matrix, ground, radius * 1.60, 0.055, red, green, blue, strong);
            for (int ray = 0; ray < 12; ray++) {
                // Twelve rays are spaced 30° apart. The sin(2·angle) height makes the ray tips
                // wave up and down twice around the circle.
                double angle = ray * Math.PI / 6.0;
                Vector3d inner = center.func_72441_c(Math.cos(angle) * 0.18, 0.0, Math.sin(angle) * 0.18);
                Vector3d outer = center.func_72441_c(Math.cos(angle) * radius, Math.sin(angle * 2.0)
                        * 0.25, Math.sin(angle) * radius);
                renderRibbon(vertices, matrix, camera, inner, outer, 0.025, red, green, blue, soft);
            }
            break;
        case ARMOR_PATCH:
            for (int plate = 0; plate < 4; plate++) {
                double angle = plate * Math.PI * 0.5 + time * 0.30;
                // The plates start 1.25 out and converge on the centre as reveal reaches 1. Plates
                // 0 and 1 sit 0.35 above centre and plates 2 and 3 sit 0.35 below, while the whole
                // set turns with time.
                Vector3d from = center.func_72441_c(Math.cos(angle) * (1.0 - reveal) * 1.25,
                        plate < 2 ? 0.35 : -0.35, Math.sin(angle) * (1.0 - reveal) * 1.25);
                renderShard(vertices, matrix, camera, from, 0.32, 0.14, red, green, blue,
                        alpha((180 + plate * 12) * body));
            }
            renderShieldOutline(vertices, matrix, camera, center, side, 0.42, 0.72, 0xF5, 0xF9,
                    0xEF, soft, action);
            break;
        case TRAILBLAZER:
            renderSteppingTrail(vertices, matrix, camera, effect, forward, side, action, 8, 0.62,
                    red, green, blue, body);
            renderBrokenOrbit(vertices, matrix, camera, center.func_178787_e(forward.func_186678_a(2.8)),
                    time, 0.38, 0.025, red, green, blue, strong, effect.seed);
            break;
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
        case BREAK_CHAINS:
            renderChainLink(vertices, matrix, center.func_178787_e(side.func_186678_a(-0.62 * reveal)),
                    forward, up, 0.28, 0.17, 0.035, red, green, blue, strong);
            renderChainLink(vertices, matrix, center.func_178787_e(side.func_186678_a(0.62 * reveal)),
                    forward, up, 0.28, 0.17, 0.035, red, green, blue, strong);
            renderPixelConstellation(vertices, matrix, camera, effect, center, action, 16, 1.35,
                    0xFF, 0xEB, 0xAE, body);
            break;
        case PERFECT_GUARD:
            Vector3d shield = center.func_178787_e(forward.func_186678_a(0.35));
            renderShieldOutline(vertices, matrix, camera, shield, side, 0.54, 0.90, red, green,
                    blue, strong, reveal);
            renderRibbon(vertices, matrix, camera, effect.to.func_72441_c(0.0, 0.90, 0.0),
                    center.func_178787_e(forward.func_186678_a(0.52)), 0.055, 0xFF, 0x62, 0x48, strong);
            renderRing(vertices, matrix, ground.func_178787_e(forward.func_186678_a(0.45)),
                    0.35 + reveal * 0.55, 0.035, 0xFF, 0xF6, 0xC2, soft);
            break;
        case CHALLENGE:
            // The step of 2 visits only -1 and 1, one arc per side. The left arc spans 0.20 to
            // 1.50 rad and the right spans π to π + 1.30.
            for (int side_index = -1; side_index <= 1; side_index += 2) {
                Vector3d horn = center.func_178787_e(side.func_186678_a(side_index * 0.32));
                renderPlaneArc(vertices, matrix, camera, horn, side, up, 0.48 + reveal * 0.25,
                        side_index < 0 ? 0.20 : Math.PI, side_index < 0 ? 1.50 : Math.PI + 1.30,
                        0.055, red, green, blue, strong);
            }
            renderPixelConstellation(vertices, matrix, camera, effect, center.func_72441_c(0.0, 0.40, 0.0),
                    action, 10, 1.30, red, green, blue, body);
            break;
        case PINNING_SHOT: {
            Vector3d hit = effect.to.func_72441_c(0.0, 0.06, 0.0);
            renderRibbon(vertices, matrix, camera, effect.from.func_72441_c(0.0, 1.25, 0.0), hit,
                    0.045, red, green, blue, strong);
            renderRing(vertices, matrix, hit, 0.22 + reveal * 0.62, 0.05, red, green, blue, strong);
            for (int pin = 0; pin < 4; pin++) {
                // (pin - 1.5)·0.17 gives -0.255, -0.085, 0.085 and 0.255, a row centred on the hit
                // point.
                Vector3d pinBase = hit.func_178787_e(side.func_186678_a((pin - 1.5) * 0.17));
                renderShard(vertices, matrix, camera, pinBase, 0.18 + reveal * 0.42, 0.055, red,
                        green, blue, soft);
            }
            break;
        }
        case HUNTER_SENSE:
            Vector3d inside = center;
            // Two arcs mirrored by π each grow from 0.15 toward π - 0.15 as reveal rises, always
            // leaving 0.30 rad gaps between them.
            renderPlaneArc(vertices, matrix, camera, inside, side, up, 0.62, 0.15, 0.15 + (Math.PI
                    - 0.30) * reveal, 0.04, red, green, blue, strong);
            renderPlaneArc(vertices, matrix, camera, inside, side, up, 0.62, Math.PI + 0.15, Math.PI
                    + 0.15 + (Math.PI - 0.30) * reveal, 0.04, red, green, blue, strong);
            renderGlow(vertices, matrix, inside, 0.09 + reveal * 0.10, 0xFF, 0xF4, 0x8F, strong);
            break;
        case ARCANE_STEP:
            renderPortalPair(vertices, matrix, camera, effect, side, up, reveal, red, green, blue, body);
            break;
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
        case EMERGENCY_KIT:
            renderCross(vertices, matrix, camera, center, side, up, 0.68 * reveal, 0.09, 0x77, 0xFF,
                    0x97, strong);
            renderRing(vertices, matrix, ground, 0.28 + reveal * 1.0, 0.045, red, green, blue, soft);
            renderPixelConstellation(vertices, matrix, camera, effect, center, action, 10, 0.90,
                    0xFF, 0xE0, 0x65, body);
            break;
        case TOOL_OVERDRIVE:
            renderGear(vertices, matrix, camera, center, side, up, 0.58 + reveal * 0.18, time * 2.1,
                    red, green, blue, strong);
            renderPixelConstellation(vertices, matrix, camera, effect, center.func_178787_e(forward
                    .func_186678_a(0.70)), action, 13, 1.15, 0xFF, 0xDA, 0x6B, body);
            break;
        case WIND_LEAP:
            renderArcTrail(vertices, matrix, camera, effect.from, effect.to, side, reveal, red, green,
                    blue, strong);
            renderRing(vertices, matrix, effect.to.func_72441_c(0.0, 0.04, 0.0), 0.25 + reveal * 0.80,
                    0.035, red, green, blue, soft);
            break;
        case SECOND_WIND:
            for (int spiral = 0; spiral < 2; spiral++) {
                renderSpiral(vertices, matrix, camera, center,
                        time * (spiral == 0 ? 1.8 : -1.3) + spiral * Math.PI,
                        (0.52 + spiral * 0.18) * reveal, 0.80 * reveal, red, green, blue,
                        alpha((205 - spiral * 55) * body));
            }
            break;
        case EXECUTION_CHAIN:
            for (int link = 0; link < 4; link++) {
                // Each link starts 0.14 of scaled progress after the one before it. Link 3 needs
                // action above 0.42 / 1.42 ≈ 0.30 before it shows, and until then it is skipped
                // entirely.
                double linkVisible = Math.max(0.0, Math.min(1.0, action * 1.42 - link * 0.14));
                if (linkVisible <= 0.0) {
                    continue;
                }
                // Links sit 0.08 further along than the previous one. The min caps the fraction at
                // 1 so no link is placed past effect.to.
                Vector3d linkCenter = lerp(effect.from, effect.to, Math.min(1.0, action + link * 0.08))
                        .func_72441_c(0.0, 0.75, 0.0);
                // Even links lie in the side plane and odd links in the up plane, so neighbouring
                // links interlock. Size and alpha both scale with linkVisible, so a new link grows
                // in instead of popping in.
                renderChainLink(vertices, matrix, linkCenter, forward, (link & 1) == 0 ? side : up,
                        0.24 * linkVisible, 0.14 * linkVisible, 0.035, red, green, blue,
                        alpha((225 - link * 28) * body * linkVisible));
            }
            break;
        case AEGIS_DOME:
            // This shield starts 0.65 below centre and reaches centre at reveal 1.
            renderShieldOutline(vertices, matrix, camera, center.func_72441_c(0.0, (reveal - 1.0)
                    * 0.65, 0.0), side, 0.58, 0.92, red, green, blue, strong, reveal);
            renderPlaneArc(vertices, matrix, camera, center, side, up, 0.82 + reveal * 0.18, Math.PI,
                    Math.PI * 2.0, 0.035, 0xEB, 0xFA, 0xFF, soft);
            break;
        case PLACE_SWAP:
            renderPortalPair(vertices, matrix, camera, effect, side, up, reveal, red, green, blue, body);
            renderRibbon(vertices, matrix, camera, effect.from.func_72441_c(0.0, 0.50, 0.0),
                    effect.to.func_72441_c(0.0, 1.20, 0.0), 0.025, red, green, blue, soft);
            renderRibbon(vertices, matrix, camera, effect.to.func_72441_c(0.0, 0.50, 0.0),
                    effect.from.func_72441_c(0.0, 1.20, 0.0), 0.025, 0xFF, 0xE9, 0x9F, soft);
            break;
        case FIRE_WALL:
            renderShardRow(vertices, matrix, camera, effect.from, side, 7, 0.65 + reveal * 1.0, red,
                    green, blue, body);
            break;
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
        case BLINK_ANCHOR:
            renderAnchor(vertices, matrix, camera, center, side, up, reveal, red, green, blue, strong);
            renderRing(vertices, matrix, ground, 0.32 + reveal * 0.72, 0.045, red, green, blue, soft);
            break;
        case BLOOD_PACT:
            for (int arm = 0; arm < 3; arm++) {
                // Three arms sit 120° apart. Their feet draw in from 1.1 to 0.65 as reveal goes
                // from 0 to 1.
                double angle = arm * Math.PI * 2.0 / 3.0 + time * 0.22;
                Vector3d from = ground.func_72441_c(Math.cos(angle) * (1.1 - reveal * 0.45), 0.1,
                        Math.sin(angle) * (1.1 - reveal * 0.45));
                renderRibbon(vertices, matrix, camera, from, center, 0.035, 0xEB, 0x1E, 0x31,
                        alpha((215 - arm * 28) * body));
            }
            renderTriangleSeal(vertices, matrix, camera, ground, 1.0 + reveal * 0.35, 0xEB, 0x2A,
                    0x37, alpha(strong * action));
            break;
        case INTERPOSITION:
            renderShieldOutline(vertices, matrix, camera, center.func_178787_e(forward
                    .func_186678_a(0.45)), side, 0.62, 1.0, red, green, blue, strong, action);
            renderRibbon(vertices, matrix, camera, effect.from.func_72441_c(0.0, 0.25, 0.0),
                    effect.to.func_72441_c(0.0, 0.25, 0.0), 0.055, 0xEE, 0xF7, 0xFF, soft);
            break;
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
        case ICE_WALL:
            renderShardRow(vertices, matrix, camera, effect.from, side, 7, 0.55 + reveal * 1.25, red,
                    green, blue, body);
            break;
        case ALCHEMIST_CIRCLE:
            renderRing(vertices, matrix, ground, 0.18 + action * 1.42, 0.055, red, green, blue, strong);
            renderBrokenOrbit(vertices, matrix, camera, ground.func_72441_c(0.0, 0.20, 0.0), time * 1.4,
                    0.82, 0.035, 0x70, 0xFF, 0x89, soft, effect.seed);
            for (int bubble = 0; bubble < 7; bubble++) {
                double angle = bubble * Math.PI * 2.0 / 7.0 + time * 0.2;
                // Heights cycle through 0, 0.2 and 0.4 via bubble % 3, and sizes alternate between
                // 0.035 and 0.06 via bubble % 2.
                Vector3d point = center.func_72441_c(Math.cos(angle) * 0.55, bubble % 3 * 0.2
                        + reveal * 0.35, Math.sin(angle) * 0.55);
                renderGlow(vertices, matrix, point, 0.035 + bubble % 2 * 0.025, red, green, blue, soft);
            }
            break;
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
        case EARTHSPLITTER:
            renderGroundFissure(vertices, matrix, camera, effect, forward, side, action, red, green,
                    blue, body);
            break;
        case IRON_ANCHOR:
            renderAnchor(vertices, matrix, camera, center, side, up, reveal, red, green, blue, strong);
            for (int root = 0; root < 6; root++) {
                double angle = root * Math.PI / 3.0;
                Vector3d tip = ground.func_72441_c(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
                renderRibbon(vertices, matrix, camera, ground, tip, 0.035, red, green, blue, soft);
            }
            break;
        case PREDATOR_TRAP:
            // These arcs lie in the side/forward plane, flat on the ground, unlike the upright
            // side/up arcs elsewhere. The 0.08 rad margins leave a gap between the two jaws.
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
        case MANA_RIFT:
            // The up and side arguments are swapped compared with other patterns, which turns the
            // arc plane.
            renderPlaneArc(vertices, matrix, camera, center, up, side, 0.55 + reveal * 0.22, -1.25,
                    1.25, 0.055, red, green, blue, strong);
            renderPlaneArc(vertices, matrix, camera, center, up, side, 0.55 + reveal * 0.22,
                    Math.PI - 1.25, Math.PI + 1.25, 0.055, 0x65, 0xE2, 0xFF, strong);
            renderPixelConstellation(vertices, matrix, camera, effect, center, action, 18, 1.40, red,
                    green, blue, body);
            break;
        case MAGNETIC_GRAPPLE:
            Vector3d hand = effect.from.func_72441_c(0.0, 0.80, 0.0);
            Vector3d socket = effect.to.func_72441_c(0.0, 0.80, 0.0);
            renderArcTrail(vertices, matrix, camera, hand, socket, side, action, red, green, blue,
                    strong);
            renderPlaneArc(vertices, matrix, camera, socket, side, up, 0.35, -0.40,
                    Math.PI + 0.40, 0.065, 0xFF, 0xD9, 0x63, strong);
            break;
        case RESCUE_BEACON:
            renderRibbon(vertices, matrix, camera, ground, ground.func_72441_c(0.0, 2.8 * reveal, 0.0),
                    0.10, red, green, blue, soft);
            renderCross(vertices, matrix, camera, center.func_72441_c(0.0, 0.30, 0.0), side, up,
                    0.62 * action, 0.075, 0xE5, 0xFF, 0xF3, strong);
            renderRing(vertices, matrix, ground, 0.35 + reveal * 1.25, 0.055, red, green, blue, strong);
            break;
        case RELENTLESS_ONSLAUGHT:
            for (int cut = 0; cut < 3; cut++) {
                // offset takes the values -0.65, 0 and 0.65, so the end heights are
                // sin(offset)·0.55 ≈ -0.33, 0 and 0.33. The start heights run -0.18, 0 and 0.18.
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
        case SHADOW_HUNT:
            for (int wisp = 0; wisp < 5; wisp++) {
                // Each wisp spins at its own rate, and the 0.4π phase step spaces five wisps
                // evenly at the start.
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
        case TIME_FRACTURE:
            renderGear(vertices, matrix, camera, center, side, up, 0.68 * reveal, time * 1.1,
                    red, green, blue, strong);
            renderGear(vertices, matrix, camera, center, side, up, 0.43 * action, -time * 1.8,
                    0x69, 0xE0, 0xFF, soft);
            renderRibbon(vertices, matrix, camera, center.func_72441_c(0.0, 0.65, 0.0),
                    center.func_72441_c(0.0, -0.65, 0.0), 0.035, 0xFF, 0xF5, 0xB9, strong);
            break;
        case SIEGE_CHARGE:
            // The stone falls from 3.45 above the target at action 0 to 0.25 at action 1.
            Vector3d stone = effect.to.func_72441_c(0.0, 0.25 + (1.0 - action) * 3.2, 0.0);
            renderGlow(vertices, matrix, stone, 0.16 + reveal * 0.16, red, green, blue, strong);
            renderRibbon(vertices, matrix, camera, stone.func_72441_c(0.0, 0.55, 0.0), stone,
                    0.055, 0xFF, 0xE6, 0x87, soft);
            renderRing(vertices, matrix, effect.to.func_72441_c(0.0, 0.04, 0.0), 0.25
                    + action * 1.65, 0.080, red, green, blue, strong);
            renderPixelConstellation(vertices, matrix, camera, effect, effect.to, action, 20, 1.80,
                    red, green, blue, body);
            break;
        case PHASE_RUN:
            for (int afterimage = 0; afterimage < 6; afterimage++) {
                double delay = afterimage * 0.11;
                // Each afterimage lags the previous one by 0.11 of action. The lower clamp keeps
                // late images parked at effect.from instead of extrapolating behind it.
                double t = Math.max(0.0, action - delay);
                Vector3d point = lerp(effect.from, effect.to, t)
                        .func_72441_c(0.0, 0.15 + afterimage * 0.10, 0.0);
                renderRibbon(vertices, matrix, camera, point, point.func_72441_c(0.0,
                        0.90 - afterimage * 0.07, 0.0), 0.035, red, green, blue,
                        alpha((220 - afterimage * 30) * body));
            }
            break;
        // Patterns without a case draw no accent.
        default:
            break;
        }
    }
}
