/*
 * Orders mob threat tiers from COMMON to APEX, each with a stored id, a display name, a text color
 * and an icon name, and maps stored ids back to tiers.
 */
package ru.talrara.world;

import net.minecraft.util.text.TextFormatting;

public enum WorldThreatTier {
    COMMON(0, "Обычный", TextFormatting.GRAY, "common"),
    DANGEROUS(1, "Опасный", TextFormatting.GOLD, "dangerous"),
    DEADLY(2, "Смертоносный", TextFormatting.RED, "deadly"),
    APEX(3, "Высшая угроза", TextFormatting.DARK_PURPLE, "apex");

    /**
     * Persisted id matched by fromStored; it is kept separate from the ordinal.
     */
    public final int storedId;
    public final String displayName;
    public final TextFormatting color;
    public final String iconName;

    WorldThreatTier(int storedId, String displayName, TextFormatting color, String iconName) {
        this.storedId = storedId;
        this.displayName = displayName;
        this.color = color;
        this.iconName = iconName;
    }

    public static WorldThreatTier fromStored(int value) {
        for (WorldThreatTier tier : values()) {
            if (tier.storedId == value) return tier;
        }
        // Unknown stored ids, such as 7 or -1, fall back to COMMON.
        return COMMON;
    }
}
