// Stand-in for Jade's IRegistrar: where plugins register their tooltip renderers.
package mcp.mobius.waila.api;

import net.minecraft.util.ResourceLocation;

public interface IRegistrar {
    void registerTooltipRenderer(ResourceLocation id, ITooltipRenderer renderer);
}
