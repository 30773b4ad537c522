// Stand-in for Minecraft's AxeItem: the axe, a tool of Forge's axe type.
package net.minecraft.item;

import java.util.Set;

import net.minecraftforge.common.ToolType;

public class AxeItem extends ToolItem {
    public AxeItem(float attackDamage, float attackSpeed, Item.Properties properties) {
        super(attackDamage, attackSpeed, properties);
    }

    @Override
    public Set<ToolType> getToolTypes(ItemStack stack) {
        return Set.of(ToolType.get("axe"));
    }
}
