// Stand-in for MineColonies' Colony: a player's colony claiming the chunks around its town hall, with its buildings and citizens.
package com.minecolonies.coremod.colony;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.managers.interfaces.ICitizenManager;
import com.minecolonies.api.colony.managers.interfaces.IRegisteredStructureManager;
import com.minecolonies.coremod.colony.buildings.Building;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

// The colony keeps its own citizens and buildings, so it is its own citizen and building manager.
public class Colony implements IColony, ICitizenManager, IRegisteredStructureManager {
    // Chunks claimed in each direction from the town hall's chunk.
    private static final int CLAIM_RADIUS = 4;

    private final int id;
    private final String name;
    private final World world;
    private final BlockPos center;
    private final UUID owner;
    private final Map<BlockPos, IBuilding> buildings = new LinkedHashMap<>();
    private final List<CitizenData> citizens = new ArrayList<>();

    Colony(int id, String name, World world, BlockPos center, UUID owner) {
        this.id = id;
        this.name = name;
        this.world = world;
        this.center = center;
        this.owner = owner;
    }

    @Override
    public int getID() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public RegistryKey<World> getDimension() {
        return world.func_234923_W_();
    }

    @Override
    public BlockPos getCenter() {
        return center;
    }

    public UUID getOwner() {
        return owner;
    }

    @Override
    public boolean isCoordInColony(World world, BlockPos pos) {
        // Claims are a fixed 9 by 9 chunk square around the center's chunk, and the world must be
        // the same World object; MineColonies instead checks the dimension and which colony the
        // chunk's claim data names.
        return world == this.world && Math.abs((pos.func_177958_n() >> 4) - (center.func_177958_n() >> 4)) <= CLAIM_RADIUS
                && Math.abs((pos.func_177952_p() >> 4) - (center.func_177952_p() >> 4)) <= CLAIM_RADIUS;
    }

    @Override
    public boolean hasTownHall() {
        for (IBuilding building : buildings.values()) {
            if (((Building) building).isTownHall()) return true;
        }
        return false;
    }

    @Override
    public ICitizenManager getCitizenManager() {
        // MineColonies keeps separate citizen and building manager objects, while here the colony
        // itself answers for both.
        return this;
    }

    @Override
    public IRegisteredStructureManager getBuildingManager() {
        return this;
    }

    @Override
    public int getCurrentCitizenCount() {
        return citizens.size();
    }

    @Override
    public Map<BlockPos, IBuilding> getBuildings() {
        return Collections.unmodifiableMap(buildings);
    }

    public void addBuilding(Building building) {
        buildings.put(building.getPosition(), building);
    }

    public void addCitizen(CitizenData citizen) {
        citizens.add(citizen);
    }
}
