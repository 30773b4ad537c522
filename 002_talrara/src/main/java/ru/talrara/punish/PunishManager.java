/*
 * Keeps ban and mute lists keyed by player UUID in world-stored data; each Entry holds an end
 * time, a reason and the player's name at the time of punishment. get loads or creates the stored
 * instance from the overworld's storage, and the ban and mute methods call func_76185_a after each
 * change to the two maps. Expired entries are removed lazily, during a lookup, a listing or a new
 * ban, not by a timer. onLogin disconnects a player whose ban is still active. The two NBT methods
 * save and load both maps as lists of compound tags.
 */
package ru.talrara.punish;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import ru.talrara.Messages;

/** Бан-лист и мут-лист; хранится в SavedData поверх мира. */
public class PunishManager extends WorldSavedData {

    private static final String DATA_NAME = "talrara_punish";

    public static class Entry {
        /** Время окончания в мс (System.currentTimeMillis). 0 = навсегда. */
        public long until;
        public String reason;
        /** Ник на момент наказания — для списка. */
        public String name;

        Entry(long until, String reason, String name) {
            this.until = until;
            this.reason = reason;
            this.name = name;
        }

        public boolean expired() {
            return until != 0 && System.currentTimeMillis() >= until;
        }

        public String timeLeft() {
            if (until == 0) return Messages.format("punish_time_perm");
            // Rounds down to whole minutes but never shows less than 1, so 30 seconds left reads
            // as 1 minute, not 0.
            long min = Math.max(1, (until - System.currentTimeMillis()) / 60000);
            return Messages.format("punish_time_min", "min", String.valueOf(min));
        }
    }

    private final Map<UUID, Entry> bans = new HashMap<>();
    private final Map<UUID, Entry> mutes = new HashMap<>();

    public PunishManager() {
        super(DATA_NAME);
    }

    public static PunishManager get(MinecraftServer server) {
        // The instance is always looked up from the overworld, so every dimension shares one set
        // of lists.
        ServerWorld world = server.func_241755_D_(); // overworld
        return world.func_217481_x().func_215752_a(PunishManager::new, DATA_NAME);
    }

    // --- Баны ---

    public boolean ban(UUID id, String name, int minutes, String reason) {
        // один бан на игрока: пока не истёк текущий — продлить не получится
        cleanup(bans);
        // Expired bans were purged just above, so only a still-active ban makes this return false.
        // An active ban is neither extended nor replaced.
        if (bans.containsKey(id)) return false;
        // Zero or negative minutes give until 0, which means a permanent ban. The long literal
        // makes the multiplication long, so large counts don't wrap as int; for example, 60000
        // minutes gives 3_600_000_000 ms.
        long until = minutes <= 0 ? 0 : System.currentTimeMillis() + minutes * 60_000L;
        bans.put(id, new Entry(until, reason, name));
        this.func_76185_a();
        return true;
    }

    public boolean unban(UUID id) {
        boolean removed = bans.remove(id) != null;
        if (removed) this.func_76185_a();
        return removed;
    }

    @Nullable
    public Entry getBan(UUID id) {
        Entry e = bans.get(id);
        // A ban found past its end time is dropped here and reported as absent, so callers never
        // receive an expired entry.
        if (e != null && e.expired()) {
            bans.remove(id);
            this.func_76185_a();
            return null;
        }
        return e;
    }

    public Map<UUID, Entry> getBans() {
        cleanup(bans);
        // Returns the live map itself after purging expired entries. Changes made through this map
        // alter the stored data without func_76185_a being called.
        return bans;
    }

    // --- Муты ---

    public void mute(UUID id, String name, int minutes, String reason) {
        // Unlike ban, mute overwrites any existing entry, so muting again resets the end time,
        // reason and name.
        long until = minutes <= 0 ? 0 : System.currentTimeMillis() + minutes * 60_000L;
        mutes.put(id, new Entry(until, reason, name));
        this.func_76185_a();
    }

    public boolean unmute(UUID id) {
        boolean removed = mutes.remove(id) != null;
        if (removed) this.func_76185_a();
        return removed;
    }

    @Nullable
    public Entry getMute(UUID id) {
        Entry e = mutes.get(id);
        // Uses the same lazy expiry as getBan: an expired mute is removed and null is returned.
        if (e != null && e.expired()) {
            mutes.remove(id);
            this.func_76185_a();
            return null;
        }
        return e;
    }

    // --- Внутреннее ---

    private void cleanup(Map<UUID, Entry> map) {
        Iterator<Map.Entry<UUID, Entry>> it = map.entrySet().iterator();
        boolean changed = false;
        while (it.hasNext()) {
            // Removing through the iterator avoids ConcurrentModificationException while walking
            // the entry set. func_76185_a is called once at the end, and only if something was
            // removed.
            if (it.next().getValue().expired()) {
                it.remove();
                changed = true;
            }
        }
        if (changed) this.func_76185_a();
    }

    /** При входе выкидываем забаненного. */
    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Player objects of any other type are ignored.
        if (!(event.getPlayer() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Reads the world-stored instance through get rather than this object's maps. getBan first
        // drops an expired entry, so a ban that has run out lets the player in.
        Entry ban = get(server).getBan(player.func_110124_au());
        if (ban != null) {
            player.field_71135_a.func_194028_b(Messages.comp(
                    "ban_kick", "reason", ban.reason, "time", ban.timeLeft()));
        }
    }

    // --- Сохранение ---

    @Override
    public void func_76184_a(CompoundNBT nbt) {
        // Both maps are replaced wholesale, because readMap clears each one before filling it.
        readMap(nbt, "bans", bans);
        readMap(nbt, "mutes", mutes);
    }

    @Override
    public CompoundNBT func_189551_b(CompoundNBT nbt) {
        nbt.func_218657_a("bans", writeMap(bans));
        nbt.func_218657_a("mutes", writeMap(mutes));
        return nbt;
    }

    private static void readMap(CompoundNBT nbt, String key, Map<UUID, Entry> map) {
        map.clear();
        // Type 10 is the NBT compound tag id, so only compound elements of the list are read.
        ListNBT list = nbt.func_150295_c(key, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundNBT tag = list.func_150305_b(i);
            map.put(tag.func_186857_a("id"), new Entry(
                    tag.func_74763_f("until"),
                    tag.func_74779_i("reason"),
                    tag.func_74779_i("name")));
        }
    }

    private static ListNBT writeMap(Map<UUID, Entry> map) {
        ListNBT list = new ListNBT();
        // Every entry is written, including expired ones that no lookup has purged yet.
        for (Map.Entry<UUID, Entry> e : map.entrySet()) {
            CompoundNBT tag = new CompoundNBT();
            tag.func_186854_a("id", e.getKey());
            tag.func_74772_a("until", e.getValue().until);
            tag.func_74778_a("reason", e.getValue().reason);
            tag.func_74778_a("name", e.getValue().name);
            list.add(tag);
        }
        return list;
    }
}
