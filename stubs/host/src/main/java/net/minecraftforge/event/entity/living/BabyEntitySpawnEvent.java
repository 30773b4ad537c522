// Stand-in for Forge's BabyEntitySpawnEvent: two parents breed a child; cancelling stops the birth.
// The player who caused the breeding (who made a parent fall in love) is given by the breeding parent.
package net.minecraftforge.event.entity.living;

import net.minecraft.entity.MobEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class BabyEntitySpawnEvent extends Event {
    private final MobEntity parentA;
    private final MobEntity parentB;
    private final PlayerEntity causedByPlayer;
    private final MobEntity child;

    public BabyEntitySpawnEvent(MobEntity parentA, MobEntity parentB, MobEntity proposedChild,
            PlayerEntity causedByPlayer) {
        this.parentA = parentA;
        this.parentB = parentB;
        this.child = proposedChild;
        this.causedByPlayer = causedByPlayer;
    }

    public MobEntity getParentA() {
        return parentA;
    }

    public MobEntity getParentB() {
        return parentB;
    }

    public PlayerEntity getCausedByPlayer() {
        return causedByPlayer;
    }

    public MobEntity getChild() {
        return child;
    }
}
