// Stand-in for Minecraft's IAnimatedSprite: the frames of a particle texture.
package net.minecraft.client.particle;

public interface IAnimatedSprite {
}
