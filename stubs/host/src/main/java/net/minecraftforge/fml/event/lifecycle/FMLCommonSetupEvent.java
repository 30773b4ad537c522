// Stand-in for FML's FMLCommonSetupEvent: a setup step the loader posts on each mod bus.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ModLifecycleEvent {
    public FMLCommonSetupEvent(net.minecraftforge.fml.ModContainer container) {
        super(container);
    }
}
