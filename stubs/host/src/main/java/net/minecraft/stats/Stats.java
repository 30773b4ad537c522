// Stand-in for Minecraft's Stats: the statistic type and custom statistics the mods name.
package net.minecraft.stats;

import net.minecraft.util.ResourceLocation;

public class Stats {
    public static final StatType<ResourceLocation> field_199092_j = new StatType<>("minecraft:custom");
    public static final ResourceLocation field_188097_g = new ResourceLocation("play_one_minute");
    public static final ResourceLocation field_75932_A = new ResourceLocation("player_kills");
    public static final ResourceLocation field_188069_A = new ResourceLocation("deaths");
}
