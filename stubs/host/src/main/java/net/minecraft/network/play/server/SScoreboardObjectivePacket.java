// Stand-in for Minecraft's SScoreboardObjectivePacket: creates (0), removes (1) or updates (2) an objective
// on a client.
package net.minecraft.network.play.server;

import net.minecraft.network.IPacket;
import net.minecraft.scoreboard.ScoreObjective;

public class SScoreboardObjectivePacket implements IPacket<Object> {
    private final ScoreObjective objective;
    private final int action;

    public SScoreboardObjectivePacket(ScoreObjective objective, int action) {
        this.objective = objective;
        this.action = action;
    }

    public ScoreObjective getObjective() {
        return objective;
    }

    public int getAction() {
        return action;
    }
}
