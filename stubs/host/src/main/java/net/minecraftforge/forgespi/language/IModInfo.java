// Stand-in for Forge's IModInfo: what a mod's metadata names.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();

    String getDisplayName();
}
