/*
 * Defines five elite modifiers, each with a stored id, a display name and an integer weight. byId
 * maps stored text back to a constant.
 */
package ru.talrara.combat.elite;

import java.util.Locale;

/** Modifiers a procedural elite can carry, stored by id. */
public enum EliteModifier {
    HARDENED("hardened", "Закалённый", 24),
    ENRAGED("enraged", "Неистовый", 23),
    VAMPIRIC("vampiric", "Вампирический", 17),
    STORM("storm", "Грозовой", 19),
    BANNER("banner", "Знаменосец", 17);

    public final String id;
    public final String displayName;
    public final int weight;

    EliteModifier(String id, String displayName, int weight) {
        this.id = id;
        this.displayName = displayName;
        this.weight = weight;
    }

    public static EliteModifier byId(String id) {
        if (id == null) {
            return null;
        }
        // Trims and lowercases with the root locale, so " Storm " matches STORM. Null or unknown
        // ids give null rather than an exception.
        String normalized = id.trim().toLowerCase(Locale.ROOT);
        for (EliteModifier value : values()) {
            if (value.id.equals(normalized)) {
                return value;
            }
        }
        return null;
    }
}
