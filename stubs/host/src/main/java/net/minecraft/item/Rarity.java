// Stand-in for Minecraft's Rarity: an item's rarity and the colour of its name.
package net.minecraft.item;

import net.minecraft.util.text.TextFormatting;

public enum Rarity {
    COMMON(TextFormatting.WHITE),
    UNCOMMON(TextFormatting.YELLOW),
    RARE(TextFormatting.AQUA),
    EPIC(TextFormatting.LIGHT_PURPLE);

    public final TextFormatting field_77937_e;

    Rarity(TextFormatting color) {
        this.field_77937_e = color;
    }
}
