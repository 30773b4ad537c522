// Stand-in for MineColonies' IBuilding: a colony building.
package com.minecolonies.api.colony.buildings;

public interface IBuilding extends ISchematicProvider {
}
