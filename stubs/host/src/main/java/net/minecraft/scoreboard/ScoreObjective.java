// Stand-in for Minecraft's ScoreObjective: a named objective with its criteria, title and render type.
package net.minecraft.scoreboard;

import net.minecraft.util.text.ITextComponent;

public class ScoreObjective {
    private final Scoreboard scoreboard;
    private final String name;
    private final ScoreCriteria criteria;
    private final ITextComponent displayName;
    private final ScoreCriteria.RenderType renderType;

    /**
     * Unlike Minecraft's, this stub never lets the title or render type change later.
     */
    public ScoreObjective(Scoreboard scoreboard, String name, ScoreCriteria criteria, ITextComponent displayName,
            ScoreCriteria.RenderType renderType) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.criteria = criteria;
        this.displayName = displayName;
        this.renderType = renderType;
    }
}
