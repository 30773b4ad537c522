/*
 * Defines the stats that the commands and the network can override, each with a command id, the
 * attribute its default is read from (none for projectile damage) and an allowed range. applies
 * decides whether a stat fits an item, and appliesInSlot decides which equipment slots count
 * toward its default value. The order of the constants is also the order of the ordinals written
 * by the network code.
 */
package ru.talrara.itembalance;

import java.util.Locale;

import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.item.ArmorItem;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ShootableItem;
import net.minecraft.item.TieredItem;
import net.minecraft.item.TridentItem;

public enum ItemBalanceStat {
    ATTACK_DAMAGE("attack_damage", Attributes.field_233823_f_, -1024.0, 1_000_000.0),
    ATTACK_SPEED("attack_speed", Attributes.field_233825_h_, -16.0, 1024.0),
    PROJECTILE_DAMAGE("projectile_damage", null, 0.0, 1_000_000.0),
    ARMOR("armor", Attributes.field_233826_i_, 0.0, 1_000_000.0),
    ARMOR_TOUGHNESS("armor_toughness", Attributes.field_233827_j_, 0.0, 1_000_000.0),
    KNOCKBACK_RESISTANCE("knockback_resistance", Attributes.field_233820_c_, 0.0, 1.0);

    public final String id;
    public final Attribute attribute;
    public final double minimum;
    public final double maximum;

    ItemBalanceStat(String id, Attribute attribute, double minimum, double maximum) {
        this.id = id;
        this.attribute = attribute;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /**
     * Matching uses the root locale and ignores case, so "ARMOR" finds ARMOR. Null or an unknown
     * name returns null.
     */
    public static ItemBalanceStat byId(String id) {
        if (id == null) return null;
        String normalized = id.toLowerCase(Locale.ROOT);
        for (ItemBalanceStat stat : values()) if (stat.id.equals(normalized)) return stat;
        return null;
    }

    /**
     * Projectile damage fits only shootable items and tridents. Attack stats fit tiered items and
     * tridents at once, and the three armor stats fit armor items at once. Otherwise a stat fits
     * only if some slot's default modifiers contain its attribute. Projectile damage returns
     * before that loop, so its null attribute is never looked up.
     */
    public boolean applies(ItemStack stack) {
        if (stack == null || stack.func_190926_b()) return false;
        if (this == PROJECTILE_DAMAGE) {
            return stack.func_77973_b() instanceof ShootableItem
                || stack.func_77973_b() instanceof TridentItem;
        }
        if (isAttack() && (stack.func_77973_b() instanceof TieredItem
            || stack.func_77973_b() instanceof TridentItem)) {
            return true;
        }
        if (isArmor() && stack.func_77973_b() instanceof ArmorItem) return true;

        for (EquipmentSlotType slot : EquipmentSlotType.values()) {
            if (stack.func_77973_b().func_111205_h(slot).containsKey(attribute)) return true;
        }
        return false;
    }

    /**
     * Projectile damage counts in no slot, and attack stats count only in the main hand. An armor
     * item counts only in its own equipment slot, even for a stat it has no modifier for. Any
     * other item counts in each slot whose default modifiers carry the attribute.
     */
    public boolean appliesInSlot(ItemStack stack, EquipmentSlotType slot) {
        if (!applies(stack) || slot == null) return false;
        if (this == PROJECTILE_DAMAGE) return false;
        if (isAttack()) return slot == EquipmentSlotType.MAINHAND;
        if (stack.func_77973_b() instanceof ArmorItem) {
            return ((ArmorItem) stack.func_77973_b())
                .func_185083_B_() == slot;
        }
        return stack.func_77973_b().func_111205_h(slot).containsKey(attribute);
    }

    private boolean isAttack() {
        return this == ATTACK_DAMAGE || this == ATTACK_SPEED;
    }

    private boolean isProjectile() {
        return this == PROJECTILE_DAMAGE;
    }

    /**
     * True for ARMOR, ARMOR_TOUGHNESS and KNOCKBACK_RESISTANCE, the constants that are neither
     * attack nor projectile stats.
     */
    private boolean isArmor() {
        return !isAttack() && !isProjectile();
    }
}
