// Stand-in for Minecraft's AxeItem: the axe, a tool of Forge's axe type, which strips logs.
package net.minecraft.item;

import java.util.Set;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraftforge.common.ToolType;

public class AxeItem extends ToolItem {
    public AxeItem(float attackDamage, float attackSpeed, Item.Properties properties) {
        super(attackDamage, attackSpeed, properties);
    }

    @Override
    public Set<ToolType> getToolTypes(ItemStack stack) {
        return Set.of(ToolType.get("axe"));
    }

    /** Used on a log, the axe strips it. */
    @Override
    public ActionResultType useOn(ItemStack stack, PlayerEntity player, Hand hand, BlockRayTraceResult hit) {
        return modifyBlock(stack, player, hit, ToolType.get("axe"), false);
    }
}
