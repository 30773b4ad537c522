package ru.talrara.client.progression;

import java.util.Collection;

import net.minecraft.entity.ai.attributes.AttributeModifier;

import ru.talrara.progression.HeroLevelPower;

/**
 * Converts resolved Minecraft numbers into the HP/damage values shown to the
 * player in tooltips.
 */
final class DisplayedCombatNumbers {

    private DisplayedCombatNumbers() {}

    /** HP, status and Mastery value on the displayed scale. */
    static long stat(double actualValue) {
        return HeroLevelPower.displayed(actualValue);
    }

    /** Applies the hero level damage multiplier, then the displayed scale. */
    static long damage(double actualDamage, int heroLevel) {
        // NaN, infinite, zero or negative damage shows as 0 before the level multiplier is
        // applied.
        if (!Double.isFinite(actualDamage) || actualDamage <= 0.0) return 0L;
        double heroAdjusted = actualDamage
                * ru.talrara.progression.HeroLevelPower.at(heroLevel).damageMultiplier;
        return HeroLevelPower.displayed(heroAdjusted);
    }

    /** Arrow damage including the Power bonus, scaled by the projectile velocity. */
    static double projectileDamage(double arrowBaseDamage, double velocity, int powerLevel) {
        if (!Double.isFinite(arrowBaseDamage) || !Double.isFinite(velocity)
                || arrowBaseDamage <= 0.0 || velocity <= 0.0) {
            return 0.0;
        }
        double enchanted = arrowBaseDamage;
        if (powerLevel > 0) {
            // Example: base 2.0 with level 3 gives 2.0 + 1.5 + 0.5 = 4.0, and at velocity 3.0 the
            // result is 12.0. A level of 0 or below adds nothing.
            enchanted += 0.5 * Math.max(0, powerLevel) + 0.5;
        }
        return enchanted * velocity;
    }

    /**
     * Applies equipment attribute modifiers in Minecraft's order:
     * additions, then cumulative MULTIPLY_BASE, then cumulative MULTIPLY_TOTAL.
     */
    static double applyAttributeModifiers(double base, Collection<AttributeModifier> modifiers) {
        double additions = 0.0;
        double multiplyBase = 0.0;
        double multiplyTotal = 1.0;
        for (AttributeModifier modifier : modifiers) {
            switch (modifier.func_220375_c()) {
                case ADDITION:
                    additions += modifier.func_111164_d();
                    break;
                case MULTIPLY_BASE:
                    multiplyBase += modifier.func_111164_d();
                    break;
                case MULTIPLY_TOTAL:
                    // Each MULTIPLY_TOTAL compounds: two of 0.5 give 2.25, not 2.0.
                    multiplyTotal *= 1.0 + modifier.func_111164_d();
                    break;
            }
        }
        // Example: base 1, additions 6, MULTIPLY_BASE 0.5 twice and MULTIPLY_TOTAL 0.2 give 7 ×
        // 2.0 × 1.2 = 16.8.
        double afterAddition = base + additions;
        return (afterAddition + afterAddition * multiplyBase) * multiplyTotal;
    }

    /** Parses a visible tooltip amount, accepting spaces and a decimal comma. */
    static Double parseTooltipAmount(String text) {
        if (text == null) return null;
        // "1 234,5" becomes 1234.5, but "1,234.5" becomes "1.234.5" and returns null. Infinity and
        // NaN also return null.
        String normalized = text.trim()
                .replace("\u00a0", "")
                .replace(" ", "")
                .replace(',', '.');
        if (normalized.isEmpty()) return null;
        try {
            double value = Double.parseDouble(normalized);
            return Double.isFinite(value) ? value : null;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }
}
