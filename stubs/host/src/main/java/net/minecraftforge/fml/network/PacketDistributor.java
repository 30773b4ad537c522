// Stand-in for Forge's PacketDistributor: picks the players a server-to-client message goes to.
package net.minecraftforge.fml.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.world.World;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

/**
 * Offers only PLAYER and NEAR; Forge also has ALL, DIMENSION, TRACKING_ENTITY and other targets.
 */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayerEntity> PLAYER = new PacketDistributor<>(List::of);
    // Players in the point's dimension within its radius.
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(PacketDistributor::near);

    private final Function<T, List<ServerPlayerEntity>> players;

    private PacketDistributor(Function<T, List<ServerPlayerEntity>> players) {
        this.players = players;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> players.apply(input.get()));
    }

    private static List<ServerPlayerEntity> near(TargetPoint point) {
        List<ServerPlayerEntity> found = new ArrayList<>();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return found;
        for (ServerPlayerEntity player : server.func_184103_al().func_181057_v()) {
            if (!player.field_70170_p.func_234923_W_().equals(point.dim)) continue;
            double dx = point.x - player.func_226277_ct_();
            double dy = point.y - player.func_226278_cu_();
            double dz = point.z - player.func_226281_cx_();
            if (dx * dx + dy * dy + dz * dz < point.r2 * point.r2) found.add(player);
        }
        return found;
    }

    /**
     * Has no excluded player, unlike Forge's TargetPoint, so NEAR skips nobody in range.
     */
    public static final class TargetPoint {
        private final double x;
        private final double y;
        private final double z;
        private final double r2;
        private final RegistryKey<World> dim;

        public TargetPoint(double x, double y, double z, double r2, RegistryKey<World> dim) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }
    }

    /**
     * Forge's PacketTarget sends the packet itself; this one only lists the players for
     * SimpleChannel.
     */
    public static class PacketTarget {
        private final Supplier<List<ServerPlayerEntity>> players;

        PacketTarget(Supplier<List<ServerPlayerEntity>> players) {
            this.players = players;
        }

        /** The players the message goes to, worked out when it is sent. */
        public List<ServerPlayerEntity> getPlayers() {
            return players.get();
        }
    }
}
