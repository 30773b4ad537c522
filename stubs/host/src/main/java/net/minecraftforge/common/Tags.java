// Stand-in for Forge's Tags: the forge: block and item tags the mods test, holding the stand-in's
// vanilla members.
package net.minecraftforge.common;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.tags.ITag;
import net.minecraft.tags.Tag;
import net.minecraft.util.ResourceLocation;

/**
 * Members are fixed here when the class loads, and the item tags DUSTS, GEMS, NUGGETS, ORES and
 * SEEDS hold none; in Forge these tags are wrappers whose contents come from data-pack tag files.
 */
public class Tags {
    public static class Blocks {
        public static final ITag.INamedTag<Block> ORES = new Tag<>(new ResourceLocation("forge", "ores"),
                net.minecraft.block.Blocks.field_150365_q, net.minecraft.block.Blocks.field_150366_p,
                net.minecraft.block.Blocks.field_150352_o, net.minecraft.block.Blocks.field_150482_ag);
        public static final ITag.INamedTag<Block> STONE = new Tag<>(new ResourceLocation("forge", "stone"),
                net.minecraft.block.Blocks.field_150348_b, net.minecraft.block.Blocks.field_196650_c,
                net.minecraft.block.Blocks.field_196654_e, net.minecraft.block.Blocks.field_196656_g);
    }

    public static class Items {
        public static final ITag.INamedTag<Item> CROPS = new Tag<>(new ResourceLocation("forge", "crops"),
                net.minecraft.item.Items.field_151172_bF, net.minecraft.item.Items.field_151075_bm,
                net.minecraft.item.Items.field_151174_bG, net.minecraft.item.Items.field_151015_O,
                net.minecraft.item.Items.field_185164_cV);
        public static final ITag.INamedTag<Item> DUSTS = new Tag<>(new ResourceLocation("forge", "dusts"));
        public static final ITag.INamedTag<Item> GEMS = new Tag<>(new ResourceLocation("forge", "gems"));
        public static final ITag.INamedTag<Item> INGOTS = new Tag<>(new ResourceLocation("forge", "ingots"),
                net.minecraft.item.Items.field_151042_j);
        public static final ITag.INamedTag<Item> NUGGETS = new Tag<>(new ResourceLocation("forge", "nuggets"));
        public static final ITag.INamedTag<Item> ORES = new Tag<>(new ResourceLocation("forge", "ores"));
        public static final ITag.INamedTag<Item> SEEDS = new Tag<>(new ResourceLocation("forge", "seeds"));
    }
}
