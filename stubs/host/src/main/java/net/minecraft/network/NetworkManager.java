// Stand-in for Minecraft's NetworkManager: one player's connection. No socket: it names the client side
// attached to it (the same-process client's receiver, if any), the mod list the client announced and the
// remote address, which is the loopback one for a client in the same process.
package net.minecraft.network;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.function.Consumer;

import net.minecraftforge.fml.network.ConnectionData;

public class NetworkManager {
    private volatile Consumer<IPacket<?>> clientReceiver;
    private final ConnectionData connectionData = new ConnectionData();
    private final SocketAddress remoteAddress = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);

    public SocketAddress func_74430_c() {
        return remoteAddress;
    }

    /** The client end of this connection: what the server sends goes to it instead of being kept. */
    public void setClientReceiver(Consumer<IPacket<?>> receiver) {
        this.clientReceiver = receiver;
    }

    public Consumer<IPacket<?>> getClientReceiver() {
        return clientReceiver;
    }

    public ConnectionData getConnectionData() {
        return connectionData;
    }
}
