// Stand-in for Jade's PluginCore: the ids of the core plugin's entity health and armour renderers.
package mcp.mobius.waila.addons.core;

import net.minecraft.util.ResourceLocation;

public class PluginCore {
    public static final ResourceLocation RENDER_ENTITY_HEALTH = new ResourceLocation("waila", "render_health");
    public static final ResourceLocation RENDER_ENTITY_ARMOR = new ResourceLocation("waila", "render_armor");
}
