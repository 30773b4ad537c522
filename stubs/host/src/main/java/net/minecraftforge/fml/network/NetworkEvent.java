// Stand-in for Forge's NetworkEvent: holds the Context a message handler gets (direction, sender, work queue).
package net.minecraftforge.fml.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

public class NetworkEvent {
    // Where client-bound work runs; the client mode points it at the client's main thread.
    private static volatile Executor clientExecutor = Runnable::run;

    private NetworkEvent() {
    }

    public static void setClientExecutor(Executor executor) {
        clientExecutor = executor;
    }

    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayerEntity sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayerEntity sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The player who sent a server-bound message; null for client-bound ones. */
        public ServerPlayerEntity getSender() {
            return sender;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }

        /** Runs the work on the receiving side's main thread: the server's for server-bound messages. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            Executor executor = clientExecutor;
            if (direction == NetworkDirection.PLAY_TO_SERVER) {
                MinecraftServer server = sender != null ? sender.func_184102_h() : ServerLifecycleHooks.getCurrentServer();
                if (server != null) executor = server;
            }
            CompletableFuture<Void> done = new CompletableFuture<>();
            executor.execute(() -> {
                try {
                    work.run();
                    done.complete(null);
                } catch (RuntimeException | Error e) {
                    // As the game's task queue does: the failure is reported and the thread goes on.
                    e.printStackTrace();
                    done.completeExceptionally(e);
                }
            });
            return done;
        }
    }
}
