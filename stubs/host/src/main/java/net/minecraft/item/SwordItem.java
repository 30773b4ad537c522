// Stand-in for Minecraft's SwordItem: the sword, with its attack modifiers in the main hand, worn by one
// for each hit.
package net.minecraft.item;

import com.google.common.collect.Multimap;

import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.inventory.EquipmentSlotType;

public class SwordItem extends TieredItem {
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public SwordItem(int attackDamage, float attackSpeed, Item.Properties properties) {
        super(properties);
        this.modifiers = attackModifiers(attackDamage, attackSpeed);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> func_111205_h(EquipmentSlotType slot) {
        return slot == EquipmentSlotType.MAINHAND ? modifiers : super.func_111205_h(slot);
    }

    /** hitEntity: the sword wears by one. */
    @Override
    public boolean func_77644_a(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.func_222118_a(1, attacker, broken -> {});
        return true;
    }
}
