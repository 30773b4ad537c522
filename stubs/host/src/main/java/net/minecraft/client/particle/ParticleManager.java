// Stand-in for Minecraft's ParticleManager: the particle factory registered for each particle type.
package net.minecraft.client.particle;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.particles.IParticleData;
import net.minecraft.particles.ParticleType;

public class ParticleManager {
    private final Map<ParticleType<?>, IParticleMetaFactory<?>> factories = new HashMap<>();

    /**
     * Only the meta factory is stored and its create is never called, so no sprite set is made;
     * Minecraft calls create with the type's sprite set when the factory is registered.
     */
    public <T extends IParticleData> void func_215234_a(ParticleType<T> type, IParticleMetaFactory<T> factory) {
        factories.put(type, factory);
    }

    @FunctionalInterface
    public interface IParticleMetaFactory<T extends IParticleData> {
        IParticleFactory<T> create(IAnimatedSprite sprites);
    }
}
