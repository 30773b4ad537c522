// Stand-in for FML's ModLifecycleEvent: a loading step posted on a mod's bus.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModContainer;

public class ModLifecycleEvent extends Event {
    private final ModContainer container;

    public ModLifecycleEvent(ModContainer container) {
        this.container = container;
    }

    public ModContainer getContainer() {
        return container;
    }

    /** The stand-in runs the work at once: loading is single-threaded here. */
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
