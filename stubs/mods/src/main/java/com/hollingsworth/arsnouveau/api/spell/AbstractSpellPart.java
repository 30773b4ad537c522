// Stand-in for Ars Nouveau's AbstractSpellPart: a glyph of a spell, with its tag, name and mana cost.
package com.hollingsworth.arsnouveau.api.spell;

public abstract class AbstractSpellPart {
    private final String tag;
    private final String name;

    protected AbstractSpellPart(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }

    public abstract int getManaCost();
}
