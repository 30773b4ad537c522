// Stand-in for Minecraft's PlayerController: the client's side of what the player does; a click on
// a container slot runs on the client's menu and is sent to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.inventory.container.ClickType;
import net.minecraft.item.ItemStack;
import net.minecraft.network.play.client.CClickWindowPacket;

public class PlayerController {
    /** windowClick */
    public ItemStack func_187098_a(int windowId, int slotId, int button, ClickType type, PlayerEntity player) {
        ItemStack clicked = player.field_71070_bA.func_184996_a(slotId, button, type, player);
        Minecraft.func_71410_x().func_147114_u().func_147297_a(new CClickWindowPacket(windowId, slotId, button, type, clicked));
        return clicked;
    }
}
