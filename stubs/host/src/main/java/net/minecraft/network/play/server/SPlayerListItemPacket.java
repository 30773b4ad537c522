// Stand-in for Minecraft's SPlayerListItemPacket: adds players to or removes them from a client's tab list.
package net.minecraft.network.play.server;

import java.util.List;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.IPacket;

public class SPlayerListItemPacket implements IPacket<Object> {
    public enum Action {
        ADD_PLAYER,
        REMOVE_PLAYER
    }

    private final Action action;
    private final List<ServerPlayerEntity> players;

    public SPlayerListItemPacket(Action action, ServerPlayerEntity... players) {
        this.action = action;
        this.players = List.of(players);
    }

    public Action getAction() {
        return action;
    }

    public List<ServerPlayerEntity> getPlayers() {
        return players;
    }
}
