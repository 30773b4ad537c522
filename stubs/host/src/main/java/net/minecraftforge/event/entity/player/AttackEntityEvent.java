// Stand-in for Forge's AttackEntityEvent: a player is about to strike an entity; cancelling stops the strike.
package net.minecraftforge.event.entity.player;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class AttackEntityEvent extends PlayerEvent {
    public AttackEntityEvent(PlayerEntity player) {
        super(player);
    }
}
