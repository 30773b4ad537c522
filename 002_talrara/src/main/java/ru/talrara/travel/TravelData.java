/*
 * Keeps per-player named homes and three kinds of per-player cooldown end values as world saved
 * data stored under DATA_NAME. Callers fetch the shared instance with get, then read or change it
 * through the home and cooldown methods, and each change calls func_76185_a. func_189551_b
 * flattens the maps into two NBT lists, and func_76184_a rebuilds the maps from those lists,
 * replacing whatever was held. Home names are lowercased on every path in and out, so lookups
 * ignore case.
 */
package ru.talrara.travel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;

public final class TravelData extends WorldSavedData {
    private static final String DATA_NAME = "talrara_travel_v1";

    /**
     * Immutable saved position made of a dimension identifier, coordinates and facing angles.
     */
    public static final class Home {
        public final String dimension;
        public final double x, y, z;
        public final float yaw, pitch;

        public Home(String dimension, double x, double y, double z, float yaw, float pitch) {
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.pitch = pitch;
        }
    }

    /**
     * Maps a player id to home names to Home; names are stored lowercased by normalize, so "Base"
     * and "base" are one entry.
     */
    private final Map<UUID, Map<String, Home>> homes = new HashMap<>();
    /**
     * Each cooldown map holds one end value per player, and a player with no entry reads as 0 from
     * the getters below. The units are whatever callers pass to the start methods.
     */
    private final Map<UUID, Long> spawnCooldownUntil = new HashMap<>();
    private final Map<UUID, Long> homeCooldownUntil = new HashMap<>();
    private final Map<UUID, Long> clanHomeCooldownUntil = new HashMap<>();

    public TravelData() {
        super(DATA_NAME);
    }

    /**
     * Looks the instance up in the overworld's data storage under DATA_NAME, passing
     * TravelData::new as the supplier, so every dimension shares one set of homes.
     */
    public static TravelData get(MinecraftServer server) {
        ServerWorld overworld = server.func_241755_D_();
        return overworld.func_217481_x().func_215752_a(TravelData::new, DATA_NAME);
    }

    /**
     * Overwrites any home with the same name in any casing; the player's inner map is created on
     * their first home.
     */
    public void setHome(UUID player, String name, Home home) {
        homes.computeIfAbsent(player, ignored -> new HashMap<>())
                .put(normalize(name), home);
        this.func_76185_a();
    }

    public Home getHome(UUID player, String name) {
        Map<String, Home> playerHomes = this.homes.get(player);
        return playerHomes == null ? null : playerHomes.get(normalize(name));
    }

    /**
     * Counts distinct normalized names, so setting an existing name again does not raise the
     * count.
     */
    public int homeCount(UUID player) {
        Map<String, Home> playerHomes = this.homes.get(player);
        return playerHomes == null ? 0 : playerHomes.size();
    }

    public long spawnCooldownUntil(UUID player) {
        return this.spawnCooldownUntil.getOrDefault(player, 0L);
    }

    public long homeCooldownUntil(UUID player) {
        return this.homeCooldownUntil.getOrDefault(player, 0L);
    }

    public long clanHomeCooldownUntil(UUID player) {
        return this.clanHomeCooldownUntil.getOrDefault(player, 0L);
    }

    /**
     * Replaces any earlier end value rather than extending it.
     */
    public void startSpawnCooldown(UUID player, long until) {
        this.spawnCooldownUntil.put(player, until);
        this.func_76185_a();
    }

    public void startHomeCooldown(UUID player, long until) {
        this.homeCooldownUntil.put(player, until);
        this.func_76185_a();
    }

    public void startClanHomeCooldown(UUID player, long until) {
        this.clanHomeCooldownUntil.put(player, until);
        this.func_76185_a();
    }

    /**
     * Locale.ROOT keeps lowercasing independent of the server's default locale, so "HOME" maps to
     * "home" everywhere.
     */
    private static String normalize(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    @Override
    public void func_76184_a(CompoundNBT nbt) {
        // Clearing first makes loading a replacement of the held data, not a merge with it.
        this.homes.clear();
        this.spawnCooldownUntil.clear();
        this.homeCooldownUntil.clear();
        this.clanHomeCooldownUntil.clear();

        ListNBT homeList = nbt.func_150295_c("homes", 10);
        for (int i = 0; i < homeList.size(); i++) {
            CompoundNBT tag = homeList.func_150305_b(i);
            UUID player = tag.func_186857_a("player");
            // Names are normalized again on load, so entries saved with any casing still match
            // getHome.
            this.homes.computeIfAbsent(player, ignored -> new HashMap<>())
                    .put(normalize(tag.func_74779_i("name")), new Home(
                            tag.func_74779_i("dimension"),
                            tag.func_74769_h("x"),
                            tag.func_74769_h("y"),
                            tag.func_74769_h("z"),
                            tag.func_74760_g("yaw"),
                            tag.func_74760_g("pitch")
                    ));
        }

        ListNBT cooldownList = nbt.func_150295_c("cooldowns", 10);
        for (int i = 0; i < cooldownList.size(); i++) {
            CompoundNBT tag = cooldownList.func_150305_b(i);
            UUID player = tag.func_186857_a("player");
            long spawn = tag.func_74763_f("spawn");
            long home = tag.func_74763_f("home");
            long clanHome = tag.func_74763_f("clanHome");
            // Only positive values are restored, so the 0 written for a missing cooldown on save
            // does not create an entry on load.
            if (spawn > 0L) this.spawnCooldownUntil.put(player, spawn);
            if (home > 0L) this.homeCooldownUntil.put(player, home);
            if (clanHome > 0L) this.clanHomeCooldownUntil.put(player, clanHome);
        }
    }

    @Override
    public CompoundNBT func_189551_b(CompoundNBT nbt) {
        ListNBT homeList = new ListNBT();
        // Each home becomes its own flat tag carrying the player id, so a player with three homes
        // gives three list entries.
        for (Map.Entry<UUID, Map<String, Home>> playerEntry : this.homes.entrySet()) {
            for (Map.Entry<String, Home> homeEntry : playerEntry.getValue().entrySet()) {
                Home home = homeEntry.getValue();
                CompoundNBT tag = new CompoundNBT();
                tag.func_186854_a("player", playerEntry.getKey());
                tag.func_74778_a("name", homeEntry.getKey());
                tag.func_74778_a("dimension", home.dimension);
                tag.func_74780_a("x", home.x);
                tag.func_74780_a("y", home.y);
                tag.func_74780_a("z", home.z);
                tag.func_74776_a("yaw", home.yaw);
                tag.func_74776_a("pitch", home.pitch);
                homeList.add(tag);
            }
        }
        nbt.func_218657_a("homes", homeList);

        ListNBT cooldownList = new ListNBT();
        // Writes one tag per player who has any cooldown: the key sets of all three maps are
        // merged, and cooldowns the player lacks are written as 0.
        Set<UUID> players = new HashSet<>(this.spawnCooldownUntil.keySet());
        players.addAll(this.homeCooldownUntil.keySet());
        players.addAll(this.clanHomeCooldownUntil.keySet());
        for (UUID player : players) {
            CompoundNBT tag = new CompoundNBT();
            tag.func_186854_a("player", player);
            tag.func_74772_a("spawn", this.spawnCooldownUntil.getOrDefault(player, 0L));
            tag.func_74772_a("home", this.homeCooldownUntil.getOrDefault(player, 0L));
            tag.func_74772_a("clanHome", this.clanHomeCooldownUntil.getOrDefault(player, 0L));
            cooldownList.add(tag);
        }
        nbt.func_218657_a("cooldowns", cooldownList);
        return nbt;
    }
}
