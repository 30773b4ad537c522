/*
 * Defines the talrara:auth network channel and its three messages. The server tells a client
 * whether it is authenticated and how many combat milliseconds remain, and the client sends a map
 * of file names to hashes. Handlers queue their work on the main thread. Client-only state classes
 * are touched only through DistExecutor, so a dedicated server never runs that code. register must
 * run on both sides with the same ids before anything is sent.
 */
package ru.talrara.auth;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.network.NetworkDirection;
import net.minecraftforge.fml.network.NetworkEvent;
import net.minecraftforge.fml.network.NetworkRegistry;
import net.minecraftforge.fml.network.PacketDistributor;
import net.minecraftforge.fml.network.simple.SimpleChannel;

import ru.talrara.check.ModpackVerifier;
import ru.talrara.client.ClientAuthState;
import ru.talrara.client.ClientCombatState;

public final class AuthNetwork {
    private static final String PROTOCOL = "3";
    /**
     * Both sides accept only the exact string "3", so any change to PROTOCOL or the message set
     * needs the same change on client and server.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("talrara", "auth"))
            .networkProtocolVersion(() -> PROTOCOL)
            .clientAcceptedVersions(PROTOCOL::equals)
            .serverAcceptedVersions(PROTOCOL::equals)
            .simpleChannel();

    private AuthNetwork() {}

    /**
     * The ids 0, 1 and 2 and the declared directions must match on both ends. A message sent in a
     * direction other than the one declared here is refused.
     */
    public static void register() {
        CHANNEL.registerMessage(0, StatePacket.class, StatePacket::encode, StatePacket::decode,
                StatePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(1, ModpackReportPacket.class, ModpackReportPacket::encode,
                ModpackReportPacket::decode, ModpackReportPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(2, CombatStatePacket.class, CombatStatePacket::encode,
                CombatStatePacket::decode, CombatStatePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static void send(ServerPlayerEntity player, boolean authenticated) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new StatePacket(authenticated));
    }

    /** Client→server: report of file names and their hashes */
    public static void sendModpackReport(Map<String, String> files) {
        CHANNEL.sendToServer(new ModpackReportPacket(files));
    }

    public static void sendCombat(ServerPlayerEntity player, long remainingMs) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new CombatStatePacket(remainingMs));
    }

    public static final class CombatStatePacket {
        private final long remainingMs;

        private CombatStatePacket(long remainingMs) {
            // The value is clamped here and again in decode, since decode builds through this
            // constructor: 450000 becomes 300000, and -5 becomes 0.
            this.remainingMs = Math.max(0L, Math.min(remainingMs, 300_000L));
        }

        private static void encode(CombatStatePacket packet, PacketBuffer buffer) {
            buffer.writeLong(packet.remainingMs);
        }

        private static CombatStatePacket decode(PacketBuffer buffer) {
            return new CombatStatePacket(buffer.readLong());
        }

        private static void handle(CombatStatePacket packet,
                Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // The inner supplier delays loading ClientCombatState until the code is known to run
            // on the client.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> ClientCombatState.setCombatMillis(packet.remainingMs)));
            context.setPacketHandled(true);
        }
    }

    public static final class StatePacket {
        private final boolean authenticated;

        private StatePacket(boolean authenticated) {
            this.authenticated = authenticated;
        }

        private static void encode(StatePacket packet, PacketBuffer buffer) {
            buffer.writeBoolean(packet.authenticated);
        }

        private static StatePacket decode(PacketBuffer buffer) {
            return new StatePacket(buffer.readBoolean());
        }

        private static void handle(StatePacket packet,
                Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> ClientAuthState.setAuthenticated(packet.authenticated)));
            context.setPacketHandled(true);
        }
    }

    public static final class ModpackReportPacket {
        private final Map<String, String> files;
        /**
         * Stores the given map as is, and encode later iterates that same map.
         */
        private ModpackReportPacket(Map<String, String> files) { this.files = files; }

        private static void encode(ModpackReportPacket packet, PacketBuffer buf) {
            // The 260 and 64 passed for each key and value match the limits decode reads with, and
            // pairs must be read in the order written.
            buf.func_150787_b(packet.files.size());
            packet.files.forEach((k, v) -> { buf.func_211400_a(k, 260); buf.func_211400_a(v, 64); });
        }

        private static ModpackReportPacket decode(PacketBuffer buf) {
            int count = buf.func_150792_a();
            // Rejects a negative count or more than 128 entries by throwing before anything is
            // allocated. A repeated file name keeps its last hash.
            if (count < 0 || count > 128) throw new IllegalArgumentException("Invalid modpack report size");
            Map<String, String> files = new HashMap<>();
            for (int i = 0; i < count; i++) files.put(buf.func_150789_c(260), buf.func_150789_c(64));
            return new ModpackReportPacket(files);
        }

        private static void handle(ModpackReportPacket packet, Supplier<NetworkEvent.Context> sup) {
            NetworkEvent.Context ctx = sup.get();
            ctx.enqueueWork(() -> {
                // The sender is read inside the queued task, and a missing sender makes the report
                // be dropped without reaching ModpackVerifier.
                ServerPlayerEntity player = ctx.getSender();
                if (player != null) ModpackVerifier.acceptReport(player, packet.files);
            });
            ctx.setPacketHandled(true);
        }
    }
}
