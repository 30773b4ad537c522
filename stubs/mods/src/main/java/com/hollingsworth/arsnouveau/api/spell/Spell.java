// Stand-in for Ars Nouveau's Spell: the list of glyphs a spell is made of.
package com.hollingsworth.arsnouveau.api.spell;

import java.util.ArrayList;
import java.util.List;

public class Spell {
    public List<AbstractSpellPart> recipe;

    public Spell(List<AbstractSpellPart> recipe) {
        this.recipe = new ArrayList<>(recipe);
    }

    public boolean isEmpty() {
        return recipe.isEmpty();
    }

    // The sum of the glyphs' costs, never below zero.
    public int getCastingCost() {
        int cost = 0;
        for (AbstractSpellPart part : recipe) cost += part.getManaCost();
        return Math.max(0, cost);
    }
}
