/*
 * Defines a block that faces a direction, has one fixed shape made of five boxes, and opens a
 * trading menu when used. The use handler calls the public static openMenu. openMenu works out an
 * admin flag and passes it two ways: to a Provider that builds a TradingStandContainer, and into
 * the extra-data buffer sent to the client. When the block is replaced by a different block, the
 * stand's record is removed from TradingStandData. FACING is the only state property, and
 * placement sets it from the context.
 */
package ru.talrara.block;

import javax.annotation.Nullable;

import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.INamedContainerProvider;
import net.minecraft.item.BlockItemUseContext;
import net.minecraft.state.DirectionProperty;
import net.minecraft.state.StateContainer;
import net.minecraft.state.properties.BlockStateProperties;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Direction;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.shapes.ISelectionContext;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.util.math.shapes.VoxelShapes;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;
import net.minecraftforge.fml.network.NetworkHooks;

import ru.talrara.trade.TradingStandContainer;
import ru.talrara.trade.TradingStandData;

/**
 * Торговая стойка. ПКМ открывает меню торговли; оператор, присев,
 * открывает меню в режиме администратора.
 */
public final class TradingStandBlock extends Block {

    /**
     * The only property registered in func_206840_a, so every state of this block carries exactly
     * one FACING value.
     */
    public static final DirectionProperty FACING = BlockStateProperties.field_208157_J;

    /**
     * The five boxes are merged into one shape once, when the class loads, and kept here for
     * reuse.
     */
    private static final VoxelShape SHAPE = VoxelShapes.func_216384_a(
            Block.func_208617_a(0, 0, 1, 4, 15.5, 15),
            Block.func_208617_a(12, 0, 1, 16, 15.5, 15),
            Block.func_208617_a(3, 2, 2, 13, 4, 14),
            Block.func_208617_a(3, 9, 12, 13, 12, 14),
            Block.func_208617_a(0, 13, 0, 16, 15.5, 16));

    public TradingStandBlock() {
        super(AbstractBlock.Properties.func_200950_a(Blocks.field_222422_lK)
                .func_200948_a(4.0F, 8.0F)
                .func_226896_b_()
                .func_222380_e());
        // The default state starts at NORTH. Placement overrides this through func_196258_a.
        this.func_180632_j(this.field_176227_L.func_177621_b().func_206870_a(FACING, Direction.NORTH));
    }

    @Override
    public VoxelShape func_220053_a(BlockState state, IBlockReader world, BlockPos pos, ISelectionContext context) {
        // The same SHAPE comes back for every state and position, so the outline does not rotate
        // with FACING.
        return SHAPE;
    }

    @Override
    public ActionResultType func_225533_a_(BlockState state, World world, BlockPos pos, PlayerEntity player, Hand hand,
                                BlockRayTraceResult hit) {
        // The menu is opened only on the branch where field_72995_K is false and the player is a
        // ServerPlayerEntity. The return value below is built from that same flag.
        if (!world.field_72995_K && player instanceof ServerPlayerEntity) {
            openMenu((ServerPlayerEntity) player, pos);
        }
        return ActionResultType.func_233537_a_(world.field_72995_K);
    }

    public static void openMenu(ServerPlayerEntity player, BlockPos pos) {
        // admin is true only when both checks on the player pass. If either fails, the normal
        // trading screen opens.
        boolean admin = player.func_225608_bj_() && player.func_211513_k(2);
        // The buffer holds the position first and then the boolean. Whatever reads this extra data
        // on the client must read them in the same order.
        NetworkHooks.openGui(player, new Provider(pos, admin), buf -> {
            buf.func_179255_a(pos);
            buf.writeBoolean(admin);
        });
    }

    @Override
    public void func_196243_a(BlockState state, World world, BlockPos pos, BlockState newState, boolean moving) {
        // The record is removed only when the block itself changes. A change between two states of
        // this block, such as a different FACING, keeps the stand's data. The removal also needs a
        // server to be available from the world.
        if (!world.field_72995_K && state.func_177230_c() != newState.func_177230_c() && world.func_73046_m() != null) {
            TradingStandData.get(world.func_73046_m()).removeStand(world, pos);
        }
        // The base method runs after the data cleanup, so the block's normal removal handling
        // still happens.
        super.func_196243_a(state, world, pos, newState, moving);
    }

    @Nullable
    @Override
    public BlockState func_196258_a(BlockItemUseContext context) {
        // Only FACING is set from the placement context's direction. Any other state values keep
        // their defaults.
        return this.func_176223_P().func_206870_a(FACING, context.func_195992_f().func_176734_d());
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        builder.func_206894_a(FACING);
    }

    /**
     * Captures the position and admin flag for a single menu opening. The flag chooses both the
     * screen title key and the container's mode.
     */
    private static final class Provider implements INamedContainerProvider {
        private final BlockPos pos;
        private final boolean admin;

        private Provider(BlockPos pos, boolean admin) {
            this.pos = pos.func_185334_h();
            this.admin = admin;
        }

        @Override
        public ITextComponent func_145748_c_() {
            return new TranslationTextComponent(admin ? "screen.talrara.trading_stand_admin"
                    : "screen.talrara.trading_stand");
        }

        @Override
        public Container createMenu(int id, PlayerInventory inventory, PlayerEntity player) {
            return new TradingStandContainer(id, inventory, pos, admin);
        }
    }
}
