// Stand-in for Minecraft's FluidTags: the vanilla fluid tags the mods test.
package net.minecraft.tags;

import net.minecraft.fluid.Fluid;
import net.minecraft.fluid.Fluids;
import net.minecraft.util.ResourceLocation;

public class FluidTags {
    public static final ITag.INamedTag<Fluid> field_206959_a =
            new Tag<>(new ResourceLocation("water"), Fluids.field_204546_a, Fluids.field_207212_b);
}
