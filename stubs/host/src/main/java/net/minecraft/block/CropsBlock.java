// Stand-in for Minecraft's CropsBlock: a crop that grows through its ages.
package net.minecraft.block;

import net.minecraft.state.IntegerProperty;
import net.minecraft.state.StateContainer;

/**
 * Unlike Minecraft's, this crop neither random-ticks nor implements IGrowable, so it never grows.
 */
public class CropsBlock extends Block {
    public static final IntegerProperty field_176488_a = IntegerProperty.func_177719_a("age", 0, 7);

    public CropsBlock(AbstractBlock.Properties properties) {
        super(properties);
        func_180632_j(field_176227_L.func_177621_b().func_206870_a(func_185524_e(), 0));
    }

    public IntegerProperty func_185524_e() {
        return field_176488_a;
    }

    public int func_185526_g() {
        return 7;
    }

    protected int func_185527_x(BlockState state) {
        return state.func_177229_b(func_185524_e());
    }

    public boolean func_185525_y(BlockState state) {
        return func_185527_x(state) >= func_185526_g();
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        builder.func_206894_a(field_176488_a);
    }
}
