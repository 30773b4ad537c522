// Stand-in for Minecraft's Fluid: a kind of fluid with its states.
package net.minecraft.fluid;

import net.minecraft.state.StateContainer;
import net.minecraft.tags.ITag;
import net.minecraftforge.registries.ForgeRegistryEntry;

public class Fluid extends ForgeRegistryEntry<Fluid> {
    protected final StateContainer<Fluid, FluidState> field_207182_e;
    private final boolean empty;
    private final boolean source;

    public Fluid(boolean empty) {
        this(empty, !empty);
    }

    /** A fluid whose blocks are sources (a bucket picks them up) or flowing. */
    public Fluid(boolean empty, boolean source) {
        this.empty = empty;
        this.source = source;
        this.field_207182_e = new StateContainer.Builder<Fluid, FluidState>(this).func_235882_a_(FluidState::new);
    }

    public final FluidState func_207188_f() {
        return field_207182_e.func_177621_b();
    }

    public boolean func_204537_a() {
        return empty;
    }

    /** isSource: a source of the fluid rather than its flow. */
    public boolean func_207193_c(FluidState state) {
        return source;
    }

    public boolean func_207185_a(ITag<Fluid> tag) {
        return tag.func_230235_a_(this);
    }

    @Override
    public String toString() {
        return "Fluid{" + getRegistryName() + "}";
    }
}
