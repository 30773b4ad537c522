// Stand-in for Ars Nouveau's IMana: an entity's mana pool.
package com.hollingsworth.arsnouveau.api.mana;

public interface IMana {
    double getCurrentMana();

    int getMaxMana();

    void setMaxMana(int max);

    double setMana(double mana);

    double addMana(double mana);

    double removeMana(double mana);
}
