// Stand-in for Forge's NetworkHooks: opening a container screen for a player, and the connection's handshake data.
package net.minecraftforge.fml.network;

import java.util.function.Consumer;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.INamedContainerProvider;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.PacketBuffer;
import net.minecraft.network.play.server.SOpenWindowPacket;

public class NetworkHooks {
    private NetworkHooks() {
    }

    /**
     * Opens a menu as the game does: the next window id, the menu made by the provider, the open-screen
     * packet (with the extra data the writer puts in) sent to the client, and the menu kept as the
     * player's open container.
     */
    public static void openGui(ServerPlayerEntity player, INamedContainerProvider provider,
            Consumer<PacketBuffer> extraDataWriter) {
        if (player.field_70170_p.field_72995_K) return;
        player.func_71117_bO();
        int windowId = player.field_71139_cq;
        PacketBuffer extra = new PacketBuffer();
        extraDataWriter.accept(extra);
        byte[] data = new byte[extra.readableBytes()];
        extra.readBytes(data);
        Container menu = provider.createMenu(windowId, player.field_71071_by, player);
        if (menu == null) return;
        player.field_71135_a.func_147359_a(new SOpenWindowPacket(windowId, menu.func_216957_a(),
                provider.func_145748_c_(), data));
        player.field_71070_bA = menu;
    }

    /** The mod list the client announced on this connection (set by the client mode or a test). */
    public static ConnectionData getConnectionData(NetworkManager manager) {
        return manager.getConnectionData();
    }
}
