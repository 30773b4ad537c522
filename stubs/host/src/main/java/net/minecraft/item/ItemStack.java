// Stand-in for Minecraft's ItemStack: an item, a count and an optional tag, stored in NBT the way
// the game stores it ("id", "Count", "tag").
package net.minecraft.item;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.google.common.collect.Multimap;

import net.minecraft.block.BlockState;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.IItemProvider;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.ToolType;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack field_190927_a = new ItemStack((IItemProvider) null);

    private final Item item;
    private int count;
    private CompoundNBT tag;

    public ItemStack(IItemProvider item) {
        this(item, 1);
    }

    public ItemStack(IItemProvider item, int count) {
        this.item = item == null ? null : item.func_199767_j();
        this.count = count;
    }

    /** read: an unknown id or a broken tag gives the empty stack. */
    public static ItemStack func_199557_a(CompoundNBT nbt) {
        try {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(nbt.func_74779_i("id")));
            ItemStack stack = new ItemStack(item, nbt.func_74771_c("Count"));
            if (nbt.func_150297_b("tag", 10)) stack.tag = nbt.func_74775_l("tag").func_74737_b();
            return stack;
        } catch (RuntimeException e) {
            return field_190927_a;
        }
    }

    /** write: the stack's id, count and tag into the given compound. */
    public CompoundNBT func_77955_b(CompoundNBT nbt) {
        ResourceLocation id = func_77973_b().getRegistryName();
        nbt.func_74778_a("id", id == null ? "minecraft:air" : id.toString());
        nbt.func_74774_a("Count", (byte) count);
        if (tag != null) nbt.func_218657_a("tag", tag.func_74737_b());
        return nbt;
    }

    public boolean func_190926_b() {
        return this == field_190927_a || item == null || item == Items.field_190931_a || count <= 0;
    }

    public Item func_77973_b() {
        return func_190926_b() ? Items.field_190931_a : item;
    }

    public int func_190916_E() {
        return func_190926_b() ? 0 : count;
    }

    public void func_190920_e(int count) {
        this.count = count;
    }

    public void func_190917_f(int amount) {
        func_190920_e(count + amount);
    }

    public void func_190918_g(int amount) {
        func_190917_f(-amount);
    }

    public ItemStack func_77946_l() {
        if (func_190926_b()) return field_190927_a;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.func_74737_b();
        return copy;
    }

    @Nullable
    public CompoundNBT func_77978_p() {
        return tag;
    }

    public void func_77982_d(@Nullable CompoundNBT tag) {
        this.tag = tag;
    }

    public CompoundNBT func_196082_o() {
        if (tag == null) tag = new CompoundNBT();
        return tag;
    }

    public boolean func_77942_o() {
        return !func_190926_b() && tag != null && !tag.func_150296_c().isEmpty();
    }

    public CompoundNBT func_190925_c(String key) {
        if (tag == null || !tag.func_150297_b(key, 10)) {
            func_196082_o().func_218657_a(key, new CompoundNBT());
        }
        return tag.func_74775_l(key);
    }

    @Nullable
    public CompoundNBT func_179543_a(String key) {
        return tag != null && tag.func_150297_b(key, 10) ? tag.func_74775_l(key) : null;
    }

    public void func_196083_e(String key) {
        if (tag != null) tag.func_82580_o(key);
    }

    public int func_77952_i() {
        return tag == null ? 0 : tag.func_74762_e("Damage");
    }

    public void func_196085_b(int damage) {
        func_196082_o().func_74768_a("Damage", Math.max(0, damage));
    }

    public int func_77958_k() {
        return func_77973_b().getMaxDamage(this);
    }

    public boolean func_77984_f() {
        return !func_190926_b() && func_77958_k() > 0 && (tag == null || !tag.func_74767_n("Unbreakable"));
    }

    public boolean func_77951_h() {
        return func_77984_f() && func_77952_i() > 0;
    }

    public int func_77976_d() {
        return func_77973_b().getItemStackLimit(this);
    }

    public boolean func_77985_e() {
        return func_77976_d() > 1 && !func_77951_h();
    }

    public String func_77977_a() {
        return func_77973_b().func_77667_c(this);
    }

    /** The custom name from display.Name when set, else the item's translated name. */
    public ITextComponent func_200301_q() {
        CompoundNBT display = func_179543_a("display");
        if (display != null && display.func_150297_b("Name", 8)) {
            try {
                IFormattableTextComponent name = ITextComponent.Serializer.func_240643_a_(display.func_74779_i("Name"));
                if (name != null) return name;
            } catch (RuntimeException e) {
                display.func_82580_o("Name");
            }
        }
        return func_77973_b().func_200295_i(this);
    }

    public ItemStack func_200302_a(@Nullable ITextComponent name) {
        if (name == null) {
            CompoundNBT display = func_179543_a("display");
            if (display != null) display.func_82580_o("Name");
        } else {
            func_190925_c("display").func_74778_a("Name", ITextComponent.Serializer.func_150696_a(name));
        }
        return this;
    }

    public boolean func_82837_s() {
        CompoundNBT display = func_179543_a("display");
        return display != null && display.func_150297_b("Name", 8);
    }

    public Rarity func_77953_t() {
        return func_77973_b().func_77613_e(this);
    }

    public boolean func_77948_v() {
        return tag != null && tag.func_150297_b("Enchantments", 9) && !tag.func_150295_c("Enchantments", 10).isEmpty();
    }

    public boolean func_77962_s() {
        return func_77973_b().func_77636_d(this);
    }

    /** The item's modifiers in the slot, as Forge's ItemAttributeModifierEvent leaves them. */
    public Multimap<Attribute, AttributeModifier> func_111283_C(EquipmentSlotType slot) {
        // A stack's own AttributeModifiers list in its tag is ignored in this stub, unlike the
        // game, where that list replaces the item's modifiers before the event is posted.
        ItemAttributeModifierEvent event = new ItemAttributeModifierEvent(this, slot, func_77973_b().getAttributeModifiers(slot, this));
        MinecraftForge.EVENT_BUS.post(event);
        return event.getModifiers();
    }

    /**
     * getTooltip: the name, then for each equipment slot with attribute modifiers the slot's heading
     * and a line for each modifier that adds (its amount, as a percentage for the multiplying
     * operations, and the attribute's name; a weapon's own attack modifiers as the total with the
     * player's base); then Forge's tooltip event, whose listeners may change the lines.
     */
    public List<ITextComponent> func_82840_a(@Nullable PlayerEntity player, ITooltipFlag flag) {
        // This stub's tooltip leaves out the rarity colour of the name, the enchantment, lore and
        // durability lines and the blank line before each slot heading, all of which the game
        // adds.
        List<ITextComponent> lines = new ArrayList<>();
        lines.add(func_200301_q());
        for (EquipmentSlotType slot : EquipmentSlotType.values()) {
            Multimap<Attribute, AttributeModifier> modifiers = func_111283_C(slot);
            if (modifiers.isEmpty()) continue;
            lines.add(new TranslationTextComponent("item.modifiers." + slot.func_188450_d()));
            for (Map.Entry<Attribute, AttributeModifier> entry : modifiers.entries()) {
                AttributeModifier modifier = entry.getValue();
                int operation = modifier.func_220375_c().ordinal();
                double amount = operation == 0 ? modifier.func_111164_d() : modifier.func_111164_d() * 100.0;
                // A weapon's own attack modifiers show the total with the player's base.
                boolean total = player != null && (modifier.func_111167_a().equals(Item.ATTACK_DAMAGE_MODIFIER)
                        || modifier.func_111167_a().equals(Item.ATTACK_SPEED_MODIFIER));
                // Only the player's base value is added in this stub, whereas the game also adds
                // the enchantments' attack damage bonus to the damage line.
                if (total) amount += player.func_233638_c_(entry.getKey());
                // Negative amounts are dropped here, where the game lists them as amounts taken
                // away.
                if (amount <= 0 && !total) continue;
                lines.add(new TranslationTextComponent("attribute.modifier." + (total ? "equals." : "plus.") + operation,
                        new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(amount),
                        new TranslationTextComponent(entry.getKey().func_233754_c_())));
            }
        }
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag));
        return lines;
    }

    /** damageItem: a damageable stack wears by the amount (not a creative player's); worn out, it
     *  breaks: the callback runs and the stack is used up. */
    public <T extends LivingEntity> void func_222118_a(int amount, T entity, Consumer<T> onBroken) {
        // Unbreaking's chance to spare wear is not rolled in this stub, unlike the game, and no
        // break statistic is awarded to a player.
        if (!func_77984_f() || entity instanceof PlayerEntity && ((PlayerEntity) entity).func_184812_l_()) return;
        func_196085_b(func_77952_i() + amount);
        if (func_77952_i() < func_77958_k()) return;
        onBroken.accept(entity);
        func_190918_g(1);
        func_196085_b(0);
    }

    /** getDestroySpeed: the item's speed on the block. */
    public float getDestroySpeed(BlockState state) {
        return func_77973_b().getDestroySpeed(this, state);
    }

    public boolean func_150998_b(BlockState state) {
        return func_77973_b().canHarvestBlock(this, state);
    }

    /** Forge: the tool types this stack counts as. */
    public Set<ToolType> getToolTypes() {
        return func_77973_b().getToolTypes(this);
    }

    public boolean func_77969_a(ItemStack other) {
        return !other.func_190926_b() && func_77973_b() == other.func_77973_b();
    }

    /** areItemsEqual: the same item, both stacks non-empty. */
    public static boolean func_179545_c(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return !a.func_190926_b() && !b.func_190926_b() && a.func_77969_a(b);
    }

    /** areItemStackTagsEqual: both empty, or the same tag (both missing counts as the same). */
    public static boolean func_77970_a(ItemStack a, ItemStack b) {
        if (a.func_190926_b() && b.func_190926_b()) return true;
        if (a.func_190926_b() || b.func_190926_b()) return false;
        return Objects.equals(a.tag, b.tag);
    }

    /** areItemStacksEqual: same item, count and tag. */
    public static boolean func_77989_b(ItemStack a, ItemStack b) {
        if (a.func_190926_b() && b.func_190926_b()) return true;
        if (a.func_190926_b() || b.func_190926_b()) return false;
        return a.count == b.count && a.func_77973_b() == b.func_77973_b() && Objects.equals(a.tag, b.tag);
    }

    @Override
    public String toString() {
        return func_190916_E() + " " + func_77973_b();
    }
}
