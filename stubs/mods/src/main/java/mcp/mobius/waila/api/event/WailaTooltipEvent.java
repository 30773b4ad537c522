// Stand-in for Jade's WailaTooltipEvent: posted with the tooltip lines before they are drawn; listeners may change them.
package mcp.mobius.waila.api.event;

import java.util.List;

import mcp.mobius.waila.api.ICommonAccessor;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.eventbus.api.Event;

public class WailaTooltipEvent extends Event {
    private final List<ITextComponent> currentTip;
    private final ICommonAccessor accessor;

    public WailaTooltipEvent(List<ITextComponent> currentTip, ICommonAccessor accessor) {
        this.currentTip = currentTip;
        this.accessor = accessor;
    }

    public List<ITextComponent> getCurrentTip() {
        return currentTip;
    }

    public ICommonAccessor getAccessor() {
        return accessor;
    }
}
