package ru.talrara.client.vfx;
import com.mojang.blaze3d.vertex.IVertexBuilder;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.Entity;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import ru.talrara.progression.passive.TechniqueVfxKind;

@OnlyIn(Dist.CLIENT)
public final class TechniqueBurstVfxClient
{
    private static final List<Effect> EFFECTS = new ArrayList<>();
    private static int renderStride = 1;

    private static final class AtlasRegion
    {
        final float u0;
        final float v0;
        final float u1;
        final float v1;

        AtlasRegion(float u0, float v0, float u1, float v1)
        {
            this.u0 = u0;
            this.v0 = v0;
            this.u1 = u1;
            this.v1 = v1;
        }

        float u(double local)
        {
            // Local 0..1 spans the region linearly. Values outside it extrapolate past the edges.
            return (float)(u0 + (u1 - u0) * local);
        }

        float v(double local)
        {
            return (float)(v0 + (v1 - v0) * local);
        }
    }

    private static Vector3d authoredDirection(Effect effect)
    {
        Vector3d by_positions = new Vector3d(
            effect.to.field_72450_a - effect.from.field_72450_a,
            0.0D,
            effect.to.field_72449_c - effect.from.field_72449_c);

        // Ignores height. Below 0.0001 squared length (0.01 blocks) the from and to points count
        // as the same spot, and the anchor entity's horizontal look is used instead.
        if (by_positions.func_189985_c() > 0.0001D)
            return by_positions.func_72432_b();

        if (effect.anchorEntityId >= 0)
        {
            Entity looking = effect.world.func_73045_a(effect.anchorEntityId);

            if (looking != null)
            {
                Vector3d by_look = new Vector3d(looking.func_70040_Z().field_72450_a, 0.0D, looking.func_70040_Z().field_72449_c);

                if (by_look.func_189985_c() > 0.0001D)
                    return by_look.func_72432_b();
            }
        }

        // Falls back to +Z when neither positions nor look give a horizontal direction.
        return new Vector3d(0.0D, 0.0D, 1.0D);
    }

    private static double authoredStage(long age, long delay, long duration)
    {
        // Stays at 0 until the delay has passed. Max(1, duration) keeps a zero duration from
        // dividing by zero.
        if (age <= delay)
            return 0.0D;

        return TechniqueVfxMath.easeOut(Math.min(1.0D, (double) (age - delay) / Math.max(1L, duration)));
    }

    private static AtlasRegion authoredRegion(int abilityId, double stage)
    {
        // Maps stage 0..1 onto frames 0..5. Multiplying by 5.999 instead of 6 keeps stage 1.0 on
        // frame 5 instead of stepping to a seventh column.
        int frame = Math.max(0, Math.min(5, (int)Math.floor(stage * 5.999D)));
        // Only the low three bits of the ability id select the row, so ids 8 apart share a row.
        return abilityRegion(abilityId & 7, frame);
    }

    private static void renderCrossedComponent(IVertexBuilder vertices,
        Matrix4f matrix,
        Vector3d center,
        Vector3d first,
        Vector3d second,
        Vector3d up,
        double width,
        double height,
        AtlasRegion region,
        int opacity)
    {
        renderAbilityPlanePiece(vertices, matrix, center, first, up, width, height, region, 0.0D, 0.0D, 1.0D, 1.0D, opacity);
        // The second plane is drawn at 90% of the first plane's opacity.
        renderAbilityPlanePiece(vertices, matrix, center, second, up, width, height, region, 0.0D, 0.0D, 1.0D, 1.0D, alpha(opacity * 0.9D));
    }

    private static int abilityFrame(long age, long remaining, AbilityVfxAnimation.Profile profile)
    {
        // Intro steps through frames 0..4. For example, introMillis 500 at age 250 gives 2. Max(1,
        // ...) guards a zero-length intro.
        if (age < profile.introMillis)
            return Math.min(4, (int)(age * 5L / Math.max(1L, profile.introMillis)));

        if (remaining < profile.outroMillis)
        {
            // Exit runs from 0 to just under 1 across the outro, so only frames 6 and 7 are
            // reachable.
            double exit = 1.0D - (double)remaining / Math.max(1L, profile.outroMillis);
            return Math.min(7, 6 + (int)(exit * 2.0D));
        }

        // While holding, frames 4 and 5 alternate every 220 ms.
        return 4 + (int)((age / 220L) & 1L);
    }

    private static AtlasRegion abilityRegion(int localAbility, int frame)
    {
        float insetU = 0.5F / 256.0F;
        float insetV = 0.5F / 256.0F;

        // The atlas is an 8x8 grid with frame as column and ability as row. For example, frame 2
        // and ability 3 span u 0.25..0.375 and v 0.375..0.5, each pulled in by half a texel of a
        // 256-pixel texture so neighbouring cells do not bleed in.
        return new AtlasRegion(
            frame / 8.0F + insetU,
            localAbility / 8.0F + insetV,
            (frame + 1) / 8.0F - insetU,
            (localAbility + 1) / 8.0F - insetV);
    }

    private static void renderGroundAbility(IVertexBuilder vertices,
        Matrix4f matrix,
        ClientWorld world,
        Vector3d center,
        double appear,
        double size,
        AtlasRegion region,
        int opacity,
        int subdivisions)
    {
        // Grows from 90% to full size as appear goes from 0 to 1.
        double introScale = 0.90D + appear * 0.10D;
        renderAbilityGroundMesh(vertices, matrix, world, center, size * introScale, region, opacity, subdivisions);
    }

    private static void renderBillboardAbility(IVertexBuilder vertices,
        Matrix4f matrix,
        Vector3d camera,
        Vector3d center,
        AbilityVfxAnimation.Profile profile,
        double appear,
        double width,
        double height,
        AtlasRegion region,
        int opacity)
    {
        double direction = profile.reverse ? -1.0D : 1.0D;
        // The rotation unwinds to zero as appear reaches 1. Turns counts full revolutions, and
        // reverse flips their direction.
        double rotation = direction * (1.0D - appear) * profile.turns * Math.PI * 2.0D;
        double settle = 0.91D + appear * 0.09D;

        width *= settle;
        height *= settle;
        renderAbilityBillboard(vertices, matrix, camera, center, width, height, rotation, region, opacity);
    }

    private static boolean groundAbility(int id)
    {
        switch (id)
        {
            case 0:
            case 1:
            case 3:
            case 6:
            case 7:
            case 9:
            case 15:
            case 23:
            case 30:
            case 34:
            case 37:
            case 38:
            case 39:
            case 41:
            case 43:
            case 45:
            case 46:
                return true;

            default:
                return false;
        }
    }

    private static boolean directionalAbility(int id)
    {
        switch (id)
        {
            case 5:
            case 8:
            case 11:
            case 12:
            case 13:
            case 16:
            case 22:
            case 24:
            case 26:
            case 31:
            case 32:
            case 35:
            case 36:
            case 40:
            case 42:
            case 44:
            case 47:
                return true;

            default:
                return false;
        }
    }

    private static void renderTechnique2D(IVertexBuilder vertices,
        Matrix4f matrix,
        Vector3d camera,
        Effect effect,
        double progress)
    {
        // Technique textures form a 4x4 grid. For example, tile 6 gives column 2, row 1. Unlisted
        // kinds get tile 15, the bottom-right cell.
        int tile = techniqueTile(effect.kind);
        int tileX = tile & 3;
        int tileY = tile >> 2;
        double body = TechniqueVfxMath.envelope(progress, 0.06D, 0.22D);
        // Pulse stays between 0.92 and 1.0 and completes four cycles over the effect's lifetime.
        double pulse = 0.92D + 0.08D * Math.sin(progress * Math.PI * 8.0D);
        int opacity = alpha(238.0D * body);
        double ageMillis = progress * effect.duration;

        switch (effect.kind)
        {
            case EXECUTION_CHAIN:
            {
                // The head arrives at the target by 22% of the lifetime. Echoes trail 0.13 behind
                // each and are clamped to the start point.
                double travel = TechniqueVfxMath.easeOut(Math.min(1.0D, progress / 0.22D));
                Vector3d center = lerp(effect.from, effect.to, travel);
                renderAtlasBillboard(vertices, matrix, camera, center, 1.75D * pulse, 1.75D * pulse, -0.28D + progress * 0.7D,
                    tileX, tileY, opacity);

                for (int echo = 1; echo <= 3; ++echo)
                {
                    double echoTravel = Math.max(0.0D, travel - echo * 0.13D);

                    renderAtlasBillboard(vertices, matrix, camera, lerp(effect.from, effect.to, echoTravel), 1.45D - echo * 0.16D, 1.45D - echo * 0.16D,
                        -0.28D + progress * 0.7D, tileX, tileY, alpha(opacity * (0.34D / echo)));
                }

                return;
            }

            case BLOOD_PACT:
            {
                Vector3d center = grounded(effect.world, effect.from);
                double arrival = TechniqueVfxMath.easeOut(Math.min(1.0D, ageMillis / 520.0D));
                double pactSize = 2.55D * (0.22D + arrival * 0.78D) * pulse;

                // Four shards spiral in from a 1.6-block radius over 520 ms. They stop being drawn
                // once arrival reaches 0.98.
                if (arrival < 0.98D)
                {
                    for (int shard = 0; shard < 4; ++shard)
                    {
                        double angle = shard * Math.PI * 0.5D + (1.0D - arrival) * Math.PI;
                        Vector3d shardPoint = center.func_72441_c(Math.cos(angle) * (1.0D - arrival) * 1.6D, 0.0D,
                            Math.sin(angle) * (1.0D - arrival) * 1.6D);

                        renderGroundAtlasMesh(vertices, matrix, effect.world, shardPoint, pactSize * 0.46D,
                            tileX, tileY, alpha(opacity * 0.46D), 2);
                    }
                }

                renderGroundAtlasMesh(vertices, matrix, effect.world, center, pactSize, tileX, tileY, opacity, 3);
                return;
            }

            case EARTHSPLITTER:
            {
                double travel = TechniqueVfxMath.easeOut(Math.min(1.0D, progress / 0.62D));
                Vector3d center = grounded(effect.world, lerp(effect.from, effect.to, travel));
                renderGroundAtlasMesh(vertices, matrix, effect.world, center, 2.8D * pulse, tileX, tileY, opacity, 3);

                for (int echo = 1; echo <= 3; ++echo)
                {
                    double echoTravel = Math.max(0.0D, travel - echo * 0.11D);
                    Vector3d echoPoint = grounded(effect.world, lerp(effect.from, effect.to, echoTravel));
                    renderGroundAtlasMesh(vertices, matrix, effect.world, echoPoint, 2.45D - echo * 0.25D,
                        tileX, tileY, alpha(opacity * (0.32D / echo)), 2);
                }

                return;
            }

            case TIME_RIFT:
            case TIME_COLLAPSE:
            {
                Vector3d center = grounded(effect.world, effect.from);
                // A rift is sized from scale within 3.5..7 blocks and grows from 18%. A collapse
                // starts at 1.45 times 3.2 and shrinks to 0.10 when arrival reaches 1.
                double size = effect.kind == TechniqueVfxKind.TIME_RIFT ? Math.max(3.5D, Math.min(7.0D, effect.scale * 1.08D)) : 3.2D;
                double arrival = TechniqueVfxMath.easeOut(Math.min(1.0D, ageMillis / 620.0D));

                if (effect.kind == TechniqueVfxKind.TIME_COLLAPSE)
                    size *= Math.max(0.10D, 1.45D - arrival * 1.35D);
                else
                    size *= 0.18D + arrival * 0.82D;

                renderGroundAtlasMesh(vertices, matrix, effect.world, center, size * pulse, tileX, tileY, opacity, 4);

                // The outer rift ring only shows in the first 900 ms and fades out as arrival
                // completes.
                if (effect.kind == TechniqueVfxKind.TIME_RIFT && ageMillis < 900.0D)
                {
                    renderGroundAtlasMesh(vertices, matrix, effect.world, center, size * (1.30D + (1.0D - arrival) * 0.45D),
                        tileX, tileY, alpha(opacity * (1.0D - arrival) * 0.48D), 3);
                }

                return;
            }

            case SIEGE_IMPACT:
            {
                double impact = TechniqueVfxMath.easeOut(Math.min(1.0D, ageMillis / 260.0D));
                // Drops from 2.75 blocks to 0.35 above the origin within 260 ms.
                Vector3d center = effect.from.func_72441_c(0.0D, 0.35D + (1.0D - impact) * 2.4D, 0.0D);

                renderAtlasBillboard(vertices, matrix, camera, center, 2.35D * pulse, 2.35D * pulse, 0.0D,
                    tileX, tileY, opacity);

                // The ground ring only appears in the last 30% of the fall and reaches zero alpha
                // at impact.
                if (impact > 0.70D)
                {
                    renderGroundAtlasMesh(vertices, matrix, effect.world, grounded(effect.world, effect.from),
                        2.1D + (impact - 0.70D) * 3.2D, tileX, tileY, alpha(opacity * (1.0D - impact) * 1.8D), 3);
                }

                return;
            }

            case RETRIBUTION:
            {
                double arrival = TechniqueVfxMath.easeOut(Math.min(1.0D, ageMillis / 420.0D));
                Vector3d center = effect.from.func_72441_c(0.0D, 0.35D + arrival * 0.65D, 0.0D);

                renderAtlasBillboard(vertices, matrix, camera, center, 2.6D * pulse, 2.6D * pulse, 0.0D,
                    tileX, tileY, opacity);

                for (int echo = 1; echo <= 2; ++echo)
                {
                    renderAtlasBillboard(vertices, matrix, camera, center, 2.6D * (1.0D + echo * 0.20D + (1.0D - arrival) * 0.32D),
                        2.6D * (1.0D + echo * 0.20D + (1.0D - arrival) * 0.32D), 0.0D, tileX, tileY,
                        alpha(opacity * (1.0D - arrival) * 0.36D / echo));
                }

                return;
            }

            default:
            {
                Vector3d center = effect.from.func_72441_c(0.0D, 0.82D, 0.0D);
                // Tilts slightly, from -0.09 to +0.09 radians, over the lifetime.
                renderAtlasBillboard(vertices, matrix, camera, center, 1.65D * pulse, 1.65D * pulse,
                    (progress - 0.5D) * 0.18D, tileX, tileY, opacity);
                return;
            }
        }
    }

    private static int techniqueTile(TechniqueVfxKind kind)
    {
        switch (kind)
        {
            case EXECUTION_CHAIN:      return 0;
            case BLOOD_PACT:           return 1;
            case EARTHSPLITTER:        return 2;
            case TIME_RIFT:            return 3;
            case TIME_COLLAPSE:        return 4;
            case SIEGE_IMPACT:         return 5;
            case RETRIBUTION:          return 6;
            case MARTIAL_SPARK:        return 7;
            case GUARD_SURGE:          return 8;
            case HUNTER_SPARK:         return 9;
            case ARCANE_SPARK:         return 10;
            case FORGE_SPARK:          return 11;
            case WIND_SPARK:           return 12;
            default:
                return 15;
        }
    }

    private static Vector3d grounded(ClientWorld world, Vector3d point)
    {
        BlockPos.Mutable cursor = new BlockPos.Mutable(
            (int)Math.floor(point.field_72450_a),
            (int)Math.floor(point.field_72448_b),
            (int)Math.floor(point.field_72449_c));
        int minimum = Math.max(1, cursor.func_177956_o() - 8);

        // Scans downward at most 8 blocks below the starting block and never below y=1. If no
        // block in that range has a shape, the point is returned unchanged.
        for (int y = cursor.func_177956_o(); y >= minimum; --y)
        {
            cursor.func_185336_p(y);
            VoxelShape shape = world.func_180495_p(cursor).func_196952_d(world, cursor);

            if (!shape.func_197766_b())
            {
                // Rests on the highest Y of the first non-empty shape plus 0.01, so slabs and
                // partial blocks are followed rather than the full block top.
                return new Vector3d(point.field_72450_a, y + shape.func_197758_c(Direction.Axis.Y) + 0.01D, point.field_72449_c);
            }
        }

        return point;
    }

    private static void renderGroundAtlasMesh(IVertexBuilder vertices,
        Matrix4f matrix,
        ClientWorld world,
        Vector3d center,
        double size,
        int tileX,
        int tileY,
        int alpha,
        int subdivisions)
    {
        // Fully transparent meshes emit nothing.
        if (alpha <= 0)
        {
            return;
        }

        // Segments are clamped to 1..6, so the cell count per side never exceeds 6 (36 quads).
        int segments = Math.max(1, Math.min(6, subdivisions));
        float inset = 0.008F;

        for (int z = 0; z < segments; ++z)
        {
            for (int x = 0; x < segments; ++x)
            {
                double x0 = center.field_72450_a - size * 0.5D + size * x / segments;
                double x1 = center.field_72450_a - size * 0.5D + size * (x + 1) / segments;
                double z0 = center.field_72449_c - size * 0.5D + size * z / segments;
                double z1 = center.field_72449_c - size * 0.5D + size * (z + 1) / segments;
                // Each corner is grounded on its own, so the mesh drapes over steps in the
                // terrain. The 0.025 lift keeps quads off the block face, where they would
                // flicker. Every cell costs four downward scans.
                double y00 = grounded(world, new Vector3d(x0, center.field_72448_b, z0)).field_72448_b + 0.025D;
                double y01 = grounded(world, new Vector3d(x0, center.field_72448_b, z1)).field_72448_b + 0.025D;
                double y11 = grounded(world, new Vector3d(x1, center.field_72448_b, z1)).field_72448_b + 0.025D;
                double y10 = grounded(world, new Vector3d(x1, center.field_72448_b, z0)).field_72448_b + 0.025D;
                // The texture is inset by 0.008 of a tile on each side. The 0.25 factor maps a
                // tile index onto the 4x4 atlas.
                float u0 = (tileX + inset + (1.0F - inset * 2.0F) * x / segments) * 0.25F;
                float u1 = (tileX + inset + (1.0F - inset * 2.0F) * (x + 1) / segments) * 0.25F;
                float v0 = (tileY + inset + (1.0F - inset * 2.0F) * z / segments) * 0.25F;
                float v1 = (tileY + inset + (1.0F - inset * 2.0F) * (z + 1) / segments) * 0.25F;

                // Corners are emitted in the order (x0,z0), (x0,z1), (x1,z1), (x1,z0) to form one
                // quad.
                atlasVertex(vertices, matrix, new Vector3d(x0, y00, z0), u0, v0, alpha);
                atlasVertex(vertices, matrix, new Vector3d(x0, y01, z1), u0, v1, alpha);
                atlasVertex(vertices, matrix, new Vector3d(x1, y11, z1), u1, v1, alpha);
                atlasVertex(vertices, matrix, new Vector3d(x1, y10, z0), u1, v0, alpha);
            }
        }
    }

    private static void renderAbilityGroundMesh(IVertexBuilder vertices,
        Matrix4f matrix,
        ClientWorld world,
        Vector3d center,
        double size,
        AtlasRegion region,
        int alpha,
        int subdivisions)
    {
        if (alpha <= 0)
        {
            return;
        }

        /* Ability ground meshes are drawn larger than the requested size. */
        size *= 1.65D;

        int segments = Math.max(1, Math.min(6, subdivisions));

        for (int z = 0; z < segments; ++z)
        {
            for (int x = 0; x < segments; ++x)
            {
                double x0 = center.field_72450_a - size * 0.5D + size * x / segments;
                double x1 = center.field_72450_a - size * 0.5D + size * (x + 1) / segments;
                double z0 = center.field_72449_c - size * 0.5D + size * z / segments;
                double z1 = center.field_72449_c - size * 0.5D + size * (z + 1) / segments;
                double y00 = grounded(world, new Vector3d(x0, center.field_72448_b, z0)).field_72448_b + 0.025D;
                double y01 = grounded(world, new Vector3d(x0, center.field_72448_b, z1)).field_72448_b + 0.025D;
                double y11 = grounded(world, new Vector3d(x1, center.field_72448_b, z1)).field_72448_b + 0.025D;
                double y10 = grounded(world, new Vector3d(x1, center.field_72448_b, z0)).field_72448_b + 0.025D;
                float u0 = region.u((double)x / segments);
                float u1 = region.u((double)(x + 1) / segments);
                float v0 = region.v((double)z / segments);
                float v1 = region.v((double)(z + 1) / segments);

                atlasVertex(vertices, matrix, new Vector3d(x0, y00, z0), u0, v0, alpha);
                atlasVertex(vertices, matrix, new Vector3d(x0, y01, z1), u0, v1, alpha);
                atlasVertex(vertices, matrix, new Vector3d(x1, y11, z1), u1, v1, alpha);
                atlasVertex(vertices, matrix, new Vector3d(x1, y10, z0), u1, v0, alpha);
            }
        }
    }

    private static Vector3d lerp(Vector3d from, Vector3d to, double progress)
    {
        // Progress 0 gives from and 1 gives to. Values outside that range extrapolate along the
        // line.
        return from.func_178787_e(to.func_178788_d(from).func_186678_a(progress));
    }

    private static boolean prepare(Effect effect, ClientWorld world, Vector3d camera, long now)
    {
        long age = now - effect.created;

        // Negative age means the effect starts in the future. An age at or past duration has
        // expired. Effects from another world are skipped rather than removed.
        if (age < 0L || age >= effect.duration || effect.world != world)
            return false;

        double distanceSquared = camera.func_72436_e(effect.center);

        // 5184 is 72 squared, so nothing farther than 72 blocks from the camera is drawn.
        if (distanceSquared > 5184.0D)
            return false;

        // Stride is the squared camera distance bucketed by whole-block radius: beyond 32 blocks
        // (1024) every fourth piece is drawn, beyond 16 blocks (256) every second, otherwise all.
        // It is stored in a shared static, so it always reflects the effect prepared last.
        renderStride = distanceSquared > 1024.0D ? 4 : distanceSquared > 256.0D ? 2 : 1;
        return true;
    }

    private static void renderTexturePass(IRenderTypeBuffer.Impl buffers,
        RenderType type,
        TechniqueVfxKind kind,
        Matrix4f matrix,
        Vector3d camera,
        ClientWorld world,
        long now)
    {
        IVertexBuilder vertices = null;

        for (Effect effect : EFFECTS)
        {
            if (effect.kind != kind || !prepare(effect, world, camera, now))
                continue;

            // The buffer is only fetched once an effect passes, and is only finished in that case.
            if (vertices == null)
                vertices = buffers.getBuffer(type);

            double progress = TechniqueVfxMath.progress(now - effect.created, effect.duration);

            if (kind == TechniqueVfxKind.EXECUTION_CHAIN)
            {
                renderExecutionTextures(vertices, matrix, camera, effect, progress);
            }
            else
            {
                // The last argument is elapsed time in seconds.
                renderBloodTextures(vertices, matrix, camera, effect, progress, (now - effect.created) / 1000.0D);
            }
        }

        if (vertices != null)
            buffers.func_228462_a_(type);
    }

}
