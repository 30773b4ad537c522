// Stand-in for Minecraft's ToolItem: a tool that mines some kinds of blocks, with its attack modifiers in
// the main hand, worn by one for each block it breaks that doesn't break at once and by two for each hit.
package net.minecraft.item;

import com.google.common.collect.Multimap;

import net.minecraft.block.BlockState;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.inventory.EquipmentSlotType;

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

    @Override
    public void mineBlock(ItemStack stack, BlockState state, LivingEntity entity) {
        if (state.hardness() != 0.0F) stack.func_222118_a(1, entity, broken -> {});
    }
}
