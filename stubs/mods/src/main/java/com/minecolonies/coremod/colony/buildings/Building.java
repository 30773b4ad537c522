// Stand-in for MineColonies' buildings: a hut of a colony at its position, built up to a level (at most 5).
package com.minecolonies.coremod.colony.buildings;

import com.minecolonies.api.colony.buildings.IBuilding;

import net.minecraft.util.math.BlockPos;

public class Building implements IBuilding {
    public static final int MAX_LEVEL = 5;

    private final BlockPos position;
    private final boolean townHall;
    private int level = 1;

    public Building(BlockPos position, boolean townHall) {
        this.position = position;
        this.townHall = townHall;
    }

    public BlockPos getPosition() {
        return position;
    }

    public boolean isTownHall() {
        return townHall;
    }

    @Override
    public int getBuildingLevel() {
        return level;
    }

    public void setBuildingLevel(int level) {
        this.level = level;
    }
}
