// Stand-in for MineColonies' IMinecoloniesAPI: the entry to the colonies.
package com.minecolonies.api;

import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.coremod.colony.ColonyManager;

public interface IMinecoloniesAPI {
    static IMinecoloniesAPI getInstance() {
        return ColonyManager.API;
    }

    IColonyManager getColonyManager();
}
