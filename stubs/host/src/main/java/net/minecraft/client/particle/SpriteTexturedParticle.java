// Stand-in for Minecraft's SpriteTexturedParticle: a particle with a size that shows a frame of an
// animated sprite set; choosing a frame only keeps the sprite set.
package net.minecraft.client.particle;

import net.minecraft.client.world.ClientWorld;

public abstract class SpriteTexturedParticle extends Particle {
    protected float field_70544_f;
    protected IAnimatedSprite sprites;

    protected SpriteTexturedParticle(ClientWorld world, double x, double y, double z) {
        super(world, x, y, z);
        this.field_70544_f = 0.1F;
    }

    protected SpriteTexturedParticle(ClientWorld world, double x, double y, double z, double motionX, double motionY,
            double motionZ) {
        super(world, x, y, z, motionX, motionY, motionZ);
        this.field_70544_f = 0.1F;
    }

    public void func_217566_b(IAnimatedSprite sprites) {
        this.sprites = sprites;
    }
}
