// Stand-in for Minecraft's ServerWorld: a dimension the server runs, with its folder and saved data,
// its players, its spawn point and its tick (game and day time, entity ages, the fluids' updates).
package net.minecraft.world.server;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.FlowingFluidBlock;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.particles.IParticleData;
import net.minecraft.scoreboard.ServerScoreboard;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Direction;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.GameRules;
import net.minecraft.world.World;
import net.minecraft.world.storage.DimensionSavedDataManager;

public class ServerWorld extends World {
    private final MinecraftServer server;
    private final DimensionSavedDataManager savedData;
    private final List<ServerPlayerEntity> players = new ArrayList<>();
    private final BlockPos spawnPoint = new BlockPos(0, 64, 0);
    /** The fluid blocks due to act, each with the change that woke it and the game time it acts at. */
    private final Map<BlockPos, FluidTick> fluidTicks = new LinkedHashMap<>();

    public ServerWorld(MinecraftServer server, RegistryKey<World> dimension, File folder) {
        super(dimension, false);
        this.server = server;
        this.savedData = new DimensionSavedDataManager(new File(folder, "data"));
    }

    @Override
    public MinecraftServer func_73046_m() {
        return server;
    }

    public DimensionSavedDataManager func_217481_x() {
        return savedData;
    }

    public List<ServerPlayerEntity> func_217369_A() {
        return players;
    }

    /** Adds a player as the game does on login or a change of dimension: Forge's join event first. */
    public void addPlayer(ServerPlayerEntity player) {
        if (func_217376_c(player)) players.add(player);
    }

    public void removePlayer(ServerPlayerEntity player) {
        players.remove(player);
        removeEntity(player);
    }

    @Override
    public GameRules func_82736_K() {
        return server.func_200252_aR();
    }

    @Override
    public ServerScoreboard func_96441_U() {
        return server.func_200251_aP();
    }

    /** setBlockState: a change at a position wakes the fluid there and beside it, as the game updates its neighbours. */
    @Override
    public boolean func_180501_a(BlockPos pos, BlockState state, int flags) {
        boolean set = super.func_180501_a(pos, state, flags);
        BlockPos changed = pos.func_185334_h();
        wakeFluid(changed, changed);
        for (Direction direction : Direction.values()) wakeFluid(changed.func_177972_a(direction), changed);
        return set;
    }

    private void wakeFluid(BlockPos pos, BlockPos cause) {
        if (!fluidTicks.containsKey(pos)) scheduleFluidTick(pos, cause);
    }

    /** Schedules the fluid at the position to act after its delay, woken by the change at the cause. */
    public void scheduleFluidTick(BlockPos pos, BlockPos cause) {
        Block block = func_180495_p(pos).func_177230_c();
        if (block instanceof FlowingFluidBlock) fluidTicks.put(pos, new FluidTick(cause, gameTime + ((FlowingFluidBlock) block).tickRate()));
    }

    private record FluidTick(BlockPos cause, long at) {
    }

    /** getSpawnPoint */
    public BlockPos func_241135_u_() {
        return spawnPoint;
    }

    /** getEntities */
    public Iterable<Entity> func_241136_z_() {
        return new ArrayList<>(entities());
    }

    /** getEntityByUuid */
    public Entity func_217461_a(UUID id) {
        for (Entity entity : entities()) {
            if (entity.func_110124_au().equals(id)) return entity;
        }
        return null;
    }

    /** spawnParticle: the stand-in draws nothing and reaches no player. */
    public <T extends IParticleData> int func_195598_a(T type, double x, double y, double z, int count,
            double xOffset, double yOffset, double zOffset, double speed) {
        return 0;
    }

    /** One tick of the world: game and day time advance, the fluids due act, every entity ages a tick and does its tick
     *  (a player's runs with its connection, in the server's tick), and each living player (not a
     *  spectator) touches the items, experience orbs and arrows within a block of it; then the tile
     *  entities tick. */
    public void tick() {
        gameTime++;
        dayTime++;
        for (BlockPos pos : new ArrayList<>(fluidTicks.keySet())) {
            FluidTick due = fluidTicks.get(pos);
            if (due == null || due.at() > gameTime) continue;
            fluidTicks.remove(pos);
            BlockState state = func_180495_p(pos);
            if (state.func_177230_c() instanceof FlowingFluidBlock) ((FlowingFluidBlock) state.func_177230_c()).fluidTick(this, pos, state, due.cause());
        }
        for (Entity entity : new ArrayList<>(entities())) {
            entity.field_70173_aa++;
            if (!(entity instanceof ServerPlayerEntity)) entity.tick();
        }
        for (ServerPlayerEntity player : new ArrayList<>(players)) {
            if (!player.func_70089_S() || player.func_175149_v()) continue;
            func_175674_a(player, player.func_174813_aQ().func_72314_b(1.0, 0.5, 1.0), null).forEach(entity -> entity.func_70100_b_(player));
        }
        tickBlockEntities();
    }
}
