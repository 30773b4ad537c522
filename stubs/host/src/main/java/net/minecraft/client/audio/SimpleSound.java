// Stand-in for Minecraft's SimpleSound: a sound played once.
package net.minecraft.client.audio;

import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;

public class SimpleSound extends LocatableSound {
    public SimpleSound(SoundEvent sound, SoundCategory category, float volume, float pitch, double x, double y,
            double z) {
        super(sound, category, volume, pitch, x, y, z);
    }

    /**
     * This lacks the no-attenuation, listener-relative settings of Minecraft's version.
     */
    public static SimpleSound func_184371_a(SoundEvent sound, float pitch) {
        return new SimpleSound(sound, SoundCategory.MASTER, 0.25F, pitch, 0.0D, 0.0D, 0.0D);
    }
}
