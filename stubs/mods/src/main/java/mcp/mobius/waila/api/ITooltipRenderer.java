// Stand-in for Jade's ITooltipRenderer: sizes and draws one renderable part of a tooltip line.
package mcp.mobius.waila.api;

import java.awt.Dimension;

import net.minecraft.nbt.CompoundNBT;

public interface ITooltipRenderer {
    Dimension getSize(CompoundNBT data, ICommonAccessor accessor);

    void draw(CompoundNBT data, ICommonAccessor accessor, int x, int y);
}
