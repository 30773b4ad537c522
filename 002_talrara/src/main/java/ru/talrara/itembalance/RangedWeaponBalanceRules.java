/*
 * Gives base projectile damage and launch speed by item id, with the two ids in the constants as
 * the only special cases. It also provides arithmetic for shifting an arrow's base damage and for
 * scaling damage by speed and power level. Non-finite inputs fall back to defaults instead of
 * producing NaN.
 */
package ru.talrara.itembalance;

import net.minecraft.util.ResourceLocation;

public final class RangedWeaponBalanceRules {
    private static final ResourceLocation LONGBOW = new ResourceLocation("magistuarmory", "longbow");
    private static final ResourceLocation HEAVY_CROSSBOW =
        new ResourceLocation("magistuarmory", "heavy_crossbow");

    private RangedWeaponBalanceRules() { }

    public static double baseProjectileDamage(ResourceLocation itemId) {
        if (LONGBOW.equals(itemId)) return 3.0;
        if (HEAVY_CROSSBOW.equals(itemId)) return 4.0;
        return 2.0;
    }

    public static double projectileVelocity(ResourceLocation itemId, boolean crossbow) {
        if (LONGBOW.equals(itemId)) return 4.2;
        if (HEAVY_CROSSBOW.equals(itemId)) return 4.3;
        return crossbow ? 3.15 : 3.0;
    }

    public static boolean hasAuthoredDefault(ResourceLocation itemId) {
        return LONGBOW.equals(itemId) || HEAVY_CROSSBOW.equals(itemId);
    }

    /**
     * Shifts the current base by the difference between the desired base and 2, with a floor of
     * zero. Current 2 and desired 4 give 4, current 2.5 and desired 3 give 3.5, and current 1 and
     * desired 0 give 0.
     */
    public static double adjustedArrowBaseDamage(double currentBase, double desiredBase) {
        double current = Double.isFinite(currentBase) ? Math.max(0.0, currentBase) : 2.0;
        double desired = Double.isFinite(desiredBase) ? Math.max(0.0, desiredBase) : 2.0;
        return Math.max(0.0, current + desired - 2.0);
    }

    /**
     * A positive power adds half a point per level plus another half point before the base is
     * multiplied by speed. Base 3, velocity 4.2 and power 2 give (3 + 1 + 0.5) * 4.2 = 18.9, while
     * a power of 0 or below adds nothing.
     */
    public static double fullSpeedDamage(double baseDamage, double velocity, int powerLevel) {
        double base = Double.isFinite(baseDamage) ? Math.max(0.0, baseDamage) : 2.0;
        double speed = Double.isFinite(velocity) ? Math.max(0.0, velocity) : 0.0;
        int power = Math.max(0, powerLevel);
        if (power > 0) base += power * 0.5 + 0.5;
        return base * speed;
    }
}
