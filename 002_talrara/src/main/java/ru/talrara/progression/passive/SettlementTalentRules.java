/*
 * Pure, stateless balance formulas for a settler talent tree, all static and shared only through
 * constants. An invested cell count becomes a power value through branchPower, and the other
 * methods turn that power plus situational flags into chances, multipliers, thresholds and repair
 * amounts, each clamped and capped. A power of zero or less usually switches an effect off
 * entirely. branchBenefit builds the Russian tooltip text for a branch from those same formulas.
 */
package ru.talrara.progression.passive;

public final class SettlementTalentRules {

    public enum WorkKind { FARMING, MINING, BUILDING, ARCANE }

    public static final long BASE_WORK_WINDOW_MILLIS = 60000L;
    /**
     * Two and a half base windows: 120000 + 30000 = 150000 ms, against 300000 ms at home.
     */
    public static final long COLONY_WORK_WINDOW_MILLIS = 2 * BASE_WORK_WINDOW_MILLIS + BASE_WORK_WINDOW_MILLIS / 2L;
    public static final long HOME_WORK_WINDOW_MILLIS = 5 * BASE_WORK_WINDOW_MILLIS;
    public static final long COMBAT_LOCK_MILLIS = 15000L;
    public static final long BUILD_REPAIR_COOLDOWN_MILLIS = 20000L;
    public static final long HOME_RECOVERY_INTERVAL_MILLIS = 5000L;
    public static final long RETURN_HOME_COOLDOWN_MILLIS = 600000L;

    /**
     * Indexed by invested cells 0 to 10, so index 0 gives zero power and index 10 gives full
     * power.
     */
    private static final double[] BRANCH_POWER = new double[]{0.0, 0.08, 0.14, 0.20, 0.28, 0.36, 0.50, 0.61, 0.75, 0.88, 1.00};

    private SettlementTalentRules() {
    }

    /**
     * Out-of-range counts are clamped rather than thrown, so 12 reads as 1.00 and -3 reads as 0.0.
     */
    public static double branchPower(int invested) {
        return BRANCH_POWER[Math.max(0, Math.min(10, invested))];
    }

    /**
     * Being at home takes precedence over the colony flag.
     */
    public static long workWindow(boolean inBoundColony, boolean hostAtHome) {
        if (hostAtHome) return HOME_WORK_WINDOW_MILLIS;
        return inBoundColony ? COLONY_WORK_WINDOW_MILLIS : BASE_WORK_WINDOW_MILLIS;
    }

    /**
     * Integer.MAX_VALUE means a counter can never reach the threshold. Power 0.5 gives floor(8) =
     * 8, so 20 actions; power 1.25 would give 8 but is held at the floor of 12.
     */
    public static int maintenanceThreshold(double power) {
        if (power <= 0.0) return Integer.MAX_VALUE;
        return Math.max(12, 28 - (int)Math.floor(clamp(power, 0.0, 1.25) * 16.0));
    }

    /**
     * Example: power 1.0 with low durability and culmination gives 0.06 + 0.24 + 0.12 + 0.10 =
     * 0.52. Adding the tool flag reaches 0.57, which is capped to 0.55.
     */
    public static double toolPreservationChance(double toolPower, boolean lowDurability, boolean moddedTool,
                                                boolean culmination, double expeditionPower, boolean farFromHome) {
        if (toolPower <= 0.0) return 0.0;
        double chance = 0.06 + clamp(toolPower, 0.0, 1.25) * 0.24;
        if (lowDurability) chance += 0.12;
        if (moddedTool) chance += 0.05;
        if (culmination) chance += 0.10;
        if (farFromHome) chance += clamp(expeditionPower, 0.0, 1.25) * 0.06;
        return Math.min(0.55, chance);
    }

    /**
     * Returns a multiplier, never below 1.0. With power 1.0, rhythm, colony power 1.0 and
     * culmination the bonus is 0.16 + 0.06 + 0.12 + 0.08 = 0.42, giving 1.42. The bonus cap of
     * 0.45 limits the multiplier to 1.45.
     */
    public static double miningSpeedMultiplier(double toolPower, boolean workRhythm, boolean inBoundColony,
                                               boolean culmination, double colonyPower) {
        if (toolPower <= 0.0) return 1.0;
        double bonus = clamp(toolPower, 0.0, 1.25) * 0.16;
        if (workRhythm) bonus += 0.06;
        if (inBoundColony) bonus += 0.04 + clamp(colonyPower, 0.0, 1.25) * 0.08;
        if (culmination) bonus += 0.08;
        return 1.0 + Math.min(0.45, bonus);
    }

    public static double extraCropChance(boolean cultivator, boolean irrigated, boolean variedMealSpecialist,
                                         boolean inBoundColony, double foodPower, double colonyPower) {
        // Both the cultivator flag and positive power are required. With power 1.0 and every flag
        // set, the sum is 0.20 + 0.06 + 0.04 + 0.07 = 0.37, capped to 0.34.
        if (!cultivator || foodPower <= 0.0) return 0.0;
        double chance = 0.10 + clamp(foodPower, 0.0, 1.25) * 0.10;
        if (irrigated) chance += 0.06;
        if (variedMealSpecialist) chance += 0.04;
        if (inBoundColony) chance += 0.03 + clamp(colonyPower, 0.0, 1.25) * 0.04;
        return Math.min(0.34, chance);
    }

    public static double provisionPreservationChance(double supplyPower, boolean backpack, boolean nothingWasted,
                                                     boolean culmination, double expeditionPower, boolean farFromHome) {
        // The same pattern as tool preservation, with its own weights and a cap of 0.42.
        if (supplyPower <= 0.0) return 0.0;
        double chance = 0.04 + clamp(supplyPower, 0.0, 1.25) * 0.16;
        if (backpack) chance += 0.05;
        if (nothingWasted) chance += 0.12;
        if (culmination) chance += 0.07;
        if (farFromHome) chance += clamp(expeditionPower, 0.0, 1.25) * 0.08;
        return Math.min(0.42, chance);
    }

    /**
     * foodPower is not clamped here, so a large power is limited only by the cap of 3. For
     * example, 0.75 plus the cooked bonus 0.35 gives 1.10, which floors to 1. Power 1.0 with all
     * three flags gives 2.05, which floors to 2.
     */
    public static int foodHungerBonus(double foodPower, boolean cookedModMeal, boolean variedDiet, boolean providerCulmination) {
        if (foodPower <= 0.0) return 0;
        double score = foodPower + (cookedModMeal ? 0.35 : 0.0) + (variedDiet ? 0.30 : 0.0)
                + (providerCulmination ? 0.40 : 0.0);
        return Math.min(3, Math.max(0, (int)Math.floor(score)));
    }

    public static float foodSaturationBonus(double foodPower, boolean cookedModMeal, boolean variedDiet) {
        if (foodPower <= 0.0) return 0.0f;
        double value = 0.10 + clamp(foodPower, 0.0, 1.25) * 0.25;
        if (cookedModMeal) value += 0.15;
        if (variedDiet) value += 0.10;
        return (float)Math.min(0.65, value);
    }

    /**
     * Example: hearth 1.0 and ward 0 gives 0.004; at home that becomes 0.0058, and with
     * culmination 0.00783, still under the 0.009 cap. The culmination factor applies only together
     * with atHome.
     */
    public static double recoveryFraction(double hearthPower, double wardWeavePower, boolean atHome, boolean hostCulmination) {
        if (hearthPower <= 0.0) return 0.0;
        double fraction = 0.0015 + clamp(hearthPower, 0.0, 1.25) * 0.0025
                + clamp(wardWeavePower, 0.0, 2.0) * 0.0015;
        if (atHome) fraction *= 1.45;
        if (hostCulmination && atHome) fraction *= 1.35;
        return Math.min(0.009, fraction);
    }

    /**
     * Example: every flag set with both powers 1.0 gives 18 - 5 - 2 - 3 - 4 = 4, which is raised
     * to the minimum of 7. With power 1.0 alone the threshold is 14.
     */
    public static int buildingRepairThreshold(boolean inBoundColony, boolean diverseRhythm, boolean hostAtHome,
                                              double buildingPower, double colonyPower) {
        if (buildingPower <= 0.0) return Integer.MAX_VALUE;
        int threshold = 18 - (inBoundColony ? 2 + (int)Math.floor(clamp(colonyPower, 0.0, 1.25) * 3.0) : 0)
                - (diverseRhythm ? 2 : 0) - (hostAtHome ? 3 : 0)
                - (int)Math.floor(clamp(buildingPower, 0.0, 1.25) * 4.0);
        return Math.max(7, threshold);
    }

    public static double buildingExtraRepairChance(double buildingPower) {
        if (buildingPower <= 0.0) return 0.0;
        return Math.min(0.60, 0.05 + clamp(buildingPower, 0.0, 1.25) * 0.55);
    }

    /**
     * Unlike the other thresholds, this has no zero-power guard. Power 0 yields 13, and power 2.0
     * with a backpack yields 13 - 6 - 1 = 6.
     */
    public static int settlementCraftRepairThreshold(double power, boolean backpack) {
        return Math.max(6, 13 - (int)Math.floor(clamp(power, 0.0, 2.0) * 3.0) - (backpack ? 1 : 0));
    }

    /**
     * Example: road power 1.0 and pioneer power 1.0 give 1 + floor(2.0) = 3. The maximum inputs
     * give 1 + 3 = 4, which matches the cap.
     */
    public static int returnHomeRepair(double roadPower, double pioneerPower, boolean distantSurvey) {
        if (!distantSurvey) return 0;
        return Math.min(4, 1 + (int)Math.floor(clamp(roadPower, 0.0, 2.0) + clamp(pioneerPower, 0.0, 1.25)));
    }

    public static long heroGloryForWorkBatch(int heroLevel, int credits) {
        // Работа поселенца не приносит славы героя.
        return 0L;
    }

    /**
     * When invested is 0 or less, the method recurses with one cell and prefixes the lowercased
     * text. The percentages repeat each formula's base terms unclamped, and case 2 passes every
     * situational flag as false.
     */
    public static String branchBenefit(int cluster, int invested) {
        double power = branchPower(invested);
        if (power <= 0.0) return "После первой ячейки: " + lowerFirst(branchBenefit(cluster, 1));
        switch (cluster) {
            case 0: return "Каждые " + maintenanceThreshold(power) + " ручных действий (добыча, зрелый урожай, установка твёрдого блока, готовка или крафт инструмента) чинят на 1 самый изношенный рабочий инструмент на панели быстрого доступа.";
            case 1: return "При ручной добыче правильным инструментом он сохраняет 1 прочность с шансом " + percent(0.06 + power * 0.24) + "% и ломает руду, брёвна и каменные породы на " + percent(power * 0.16) + "% быстрее.";
            case 2: return "Каждые " + buildingRepairThreshold(false, false, false, power, 0.0) + " вручную поставленных твёрдых блоков чинят на 1 самый изношенный рабочий инструмент на панели. Жидкости, растения и воздух не считаются; блоки не возвращаются и не копируются. Перезарядка ремонта: 20 с.";
            case 3: return "Через 15 с после последней атаки или полученного урона восстанавливает не менее 1 здоровья каждые 5 с.";
            case 4: return "Зрелая культура, собранная вручную, даёт 1 дополнительный плод с шансом " + percent(0.10 + power * 0.10) + "%. Приготовленные блюда и чередование разных блюд повышают восстановление голода и насыщение.";
            case 5: return "Съеденная еда обычной (серой) редкости возвращается в инвентарь с шансом " + percent(0.04 + power * 0.16) + "%. Золотая, зачарованная, магическая еда и амброзия исключены; Sophisticated Backpack добавляет 5%.";
            case 6: return "Не ближе 64 блоков от дома шанс сохранить 1 прочность инструмента выше на " + percent(power * 0.06) + "%, а шанс вернуть обычную съеденную еду — на " + percent(power * 0.08) + "%.";
            case 7: return "Съеденная еда обычной (серой) редкости возвращается в инвентарь с базовым шансом " + percent(0.04 + power * 0.16) + "%. Золотая, зачарованная, магическая еда и амброзия не возвращаются.";
            case 8: return "В привязанной к клану колонии MineColonies ручная добыча быстрее ещё на " + percent(0.04 + power * 0.08) + "%, а шанс дополнительного плода выше на " + percent(0.03 + power * 0.04) + "%.";
            case 9: return "Каждая из остальных девяти ветвей Поселенца получает " + percent(power * 0.75) + "% силы этой ветви; возвращение домой после пути дальше 96 блоков дополнительно чинит рабочее снаряжение.";
            default: return "Эта ячейка постоянно усиливает числовой эффект своей ветви.";
        }
    }

    /**
     * Null or empty input yields an empty string instead of failing on charAt.
     */
    private static String lowerFirst(String value) {
        return value == null || value.isEmpty() ? "" : Character.toLowerCase(value.charAt(0)) + value.substring(1);
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Negative fractions show as 0, and values round to the nearest whole percent; for example,
     * 0.0792 shows as 8.
     */
    private static int percent(double fraction) {
        return (int)Math.round(Math.max(0.0, fraction) * 100.0);
    }
}
