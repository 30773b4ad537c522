// Stand-in for Minecraft's NetherWartBlock: nether wart with its four ages.
package net.minecraft.block;

import net.minecraft.state.IntegerProperty;
import net.minecraft.state.StateContainer;

/**
 * Unlike Minecraft's, it has no random tick, so it never ages.
 */
public class NetherWartBlock extends Block {
    public static final IntegerProperty field_176486_a = IntegerProperty.func_177719_a("age", 0, 3);

    public NetherWartBlock(AbstractBlock.Properties properties) {
        super(properties);
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        builder.func_206894_a(field_176486_a);
    }
}
