// Stand-in for Minecraft's LocatableSound: a sound event with its category, volume, pitch and place.
package net.minecraft.client.audio;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;

/**
 * Keeps a sound's event, category, volume, pitch and place, but gives back only the event's name,
 * unlike Minecraft's class, which also returns the rest.
 */
public abstract class LocatableSound implements ISound {
    protected final SoundEvent sound;
    protected final SoundCategory field_184368_b;
    protected float field_147662_b;
    protected float field_147663_c;
    protected double field_147660_d;
    protected double field_147661_e;
    protected double field_147658_f;

    protected LocatableSound(SoundEvent sound, SoundCategory category, float volume, float pitch,
            double x, double y, double z) {
        this.sound = sound;
        this.field_184368_b = category;
        this.field_147662_b = volume;
        this.field_147663_c = pitch;
        this.field_147660_d = x;
        this.field_147661_e = y;
        this.field_147658_f = z;
    }

    @Override
    public ResourceLocation func_147650_b() {
        return sound.func_187503_a();
    }
}
