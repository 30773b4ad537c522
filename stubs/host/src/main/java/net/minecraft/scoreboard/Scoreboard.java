// Stand-in for Minecraft's Scoreboard: the teams by name and which team each player name is on.
package net.minecraft.scoreboard;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, ScorePlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, ScorePlayerTeam> teamByPlayer = new HashMap<>();

    public ScorePlayerTeam func_96508_e(String name) {
        return teams.get(name);
    }

    public ScorePlayerTeam func_96527_f(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        ScorePlayerTeam team = new ScorePlayerTeam(this, name);
        teams.put(name, team);
        return team;
    }

    public void func_96511_d(ScorePlayerTeam team) {
        teams.remove(team.func_96661_b());
        for (String player : team.func_96670_d()) teamByPlayer.remove(player);
        team.func_96670_d().clear();
    }

    public Collection<ScorePlayerTeam> func_96525_g() {
        return teams.values();
    }

    /** addPlayerToTeam: moves the player name onto the team. */
    public boolean func_197901_a(String player, ScorePlayerTeam team) {
        // Minecraft instead throws for names longer than 40 characters and does not check that the
        // team is on this board; this stub only rejects unknown teams.
        if (!teams.containsValue(team)) return false;
        ScorePlayerTeam current = teamByPlayer.get(player);
        if (current != null) func_96512_b(player, current);
        teamByPlayer.put(player, team);
        team.func_96670_d().add(player);
        return true;
    }

    public void func_96512_b(String player, ScorePlayerTeam team) {
        if (teamByPlayer.get(player) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.func_96661_b() + "'.");
        }
        teamByPlayer.remove(player);
        team.func_96670_d().remove(player);
    }
}
