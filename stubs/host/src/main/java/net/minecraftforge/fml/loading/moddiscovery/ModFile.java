// Stand-in for Forge's ModFile: a jar or class folder holding mods, with its scan result.
package net.minecraftforge.fml.loading.moddiscovery;

import java.nio.file.Path;

import net.minecraftforge.forgespi.language.ModFileScanData;

public class ModFile {
    private final Path filePath;
    private final ModFileScanData scanResult;

    public ModFile(Path filePath, ModFileScanData scanResult) {
        this.filePath = filePath;
        this.scanResult = scanResult;
    }

    public Path getFilePath() {
        return filePath;
    }

    public ModFileScanData getScanResult() {
        return scanResult;
    }
}
