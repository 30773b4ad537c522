// Stand-in for Minecraft's Block: a registered kind of block with its properties, default state and
// StateContainer, and what tools turn it into.
package net.minecraft.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.block.material.Material;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.BlockItemUseContext;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.IItemProvider;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.util.math.shapes.VoxelShapes;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.state.StateContainer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.ToolType;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends AbstractBlock implements IItemProvider {
    /** What each kind of tool turns a block into on use: an axe strips a log, a hoe tills grass and dirt, a shovel makes grass a path. */
    private static final Map<String, Map<String, String>> TOOL_CHANGES = Map.of(
            "axe", Map.of("minecraft:oak_log", "minecraft:stripped_oak_log"),
            "hoe", Map.of("minecraft:grass_block", "minecraft:farmland", "minecraft:dirt", "minecraft:farmland",
                    "minecraft:grass_path", "minecraft:farmland"),
            "shovel", Map.of("minecraft:grass_block", "minecraft:grass_path"));

    protected final StateContainer<Block, BlockState> field_176227_L;
    private BlockState defaultState;
    private String translationKey;

    public Block(AbstractBlock.Properties properties) {
        super(properties);
        StateContainer.Builder<Block, BlockState> builder = new StateContainer.Builder<>(this);
        func_206840_a(builder);
        this.field_176227_L = builder.func_235882_a_(BlockState::new);
        func_180632_j(field_176227_L.func_177621_b());
    }

    /** A box given in sixteenths of a block. */
    public static VoxelShape func_208617_a(double x1, double y1, double z1, double x2, double y2, double z2) {
        return VoxelShapes.func_197873_a(x1 / 16.0D, y1 / 16.0D, z1 / 16.0D, x2 / 16.0D, y2 / 16.0D, z2 / 16.0D);
    }

    /** getDrops without loot tables: the block's own item, if it has one. */
    public static List<ItemStack> func_220077_a(BlockState state, ServerWorld world, BlockPos pos, @Nullable TileEntity tile,
            @Nullable Entity entity, ItemStack tool) {
        List<ItemStack> drops = new ArrayList<>();
        Item item = state.func_177230_c().func_199767_j();
        if (item != Items.field_190931_a) drops.add(new ItemStack(item));
        return drops;
    }

    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
    }

    public StateContainer<Block, BlockState> func_176194_O() {
        return field_176227_L;
    }

    protected final void func_180632_j(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState func_176223_P() {
        return defaultState;
    }

    @Nullable
    public BlockState func_196258_a(BlockItemUseContext context) {
        return func_176223_P();
    }

    /**
     * Forge's getToolModifiedState: the state a tool of the type turns the block into on use, or
     * null for none. Forge's tool event comes first: cancelled, nothing changes; a final state a
     * handler set is taken as it is.
     */
    @Nullable
    public BlockState getToolModifiedState(BlockState state, World world, BlockPos pos, PlayerEntity player, ItemStack stack, ToolType toolType) {
        BlockEvent.BlockToolInteractEvent event = new BlockEvent.BlockToolInteractEvent(world, pos, state, player, stack);
        if (MinecraftForge.EVENT_BUS.post(event)) return null;
        if (event.getFinalState() != state) return event.getFinalState();
        String changed = TOOL_CHANGES.getOrDefault(toolType.getName(), Map.of()).get(String.valueOf(getRegistryName()));
        return changed == null ? null : ForgeRegistries.BLOCKS.getValue(new ResourceLocation(changed)).func_176223_P();
    }

    /** Forge's harvest tool: the kind of tool that digs the block fast and, where it needs a tool, harvests
     *  it; the stand-in takes it from the material: stone the pickaxe's, wood the axe's, earth and sand the
     *  shovel's. */
    @Nullable
    public ToolType getHarvestTool(BlockState state) {
        Material material = state.func_185904_a();
        if (material == Material.field_151576_e) return ToolType.get("pickaxe");
        if (material == Material.field_151575_d) return ToolType.get("axe");
        return material == Material.field_151578_c || material == Material.field_151595_p ? ToolType.get("shovel") : null;
    }

    @Override
    public Item func_199767_j() {
        return Item.func_150898_a(this);
    }

    public String func_149739_a() {
        if (translationKey == null) {
            ResourceLocation id = getRegistryName();
            translationKey = id == null ? "block.unregistered" : "block." + id.func_110624_b() + "." + id.func_110623_a().replace('/', '.');
        }
        return translationKey;
    }

    @Override
    public String toString() {
        return "Block{" + getRegistryName() + "}";
    }
}
