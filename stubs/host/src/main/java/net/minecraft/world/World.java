// Stand-in for Minecraft's World: a dimension with its key and side flag, its entities, its blocks as a
// map (air where nothing is set), tile entities, game and day time, game rules, border and biome.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.block.ContainerBlock;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.fluid.FluidState;
import net.minecraft.scoreboard.Scoreboard;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.ITickableTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.RayTraceContext;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.border.WorldBorder;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.EntityLeaveWorldEvent;
import net.minecraftforge.event.world.ExplosionEvent;

public abstract class World implements IBlockReader {
    public static final RegistryKey<World> field_234918_g_ = RegistryKey.func_240903_a_(Registry.field_239699_ae_, new ResourceLocation("overworld"));
    public static final RegistryKey<World> field_234919_h_ = RegistryKey.func_240903_a_(Registry.field_239699_ae_, new ResourceLocation("the_nether"));
    public static final RegistryKey<World> field_234920_i_ = RegistryKey.func_240903_a_(Registry.field_239699_ae_, new ResourceLocation("the_end"));

    public final boolean field_72995_K;
    private final RegistryKey<World> dimension;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, TileEntity> tileEntities = new HashMap<>();
    private final GameRules gameRules = new GameRules();
    private final WorldBorder worldBorder = new WorldBorder();
    private final Scoreboard scoreboard = new Scoreboard();
    private final Biome biome = Biome.plains();
    protected long gameTime;
    protected long dayTime;

    protected World(RegistryKey<World> dimension, boolean isRemote) {
        this.dimension = dimension;
        this.field_72995_K = isRemote;
    }

    public RegistryKey<World> func_234923_W_() {
        return dimension;
    }

    /** isRemote: true on the client side. */
    public boolean func_201670_d() {
        return field_72995_K;
    }

    /** getServer: none on this side. */
    public MinecraftServer func_73046_m() {
        return null;
    }

    public long func_82737_E() {
        return gameTime;
    }

    /** isDaytime: the first half of the day cycle. */
    public boolean func_72935_r() {
        return Math.floorMod(dayTime, 24000L) < 12000L;
    }

    public GameRules func_82736_K() {
        return gameRules;
    }

    public WorldBorder func_175723_af() {
        return worldBorder;
    }

    public Scoreboard func_96441_U() {
        return scoreboard;
    }

    /** getBiome: the stand-in's worlds are one biome throughout. */
    public Biome func_226691_t_(BlockPos pos) {
        return biome;
    }

    // ---- entities

    /** addEntity: posts Forge's EntityJoinWorldEvent and adds the entity unless it was cancelled. */
    public boolean func_217376_c(Entity entity) {
        if (entity.field_70128_L) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(entity, this))) return false;
        entity.field_70170_p = this;
        entities.put(entity.func_145782_y(), entity);
        return true;
    }

    /** The entities in the world that are not removed; the removed ones leave it, each with Forge's leave event. */
    protected Collection<Entity> entities() {
        List<Entity> removed = new ArrayList<>();
        entities.values().removeIf(entity -> entity.field_70128_L && removed.add(entity));
        removed.forEach(entity -> MinecraftForge.EVENT_BUS.post(new EntityLeaveWorldEvent(entity, this)));
        return entities.values();
    }

    protected void removeEntity(Entity entity) {
        if (entities.remove(entity.func_145782_y()) != null) MinecraftForge.EVENT_BUS.post(new EntityLeaveWorldEvent(entity, this));
    }

    public Entity func_73045_a(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.field_70128_L ? null : entity;
    }

    public <T extends Entity> List<T> func_175647_a(Class<? extends T> type, AxisAlignedBB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : new ArrayList<>(entities())) {
            if (!type.isInstance(entity) || !entity.func_174813_aQ().func_72326_a(box)) continue;
            T typed = type.cast(entity);
            if (filter == null || filter.test(typed)) found.add(typed);
        }
        return found;
    }

    public List<Entity> func_175674_a(Entity except, AxisAlignedBB box, Predicate<? super Entity> filter) {
        List<Entity> found = func_175647_a(Entity.class, box, filter);
        found.remove(except);
        return found;
    }

    // ---- blocks

    @Override
    public BlockState func_180495_p(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.field_150350_a.func_176223_P();
    }

    /** setBlockState with flags; air removes the entry. On the server the block that was there is told it was replaced.
     *  A new kind of block drops the old tile entity, and a container block gets its new one. */
    public boolean func_180501_a(BlockPos pos, BlockState state, int flags) {
        BlockPos key = pos.func_185334_h();
        BlockState old = func_180495_p(key);
        if (state.func_196958_f()) blocks.remove(key);
        else blocks.put(key, state);
        if (!field_72995_K && old != state) old.func_177230_c().func_196243_a(old, this, key, state, false);
        if (old.func_177230_c() != state.func_177230_c()) {
            tileEntities.remove(key);
            if (state.func_177230_c() instanceof ContainerBlock) {
                func_175690_a(key, ((ContainerBlock) state.func_177230_c()).func_196283_a_(this));
            }
        }
        return true;
    }

    public boolean func_175656_a(BlockPos pos, BlockState state) {
        return func_180501_a(pos, state, 3);
    }

    public boolean func_175623_d(BlockPos pos) {
        return func_180495_p(pos).func_196958_f();
    }

    /** isBlockLoaded: every position of a stand-in world is loaded. */
    public boolean func_175667_e(BlockPos pos) {
        return true;
    }

    public FluidState func_204610_c(BlockPos pos) {
        return func_180495_p(pos).func_204520_s();
    }

    /** canSeeSky: only air above the position. */
    public boolean func_226660_f_(BlockPos pos) {
        for (int y = pos.func_177956_o() + 1; y < 256; y++) {
            if (!func_175623_d(new BlockPos(pos.func_177958_n(), y, pos.func_177952_p()))) return false;
        }
        return true;
    }

    /** createExplosion, as of lit TNT or a creeper: Forge's start event (cancel: nothing happens, and
     *  null is returned), then the blast. */
    public Explosion createExplosion(Entity exploder, double x, double y, double z, float size) {
        Explosion explosion = new Explosion(this, exploder, x, y, z, size, List.of());
        if (MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Start(this, explosion))) return null;
        explosion.func_77278_a();
        explosion.func_77279_a(true);
        return explosion;
    }

    @Override
    public TileEntity func_175625_s(BlockPos pos) {
        return tileEntities.get(pos);
    }

    public void func_175690_a(BlockPos pos, TileEntity tileEntity) {
        if (tileEntity == null) {
            tileEntities.remove(pos);
            return;
        }
        tileEntities.put(pos.func_185334_h(), tileEntity);
        tileEntity.setWorld(this);
    }

    /** Each tile entity that ticks does its tick. */
    public void tickBlockEntities() {
        for (TileEntity tile : new ArrayList<>(tileEntities.values())) {
            if (tile instanceof ITickableTileEntity) ((ITickableTileEntity) tile).tick();
        }
    }

    /** hasNoCollisions: no block with a collision shape overlaps the box. */
    public boolean func_226665_a__(Entity entity, AxisAlignedBB box) {
        for (int x = (int) Math.floor(box.field_72340_a); x < box.field_72336_d; x++) {
            for (int y = (int) Math.floor(box.field_72338_b); y < box.field_72337_e; y++) {
                for (int z = (int) Math.floor(box.field_72339_c); z < box.field_72334_f; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AxisAlignedBB part : func_180495_p(pos).func_196952_d(this, pos).func_197756_d()) {
                        if (part.func_72317_d(x, y, z).func_72326_a(box)) return false;
                    }
                }
            }
        }
        return true;
    }

    /** rayTraceBlocks: walks the ray in small steps and stops in the first block whose shape (or fluid, as the ray takes fluids) it enters. */
    public BlockRayTraceResult func_217299_a(RayTraceContext context) {
        Vector3d start = context.func_222253_b();
        Vector3d end = context.func_222250_a();
        Vector3d delta = end.func_178788_d(start);
        int steps = Math.max(1, (int) Math.ceil(delta.func_72433_c() * 20.0));
        BlockPos previous = null;
        for (int i = 0; i <= steps; i++) {
            Vector3d point = start.func_178787_e(delta.func_186678_a((double) i / steps));
            BlockPos pos = new BlockPos(point);
            if (pos.equals(previous)) continue;
            List<AxisAlignedBB> parts = new ArrayList<>(context.func_222251_a(func_180495_p(pos), this, pos).func_197756_d());
            parts.addAll(context.func_222252_a(func_204610_c(pos), this, pos).func_197756_d());
            for (AxisAlignedBB part : parts) {
                AxisAlignedBB box = part.func_72317_d(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
                if (box.func_72326_a(new AxisAlignedBB(point.field_72450_a, point.field_72448_b, point.field_72449_c,
                                point.field_72450_a + 1.0E-7, point.field_72448_b + 1.0E-7, point.field_72449_c + 1.0E-7))) {
                    return new BlockRayTraceResult(point, face(previous == null ? null : box, start, delta), pos, previous == null);
                }
            }
            previous = pos;
        }
        return BlockRayTraceResult.func_216352_a(end, face(null, start, delta), new BlockPos(end));
    }

    /** The face a ray entered a box through: of the sides facing the ray, the one whose plane it crossed
     *  last; with no box (the ray starts inside, or hits nothing), against the ray's largest part. */
    private static Direction face(AxisAlignedBB box, Vector3d start, Vector3d ray) {
        double[] d = {ray.field_72450_a, ray.field_72448_b, ray.field_72449_c};
        double[] from = {start.field_72450_a, start.field_72448_b, start.field_72449_c};
        double[] near = box == null ? null : new double[]{
                d[0] > 0.0 ? box.field_72340_a : box.field_72336_d,
                d[1] > 0.0 ? box.field_72338_b : box.field_72337_e,
                d[2] > 0.0 ? box.field_72339_c : box.field_72334_f};
        int axis = 0;
        double latest = -Double.MAX_VALUE;
        for (int a = 0; a < 3; a++) {
            double entry = d[a] == 0.0 ? -Double.MAX_VALUE : box == null ? Math.abs(d[a]) : (near[a] - from[a]) / d[a];
            if (entry > latest) {
                latest = entry;
                axis = a;
            }
        }
        int sign = d[axis] > 0.0 ? -1 : d[axis] < 0.0 ? 1 : 0;
        int x = axis == 0 ? sign : 0, y = axis == 1 ? sign : 0, z = axis == 2 ? sign : 0;
        for (Direction direction : Direction.values()) {
            if (direction.func_82601_c() == x && direction.func_96559_d() == y && direction.func_82599_e() == z) return direction;
        }
        return Direction.UP;
    }

    // ---- sounds: the stand-in plays nothing

    public void func_184133_a(PlayerEntity player, BlockPos pos, SoundEvent sound, SoundCategory category, float volume, float pitch) {
    }

    public void func_184148_a(PlayerEntity player, double x, double y, double z, SoundEvent sound, SoundCategory category,
            float volume, float pitch) {
    }
}
