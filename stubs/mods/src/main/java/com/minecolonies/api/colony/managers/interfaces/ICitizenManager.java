// Stand-in for MineColonies' ICitizenManager: a colony's citizens.
package com.minecolonies.api.colony.managers.interfaces;

public interface ICitizenManager {
    int getCurrentCitizenCount();
}
