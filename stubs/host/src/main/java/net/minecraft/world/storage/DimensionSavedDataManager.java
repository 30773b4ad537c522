// Stand-in for Minecraft's DimensionSavedDataManager: a world's saved data by name, kept in memory,
// read from <world>/data/<name>.dat the first time it is asked for and written back on save.
package net.minecraft.world.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;

public class DimensionSavedDataManager {
    private final Map<String, WorldSavedData> loaded = new LinkedHashMap<>();
    private final File folder;

    public DimensionSavedDataManager(File folder) {
        this.folder = folder;
    }

    /** getOrCreate */
    public <T extends WorldSavedData> T func_215752_a(Supplier<T> factory, String name) {
        T data = func_215753_b(factory, name);
        if (data == null) {
            data = factory.get();
            func_215757_a(data);
        }
        return data;
    }

    /** get: the loaded instance, or the one read from its file, or null. */
    @SuppressWarnings("unchecked")
    public <T extends WorldSavedData> T func_215753_b(Supplier<T> factory, String name) {
        WorldSavedData data = loaded.get(name);
        if (data == null) {
            File file = new File(folder, name + ".dat");
            if (!file.exists()) return null;
            try {
                CompoundNBT root = CompressedStreamTools.func_244263_a(file);
                data = factory.get();
                data.func_76184_a(root.func_74775_l("data"));
                loaded.put(name, data);
            } catch (IOException e) {
                // The game logs a failed read and gives null; this stub throws, and it reads the
                // file without the game's data fixing.
                throw new UncheckedIOException("Error loading saved data: " + name, e);
            }
        }
        return (T) data;
    }

    /** set */
    public void func_215757_a(WorldSavedData data) {
        loaded.put(data.func_195925_e(), data);
    }

    /** save: writes every dirty entry. */
    public void func_212775_b() {
        for (WorldSavedData data : loaded.values()) {
            if (!data.func_76188_b()) continue;
            CompoundNBT root = new CompoundNBT();
            root.func_218657_a("data", data.func_189551_b(new CompoundNBT()));
            root.func_74768_a("DataVersion", 2586);
            try {
                folder.mkdirs();
                CompressedStreamTools.func_244264_a(root, new File(folder, data.func_195925_e() + ".dat"));
            } catch (IOException e) {
                // The game logs a failed write and clears the flag anyway; here the exception ends
                // the save and the entry stays dirty.
                throw new UncheckedIOException("Could not save data " + data.func_195925_e(), e);
            }
            data.func_76186_a(false);
        }
    }
}
