// Stand-in for Minecraft's AbstractArrowEntity: a projectile with damage, a critical flag and a pickup rule,
// which flies with drag and gravity each tick, hits the first living entity or block on its way (after
// Forge's impact event), and stuck in a block lies there for a player to pick up.
package net.minecraft.entity.projectile;

import java.util.Optional;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.EntityRayTraceResult;
import net.minecraft.util.math.RayTraceContext;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public abstract class AbstractArrowEntity extends ProjectileEntity {
    public PickupStatus field_70251_a = PickupStatus.DISALLOWED;
    private double damage = 2.0;
    private boolean critical;
    /** The block the arrow is stuck in; null while it flies. */
    private BlockPos inBlock;
    private int ticksInGround;
    /** Whether the arrow is clear of its shooter, which it may hit only from then on. */
    private boolean leftShooter;

    protected AbstractArrowEntity(EntityType<? extends AbstractArrowEntity> type, World world) {
        super(type, world);
    }

    /** Shot by a living entity: just below its eyes. */
    protected AbstractArrowEntity(EntityType<? extends AbstractArrowEntity> type, LivingEntity shooter, World world) {
        this(type, world);
        Vector3d eyes = shooter.func_174824_e(1.0F);
        func_70107_b(eyes.field_72450_a, eyes.field_72448_b - 0.1, eyes.field_72449_c);
        func_212361_a(shooter);
    }

    public void func_70239_b(double damage) {
        this.damage = damage;
    }

    public double func_70242_d() {
        return damage;
    }

    public void func_70243_d(boolean critical) {
        this.critical = critical;
    }

    /** The block the arrow is stuck in, or null while it flies. */
    public BlockPos stuckIn() {
        return inBlock;
    }

    /** getArrowStack: what a player who picks the arrow up gets. */
    protected abstract ItemStack func_184550_j();

    /**
     * Sets off where the player looks at the speed, spread a little: anyone may pick it up once it lies
     * somewhere, unless a creative player shot it. Returns whether it joined the world.
     */
    public boolean shootFrom(PlayerEntity player, float speed) {
        Vector3d look = player.func_70040_Z();
        func_70186_c(look.field_72450_a, look.field_72448_b, look.field_72449_c, speed, 1.0F);
        field_70251_a = player.func_184812_l_() ? PickupStatus.CREATIVE_ONLY : PickupStatus.ALLOWED;
        return field_70170_p.func_217376_c(this);
    }

    /**
     * Lying in a block, the arrow waits (a block gone from under it lets it fall again) and is gone after a
     * minute. Flying, it hits the nearest living entity on its path this tick, else the block the path
     * meets, unless Forge's impact event is cancelled; then it moves on, slowed by the air and pulled down,
     * and is gone far below the world.
     */
    @Override
    public void tick() {
        if (inBlock != null && !field_70170_p.func_175623_d(inBlock)) {
            if (despawnsAfter(++ticksInGround)) func_70106_y();
            return;
        }
        inBlock = null;
        Vector3d from = func_213303_ch();
        Vector3d to = from.func_178787_e(func_213322_ci());
        Entity shooter = func_234616_v_();
        leftShooter |= shooter == null || !func_174813_aQ().func_216361_a(func_213322_ci()).func_186662_g(1.0).func_72326_a(shooter.func_174813_aQ());
        BlockRayTraceResult block = field_70170_p.func_217299_a(new RayTraceContext(from, to, RayTraceContext.BlockMode.COLLIDER,
                RayTraceContext.FluidMode.NONE, this));
        if (block.func_216346_c() != RayTraceResult.Type.MISS) to = block.func_216347_e();
        RayTraceResult hit = entityOnPath(from, to);
        if (hit == null && block.func_216346_c() != RayTraceResult.Type.MISS) hit = block;
        if (hit != null && !MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent.Arrow(this, hit))) {
            if (hit instanceof EntityRayTraceResult) {
                onEntityHit((EntityRayTraceResult) hit);
            } else {
                // Stuck where it struck, just short of the block's face.
                Vector3d at = hit.func_216347_e().func_178788_d(func_213322_ci().func_72432_b().func_186678_a(0.05));
                func_70107_b(at.field_72450_a, at.field_72448_b, at.field_72449_c);
                func_213317_d(Vector3d.field_186680_a);
                inBlock = ((BlockRayTraceResult) hit).func_216350_a();
                ticksInGround = 0;
                critical = false;
                return;
            }
        }
        if (field_70128_L) return;
        Vector3d motion = func_213322_ci();
        func_70107_b(from.field_72450_a + motion.field_72450_a, from.field_72448_b + motion.field_72448_b, from.field_72449_c + motion.field_72449_c);
        func_213317_d(motion.func_186678_a(0.99).func_72441_c(0.0, -0.05, 0.0));
        if (func_226278_cu_() < -64.0) func_70106_y();
    }

    /** The nearest entity the arrow can hit whose box, grown by 0.3, the path meets. */
    private EntityRayTraceResult entityOnPath(Vector3d from, Vector3d to) {
        EntityRayTraceResult nearest = null;
        AxisAlignedBB reach = func_174813_aQ().func_216361_a(to.func_178788_d(from)).func_186662_g(1.0);
        for (Entity entity : field_70170_p.func_175674_a(this, reach, this::canHit)) {
            Optional<Vector3d> at = entity.func_174813_aQ().func_186662_g(0.3).func_216365_b(from, to);
            if (at.isPresent() && (nearest == null || from.func_72436_e(at.get()) < from.func_72436_e(nearest.func_216347_e()))) {
                nearest = new EntityRayTraceResult(entity, at.get());
            }
        }
        return nearest;
    }

    /** A living entity that is alive and no spectator, and the shooter only once the arrow is clear of it. */
    protected boolean canHit(Entity entity) {
        return entity instanceof LivingEntity && entity.func_70089_S() && !entity.func_175149_v()
                && (leftShooter || entity != func_234616_v_());
    }

    /**
     * onEntityHit: the arrow's damage is its speed times its base damage, rounded up (a critical arrow adds
     * up to half of that and one more), dealt through the arrow's damage source; the arrow is then gone, or
     * bounces back off a target that took none.
     */
    protected void onEntityHit(EntityRayTraceResult hit) {
        int amount = (int) Math.ceil(Math.min(func_213322_ci().func_72433_c() * damage, Integer.MAX_VALUE));
        if (critical) amount = (int) Math.min((long) amount + field_70146_Z.nextInt(amount / 2 + 2), Integer.MAX_VALUE);
        if (hit.func_216348_a().func_70097_a(DamageSource.func_76353_a(this, func_234616_v_()), amount)) {
            func_70106_y();
        } else {
            func_213317_d(func_213322_ci().func_186678_a(-0.1));
        }
    }

    /** A minute lying in a block ends an arrow. */
    protected boolean despawnsAfter(int ticksInGround) {
        return ticksInGround >= 1200;
    }

    /** onCollideWithPlayer: an arrow lying in a block is picked up as its pickup rule allows (a creative
     *  player's gives nothing back), and is gone. */
    @Override
    public void func_70100_b_(PlayerEntity player) {
        if (field_70170_p.field_72995_K || inBlock == null || field_70128_L) return;
        if (field_70251_a == PickupStatus.ALLOWED && player.field_71071_by.func_70441_a(func_184550_j())
                || field_70251_a == PickupStatus.CREATIVE_ONLY && player.func_184812_l_()) {
            func_70106_y();
        }
    }

    public enum PickupStatus {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}
