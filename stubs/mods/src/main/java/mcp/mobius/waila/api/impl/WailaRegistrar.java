// Stand-in for Jade's WailaRegistrar: the registrar plugins are given, keeping renderers by id.
package mcp.mobius.waila.api.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import mcp.mobius.waila.api.IRegistrar;
import mcp.mobius.waila.api.ITooltipRenderer;
import net.minecraft.util.ResourceLocation;

public class WailaRegistrar implements IRegistrar {
    public static final WailaRegistrar INSTANCE = new WailaRegistrar();

    private final Map<ResourceLocation, ITooltipRenderer> renderers = new LinkedHashMap<>();

    @Override
    public void registerTooltipRenderer(ResourceLocation id, ITooltipRenderer renderer) {
        renderers.put(id, renderer);
    }

    public ITooltipRenderer getTooltipRenderer(ResourceLocation id) {
        return renderers.get(id);
    }
}
