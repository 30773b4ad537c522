// Stand-in for Blood Magic's SoulNetworkEvent: posted when a soul network is filled or syphoned.
package wayoftime.bloodmagic.event;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;
import wayoftime.bloodmagic.core.data.SoulNetwork;
import wayoftime.bloodmagic.core.data.SoulTicket;

/**
 * Holds a soul network and an essence ticket that listeners may replace. Fill adds a changeable
 * maximum, and Syphon a shouldDamage flag; SoulNetwork reads back whatever listeners leave.
 */
public class SoulNetworkEvent extends Event {
    private final SoulNetwork network;
    private SoulTicket ticket;

    public SoulNetworkEvent(SoulNetwork network, SoulTicket ticket) {
        this.network = network;
        this.ticket = ticket;
    }

    public SoulNetwork getNetwork() {
        return network;
    }

    public SoulTicket getTicket() {
        return ticket;
    }

    public void setTicket(SoulTicket ticket) {
        this.ticket = ticket;
    }

    // Essence is added up to the maximum.
    @Cancelable
    public static class Fill extends SoulNetworkEvent {
        private int maximum;

        public Fill(SoulNetwork network, SoulTicket ticket, int maximum) {
            super(network, ticket);
            this.maximum = maximum;
        }

        public int getMaximum() {
            return maximum;
        }

        public void setMaximum(int maximum) {
            this.maximum = maximum;
        }
    }

    // Essence is taken; when the network lacks it and shouldDamage is set, the user pays in health.
    @Cancelable
    public static class Syphon extends SoulNetworkEvent {
        private boolean shouldDamage;

        public Syphon(SoulNetwork network, SoulTicket ticket) {
            super(network, ticket);
        }

        public boolean shouldDamage() {
            return shouldDamage;
        }

        public void setShouldDamage(boolean shouldDamage) {
            this.shouldDamage = shouldDamage;
        }

        public static class User extends Syphon {
            private final PlayerEntity user;

            public User(SoulNetwork network, SoulTicket ticket, PlayerEntity user) {
                super(network, ticket);
                this.user = user;
            }

            public PlayerEntity getUser() {
                return user;
            }
        }
    }
}
