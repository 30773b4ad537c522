/*
 * Defines a sprite particle that takes its scale and lifetime from the Factory it was registered
 * with; the Factory passes the spawn position, velocity and those settings into the constructor.
 * Each tick, while field_70546_d is below the lifetime field, the particle passes its sprite set
 * to func_217566_b again and recomputes a fade value from the share of lifetime left.
 */
package ru.talrara.client.vfx;

import net.minecraft.client.particle.IAnimatedSprite;
import net.minecraft.client.particle.IParticleFactory;
import net.minecraft.client.particle.IParticleRenderType;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SpriteTexturedParticle;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.particles.BasicParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
final class ActiveVfxParticle extends SpriteTexturedParticle {
    private final IAnimatedSprite sprites;

    private ActiveVfxParticle(ClientWorld world, double x, double y, double z,
                              double velocityX, double velocityY, double velocityZ,
                              IAnimatedSprite sprites, float scale, int lifetime) {
        super(world, x, y, z, velocityX, velocityY, velocityZ);
        this.sprites = sprites;
        // Lifetime and scale from the factory go into inherited fields; the three fields scaled by
        // 0.08 below are read after the super constructor has run, so the scaling applies to what
        // it stored there.
        field_70547_e = lifetime;
        field_70544_f = scale;
        field_70545_g = 0.0F;
        field_190017_n = false;
        field_187129_i *= 0.08;
        field_187130_j *= 0.08;
        field_187131_k *= 0.08;
        func_217566_b(sprites);
    }

    @Override
    public void func_189213_a() {
        super.func_189213_a();
        if (field_70546_d < field_70547_e) {
            func_217566_b(sprites);
            // remaining is the share of lifetime left, and the written value is remaining × 2.5
            // capped at 1, so it holds at 1 while remaining is at least 0.4 and then falls
            // linearly to 0; with lifetime 10 and field_70546_d at 8, remaining is 0.2 and the
            // value is 0.5.
            float remaining = (float) (field_70547_e - field_70546_d) / field_70547_e;
            field_82339_as = Math.min(1.0F, remaining * 2.5F);
        }
    }

    /**
     * Returns one fixed packed value on every call, ignoring partialTick.
     */
    @Override
    protected int func_189214_a(float partialTick) { return 0xF000F0; }

    @Override
    public IParticleRenderType func_217558_b() { return IParticleRenderType.field_217603_c; }

    /**
     * One factory per registered particle type; every particle it creates shares the same sprite
     * set, scale and lifetime, and the type argument is ignored.
     */
    @OnlyIn(Dist.CLIENT)
    static final class Factory implements IParticleFactory<BasicParticleType> {
        private final IAnimatedSprite sprites;
        private final float scale;
        private final int lifetime;

        Factory(IAnimatedSprite sprites, float scale, int lifetime) {
            this.sprites = sprites;
            this.scale = scale;
            this.lifetime = lifetime;
        }

        @Override
        public Particle func_199234_a(BasicParticleType type, ClientWorld world,
                                      double x, double y, double z,
                                      double vx, double vy, double vz) {
            return new ActiveVfxParticle(world, x, y, z, vx, vy, vz, sprites, scale, lifetime);
        }
    }
}
