package ru.talrara.dungeon;

/**
 * Immutable box of a dungeon slot in block coordinates. Min and max are inclusive block positions,
 * so min 0 and max 9 on an axis cover ten blocks. The volume cap is checked by the callers, not
 * here.
 */
public final class DungeonBoundary {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    /**
     * Rejects non-finite numbers and a min above the max on any axis with
     * IllegalArgumentException; DungeonSpectatorGuard relies on exactly that exception to drop a
     * stored box it cannot read back. Equal min and max give a one-block-thick box.
     */
    public DungeonBoundary(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (!Double.isFinite(minX) || !Double.isFinite(minY) || !Double.isFinite(minZ)
                || !Double.isFinite(maxX) || !Double.isFinite(maxY) || !Double.isFinite(maxZ)) {
            throw new IllegalArgumentException("dungeon boundary is not finite");
        }
        if (minX > maxX || minY > maxY || minZ > maxZ) {
            throw new IllegalArgumentException("dungeon boundary min is above max");
        }
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    /**
     * Max bounds are inclusive blocks, as in QuestRegion.contains: maxX 10 accepts x up to 11.0,
     * the far face of block 10, so a player standing in the last row of blocks is inside.
     */
    public boolean contains(double x, double y, double z) {
        return x >= minX && x <= maxX + 1.0D
                && y >= minY && y <= maxY + 1.0D
                && z >= minZ && z <= maxZ + 1.0D;
    }
}
