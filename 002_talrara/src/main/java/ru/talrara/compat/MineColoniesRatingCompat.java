/*
 * Answers questions about MineColonies colonies: the colony a player owns in a dimension, a 0 to
 * 25 rating, whether a position lies in a given or a town-hall colony, and how far a position is
 * outside the nearest one. ensureInitialized resolves all Method handles once, and each query
 * fetches the API instance and colony manager through them. A LinkageError in any query sets
 * available to false, which ensureInitialized returns from then on, so later queries give their
 * empty value (null, 0, false or NaN) without reflection. Other failures only empty the current
 * answer.
 */
package ru.talrara.compat;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.ModList;

/**
 * Reads the MineColonies API through reflection without referencing API classes
 * from Clan Wars source. A missing mod or an incompatible layout disables these lookups.
 */
public final class MineColoniesRatingCompat {
    /**
     * initialized records that resolution was attempted; available holds the result and can later
     * drop to false.
     */
    private static boolean initialized;
    private static boolean available;
    private static Method apiInstance, colonyManager, colonyByOwner, colonyByPosition;
    private static Method closestColony;
    private static Method colonyId, colonyName, colonyDimension, colonyCenter, coordinateInColony, colonyHasTownHall;
    private static Method citizenManager, currentCitizenCount;
    private static Method buildingManager, buildings, buildingLevel;

    private MineColoniesRatingCompat() {}

    /**
     * Plain copy of the values one snapshot call read from a colony, so callers hold no
     * MineColonies objects.
     */
    public static final class Snapshot {
        public final int colonyId;
        public final String name;
        public final RegistryKey<World> dimension;
        public final int citizens;
        /**
         * Sum of the building levels; counting stops once the sum reaches 10,000.
         */
        public final int buildingLevels;
        private Snapshot(int colonyId, String name, RegistryKey<World> dimension,
                         int citizens, int buildingLevels) {
            this.colonyId = colonyId; this.name = name; this.dimension = dimension;
            this.citizens = citizens; this.buildingLevels = buildingLevels;
        }
    }

    public static Snapshot ownedColony(MinecraftServer server, RegistryKey<World> dimension,
                                       UUID owner) {
        if (server == null || dimension == null || owner == null || !ensureInitialized()) return null;
        try {
            World world = server.func_71218_a(dimension);
            if (world == null) return null;
            Object api = apiInstance.invoke(null);
            Object manager = colonyManager.invoke(api);
            // The owner lookup is per world, so the same owner can give different colonies, or
            // none, in different dimensions.
            Object colony = colonyByOwner.invoke(manager, world, owner);
            return snapshot(colony);
        } catch (LinkageError incompatibleRuntime) {
            available = false;
            return null;
        } catch (ReflectiveOperationException | RuntimeException requestFailure) {
            return null;
        }
    }

    public static Snapshot boundColony(MinecraftServer server, RegistryKey<World> dimension,
                                       int expectedId, UUID owner) {
        // The owned colony is returned only while its id still equals expectedId, so a stored id
        // that now belongs to another colony yields null.
        Snapshot owned = ownedColony(server, dimension, owner);
        return owned != null && owned.colonyId == expectedId ? owned : null;
    }

    public static int rating(MinecraftServer server, UUID owner) {
        if (server == null || owner == null || !ensureInitialized()) return 0;
        try {
            Object api = apiInstance.invoke(null);
            Object manager = colonyManager.invoke(api);
            // Unlike ownedColony, this always queries the world from server.func_241755_D_()
            // rather than a dimension chosen by the caller.
            Object colony = colonyByOwner.invoke(manager, server.func_241755_D_(), owner);
            if (colony == null) return 0;
            Snapshot snapshot = snapshot(colony);
            return snapshot == null ? 0 : score(snapshot.citizens, snapshot.buildingLevels);
        } catch (LinkageError incompatibleRuntime) {
            available = false;
            return 0;
        } catch (ReflectiveOperationException | RuntimeException requestFailure) {
            return 0;
        }
    }

    public static boolean isInsideBoundColony(MinecraftServer server, RegistryKey<World> dimension,
                                              BlockPos position, int expectedId) {
        // A negative expectedId short-circuits to false without any reflection.
        if (server == null || dimension == null || position == null || expectedId < 0 || !ensureInitialized()) return false;
        try {
            World world = server.func_71218_a(dimension);
            if (world == null) return false;
            Object api = apiInstance.invoke(null);
            Object manager = colonyManager.invoke(api);
            Object colony = colonyByPosition.invoke(manager, world, position);
            // True only when the colony at the position has exactly that id; a position with no
            // colony gives null and therefore false.
            return colony != null && ((Number) colonyId.invoke(colony)).intValue() == expectedId;
        } catch (LinkageError incompatibleRuntime) {
            available = false;
            return false;
        } catch (ReflectiveOperationException | RuntimeException requestFailure) {
            return false;
        }
    }

    public static boolean isInsideProtectedColony(MinecraftServer server, RegistryKey<World> dimension,
                                                  BlockPos position) {
        if (server == null || dimension == null || position == null || !ensureInitialized()) return false;
        try {
            World world = server.func_71218_a(dimension);
            if (world == null) return false;
            Object api = apiInstance.invoke(null);
            Object manager = colonyManager.invoke(api);
            Object colony = colonyByPosition.invoke(manager, world, position);
            // Both the town-hall check and the coordinate check must pass. A null Boolean result
            // unboxes to a NullPointerException, which the catch turns into false.
            return colony != null && (Boolean) colonyHasTownHall.invoke(colony)
                    && (Boolean) coordinateInColony.invoke(colony, world, position);
        } catch (LinkageError incompatibleRuntime) {
            available = false;
            return false;
        } catch (ReflectiveOperationException | RuntimeException requestFailure) {
            return false;
        }
    }

    /**
     * Returns the distance from the position to the edge of the closest colony with a town hall,
     * 0 when the position is inside it, or NaN when no such colony can be measured.
     */
    public static double distanceOutsideActiveColony(MinecraftServer server, RegistryKey<World> dimension,
                                                     BlockPos position) {
        if (server == null || dimension == null || position == null || !ensureInitialized()) return Double.NaN;
        try {
            World world = server.func_71218_a(dimension);
            if (world == null) return Double.NaN;
            Object api = apiInstance.invoke(null);
            Object manager = colonyManager.invoke(api);
            // Only the closest colony is measured; if it lacks a town hall the answer is NaN even
            // when another colony has one.
            Object colony = closestColony.invoke(manager, world, position);
            if (colony == null || !(Boolean) colonyHasTownHall.invoke(colony)) return Double.NaN;
            if ((Boolean) coordinateInColony.invoke(colony, world, position)) return 0.0D;
            BlockPos center = (BlockPos) colonyCenter.invoke(colony);
            // The center must itself be inside so that the search starts from a known inside
            // point; otherwise the answer is NaN.
            if (center == null || !(Boolean) coordinateInColony.invoke(colony, world, center)) return Double.NaN;
            double dx = position.func_177958_n() - center.func_177958_n();
            double dz = position.func_177952_p() - center.func_177952_p();
            double distance = Math.sqrt(dx * dx + dz * dz);
            if (distance <= 0.0D) return 0.0D;
            // Binary search along the line from the center for the colony border.
            double inside = 0.0D, outside = 1.0D;
            // Eight halvings narrow the border to 1/256 of the segment. Example: with center
            // (0,0), position (100,0) and the border at x = 60, inside ends at 0.59765625, so the
            // result is about 40.2.
            for (int index = 0; index < 8; index++) {
                double middle = (inside + outside) * 0.5D;
                BlockPos probe = new BlockPos(center.func_177958_n() + dx * middle, position.func_177956_o(),
                        center.func_177952_p() + dz * middle);
                if ((Boolean) coordinateInColony.invoke(colony, world, probe)) inside = middle;
                else outside = middle;
            }
            // Because inside is the last fraction confirmed inside, the answer can exceed the true
            // gap by up to distance/256.
            return Math.max(0.0D, distance * (1.0D - inside));
        } catch (LinkageError incompatibleRuntime) {
            available = false;
            return Double.NaN;
        } catch (ReflectiveOperationException | RuntimeException requestFailure) {
            return Double.NaN;
        }
    }

    /**
     * Each full 3 citizens adds 1 and each full 8 building levels adds 1, with negatives counted
     * as 0, capped at 25. Example: 20 citizens and 30 levels give 6 + 3 = 9, while 60 and 100 give
     * 20 + 12 = 32, capped to 25.
     */
    public static int score(int citizens, int totalBuildingLevels) {
        int populationPart = Math.max(0, citizens) / 3;
        int buildingPart = Math.max(0, totalBuildingLevels) / 8;
        return Math.min(25, populationPart + buildingPart);
    }

    private static synchronized boolean ensureInitialized() {
        // initialized is set before any loading, so only one attempt is made, and a missing mod
        // leaves available false for good.
        if (initialized) return available;
        initialized = true;
        if (!ModList.get().isLoaded("minecolonies")) return false;
        try {
            Class<?> api = Class.forName("com.minecolonies.api.IMinecoloniesAPI");
            Class<?> manager = Class.forName("com.minecolonies.api.colony.IColonyManager");
            Class<?> colony = Class.forName("com.minecolonies.api.colony.IColony");
            Class<?> citizens = Class.forName("com.minecolonies.api.colony.managers.interfaces.ICitizenManager");
            Class<?> structures = Class.forName("com.minecolonies.api.colony.managers.interfaces.IRegisteredStructureManager");
            Class<?> building = Class.forName("com.minecolonies.api.colony.buildings.IBuilding");
            apiInstance = api.getMethod("getInstance");
            colonyManager = api.getMethod("getColonyManager");
            colonyByOwner = manager.getMethod("getIColonyByOwner", World.class, UUID.class);
            colonyByPosition = manager.getMethod("getColonyByPosFromWorld", World.class, BlockPos.class);
            closestColony = manager.getMethod("getClosestIColony", World.class, BlockPos.class);
            colonyId = colony.getMethod("getID");
            colonyName = colony.getMethod("getName");
            colonyDimension = colony.getMethod("getDimension");
            colonyCenter = colony.getMethod("getCenter");
            coordinateInColony = colony.getMethod("isCoordInColony", World.class, BlockPos.class);
            colonyHasTownHall = colony.getMethod("hasTownHall");
            citizenManager = colony.getMethod("getCitizenManager");
            currentCitizenCount = citizens.getMethod("getCurrentCitizenCount");
            buildingManager = colony.getMethod("getBuildingManager");
            buildings = structures.getMethod("getBuildings");
            buildingLevel = building.getMethod("getBuildingLevel");
            // Set only after every handle has resolved, so queries never run with a partly filled
            // set.
            available = true;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            available = false;
        }
        return available;
    }

    @SuppressWarnings("unchecked")
    private static Snapshot snapshot(Object colony) throws ReflectiveOperationException {
        if (colony == null) return null;
        Object citizens = citizenManager.invoke(colony);
        int citizenCount = Math.max(0, ((Number) currentCitizenCount.invoke(citizens)).intValue());
        Object registeredStructures = buildingManager.invoke(colony);
        Object value = buildings.invoke(registeredStructures);
        int totalBuildingLevels = 0;
        // A getBuildings result that is not a Map counts as 0 levels; null entries are skipped and
        // negative levels count as 0.
        if (value instanceof Map<?, ?>) {
            for (Object entryValue : ((Map<?, ?>) value).values()) {
                if (entryValue == null) continue;
                totalBuildingLevels += Math.max(0, ((Number) buildingLevel.invoke(entryValue)).intValue());
                // Stopping at 10,000 bounds the loop, though the final total can pass it by one
                // building's level.
                if (totalBuildingLevels >= 10_000) break;
            }
        }
        RegistryKey<World> dimension = (RegistryKey<World>) colonyDimension.invoke(colony);
        return new Snapshot(((Number) colonyId.invoke(colony)).intValue(),
                String.valueOf(colonyName.invoke(colony)), dimension, citizenCount, totalBuildingLevels);
    }
}
