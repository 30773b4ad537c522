// Stand-in for Minecraft's SwordItem: the sword, with its attack modifiers in the main hand.
package net.minecraft.item;

import com.google.common.collect.Multimap;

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
}
