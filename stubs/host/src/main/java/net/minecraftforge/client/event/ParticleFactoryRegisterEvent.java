// Stand-in for Forge's ParticleFactoryRegisterEvent: posted on the mod bus when particle factories
// are to be registered with the particle manager.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ParticleFactoryRegisterEvent extends Event {
}
