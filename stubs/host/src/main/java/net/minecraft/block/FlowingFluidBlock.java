// Stand-in for Minecraft's FlowingFluidBlock: the block of a fluid (water, lava), its source at level 0
// and its flow above; lava spreads and meets water only as far as cobblestone and obsidian need it.
package net.minecraft.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.fluid.Fluid;
import net.minecraft.fluid.FluidState;
import net.minecraft.fluid.Fluids;
import net.minecraft.state.IntegerProperty;
import net.minecraft.state.StateContainer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.shapes.ISelectionContext;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.util.math.shapes.VoxelShapes;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.BlockEvent;

public class FlowingFluidBlock extends Block {
    /** LEVEL: 0 for the source, higher for its flow further away. */
    public static final IntegerProperty field_176367_b = IntegerProperty.func_177719_a("level", 0, 15);
    private static final Direction[] SIDES = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
    private static final Map<Fluid, FlowingFluidBlock> BY_FLUID = new HashMap<>();

    private final Fluid source;
    private final Fluid flowing;

    public FlowingFluidBlock(Fluid source, Fluid flowing, AbstractBlock.Properties properties) {
        super(properties);
        this.source = source;
        this.flowing = flowing;
        BY_FLUID.put(source, this);
        BY_FLUID.put(flowing, this);
    }

    /** The block of a fluid, or null for a fluid without one. */
    public static FlowingFluidBlock of(Fluid fluid) {
        return BY_FLUID.get(fluid);
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        builder.func_206894_a(field_176367_b);
    }

    @Override
    public FluidState func_204507_t(BlockState state) {
        return (state.func_177229_b(field_176367_b) == 0 ? source : flowing).func_207188_f();
    }

    /** A fluid has no outline: the crosshair and the rays that skip fluids go through it. */
    @Override
    public VoxelShape func_220053_a(BlockState state, IBlockReader world, BlockPos pos, ISelectionContext context) {
        return VoxelShapes.func_197880_a();
    }

    /** A bucket takes a source away, which leaves air; the flow can't be taken (the empty fluid). */
    public Fluid pickUp(World world, BlockPos pos, BlockState state) {
        if (state.func_177229_b(field_176367_b) != 0) return Fluids.field_204541_a;
        world.func_175656_a(pos, Blocks.field_150350_a.func_176223_P());
        return source;
    }

    /** The ticks the fluid waits before it acts on a change at or beside it: lava 30, water 5. */
    public int tickRate() {
        return source == Fluids.field_204547_b ? 30 : 5;
    }

    /**
     * The fluid acts on a change at or beside it (the cause: where a fluid arrived or a block
     * changed). Lava with water above or beside it hardens, a source to obsidian and its flow to
     * cobblestone, through Forge's fluid place event for the fluid at the cause (cancelled: the lava
     * stays as it is). Else a flow whose feeding lava is gone dries up, and lava flows sideways
     * over solid ground, two levels further per block, three blocks from its source. Water stays
     * where it is: the stand-in needs no water flow for the rule.
     */
    public void fluidTick(ServerWorld world, BlockPos pos, BlockState state, BlockPos cause) {
        if (source != Fluids.field_204547_b) return;
        int level = state.func_177229_b(field_176367_b);
        for (Direction direction : Direction.values()) {
            if (direction == Direction.DOWN || !world.func_204610_c(pos.func_177972_a(direction)).func_206884_a(FluidTags.field_206959_a)) continue;
            BlockState hardened = (level == 0 ? Blocks.field_150343_Z : Blocks.field_150347_e).func_176223_P();
            BlockEvent.FluidPlaceBlockEvent event = new BlockEvent.FluidPlaceBlockEvent(world, pos, cause, hardened);
            if (!MinecraftForge.EVENT_BUS.post(event)) world.func_175656_a(pos, event.getNewState());
            return;
        }
        if (level > 0 && !fed(world, pos, level)) {
            world.func_175656_a(pos, Blocks.field_150350_a.func_176223_P());
            return;
        }
        if (level + 2 >= 8) return;
        for (Direction side : SIDES) {
            BlockPos next = pos.func_177972_a(side);
            if (!world.func_175623_d(next) || !world.func_180495_p(next.func_177977_b()).func_185904_a().func_76220_a()) continue;
            world.func_175656_a(next, state.func_206870_a(field_176367_b, level + 2));
            world.scheduleFluidTick(next, pos);
        }
    }

    /** Whether lava of a lower level (nearer its source) stands beside the flow. */
    private boolean fed(World world, BlockPos pos, int level) {
        for (Direction side : SIDES) {
            BlockState beside = world.func_180495_p(pos.func_177972_a(side));
            if (beside.func_177230_c() == this && beside.func_177229_b(field_176367_b) < level) return true;
        }
        return false;
    }
}
