// Stand-in for FML's FMLDedicatedServerSetupEvent: a setup step the loader posts on each mod bus.
package net.minecraftforge.fml.event.lifecycle;

public class FMLDedicatedServerSetupEvent extends ModLifecycleEvent {
    public FMLDedicatedServerSetupEvent(net.minecraftforge.fml.ModContainer container) {
        super(container);
    }
}
