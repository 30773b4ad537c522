// Stand-in for Minecraft's SDisplayObjectivePacket: shows an objective in a display slot of a client.
package net.minecraft.network.play.server;

import net.minecraft.network.IPacket;
import net.minecraft.scoreboard.ScoreObjective;

public class SDisplayObjectivePacket implements IPacket<Object> {
    private final int position;
    private final ScoreObjective objective;

    public SDisplayObjectivePacket(int position, ScoreObjective objective) {
        this.position = position;
        this.objective = objective;
    }

    public int getPosition() {
        return position;
    }

    public ScoreObjective getObjective() {
        return objective;
    }
}
