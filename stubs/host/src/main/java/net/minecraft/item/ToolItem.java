// Stand-in for Minecraft's ToolItem: a tool that mines some kinds of blocks, with its attack modifiers in
// the main hand, worn by one for each block it breaks that doesn't break at once and for each block it
// changes on use, and by two for each hit.
package net.minecraft.item;

import com.google.common.collect.Multimap;

import net.minecraft.block.BlockState;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.world.World;
import net.minecraftforge.common.ToolType;

public class ToolItem extends TieredItem {
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public ToolItem(float attackDamage, float attackSpeed, Item.Properties properties) {
        super(properties);
        this.modifiers = attackModifiers(attackDamage, attackSpeed);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> func_111205_h(EquipmentSlotType slot) {
        return slot == EquipmentSlotType.MAINHAND ? modifiers : super.func_111205_h(slot);
    }

    /** hitEntity: the tool wears by two. */
    @Override
    public boolean func_77644_a(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.func_222118_a(2, attacker, broken -> {});
        return true;
    }

    /** A tool digs the blocks whose harvest tool it is at its tier's speed, others as a hand. */
    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return isToolFor(stack, state) ? efficiency() : 1.0F;
    }

    @Override
    public void mineBlock(ItemStack stack, BlockState state, LivingEntity entity) {
        if (state.hardness() != 0.0F) stack.func_222118_a(1, entity, broken -> {});
    }

    /**
     * The tool used on a block: the block takes the state a tool of the type turns it into (Forge's
     * getToolModifiedState, with its tool event), and the tool wears by one. With airAbove (a hoe,
     * a shovel) only on a block with air above it, and not from below.
     */
    protected ActionResultType modifyBlock(ItemStack stack, PlayerEntity player, BlockRayTraceResult hit, ToolType type, boolean airAbove) {
        World world = player.field_70170_p;
        BlockPos pos = hit.func_216350_a();
        if (airAbove && (hit.func_216354_b() == Direction.DOWN || !world.func_175623_d(pos.func_177972_a(Direction.UP)))) return ActionResultType.PASS;
        BlockState state = world.func_180495_p(pos);
        BlockState modified = state.func_177230_c().getToolModifiedState(state, world, pos, player, stack, type);
        if (modified == null) return ActionResultType.PASS;
        world.func_175656_a(pos, modified);
        stack.func_222118_a(1, player, broken -> {});
        return ActionResultType.func_233537_a_(world.field_72995_K);
    }
}
