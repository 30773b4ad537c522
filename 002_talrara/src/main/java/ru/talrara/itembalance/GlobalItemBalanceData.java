/*
 * Keeps per-item overrides of balance stats in the server's saved world data, so they survive
 * restarts. Each item id maps to only the stats set for it, and the item key is dropped once its
 * last stat goes. All access is synchronized on the instance, and every change flags the data for
 * the next save. Other code reads the values through snapshot(), which returns a frozen copy,
 * rather than through the live map.
 */
package ru.talrara.itembalance;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.storage.WorldSavedData;

public final class GlobalItemBalanceData extends WorldSavedData {
    private static final String DATA_NAME = "talrara_global_item_balance";

    /**
     * Insertion-ordered, so snapshots and the saved list keep the order in which items were first
     * configured.
     */
    private final Map<ResourceLocation, EnumMap<ItemBalanceStat, Double>> overrides = new LinkedHashMap<>();

    public GlobalItemBalanceData() {
        super(DATA_NAME);
    }

    /**
     * Fetches the shared instance from the server's saved data storage under DATA_NAME, building
     * an empty one through the constructor when nothing is stored yet.
     */
    public static GlobalItemBalanceData get(MinecraftServer server) {
        return server.func_241755_D_().func_217481_x()
                .func_215752_a(GlobalItemBalanceData::new, DATA_NAME);
    }

    /**
     * Creates the item's stat map on first use and overwrites any earlier value for the same stat.
     */
    public synchronized void set(ResourceLocation item, ItemBalanceStat stat, double value) {
        this.overrides.computeIfAbsent(item, ignored -> new EnumMap<>(ItemBalanceStat.class))
                .put(stat, value);
        this.func_76185_a();
    }

    public synchronized boolean reset(ResourceLocation item, ItemBalanceStat stat) {
        EnumMap<ItemBalanceStat, Double> stats = this.overrides.get(item);
        // Returns false without flagging a save when the item has no overrides or that stat was
        // not set.
        if (stats == null || stats.remove(stat) == null) return false;
        // Drops the item key when its last stat goes, so an item with no overrides is never kept
        // as an empty map.
        if (stats.isEmpty()) this.overrides.remove(item);
        this.func_76185_a();
        return true;
    }

    public synchronized boolean resetAll(ResourceLocation item) {
        if (this.overrides.remove(item) == null) return false;
        this.func_76185_a();
        return true;
    }

    public synchronized Map<ResourceLocation, Map<ItemBalanceStat, Double>> snapshot() {
        Map<ResourceLocation, Map<ItemBalanceStat, Double>> result = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, EnumMap<ItemBalanceStat, Double>> entry : this.overrides.entrySet()) {
            // Each inner map is copied into a fresh EnumMap, so later set or reset calls do not
            // show through a snapshot already handed out.
            result.put(entry.getKey(), Collections.unmodifiableMap(new EnumMap<>(entry.getValue())));
        }
        return Collections.unmodifiableMap(result);
    }

    @Override
    public synchronized void func_76184_a(CompoundNBT nbt) {
        // A load replaces all current state, so overrides that exist only in memory are discarded.
        this.overrides.clear();
        ListNBT entries = nbt.func_150295_c("entries", 10);
        for (int entryIndex = 0; entryIndex < entries.size(); entryIndex++) {
            CompoundNBT entryTag = entries.func_150305_b(entryIndex);
            ResourceLocation item = ResourceLocation.func_208304_a(entryTag.func_74779_i("item"));
            // Entries whose item string does not parse are skipped rather than failing the whole
            // load.
            if (item == null) continue;

            CompoundNBT statsTag = entryTag.func_74775_l("stats");
            EnumMap<ItemBalanceStat, Double> stats = new EnumMap<>(ItemBalanceStat.class);
            for (ItemBalanceStat stat : ItemBalanceStat.values()) {
                // A stat counts only if its key is present with the expected tag type.
                if (!statsTag.func_150297_b(stat.id, 6)) continue;
                double value = statsTag.func_74769_h(stat.id);
                // Values that are NaN, infinite or outside the stat's minimum..maximum are
                // dropped. If every stat is dropped, the item is left out entirely.
                if (Double.isFinite(value) && value >= stat.minimum && value <= stat.maximum) {
                    stats.put(stat, value);
                }
            }
            if (!stats.isEmpty()) this.overrides.put(item, stats);
        }
    }

    @Override
    public synchronized CompoundNBT func_189551_b(CompoundNBT nbt) {
        ListNBT entries = new ListNBT();
        for (Map.Entry<ResourceLocation, EnumMap<ItemBalanceStat, Double>> entry : this.overrides.entrySet()) {
            CompoundNBT entryTag = new CompoundNBT();
            entryTag.func_74778_a("item", entry.getKey().toString());
            CompoundNBT statsTag = new CompoundNBT();
            for (Map.Entry<ItemBalanceStat, Double> stat : entry.getValue().entrySet()) {
                statsTag.func_74780_a(stat.getKey().id, stat.getValue());
            }
            entryTag.func_218657_a("stats", statsTag);
            entries.add(entryTag);
        }
        nbt.func_218657_a("entries", entries);
        return nbt;
    }
}
