/*
 * Keeps per-player kill and death counts keyed by UUID as world saved data and converts them to
 * and from NBT as a list named "stats" of compounds with keys id, k and d. get passes the
 * constructor and DATA_NAME to func_215752_a on the storage of the func_241755_D_ world. onDeath
 * counts a death for each dying ServerPlayerEntity and a kill for a different player credited by
 * the damage source, then calls func_76185_a.
 */
package ru.talrara.stats;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

/** Хранит статистику (kills/deaths) в WorldSavedData. */
public class StatsManager extends WorldSavedData {

    /**
     * Passed both to the superclass and to func_215752_a in get, so the two uses must keep the
     * same value.
     */
    private static final String DATA_NAME = "talrara_stats";

    public static class Stats {
        public int kills;
        public int deaths;
    }

    private final Map<UUID, Stats> stats = new HashMap<>();

    public StatsManager() { super(DATA_NAME); }

    public static StatsManager get(MinecraftServer server) {
        ServerWorld overworld = server.func_241755_D_();
        return overworld.func_217481_x().func_215752_a(StatsManager::new, DATA_NAME);
    }

    /**
     * Creates a zeroed Stats on first use so callers can increment at once; findStats instead
     * returns null for an unknown player.
     */
    public Stats getStats(UUID id) {
        return stats.computeIfAbsent(id, k -> new Stats());
    }

    public Stats findStats(UUID id) {
        return stats.get(id);
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity victim = (ServerPlayerEntity) event.getEntity();
        if (victim.field_70170_p.func_201670_d()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // Works on the instance from get, not on this, so the counts go to the object get returns
        // whichever instance received the event.
        StatsManager sm = StatsManager.get(server);
        sm.getStats(victim.func_110124_au()).deaths++;

        if (event.getSource() != null && event.getSource().func_76346_g() instanceof ServerPlayerEntity) {
            ServerPlayerEntity killer = (ServerPlayerEntity) event.getSource().func_76346_g();
            // A player credited with their own death gains a death but no kill.
            if (!killer.func_110124_au().equals(victim.func_110124_au())) {
                sm.getStats(killer.func_110124_au()).kills++;
            }
        }
        sm.func_76185_a();
    }

    @Override
    public void func_76184_a(CompoundNBT nbt) {
        // Clears first so a load replaces the map rather than merging with entries made before it.
        stats.clear();
        ListNBT list = nbt.func_150295_c("stats", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundNBT tag = list.func_150305_b(i);
            Stats s = new Stats();
            s.kills = tag.func_74762_e("k");
            s.deaths = tag.func_74762_e("d");
            // If the list holds the same id twice, the later entry wins.
            stats.put(tag.func_186857_a("id"), s);
        }
    }

    @Override
    public CompoundNBT func_189551_b(CompoundNBT nbt) {
        ListNBT list = new ListNBT();
        for (Map.Entry<UUID, Stats> e : stats.entrySet()) {
            CompoundNBT tag = new CompoundNBT();
            tag.func_186854_a("id", e.getKey());
            tag.func_74768_a("k", e.getValue().kills);
            tag.func_74768_a("d", e.getValue().deaths);
            list.add(tag);
        }
        nbt.func_218657_a("stats", list);
        return nbt;
    }
}
