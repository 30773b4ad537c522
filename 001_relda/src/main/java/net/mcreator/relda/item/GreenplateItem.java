/*
 * Registers a chest-slot armor item whose stats come from an anonymous IArmorMaterial, and gives
 * it a custom 3D model. initElements builds the material first, then queues a supplier that
 * creates the ArmorItem named greenplate_chestplate. On the client, getArmorModel builds a
 * BipedModel, takes its body and arm parts from fresh Modelplatmailgear instances, and copies the
 * wearer's crouch, sit and child flags onto it. Modelplatmailgear builds all its boxes once in its
 * constructor, hangs rotated sub-pieces under four roots, and renders only those roots.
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
public class GreenplateItem extends ReldaModElements.ModElement {
	/**
	 * Forge fills each holder with the item registered under that name once registration runs. The
	 * null initializer only gives the final field a value that the compiler cannot inline.
	 */
	@ObjectHolder("relda:greenplate_helmet")
	public static final Item helmet = null;
	@ObjectHolder("relda:greenplate_chestplate")
	public static final Item body = null;
	@ObjectHolder("relda:greenplate_leggings")
	public static final Item legs = null;
	@ObjectHolder("relda:greenplate_boots")
	public static final Item boots = null;
	public GreenplateItem(ReldaModElements instance) {
		super(instance, 222);
	}

	@Override
	public void initElements() {
		// The anonymous material implements the IArmorMaterial methods in interface order:
		// durability, damage reduction, enchantability, equip sound, repair ingredient, name,
		// toughness and knockback resistance.
		IArmorMaterial armormaterial = new IArmorMaterial() {
			public int func_200896_a(EquipmentSlotType slot) {
				// The array is indexed by the armor slot index, which runs feet 0, legs 1, chest
				// 2, head 3. For the chest slot this gives 16 * 15 = 240 durability.
				return new int[]{13, 15, 16, 11}[slot.func_188454_b()] * 15;
			}

			public int func_200902_b(EquipmentSlotType slot) {
				// Same slot indexing as durability, so the chestplate registered below gets 8
				// armor points.
				return new int[]{6, 6, 8, 5}[slot.func_188454_b()];
			}

			public int func_200900_a() {
				return 9;
			}

			public SoundEvent func_200899_b() {
				// The sound is looked up in the Forge registry at call time instead of being
				// cached.
				return (SoundEvent) ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("item.armor.equip_iron"));
			}

			public Ingredient func_200898_c() {
				// The empty ingredient means no item matches as repair material.
				return Ingredient.field_193370_a;
			}

			@OnlyIn(Dist.CLIENT)
			public String func_200897_d() {
				return "greenplate";
			}

			public float func_200901_e() {
				return 2;
			}

			// Zero knockback resistance.
			public float func_230304_f_() {
				return 0;
			}
		};
		// A supplier is added rather than an item, so the ArmorItem and its anonymous subclass are
		// built only when the supplier is called.
		elements.items.add(() -> new ArmorItem(armormaterial, EquipmentSlotType.CHEST, new Item.Properties().func_200916_a(ArmorItemGroup.tab)) {
			@OnlyIn(Dist.CLIENT)
			public BipedModel getArmorModel(LivingEntity living, ItemStack stack, EquipmentSlotType slot, BipedModel defaultModel) {
				// The model size argument of 1 inflates the default biped boxes. Those boxes are
				// drawn only for parts that are not replaced below.
				BipedModel armorModel = new BipedModel(1);
				// Each assignment constructs a new Modelplatmailgear, so one call builds three
				// full models and keeps one part from each. The private fields are reachable
				// because the model class is nested in this class.
				armorModel.field_78115_e = new Modelplatmailgear().body;
				armorModel.field_178724_i = new Modelplatmailgear().left_arm;
				armorModel.field_178723_h = new Modelplatmailgear().right_arm;
				// Copying crouch, sitting and child state makes the borrowed parts take the same
				// pose and scale as the wearer.
				armorModel.field_228270_o_ = living.func_225608_bj_();
				armorModel.field_217113_d = defaultModel.field_217113_d;
				armorModel.field_217114_e = living.func_70631_g_();
				return armorModel;
			}

			public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlotType slot, String type) {
				// The same texture path is returned for every slot and layer type, so the type
				// argument is ignored.
				return "relda:textures/entities/battaninplate.png";
			}
		}.setRegistryName("greenplate_chestplate"));
	}

	/**
	 * The sizes in func_228303_a_ are model pixels, and each child's rotation point is relative to
	 * its parent. The extra float stretches or shrinks the box on every side.
	 */
	public static class Modelplatmailgear extends EntityModel<Entity> {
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
			// The texture is 128 by 128, so every texture offset below must fit inside it.
			field_78090_t = 128;
			field_78089_u = 128;
			head = new ModelRenderer(this);
			head.func_78793_a(0.0F, 0.0F, 0.0F);
			// Two overlapping head boxes: a 9x9x9 shell and a 3x7x10 strip along the middle.
			head.func_78784_a(92, 110).func_228303_a_(-4.5F, -8.5F, -4.5F, 9.0F, 9.0F, 9.0F, 0.0F, false);
			head.func_78784_a(6, 111).func_228303_a_(-1.5F, -9.0F, -5.0F, 3.0F, 7.0F, 10.0F, 0.0F, false);
			cube_r1 = new ModelRenderer(this);
			cube_r1.func_78793_a(4.0F, -4.0F, -4.5F);
			head.func_78792_a(cube_r1);
			setRotationAngle(cube_r1, -0.7273F, -0.6898F, 0.1253F);
			// A zero depth makes this a flat 6x5 plane rather than a solid box. cube_r2 to cube_r4
			// use the same form, angled to either side of the head.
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
			body = new ModelRenderer(this);
			body.func_78793_a(0.0F, 0.0F, 0.0F);
			body.func_78784_a(0, 0).func_228303_a_(-4.5F, -0.5F, -3.0F, 9.0F, 8.0F, 6.0F, 0.0F, false);
			body.func_78784_a(0, 14).func_228303_a_(-4.5F, 9.5F, -3.0F, 9.0F, 6.0F, 6.0F, 0.0F, false);
			// The -0.2 inflation draws this 9x3x6 box as 8.6x2.6x5.6. It overlaps the boxes above
			// and below it, which end at y 7.5 and start at y 9.5.
			body.func_78784_a(30, 0).func_228303_a_(-4.5F, 7.0F, -3.0F, 9.0F, 3.0F, 6.0F, -0.2F, false);
			body_r1 = new ModelRenderer(this);
			body_r1.func_78793_a(0.0F, 3.5F, -3.0F);
			body.func_78792_a(body_r1);
			// Angles are in radians, so 0.1309 tilts this front plate about 7.5 degrees about X.
			setRotationAngle(body_r1, 0.1309F, 0.0F, 0.0F);
			body_r1.func_78784_a(0, 48).func_228303_a_(-3.5F, -3.5F, -0.5F, 7.0F, 7.0F, 1.0F, 0.0F, false);
			left_arm = new ModelRenderer(this);
			left_arm.func_78793_a(5.0F, 2.0F, 0.0F);
			// The 0.2 inflation draws this arm box 0.2 larger on each side, as 4.4x12.4x4.4.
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
			// The right arm's pieces repeat the left arm's texture regions and sizes. For example,
			// cube_r10 matches cube_r5 at (39,18) and cube_r14 matches cube_r9 at (34,9), but they
			// use different pivots and angles instead of mirroring.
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
			// 3.1416 is about pi, which turns this piece half a turn about X before the Z tilt.
			setRotationAngle(cube_r11, 3.1416F, 0.0F, 2.7489F);
			cube_r11.func_78784_a(60, 0).func_228303_a_(-2.5932F, -1.2771F, -2.5F, 3.0F, 3.0F, 5.0F, 0.0F, false);
			cube_r12 = new ModelRenderer(this);
			cube_r12.func_78793_a(-1.2557F, -0.615F, -3.227F);
			right_arm.func_78792_a(cube_r12);
			setRotationAngle(cube_r12, -2.8616F, -0.1031F, 0.5445F);
			cube_r12.func_78784_a(0, 0).func_228303_a_(-0.2443F, -0.885F, 0.0F, 3.0F, 3.0F, 0.0F, 0.0F, false);
			cube_r13 = new ModelRenderer(this);
			cube_r13.func_78793_a(-3.0F, 8.5F, 0.0F);
			right_arm.func_78792_a(cube_r13);
			// cube_r13 gets no setRotationAngle call, so it keeps zero rotation and only its pivot
			// offset applies.
			cube_r13.func_78784_a(0, 40).func_228303_a_(-0.5F, -1.5F, -2.5F, 3.0F, 3.0F, 5.0F, 0.0F, false);
			cube_r14 = new ModelRenderer(this);
			cube_r14.func_78793_a(-1.2736F, -2.299F, 0.0F);
			right_arm.func_78792_a(cube_r14);
			setRotationAngle(cube_r14, 0.0F, 0.0F, 3.0543F);
			cube_r14.func_78784_a(34, 9).func_228303_a_(-2.7264F, -2.201F, -3.0F, 5.0F, 3.0F, 6.0F, 0.0F, false);
		}
		/**
		 * Left empty, so when this model is animated on its own its parts keep the angles set in
		 * the constructor.
		 */
		@Override
		public void func_225597_a_(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks,float netHeadYaw, float headPitch) {
		}
		@Override
		public void func_225598_a_(MatrixStack matrixStack, IVertexBuilder buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
			// Only the four roots are rendered. Each cube_r and body_r child is drawn through its
			// parent with the parent's transform, so a piece that is not attached with
			// func_78792_a would never appear.
			head.func_228309_a_(matrixStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
			body.func_228309_a_(matrixStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
			left_arm.func_228309_a_(matrixStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
			right_arm.func_228309_a_(matrixStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
		}
		/**
		 * Sets the part's X, Y and Z rotation in radians. A later call overwrites all three values
		 * instead of adding to them.
		 */
		public void setRotationAngle(ModelRenderer modelRenderer, float x, float y, float z) {
			modelRenderer.field_78795_f = x;
			modelRenderer.field_78796_g = y;
			modelRenderer.field_78808_h = z;
		}
	}
}
