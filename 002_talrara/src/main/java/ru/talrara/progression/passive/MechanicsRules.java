/*
 * Computes combat, healing, movement, mining and experience modifiers from the set of passive
 * mechanics a player has compiled. Each multiplier method starts at a neutral 1.0 and multiplies
 * in the factor of every mechanic present whose condition holds, so several effects stack
 * multiplicatively; conditionalSpeedAmount instead sums from 0.0. Callers supply the situation as
 * ratios, distances, tick counts and flags. Values above 1 raise the quantity and values below 1
 * lower it.
 */
package ru.talrara.progression.passive;

public final class MechanicsRules {
    private MechanicsRules() {}

    /**
     * Health ratios are fractions of maximum health. A ratio of 0.999999 or more counts as full,
     * which allows for floating-point rounding. With EXECUTIONER and BLOOD_OATH, a target at 0.2
     * and an attacker at 0.4, the result is 1.08 × 1.18 = 1.2744.
     */
    public static double meleeMultiplier(CompiledMechanics m, boolean fullAttack,
                                         double targetHealthRatio, double attackerHealthRatio) {
        double result = 1.0D;
        if (m.has(Mechanics.EXECUTIONER) && targetHealthRatio < 0.25D) result *= 1.08D;
        if (m.has(Mechanics.FIRST_ASSAULT) && targetHealthRatio >= 0.999999D) result *= 1.10D;
        if (m.has(Mechanics.BLOOD_OATH) && attackerHealthRatio < 0.50D) result *= 1.18D;
        if (m.has(Mechanics.UNSTOPPABLE) && fullAttack) result *= 1.12D;
        return result;
    }

    public static double projectileMultiplier(CompiledMechanics m, double distance, double targetHealthRatio) {
        double result = 1.0D;
        // FAR_SIGHT adds 1% for each full 4 blocks of distance, capped at 8%. A distance of 18
        // gives floor(4.5) = 4, so 1.04, and any distance of 32 or more gives 1.08.
        if (m.has(Mechanics.FAR_SIGHT)) result *= 1.0D + Math.min(0.08D, Math.max(0.0D, Math.floor(distance / 4.0D) * 0.01D));
        if (m.has(Mechanics.POINT_BLANK) && distance <= 4.0D) result *= 1.08D;
        if (m.has(Mechanics.AMBUSHER) && targetHealthRatio >= 0.999999D) result *= 1.12D;
        if (m.has(Mechanics.GLASS_ARROW)) result *= 1.18D;
        // DEADLY_DISTANCE is a bonus up to 5 blocks, a penalty beyond 12 and neutral in between.
        // At 4 blocks it stacks with POINT_BLANK to give 1.08 × 1.20.
        if (m.has(Mechanics.DEADLY_DISTANCE)) {
            if (distance <= 5.0D) result *= 1.20D;
            else if (distance > 12.0D) result *= 0.88D;
        }
        return result;
    }

    /**
     * Both boolean conditions must hold together with the mechanic, otherwise the result is
     * exactly 1.0.
     */
    public static double switchingPressureMultiplier(CompiledMechanics m, boolean fullAttack,
                                                     boolean switchedTargetWithinWindow) {
        return m.has(Mechanics.SWITCHING_PRESSURE) && fullAttack && switchedTargetWithinWindow ? 1.08D : 1.0D;
    }

    public static double shieldRiposteMultiplier(CompiledMechanics m, boolean fullAttack, boolean riposteReady) {
        return m.has(Mechanics.SHIELD_RIPOSTE) && fullAttack && riposteReady ? 1.10D : 1.0D;
    }

    public static double specialProjectileMultiplier(CompiledMechanics m, double distance, boolean patientShotReady) {
        double result = 1.0D;
        if (m.has(Mechanics.SWEET_SPOT) && distance >= 8.0D && distance <= 16.0D) result *= 1.07D;
        if (m.has(Mechanics.PATIENT_SHOT) && patientShotReady) result *= 1.12D;
        return result;
    }

    public static double specialMagicMultiplier(CompiledMechanics m, boolean fifthHit,
                                                boolean retaliatingSigilReady) {
        double result = 1.0D;
        if (m.has(Mechanics.ARCANE_CRESCENDO) && fifthHit) result *= 1.20D;
        if (m.has(Mechanics.RETALIATING_SIGIL) && retaliatingSigilReady) result *= 1.12D;
        return result;
    }

    /**
     * Factors below 1 reduce damage taken. UNSTOPPABLE raises incoming damage by 8% here while it
     * raises full-attack melee damage in meleeMultiplier. FIRST_WALL needs at least 8 seconds
     * without damage, measured in milliseconds.
     */
    public static double incomingPveMultiplier(CompiledMechanics m, boolean magic, boolean projectile,
                                               boolean explosion, boolean blocking, int nearbyHostiles, long quietMillis) {
        double result = 1.0D;
        if (m.has(Mechanics.ARCANE_WARD) && magic) result *= 0.90D;
        if (m.has(Mechanics.RAISED_SHIELD) && blocking && (projectile || explosion)) result *= 0.88D;
        if (m.has(Mechanics.FIRST_WALL) && quietMillis >= 8_000L) result *= 0.85D;
        if (m.has(Mechanics.SURROUNDED_GUARD) && nearbyHostiles >= 3) result *= 0.94D;
        if (m.has(Mechanics.UNSTOPPABLE)) result *= 1.08D;
        return result;
    }

    /**
     * Healing penalties from several mechanics stack. For example, BLOOD_OATH with THORN_COVENANT
     * gives 0.75 × 0.50 = 0.375, and RESTORATION_SIGIL below 35% health then lifts that to 0.42.
     */
    public static double healingMultiplier(CompiledMechanics m, double healthRatio) {
        double result = 1.0D;
        if (m.has(Mechanics.BLOOD_OATH)) result *= 0.75D;
        if (m.has(Mechanics.THORN_COVENANT)) result *= 0.50D;
        if (m.has(Mechanics.IRON_ECONOMY)) result *= 0.65D;
        if (m.has(Mechanics.LAST_HORIZON)) result *= 0.75D;
        if (m.has(Mechanics.RESTORATION_SIGIL) && healthRatio < 0.35D) result *= 1.12D;
        return result;
    }

    public static double radicalIncomingMultiplier(CompiledMechanics m, boolean melee,
                                                   boolean projectile, boolean magic, boolean sprinting) {
        double result = 1.0D;
        if (m.has(Mechanics.RELENTLESS_DUELIST) && projectile) result *= 1.50D;
        if (m.has(Mechanics.PROJECTILE_GHOST) && melee) result *= 1.35D;
        if (m.has(Mechanics.NULL_AEGIS) && melee) result *= 1.40D;
        if (m.has(Mechanics.MASTERWORK_DEBT)) result *= 1.20D;
        // A sprinting player halves projectile and magic damage. A player not sprinting takes 25%
        // more of every type. Melee while sprinting is left unchanged.
        if (m.has(Mechanics.PHASE_WALKER)) {
            if (sprinting && (projectile || magic)) result *= 0.50D;
            else if (!sprinting) result *= 1.25D;
        }
        return result;
    }

    public static double radicalAttackMultiplier(CompiledMechanics m, boolean melee,
                                                 boolean projectile, boolean magic, boolean alternateType,
                                                 boolean patient, int armor, boolean crouching,
                                                 boolean farFromSpawn) {
        double result = 1.0D;
        // ARCANE_OVERLOAD either rewards alternating attack types with 1.30 or halves to 0.65 when
        // the type repeats. It affects only melee and magic.
        if (m.has(Mechanics.ARCANE_OVERLOAD) && (melee || magic)) result *= alternateType ? 1.30D : 0.65D;
        if (m.has(Mechanics.EAGLE_DEBT) && projectile) result *= patient ? 1.75D : 0.70D;
        // Armor adds 1% per point, capped at 30% for BORROWED_ARMOR and 20% for IRON_ECONOMY.
        // Crouching melee with 20 armor and both mechanics gives 1.20 × 1.20 = 1.44.
        if (m.has(Mechanics.BORROWED_ARMOR) && melee && crouching) {
            result *= 1.0D + Math.min(0.30D, armor * 0.01D);
        }
        if (m.has(Mechanics.IRON_ECONOMY)) result *= 1.0D + Math.min(0.20D, armor * 0.01D);
        if (m.has(Mechanics.LAST_HORIZON) && farFromSpawn) result *= 1.25D;
        return result;
    }

    /**
     * Delegates with practicedSameBlock set to false, so PRACTICED_HAND never applies through this
     * overload.
     */
    public static double breakSpeedMultiplier(CompiledMechanics m, boolean correctTool) {
        return breakSpeedMultiplier(m, correctTool, false);
    }

    public static double breakSpeedMultiplier(CompiledMechanics m, boolean correctTool,
                                              boolean practicedSameBlock) {
        // No mining bonus applies without the correct tool, whatever mechanics are present.
        if (!correctTool) return 1.0D;
        double result = 1.0D;
        if (m.has(Mechanics.RIGHT_TOOL)) result *= 1.10D;
        if (m.has(Mechanics.HEAVY_TOOL)) result *= 1.20D;
        if (m.has(Mechanics.PRACTICED_HAND) && practicedSameBlock) result *= 1.10D;
        return result;
    }

    /**
     * Triggers only on a survived hit of at least 20% of maximum health, for example 4 damage
     * against 20 maximum health. A non-positive maximum never triggers.
     */
    public static boolean triggersIronWill(CompiledMechanics m, double finalDamage,
                                           double maximumHealth, boolean survives) {
        return m.has(Mechanics.IRON_WILL) && survives && maximumHealth > 0.0D &&
                finalDamage >= maximumHealth * 0.20D;
    }

    public static double stationaryDefenseMultiplier(CompiledMechanics m, int stillTicks,
                                                     int bracedTicks, boolean bracedOffCooldown) {
        double result = 1.0D;
        // ROOTED_FORTRESS needs 30 still ticks. BRACED_STANCE needs 20 braced ticks and must also
        // be off cooldown.
        if (m.has(Mechanics.ROOTED_FORTRESS) && stillTicks >= 30) result *= 0.82D;
        if (m.has(Mechanics.BRACED_STANCE) && bracedTicks >= 20 && bracedOffCooldown) result *= 0.88D;
        return result;
    }

    /**
     * The amounts are added together rather than multiplied. LIGHT_PACK turns into a −0.04 penalty
     * above 18 occupied slots, so the total can be negative. All three bonuses together give 0.18.
     */
    public static double conditionalSpeedAmount(CompiledMechanics m, boolean onRoad,
                                                int occupiedSlots, boolean sprinting) {
        double result = 0.0D;
        if (m.has(Mechanics.ROAD_KNOWLEDGE) && onRoad) result += 0.05D;
        if (m.has(Mechanics.LIGHT_PACK)) result += occupiedSlots <= 18 ? 0.08D : -0.04D;
        if (m.has(Mechanics.MARATHONER) && sprinting) result += 0.05D;
        return result;
    }

    /**
     * A non-positive original yields max(0, original), and a non-positive fraction returns it
     * unchanged. Otherwise the result is floored but never below the original: 7 with 0.25 gives
     * floor(8.75) = 8.
     */
    public static int bonusExperience(int original, double fraction) {
        if (original <= 0 || fraction <= 0.0D) return Math.max(0, original);
        return Math.max(original, (int) Math.floor(original * (1.0D + fraction)));
    }
}
