// Stand-in for Minecraft's StateHolder: an owner (block, fluid) together with one value for each of
// its properties. States come from their StateContainer, one object per combination, so states can
// be compared with ==.
package net.minecraft.state;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class StateHolder<O, S extends StateHolder<O, S>> {
    protected final O field_235892_c_;
    private final Map<Property<?>, Comparable<?>> values;
    private StateContainer<O, S> container;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.field_235892_c_ = owner;
        this.values = Collections.unmodifiableMap(values);
    }

    void setContainer(StateContainer<O, S> container) {
        this.container = container;
    }

    public Collection<Property<?>> func_235904_r_() {
        return values.keySet();
    }

    public <T extends Comparable<T>> boolean func_235901_b_(Property<T> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T func_177229_b(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + field_235892_c_);
        }
        return property.func_177699_b().cast(value);
    }

    public <T extends Comparable<T>, V extends T> S func_206870_a(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + field_235892_c_);
        }
        if (!property.func_177700_c().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + field_235892_c_
                    + ", it is not an allowed value");
        }
        // Minecraft returns this when the property already has the value; this stub builds the new
        // map and asks the container even then.
        Map<Property<?>, Comparable<?>> next = new HashMap<>(values);
        next.put(property, value);
        return container.state(next);
    }

    Map<Property<?>, Comparable<?>> values() {
        return values;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String toString() {
        if (values.isEmpty()) return String.valueOf(field_235892_c_);
        // Minecraft joins the entries in its map's order; this stub sorts the name=value strings.
        return field_235892_c_ + values.entrySet().stream()
                .map(e -> e.getKey().func_177701_a() + "=" + ((Property) e.getKey()).func_177702_a((Comparable) e.getValue()))
                .sorted().collect(Collectors.joining(",", "[", "]"));
    }
}
