package ru.talrara.progression.passive;

/**
 * <p>Правила смысловых кластеров: сила активного кластера, длительность окна и вторичная сила.</p>
 *
 * <p>Чистые статические функции; все агрегаты берутся из {@link TalentClusterProgress}, состояние не изменяется.</p>
 */
public final class TalentClusterRules {
    /** Базовая длительность окна в миллисекундах. */
    private static final long BASE_WINDOW_MILLIS = 4000L;
    private TalentClusterRules() {}

    /**
     * Сила кластера по его тиру плюс бонусы ролей {@link TalentRole#AMPLIFIER} и {@link TalentRole#CROWN}.
     *
     * @return сила кластера; 0 для {@code null} аргументов или нулевого тира.
     */
    public static double power(TalentClusterProgress progress, PassiveNode.Sector sector, int cluster) {
        if (progress == null || sector == null) return 0.0;
        int tier = progress.tier(sector, cluster);
        // Only ASCENDANCY uses >=, so any higher rank also gets 0.75; other ranks need an exact
        // match.
        double base = tier >= TalentCluster.Stage.ASCENDANCY.rank ? 0.75
                : tier == TalentCluster.Stage.MUTATION.rank ? 0.50
                : tier == TalentCluster.Stage.ENGINE.rank ? 0.28
                : tier == TalentCluster.Stage.SPARK.rank ? 0.12 : 0.0;
        // Role bonuses apply only to an active cluster. MUTATION with 2 AMPLIFIER and 1 CROWN
        // gives 0.50 + 0.08 + 0.12 = 0.70.
        if (base == 0.0) return 0.0;
        return base + progress.roleCount(sector, cluster, TalentRole.AMPLIFIER) * 0.04
                + progress.roleCount(sector, cluster, TalentRole.CROWN) * 0.12;
    }

    /** @return базовое окно плюс 1500 мс за каждый талант {@link TalentRole#SUSTAIN} (не более 4) в активном кластере с наибольшим их числом. */
    public static long windowMillis(TalentClusterProgress progress) {
        if (progress == null) return BASE_WINDOW_MILLIS;
        int sustain = 0;
        for (PassiveNode.Sector sector : PassiveNode.Sector.values())
            for (int cluster = 0; cluster < 10; cluster++) {
                if (progress.tier(sector, cluster) <= 0) continue;
                sustain = Math.max(sustain, progress.roleCount(sector, cluster, TalentRole.SUSTAIN));
            }
        // Takes the largest count in one active cluster, not a sum. 3 SUSTAIN gives 8500 ms; 6 are
        // capped at 4 and give 10000 ms.
        return BASE_WINDOW_MILLIS + Math.min(4, sustain) * 1500L;
    }

    /** @return {@code true}, если кластер не ниже мутации и содержит талант CONVERTER, ACTIVE, BRIDGE или CROWN. */
    public static boolean hasWeaveCatalyst(TalentClusterProgress progress, PassiveNode.Sector sector, int cluster) {
        if (progress == null || progress.tier(sector, cluster) < TalentCluster.Stage.MUTATION.rank) return false;
        return progress.roleCount(sector, cluster, TalentRole.CONVERTER)
                + progress.roleCount(sector, cluster, TalentRole.ACTIVE)
                + progress.roleCount(sector, cluster, TalentRole.BRIDGE)
                + progress.roleCount(sector, cluster, TalentRole.CROWN) > 0;
    }

    /**
     * Учитывает до двух сильнейших сработавших кластеров того же сектора, кроме {@code primary};
     * второй из них учитывается только при {@code chronicle}.
     *
     * @return дополнительная сила; 0 для {@code null} аргументов.
     */
    public static double secondaryPower(TalentClusterProgress progress, PassiveNode.Sector sector, boolean[] triggered, int primary, boolean chronicle) {
        if (progress == null || sector == null || triggered == null) return 0.0;
        double strongest = 0.0, next = 0.0;
        // Entries past index 9 are ignored, and a primary outside 0..9 excludes nothing.
        for (int c = 0; c < Math.min(10, triggered.length); c++) {
            if (c == primary || !triggered[c]) continue;
            double value = power(progress, sector, c);
            // A value equal to the strongest falls through to the second slot.
            if (value > strongest) { next = strongest; strongest = value; }
            else if (value > next) next = value;
        }
        // Strongest 0.70 and next 0.50 give 0.385 + 0.125 = 0.51 with chronicle, and 0.175
        // without.
        double effect = strongest * (chronicle ? 0.55 : 0.25) + (chronicle ? next * 0.25 : 0.0);
        return effect;
    }

    /** Как {@link #secondaryPower}, умноженная на 0.7 и ограниченная сверху 0.28. */
    public static double secondaryDefenseReduction(TalentClusterProgress progress, PassiveNode.Sector sector, boolean[] triggered, int primary, boolean chronicle) {
        // A secondary power of 0.51 gives 0.357, which is capped to 0.28.
        return Math.min(0.28, secondaryPower(progress, sector, triggered, primary, chronicle) * 0.70);
    }
}
