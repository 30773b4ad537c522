// Stand-in for Minecraft's BlockTags: the vanilla block tags the mods test.
package net.minecraft.tags;

import net.minecraft.block.Block;
import net.minecraft.util.ResourceLocation;

public class BlockTags {
    /** LOGS: no log block is among the stand-in's vanilla blocks. */
    public static final ITag.INamedTag<Block> field_200031_h = new Tag<>(new ResourceLocation("logs"));
}
