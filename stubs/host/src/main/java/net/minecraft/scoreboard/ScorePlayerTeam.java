// Stand-in for Minecraft's ScorePlayerTeam: a named team with its prefix and member names.
package net.minecraft.scoreboard;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;

public class ScorePlayerTeam {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> members = new LinkedHashSet<>();
    private ITextComponent prefix = StringTextComponent.field_240750_d_;

    public ScorePlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public String func_96661_b() {
        return name;
    }

    public Collection<String> func_96670_d() {
        return members;
    }

    public void func_207408_a(ITextComponent prefix) {
        // Minecraft then reports the team change to its scoreboard; this stub notifies nothing.
        this.prefix = prefix == null ? StringTextComponent.field_240750_d_ : prefix;
    }
}
