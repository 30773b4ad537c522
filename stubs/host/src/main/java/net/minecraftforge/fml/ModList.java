// Stand-in for FML's ModList: the mods the loader found, by id.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModList {
    /**
     * Before loading, this stub holds an empty list, whereas Forge's ModList.get() gives null
     * until the loader builds it.
     */
    private static ModList instance = new ModList(Collections.emptyList(), Collections.emptyList());

    private final List<ModFileInfo> modFiles;
    private final Map<String, ModInfo> mods = new LinkedHashMap<>();
    private final Map<String, ModFileInfo> fileById = new LinkedHashMap<>();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    ModList(List<ModFileInfo> modFiles, List<ModInfo> builtIn) {
        this.modFiles = modFiles;
        for (ModInfo info : builtIn) mods.put(info.getModId(), info);
        for (ModFileInfo file : modFiles) {
            for (IModInfo info : file.getMods()) {
                mods.put(info.getModId(), (ModInfo) info);
                fileById.put(info.getModId(), file);
            }
        }
    }

    public static ModList get() {
        return instance;
    }

    static void set(ModList list) {
        instance = list;
    }

    void addContainer(ModContainer container) {
        containers.put(container.getModId(), container);
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public ModFileInfo getModFileById(String modId) {
        return fileById.get(modId);
    }

    public List<ModFileInfo> getModFiles() {
        return modFiles;
    }

    public List<ModInfo> getMods() {
        return new ArrayList<>(mods.values());
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    List<ModContainer> containers() {
        return new ArrayList<>(containers.values());
    }
}
