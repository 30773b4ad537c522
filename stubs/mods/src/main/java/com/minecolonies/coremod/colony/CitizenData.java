// Stand-in for MineColonies' CitizenData: a citizen's job and work building.
package com.minecolonies.coremod.colony;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.jobs.IJob;

public class CitizenData implements ICitizenData {
    private final IJob job;
    private final IBuilding workBuilding;

    public CitizenData(IJob job, IBuilding workBuilding) {
        this.job = job;
        this.workBuilding = workBuilding;
    }

    @Override
    public IJob getJob() {
        return job;
    }

    @Override
    public IBuilding getWorkBuilding() {
        return workBuilding;
    }
}
