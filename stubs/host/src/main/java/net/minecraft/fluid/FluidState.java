// Stand-in for Minecraft's FluidState: a fluid together with its property values.
package net.minecraft.fluid;

import java.util.Map;

import net.minecraft.state.Property;
import net.minecraft.state.StateHolder;
import net.minecraft.tags.ITag;

public class FluidState extends StateHolder<Fluid, FluidState> {
    public FluidState(Fluid fluid, Map<Property<?>, Comparable<?>> values) {
        super(fluid, values);
    }

    public Fluid func_206886_c() {
        return field_235892_c_;
    }

    public boolean func_206888_e() {
        return field_235892_c_.func_204537_a();
    }

    /** isSource */
    public boolean func_206889_d() {
        return field_235892_c_.func_207193_c(this);
    }

    public boolean func_206884_a(ITag<Fluid> tag) {
        return field_235892_c_.func_207185_a(tag);
    }
}
