// Stand-in for Minecraft's ArmorItem: an item worn in one armour slot, its durability and defence
// taken from its material; used from the hand, it is put on when its slot is empty.
package net.minecraft.item;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.util.ActionResult;
import net.minecraft.util.Hand;
import net.minecraft.world.World;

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

    /** Armour, toughness and knockback resistance of the material, in the item's own slot only. */
    @Override
    public Multimap<Attribute, AttributeModifier> func_111205_h(EquipmentSlotType slot) {
        if (slot != this.slot) return ImmutableMultimap.of();
        UUID id = UUID.nameUUIDFromBytes(("armor:" + slot.func_188450_d()).getBytes(StandardCharsets.UTF_8));
        ImmutableMultimap.Builder<Attribute, AttributeModifier> modifiers = ImmutableMultimap.builder();
        modifiers.put(Attributes.field_233826_i_, new AttributeModifier(id, "Armor modifier", damageReduceAmount, AttributeModifier.Operation.ADDITION));
        modifiers.put(Attributes.field_233827_j_, new AttributeModifier(id, "Armor toughness", toughness, AttributeModifier.Operation.ADDITION));
        float knockbackResistance = material.func_230304_f_();
        if (knockbackResistance > 0) {
            modifiers.put(Attributes.field_233820_c_, new AttributeModifier(id, "Armor knockback resistance", knockbackResistance,
                    AttributeModifier.Operation.ADDITION));
        }
        return modifiers.build();
    }

    /** Right click: the piece moves from the hand into its armour slot when that slot is empty. */
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, PlayerEntity player, Hand hand) {
        ItemStack stack = player.func_184586_b(hand);
        if (!player.func_184582_a(slot).func_190926_b()) return ActionResult.func_226251_d_(stack);
        player.setEquipment(slot, stack.func_77946_l());
        stack.func_190920_e(0);
        return ActionResult.func_233538_a_(stack, world.field_72995_K);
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
