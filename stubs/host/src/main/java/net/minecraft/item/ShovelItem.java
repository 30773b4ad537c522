// Stand-in for Minecraft's ShovelItem: the shovel, a tool of Forge's shovel type, which makes grass into a path.
package net.minecraft.item;

import java.util.Set;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraftforge.common.ToolType;

public class ShovelItem extends ToolItem {
    public ShovelItem(float attackDamage, float attackSpeed, Item.Properties properties) {
        super(attackDamage, attackSpeed, properties);
    }

    @Override
    public Set<ToolType> getToolTypes(ItemStack stack) {
        return Set.of(ToolType.get("shovel"));
    }

    /** Used on a block with air above it (not from below), the shovel turns grass into a path. */
    @Override
    public ActionResultType useOn(ItemStack stack, PlayerEntity player, Hand hand, BlockRayTraceResult hit) {
        return modifyBlock(stack, player, hit, ToolType.get("shovel"), true);
    }
}
