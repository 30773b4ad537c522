// Stand-in for Gravestone's PlayerDeathEvent: posted when a player dies, before the grave keeps the drops.
package de.maxhenkel.gravestone.corelib.death;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.eventbus.api.Event;

public class PlayerDeathEvent extends Event {
    private final ServerPlayerEntity player;

    public PlayerDeathEvent(ServerPlayerEntity player) {
        this.player = player;
    }

    public ServerPlayerEntity getPlayer() {
        return player;
    }
}
