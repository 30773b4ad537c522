/*
 * Registers one chest-slot armor item built on an anonymous armor material, and supplies a
 * hand-built client model for it. initElements adds a supplier to elements.items, so the item is
 * constructed only when that supplier is called. Forge later injects registered items into the
 * matching @ObjectHolder fields by name. When the item is worn, getArmorModel assembles a fresh
 * BipedModel from the body and arm parts of Modelplatmailgear, whose constructor builds a tree of
 * boxes rooted at head, body, left_arm and right_arm.
 */
package net.mcreator.relda.item;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.vertex.IVertexBuilder;

import java.util.function.Supplier;

import net.mcreator.relda.ReldaModElements;
import net.mcreator.relda.itemgroup.ArmorItemGroup;
import net.minecraft.client.renderer.entity.model.BipedModel;
import net.minecraft.client.renderer.entity.model.EntityModel;
import net.minecraft.client.renderer.model.ModelRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.item.ArmorItem;
import net.minecraft.item.IArmorMaterial;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.Ingredient;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ObjectHolder;

@ReldaModElements.ModElement.Tag
public class RedplateItem extends ReldaModElements.ModElement {
	/**
	 * Forge fills these static final fields by registry name after registration, so they read null
	 * until then; the chestplate name matches the registry name set in initElements.
	 */
	@ObjectHolder("relda:redplate_helmet")
	public static final Item helmet = null;
	@ObjectHolder("relda:redplate_chestplate")
	public static final Item body = null;
	@ObjectHolder("relda:redplate_leggings")
	public static final Item legs = null;
	@ObjectHolder("relda:redplate_boots")
	public static final Item boots = null;

	public RedplateItem(ReldaModElements instance) {
		super(instance, 224);
	}

	@Override
	public void initElements() {
		// One material instance is shared by every item the supplier below creates, since the
		// lambda captures this local.
		IArmorMaterial armormaterial = new IArmorMaterial() {
			public int func_200896_a(EquipmentSlotType slot) {
				// Looks up a per-slot base from a four-entry array by the slot's index and
				// multiplies it by 15, so index 2 gives 16 * 15 = 240; an index outside 0 to 3
				// throws ArrayIndexOutOfBoundsException.
				return new int[]{13, 15, 16, 11}[slot.func_188454_b()] * 15;
			}

			public int func_200902_b(EquipmentSlotType slot) {
				// Uses the same indexing as the method above but without scaling, so index 2
				// yields 8.
				return new int[]{6, 6, 8, 5}[slot.func_188454_b()];
			}

			public int func_200900_a() {
				return 9;
			}

			public SoundEvent func_200899_b() {
				// A ResourceLocation built from a string with no colon resolves to the minecraft
				// namespace; the cast only narrows the registry's return type.
				return (SoundEvent) ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("item.armor.equip_iron"));
			}

			public Ingredient func_200898_c() {
				return Ingredient.field_193370_a;
			}

			@OnlyIn(Dist.CLIENT)
			public String func_200897_d() {
				return "redplate";
			}

			public float func_200901_e() {
				return 2f;
			}

			public float func_230304_f_() {
				return 0.0f;
			}
		};
		// Each call of the supplier creates a new anonymous ArmorItem subclass for the chest slot
		// and names it before returning it.
		elements.items.add(() -> new ArmorItem(armormaterial, EquipmentSlotType.CHEST, new Item.Properties().func_200916_a(ArmorItemGroup.tab)) {
			@OnlyIn(Dist.CLIENT)
			@Override
			public BipedModel getArmorModel(LivingEntity living, ItemStack stack, EquipmentSlotType slot, BipedModel defaultModel) {
				// A new model is built on every call, so nothing set on it carries over between
				// wearers or frames.
				BipedModel armorModel = new BipedModel(1);
				// Each of the three parts comes from its own Modelplatmailgear instance; body,
				// left_arm and right_arm are private, but are readable here because that class is
				// nested in this one. The model's head part is never taken.
				armorModel.field_78115_e = new Modelplatmailgear().body;
				armorModel.field_178724_i = new Modelplatmailgear().left_arm;
				armorModel.field_178723_h = new Modelplatmailgear().right_arm;
				// These three assignments copy per-call values from living and defaultModel onto
				// the new model; they must run on every call because the model is rebuilt each
				// time.
				armorModel.field_228270_o_ = living.func_225608_bj_();
				armorModel.field_217113_d = defaultModel.field_217113_d;
				armorModel.field_217114_e = living.func_70631_g_();
				return armorModel;
			}

			@Override
			public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlotType slot, String type) {
				// The same texture path is returned regardless of stack, entity, slot or type, so
				// every layer of this armor draws from one image.
				return "relda:textures/entities/lannisterknight.png";
			}
		}.setRegistryName("redplate_chestplate"));
	}

	/**
	 * Builds its whole part tree once in the constructor and never changes it afterwards;
	 * rendering draws only the four root parts.
	 */
	public static class Modelplatmailgear extends EntityModel<Entity> {
		/**
		 * Only head, body, left_arm and right_arm are drawn directly; every cube_r part and
		 * body_r1 exists only as a child attached to one of them.
		 */
		private final ModelRenderer head;
		private final ModelRenderer cube_r1;
		private final ModelRenderer cube_r2;
		private final ModelRenderer cube_r3;
		private final ModelRenderer cube_r4;
		private final ModelRenderer body;
		private final ModelRenderer body_r1;
		private final ModelRenderer left_arm;
		private final ModelRenderer cube_r5;
		private final ModelRenderer cube_r6;
		private final ModelRenderer cube_r7;
		private final ModelRenderer cube_r8;
		private final ModelRenderer cube_r9;
		private final ModelRenderer right_arm;
		private final ModelRenderer cube_r10;
		private final ModelRenderer cube_r11;
		private final ModelRenderer cube_r12;
		private final ModelRenderer cube_r13;
		private final ModelRenderer cube_r14;

		public Modelplatmailgear() {
			// Both values are set before any ModelRenderer(this) is created, so every part is
			// built after they are in place.
			field_78090_t = 128;
			field_78089_u = 128;
			head = new ModelRenderer(this);
			head.func_78793_a(0.0F, 0.0F, 0.0F);
			head.func_78784_a(92, 110).func_228303_a_(-4.5F, -8.5F, -4.5F, 9.0F, 9.0F, 9.0F, 0.0F, false);
			head.func_78784_a(6, 111).func_228303_a_(-1.5F, -9.0F, -5.0F, 3.0F, 7.0F, 10.0F, 0.0F, false);
			// Each child follows the same order: create it, set its pivot relative to the parent,
			// attach it to the parent, rotate it with setRotationAngle, then add its box.
			cube_r1 = new ModelRenderer(this);
			cube_r1.func_78793_a(4.0F, -4.0F, -4.5F);
			head.func_78792_a(cube_r1);
			setRotationAngle(cube_r1, -0.7273F, -0.6898F, 0.1253F);
			cube_r1.func_78784_a(44, 123).func_228303_a_(-5.9001F, -4.8254F, -0.5585F, 6.0F, 5.0F, 0.0F, 0.0F, false);
			cube_r2 = new ModelRenderer(this);
			cube_r2.func_78793_a(-4.0F, -4.0F, -4.5F);
			head.func_78792_a(cube_r2);
			setRotationAngle(cube_r2, -0.8146F, 0.6898F, -0.1253F);
			cube_r2.func_78784_a(56, 123).func_228303_a_(-0.0999F, -4.7914F, -0.6308F, 6.0F, 5.0F, 0.0F, 0.0F, false);
			cube_r3 = new ModelRenderer(this);
			cube_r3.func_78793_a(4.0F, -1.5F, -3.5F);
			head.func_78792_a(cube_r3);
			setRotationAngle(cube_r3, 0.6771F, -0.6516F, -0.0668F);
			cube_r3.func_78784_a(80, 122).func_228303_a_(-6.1516F, -3.1245F, 0.3451F, 6.0F, 6.0F, 0.0F, 0.0F, false);
			cube_r4 = new ModelRenderer(this);
			cube_r4.func_78793_a(-4.0F, -1.5F, -3.5F);
			head.func_78792_a(cube_r4);
			setRotationAngle(cube_r4, 0.6771F, 0.6516F, 0.0668F);
			cube_r4.func_78784_a(68, 122).func_228303_a_(0.1516F, -3.1245F, 0.3451F, 6.0F, 6.0F, 0.0F, 0.0F, false);
			// Three boxes stacked on the body root, with one tilted child plate attached at its
			// front.
			body = new ModelRenderer(this);
			body.func_78793_a(0.0F, 0.0F, 0.0F);
			body.func_78784_a(0, 0).func_228303_a_(-4.5F, -0.5F, -3.0F, 9.0F, 8.0F, 6.0F, 0.0F, false);
			body.func_78784_a(0, 14).func_228303_a_(-4.5F, 9.5F, -3.0F, 9.0F, 6.0F, 6.0F, 0.0F, false);
			body.func_78784_a(30, 0).func_228303_a_(-4.5F, 7.0F, -3.0F, 9.0F, 3.0F, 6.0F, -0.2F, false);
			body_r1 = new ModelRenderer(this);
			body_r1.func_78793_a(0.0F, 3.5F, -3.0F);
			body.func_78792_a(body_r1);
			setRotationAngle(body_r1, 0.1309F, 0.0F, 0.0F);
			body_r1.func_78784_a(0, 48).func_228303_a_(-3.5F, -3.5F, -0.5F, 7.0F, 7.0F, 1.0F, 0.0F, false);
			// The left arm root is pivoted 5 units to one side and the right arm root 5 units to
			// the other, each carrying its own set of rotated children.
			left_arm = new ModelRenderer(this);
			left_arm.func_78793_a(5.0F, 2.0F, 0.0F);
			left_arm.func_78784_a(34, 39).func_228303_a_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, 0.2F, false);
			left_arm.func_78784_a(0, 40).func_228303_a_(0.5F, 7.0F, -2.5F, 3.0F, 3.0F, 5.0F, 0.0F, false);
			cube_r5 = new ModelRenderer(this);
			cube_r5.func_78793_a(3.0F, -3.0F, 0.0F);
			left_arm.func_78792_a(cube_r5);
			setRotationAngle(cube_r5, 0.0F, 0.0F, -0.1309F);
			cube_r5.func_78784_a(39, 18).func_228303_a_(-0.5F, 0.0F, -2.5F, 1.0F, 4.0F, 5.0F, 0.0F, false);
			cube_r6 = new ModelRenderer(this);
			cube_r6.func_78793_a(2.0F, 6.0F, 0.0F);
			left_arm.func_78792_a(cube_r6);
			setRotationAngle(cube_r6, 0.0F, 0.0F, 0.3927F);
			cube_r6.func_78784_a(60, 8).func_228303_a_(-1.0F, -2.0F, -2.4F, 3.0F, 3.0F, 5.0F, 0.0F, false);
			cube_r7 = new ModelRenderer(this);
			cube_r7.func_78793_a(0.2287F, -0.0261F, -2.7294F);
			left_arm.func_78792_a(cube_r7);
			setRotationAngle(cube_r7, 0.0253F, -0.2309F, 0.8245F);
			cube_r7.func_78784_a(0, 3).func_228303_a_(-1.5F, -1.5F, -0.5F, 3.0F, 3.0F, 0.0F, 0.0F, false);
			cube_r8 = new ModelRenderer(this);
			cube_r8.func_78793_a(-1.0F, -3.5F, 0.5F);
			left_arm.func_78792_a(cube_r8);
			setRotationAngle(cube_r8, 0.3717F, 0.5313F, 0.4849F);
			cube_r8.func_78784_a(0, 26).func_228303_a_(2.5F, -4.5F, -5.0F, 1.0F, 6.0F, 8.0F, 0.0F, false);
			cube_r9 = new ModelRenderer(this);
			cube_r9.func_78793_a(3.5F, -3.5F, 0.0F);
			left_arm.func_78792_a(cube_r9);
			setRotationAngle(cube_r9, 0.0F, 0.0F, 0.0873F);
			cube_r9.func_78784_a(34, 9).func_228303_a_(-5.0F, 0.0F, -3.0F, 5.0F, 3.0F, 6.0F, 0.0F, false);
			right_arm = new ModelRenderer(this);
			right_arm.func_78793_a(-5.0F, 2.0F, 0.0F);
			right_arm.func_78784_a(18, 39).func_228303_a_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, 0.2F, false);
			cube_r10 = new ModelRenderer(this);
			cube_r10.func_78793_a(-3.7563F, -1.0681F, 0.0F);
			right_arm.func_78792_a(cube_r10);
			setRotationAngle(cube_r10, 0.0F, 0.0F, -3.0107F);
			cube_r10.func_78784_a(39, 18).func_228303_a_(-1.2437F, -2.9319F, -2.5F, 1.0F, 4.0F, 5.0F, 0.0F, false);
			cube_r11 = new ModelRenderer(this);
			cube_r11.func_78793_a(-3.4068F, 5.7771F, 0.0062F);
			right_arm.func_78792_a(cube_r11);
			setRotationAngle(cube_r11, 3.1416F, 0.0F, 2.7489F);
			cube_r11.func_78784_a(60, 0).func_228303_a_(-2.5932F, -1.2771F, -2.5F, 3.0F, 3.0F, 5.0F, 0.0F, false);
			cube_r12 = new ModelRenderer(this);
			cube_r12.func_78793_a(-1.2557F, -0.615F, -3.227F);
			right_arm.func_78792_a(cube_r12);
			setRotationAngle(cube_r12, -2.8616F, -0.1031F, 0.5445F);
			cube_r12.func_78784_a(0, 0).func_228303_a_(-0.2443F, -0.885F, 0.0F, 3.0F, 3.0F, 0.0F, 0.0F, false);
			cube_r13 = new ModelRenderer(this);
			// cube_r13 gets no setRotationAngle call, so it keeps the initial angles of a new
			// ModelRenderer.
			cube_r13.func_78793_a(-3.0F, 8.5F, 0.0F);
			right_arm.func_78792_a(cube_r13);
			cube_r13.func_78784_a(0, 40).func_228303_a_(-0.5F, -1.5F, -2.5F, 3.0F, 3.0F, 5.0F, 0.0F, false);
			cube_r14 = new ModelRenderer(this);
			cube_r14.func_78793_a(-1.2736F, -2.299F, 0.0F);
			right_arm.func_78792_a(cube_r14);
			setRotationAngle(cube_r14, 0.0F, 0.0F, 3.0543F);
			cube_r14.func_78784_a(34, 9).func_228303_a_(-2.7264F, -2.201F, -3.0F, 5.0F, 3.0F, 6.0F, 0.0F, false);
		}

		/**
		 * Left empty, so every part keeps the angles set in the constructor whatever the entity
		 * passed in.
		 */
		@Override
		public void func_225597_a_(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
			
		}

		@Override
		public void func_225598_a_(MatrixStack matrixStack, IVertexBuilder buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
			// Children are not rendered here by name; they are reached through the roots they were
			// attached to in the constructor.
			head.func_228309_a_(matrixStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
			body.func_228309_a_(matrixStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
			left_arm.func_228309_a_(matrixStack, buffer, packedLight, packedOverlay, red, green,blue, alpha);
			right_arm.func_228309_a_(matrixStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
		}

		/**
		 * Stores the three given angles on the part; the constructor uses it for each rotated
		 * child.
		 */
		public void setRotationAngle(ModelRenderer modelRenderer, float x, float y, float z) {
			modelRenderer.field_78795_f = x;
			modelRenderer.field_78796_g = y;
			modelRenderer.field_78808_h = z;
		}
	}
}
