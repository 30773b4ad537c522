/*
 * Walks an item's NBT tree recursively, through compounds under every key and through lists, to
 * gather or strip TalraRaDungeonRun UUID markers. collect returns an ordered set of the markers
 * found, while remove deletes either the markers equal to one run id or all of them.
 */
package ru.talrara.dungeon;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.INBT;
import net.minecraft.nbt.ListNBT;

/**
 * Finds and strips TalraRaDungeonRun markers anywhere in an item's tag tree, including inside
 * nested compounds and lists.
 */
final class DungeonLootMarkers {
    private DungeonLootMarkers() {
    }

    static Set<UUID> collect(CompoundNBT tag) {
        Set<UUID> result = new LinkedHashSet<>();
        collect(tag, result, 0);
        return result;
    }

    static void remove(CompoundNBT tag, UUID runId) {
        remove(tag, runId, false);
    }

    static void removeAll(CompoundNBT tag) {
        remove(tag, null, true);
    }

    private static void collect(INBT value, Set<UUID> result, int depth) {
        // Stops descending below depth 12 and once the set holds more than 64 markers, which
        // bounds the work on deep or marker-heavy tags; markers beyond those limits are not
        // reported.
        if (value == null || depth > 12 || result.size() > 64) return;
        if (value instanceof CompoundNBT) {
            CompoundNBT compound = (CompoundNBT) value;
            if (compound.func_186855_b("TalraRaDungeonRun")) result.add(compound.func_186857_a("TalraRaDungeonRun"));
            // Every key is walked, since nested inventories may sit under any key.
            for (String key : new ArrayList<>(compound.func_150296_c())) collect(compound.func_74781_a(key), result, depth + 1);
        } else if (value instanceof ListNBT) {
            ListNBT list = (ListNBT) value;
            for (int i = 0; i < list.size(); i++) collect(list.get(i), result, depth + 1);
        }
    }

    /**
     * Unlike collect, removal has no depth or count limit, so it also reaches markers that collect
     * would not report. When all is set, runId is not read and may be null.
     */
    private static void remove(INBT value, UUID runId, boolean all) {
        if (value instanceof CompoundNBT) {
            CompoundNBT compound = (CompoundNBT) value;
            if (all || (compound.func_186855_b("TalraRaDungeonRun")
                    && runId.equals(compound.func_186857_a("TalraRaDungeonRun")))) {
                compound.func_82580_o("TalraRaDungeonRun");
            }
            for (String key : new ArrayList<>(compound.func_150296_c())) remove(compound.func_74781_a(key), runId, all);
        } else if (value instanceof ListNBT) {
            ListNBT list = (ListNBT) value;
            for (int i = 0; i < list.size(); i++) remove(list.get(i), runId, all);
        }
    }
}
