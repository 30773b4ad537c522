// Stand-in for Minecraft's EffectInstance: an effect on an entity with its duration in ticks and amplifier.
package net.minecraft.potion;

public class EffectInstance {
    private final Effect potion;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean showParticles;
    private final boolean showIcon;

    public EffectInstance(Effect potion, int duration, int amplifier) {
        this(potion, duration, amplifier, false, true, true);
    }

    public EffectInstance(Effect potion, int duration, int amplifier, boolean ambient, boolean showParticles) {
        this(potion, duration, amplifier, ambient, showParticles, showParticles);
    }

    public EffectInstance(Effect potion, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.potion = potion;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
        this.showIcon = showIcon;
    }

    public Effect func_188419_a() {
        return potion;
    }

    public int func_76459_b() {
        return duration;
    }

    public int func_76458_c() {
        return amplifier;
    }

    @Override
    public String toString() {
        // Minecraft prints the effect's translation key, drops the x part at amplifier 0 and notes
        // hidden particles or icon; this stub does none of that.
        return potion.getRegistryName() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
