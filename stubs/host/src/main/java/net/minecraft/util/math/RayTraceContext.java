// Stand-in for Minecraft's RayTraceContext: the start and end of a ray and what it may hit.
package net.minecraft.util.math;

import net.minecraft.block.BlockState;
import net.minecraft.block.FlowingFluidBlock;
import net.minecraft.entity.Entity;
import net.minecraft.fluid.FluidState;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.util.math.shapes.VoxelShapes;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.IBlockReader;

public class RayTraceContext {
    private final Vector3d start;
    private final Vector3d end;
    private final BlockMode blockMode;
    private final FluidMode fluidMode;

    public RayTraceContext(Vector3d start, Vector3d end, BlockMode blockMode, FluidMode fluidMode, Entity entity) {
        this.start = start;
        this.end = end;
        this.blockMode = blockMode;
        this.fluidMode = fluidMode;
    }

    public Vector3d func_222253_b() {
        return start;
    }

    public Vector3d func_222250_a() {
        return end;
    }

    /** getBlockShape: what of a block the ray can hit; outlines are taken as the full block unless it is air or a fluid. */
    public VoxelShape func_222251_a(BlockState state, IBlockReader world, BlockPos pos) {
        if (blockMode == BlockMode.COLLIDER) return state.func_196952_d(world, pos);
        return state.func_196958_f() || state.func_177230_c() instanceof FlowingFluidBlock ? VoxelShapes.func_197880_a() : VoxelShapes.func_197868_b();
    }

    /** getFluidShape: the fluid in a block as the full block, where the ray stops at fluids (at sources only, or any). */
    public VoxelShape func_222252_a(FluidState state, IBlockReader world, BlockPos pos) {
        boolean hits = fluidMode == FluidMode.ANY ? !state.func_206888_e() : fluidMode == FluidMode.SOURCE_ONLY && state.func_206889_d();
        return hits ? VoxelShapes.func_197868_b() : VoxelShapes.func_197880_a();
    }

    public enum BlockMode {
        COLLIDER,
        OUTLINE,
        VISUAL
    }

    public enum FluidMode {
        NONE,
        SOURCE_ONLY,
        ANY
    }
}
