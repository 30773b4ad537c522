// Stand-in for Minecraft's BeetrootBlock: the crop with four ages instead of eight.
package net.minecraft.block;

import net.minecraft.state.IntegerProperty;
import net.minecraft.state.StateContainer;

/**
 * Only the age is overridden; Minecraft's beetroot also has its own seeds, shapes and slower
 * growth.
 */
public class BeetrootBlock extends CropsBlock {
    public static final IntegerProperty field_185531_a = IntegerProperty.func_177719_a("age", 0, 3);

    public BeetrootBlock(AbstractBlock.Properties properties) {
        super(properties);
    }

    @Override
    public IntegerProperty func_185524_e() {
        return field_185531_a;
    }

    @Override
    public int func_185526_g() {
        return 3;
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        builder.func_206894_a(field_185531_a);
    }
}
