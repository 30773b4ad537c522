/*
 * Holds the fixed text and rank thresholds for mastery laws, laid out as a six-by-four grid where
 * the row is a school and the column is a tier. Callers look up a law's display name and
 * description by the same pair of indices. They also look up the rank a tier needs. Out-of-range
 * indices give an empty string or a zero rank instead of throwing.
 */
package ru.talrara.progression.passive;

public final class MasteryLawCatalog {
    /**
     * Six schools by four tiers. The valid check hardcodes these sizes, so changing the shape here
     * means updating those bounds too.
     */
    private static final String[][] NAMES = {
            {"Зачинщик", "Темп победы", "Красная черта", "Неугасимый натиск"},
            {"Первый заслон", "Ответ щита", "Обет защитника", "Не пасть"},
            {"Тяжёлая стрела", "Глаз на добычу", "Погоня", "Последний выстрел"},
            {"Остаточная искра", "Печать поглощения", "Сопряжение", "Архимаг"},
            {"Бережная рука", "Память металла", "Рабочий азарт", "Шедевр"},
            {"Лёгкое падение", "Дорожное дыхание", "Ускользание", "За краем карты"}
    };
    /**
     * Must match NAMES in shape and order, because an entry here describes the law at the same
     * school and tier in NAMES.
     */
    private static final String[][] DESCRIPTIONS = {
            {"Убийство прямой атакой даёт короткие Силу и Скорость.",
                    "Убийство под действием приёма Натиска сокращает перезарядки школы.",
                    "При здоровье 50% или ниже каждый прямой ближний удар накладывает на цель Слабость I на 3 с.",
                    "Убийство ниже половины здоровья даёт поглощение и продлевает боевой темп."},
            {"Первый полученный удар после паузы даёт краткое Сопротивление.",
                    "Принятый в блок удар создаёт сердце поглощения.",
                    "Тяжёлый удар по вам ослабляет ближайших PvE-врагов.",
                    "Смертельный удар раз в две минуты оставляет 1 здоровье и создаёт заслон."},
            {"Снаряд ненадолго замедляет PvE-цель.",
                    "Дальний снаряд раскрывает цель свечением и слабостью.",
                    "Убийство снарядом даёт Скорость и Прыгучесть.",
                    "Первый снаряд после паузы получает усиление; повтор требует нового окна."},
            {"Чередование магического и прямого удара усиливает второй тип.",
                    "Полученный магический удар, включая Ars Nouveau и Blood Magic, даёт 1 сердце поглощения. Перезарядка: 12 с.",
                    "Чередование магии и прямого удара усиливает второй тип.",
                    "Каждое третье магическое попадание выпускает ограниченное эхо."},
            {"Правильная добыча с вероятностью 8% отменяет 1 износ инструмента; модовые молоты и кирки тоже учитываются.",
                    "Раз в 8 с полученный удар с вероятностью 35% чинит наиболее повреждённую часть доспеха на 1 прочность.",
                    "Последовательная добыча даёт Спешку; смена блока сохраняет часть темпа.",
                    "Предмет, спасённый от износа, ненадолго усиливает защиту владельца."},
            {"Падение в движении наносит меньше урона.",
                    "После 8 с вне боя при сытости 18+ восстанавливает 0,5 здоровья раз в 4 с; блюда Farmer's Delight и Pam's подходят.",
                    "Во время спринта магический и дальний урон снижен.",
                    "Далеко от спавна активные приёмы восстанавливаются быстрее после победы."}
    };

    /**
     * Private so the class is used only through its static lookups.
     */
    private MasteryLawCatalog() {
    }

    public static String name(int school, int tier) {
        return valid(school, tier) ? NAMES[school][tier] : "";
    }

    /**
     * Uses the same bounds check as name, so a bad pair yields an empty name and an empty
     * description together.
     */
    public static String description(int school, int tier) {
        return valid(school, tier) ? DESCRIPTIONS[school][tier] : "";
    }

    /**
     * Ranks step by five per tier: tier 0 needs 5 and tier 3 needs 20. This checks only the tier,
     * not the school, and returns 0 for a tier outside 0..3.
     */
    public static int requiredRank(int tier) {
        return tier >= 0 && tier < 4 ? (tier + 1) * 5 : 0;
    }

    /**
     * Runs before any array access, so a negative or too-large index never reaches the arrays and
     * cannot cause an out-of-bounds exception.
     */
    private static boolean valid(int school, int tier) {
        return school >= 0 && school < 6 && tier >= 0 && tier < 4;
    }
}
