// Stand-in for Minecraft's MinecraftServer: the worlds (the three vanilla ones and those the mods'
// data packs declare), the data packs' recipes, player list, profile cache, game rules, scoreboard,
// command manager and tick counter of a running server, its start and stop with Forge's lifecycle
// events, and the world data saved at stop under <run dir>/world.
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.ICommandSource;
import net.minecraft.item.crafting.RecipeManager;
import net.minecraft.scoreboard.ServerScoreboard;
import net.minecraft.server.management.PlayerList;
import net.minecraft.server.management.PlayerProfileCache;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.GameRules;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.FolderName;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.event.server.FMLServerAboutToStartEvent;
import net.minecraftforge.fml.event.server.FMLServerStartedEvent;
import net.minecraftforge.fml.event.server.FMLServerStartingEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppedEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppingEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

public class MinecraftServer implements ICommandSource, java.util.concurrent.Executor {
    private static final int MAX_PLAYERS = 20;
    private final File runDirectory;
    private final boolean dedicated;
    private final Map<RegistryKey<World>, ServerWorld> worlds = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    private final PlayerProfileCache profileCache;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Deque<Long> tickNanos = new ArrayDeque<>();
    private final RecipeManager recipeManager = new RecipeManager();
    private Commands commands;
    private int tickCounter;
    private boolean running;
    private Thread serverThread;

    public MinecraftServer(File runDirectory, boolean dedicated) {
        this.runDirectory = runDirectory;
        this.dedicated = dedicated;
        this.profileCache = new PlayerProfileCache(new File(runDirectory, "usercache.json"));
    }

    /** Starts the server as Forge orders it: about to start, commands, worlds, starting, started. */
    public void start() {
        // The caller's thread becomes the server thread here, and the worlds, data packs and
        // lifecycle events are all handled on it. The game's server runs on a thread of its own.
        serverThread = Thread.currentThread();
        ServerLifecycleHooks.setCurrentServer(this);
        MinecraftForge.EVENT_BUS.post(new FMLServerAboutToStartEvent(this));
        commands = new Commands(dedicated ? Commands.EnvironmentType.DEDICATED : Commands.EnvironmentType.INTEGRATED);
        File worldDir = worldDirectory();
        worlds.put(World.field_234918_g_, new ServerWorld(this, World.field_234918_g_, worldDir));
        worlds.put(World.field_234919_h_, new ServerWorld(this, World.field_234919_h_, new File(worldDir, "DIM-1")));
        worlds.put(World.field_234920_i_, new ServerWorld(this, World.field_234920_i_, new File(worldDir, "DIM1")));
        List<String> dataFiles = dataPackFiles();
        recipeManager.load(dataFiles);
        for (ResourceLocation id : dataPackDimensions(dataFiles)) {
            RegistryKey<World> key = RegistryKey.func_240903_a_(Registry.field_239699_ae_, id);
            File folder = new File(worldDir, "dimensions/" + id.func_110624_b() + "/" + id.func_110623_a());
            worlds.putIfAbsent(key, new ServerWorld(this, key, folder));
        }
        MinecraftForge.EVENT_BUS.post(new FMLServerStartingEvent(this));
        running = true;
        MinecraftForge.EVENT_BUS.post(new FMLServerStartedEvent(this));
    }

    /** One server tick, with Forge's tick events around it: queued tasks, every world, then each
     *  player's tick as its connection runs it, then the tick counter. */
    public void tick() {
        // A tick runs only when a caller invokes it. The game's server ticks itself in its own
        // loop, aiming at 20 ticks a second.
        long started = System.nanoTime();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        for (ServerWorld world : new ArrayList<>(worlds.values())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, world));
            world.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, world));
        }
        for (ServerPlayerEntity player : new ArrayList<>(playerList.func_181057_v())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        tickCounter++;
        tickNanos.addLast(System.nanoTime() - started);
        if (tickNanos.size() > 100) tickNanos.removeFirst();
    }

    /** Stops the server: stopping event, players logged out, world data saved, stopped event. */
    public void stop() {
        if (!running) return;
        MinecraftForge.EVENT_BUS.post(new FMLServerStoppingEvent(this));
        for (var player : new ArrayList<>(playerList.func_181057_v())) playerList.logout(player);
        // Only each world's saved data is written, not chunks or level data. The game's server
        // also saves its chunks when it stops.
        for (ServerWorld world : worlds.values()) world.func_217481_x().func_212775_b();
        running = false;
        MinecraftForge.EVENT_BUS.post(new FMLServerStoppedEvent(this));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    /**
     * The world folder is always named world here, while the game's dedicated server takes the
     * name from its level-name setting.
     */
    private File worldDirectory() {
        return new File(runDirectory, "world");
    }

    /** The paths below "data/" of every data file on the class path (the mods' data packs). */
    private static List<String> dataPackFiles() {
        List<String> found = new ArrayList<>();
        try {
            Enumeration<URL> roots = MinecraftServer.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    Path root = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        files.forEach(file -> found.add(root.relativize(file).toString().replace(File.separatorChar, '/')));
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    String path = url.getPath();
                    String jarFile = URLDecoder.decode(path.substring("file:".length(), path.indexOf("!/")), StandardCharsets.UTF_8);
                    try (JarFile jar = new JarFile(jarFile)) {
                        jar.stream().filter(entry -> entry.getName().startsWith("data/"))
                                .forEach(entry -> found.add(entry.getName().substring("data/".length())));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not list the data packs' files", e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    /** The dimensions declared as data/<namespace>/dimension/<path>.json on the class path. */
    private static Set<ResourceLocation> dataPackDimensions(List<String> dataFiles) {
        Set<ResourceLocation> found = new TreeSet<>();
        for (String path : dataFiles) {
            String[] parts = path.split("/", 3);
            if (parts.length == 3 && parts[1].equals("dimension") && parts[2].endsWith(".json")) {
                found.add(new ResourceLocation(parts[0], parts[2].substring(0, parts[2].length() - ".json".length())));
            }
        }
        return found;
    }

    /** getRecipeManager */
    public RecipeManager func_199529_aN() {
        return recipeManager;
    }

    public PlayerList func_184103_al() {
        return playerList;
    }

    public PlayerProfileCache func_152358_ax() {
        return profileCache;
    }

    public GameRules func_200252_aR() {
        return gameRules;
    }

    public ServerScoreboard func_200251_aP() {
        return scoreboard;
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

    /** The folder of the world with the given name, e.g. its stats or playerdata folder. */
    public Path func_240776_a_(FolderName folder) {
        return worldDirectory().toPath().resolve(folder.func_237255_a_()).normalize();
    }

    public boolean func_71262_S() {
        return dedicated;
    }

    public boolean func_71219_W() {
        return true;
    }

    public int func_71233_x() {
        return playerList.func_181057_v().size();
    }

    /**
     * The player limit is a fixed 20 in this stub, where the game's server takes it from its
     * settings.
     */
    public int func_71275_y() {
        return MAX_PLAYERS;
    }

    public int func_71259_af() {
        return tickCounter;
    }

    /** getTickTime: the mean length of the last hundred ticks in milliseconds. */
    public float func_211149_aT() {
        if (tickNanos.isEmpty()) return 0.0F;
        long total = 0;
        for (long nanos : tickNanos) total += nanos;
        return total / (float) tickNanos.size() / 1.0E6F;
    }

    public boolean func_71278_l() {
        return running;
    }

    /** isOnExecutionThread: the caller is the server's own thread. */
    public boolean func_213162_bc() {
        return Thread.currentThread() == serverThread;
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
        if (func_213162_bc()) task.run();
        else tasks.add(task);
    }

    @Override
    public void func_145747_a(ITextComponent component, UUID sender) {
        // Messages to the server go to standard output with a [Server] prefix, whereas the game's
        // server writes them to its log.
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
