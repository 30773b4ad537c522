// Stand-in for Minecraft's EntityTickableSound: a sound that follows an entity.
package net.minecraft.client.audio;

import net.minecraft.entity.Entity;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;

/**
 * Position is fixed here; Minecraft's version follows the entity each tick.
 */
public class EntityTickableSound extends LocatableSound {
    private final Entity entity;

    public EntityTickableSound(SoundEvent sound, SoundCategory category, float volume, float pitch, Entity entity) {
        super(sound, category, volume, pitch, entity.func_226277_ct_(), entity.func_226278_cu_(), entity.func_226281_cx_());
        this.entity = entity;
    }
}
