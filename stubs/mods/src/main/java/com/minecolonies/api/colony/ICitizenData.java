// Stand-in for MineColonies' ICitizenData: a citizen's job and the building it works in.
package com.minecolonies.api.colony;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.jobs.IJob;

public interface ICitizenData {
    IJob getJob();

    IBuilding getWorkBuilding();
}
