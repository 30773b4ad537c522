// Stand-in for Minecraft's RedstoneParticleData: a dust particle of a given colour and size.
package net.minecraft.particles;

public class RedstoneParticleData implements IParticleData {
    private final float red;
    private final float green;
    private final float blue;
    private final float alpha;

    public RedstoneParticleData(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        // Minecraft clamps this fourth value, the particle size, to 0.01–4.0; this stub keeps it
        // unclamped.
        this.alpha = alpha;
    }

    @Override
    public ParticleType<RedstoneParticleData> func_197554_b() {
        return ParticleTypes.field_197619_l;
    }

    public float func_197564_d() {
        return red;
    }

    public float func_197565_e() {
        return green;
    }

    public float func_197566_f() {
        return blue;
    }

    public float func_197567_g() {
        return alpha;
    }
}
