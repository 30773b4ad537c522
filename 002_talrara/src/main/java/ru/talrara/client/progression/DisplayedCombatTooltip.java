/*
 * Rewrites and extends item tooltips on the client using the hero level from ClientPassiveState.
 * onTooltip first replaces flat armour and armour toughness modifier lines with their
 * displayed-scale value. It then adds a melee damage line when the item has main-hand attack
 * damage modifiers, and a ranged line for bows and crossbows, both passed through
 * DisplayedCombatNumbers.damage. A closing note is added only when at least one armour line was
 * converted.
 */
package ru.talrara.client.progression;

import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.List;

import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.enchantment.Enchantments;
import net.minecraft.entity.CreatureAttribute;
import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.item.BowItem;
import net.minecraft.item.CrossbowItem;
import net.minecraft.item.Item;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

import ru.talrara.itembalance.GlobalItemBalanceRuntime;
import ru.talrara.itembalance.RangedWeaponBalanceRules;

/**
 * Converts absolute armour modifier lines to the displayed scale and appends
 * RPG damage lines for melee and ranged weapons using the player's hero level.
 */
public final class DisplayedCombatTooltip {

    /**
     * Only lines with these two modifier keys are converted; lines using any other key pass
     * through unchanged.
     */
    private static final String MODIFIER_PLUS = "attribute.modifier.plus.0";
    private static final String MODIFIER_EQUALS = "attribute.modifier.equals.0";
    private static final String ARMOR = "attribute.name.generic.armor";
    private static final String ARMOR_TOUGHNESS = "attribute.name.generic.armor_toughness";

    private DisplayedCombatTooltip() {}

    /**
     * Lowest priority makes this run after higher-priority tooltip handlers, so it also sees and
     * converts lines they added.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTooltip(ItemTooltipEvent event) {
        List<ITextComponent> lines = event.getToolTip();
        // Before the first server reply, the snapshot's level is 1, so damage uses the level-1
        // multiplier until then.
        int heroLevel = ClientPassiveState.get().level;
        // Armour conversion runs before anything is appended, and the appended lines are plain
        // string components, which the conversion skips anyway.
        boolean convertedArmor = convertArmorLines(lines);
        Double weaponDamage = mainHandDamage(event);
        if (weaponDamage != null) {
            appendWeaponDamage(lines, weaponDamage, heroLevel);
        }
        Double rangedDamage = fullyDrawnProjectileDamage(event);
        if (rangedDamage != null) {
            long displayedDamage = DisplayedCombatNumbers.damage(rangedDamage, heroLevel);
            lines.add(new StringTextComponent(
                    "RPG-\u0443\u0440\u043e\u043d \u0441\u0442\u0440\u0435\u043b\u044b \u043f\u0440\u0438 \u043f\u043e\u043b\u043d\u043e\u043c \u043d\u0430\u0442\u044f\u0436\u0435\u043d\u0438\u0438: ~"
                            + displayedDamage)
                    .func_240701_a_(new TextFormatting[]{
                            TextFormatting.DARK_GREEN, TextFormatting.BOLD}));
        }
        if (convertedArmor) {
            lines.add(new StringTextComponent(
                    "\u0411\u0440\u043e\u043d\u044f \u0443\u043a\u0430\u0437\u0430\u043d\u0430 \u0432 \u0435\u0434\u0438\u043d\u043e\u0439 \u0448\u043a\u0430\u043b\u0435 RPG")
                    .func_240699_a_(TextFormatting.DARK_GRAY));
        }
    }

    /**
     * Example: 7.0 attack damage at a hero level whose multiplier is 1.5 becomes 10.5 before
     * HeroLevelPower.displayed maps it to the whole number shown; non-finite or non-positive
     * damage shows 0.
     */
    static void appendWeaponDamage(List<ITextComponent> lines, double actualAttackDamage, int heroLevel) {
        long displayedDamage = DisplayedCombatNumbers.damage(actualAttackDamage, heroLevel);
        String text = "RPG-\u0443\u0440\u043e\u043d: " + displayedDamage;
        lines.add(new StringTextComponent(text).func_240701_a_(
                new TextFormatting[]{TextFormatting.DARK_GREEN, TextFormatting.BOLD}));
    }

    /**
     * Velocity depends on the item's registry id and on whether it is a crossbow; base damage
     * comes from GlobalItemBalanceRuntime, and the Power level comes from the same stack.
     */
    private static Double fullyDrawnProjectileDamage(ItemTooltipEvent event) {
        boolean crossbow;
        Item item = event.getItemStack().func_77973_b();
        if (item instanceof BowItem) {
            crossbow = false;
        } else if (item instanceof CrossbowItem) {
            crossbow = true;
        } else {
            return null;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        double velocity = RangedWeaponBalanceRules.projectileVelocity(id, crossbow);
        double baseDamage = GlobalItemBalanceRuntime.effectiveProjectileBaseDamage(event.getItemStack());
        int powerLevel = EnchantmentHelper.func_77506_a(Enchantments.field_185309_u, event.getItemStack());
        return RangedWeaponBalanceRules.fullSpeedDamage(baseDamage, velocity, powerLevel);
    }

    /**
     * Applies only the stack's own main-hand attack damage modifiers, on top of the player's
     * attack damage attribute value, or on 1.0 when the event has no player: a +6 addition on 1.0
     * gives 7.0 before the enchantment bonus.
     */
    private static Double mainHandDamage(ItemTooltipEvent event) {
        Multimap<Attribute, AttributeModifier> modifiers =
                event.getItemStack().func_111283_C(EquipmentSlotType.MAINHAND);
        Collection<AttributeModifier> damage = modifiers.get(Attributes.field_233823_f_);
        // No attack damage modifier means no melee line, so armour and ordinary items get none.
        if (damage == null || damage.isEmpty()) return null;
        double base = event.getPlayer() == null ? 1.0
                : event.getPlayer().func_233638_c_(Attributes.field_233823_f_);
        double attackDamage = DisplayedCombatNumbers.applyAttributeModifiers(base, damage);
        // Enchantment damage bonus against a target with no special creature attribute.
        attackDamage += EnchantmentHelper.func_152377_a(
                event.getItemStack(), CreatureAttribute.field_223222_a_);
        return Double.isFinite(attackDamage) && attackDamage > 0.0 ? attackDamage : null;
    }

    /**
     * Lines are replaced at the same index, so tooltip order is kept; a line whose amount can't be
     * read stays as it is.
     */
    private static boolean convertArmorLines(List<ITextComponent> lines) {
        boolean converted = false;
        for (int index = 0; index < lines.size(); index++) {
            ITextComponent line = lines.get(index);
            if (!(line instanceof TranslationTextComponent)) {
                continue;
            }
            TranslationTextComponent translated = (TranslationTextComponent) line;
            Object[] arguments = translated.func_150271_j();
            // The amount must be argument 0 and the attribute name argument 1; lines with fewer
            // arguments are skipped.
            if (!isAbsoluteModifier(translated.func_150268_i()) || arguments.length < 2 || !isArmor(arguments[1])) {
                continue;
            }
            Double amount = amount(arguments[0]);
            if (amount == null) {
                continue;
            }
            // Reuses the original key, so only the amount changes; the attribute name is passed
            // through unchanged.
            TranslationTextComponent replacement = new TranslationTextComponent(
                    translated.func_150268_i(),
                    DisplayedCombatNumbers.stat(amount),
                    arguments[1]);
            replacement.func_230530_a_(line.func_150256_b());
            lines.set(index, replacement);
            converted = true;
        }
        return converted;
    }

    private static boolean isAbsoluteModifier(String translationKey) {
        return MODIFIER_PLUS.equals(translationKey) || MODIFIER_EQUALS.equals(translationKey);
    }

    /**
     * Numbers are used directly; anything else is read as text, where "1 234,5" parses to 1234.5
     * and unreadable text gives null.
     */
    private static Double amount(Object argument) {
        if (argument instanceof Number) {
            return ((Number) argument).doubleValue();
        }
        String text = argument instanceof ITextComponent
                ? ((ITextComponent) argument).getString() : String.valueOf(argument);
        return DisplayedCombatNumbers.parseTooltipAmount(text);
    }

    /**
     * Plain-text names are rejected; only translation components with the armour or armour
     * toughness key count.
     */
    private static boolean isArmor(Object attributeName) {
        if (!(attributeName instanceof TranslationTextComponent)) {
            return false;
        }
        String key = ((TranslationTextComponent) attributeName).func_150268_i();
        return ARMOR.equals(key) || ARMOR_TOUGHNESS.equals(key);
    }
}
