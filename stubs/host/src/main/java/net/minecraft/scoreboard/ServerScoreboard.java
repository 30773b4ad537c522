// Stand-in for Minecraft's ServerScoreboard: the server's scoreboard.
package net.minecraft.scoreboard;

public class ServerScoreboard extends Scoreboard {
    /** What a score update does on the client. */
    public enum Action {
        CHANGE,
        REMOVE
    }
}
