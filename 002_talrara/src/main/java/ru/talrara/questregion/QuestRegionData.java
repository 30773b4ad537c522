/*
 * Keeps every quest region in one saved-data object attached to the server, keyed by id. Commands
 * change it through add, replace and remove, and each of these marks the data changed only when
 * something actually changed, so the next world save writes it. Protection code reads it through
 * deniesAt. Loading rebuilds each region through the QuestRegion constructor, and saving writes
 * the same keys back, with the deny set packed by ruleMask.
 */
package ru.talrara.questregion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.storage.WorldSavedData;
import net.minecraftforge.common.util.Constants;

/** Overworld-backed, versioned NBT storage of all custom quest regions. */
public final class QuestRegionData extends WorldSavedData {

    private static final String DATA_NAME = "talrara_quest_regions";
    private static final int DATA_VERSION = 1;

    /**
     * LinkedHashMap keeps creation order for list output, and replacing an existing id keeps that
     * region's position.
     */
    private final Map<String, QuestRegion> regions = new LinkedHashMap<>();

    public QuestRegionData() {
        super(DATA_NAME);
    }

    public static QuestRegionData get(MinecraftServer server) {
        // Returns the existing instance from the overworld's data storage, or creates an empty one
        // under DATA_NAME, so every caller works on the same map.
        return server.func_241755_D_().func_217481_x()
                .func_215752_a(QuestRegionData::new, DATA_NAME);
    }

    public boolean add(QuestRegion region) {
        if (regions.containsKey(region.id)) {
            return false;
        }
        regions.put(region.id, region);
        func_76185_a();
        return true;
    }

    public boolean replace(QuestRegion region) {
        if (!regions.containsKey(region.id)) {
            return false;
        }
        regions.put(region.id, region);
        func_76185_a();
        return true;
    }

    public boolean remove(String id) {
        boolean removed = regions.remove(id) != null;
        if (removed) {
            func_76185_a();
        }
        return removed;
    }

    @Nullable public QuestRegion find(String id) {
        return regions.get(id);
    }

    /**
     * Returns a read-only view: it reflects later changes, but callers cannot alter the map
     * through it.
     */
    public Collection<QuestRegion> all() {
        return Collections.unmodifiableCollection(regions.values());
    }

    public List<QuestRegion> at(ResourceLocation dimension, double x, double y, double z) {
        List<QuestRegion> found = new ArrayList<>();
        for (QuestRegion region : regions.values()) {
            if (region.contains(dimension, x, y, z)) {
                found.add(region);
            }
        }
        return found;
    }

    /**
     * Overlapping regions combine with deny winning: if any region covering the point denies the
     * rule, the result is true. The cheap set lookup runs before the bounds test.
     */
    public boolean deniesAt(ResourceLocation dimension, double x, double y, double z,
            QuestRegion.Rule rule) {
        for (QuestRegion region : regions.values()) {
            if (region.denies(rule) && region.contains(dimension, x, y, z)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void func_76184_a(CompoundNBT root) {
        // Clearing first makes the map hold exactly what the tag lists.
        regions.clear();
        ListNBT list = root.func_150295_c("regions", Constants.NBT.TAG_COMPOUND);
        for (int index = 0; index < list.size(); index++) {
            CompoundNBT tag = list.func_150305_b(index);
            try {
                // Building through the constructor re-validates the id and bounds, and
                // rulesFromMask ignores bits that match no rule.
                QuestRegion region = new QuestRegion(tag.func_74779_i("id"),
                        new ResourceLocation(tag.func_74779_i("dimension")),
                        tag.func_74762_e("minX"), tag.func_74762_e("minY"), tag.func_74762_e("minZ"),
                        tag.func_74762_e("maxX"), tag.func_74762_e("maxY"), tag.func_74762_e("maxZ"),
                        QuestRegion.rulesFromMask(tag.func_74762_e("denied")));
                regions.put(region.id, region);
            } catch (RuntimeException ignored) {
                // An invalid entry is skipped so the remaining regions still load.
            }
        }
    }

    @Override
    public CompoundNBT func_189551_b(CompoundNBT root) {
        root.func_74768_a("version", DATA_VERSION);
        ListNBT list = new ListNBT();
        for (QuestRegion region : regions.values()) {
            CompoundNBT tag = new CompoundNBT();
            tag.func_74778_a("id", region.id);
            tag.func_74778_a("dimension", region.dimension.toString());
            tag.func_74768_a("minX", region.minX);
            tag.func_74768_a("minY", region.minY);
            tag.func_74768_a("minZ", region.minZ);
            tag.func_74768_a("maxX", region.maxX);
            tag.func_74768_a("maxY", region.maxY);
            tag.func_74768_a("maxZ", region.maxZ);
            // These key names must match the ones read in the load method above.
            tag.func_74768_a("denied", region.ruleMask());
            list.add(tag);
        }
        root.func_218657_a("regions", list);
        return root;
    }
}
