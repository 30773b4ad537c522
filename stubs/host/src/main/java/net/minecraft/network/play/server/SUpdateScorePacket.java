// Stand-in for Minecraft's SUpdateScorePacket: sets or removes one score line of an objective on a client.
package net.minecraft.network.play.server;

import net.minecraft.network.IPacket;
import net.minecraft.scoreboard.ServerScoreboard;

public class SUpdateScorePacket implements IPacket<Object> {
    private final ServerScoreboard.Action action;
    private final String objectiveName;
    private final String player;
    private final int value;

    /**
     * Unlike Minecraft, which throws IllegalArgumentException when the action is not REMOVE and
     * the objective name is null, this stub accepts any combination.
     */
    public SUpdateScorePacket(ServerScoreboard.Action action, String objectiveName, String player, int value) {
        this.action = action;
        this.objectiveName = objectiveName;
        this.player = player;
        this.value = value;
    }

    public ServerScoreboard.Action getAction() {
        return action;
    }

    public String getObjectiveName() {
        return objectiveName;
    }

    public String getPlayerName() {
        return player;
    }

    public int getScoreValue() {
        return value;
    }
}
