// Stand-in for Minecraft's BlockStateProperties: the shared block-state properties the mods name.
package net.minecraft.state.properties;

import net.minecraft.state.DirectionProperty;
import net.minecraft.util.Direction;

public class BlockStateProperties {
    /** HORIZONTAL_FACING: the four compass directions. */
    public static final DirectionProperty field_208157_J =
            DirectionProperty.func_177714_a("facing", Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
}
