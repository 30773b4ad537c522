// Stand-in for Forge's ForgeRegistry: entries kept in registration order; a defaulted registry
// answers its default for an unknown key.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.util.ResourceLocation;

public class ForgeRegistry<V extends IForgeRegistryEntry<V>> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Class<V> superType;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new java.util.IdentityHashMap<>();

    public ForgeRegistry(String name, Class<V> superType, String defaultKey) {
        this.name = new ResourceLocation(name);
        this.superType = superType;
        this.defaultKey = defaultKey == null ? null : new ResourceLocation(defaultKey);
    }

    @Override
    public ResourceLocation getRegistryName() {
        return name;
    }

    @Override
    public Class<V> getRegistrySuperType() {
        return superType;
    }

    @Override
    public void register(V value) {
        ResourceLocation key = value.getRegistryName();
        if (key == null) throw new NullPointerException("Can't use a null-name for the registry, object " + value);
        // Forge logs a warning when the same object comes again under the same name; here it
        // passes silently. Forge also throws when one object comes under a second name, which this
        // stub accepts, pointing getKey at the newer name.
        V old = entries.get(key);
        if (old != null && old != value) {
            throw new IllegalArgumentException("The name " + key + " has been registered twice, for " + old + " and " + value);
        }
        entries.put(key, value);
        keys.put(value, key);
    }

    @Override
    @SafeVarargs
    public final void registerAll(V... values) {
        for (V value : values) register(value);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return entries.containsKey(key);
    }

    @Override
    public boolean containsValue(V value) {
        return keys.containsKey(value);
    }

    @Override
    public V getValue(ResourceLocation key) {
        V value = key == null ? null : entries.get(key);
        return value == null && defaultKey != null ? entries.get(defaultKey) : value;
    }

    @Override
    public ResourceLocation getKey(V value) {
        ResourceLocation key = keys.get(value);
        return key == null ? defaultKey : key;
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    @Override
    public Collection<V> getValues() {
        return Collections.unmodifiableCollection(entries.values());
    }

    @Override
    public Set<Map.Entry<ResourceLocation, V>> getEntries() {
        return Collections.unmodifiableMap(entries).entrySet();
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }
}
