// Stand-in for Minecraft's MinecraftServer: the worlds, player list, command manager and tick
// counter of a running server, its start and stop with Forge's lifecycle events, and the world data
// saved at stop under <run dir>/world.
package net.minecraft.server;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.authlib.GameProfile;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.ICommandSource;
import net.minecraft.server.management.PlayerList;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.event.server.FMLServerAboutToStartEvent;
import net.minecraftforge.fml.event.server.FMLServerStartedEvent;
import net.minecraftforge.fml.event.server.FMLServerStartingEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppedEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppingEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

public class MinecraftServer implements ICommandSource, java.util.concurrent.Executor {
    private final File runDirectory;
    private final boolean dedicated;
    private final Map<RegistryKey<World>, ServerWorld> worlds = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Commands commands;
    private int tickCounter;
    private boolean running;
    private Thread serverThread;

    public MinecraftServer(File runDirectory, boolean dedicated) {
        this.runDirectory = runDirectory;
        this.dedicated = dedicated;
    }

    /** Starts the server as Forge orders it: about to start, commands, worlds, starting, started. */
    public void start() {
        serverThread = Thread.currentThread();
        ServerLifecycleHooks.setCurrentServer(this);
        MinecraftForge.EVENT_BUS.post(new FMLServerAboutToStartEvent(this));
        commands = new Commands(dedicated ? Commands.EnvironmentType.DEDICATED : Commands.EnvironmentType.INTEGRATED);
        File worldDir = new File(runDirectory, "world");
        worlds.put(World.field_234918_g_, new ServerWorld(this, World.field_234918_g_, worldDir));
        worlds.put(World.field_234919_h_, new ServerWorld(this, World.field_234919_h_, new File(worldDir, "DIM-1")));
        worlds.put(World.field_234920_i_, new ServerWorld(this, World.field_234920_i_, new File(worldDir, "DIM1")));
        MinecraftForge.EVENT_BUS.post(new FMLServerStartingEvent(this));
        running = true;
        MinecraftForge.EVENT_BUS.post(new FMLServerStartedEvent(this));
    }

    /** One server tick: queued tasks, then the tick counter. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        tickCounter++;
    }

    /** Stops the server: stopping event, players logged out, world data saved, stopped event. */
    public void stop() {
        if (!running) return;
        MinecraftForge.EVENT_BUS.post(new FMLServerStoppingEvent(this));
        for (var player : new ArrayList<>(playerList.func_181057_v())) playerList.logout(player);
        for (ServerWorld world : worlds.values()) world.func_217481_x().func_212775_b();
        running = false;
        MinecraftForge.EVENT_BUS.post(new FMLServerStoppedEvent(this));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    public PlayerList func_184103_al() {
        return playerList;
    }

    public Commands func_195571_aL() {
        return commands;
    }

    public ServerWorld func_71218_a(RegistryKey<World> key) {
        return worlds.get(key);
    }

    public ServerWorld func_241755_D_() {
        return worlds.get(World.field_234918_g_);
    }

    public Iterable<ServerWorld> func_212370_w() {
        return worlds.values();
    }

    public boolean func_71262_S() {
        return dedicated;
    }

    public int func_71259_af() {
        return tickCounter;
    }

    public boolean func_71278_l() {
        return running;
    }

    public File func_71238_n() {
        return runDirectory;
    }

    /** getPermissionLevel of a profile: its operator level. */
    public int func_211833_a(GameProfile profile) {
        return playerList.opLevel(profile);
    }

    public CommandSource func_195573_aH() {
        ServerWorld world = func_241755_D_();
        return new CommandSource(this, Vector3d.field_186680_a, world, 4, "Server", new StringTextComponent("Server"), this, null);
    }

    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) task.run();
        else tasks.add(task);
    }

    @Override
    public void func_145747_a(ITextComponent component, UUID sender) {
        System.out.println("[Server] " + component.getString());
    }

    @Override
    public boolean func_195039_a() {
        return true;
    }

    @Override
    public boolean func_195040_b() {
        return true;
    }

    @Override
    public boolean func_195041_r_() {
        return false;
    }
}
