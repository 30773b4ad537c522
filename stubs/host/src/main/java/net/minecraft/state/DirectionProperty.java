// Stand-in for Minecraft's DirectionProperty: a property over some of the six directions.
package net.minecraft.state;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.util.Direction;

/**
 * Minecraft's DirectionProperty extends EnumProperty; this stub extends Property directly, so it
 * is no EnumProperty.
 */
public class DirectionProperty extends Property<Direction> {
    private final List<Direction> values;

    protected DirectionProperty(String name, List<Direction> values) {
        super(name, Direction.class);
        this.values = List.copyOf(values);
    }

    public static DirectionProperty func_177714_a(String name, Direction... values) {
        return new DirectionProperty(name, Arrays.asList(values));
    }

    @Override
    public Collection<Direction> func_177700_c() {
        return values;
    }

    @Override
    public String func_177702_a(Direction value) {
        return value.func_176610_l();
    }

    @Override
    public Optional<Direction> func_185929_b(String value) {
        return values.stream().filter(d -> d.func_176610_l().equals(value)).findFirst();
    }
}
