// Stand-in for Blood Magic's SoulNetwork: a player's soul network and the life essence (LP) in it.
package wayoftime.bloodmagic.core.data;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.DamageSource;
import net.minecraftforge.common.MinecraftForge;
import wayoftime.bloodmagic.event.SoulNetworkEvent;

public class SoulNetwork {
    private final PlayerEntity player;
    private int currentEssence;

    public SoulNetwork(PlayerEntity player) {
        this.player = player;
    }

    public PlayerEntity getPlayer() {
        return player;
    }

    public int getCurrentEssence() {
        return currentEssence;
    }

    /** Adds the ticket's essence up to the maximum, both as the Fill event leaves them (cancel: nothing is added). */
    public void fill(SoulTicket ticket, int maximum) {
        SoulNetworkEvent.Fill event = new SoulNetworkEvent.Fill(this, ticket, maximum);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        currentEssence = Math.max(currentEssence, Math.min(currentEssence + event.getTicket().getAmount(), event.getMaximum()));
    }

    /** The user pays the ticket's essence as the Syphon event leaves it (cancel: nothing is paid, false); from a network that
     *  lacks it the user pays in health instead, a point per 100 LP, unless the event spares the damage. */
    public boolean syphon(PlayerEntity user, SoulTicket ticket) {
        SoulNetworkEvent.Syphon.User event = new SoulNetworkEvent.Syphon.User(this, ticket, user);
        event.setShouldDamage(currentEssence < ticket.getAmount());
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        int amount = event.getTicket().getAmount();
        if (currentEssence >= amount) currentEssence -= amount;
        else if (event.shouldDamage()) user.func_70097_a(new DamageSource("sacrifice"), Math.max(1, amount / 100));
        return true;
    }
}
