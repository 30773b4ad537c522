// Stand-in for MineColonies' IRegisteredStructureManager: a colony's buildings by position.
package com.minecolonies.api.colony.managers.interfaces;

import java.util.Map;

import com.minecolonies.api.colony.buildings.IBuilding;

import net.minecraft.util.math.BlockPos;

public interface IRegisteredStructureManager {
    Map<BlockPos, IBuilding> getBuildings();
}
