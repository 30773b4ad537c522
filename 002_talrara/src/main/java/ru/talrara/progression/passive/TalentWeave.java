/*
 * Defines each pairing of two talent sectors as a constant with a Russian display name and
 * description, and evaluates a pair against a player's cluster progress. Callers pass a
 * TalentClusterProgress plus an array of triggered cluster indices read by Sector ordinal. The
 * unlocked check gates both power and score, which read the same two array slots. The involving
 * and all methods expose the constants through a shared unmodifiable list built once from
 * values().
 */
package ru.talrara.progression.passive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.talrara.progression.passive.PassiveNode.Sector;

/**
 * A pairing of two talent sectors whose selected clusters, once both carry a weave
 * catalyst, unlock a combined effect.
 */
public enum TalentWeave {

    COUNTEROFFENSIVE(Sector.ASSAULT, Sector.GUARD,
            "Контрнаступление",
            "Недавний удар по вам превращает ближнюю атаку в усиленный ответ и краткую стойкость."),
    SPEARHEAD(Sector.ASSAULT, Sector.HUNT,
            "Остриё охоты",
            "Чередование ближней атаки и снаряда усиливает второй удар и раскрывает цель."),
    SPELLBLADE(Sector.ASSAULT, Sector.ARCANE,
            "Клинок заклинателя",
            "Чередование ближней атаки и магии создаёт дополнительное арканное эхо."),
    WARSMITH(Sector.ASSAULT, Sector.CRAFT,
            "Военный кузнец",
            "Повреждённое оружие бьёт сильнее и понемногу чинится в настоящем бою."),
    VANGUARD(Sector.ASSAULT, Sector.WANDERER,
            "Передовой",
            "Ближняя атака в беге или прыжке получает натиск и сбивает темп цели."),
    WATCHFUL_ARROW(Sector.GUARD, Sector.HUNT,
            "Бдительная стрела",
            "Снаряды по вам слабее; стрелок ненадолго раскрывает своё положение."),
    RUNIC_BULWARK(Sector.GUARD, Sector.ARCANE,
            "Рунный оплот",
            "Магический удар гасится сильнее и оставляет небольшой арканный щит."),
    TEMPERED_WALL(Sector.GUARD, Sector.CRAFT,
            "Закалённая стена",
            "Полный доспех заметнее гасит удар, а тяжёлый удар чинит самую повреждённую часть."),
    MOBILE_FORTRESS(Sector.GUARD, Sector.WANDERER,
            "Подвижная крепость",
            "В движении защита лучше принимает снаряды и магию, сохраняя скорость отхода."),
    SPELLBOW(Sector.HUNT, Sector.ARCANE,
            "Чародейский лук",
            "Чередование снарядов и магии усиливает второй тип и отмечает цель."),
    FLETCHER(Sector.HUNT, Sector.CRAFT,
            "Мастер-стрелок",
            "Выстрел повреждённым оружием сильнее и может восстановить его прочность."),
    WIND_HUNT(Sector.HUNT, Sector.WANDERER,
            "Охота по ветру",
            "Снаряд в беге или прыжке получает силу движения и замедляет добычу."),
    RUNESMITH(Sector.ARCANE, Sector.CRAFT,
            "Рунный кузнец",
            "Магический удар подпитывается изношенным предметом и восстанавливает его."),
    LEY_TRAVELER(Sector.ARCANE, Sector.WANDERER,
            "Странник лей-линий",
            "Магия в движении усиливается и оставляет краткий защитный след."),
    ROAD_FORGE(Sector.CRAFT, Sector.WANDERER,
            "Дорожная кузня",
            "Бой в движении повреждённым инструментом ускоряет владельца и возвращает прочность."),
    /**
     * From here on each constant pairs a sector with SETTLEMENT, so pathPower routes that half
     * through SettlementTalentRules.branchPower instead of TalentClusterRules.power.
     */
    HOMESTEAD_VANGUARD(Sector.ASSAULT, Sector.SETTLEMENT,
            "После похода",
            "После настоящего боя ручная работа чинит рабочее оружие на 1 прочность больше. Бонуса к урону нет."),
    HOMESTEAD_WARD(Sector.GUARD, Sector.SETTLEMENT,
            "Полевой лазарет",
            "Через 15 секунд после боя усиливает восстановление и дома чинит снаряжение. Под ударами не работает."),
    HOMESTEAD_HUNT(Sector.HUNT, Sector.SETTLEMENT,
            "Трофейный обоз",
            "В дальней охоте обычная еда сохраняется чаще, а возвращение домой чинит снаряжение."),
    HOMESTEAD_ARCANA(Sector.ARCANE, Sector.SETTLEMENT,
            "Ритуальные припасы",
            "Мирное использование Ars Nouveau и Blood Magic дома учитывается как хозяйственная работа."),
    HOMESTEAD_CRAFT(Sector.CRAFT, Sector.SETTLEMENT,
            "Походная мастерская",
            "Ручная добыча, кладка и ремесло быстрее обслуживают инструменты; Sophisticated Backpack делает ремонтный запас экономнее."),
    HOMESTEAD_ROAD(Sector.WANDERER, Sector.SETTLEMENT,
            "Дорога домой",
            "В дальней вылазке еда и инструменты сохраняются чаще, а возвращение домой чинит снаряжение.");

    /**
     * Built once at class initialisation, because values() returns a fresh array on every call. It
     * is wrapped as unmodifiable so the list that all() hands out cannot be altered by callers.
     */
    private static final List<TalentWeave> ALL =
            Collections.unmodifiableList(Arrays.asList(values()));

    /**
     * The order of first and second never changes a result: unlocked, power and score all treat
     * the two sectors symmetrically.
     */
    public final Sector first;
    public final Sector second;
    public final String displayName;
    public final String description;

    TalentWeave(Sector first, Sector second, String displayName, String description) {
        this.first = first;
        this.second = second;
        this.displayName = displayName;
        this.description = description;
    }

    public boolean involves(Sector sector) {
        return first == sector || second == sector;
    }

    /** Both triggered clusters of this pair must be selected and carry a weave catalyst. */
    public boolean unlocked(TalentClusterProgress progress, int[] triggeredClusters) {
        // The array needs a slot for every Sector, indexed by ordinal. A null argument or a
        // shorter array yields false instead of an index error.
        if (progress == null || triggeredClusters == null
                || triggeredClusters.length < Sector.values().length) return false;
        int firstCluster = triggeredClusters[first.ordinal()];
        int secondCluster = triggeredClusters[second.ordinal()];
        // A negative index marks a sector with no triggered cluster. The index checks come first
        // and short-circuit, so the catalyst lookups never receive a negative index.
        return firstCluster >= 0 && secondCluster >= 0
                && TalentClusterRules.hasWeaveCatalyst(progress, first, firstCluster)
                && TalentClusterRules.hasWeaveCatalyst(progress, second, secondCluster);
    }

    /** Both sectors have a ready cluster, regardless of which cluster is selected. */
    public boolean structurallyUnlocked(TalentClusterProgress progress) {
        // Unlike unlocked, this ignores the triggered array and the catalysts entirely.
        return progress != null && progress.hasReadyCluster(first) && progress.hasReadyCluster(second);
    }

    /**
     * Effective weave strength: zero until unlocked, otherwise a base of 0.1 plus 35% of
     * the two paths' combined power.
     */
    public double power(TalentClusterProgress progress, int[] triggeredClusters) {
        // Past this guard both indices are non-negative and the array is long enough, so the reads
        // below stay in range.
        if (!unlocked(progress, triggeredClusters)) return 0.0;
        double firstPower = pathPower(progress, first, triggeredClusters[first.ordinal()]);
        double secondPower = pathPower(progress, second, triggeredClusters[second.ordinal()]);
        // Example: path powers of 0.4 and 0.6 give 0.10 + 1.0 * 0.35 = 0.45.
        return 0.10 + (firstPower + secondPower) * 0.35;
    }

    private static double pathPower(TalentClusterProgress progress, Sector sector, int cluster) {
        return sector == Sector.SETTLEMENT
                ? SettlementTalentRules.branchPower(progress.effective(sector, cluster))
                : TalentClusterRules.power(progress, sector, cluster);
    }

    /**
     * Ranking weight: tiers dominate, then effective levels, then crown counts.
     * Returns -1 while the weave is locked.
     */
    public int score(TalentClusterProgress progress, int[] triggeredClusters) {
        // Past this guard both indices are valid, as in power.
        if (!unlocked(progress, triggeredClusters)) return -1;
        int a = triggeredClusters[first.ordinal()];
        int b = triggeredClusters[second.ordinal()];
        // Example: tiers 2 and 3, effective levels 4 and 5, and crown counts 1 and 0 give 5000 +
        // 90 + 1 = 5091. The tier sum only outranks everything else while the level term plus
        // crowns stays under 1000.
        return (progress.tier(first, a) + progress.tier(second, b)) * 1000
                + (progress.effective(first, a) + progress.effective(second, b)) * 10
                + progress.roleCount(first, a, TalentRole.CROWN)
                + progress.roleCount(second, b, TalentRole.CROWN);
    }

    public static List<TalentWeave> involving(Sector sector) {
        // A null sector returns the shared immutable empty list without scanning.
        if (sector == null) return Collections.emptyList();
        // Capacity is sized for one weave per other sector. The list still grows if more entries
        // match.
        List<TalentWeave> result = new ArrayList<TalentWeave>(Sector.values().length - 1);
        for (TalentWeave weave : ALL) {
            if (weave.involves(sector)) result.add(weave);
        }
        // Matches keep declaration order, and the wrapper stops callers from editing the result.
        return Collections.unmodifiableList(result);
    }

    public static List<TalentWeave> all() {
        // Every call returns the same cached instance in declaration order.
        return ALL;
    }
}
