// Stand-in for Forge's ModInfo: one [[mods]] entry of a mods.toml.
package net.minecraftforge.fml.loading.moddiscovery;

import net.minecraftforge.forgespi.language.IModInfo;

public class ModInfo implements IModInfo {
    private final String modId;
    private final String displayName;
    private final String version;

    public ModInfo(String modId, String displayName, String version) {
        this.modId = modId;
        this.displayName = displayName;
        this.version = version;
    }

    @Override
    public String getModId() {
        return modId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns a String here, where Forge's ModInfo returns an ArtifactVersion.
     */
    public String getVersion() {
        return version;
    }
}
