/*
 * Carries the global override table from server to clients over a versioned Forge SimpleChannel
 * with one message type, Snapshot. register must run before send or sendAll can be used. send
 * targets one player, while sendAll builds one packet and sends it to each player in the server's
 * player list. On the client, decode checks bounds and filters the data, and handle installs the
 * resulting map into GlobalItemBalanceRuntime on the main thread.
 */
package ru.talrara.itembalance;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.network.NetworkDirection;
import net.minecraftforge.fml.network.NetworkEvent;
import net.minecraftforge.fml.network.NetworkRegistry;
import net.minecraftforge.fml.network.PacketDistributor;
import net.minecraftforge.fml.network.simple.SimpleChannel;

public final class ItemBalanceNetwork {
    private static final String PROTOCOL = "1";
    /**
     * Both sides accept only the exact PROTOCOL string, so a peer reporting another version is not
     * accepted by the channel.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
        .named(new ResourceLocation("talrara", "item_balance"))
        .networkProtocolVersion(() -> PROTOCOL)
        .clientAcceptedVersions(PROTOCOL::equals)
        .serverAcceptedVersions(PROTOCOL::equals)
        .simpleChannel();

    private ItemBalanceNetwork() { }

    public static void register() {
        CHANNEL.registerMessage(0, Snapshot.class, Snapshot::encode, Snapshot::decode,
            Snapshot::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static void send(ServerPlayerEntity player,
        Map<ResourceLocation, Map<ItemBalanceStat, Double>> values) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Snapshot(values));
    }

    public static void sendAll(MinecraftServer server,
        Map<ResourceLocation, Map<ItemBalanceStat, Double>> values) {
        Snapshot packet = new Snapshot(values);
        for (ServerPlayerEntity player : server.func_184103_al().func_181057_v()) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    private static final class Snapshot {
        private final Map<ResourceLocation, Map<ItemBalanceStat, Double>> values;

        private Snapshot(Map<ResourceLocation, Map<ItemBalanceStat, Double>> values) {
            // A null map becomes an empty one, so encode always has a count to write, even if it
            // is zero.
            this.values = values == null ? Collections.emptyMap() : values;
        }

        /**
         * The wire format is an item count, then for each item its id, a stat count and that many
         * pairs of one byte ordinal and one double. The item count is capped at 4096, and the loop
         * stops after 4096 entries so the written count matches the entries. The stat count needs
         * no cap, because an enum-keyed map cannot hold more entries than the enum has constants.
         */
        private static void encode(Snapshot packet, PacketBuffer buffer) {
            buffer.func_150787_b(Math.min(4096, packet.values.size()));
            int written = 0;
            for (Map.Entry<ResourceLocation, Map<ItemBalanceStat, Double>> entry : packet.values.entrySet()) {
                if (written++ >= 4096) break;
                buffer.func_192572_a(entry.getKey());
                buffer.func_150787_b(entry.getValue().size());
                for (Map.Entry<ItemBalanceStat, Double> value : entry.getValue().entrySet()) {
                    // Stats travel by ordinal, so both sides need the constants of ItemBalanceStat
                    // in the same order. Reordering the enum changes which stat a value lands on.
                    buffer.writeByte(value.getKey().ordinal());
                    buffer.writeDouble(value.getValue());
                }
            }
        }

        /**
         * An item count outside 0..4096, or a stat count above the number of stats, throws. Single
         * bad entries are dropped quietly instead: unknown ordinals, non-finite values and values
         * outside the stat's range. Both fields are read before the check, so the buffer stays
         * aligned; knockback_resistance 2.0 is read and discarded. An item left with no stats is
         * not added.
         */
        private static Snapshot decode(PacketBuffer buffer) {
            int count = buffer.func_150792_a();
            if (count < 0 || count > 4096) {
                throw new IllegalArgumentException("Invalid item balance count");
            }
            Map<ResourceLocation, Map<ItemBalanceStat, Double>> result = new LinkedHashMap<>();
            for (int index = 0; index < count; ++index) {
                ResourceLocation item = buffer.func_192575_l();
                int statCount = buffer.func_150792_a();
                if (statCount < 0 || statCount > ItemBalanceStat.values().length) {
                    throw new IllegalArgumentException("Invalid item balance stat count");
                }
                EnumMap<ItemBalanceStat, Double> stats = new EnumMap<>(ItemBalanceStat.class);
                for (int statIndex = 0; statIndex < statCount; ++statIndex) {
                    int ordinal = buffer.readUnsignedByte();
                    double value = buffer.readDouble();
                    if (ordinal < ItemBalanceStat.values().length && Double.isFinite(value)) {
                        ItemBalanceStat stat = ItemBalanceStat.values()[ordinal];
                        if (value >= stat.minimum && value <= stat.maximum) {
                            stats.put(stat, value);
                        }
                    }
                }
                if (!stats.isEmpty()) result.put(item, Collections.unmodifiableMap(stats));
            }
            return new Snapshot(Collections.unmodifiableMap(result));
        }

        private static void handle(Snapshot packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // install is queued for the main thread rather than run where the packet arrives, and
            // the packet is marked handled straight away.
            context.enqueueWork(() -> GlobalItemBalanceRuntime.install(packet.values));
            context.setPacketHandled(true);
        }
    }
}
