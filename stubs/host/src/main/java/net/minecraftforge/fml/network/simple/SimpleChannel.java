// Stand-in for Forge's SimpleChannel: messages registered by index and class are encoded to a PacketBuffer
// with the mod's encoder, then decoded with its decoder and handled with its handler on the other side of
// the same process. Client-bound messages travel as SCustomPayloadPlayPacket through the player's
// connection; server-bound ones come from the player whose connection has the client attached.
package net.minecraftforge.fml.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.network.play.server.SCustomPayloadPlayPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.network.NetworkDirection;
import net.minecraftforge.fml.network.NetworkEvent;
import net.minecraftforge.fml.network.PacketDistributor;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

public class SimpleChannel {
    private record Handler<MSG>(int index, Class<MSG> type, BiConsumer<MSG, PacketBuffer> encoder,
            Function<PacketBuffer, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer,
            Optional<NetworkDirection> direction) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Handler<?>> byType = new HashMap<>();
    private final Map<Integer, Handler<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, PacketBuffer> encoder,
            Function<PacketBuffer, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer,
            Optional<NetworkDirection> networkDirection) {
        Handler<MSG> handler = new Handler<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byType.put(messageType, handler);
        byIndex.put(index, handler);
    }

    /** Server to client: each player of the target gets the message through its connection. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        byte[] data = encode(message);
        for (ServerPlayerEntity player : target.getPlayers()) {
            player.field_71135_a.func_147359_a(new SCustomPayloadPlayPacket(name, message, data,
                    buffer -> receive(buffer, NetworkDirection.PLAY_TO_CLIENT, null)));
        }
    }

    /** Client to server: sent as the player whose connection the client is attached to; dropped without one. */
    public <MSG> void sendToServer(MSG message) {
        byte[] data = encode(message);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayerEntity player : server.func_184103_al().func_181057_v()) {
            if (player.field_71135_a.field_147371_a.getClientReceiver() != null) {
                receive(new PacketBuffer(data), NetworkDirection.PLAY_TO_SERVER, player);
                return;
            }
        }
    }

    // The wire form: the index as a byte, then what the mod's encoder writes.
    @SuppressWarnings("unchecked")
    private <MSG> byte[] encode(MSG message) {
        Handler<MSG> handler = (Handler<MSG>) byType.get(message.getClass());
        if (handler == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        }
        PacketBuffer buffer = new PacketBuffer();
        buffer.writeByte(handler.index());
        handler.encoder().accept(message, buffer);
        byte[] data = new byte[buffer.readableBytes()];
        buffer.readBytes(data);
        return data;
    }

    // A message that arrives in a direction it was not registered for is dropped, as Forge drops it.
    @SuppressWarnings("unchecked")
    private <MSG> void receive(PacketBuffer buffer, NetworkDirection direction, ServerPlayerEntity sender) {
        Handler<MSG> handler = (Handler<MSG>) byIndex.get((int) buffer.readUnsignedByte());
        if (handler == null || handler.direction().filter(d -> d != direction).isPresent()) return;
        MSG message = handler.decoder().apply(buffer);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        handler.consumer().accept(message, () -> context);
    }
}
