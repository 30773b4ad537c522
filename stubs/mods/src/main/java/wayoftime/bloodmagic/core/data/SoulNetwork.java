// Stand-in for Blood Magic's SoulNetwork: a player's soul network.
package wayoftime.bloodmagic.core.data;

import net.minecraft.entity.player.PlayerEntity;

public class SoulNetwork {
    private final PlayerEntity player;

    public SoulNetwork(PlayerEntity player) {
        this.player = player;
    }

    public PlayerEntity getPlayer() {
        return player;
    }
}
