// Stand-in for MineColonies' IJob: a citizen's job.
package com.minecolonies.api.colony.jobs;

public interface IJob {
}
