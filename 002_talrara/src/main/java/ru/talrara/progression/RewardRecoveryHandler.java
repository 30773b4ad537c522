/*
 * Replays the reward ledger into player and clan balances after server start, reconciling up to
 * 128 entries once every 20 server ticks until a batch comes back short.
 */
package ru.talrara.progression;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.server.FMLServerAboutToStartEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

public final class RewardRecoveryHandler {
    private static final int BATCH_SIZE = 128;

    private int ticks;
    private boolean complete;

    @SubscribeEvent
    public void onServerAboutToStart(FMLServerAboutToStartEvent event) {
        ticks = 0;
        complete = false;
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || complete) return;
        // Counts only end-phase ticks, and reconciliation runs on every twentieth.
        if (++ticks < 20) return;
        ticks = 0;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        RewardLedgerData ledger = RewardLedgerData.get(server);
        int inspected = ledger.reconcileNextBatch(server, BATCH_SIZE);
        // Fewer than 128 inspected entries means the cursor reached the end, so recovery stops
        // until the next server start.
        if (inspected < BATCH_SIZE) complete = true;
    }
}
