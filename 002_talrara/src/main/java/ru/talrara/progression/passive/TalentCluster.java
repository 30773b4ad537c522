package ru.talrara.progression.passive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One ten-slot cluster of a sector: cluster index k holds local slots k*10 to k*10+9 of that
 * sector's branch in PassiveTreeCatalog. Every sector, SETTLEMENT included, has clusters 0..9.
 */
public final class TalentCluster {
    /**
     * Stages by effective talent count, as the atlas legend lists them: 2 ИСКРА, 4 МЕХАНИЗМ,
     * 6 ПРЕОБРАЖЕНИЕ, 8 ВОЗВЫШЕНИЕ. The crown at 10 is not a stage; TalentCulmination tracks it.
     * Ranks are what TalentClusterProgress.tier reports, so ASCENDANCY is tier 4.
     */
    public enum Stage {
        INACTIVE(0, 0), SPARK(1, 2), ENGINE(2, 4), MUTATION(3, 6), ASCENDANCY(4, 8);

        public final int rank;
        private final int talents;

        Stage(int rank, int talents) {
            this.rank = rank;
            this.talents = talents;
        }

        /**
         * The highest stage whose count is reached; below 2, negative counts included, this is
         * INACTIVE, never null. Counts above 8 stay at ASCENDANCY.
         */
        public static Stage at(int effectiveCount) {
            Stage result = INACTIVE;
            for (Stage stage : values()) {
                if (effectiveCount >= stage.talents) result = stage;
            }
            return result;
        }
    }

    /**
     * The ten combat signals, in the order TalentClusterEffects fills its signal array. Signal k can
     * only fire cluster k, so each ordinal is also the cluster index the signal belongs to.
     * Ordinals are indices into that array; reordering the constants breaks that mapping.
     */
    public enum Trigger {
        /** Third or later hit of a chain whose gaps stay inside the window. */
        CHAIN,
        /** The player is at or below half health. */
        WOUNDED,
        /** The player is sprinting or airborne. */
        MOTION,
        /** The player was hurt within the window. */
        RETALIATION,
        /** The target, or the player on an incoming hit, is at or below 35% health. */
        BRINK,
        /** Three or more distinct targets or attackers within the window. */
        CROWD,
        /** The attack kind differs from the previous one. */
        ALTERNATION,
        /** A clanmate is within 10 blocks. */
        BOND,
        /** Third or later consecutive hit on the same target, or from the same attacker. */
        FOCUS,
        /** The other side has at least 40 max health. */
        GIANT
    }

    /**
     * Built once, sector by sector in ordinal order and clusters 0..9 within each, and wrapped
     * read-only so callers of all() cannot change the shared list.
     */
    private static final List<TalentCluster> ALL = build();

    public final PassiveNode.Sector sector;
    public final int index;

    private TalentCluster(PassiveNode.Sector sector, int index) {
        this.sector = sector;
        this.index = index;
    }

    public static List<TalentCluster> all() {
        return ALL;
    }

    private static List<TalentCluster> build() {
        List<TalentCluster> result = new ArrayList<>(PassiveNode.Sector.values().length * 10);
        for (PassiveNode.Sector sector : PassiveNode.Sector.values()) {
            for (int index = 0; index < 10; index++) result.add(new TalentCluster(sector, index));
        }
        return Collections.unmodifiableList(result);
    }
}
