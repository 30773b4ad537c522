// Stand-in for MineColonies' ColonyManager: the colonies of each world, founded with their town hall.
package com.minecolonies.coremod.colony;

import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class ColonyManager implements IColonyManager {
    public static final ColonyManager INSTANCE = new ColonyManager();
    public static final IMinecoloniesAPI API = () -> INSTANCE;

    private final Map<World, List<Colony>> colonies = new WeakHashMap<>();

    @Override
    public synchronized IColony getIColonyByOwner(World world, UUID owner) {
        for (Colony colony : colonies.getOrDefault(world, List.of())) {
            if (colony.getOwner().equals(owner)) return colony;
        }
        return null;
    }

    @Override
    public synchronized IColony getColonyByPosFromWorld(World world, BlockPos pos) {
        for (Colony colony : colonies.getOrDefault(world, List.of())) {
            if (colony.isCoordInColony(world, pos)) return colony;
        }
        return null;
    }

    @Override
    public synchronized IColony getClosestIColony(World world, BlockPos pos) {
        Colony closest = null;
        for (Colony colony : colonies.getOrDefault(world, List.of())) {
            if (closest == null || colony.getCenter().func_177951_i(pos) < closest.getCenter().func_177951_i(pos)) closest = colony;
        }
        return closest;
    }

    // A town hall placed by a player without a colony here, outside every claim, founds one.
    public synchronized Colony createColony(World world, BlockPos center, PlayerEntity owner) {
        if (getIColonyByOwner(world, owner.func_110124_au()) != null || getColonyByPosFromWorld(world, center) != null) return null;
        List<Colony> inWorld = colonies.computeIfAbsent(world, ignored -> new ArrayList<>());
        Colony colony = new Colony(inWorld.size() + 1, owner.func_146103_bH().getName() + "'s Colony", world, center, owner.func_110124_au());
        inWorld.add(colony);
        return colony;
    }
}
