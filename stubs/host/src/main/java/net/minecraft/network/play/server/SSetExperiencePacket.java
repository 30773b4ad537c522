// Stand-in for Minecraft's SSetExperiencePacket: a player's experience bar, total and level for the client.
package net.minecraft.network.play.server;

import net.minecraft.network.IPacket;

public class SSetExperiencePacket implements IPacket<Object> {
    private final float experienceBar;
    private final int totalExperience;
    private final int level;

    public SSetExperiencePacket(float experienceBar, int totalExperience, int level) {
        this.experienceBar = experienceBar;
        this.totalExperience = totalExperience;
        this.level = level;
    }

    public float getExperienceBar() {
        return experienceBar;
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    public int getLevel() {
        return level;
    }
}
