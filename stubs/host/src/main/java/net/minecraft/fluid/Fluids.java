// Stand-in for Minecraft's Fluids: the vanilla fluids (none, water, lava) the stand-in needs.
package net.minecraft.fluid;

import net.minecraft.util.ResourceLocation;

public class Fluids {
    public static final Fluid field_204541_a = named("empty", new Fluid(true));
    public static final Fluid field_207212_b = named("flowing_water", new Fluid(false, false));
    public static final Fluid field_204546_a = named("water", new Fluid(false));
    public static final Fluid field_207213_d = named("flowing_lava", new Fluid(false, false));
    public static final Fluid field_204547_b = named("lava", new Fluid(false));

    /**
     * This stub only names the fluid, whereas Minecraft also registers each one in the fluid
     * registry.
     */
    private static Fluid named(String name, Fluid fluid) {
        fluid.setRegistryName(new ResourceLocation(name));
        return fluid;
    }
}
