// Stand-in for Minecraft's ServerWorld: a dimension the server runs, with its folder and saved data.
package net.minecraft.world.server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.world.World;
import net.minecraft.world.storage.DimensionSavedDataManager;

public class ServerWorld extends World {
    private final MinecraftServer server;
    private final DimensionSavedDataManager savedData;
    private final List<ServerPlayerEntity> players = new ArrayList<>();

    public ServerWorld(MinecraftServer server, RegistryKey<World> dimension, File folder) {
        super(dimension, false);
        this.server = server;
        this.savedData = new DimensionSavedDataManager(new File(folder, "data"));
    }

    public MinecraftServer func_73046_m() {
        return server;
    }

    public DimensionSavedDataManager func_217481_x() {
        return savedData;
    }

    public List<ServerPlayerEntity> func_217369_A() {
        return players;
    }
}
