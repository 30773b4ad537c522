/*
 * Lists the stat effects the passive tree can grant. Each has a display label and a flag saying
 * whether amounts are fractions shown as percentages or flat numbers shown as they are.
 */
package ru.talrara.progression.passive;

import java.util.Locale;

public enum PassiveEffect {
    PVE_DAMAGE("Урон по существам", true),
    MELEE_DAMAGE("Урон ближнего боя", true),
    PVE_REDUCTION("Защита от существ", true),
    MELEE_REDUCTION("Защита от ближних атак", true),
    PROJECTILE_REDUCTION("Защита от снарядов", true),
    MAGIC_REDUCTION("Защита от магии", true),
    MAX_HEALTH("Максимальное здоровье", true),
    MOVEMENT_SPEED("Скорость движения", true),
    ATTACK_SPEED("Скорость атаки", true),
    ARMOR("Броня", false),
    KNOCKBACK_RESISTANCE("Сопротивление отбрасыванию", true),
    CRIT_CHANCE("Шанс критического удара", true),
    CRIT_DAMAGE("Сила критического удара", true),
    PROJECTILE_DAMAGE("Урон снарядами", true),
    MAGIC_DAMAGE("Магический урон", true),
    HEALING("Получаемое лечение", true),
    VANILLA_XP("Получаемый обычный опыт", true),
    LUCK("Удача добычи", false);

    public final String label;
    public final boolean percentage;

    PassiveEffect(String label, boolean percentage) {
        this.label = label;
        this.percentage = percentage;
    }

    public String describe(double amount) {
        // Zero, and negative zero since −0.0 >= 0.0 is true, gets a plus sign. Negatives use the
        // Unicode minus sign rather than a hyphen.
        String sign = amount >= 0.0 ? "+" : "\u2212";
        double absolute = Math.abs(amount);
        if (percentage) {
            double value = absolute * 100.0;
            // Values within 0.0001 of a whole number print without decimals, so 0.15
            // (15.000000000000002 after scaling) shows as "+15%". Other values get one decimal, so
            // 0.125 gives "+12.5%".
            String formatted = Math.abs(value - Math.rint(value)) < 0.0001 ? Long.toString(Math.round(value)) : String.format(java.util.Locale.ROOT, "%.1f", value);
            return sign + formatted + "% " + label.toLowerCase(java.util.Locale.ROOT);
        }
        // Flat effects use the same rounding without scaling, so ARMOR 2.0 reads "+2" followed by
        // the lower-cased label.
        String formatted = Math.abs(absolute - Math.rint(absolute)) < 0.0001 ? Long.toString(Math.round(absolute)) : String.format(java.util.Locale.ROOT, "%.1f", absolute);
        return sign + formatted + " " + label.toLowerCase(java.util.Locale.ROOT);
    }
}
