/*
 * Looks up the level, name and description of each great trial by index 0..3. Any other index
 * gives level 0 and empty strings.
 */
package ru.talrara.progression.passive;

/** Уровни, названия и описания великих испытаний. */
public final class GreatTrialCatalog {
    /**
     * Parallel to NAMES and DESCRIPTIONS. valid checks only this array's length, so the other two
     * arrays need at least as many entries.
     */
    private static final int[] LEVELS = {100, 250, 450, 700};
    private static final String[] NAMES = {
            "Созвучие приёмов", "Двойная клятва", "Цена мастерства", "Живая летопись"
    };
    private static final String[] DESCRIPTIONS = {
            "Применение приёма сокращает перезарядки всех остальных приёмов на 2 секунды.",
            "Законы вторичной школы считаются на 5 рангов выше; её числовая сила не меняется.",
            "Дополнительная перезарядка выбранной руны уменьшается вдвое, но её недостаток сохраняется.",
            "Второй одновременно сработавший кластер действует с 55% силы, а третий — с 25% вместо обычных 25% только для второго."
    };

    private GreatTrialCatalog() {
    }

    public static int level(int index) {
        return valid(index) ? LEVELS[index] : 0;
    }

    public static String name(int index) {
        return valid(index) ? NAMES[index] : "";
    }

    public static String description(int index) {
        return valid(index) ? DESCRIPTIONS[index] : "";
    }

    private static boolean valid(int index) {
        return index >= 0 && index < LEVELS.length;
    }
}
