// Stand-in for MineColonies' JobKnight: the guard tower's knight.
package com.minecolonies.coremod.colony.jobs;

public class JobKnight extends AbstractJobGuard {
}
