// Stand-in for MineColonies' IColony: a colony with its claim, town hall, citizens and buildings.
package com.minecolonies.api.colony;

import com.minecolonies.api.colony.managers.interfaces.ICitizenManager;
import com.minecolonies.api.colony.managers.interfaces.IRegisteredStructureManager;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public interface IColony {
    int getID();

    String getName();

    RegistryKey<World> getDimension();

    BlockPos getCenter();

    boolean isCoordInColony(World world, BlockPos pos);

    boolean hasTownHall();

    ICitizenManager getCitizenManager();

    IRegisteredStructureManager getBuildingManager();
}
