// Stand-in for Minecraft's Item: a registered kind of item with its properties and the hooks mods override.
package net.minecraft.item;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.tags.ITag;
import net.minecraft.util.ActionResult;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraft.util.IItemProvider;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.World;
import net.minecraftforge.common.ToolType;
import net.minecraftforge.registries.ForgeRegistryEntry;

public class Item extends ForgeRegistryEntry<Item> implements IItemProvider {
    /** The ids of a weapon's or tool's own attack modifiers, shown in its tooltip with the wielder's base added. */
    protected static final UUID ATTACK_DAMAGE_MODIFIER = UUID.nameUUIDFromBytes("weapon:attack_damage".getBytes(StandardCharsets.UTF_8));
    protected static final UUID ATTACK_SPEED_MODIFIER = UUID.nameUUIDFromBytes("weapon:attack_speed".getBytes(StandardCharsets.UTF_8));
    /** Which item places which block, filled as block items are made. */
    public static final Map<Block, Item> field_179220_a = new HashMap<>();

    protected final ItemGroup group;
    protected final int maxStackSize;
    protected final int maxDamage;
    private final Rarity rarity;
    private final Item containerItem;
    private final Food food;
    private String translationKey;

    public Item(Item.Properties properties) {
        this.group = properties.group;
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.containerItem = properties.containerItem;
        this.food = properties.food;
    }

    public static Item func_150898_a(Block block) {
        return field_179220_a.getOrDefault(block, Items.field_190931_a);
    }

    @Override
    public Item func_199767_j() {
        return this;
    }

    public ItemGroup func_77640_w() {
        return group;
    }

    public int func_77639_j() {
        return maxStackSize;
    }

    /** Forge's per-stack stack limit. */
    public int getItemStackLimit(ItemStack stack) {
        return func_77639_j();
    }

    public int func_77612_l() {
        return maxDamage;
    }

    /** Forge's per-stack maximum damage. */
    public int getMaxDamage(ItemStack stack) {
        return func_77612_l();
    }

    public boolean func_77645_m() {
        return maxDamage > 0;
    }

    @Nullable
    public Item func_77668_q() {
        return containerItem;
    }

    public boolean func_219971_r() {
        return food != null;
    }

    @Nullable
    public Food func_219967_s() {
        return food;
    }

    /** An enchanted stack is one step rarer, up to EPIC. */
    public Rarity func_77613_e(ItemStack stack) {
        if (!stack.func_77948_v()) return rarity;
        return switch (rarity) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE -> Rarity.EPIC;
            default -> rarity;
        };
    }

    /** Whether the stack shows the enchantment glint. */
    public boolean func_77636_d(ItemStack stack) {
        return stack.func_77948_v();
    }

    public boolean func_206844_a(ITag<Item> tag) {
        return tag.func_230235_a_(this);
    }

    protected String func_195935_o() {
        if (translationKey == null) {
            ResourceLocation id = getRegistryName();
            translationKey = id == null ? "item.unregistered" : "item." + id.func_110624_b() + "." + id.func_110623_a().replace('/', '.');
        }
        return translationKey;
    }

    public String func_77658_a() {
        return func_195935_o();
    }

    public String func_77667_c(ItemStack stack) {
        return func_77658_a();
    }

    public ITextComponent func_200295_i(ItemStack stack) {
        return new TranslationTextComponent(func_77667_c(stack));
    }

    /** Right click with the item: food starts being eaten when the player can eat; else nothing happens. */
    public ActionResult<ItemStack> func_77659_a(World world, PlayerEntity player, Hand hand) {
        ItemStack stack = player.func_184586_b(hand);
        if (food == null) return ActionResult.func_226250_c_(stack);
        if (!player.canEat()) return ActionResult.func_226251_d_(stack);
        player.startUsing(hand);
        return ActionResult.func_226249_b_(stack);
    }

    /** onItemUse: a right click with the item on a block, after the block's own use passed; plain items do nothing there. */
    public ActionResultType useOn(ItemStack stack, PlayerEntity player, Hand hand, BlockRayTraceResult hit) {
        return ActionResultType.PASS;
    }

    /** How many ticks a use of the item lasts: food is eaten in 32. */
    public int getUseDuration(ItemStack stack) {
        return food == null ? 0 : 32;
    }

    /** The use button let go before the use ran out, with the ticks of it left; plain items do nothing. */
    public void releaseUsing(ItemStack stack, World world, LivingEntity entity, int ticksLeft) {
    }

    /** The end of a use: food is eaten, its food and saturation go to the player, and one is taken (not in creative). */
    public ItemStack finishUsing(ItemStack stack, World world, LivingEntity entity) {
        if (food != null && entity instanceof PlayerEntity) {
            PlayerEntity player = (PlayerEntity) entity;
            player.func_71024_bL().func_75122_a(food.func_221466_a(), food.func_221469_b());
            if (!player.func_184812_l_()) stack.func_190918_g(1);
        }
        return stack;
    }

    /** A block broken with the item in the main hand; plain items don't wear. */
    public void mineBlock(ItemStack stack, BlockState state, LivingEntity entity) {
    }

    /** hitEntity: the item struck a living target in the attacker's hand; plain items do nothing. */
    public boolean func_77644_a(ItemStack stack, net.minecraft.entity.LivingEntity target, net.minecraft.entity.LivingEntity attacker) {
        return false;
    }

    /** Tooltip lines below the name; none by default. */
    public void func_77624_a(ItemStack stack, @Nullable World world, List<ITextComponent> tooltip, ITooltipFlag flag) {
    }

    /** The attribute modifiers the item gives in a slot; none by default. */
    public Multimap<Attribute, AttributeModifier> func_111205_h(EquipmentSlotType slot) {
        return ImmutableMultimap.of();
    }

    /** A weapon's or tool's main-hand modifiers: attack damage and attack speed added to the wielder's base. */
    protected static Multimap<Attribute, AttributeModifier> attackModifiers(double damage, double speed) {
        return ImmutableMultimap.of(
                Attributes.field_233823_f_, new AttributeModifier(ATTACK_DAMAGE_MODIFIER, "Weapon modifier", damage, AttributeModifier.Operation.ADDITION),
                Attributes.field_233825_h_, new AttributeModifier(ATTACK_SPEED_MODIFIER, "Weapon modifier", speed, AttributeModifier.Operation.ADDITION));
    }

    /** Forge's per-stack attribute modifiers. */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlotType slot, ItemStack stack) {
        return func_111205_h(slot);
    }

    /** Forge's tool types of a stack; plain items are no tools. */
    public Set<ToolType> getToolTypes(ItemStack stack) {
        return Collections.emptySet();
    }

    /** Forge's harvest check: a block that needs no tool drops for anything, else its harvest tool is needed. */
    public boolean canHarvestBlock(ItemStack stack, BlockState state) {
        return !state.func_235783_q_() || isToolFor(stack, state);
    }

    /** Whether the stack is a tool of the block's harvest tool. */
    protected boolean isToolFor(ItemStack stack, BlockState state) {
        ToolType tool = state.func_177230_c().getHarvestTool(state);
        return tool != null && getToolTypes(stack).contains(tool);
    }

    /** getDestroySpeed: how fast the item digs the block; a plain item as fast as a bare hand. */
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return 1.0F;
    }

    /** getIsRepairable: whether the second stack is the material that repairs the first on an anvil; none by default. */
    public boolean getIsRepairable(ItemStack toRepair, ItemStack repair) {
        return false;
    }

    /** Forge's hook for a custom armour model; null keeps the default one. */
    public <A extends net.minecraft.client.renderer.entity.model.BipedModel<?>> A getArmorModel(net.minecraft.entity.LivingEntity entity,
            ItemStack stack, EquipmentSlotType slot, A defaultModel) {
        return null;
    }

    /** Forge's hook for the armour texture; null keeps the material's. */
    public String getArmorTexture(ItemStack stack, net.minecraft.entity.Entity entity, EquipmentSlotType slot, String type) {
        return null;
    }

    @Override
    public String toString() {
        return String.valueOf(getRegistryName());
    }

    public static class Properties {
        private ItemGroup group;
        private int maxStackSize = 64;
        private int maxDamage;
        private Rarity rarity = Rarity.COMMON;
        private Item containerItem;
        private Food food;

        public Item.Properties func_200916_a(ItemGroup group) {
            this.group = group;
            return this;
        }

        public Item.Properties func_200917_a(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Item.Properties func_200918_c(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public Item.Properties func_208103_a(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Item.Properties func_200919_a(Item containerItem) {
            this.containerItem = containerItem;
            return this;
        }

        public Item.Properties func_221540_a(Food food) {
            this.food = food;
            return this;
        }
    }
}
