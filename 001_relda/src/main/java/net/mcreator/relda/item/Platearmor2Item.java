/*
 * Defines one helmet for the relda mod. initElements builds an armour material in place and queues
 * a supplier in elements.items. ReldaMod.registerItems calls that supplier during the item
 * registry event, so the item is only built then, and Forge afterwards fills the helmet holder.
 */
package net.mcreator.relda.item;

import net.minecraftforge.registries.ObjectHolder;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.api.distmarker.Dist;

import net.minecraft.util.SoundEvent;
import net.minecraft.util.ResourceLocation;
import net.minecraft.item.crafting.Ingredient;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Item;
import net.minecraft.item.IArmorMaterial;
import net.minecraft.item.ArmorItem;
import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.entity.Entity;

import net.mcreator.relda.itemgroup.ArmorItemGroup;
import net.mcreator.relda.ReldaModElements;

@ReldaModElements.ModElement.Tag
public class Platearmor2Item extends ReldaModElements.ModElement {
	/**
	 * Holds the item Forge registered as relda:platearmor2_helmet, and stays null until
	 * registration has run.
	 */
	@ObjectHolder("relda:platearmor2_helmet")
	public static final Item helmet = null;
	public Platearmor2Item(ReldaModElements instance) {
		super(instance, 221);
	}

	@Override
	public void initElements() {
		IArmorMaterial armormaterial = new IArmorMaterial() {
			public int func_200896_a(EquipmentSlotType slot) {
				// The slot's index picks an entry; the head slot takes index 3, as the start test
				// notes, giving 11 * 15 = 165 durability.
				return new int[]{13, 15, 16, 11}[slot.func_188454_b()] * 15;
			}

			public int func_200902_b(EquipmentSlotType slot) {
				// Indexed the same way, so the helmet gets 2 armour.
				return new int[]{2, 5, 6, 2}[slot.func_188454_b()];
			}

			public int func_200900_a() {
				return 9;
			}

			public SoundEvent func_200899_b() {
				return (SoundEvent) ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("item.armor.equip_iron"));
			}

			public Ingredient func_200898_c() {
				return Ingredient.field_193370_a;
			}

			@OnlyIn(Dist.CLIENT)
			public String func_200897_d() {
				return "platearmor2";
			}

			public float func_200901_e() {
				return 0f;
			}

			public float func_230304_f_() {
				return 0f;
			}
		};
		// The subclass makes every slot and layer type draw the same texture, and the start test
		// checks that the name comes out as relda:platearmor2_helmet.
		elements.items.add(() -> new ArmorItem(armormaterial, EquipmentSlotType.HEAD, new Item.Properties().func_200916_a(ArmorItemGroup.tab)) {
			@Override
			public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlotType slot, String type) {
				return "relda:textures/entities/platearmor2.png";
			}
		}.setRegistryName("platearmor2_helmet"));
	}
}
