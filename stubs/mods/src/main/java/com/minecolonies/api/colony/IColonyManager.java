// Stand-in for MineColonies' IColonyManager: finds colonies by owner and by position.
package com.minecolonies.api.colony;

import java.util.UUID;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public interface IColonyManager {
    IColony getIColonyByOwner(World world, UUID owner);

    IColony getColonyByPosFromWorld(World world, BlockPos pos);

    IColony getClosestIColony(World world, BlockPos pos);
}
