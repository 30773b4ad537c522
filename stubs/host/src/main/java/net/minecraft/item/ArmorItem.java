// Stand-in for Minecraft's ArmorItem: an item worn in one armour slot, its durability and defence
// taken from its material.
package net.minecraft.item;

import net.minecraft.inventory.EquipmentSlotType;

public class ArmorItem extends Item {
    protected final IArmorMaterial material;
    protected final EquipmentSlotType slot;
    protected final int damageReduceAmount;
    protected final float toughness;

    public ArmorItem(IArmorMaterial material, EquipmentSlotType slot, Item.Properties properties) {
        super(properties.func_200918_c(material.func_200896_a(slot)));
        this.material = material;
        this.slot = slot;
        this.damageReduceAmount = material.func_200902_b(slot);
        this.toughness = material.func_200901_e();
    }

    public EquipmentSlotType func_185083_B_() {
        return slot;
    }

    public IArmorMaterial func_200880_d() {
        return material;
    }

    public int func_200881_e() {
        return damageReduceAmount;
    }

    public float func_234657_f_() {
        return toughness;
    }
}
