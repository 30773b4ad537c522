// Stand-in for Minecraft's Items: the vanilla items the mods name, and a few that players handle.
package net.minecraft.item;

import net.minecraft.fluid.Fluids;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item field_190931_a = register("air", new Item(new Item.Properties()));
    public static final Item field_151032_g = register("arrow", new Item(new Item.Properties()));
    public static final Item field_151033_d = register("flint_and_steel", new Item(new Item.Properties().func_200918_c(64)));
    public static final Item field_151042_j = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item field_151015_O = register("wheat", new Item(new Item.Properties()));
    public static final Item field_151059_bz = register("fire_charge", new Item(new Item.Properties()));
    public static final Item field_151075_bm = register("nether_wart", new Item(new Item.Properties()));
    public static final Item field_151172_bF = register("carrot", new Item(new Item.Properties().func_221540_a(new Food(3, 0.6F))));
    public static final Item field_151174_bG = register("potato", new Item(new Item.Properties().func_221540_a(new Food(1, 0.3F))));
    public static final Item field_185164_cV = register("beetroot", new Item(new Item.Properties().func_221540_a(new Food(1, 0.6F))));
    // Named by no mod, but handled by players: a bone tames a wolf, a bucket takes up water and lava.
    public static final Item field_151103_aS = register("bone", new Item(new Item.Properties()));
    public static final Item field_151133_ar = register("bucket", new BucketItem(Fluids.field_204541_a, new Item.Properties().func_200917_a(16)));

    // Items the mods name only by their ids (the dungeon loot tiers' defaults).
    static {
        register("bread", new Item(new Item.Properties().func_221540_a(new Food(5, 0.6F))));
        for (String name : new String[]{"torch", "coal", "gold_nugget", "leather", "book", "gold_ingot", "lapis_lazuli",
                "redstone", "ender_pearl", "experience_bottle", "diamond", "emerald", "blaze_rod", "ghast_tear", "golden_apple"}) {
            register(name, new Item(new Item.Properties()));
        }
    }

    static {
        // Named by no mod, but handled by players: the logs' items, sticks, an iron axe and an iron sword.
        for (String log : new String[]{"oak_log", "stripped_oak_log"}) {
            register(log, new BlockItem(ForgeRegistries.BLOCKS.getValue(new ResourceLocation(log)), new Item.Properties()));
        }
        register("stick", new Item(new Item.Properties()));
        register("iron_axe", new AxeItem(8.0F, -3.1F, new Item.Properties().func_200918_c(250)));
        register("iron_sword", new SwordItem(5, -2.4F, new Item.Properties().func_200918_c(250)));
        // Named by talrara only by its id, among the crafts a clan quest counts.
        register("iron_pickaxe", new PickaxeItem(3.0F, -2.8F, new Item.Properties().func_200918_c(250)));
        // Named by talrara only by their ids and kinds, and shot by players.
        register("bow", new BowItem(new Item.Properties().func_200918_c(384)));
        register("crossbow", new CrossbowItem(new Item.Properties().func_200918_c(465)));
        register("trident", new TridentItem(new Item.Properties().func_200918_c(250)));
    }

    static {
        // Named by no mod, but used by players on blocks and fluids: the full buckets, an iron hoe and
        // an iron shovel.
        register("water_bucket", new BucketItem(Fluids.field_204546_a, new Item.Properties().func_200919_a(field_151133_ar).func_200917_a(1)));
        register("lava_bucket", new BucketItem(Fluids.field_204547_b, new Item.Properties().func_200919_a(field_151133_ar).func_200917_a(1)));
        register("iron_hoe", new HoeItem(0.0F, -1.0F, new Item.Properties().func_200918_c(250)));
        register("iron_shovel", new ShovelItem(3.5F, -3.0F, new Item.Properties().func_200918_c(250)));
    }

    static {
        // Named by no mod, but used by players: what a furnace smelts (the ores as mined, raw beef) and
        // burns (planks), its cooked beef, and the furnace and anvil to place.
        for (String block : new String[]{"iron_ore", "gold_ore", "oak_planks", "furnace", "anvil"}) {
            register(block, new BlockItem(ForgeRegistries.BLOCKS.getValue(new ResourceLocation(block)), new Item.Properties()));
        }
        register("beef", new Item(new Item.Properties().func_221540_a(new Food(3, 0.3F))));
        register("cooked_beef", new Item(new Item.Properties().func_221540_a(new Food(8, 0.8F))));
    }

    static <T extends Item> T register(String name, T item) {
        item.setRegistryName(new ResourceLocation(name));
        ForgeRegistries.ITEMS.register(item);
        return item;
    }
}
