// Stand-in for Minecraft's BucketItem: a bucket, empty or holding a fluid, used where the player looks.
package net.minecraft.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.BlockState;
import net.minecraft.block.FlowingFluidBlock;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.fluid.Fluid;
import net.minecraft.util.ActionResult;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.RayTraceContext;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.eventbus.api.Event;

public class BucketItem extends Item {
    /** The full bucket of each fluid. */
    private static final Map<Fluid, BucketItem> FILLED = new HashMap<>();
    /** How far a player reaches with a bucket. */
    private static final double REACH = 5.0D;

    private final Fluid fluid;

    public BucketItem(Fluid fluid, Item.Properties properties) {
        super(properties);
        this.fluid = fluid;
        if (!fluid.func_204537_a()) FILLED.put(fluid, this);
    }

    /**
     * A right click with the bucket, on the block or fluid the player looks at within reach (an empty
     * bucket stops at a fluid's source, a full one goes through fluids): Forge's fill event first
     * (cancelled: nothing happens; a result of ALLOW hands the event's filled bucket over for one
     * bucket). Then an empty bucket takes up the source it meets, and becomes its full bucket; a full
     * one pours its fluid's source into the air on the face it meets, and is empty again (in creative
     * each bucket stays as it was).
     */
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, PlayerEntity player, Hand hand) {
        ItemStack stack = player.func_184586_b(hand);
        boolean empty = fluid.func_204537_a();
        Vector3d eyes = player.func_174824_e(1.0F);
        BlockRayTraceResult hit = world.func_217299_a(new RayTraceContext(eyes, eyes.func_178787_e(player.func_70676_i(1.0F).func_186678_a(REACH)),
                RayTraceContext.BlockMode.OUTLINE, empty ? RayTraceContext.FluidMode.SOURCE_ONLY : RayTraceContext.FluidMode.NONE, player));
        FillBucketEvent event = new FillBucketEvent(player, stack, world, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return ActionResult.func_226251_d_(stack);
        if (event.getResult() == Event.Result.ALLOW) return ActionResult.func_226248_a_(exchange(stack, player, event.getFilledBucket()));
        if (hit.func_216346_c() != RayTraceResult.Type.BLOCK) return ActionResult.func_226250_c_(stack);
        BlockPos pos = hit.func_216350_a();
        BlockState state = world.func_180495_p(pos);
        if (empty) {
            if (!(state.func_177230_c() instanceof FlowingFluidBlock)) return ActionResult.func_226251_d_(stack);
            Fluid taken = ((FlowingFluidBlock) state.func_177230_c()).pickUp(world, pos, state);
            if (taken.func_204537_a()) return ActionResult.func_226251_d_(stack);
            return ActionResult.func_233538_a_(exchange(stack, player, new ItemStack(FILLED.get(taken))), world.field_72995_K);
        }
        BlockPos target = pos.func_177972_a(hit.func_216354_b());
        if (!world.func_175623_d(target)) return ActionResult.func_226251_d_(stack);
        world.func_175656_a(target, FlowingFluidBlock.of(fluid).func_176223_P());
        return ActionResult.func_233538_a_(player.func_184812_l_() ? stack : new ItemStack(Items.field_151133_ar), world.field_72995_K);
    }

    /** One of the buckets in hand becomes the other bucket: the hand holds it, or it goes to the inventory beside the rest. */
    private static ItemStack exchange(ItemStack buckets, PlayerEntity player, ItemStack other) {
        if (player.func_184812_l_()) return buckets;
        buckets.func_190918_g(1);
        if (buckets.func_190926_b()) return other;
        player.field_71071_by.func_70441_a(other);
        return buckets;
    }
}
