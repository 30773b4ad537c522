/*
 * Defines two elite ranks. Each rank carries a modifier count, a label, a name prefix, a text
 * colour and a gloryMultiplierBps value.
 */
package ru.talrara.combat.elite;

import net.minecraft.util.text.TextFormatting;

/** Rank of a procedural elite; stored as 1 (elite) or 2 (deadly). */
public enum EliteTier {
    ELITE(1, "ЭЛИТНЫЙ", "Элитный", TextFormatting.GOLD, 13_500),
    DEADLY(2, "СМЕРТОНОСНЫЙ", "Смертоносный", TextFormatting.DARK_RED, 17_500);

    public final int modifierCount;
    public final String label;
    public final String namePrefix;
    public final TextFormatting color;
    public final int gloryMultiplierBps;

    EliteTier(int modifierCount, String label, String namePrefix,
        TextFormatting color, int gloryMultiplierBps) {
        this.modifierCount = modifierCount;
        this.label = label;
        this.namePrefix = namePrefix;
        this.color = color;
        this.gloryMultiplierBps = gloryMultiplierBps;
    }

    public static EliteTier fromStored(int index) {
        // Any stored value other than 2, including 0 from missing data, reads as ELITE.
        // ProceduralEliteData.encode writes 2 for DEADLY and 1 otherwise.
        return index == 2 ? DEADLY : ELITE;
    }
}
