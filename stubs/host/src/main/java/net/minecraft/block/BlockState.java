// Stand-in for Minecraft's BlockState: a block together with its property values.
package net.minecraft.block;

import java.util.Map;

import net.minecraft.block.material.Material;
import net.minecraft.fluid.FluidState;
import net.minecraft.state.Property;
import net.minecraft.state.StateHolder;
import net.minecraft.tags.ITag;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.world.IBlockReader;

public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        super(block, values);
    }

    public Block func_177230_c() {
        return field_235892_c_;
    }

    public Material func_185904_a() {
        return field_235892_c_.field_235684_aB_.material;
    }

    public boolean func_196958_f() {
        return func_185904_a() == Material.field_151579_a;
    }

    public boolean func_235783_q_() {
        return field_235892_c_.field_235684_aB_.requiresTool;
    }

    /** The block's hardness; 0 for a block that breaks at once. */
    public float hardness() {
        return field_235892_c_.field_235684_aB_.hardness;
    }

    public FluidState func_204520_s() {
        return field_235892_c_.func_204507_t(this);
    }

    public boolean func_235714_a_(ITag<Block> tag) {
        return tag.func_230235_a_(field_235892_c_);
    }

    public boolean func_203425_a(Block block) {
        return field_235892_c_ == block;
    }

    /**
     * Passes a null selection context where Minecraft passes ISelectionContext.dummy(), so a
     * block's shape code that reads the context gets null.
     */
    public VoxelShape func_196952_d(IBlockReader world, BlockPos pos) {
        return field_235892_c_.func_220071_b(this, world, pos, null);
    }
}
