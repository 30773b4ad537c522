// Stand-in for Minecraft's Particle: a client-side particle with position, motion, age, lifetime,
// gravity and alpha; a tick ages it and it expires at its lifetime. Nothing moves it or
// draws it.
package net.minecraft.client.particle;

import net.minecraft.client.world.ClientWorld;

public abstract class Particle {
    protected final ClientWorld field_187122_b;
    protected double field_187126_f;
    protected double field_187127_g;
    protected double field_187128_h;
    protected double field_187129_i;
    protected double field_187130_j;
    protected double field_187131_k;
    protected boolean field_187133_m;
    protected boolean field_190017_n = true;
    protected int field_70546_d;
    protected int field_70547_e;
    protected float field_70545_g;
    protected float field_82339_as = 1.0F;

    protected Particle(ClientWorld world, double x, double y, double z) {
        this.field_187122_b = world;
        this.field_187126_f = x;
        this.field_187127_g = y;
        this.field_187128_h = z;
        this.field_70547_e = 20;
    }

    public Particle(ClientWorld world, double x, double y, double z, double motionX, double motionY, double motionZ) {
        this(world, x, y, z);
        this.field_187129_i = motionX;
        this.field_187130_j = motionY;
        this.field_187131_k = motionZ;
    }

    public void func_189213_a() {
        if (field_70546_d++ >= field_70547_e) {
            func_187112_i();
        }
    }

    public void func_187112_i() {
        field_187133_m = true;
    }

    protected int func_189214_a(float partialTick) {
        return 0;
    }

    public abstract IParticleRenderType func_217558_b();
}
