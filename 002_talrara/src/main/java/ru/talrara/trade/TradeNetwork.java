/*
 * Defines the trade stand's network channel and its five messages, with static senders for the
 * client and snapshot replies from the server. The client sends OpenStandPacket to open a stand,
 * RequestPacket to refresh, ActionPacket to run a TradingService action and AdminPacket to edit
 * stand data. Each server handler does its work inside enqueueWork. All but the open request first
 * require a TradingStandContainer already open at the same position. SnapshotPacket carries offers
 * back to TradingClientState. Two static maps of nanoTime stamps throttle mutations and openings
 * per player.
 */
package ru.talrara.trade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.network.NetworkDirection;
import net.minecraftforge.fml.network.NetworkEvent;
import net.minecraftforge.fml.network.NetworkRegistry;
import net.minecraftforge.fml.network.PacketDistributor;
import net.minecraftforge.fml.network.simple.SimpleChannel;

import ru.talrara.auth.AuthManager;
import ru.talrara.block.ModBlocks;
import ru.talrara.block.TradingStandBlock;
import ru.talrara.client.TradingClientState;

public final class TradeNetwork {
    /**
     * Both sides must report exactly this string, because the accepted-version checks use equals,
     * so any mismatch refuses the channel.
     */
    private static final String PROTOCOL = "2";
    /**
     * Sent in place of a null offer id by admin, because AdminPacket.encode writes a UUID for
     * every packet.
     */
    private static final UUID EMPTY_ID = new UUID(0L, 0L);
    private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("talrara", "trade"))
            .networkProtocolVersion(() -> PROTOCOL)
            .clientAcceptedVersions(PROTOCOL::equals)
            .serverAcceptedVersions(PROTOCOL::equals)
            .simpleChannel();

    /**
     * Each player's latest mutation attempt, written on every allowMutation call whether it passes
     * or not.
     */
    private static final Map<UUID, Long> LAST_MUTATION = new HashMap<>();
    /**
     * The same for open attempts through allowOpen.
     */
    private static final Map<UUID, Long> LAST_OPEN = new HashMap<>();

    private TradeNetwork() {
    }

    /**
     * Discriminators 0 to 4 identify the messages on the wire, so ids and classes must match on
     * client and server; the direction argument limits each message to one way.
     */
    public static void register() {
        CHANNEL.registerMessage(0, RequestPacket.class, RequestPacket::encode, RequestPacket::decode,
                RequestPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(1, SnapshotPacket.class, SnapshotPacket::encode, SnapshotPacket::decode,
                SnapshotPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, ActionPacket.class, ActionPacket::encode, ActionPacket::decode,
                ActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(3, AdminPacket.class, AdminPacket::encode, AdminPacket::decode,
                AdminPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(4, OpenStandPacket.class, OpenStandPacket::encode, OpenStandPacket::decode,
                OpenStandPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /**
     * Client-side senders; the server checks everything again in the matching handle method.
     */
    public static void request(BlockPos position) {
        CHANNEL.sendToServer(new RequestPacket(position));
    }

    public static void transact(BlockPos position, UUID offerId, TradingService.Action action, boolean bulk) {
        CHANNEL.sendToServer(new ActionPacket(position, offerId, action, bulk));
    }

    /**
     * Delta is clamped by the AdminPacket constructor before it is written.
     */
    public static void admin(BlockPos position, UUID offerId, TradingStandData.AdminOperation operation, int delta) {
        CHANNEL.sendToServer(new AdminPacket(position, offerId == null ? EMPTY_ID : offerId, operation, delta));
    }

    public static void openStand(BlockPos position) {
        CHANNEL.sendToServer(new OpenStandPacket(position));
    }

    /**
     * The admin flag is true only when it was requested, the stand is still open for this
     * position, its container reports isAdmin and func_211513_k(2) passes. isOpen runs before the
     * cast, so the cast only ever sees a TradingStandContainer.
     */
    public static void sendSnapshot(ServerPlayerEntity player, BlockPos position, boolean requestedAdmin) {
        boolean admin = requestedAdmin && isOpen(player, position)
                && ((TradingStandContainer) player.field_71070_bA).isAdmin()
                && player.func_211513_k(2);
        List<TradeOfferView> offers = TradingStandData.get(player.func_184102_h())
                .snapshot(player.field_70170_p, position);
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SnapshotPacket(position, admin, offers));
    }

    /**
     * Open means the player's field_71070_bA is a TradingStandContainer for exactly this position
     * and its func_75145_c check passes for the player.
     */
    private static boolean isOpen(ServerPlayerEntity player, BlockPos position) {
        return player.field_71070_bA instanceof TradingStandContainer
                && ((TradingStandContainer) player.field_71070_bA).getPosition().equals(position)
                && player.field_71070_bA.func_75145_c(player);
    }

    private static boolean allowMutation(ServerPlayerEntity player) {
        long now = System.nanoTime();
        Long previous = LAST_MUTATION.put(player.func_110124_au(), now);
        // Allows one mutation per 80 ms. The stamp is stored even on rejection, so of attempts at
        // 0, 50 and 100 ms only the first passes: 50 comes 50 ms after 0, and 100 comes 50 ms
        // after 50.
        return previous == null || now - previous >= 80_000_000L;
    }

    /**
     * Drops both stamps so the player's next mutation and next open pass at once.
     */
    public static void clearRateLimit(UUID playerId) {
        LAST_MUTATION.remove(playerId);
        LAST_OPEN.remove(playerId);
    }

    private static boolean allowOpen(ServerPlayerEntity player) {
        long now = System.nanoTime();
        Long previous = LAST_OPEN.put(player.func_110124_au(), now);
        // Same scheme with a 250 ms window: an attempt at 300 ms after one at 100 ms is refused,
        // being only 200 ms later.
        return previous == null || now - previous >= 250_000_000L;
    }

    public static final class RequestPacket {
        private final BlockPos position;

        private RequestPacket(BlockPos position) {
            // Every packet stores its position through func_185334_h, both when built for sending
            // and when decoded.
            this.position = position.func_185334_h();
        }

        private static void encode(RequestPacket packet, PacketBuffer buffer) {
            buffer.func_179255_a(packet.position);
        }

        private static RequestPacket decode(PacketBuffer buffer) {
            return new RequestPacket(buffer.func_179259_c());
        }

        private static void handle(RequestPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayerEntity player = context.getSender();
                // Ignored unless this stand is open; the admin view is asked for only when the
                // container says so, and sendSnapshot checks again.
                if (player != null && isOpen(player, packet.position)) {
                    sendSnapshot(player, packet.position,
                            ((TradingStandContainer) player.field_71070_bA).isAdmin());
                }
            });
            // Marked handled at once; the enqueued work runs later, so a rejected request gets no
            // reply.
            context.setPacketHandled(true);
        }
    }

    /**
     * Server-to-client list of one stand's offers, plus whether the admin controls apply.
     */
    public static final class SnapshotPacket {
        private final BlockPos position;
        private final boolean admin;
        private final List<TradeOfferView> offers;

        private SnapshotPacket(BlockPos position, boolean admin, List<TradeOfferView> offers) {
            this.position = position.func_185334_h();
            this.admin = admin;
            // Copies the list so later changes to the caller's list do not alter the packet.
            this.offers = new ArrayList<>(offers);
        }

        private static void encode(SnapshotPacket packet, PacketBuffer buffer) {
            buffer.func_179255_a(packet.position);
            buffer.writeBoolean(packet.admin);
            // At most 64 offers are sent: a stand with 70 writes count 64 and its first 64
            // entries, which matches the cap that decode enforces.
            buffer.func_150787_b(Math.min(64, packet.offers.size()));
            for (int i = 0; i < packet.offers.size() && i < 64; i++) {
                TradeOfferView offer = packet.offers.get(i);
                buffer.func_179252_a(offer.getId());
                buffer.func_150788_a(offer.getProduct());
                buffer.writeByte(offer.getCurrency().ordinal());
                buffer.func_150788_a(offer.getPaymentItem());
                buffer.func_150787_b(offer.getBuyPrice());
                buffer.func_150787_b(offer.getSellPrice());
                buffer.func_150787_b(offer.getDailyLimit());
                buffer.func_150787_b(offer.getSoldToday());
            }
        }

        private static SnapshotPacket decode(PacketBuffer buffer) {
            BlockPos position = buffer.func_179259_c();
            boolean admin = buffer.readBoolean();
            int count = buffer.func_150792_a();
            // Counts outside 0 to 64 throw, failing the whole packet before any list is allocated.
            if (count < 0 || count > 64) {
                throw new IllegalArgumentException("Invalid trade offer count");
            }
            List<TradeOfferView> offers = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                UUID id = buffer.func_179253_g();
                ItemStack product = buffer.func_150791_c();
                // An unknown currency byte becomes SILVER_DENARIUS through byId instead of
                // failing.
                TradeCurrency currency = TradeCurrency.byId(buffer.readUnsignedByte());
                ItemStack payment = buffer.func_150791_c();
                // Prices and the daily limit must lie in 0 to 1,000,000, or the packet is
                // rejected; soldToday is only clamped at zero, so -5 reads as 0.
                int buyPrice = bounded(buffer.func_150792_a());
                int sellPrice = bounded(buffer.func_150792_a());
                int dailyLimit = bounded(buffer.func_150792_a());
                int soldToday = Math.max(0, buffer.func_150792_a());
                // Every field is read before this test, so an offer is skipped when func_190926_b
                // is true for its product and the buffer stays aligned for the next entry.
                if (!product.func_190926_b()) {
                    offers.add(new TradeOfferView(id, product, currency, payment, buyPrice, sellPrice,
                            dailyLimit, soldToday));
                }
            }
            return new SnapshotPacket(position, admin, offers);
        }

        private static int bounded(int value) {
            if (value < 0 || value > 1_000_000) {
                throw new IllegalArgumentException("Invalid trade number");
            }
            return value;
        }

        private static void handle(SnapshotPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // DistExecutor runs the update only on the client, passing the decoded position, flag
            // and offers to TradingClientState.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> TradingClientState.accept(packet.position, packet.admin, packet.offers)));
            context.setPacketHandled(true);
        }
    }

    public static final class ActionPacket {
        private final BlockPos position;
        private final UUID offerId;
        private final TradingService.Action action;
        private final boolean bulk;

        private ActionPacket(BlockPos position, UUID offerId, TradingService.Action action, boolean bulk) {
            this.position = position.func_185334_h();
            this.offerId = offerId;
            this.action = action;
            this.bulk = bulk;
        }

        private static void encode(ActionPacket packet, PacketBuffer buffer) {
            buffer.func_179255_a(packet.position);
            buffer.func_179252_a(packet.offerId);
            // The ordinal goes out as one byte and is read back unsigned, so decoding goes through
            // Action.byId.
            buffer.writeByte(packet.action.ordinal());
            buffer.writeBoolean(packet.bulk);
        }

        private static ActionPacket decode(PacketBuffer buffer) {
            return new ActionPacket(buffer.func_179259_c(), buffer.func_179253_g(),
                    TradingService.Action.byId(buffer.readUnsignedByte()), buffer.readBoolean());
        }

        private static void handle(ActionPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayerEntity player = context.getSender();
                if (player != null && isOpen(player, packet.position)) {
                    // A throttled action is dropped, and the player gets a non-admin snapshot so
                    // the client receives the current offers.
                    if (allowMutation(player)) {
                        TradingService.transact(player, packet.position, packet.offerId, packet.action, packet.bulk);
                    } else {
                        sendSnapshot(player, packet.position, false);
                    }
                }
            });
            context.setPacketHandled(true);
        }
    }

    public static final class AdminPacket {
        private final BlockPos position;
        private final UUID offerId;
        private final TradingStandData.AdminOperation operation;
        private final int delta;

        private AdminPacket(BlockPos position, UUID offerId, TradingStandData.AdminOperation operation, int delta) {
            this.position = position.func_185334_h();
            this.offerId = offerId;
            this.operation = operation;
            // Clamped in the constructor, so the limit holds on both ends: 25,000 becomes 10,000
            // and -20,000 becomes -10,000, even if a client writes a larger int.
            this.delta = Math.max(-10_000, Math.min(10_000, delta));
        }

        private static void encode(AdminPacket packet, PacketBuffer buffer) {
            buffer.func_179255_a(packet.position);
            buffer.func_179252_a(packet.offerId);
            buffer.writeByte(packet.operation.ordinal());
            buffer.writeInt(packet.delta);
        }

        private static AdminPacket decode(PacketBuffer buffer) {
            return new AdminPacket(buffer.func_179259_c(), buffer.func_179253_g(),
                    TradingStandData.AdminOperation.byId(buffer.readUnsignedByte()), buffer.readInt());
        }

        private static void handle(AdminPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayerEntity player = context.getSender();
                // The checks short-circuit in order. The cast happens only after isOpen has
                // confirmed the container type, and allowMutation records a stamp only for
                // requests that passed every earlier check.
                if (player == null || !player.func_211513_k(2) || !isOpen(player, packet.position)
                        || !((TradingStandContainer) player.field_71070_bA).isAdmin() || !allowMutation(player)) {
                    return;
                }
                TradingStandData data = TradingStandData.get(player.func_184102_h());
                boolean changed;
                // ADD_HELD ignores offerId and delta and passes the stacks from func_184614_ca and
                // func_184592_cb to addHeld; every other operation passes offerId, the clamped
                // delta and func_184592_cb to edit.
                if (packet.operation == TradingStandData.AdminOperation.ADD_HELD) {
                    changed = data.addHeld(player.field_70170_p, packet.position,
                            player.func_184614_ca(), player.func_184592_cb());
                } else {
                    changed = data.edit(player.field_70170_p, packet.position, packet.offerId,
                            packet.operation, packet.delta, player.func_184592_cb());
                }
                // When the data reports no change, the player gets a text message; a snapshot with
                // the admin view requested is sent either way, and sendSnapshot still checks the
                // rights.
                if (!changed) {
                    player.func_145747_a(new StringTextComponent("Изменение торговой стойки не выполнено."),
                            player.func_110124_au());
                }
                sendSnapshot(player, packet.position, true);
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * Client request to open a stand; it needs no open container, so the handler checks the block,
     * distance and ray trace itself.
     */
    public static final class OpenStandPacket {
        private final BlockPos position;

        private OpenStandPacket(BlockPos position) {
            this.position = position.func_185334_h();
        }

        private static void encode(OpenStandPacket packet, PacketBuffer buffer) {
            buffer.func_179255_a(packet.position);
        }

        private static OpenStandPacket decode(PacketBuffer buffer) {
            return new OpenStandPacket(buffer.func_179259_c());
        }

        private static void handle(OpenStandPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayerEntity player = context.getSender();
                // allowOpen is reached only for players who are authenticated and for whom
                // func_175149_v is false. Its stamp is therefore recorded before the world, block,
                // distance and ray-trace checks, and stays recorded even if those checks then
                // fail.
                if (player == null || player.func_175149_v() || !AuthManager.isAuthenticated(player)
                        || !allowOpen(player)) {
                    return;
                }
                // The world must be a ServerWorld, the position must pass func_175667_e, and the
                // state there must match TRADING_STAND through func_203425_a.
                if (!(player.field_70170_p instanceof ServerWorld)
                        || !player.field_70170_p.func_175667_e(packet.position)
                        || !player.field_70170_p.func_180495_p(packet.position)
                        .func_203425_a(ModBlocks.TRADING_STAND.get())) {
                    return;
                }
                // Measured to the block centre; the value from func_70092_e must not exceed 36.0.
                if (player.func_70092_e(packet.position.func_177958_n() + 0.5D,
                        packet.position.func_177956_o() + 0.5D,
                        packet.position.func_177952_p() + 0.5D) > 36.0D) {
                    return;
                }
                // The result of func_213324_a with 6.0 must be a BlockRayTraceResult whose
                // func_216350_a equals the requested position.
                RayTraceResult hit = player.func_213324_a(6.0D, 1.0F, false);
                if (!(hit instanceof BlockRayTraceResult)
                        || !((BlockRayTraceResult) hit).func_216350_a().equals(packet.position)) {
                    return;
                }
                TradingStandBlock.openMenu(player, packet.position);
            });
            context.setPacketHandled(true);
        }
    }
}
