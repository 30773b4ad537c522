// Stand-in for Minecraft's ScoreCriteria: what an objective counts, and how its scores are shown.
package net.minecraft.scoreboard;

public class ScoreCriteria {
    public static final ScoreCriteria field_96641_b = new ScoreCriteria("dummy");

    private final String name;

    public ScoreCriteria(String name) {
        this.name = name;
    }

    public enum RenderType {
        INTEGER,
        HEARTS
    }
}
