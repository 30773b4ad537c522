// Stand-in for FML's FMLClientSetupEvent: a setup step the loader posts on each mod bus.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ModLifecycleEvent {
    public FMLClientSetupEvent(net.minecraftforge.fml.ModContainer container) {
        super(container);
    }
}
