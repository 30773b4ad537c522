/*
 * Shows a timed wall of animated fire or ice billboards along a horizontal line. accept clamps the
 * inputs and stores a wall, and the per-frame handler draws every live wall and discards the
 * expired ones; both lock on the shared WALLS list. Each wall is six crossed, double-sided
 * textured planes standing on the ground found under each slice. They cycle through eight texture
 * frames, and their alpha fades in and out at the ends of the wall's lifetime. The render types
 * used in a frame are collected and flushed after the matrix stack is restored.
 */
package ru.talrara.client.vfx;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.vertex.IVertexBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.util.Direction;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.talrara.client.ClientGameClock;

@OnlyIn(Dist.CLIENT)
public final class ElementalWallVfxClient {
    /**
     * Eight animation frames each for the fire and ice variants, built once when the class loads.
     */
    private static final ResourceLocation[] FIRE_FRAMES = frames("fire_wall");
    private static final ResourceLocation[] ICE_FRAMES = frames("ice_wall");
    private static final List<Wall> WALLS = new ArrayList<>();
    /**
     * Packed lightmap value passed with every vertex, so the walls are drawn at full brightness
     * whatever the surrounding light.
     */
    private static final int FULL_BRIGHT = 15728880;

    /**
     * Queues a wall centred at (x, y, z) running along the horizontal tangent. halfWidth is
     * clamped to 1..16 blocks and the lifetime to 250..20000 ms. Nothing is queued without a
     * world, with any non-finite input, or with a tangent shorter than 0.5.
     */
    public static void accept(double x, double y, double z, double tangentX, double tangentZ, double halfWidth,
                              boolean fire, long durationMillis) {
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71441_e == null || !finite(x, y, z, tangentX, tangentZ, halfWidth)) {
            return;
        }
        Vector3d tangent = new Vector3d(tangentX, 0.0d, tangentZ);
        // 0.25 is 0.5 squared, so tangents shorter than 0.5 are dropped. Longer tangents are
        // normalised below.
        if (tangent.func_189985_c() < 0.25d) {
            return;
        }
        long now = ClientGameClock.nowMillis();
        synchronized (WALLS) {
            WALLS.add(new Wall(minecraft.field_71441_e, new Vector3d(x, y, z), tangent.func_72432_b(),
                    Math.max(1.0d, Math.min(16.0d, halfWidth)), fire,
                    now, now + Math.max(250L, Math.min(20_000L, durationMillis))));
            // Keeps at most 32 walls, dropping the oldest first.
            while (WALLS.size() > 32) {
                WALLS.remove(0);
            }
        }
    }

    @SubscribeEvent
    public void onRenderWorld(RenderWorldLastEvent event) {
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71441_e == null || minecraft.field_71460_t.func_215316_n() == null) {
            return;
        }
        long now = ClientGameClock.nowMillis();
        Vector3d camera = minecraft.field_71460_t.func_215316_n().func_216785_c();
        MatrixStack matrices = event.getMatrixStack();
        IRenderTypeBuffer.Impl bufferSource = minecraft.func_228019_au_().func_228487_b_();
        // Each distinct frame texture has its own render type. They are gathered here so each can
        // be flushed once after drawing.
        Set<RenderType> used = new HashSet<>();

        matrices.func_227860_a_();
        matrices.func_227861_a_(-camera.field_72450_a, -camera.field_72448_b, -camera.field_72449_c);
        Matrix4f matrix = matrices.func_227866_c_().func_227870_a_();
        synchronized (WALLS) {
            Iterator<Wall> iterator = WALLS.iterator();
            while (iterator.hasNext()) {
                Wall wall = iterator.next();
                // Walls from a previous world or past their end time are removed here; this is the
                // only place where walls expire.
                if (wall.world != minecraft.field_71441_e || now >= wall.until) {
                    iterator.remove();
                    continue;
                }
                // Fades in over the first 180 ms and out over the last 280 ms, and stays at 1 in
                // between. For example, 90 ms after creation with 5 s left, fade is min(0.5, 17.9)
                // = 0.5, which gives alpha 128.
                float fade = (float) Math.min(1.0d, Math.min((now - wall.created) / 180.0d,
                        (wall.until - now) / 280.0d));
                ResourceLocation[] frames = wall.fire ? FIRE_FRAMES : ICE_FRAMES;
                long cadence = wall.fire ? 115L : 240L;
                // Fire advances a frame every 115 ms and ice every 240 ms, wrapping over the eight
                // frames. At 1000 ms, fire shows frame 8 % 8 = 0.
                int frame = (int) ((now - wall.created) / cadence % frames.length);
                RenderType type = RenderType.func_228644_e_(frames[frame]);
                used.add(type);
                renderStrip(matrix, bufferSource.getBuffer(type), wall,
                        Math.max(0, Math.min(255, Math.round(255.0f * fade))));
            }
        }
        // Popped before flushing, because vertex positions were already transformed by the matrix
        // as they were written.
        matrices.func_227865_b_();

        for (RenderType type : used) {
            bufferSource.func_228462_a_(type);
        }
    }

    private static void renderStrip(Matrix4f matrix, IVertexBuilder builder, Wall wall, int alpha) {
        renderCrossedElements(matrix, builder, wall, alpha);
    }

    // The wall is split into equal slices; each slice gets an X-shaped pair of
    // double-sided planes standing on the terrain below it.
    private static void renderCrossedElements(Matrix4f matrix, IVertexBuilder builder, Wall wall, int alpha) {
        int elements = 6;
        double length = wall.halfWidth * 2.0d;
        double slice = length / elements;
        // Each billboard is 1.2 slices wide, held to 0.92..1.70. A halfWidth of 3 gives slices of
        // 1 and a width of 1.2; a halfWidth of 16 gives 5.33, which is capped to 1.70.
        double billboardWidth = Math.max(0.92d, Math.min(1.70d, slice * 1.20d));
        // The two diagonals between the wall direction and its horizontal normal.
        Vector3d normalAxis = new Vector3d(-wall.tangent.field_72449_c, 0.0d, wall.tangent.field_72450_a);
        Vector3d crossA = wall.tangent.func_178787_e(normalAxis).func_72432_b();
        Vector3d crossB = wall.tangent.func_178788_d(normalAxis).func_72432_b();
        // The ground search starts from 1.2 below the height of the wall centre.
        double configuredY = wall.center.field_72448_b - 1.20d;

        for (int i = 0; i < elements; i++) {
            // Centre of slice i: with halfWidth 3, the six points lie at -2.5, -1.5, ..., 2.5
            // along the tangent.
            double depth = -wall.halfWidth + slice * (i + 0.5d);
            Vector3d point = wall.center.func_178787_e(wall.tangent.func_186678_a(depth));
            double y = groundY(wall.world, point.field_72450_a, point.field_72449_c, configuredY);
            // Base height plus a fixed per-slot offset: (i*37 % 5) gives 0, 2, 4, 1, 3 and 0
            // tenths for slots 0 to 5.
            double height = (wall.fire ? 2.62d : 2.94d) + (i * 37 % 5) * 0.10d;
            // Each slot shows its own sixth of the texture width, so one frame spans the whole
            // wall.
            float u0 = i / (float) elements;
            float u1 = (i + 1) / (float) elements;
            renderCrossPlane(matrix, builder, point.field_72450_a, y, point.field_72449_c, crossA, crossB,
                    billboardWidth, height, u0, u1, alpha);
        }
    }

    /**
     * Both diagonals use the same texture slice and size, forming an X when seen from above.
     */
    private static void renderCrossPlane(Matrix4f matrix, IVertexBuilder builder, double x, double y, double z,
                                         Vector3d axisA, Vector3d axisB, double width, double height,
                                         float u0, float u1, int alpha) {
        renderDoubleSidedPlane(matrix, builder, x, y, z, axisA, width, height, u0, u1, alpha);
        renderDoubleSidedPlane(matrix, builder, x, y, z, axisB, width, height, u0, u1, alpha);
    }

    /**
     * Builds a quad from the centre minus half the width along axis to the centre plus half the
     * width, rising by height. v is 1 at the base and 0 at the top. The normal is axis turned a
     * quarter turn in the horizontal plane.
     */
    private static void renderDoubleSidedPlane(Matrix4f matrix, IVertexBuilder builder,
                                               double x, double y, double z, Vector3d axis,
                                               double width, double height,
                                               float u0, float u1, int alpha) {
        Vector3d half = axis.func_186678_a(width * 0.5d);
        double ax = x - half.field_72450_a;
        double az = z - half.field_72449_c;
        double bx = x + half.field_72450_a;
        double bz = z + half.field_72449_c;
        float normalX = (float) -axis.field_72449_c;
        float normalZ = (float) axis.field_72450_a;
        // Front side.
        vertex(builder, matrix, ax, y, az, u0, 1.0f, alpha, normalX, normalZ);
        vertex(builder, matrix, bx, y, bz, u1, 1.0f, alpha, normalX, normalZ);
        vertex(builder, matrix, bx, y + height, bz, u1, 0.0f, alpha, normalX, normalZ);
        vertex(builder, matrix, ax, y + height, az, u0, 0.0f, alpha, normalX, normalZ);
        // Back side, reversed winding and normal.
        vertex(builder, matrix, ax, y + height, az, u0, 0.0f, alpha, -normalX, -normalZ);
        vertex(builder, matrix, bx, y + height, bz, u1, 0.0f, alpha, -normalX, -normalZ);
        vertex(builder, matrix, bx, y, bz, u1, 1.0f, alpha, -normalX, -normalZ);
        vertex(builder, matrix, ax, y, az, u0, 1.0f, alpha, -normalX, -normalZ);
    }

    /**
     * Scans down from the block above configuredY, through at most ten blocks and never below y =
     * 1, for the first block with a non-empty collision shape. It returns that shape's top plus
     * 0.015, or configuredY if nothing is found. For example, configuredY 64.8 starts the scan at
     * 65 and ends it at 56; a full block at 64 yields 65.015.
     */
    private static double groundY(ClientWorld world, double x, double z, double configuredY) {
        BlockPos.Mutable pos = new BlockPos.Mutable(
                (int) Math.floor(x),
                (int) Math.floor(configuredY) + 1,
                (int) Math.floor(z));
        int minimum = Math.max(1, pos.func_177956_o() - 9);
        for (int y = pos.func_177956_o(); y >= minimum; y--) {
            pos.func_185336_p(y);
            VoxelShape shape = world.func_180495_p(pos).func_196952_d(world, pos);
            if (!shape.func_197766_b()) {
                return y + shape.func_197758_c(Direction.Axis.Y) + 0.015d;
            }
        }
        return configuredY;
    }

    /**
     * Writes a white vertex tinted only by alpha, with texture coordinates, the no-overlay value,
     * FULL_BRIGHT light and a horizontal normal, in the order the calls are chained.
     */
    private static void vertex(IVertexBuilder builder, Matrix4f matrix, double x, double y, double z,
                               float u, float v, int alpha, float normalX, float normalZ) {
        builder.func_227888_a_(matrix, (float) x, (float) y, (float) z)
                .func_225586_a_(255, 255, 255, alpha)
                .func_225583_a_(u, v)
                .func_227891_b_(OverlayTexture.field_229196_a_)
                .func_227886_a_(FULL_BRIGHT)
                .func_225584_a_(normalX, 0.0f, normalZ)
                .func_181675_d();
    }

    /**
     * Eight frames, base_0 through base_7, under textures/vfx in the talrara namespace.
     */
    private static ResourceLocation[] frames(String base) {
        ResourceLocation[] result = new ResourceLocation[8];
        for (int i = 0; i < result.length; i++) {
            result[i] = new ResourceLocation("talrara", "textures/vfx/" + base + "_" + i + ".png");
        }
        return result;
    }

    private static boolean finite(double... values) {
        for (double value : values) {
            if (!Double.isFinite(value)) return false;
        }
        return true;
    }

    /**
     * A queued wall: a normalised horizontal tangent, a clamped half-width, its texture set, and
     * start and end times from ClientGameClock.
     */
    private static final class Wall {
        final ClientWorld world;
        final Vector3d center;
        final Vector3d tangent;
        final double halfWidth;
        final boolean fire;
        final long created;
        final long until;

        Wall(ClientWorld world, Vector3d center, Vector3d tangent, double halfWidth,
             boolean fire, long created, long until) {
            this.world = world;
            this.center = center;
            this.tangent = tangent;
            this.halfWidth = halfWidth;
            this.fire = fire;
            this.created = created;
            this.until = until;
        }
    }
}
