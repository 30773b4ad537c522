// Stand-in for MineColonies' ISchematicProvider: something built from a schematic, at a level.
package com.minecolonies.api.colony.buildings;

public interface ISchematicProvider {
    int getBuildingLevel();
}
