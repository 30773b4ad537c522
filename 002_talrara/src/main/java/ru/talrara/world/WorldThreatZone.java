/*
 * Lists the three world threat zones, STARTER, NORMAL and DANGEROUS, each carrying a title, a
 * subtitle and a text color.
 */
package ru.talrara.world;

import net.minecraft.util.text.TextFormatting;

public enum WorldThreatZone {
    STARTER("Исток Фаэрон", "Земли спавна", TextFormatting.GREEN),
    NORMAL("Дикие земли", "Будьте осторожны!", TextFormatting.GOLD),
    DANGEROUS("Земли Хаоса", "Вы входите в крайне опасные земли!",
            TextFormatting.DARK_RED);

    public final String title;
    public final String subtitle;
    public final TextFormatting color;

    WorldThreatZone(String title, String subtitle, TextFormatting color) {
        this.title = title;
        this.subtitle = subtitle;
        this.color = color;
    }
}
