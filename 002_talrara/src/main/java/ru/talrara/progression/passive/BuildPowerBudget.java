/*
 * Measures build power in basis points, where BASIS = 10,000 is 100%, and turns that total into a
 * damage multiplier. totalBps adds four non-negative parts, and multiplierFromTotalBps flattens
 * any growth past 100%. atlasBps scores the allocated passive nodes and talent clusters against
 * one sector. Nearer sectors count more, and only the four strongest clusters contribute.
 */
package ru.talrara.progression.passive;

import java.util.ArrayList;
import java.util.List;

/**
 * Единый бюджет силы билда.
 */
public final class BuildPowerBudget {
    public static final int BASIS = 10_000;
    public static final int ATLAS_REFERENCE_BPS = 2_500;
    public static final int SCHOOL_REFERENCE_BPS = 2_000;

    private BuildPowerBudget() {
    }

    public static int totalBps(int atlasBps, int schoolBps, int runeBps,
                               int milestoneBps) {
        // Negative parts count as zero. The sum is made in long and capped at Integer.MAX_VALUE.
        long total = (long) nonNegative(atlasBps) + nonNegative(schoolBps)
                + nonNegative(runeBps) + nonNegative(milestoneBps);
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    /** До 100% рост линейный; сверх этого рост замедленно продолжается. */
    public static double multiplier(int atlasBps, int schoolBps, int runeBps,
                                    int milestoneBps) {
        return multiplierFromTotalBps(totalBps(atlasBps, schoolBps, runeBps,
                milestoneBps));
    }

    /** Общий множитель для уже сложенного профиля. */
    public static double multiplierFromTotalBps(int totalBps) {
        int raw = nonNegative(totalBps);
        // Above BASIS, each extra point counts 35%. For example, 14000 gives 10000 + 4000 × 0.35 =
        // 11400, which is a multiplier of 2.14. 5000 gives 1.5.
        double effective = raw <= BASIS
                ? raw
                : BASIS + (raw - BASIS) * 0.35;
        return 1.0 + effective / BASIS;
    }

    public static int atlasBps(Iterable<String> allocatedNodeIds,
                               PassiveNode.Sector sector) {
        if (allocatedNodeIds == null || sector == null) {
            return 0;
        }
        // Ids that are not in PassiveTreeCatalog are skipped, so they affect neither the weight
        // nor the cluster progress.
        List<String> allocated = new ArrayList<String>(160);
        int weight = 0;
        for (String id : allocatedNodeIds) {
            PassiveNode node = PassiveTreeCatalog.get(id);
            if (node == null) {
                continue;
            }
            allocated.add(id);
            // Each node adds its type weight times its affinity percent. A plain node in the
            // profile's own sector adds 1 × 100.
            weight += atlasWeight(node.type) * affinityPercent(
                    node.sector, sector);
        }
        TalentClusterProgress progress =
                TalentClusterProgress.from(allocated);
        // Kept in descending order by insert, so it holds the four largest cluster engines.
        int[] strongest = new int[4];
        for (TalentCluster cluster : TalentCluster.all()) {
            if (progress.tier(cluster.sector, cluster.index) == 0) {
                continue;
            }
            // Cluster power is turned into basis points, and an unlocked culmination adds a flat
            // 1,200.
            int engine = (int) Math.round(TalentClusterRules.power(
                    progress, cluster.sector, cluster.index) * BASIS);
            if (TalentCulmination.unlocked(progress, cluster.sector, cluster.index)) {
                engine += 1_200;
            }
            insert(strongest, engine * affinityPercent(
                    cluster.sector, sector) / 100);
        }
        // A weight of 12,000 earns the full ATLAS_REFERENCE_BPS, for example 120 plain nodes in
        // the same sector. The top cluster counts fully and the next three count 40%, 20% and 10%.
        long result = (long) ATLAS_REFERENCE_BPS * weight / 12_000L
                + strongest[0]
                + strongest[1] * 40L / 100L
                + strongest[2] * 20L / 100L
                + strongest[3] * 10L / 100L;
        return (int) Math.min(Integer.MAX_VALUE, result);
    }

    /**
     * Inserts candidate at its sorted place and shifts smaller values down, dropping the last one.
     * A candidate not greater than any slot, which includes zero or negative values against the
     * initial zeros, is ignored.
     */
    private static void insert(int[] values, int candidate) {
        for (int index = 0; index < values.length; index++) {
            if (candidate > values[index]) {
                for (int move = values.length - 1; move > index; move--) {
                    values[move] = values[move - 1];
                }
                values[index] = candidate;
                return;
            }
        }
    }

    static int atlasWeight(PassiveNode.Type type) {
        if (type == null) {
            return 0;
        }
        switch (type) {
            case CAPSTONE:
                return 5;
            case KEYSTONE:
                return 3;
            case NOTABLE:
            case MASTERY:
                return 2;
            default:
                return 1;
        }
    }

    static int affinityPercent(PassiveNode.Sector node,
                               PassiveNode.Sector profile) {
        // Sectors form a ring, so the distance is the shorter way around. The first and last
        // ordinals are distance 1 apart and give 70.
        int distance = Math.abs(node.ordinal() - profile.ordinal());
        distance = Math.min(distance,
                PassiveNode.Sector.values().length - distance);
        return distance == 0 ? 100 : distance == 1 ? 70
                : distance == 2 ? 50 : 35;
    }

    private static int nonNegative(int value) {
        return Math.max(0, value);
    }
}
