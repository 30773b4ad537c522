// Stand-in for Forge's ForgeRegistryEntry: keeps the name an entry is registered under.
package net.minecraftforge.registries;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.ModLoadingContext;

public abstract class ForgeRegistryEntry<V extends IForgeRegistryEntry<V>> implements IForgeRegistryEntry<V> {
    private ResourceLocation registryName;

    @SuppressWarnings("unchecked")
    public final V setRegistryName(String name) {
        if (registryName != null) {
            throw new IllegalStateException("Attempted to set registry name with existing registry name! New: " + name + " Old: " + registryName);
        }
        registryName = name.indexOf(':') >= 0 ? new ResourceLocation(name)
                : new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), name);
        return (V) this;
    }

    @Override
    public final V setRegistryName(ResourceLocation name) {
        return setRegistryName(name.toString());
    }

    public final V setRegistryName(String modId, String name) {
        return setRegistryName(modId + ":" + name);
    }

    @Override
    public final ResourceLocation getRegistryName() {
        return registryName;
    }

    /** The V this entry was declared with, e.g. Block for AbstractBlock extends ForgeRegistryEntry<Block>. */
    @Override
    @SuppressWarnings("unchecked")
    public Class<V> getRegistryType() {
        // Forge resolves V with a type token over the runtime class, following type variables
        // passed down; this stub reads only the argument the direct subclass writes.
        Class<?> type = getClass();
        while (type.getSuperclass() != ForgeRegistryEntry.class) {
            type = type.getSuperclass();
        }
        Type argument = ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
        return (Class<V>) (argument instanceof ParameterizedType p ? p.getRawType() : argument);
    }
}
