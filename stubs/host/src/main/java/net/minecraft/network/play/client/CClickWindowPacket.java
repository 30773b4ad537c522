// Stand-in for Minecraft's CClickWindowPacket: a click on a slot of the client's open menu, sent to the server.
package net.minecraft.network.play.client;

import net.minecraft.inventory.container.ClickType;
import net.minecraft.item.ItemStack;
import net.minecraft.network.IPacket;

/**
 * Unlike Minecraft's packet, this stub carries no action number for the server to confirm the
 * click with.
 */
public class CClickWindowPacket implements IPacket<Object> {
    private final int windowId;
    private final int slotId;
    private final int usedButton;
    private final ClickType mode;
    private final ItemStack clickedItem;

    public CClickWindowPacket(int windowId, int slotId, int usedButton, ClickType mode, ItemStack clickedItem) {
        this.windowId = windowId;
        this.slotId = slotId;
        this.usedButton = usedButton;
        this.mode = mode;
        this.clickedItem = clickedItem.func_77946_l();
    }

    public int getWindowId() {
        return windowId;
    }

    public int getSlotId() {
        return slotId;
    }

    public int getUsedButton() {
        return usedButton;
    }

    public ClickType getClickType() {
        return mode;
    }

    public ItemStack getClickedItem() {
        return clickedItem;
    }
}
