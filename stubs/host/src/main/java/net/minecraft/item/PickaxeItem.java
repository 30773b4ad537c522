// Stand-in for Minecraft's PickaxeItem: the pickaxe, a tool of Forge's pickaxe type.
package net.minecraft.item;

import java.util.Set;

import net.minecraftforge.common.ToolType;

public class PickaxeItem extends ToolItem {
    public PickaxeItem(float attackDamage, float attackSpeed, Item.Properties properties) {
        super(attackDamage, attackSpeed, properties);
    }

    @Override
    public Set<ToolType> getToolTypes(ItemStack stack) {
        return Set.of(ToolType.get("pickaxe"));
    }
}
