// Stand-in for Minecraft's DefaultedRegistry: a registry that answers its default entry (air) for
// an unknown id; here it reads the matching Forge registry.
package net.minecraft.util.registry;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class DefaultedRegistry<T extends IForgeRegistryEntry<T>> extends Registry<T> {
    private final Supplier<IForgeRegistry<T>> registry;

    public DefaultedRegistry(Supplier<IForgeRegistry<T>> registry) {
        this.registry = registry;
    }

    @Override
    public ResourceLocation func_177774_c(T value) {
        return registry.get().getKey(value);
    }

    @Override
    public Optional<T> func_241873_b(ResourceLocation id) {
        return id != null && registry.get().containsKey(id) ? Optional.of(registry.get().getValue(id)) : Optional.empty();
    }

    @Override
    public T func_82594_a(ResourceLocation id) {
        return registry.get().getValue(id);
    }
}
