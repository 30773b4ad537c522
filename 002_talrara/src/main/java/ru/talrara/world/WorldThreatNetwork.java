/*
 * Sets up the talrara:world_threat channel, which carries one empty packet from the server to a
 * chosen player, whose client then plays a horn effect. register() has to run before
 * playFollowingHorn sends anything, so the packet class has its index 0 on the channel.
 */
package ru.talrara.world;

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

import ru.talrara.client.world.WorldThreatClientEffects;

/**
 * Minimal one-way channel for server-triggered cosmetic events played on the client.
 */
public final class WorldThreatNetwork {
    private static final String PROTOCOL = "1";
    /**
     * Both the client and server predicates accept only the exact string "1", so a peer reporting
     * any other protocol version is refused.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("talrara", "world_threat"))
            .networkProtocolVersion(() -> PROTOCOL)
            .clientAcceptedVersions(PROTOCOL::equals)
            .serverAcceptedVersions(PROTOCOL::equals)
            .simpleChannel();

    private WorldThreatNetwork() {
    }

    public static void register() {
        // Index 0 is the only message on this channel, and PLAY_TO_CLIENT limits it to the
        // server-to-client direction.
        CHANNEL.registerMessage(0, FollowingHornPacket.class,
                FollowingHornPacket::encode,
                FollowingHornPacket::decode,
                FollowingHornPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static void playFollowingHorn(ServerPlayerEntity player) {
        // A null player is a no-op.
        if (player != null) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new FollowingHornPacket());
        }
    }

    /** Empty payload; the client only plays the horn sound. */
    public static final class FollowingHornPacket {
        /**
         * Nothing is written, and decode rebuilds an empty instance, because the packet's arrival
         * is its whole message.
         */
        private static void encode(FollowingHornPacket packet, PacketBuffer buffer) {
        }

        private static FollowingHornPacket decode(PacketBuffer buffer) {
            return new FollowingHornPacket();
        }

        private static void handle(FollowingHornPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // enqueueWork moves the effect onto the main thread, and DistExecutor runs it only on
            // the client dist, so the client effects class is not touched on a dedicated server.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> WorldThreatClientEffects.playFollowingHorn()));
            context.setPacketHandled(true);
        }
    }
}
