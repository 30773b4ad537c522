// Stand-in for Jade's RenderableTextComponent: a tooltip line drawn by registered renderers, each with its data.
package mcp.mobius.waila.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.StringTextComponent;

public class RenderableTextComponent extends StringTextComponent {
    private final List<RenderContainer> renderers = new ArrayList<>();

    public RenderableTextComponent(ResourceLocation id, CompoundNBT data) {
        super("");
        renderers.add(new RenderContainer(id, data));
    }

    public List<RenderContainer> getRenderers() {
        return Collections.unmodifiableList(renderers);
    }

    public static class RenderContainer {
        private final ResourceLocation id;
        private final CompoundNBT data;

        public RenderContainer(ResourceLocation id, CompoundNBT data) {
            this.id = id;
            this.data = data;
        }

        public ResourceLocation getId() {
            return id;
        }

        public CompoundNBT getData() {
            return data;
        }
    }
}
