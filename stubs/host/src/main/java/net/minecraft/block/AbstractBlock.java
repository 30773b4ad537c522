// Stand-in for Minecraft's AbstractBlock: a block's properties and the hooks blocks override.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.fluid.FluidState;
import net.minecraft.fluid.Fluids;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.shapes.ISelectionContext;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.util.math.shapes.VoxelShapes;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;
import net.minecraftforge.registries.ForgeRegistryEntry;

public abstract class AbstractBlock extends ForgeRegistryEntry<Block> {
    protected final AbstractBlock.Properties field_235684_aB_;

    protected AbstractBlock(AbstractBlock.Properties properties) {
        this.field_235684_aB_ = properties;
    }

    /** The outline of the block; a full cube by default. */
    public VoxelShape func_220053_a(BlockState state, IBlockReader world, BlockPos pos, ISelectionContext context) {
        return VoxelShapes.func_197868_b();
    }

    /** The part other things collide with: the outline, or nothing for a block without collision. */
    public VoxelShape func_220071_b(BlockState state, IBlockReader world, BlockPos pos, ISelectionContext context) {
        return field_235684_aB_.collides ? func_220053_a(state, world, pos, context) : VoxelShapes.func_197880_a();
    }

    /** The fluid in the block; none by default. */
    public FluidState func_204507_t(BlockState state) {
        return Fluids.field_204541_a.func_207188_f();
    }

    /** Right click on the block; by default nothing happens. */
    public ActionResultType func_225533_a_(BlockState state, World world, BlockPos pos, PlayerEntity player, Hand hand,
            BlockRayTraceResult hit) {
        return ActionResultType.PASS;
    }

    /** Called when the block at pos is replaced by newState; nothing to do by default. */
    public void func_196243_a(BlockState state, World world, BlockPos pos, BlockState newState, boolean moving) {
    }

    /**
     * Holds only a material, hardness, resistance, tool need, collision, solidity and variable
     * opacity; Minecraft's Properties also carries sound, light level, friction, map colour and
     * more, which this stub cannot set or copy.
     */
    public static class Properties {
        final Material material;
        float hardness;
        float resistance;
        boolean requiresTool;
        boolean collides = true;
        boolean solid = true;
        boolean variableOpacity;

        Properties(Material material) {
            this.material = material;
        }

        public static AbstractBlock.Properties func_200945_a(Material material) {
            return new AbstractBlock.Properties(material);
        }

        /** from: a copy of another block's properties. */
        public static AbstractBlock.Properties func_200950_a(AbstractBlock block) {
            AbstractBlock.Properties source = block.field_235684_aB_;
            AbstractBlock.Properties copy = new AbstractBlock.Properties(source.material);
            copy.hardness = source.hardness;
            copy.resistance = source.resistance;
            copy.requiresTool = source.requiresTool;
            copy.collides = source.collides;
            copy.solid = source.solid;
            copy.variableOpacity = source.variableOpacity;
            return copy;
        }

        public AbstractBlock.Properties func_200948_a(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = Math.max(0.0F, resistance);
            return this;
        }

        public AbstractBlock.Properties func_200943_b(float hardnessAndResistance) {
            return func_200948_a(hardnessAndResistance, hardnessAndResistance);
        }

        public AbstractBlock.Properties func_235861_h_() {
            this.requiresTool = true;
            return this;
        }

        public AbstractBlock.Properties func_200942_a() {
            this.collides = false;
            this.solid = false;
            return this;
        }

        public AbstractBlock.Properties func_226896_b_() {
            this.solid = false;
            return this;
        }

        public AbstractBlock.Properties func_222380_e() {
            this.variableOpacity = true;
            return this;
        }
    }
}
