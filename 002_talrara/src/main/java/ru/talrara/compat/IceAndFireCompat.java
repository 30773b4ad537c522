/*
 * Cancels Ice and Fire grief events whose target lies in a claimed chunk. init checks that the mod
 * is loaded and loads the event class by name. It caches the getTargetX and getTargetZ accessors
 * in static fields and only then registers handle as a listener, so handle never runs with unset
 * methods. handle turns the target into a chunk and asks ClanManager for the current server's
 * claim owner; any owner cancels the event.
 */
package ru.talrara.compat;

import java.lang.reflect.Method;

import net.minecraft.util.math.ChunkPos;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import ru.talrara.data.ClanManager;

/**
 * Connects Ice and Fire's dragon grief API to the clan claim model without loading
 * Ice and Fire classes when the optional mod is absent.
 */
public final class IceAndFireCompat {

    private static final String EVENT_CLASS = "com.github.alexthe666.iceandfire.api.event.GenericGriefEvent";
    private static Method targetXMethod;
    private static Method targetZMethod;

    public static void init() {
        if (!ModList.get().isLoaded("iceandfire")) return;
        try {
            // A missing class gets its own message below, while a missing accessor falls to the
            // general ReflectiveOperationException branch.
            Class<?> eventClass = Class.forName(EVENT_CLASS);
            targetXMethod = eventClass.getMethod("getTargetX");
            targetZMethod = eventClass.getMethod("getTargetZ");
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, eventClass.asSubclass(Event.class),
                    event -> handle((Event) event));
            System.out.println("[TalraRa] Ice and Fire claim protection is active for all states, including raids.");
        } catch (ClassNotFoundException error) {
            System.err.println("[TalraRa] Ice and Fire is loaded, but " + EVENT_CLASS + " is missing.");
        } catch (ReflectiveOperationException | SecurityException error) {
            System.err.println("[TalraRa] Ice and Fire integration failed: " + error.getMessage());
        }
    }

    private static void handle(Event event) {
        try {
            double x = ((Number) targetXMethod.invoke(event)).doubleValue();
            double z = ((Number) targetZMethod.invoke(event)).doubleValue();
            // Flooring before the 4-bit shift places negative coordinates correctly: x = -0.5
            // floors to -1 and lands in chunk -1, while x = 33.7 becomes 33 and chunk 2.
            ChunkPos chunk = new ChunkPos((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
            // Any non-null owner counts as claimed; who owns the chunk is not checked.
            if (ClanManager.get(ServerLifecycleHooks.getCurrentServer()).getClaimOwner(chunk) != null) {
                event.setCanceled(true);
            }
        } catch (ReflectiveOperationException | ClassCastException ignored) {
            // Never destabilize dragon behaviour if an Ice and Fire event changes incompatibly.
        }
    }
}
