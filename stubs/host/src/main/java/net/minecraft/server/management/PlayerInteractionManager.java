// Stand-in for Minecraft's PlayerInteractionManager: a player's game mode, and what the server does
// when the player digs and breaks a block or right-clicks, with Forge's hooks as the game posts them.
package net.minecraft.server.management;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Direction;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.world.GameType;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class PlayerInteractionManager {
    public ServerPlayerEntity field_73090_b;
    private GameType gameType = GameType.SURVIVAL;
    /** The block being dug, or null, and the ticks it has been dug. */
    private BlockPos digPos;
    private int digTicks;

    public GameType func_73081_b() {
        return gameType;
    }

    public void func_73076_a(GameType gameType) {
        this.gameType = gameType;
    }

    /** The left click that starts digging a block: Forge's left-click event (cancel: no dig), then a creative
     *  player, or a dig done within a tick, breaks it at once; else the dig goes on in the player's ticks. */
    public boolean startDigging(BlockPos pos, Direction face) {
        digPos = null;
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(field_73090_b, pos, face))) return false;
        if (gameType == GameType.CREATIVE || digStep(pos) >= 1.0F) func_180237_b(pos);
        else digPos = pos;
        digTicks = 0;
        return true;
    }

    public boolean isDigging() {
        return digPos != null;
    }

    /** The button let go: the dig under way stops. */
    public void stopDigging() {
        digPos = null;
    }

    /** tick: a dig under way goes on a tick, and once the ticks dug times the block's share of a tick
     *  reach 1 (as the game's server counts it) the block is harvested; a block gone meanwhile ends it. */
    public void func_73075_a() {
        if (digPos == null) return;
        BlockPos pos = digPos;
        if (field_73090_b.field_70170_p.func_175623_d(pos)) digPos = null;
        else if (digStep(pos) * ++digTicks >= 1.0F) {
            digPos = null;
            func_180237_b(pos);
        }
    }

    /** The share of the block a tick's digging takes, as the game counts it: the player's dig speed over
     *  the block's hardness, over 30 where the held item harvests it and 100 where it doesn't; nothing for
     *  a block that can't be broken (hardness below 0). */
    private float digStep(BlockPos pos) {
        BlockState state = field_73090_b.field_70170_p.func_180495_p(pos);
        if (state.hardness() < 0.0F) return 0.0F;
        float speed = field_73090_b.getDigSpeed(state, pos);
        return Math.max(0.0F, speed / state.hardness() / (field_73090_b.func_184614_ca().func_150998_b(state) ? 30 : 100));
    }

    /** tryHarvestBlock: the break event (cancel: the block stays), then (not in creative) the held
     *  item's wear, then the block becomes air. */
    public boolean func_180237_b(BlockPos pos) {
        World world = field_73090_b.field_70170_p;
        BlockState state = world.func_180495_p(pos);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(world, pos, state, field_73090_b))) return false;
        ItemStack held = field_73090_b.func_184614_ca();
        if (gameType != GameType.CREATIVE) held.func_77973_b().mineBlock(held, state, field_73090_b);
        return world.func_175656_a(pos, Blocks.field_150350_a.func_176223_P());
    }

    /** processRightClick: using the held item in the air. */
    public ActionResultType func_187250_a(ServerPlayerEntity player, World world, ItemStack stack, Hand hand) {
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ActionResult<ItemStack> result = stack.func_77973_b().func_77659_a(world, player, hand);
        if (result.func_188398_b() != stack) {
            if (hand == Hand.MAIN_HAND) player.field_71071_by.field_70462_a.set(player.field_71071_by.field_70461_c, result.func_188398_b());
            else player.field_71071_by.field_184439_c.set(0, result.func_188398_b());
        }
        return result.func_188397_a();
    }

    /** processRightClickBlock: the block is used first, then the held item on the block, then (as the
     *  client follows a click that did nothing) the held item. */
    public ActionResultType func_219441_a(ServerPlayerEntity player, World world, ItemStack stack, Hand hand, BlockRayTraceResult hit) {
        BlockPos pos = hit.func_216350_a();
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        BlockState state = world.func_180495_p(pos);
        ActionResultType used = state.func_177230_c().func_225533_a_(state, world, pos, player, hand, hit);
        if (used.func_226246_a_()) return used;
        if (stack.func_190926_b()) return ActionResultType.PASS;
        used = stack.func_77973_b().useOn(stack, player, hand, hit);
        if (used.func_226246_a_()) return used;
        return func_187250_a(player, world, stack, hand);
    }
}
