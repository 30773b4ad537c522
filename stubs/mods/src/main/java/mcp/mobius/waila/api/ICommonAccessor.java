// Stand-in for Jade's ICommonAccessor: what the tooltip is about.
package mcp.mobius.waila.api;

import net.minecraft.entity.Entity;

public interface ICommonAccessor {
    Entity getEntity();
}
