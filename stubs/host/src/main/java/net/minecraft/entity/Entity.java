// Stand-in for Minecraft's Entity: a thing in a world with its type, id, position, rotation, motion,
// size, tags, custom name and persistent data.
package net.minecraft.entity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.command.ICommandSource;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Hand;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceContext;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

public abstract class Entity implements ICommandSource {
    private static int nextEntityId;
    private final EntityType<?> type;
    public World field_70170_p;
    private int entityId = ++nextEntityId;
    protected UUID field_96093_i = UUID.randomUUID();
    protected final Random field_70146_Z = new Random();
    private Vector3d position = Vector3d.field_186680_a;
    private Vector3d motion = Vector3d.field_186680_a;
    public float field_70177_z;
    public float field_70125_A;
    public boolean field_70133_I;
    public float field_70143_R;
    public int field_70173_aa;
    public int field_70172_ad;
    public boolean field_70128_L;
    private boolean onGround = true;
    private final Set<String> tags = new HashSet<>();
    private CompoundNBT persistentData;
    private ITextComponent customName;
    private boolean customNameVisible;
    private Entity ridingEntity;
    private boolean crouching;
    private boolean sprinting;
    private boolean swimming;
    private boolean invisible;
    private int fireTicks;

    public Entity(EntityType<?> type, World world) {
        this.type = type;
        this.field_70170_p = world;
    }

    public EntityType<?> func_200600_R() {
        return type;
    }

    public int func_145782_y() {
        return entityId;
    }

    /** setEntityId: a new entity for the same player (or the client's copy) takes the old one's id. */
    public void func_145769_d(int id) {
        this.entityId = id;
    }

    public UUID func_110124_au() {
        return field_96093_i;
    }

    public World func_130014_f_() {
        return field_70170_p;
    }

    /** getServer: the server of the world the entity is in, or null on a client world. */
    public MinecraftServer func_184102_h() {
        return field_70170_p instanceof ServerWorld ? ((ServerWorld) field_70170_p).func_73046_m() : null;
    }

    public Vector3d func_213303_ch() {
        return position;
    }

    public double func_226277_ct_() {
        return position.field_72450_a;
    }

    public double func_226278_cu_() {
        return position.field_72448_b;
    }

    public double func_226281_cx_() {
        return position.field_72449_c;
    }

    public BlockPos func_233580_cy_() {
        return new BlockPos(position);
    }

    public void func_70107_b(double x, double y, double z) {
        position = new Vector3d(x, y, z);
    }

    /** setPositionAndUpdate */
    public void func_70634_a(double x, double y, double z) {
        // Here this just sets the position; on a server world Minecraft also loads the target
        // chunk before moving the entity.
        func_70107_b(x, y, z);
    }

    /** moveForced */
    public void func_225653_b_(double x, double y, double z) {
        func_70107_b(x, y, z);
    }

    public Vector3d func_213322_ci() {
        return motion;
    }

    public void func_213317_d(Vector3d motion) {
        this.motion = motion;
    }

    public void func_213293_j(double x, double y, double z) {
        func_213317_d(new Vector3d(x, y, z));
    }

    /** addVelocity */
    public void func_70024_g(double x, double y, double z) {
        func_213317_d(motion.func_72441_c(x, y, z));
    }

    public float func_213311_cf() {
        return type == null ? 0.6F : type.width();
    }

    public float func_213302_cg() {
        return type == null ? 1.8F : type.height();
    }

    public AxisAlignedBB func_174813_aQ() {
        double half = func_213311_cf() / 2.0;
        return new AxisAlignedBB(position.field_72450_a - half, position.field_72448_b, position.field_72449_c - half,
                position.field_72450_a + half, position.field_72448_b + func_213302_cg(), position.field_72449_c + half);
    }

    public Vector3d func_174824_e(float partialTicks) {
        // partialTicks is ignored and the eye sits at 0.85 of the height (1.53 for a 1.8-tall
        // player); Minecraft interpolates from the previous tick and puts a standing player's eyes
        // at 1.62.
        return position.func_72441_c(0.0, func_213302_cg() * 0.85, 0.0);
    }

    public Vector3d func_70040_Z() {
        return func_70676_i(1.0F);
    }

    /** getLook: the unit vector of the entity's pitch and yaw. */
    public Vector3d func_70676_i(float partialTicks) {
        double pitch = Math.toRadians(field_70125_A);
        double yaw = Math.toRadians(-field_70177_z);
        double horizontal = Math.cos(pitch);
        return new Vector3d(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    /** pick: the block the entity looks at within the distance. */
    public RayTraceResult func_213324_a(double distance, float partialTicks, boolean fluids) {
        Vector3d eye = func_174824_e(partialTicks);
        Vector3d end = eye.func_178787_e(func_70676_i(partialTicks).func_186678_a(distance));
        return field_70170_p.func_217299_a(new RayTraceContext(eye, end, RayTraceContext.BlockMode.OUTLINE,
                fluids ? RayTraceContext.FluidMode.ANY : RayTraceContext.FluidMode.NONE, this));
    }

    public float func_70032_d(Entity other) {
        return (float) Math.sqrt(func_70068_e(other));
    }

    public double func_70068_e(Entity other) {
        return position.func_72436_e(other.position);
    }

    public double func_70092_e(double x, double y, double z) {
        return position.func_72436_e(new Vector3d(x, y, z));
    }

    public double func_195048_a(Vector3d point) {
        return position.func_72436_e(point);
    }

    /** processInitialInteract: a player's right-click on the entity; nothing happens by default. */
    public ActionResultType func_184230_a(PlayerEntity player, Hand hand) {
        return ActionResultType.PASS;
    }

    /** onCollideWithPlayer: a player touches the entity; a plain entity does nothing (an item, an orb or an
     *  arrow lying about is picked up). */
    public void func_70100_b_(PlayerEntity player) {
    }

    /** attackEntityFrom: an entity without health takes no damage. */
    public boolean func_70097_a(DamageSource source, float amount) {
        return false;
    }

    public boolean func_70089_S() {
        return !field_70128_L;
    }

    /** What the entity does each tick of its world; a plain entity does nothing. */
    public void tick() {
    }

    public void func_70106_y() {
        field_70128_L = true;
    }

    public boolean func_175149_v() {
        return false;
    }

    /**
     * Always false here, even for level 0; in Minecraft the base entity has permission level 0, so
     * a check for 0 passes.
     */
    public boolean func_211513_k(int level) {
        return false;
    }

    public boolean func_233570_aj_() {
        return onGround;
    }

    /** setOnGround: whether the entity stands on something. */
    protected void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean func_225608_bj_() {
        return crouching;
    }

    public boolean func_213453_ef() {
        return crouching;
    }

    public void setCrouching(boolean crouching) {
        this.crouching = crouching;
    }

    public boolean func_70051_ag() {
        return sprinting;
    }

    public boolean func_203007_ba() {
        return swimming;
    }

    /**
     * The player is ignored here; Minecraft never hides an entity from a spectator and can show it
     * to teammates when their team sees friendly invisibles.
     */
    public boolean func_98034_c(PlayerEntity player) {
        return invisible;
    }

    /** setFire for a number of seconds. */
    public void func_70015_d(int seconds) {
        // Fire Protection does not shorten the time here, as it does in Minecraft for living
        // entities; 5 seconds gives 100 ticks unless more are left.
        fireTicks = Math.max(fireTicks, seconds * 20);
    }

    public void func_70066_B() {
        fireTicks = 0;
    }

    public Entity func_184187_bx() {
        return ridingEntity;
    }

    public void func_184210_p() {
        ridingEntity = null;
    }

    public Iterable<ItemStack> func_184193_aE() {
        return Collections.emptyList();
    }

    public boolean func_184211_a(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public Set<String> func_184216_O() {
        return tags;
    }

    public ITextComponent func_200201_e() {
        return customName;
    }

    public void func_200203_b(ITextComponent name) {
        this.customName = name;
    }

    public void func_174805_g(boolean visible) {
        this.customNameVisible = visible;
    }

    /** isCustomNameVisible: the name tag is shown without looking at the entity. */
    public boolean func_174833_aM() {
        return customNameVisible;
    }

    public ITextComponent func_200200_C_() {
        if (customName != null) return customName;
        return type != null ? type.func_212546_e() : new StringTextComponent(getClass().getSimpleName());
    }

    public ITextComponent func_145748_c_() {
        return func_200200_C_();
    }

    /** playSound: the stand-in plays nothing. */
    public void func_184185_a(SoundEvent sound, float volume, float pitch) {
    }

    public CompoundNBT getPersistentData() {
        if (persistentData == null) persistentData = new CompoundNBT();
        return persistentData;
    }

    @Override
    public void func_145747_a(ITextComponent component, UUID sender) {
    }

    @Override
    public boolean func_195039_a() {
        return false;
    }

    @Override
    public boolean func_195040_b() {
        return false;
    }

    @Override
    public boolean func_195041_r_() {
        return false;
    }
}
