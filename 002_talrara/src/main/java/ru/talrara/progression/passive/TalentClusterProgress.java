package ru.talrara.progression.passive;

import java.util.Arrays;

/**
 * <p>Кэш прогресса смысловых кластеров для одного состояния талантов.</p>
 *
 * <p>Позволяет быстро узнать, сколько талантов и ролей содержит кластер и какой у него итоговый тир.
 * Мостовые таланты соседних секторов по кольцу дают резонанс: каждый соседний сектор добавляет не более
 * одной единицы, сколько бы мостов в нём ни было.</p>
 *
 * <p>Резонанс действует только на кластеры, где уже есть не менее четырёх прямых талантов, поэтому
 * набрать кластер одними соседними мостами нельзя.</p>
 *
 * <p>Объект неизменяем. Все методы принимают любой {@code sector} и {@code cluster}, сообщая 0 для
 * недопустимых координат.</p>
 */
public final class TalentClusterProgress {
    /** Число секторов в кольце, по константам {@link PassiveNode.Sector}. */
    private static final int SECTORS = PassiveNode.Sector.values().length;
    /** Число кластеров в каждом секторе. */
    private static final int CLUSTERS = 10;
    /** Прямое число талантов по индексу `sector * CLUSTERS + cluster`. */
    private final int[] direct;
    /** Итоговый уровень после резонанса мостов (не выше 10). */
    private final int[] effective;
    /** Число ролей по формуле `(sector * CLUSTERS + cluster) * roles + role`. */
    private final int[] roles;

    /**
     * Arrays are kept as passed, not copied. Only from supplies them, freshly built, and
     * copyEffective hands out a copy, so the instance stays unchanged.
     */
    private TalentClusterProgress(int[] direct, int[] effective, int[] roles) {
        this.direct = direct;
        this.effective = effective;
        this.roles = roles;
    }

    /**
     * Один проход по талантам и O(секторы * кластеры) проход для резонанса мостов.
     *
     * @param allocated активные идентификаторы талантов; неизвестные идентификаторы пропускаются, {@code null} даёт пустой прогресс.
     * @return неизменяемый кэш прогресса.
     */
    public static TalentClusterProgress from(Iterable<String> allocated) {
        int[] direct = new int[SECTORS * CLUSTERS];
        int[] bridges = new int[SECTORS * CLUSTERS];
        // Each cluster owns one consecutive slot per TalentRole, laid out as in roleOffset.
        int[] roles = new int[SECTORS * CLUSTERS * TalentRole.values().length];
        if (allocated != null) {
            for (String id : allocated) {
                PassiveNode node = PassiveTreeCatalog.get(id);
                if (node == null) continue;
                // Catalog nodes must have clusterIndex in 0..CLUSTERS-1. Unlike the public
                // getters, this path does not check it.
                int offset = offset(node.sector.ordinal(), node.clusterIndex);
                // A repeated id is counted again, in direct, roles and bridges alike.
                direct[offset]++;
                roles[roleOffset(node.sector.ordinal(), node.clusterIndex, node.role)]++;
                if (node.role == TalentRole.BRIDGE) bridges[offset]++;
            }
        }
        // Clusters below the four-talent threshold keep effective equal to direct.
        int[] effective = direct.clone();
        for (int s = 0; s < SECTORS; s++) {
            for (int c = 0; c < CLUSTERS; c++) {
                // floorMod rather than % makes sector 0 wrap to the last sector instead of
                // yielding -1.
                int previous = Math.floorMod(s - 1, SECTORS);
                int next = (s + 1) % SECTORS;
                // Каждый соседний сектор даёт не более одной единицы резонанса, сколько бы мостов в нём ни было.
                int resonance = Math.min(1, bridges[offset(previous, c)]) + Math.min(1, bridges[offset(next, c)]);
                // Resonance only tops up clusters with at least 4 direct talents. With 4 and
                // bridges in both neighbours the result is 6. A cluster with 3 stays at 3. With 9
                // the result is min(10, 11) = 10.
                if (direct[offset(s, c)] >= 4)
                    effective[offset(s, c)] = Math.min(10, direct[offset(s, c)] + resonance);
            }
        }
        return new TalentClusterProgress(direct, effective, roles);
    }

    /** @return число талантов этого кластера, или 0 для недопустимых координат. */
    public int direct(PassiveNode.Sector sector, int cluster) {
        return valid(sector, cluster) ? direct[offset(sector.ordinal(), cluster)] : 0;
    }

    /** @return уровень после резонанса соседних мостов, или 0 для недопустимых координат. */
    public int effective(PassiveNode.Sector sector, int cluster) {
        return valid(sector, cluster) ? effective[offset(sector.ordinal(), cluster)] : 0;
    }

    /** @return итоговый тир кластера; кластер без таланта {@link TalentRole#TRIGGER} всегда имеет тир 0. */
    public int tier(PassiveNode.Sector sector, int cluster) {
        int value = effective(sector, cluster);
        // Invalid coordinates also reach this check and give 0, since roleCount reports 0 for
        // them.
        if (roleCount(sector, cluster, TalentRole.TRIGGER) == 0) return 0;
        return TalentCluster.Stage.at(value).rank;
    }

    /** @return число талантов указанной роли в кластере; 0 для недопустимых координат или роли {@code null}. */
    public int roleCount(PassiveNode.Sector sector, int cluster, TalentRole role) {
        return valid(sector, cluster) && role != null ? roles[roleOffset(sector.ordinal(), cluster, role)] : 0;
    }

    /** @return {@code true}, если кластер достиг мутации, а тот же кластер соседнего сектора — хотя бы движка. */
    public boolean crossLinked(PassiveNode.Sector sector, int cluster) {
        if (tier(sector, cluster) < TalentCluster.Stage.MUTATION.rank) return false;
        PassiveNode.Sector[] values = PassiveNode.Sector.values();
        // The neighbour check uses the same cluster index in the adjacent sectors, wrapping around
        // the ring.
        PassiveNode.Sector previous = values[Math.floorMod(sector.ordinal() - 1, values.length)];
        PassiveNode.Sector next = values[(sector.ordinal() + 1) % values.length];
        return tier(previous, cluster) >= TalentCluster.Stage.ENGINE.rank
                || tier(next, cluster) >= TalentCluster.Stage.ENGINE.rank;
    }

    /** @return общее число кластеров с ненулевым тиром во всех секторах. */
    public int activatedClusters() {
        int count = 0;
        for (PassiveNode.Sector sector : PassiveNode.Sector.values())
            for (int cluster = 0; cluster < CLUSTERS; cluster++) if (tier(sector, cluster) > 0) count++;
        return count;
    }

    /** @return число структурно разблокированных сшивок. */
    public int unlockedWeaves() {
        int count = 0;
        for (TalentWeave weave : TalentWeave.all()) if (weave.structurallyUnlocked(this)) count++;
        return count;
    }

    /**
     * Проверяет, есть ли в секторе хотя бы один кластер с катализатором сшивки.
     *
     * @param sector сектор; для {@code null} возвращается {@code false}.
     * @return {@code true}, если {@link TalentClusterRules#hasWeaveCatalyst} верно хотя бы для одного кластера.
     */
    public boolean hasReadyCluster(PassiveNode.Sector sector) {
        if (sector == null) return false;
        for (int cluster = 0; cluster < CLUSTERS; cluster++)
            if (TalentClusterRules.hasWeaveCatalyst(this, sector, cluster)) return true;
        return false;
    }

    /** @return копия итоговых уровней для использования в пределах пакета. */
    int[] copyEffective() { return Arrays.copyOf(effective, effective.length); }

    /** @param sector ordinal сектора. @param cluster индекс кластера. @return плоский индекс кластера. */
    private static int offset(int sector, int cluster) {
        return sector * CLUSTERS + cluster;
    }

    /** @param sector ordinal сектора. @param cluster индекс кластера. @param role роль таланта. @return плоский индекс роли. */
    private static int roleOffset(int sector, int cluster, TalentRole role) {
        // Sector 1, cluster 3 gives offset 13, so its role counts occupy 13*R to 13*R+R-1, where R
        // is the number of roles.
        return offset(sector, cluster) * TalentRole.values().length + role.ordinal();
    }

    /** Проверяет публичные координаты и защищает кэш от индексов вне диапазона. */
    private static boolean valid(PassiveNode.Sector sector, int cluster) {
        // Guards only the public getters; from indexes directly with catalog values.
        return sector != null && cluster >= 0 && cluster < CLUSTERS;
    }
}
