// Stand-in for MineColonies' AbstractJobGuard: the jobs of the colony's guards.
package com.minecolonies.coremod.colony.jobs;

import com.minecolonies.api.colony.jobs.IJob;

public abstract class AbstractJobGuard implements IJob {
}
