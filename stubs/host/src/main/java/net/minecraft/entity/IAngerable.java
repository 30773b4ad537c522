// Stand-in for Minecraft's IAngerable: a mob that can be angry at an entity.
package net.minecraft.entity;

public interface IAngerable {
    /** Whether the mob is angry at the entity. */
    boolean func_233680_b_(LivingEntity entity);
}
