// Stand-in for Forge's ClientPlayerNetworkEvent: the local player logging in to or out of a server.
package net.minecraftforge.client.event;

import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraftforge.eventbus.api.Event;

/**
 * Carries only the player; Forge's event also gives the player controller and the network manager.
 */
public class ClientPlayerNetworkEvent extends Event {
    private final ClientPlayerEntity player;

    public ClientPlayerNetworkEvent(ClientPlayerEntity player) {
        this.player = player;
    }

    public ClientPlayerEntity getPlayer() {
        return player;
    }

    public static class LoggedInEvent extends ClientPlayerNetworkEvent {
        public LoggedInEvent(ClientPlayerEntity player) {
            super(player);
        }
    }

    public static class LoggedOutEvent extends ClientPlayerNetworkEvent {
        public LoggedOutEvent(ClientPlayerEntity player) {
            super(player);
        }
    }
}
