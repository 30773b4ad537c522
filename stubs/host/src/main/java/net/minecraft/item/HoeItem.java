// Stand-in for Minecraft's HoeItem: the hoe, a tool of Forge's hoe type, which tills grass and dirt to farmland.
package net.minecraft.item;

import java.util.Set;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraftforge.common.ToolType;

public class HoeItem extends ToolItem {
    public HoeItem(float attackDamage, float attackSpeed, Item.Properties properties) {
        super(attackDamage, attackSpeed, properties);
    }

    @Override
    public Set<ToolType> getToolTypes(ItemStack stack) {
        return Set.of(ToolType.get("hoe"));
    }

    /** Used on a block with air above it (not from below), the hoe tills grass or dirt to farmland. */
    @Override
    public ActionResultType useOn(ItemStack stack, PlayerEntity player, Hand hand, BlockRayTraceResult hit) {
        return modifyBlock(stack, player, hit, ToolType.get("hoe"), true);
    }
}
