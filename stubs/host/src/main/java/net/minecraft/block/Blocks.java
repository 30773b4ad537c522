// Stand-in for Minecraft's Blocks: the vanilla blocks the mods name, and a few that players handle.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.fluid.Fluids;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    public static final Block field_150350_a = register("air", new Block(of(Material.field_151579_a).func_200942_a()));
    public static final Block field_150348_b = register("stone", new Block(of(Material.field_151576_e).func_235861_h_().func_200948_a(1.5F, 6.0F)));
    public static final Block field_196650_c = register("granite", new Block(of(Material.field_151576_e).func_235861_h_().func_200948_a(1.5F, 6.0F)));
    public static final Block field_196654_e = register("diorite", new Block(of(Material.field_151576_e).func_235861_h_().func_200948_a(1.5F, 6.0F)));
    public static final Block field_196656_g = register("andesite", new Block(of(Material.field_151576_e).func_235861_h_().func_200948_a(1.5F, 6.0F)));
    public static final Block field_150351_n = register("gravel", new Block(of(Material.field_151595_p)));
    public static final Block field_150464_aj = register("wheat", new CropsBlock(of(Material.field_151585_k).func_200942_a()));
    public static final Block field_150480_ab = register("fire", new Block(of(Material.field_151581_o).func_200942_a()));
    public static final Block field_150424_aL = register("netherrack", new Block(of(Material.field_151576_e).func_235861_h_().func_200948_a(0.4F, 0.4F)));
    public static final Block field_150377_bs = register("end_stone", new Block(of(Material.field_151576_e).func_235861_h_().func_200948_a(3.0F, 9.0F)));
    public static final Block field_150388_bm = register("nether_wart", new NetherWartBlock(of(Material.field_151585_k).func_200942_a()));
    public static final Block field_196696_di = register("stone_bricks", new Block(of(Material.field_151576_e).func_235861_h_().func_200948_a(1.5F, 6.0F)));
    public static final Block field_196579_bG = register("smooth_stone", new Block(of(Material.field_151576_e).func_235861_h_().func_200948_a(2.0F, 6.0F)));
    public static final Block field_150459_bM = register("carrots", new CropsBlock(of(Material.field_151585_k).func_200942_a()));
    public static final Block field_150469_bN = register("potatoes", new CropsBlock(of(Material.field_151585_k).func_200942_a()));
    public static final Block field_185773_cZ = register("beetroots", new BeetrootBlock(of(Material.field_151585_k).func_200942_a()));
    public static final Block field_185774_da = register("grass_path", new Block(of(Material.field_151578_c)));
    public static final Block field_150486_ae = register("chest", new ChestBlock(of(Material.field_151575_d)));
    public static final Block field_222422_lK = register("barrel", new Block(of(Material.field_151575_d)));
    public static final Block field_235335_bO_ = register("soul_fire", new Block(of(Material.field_151581_o).func_200942_a()));
    public static final Block field_235337_cO_ = register("basalt", new Block(of(Material.field_151576_e).func_235861_h_().func_200948_a(1.25F, 4.2F)));
    public static final Block field_235406_np_ = register("blackstone", new Block(of(Material.field_151576_e).func_235861_h_().func_200948_a(1.5F, 6.0F)));
    // Named by no mod, but mined by players: the ores of the forge:ores tag.
    public static final Block field_150365_q = register("coal_ore", new Block(of(Material.field_151576_e).func_235861_h_().func_200948_a(3.0F, 3.0F)));
    public static final Block field_150366_p = register("iron_ore", new Block(of(Material.field_151576_e).func_235861_h_().func_200948_a(3.0F, 3.0F)));
    public static final Block field_150352_o = register("gold_ore", new Block(of(Material.field_151576_e).func_235861_h_().func_200948_a(3.0F, 3.0F)));
    public static final Block field_150482_ag = register("diamond_ore", new Block(of(Material.field_151576_e).func_235861_h_().func_200948_a(3.0F, 3.0F)));
    // Named by no mod, but poured from buckets: water and lava, and the cobblestone and obsidian lava
    // hardens into where it meets water.
    public static final Block field_150355_j = register("water", new FlowingFluidBlock(Fluids.field_204546_a, Fluids.field_207212_b,
            of(Material.field_151586_h).func_200942_a().func_200943_b(100.0F)));
    public static final Block field_150353_l = register("lava", new FlowingFluidBlock(Fluids.field_204547_b, Fluids.field_207213_d,
            of(Material.field_151587_i).func_200942_a().func_200943_b(100.0F)));
    public static final Block field_150347_e = register("cobblestone", new Block(of(Material.field_151576_e).func_235861_h_().func_200948_a(2.0F, 6.0F)));
    public static final Block field_150343_Z = register("obsidian", new Block(of(Material.field_151576_e).func_235861_h_().func_200948_a(50.0F, 1200.0F)));

    static {
        // Named by no mod, but used by players: a door, which a claim keeps closed to strangers.
        register("oak_door", new DoorBlock(of(Material.field_151575_d)));
        // Named by no mod, but handled by players: a log and its stripped form.
        register("oak_log", new Block(of(Material.field_151575_d).func_200943_b(2.0F)));
        register("stripped_oak_log", new Block(of(Material.field_151575_d).func_200943_b(2.0F)));
        // Burnt as fuel in a furnace, as the logs are.
        register("oak_planks", new Block(of(Material.field_151575_d).func_200948_a(2.0F, 3.0F)));
        // Named by no mod, but used by players: a furnace that smelts and an anvil that repairs.
        register("furnace", new FurnaceBlock(of(Material.field_151576_e).func_235861_h_().func_200943_b(3.5F)));
        register("anvil", new AnvilBlock(of(Material.field_151576_e).func_235861_h_().func_200948_a(5.0F, 1200.0F)));
    }

    static {
        // Named by no mod, but worked by players' tools: grass and dirt, which a hoe tills to farmland
        // (and a shovel turns grass to a path).
        register("grass_block", new Block(of(Material.field_151578_c).func_200943_b(0.6F)));
        register("dirt", new Block(of(Material.field_151578_c).func_200943_b(0.5F)));
        register("farmland", new Block(of(Material.field_151578_c).func_200943_b(0.6F)));
    }

    private static AbstractBlock.Properties of(Material material) {
        return AbstractBlock.Properties.func_200945_a(material);
    }

    static <T extends Block> T register(String name, T block) {
        block.setRegistryName(new ResourceLocation(name));
        ForgeRegistries.BLOCKS.register(block);
        return block;
    }
}
