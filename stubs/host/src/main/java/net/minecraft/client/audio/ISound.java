// Stand-in for Minecraft's ISound: a sound the client would play.
package net.minecraft.client.audio;

import net.minecraft.util.ResourceLocation;

public interface ISound {
    /** getSoundLocation: the name of the sound event. */
    ResourceLocation func_147650_b();
}
