// Stand-in for Minecraft's TridentEntity: a thrown trident, which strikes the first entity it meets for 8
// through the trident's damage source, then drops, and lying somewhere stays until it is picked up.
package net.minecraft.entity.projectile;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.LivingEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.EntityRayTraceResult;
import net.minecraft.world.World;

public class TridentEntity extends AbstractArrowEntity {
    private ItemStack thrown = ItemStack.field_190927_a;
    private boolean dealtDamage;

    public TridentEntity(EntityType<? extends TridentEntity> type, World world) {
        super(type, world);
    }

    /** Thrown by a living entity: the stack as it was thrown. */
    public TridentEntity(World world, LivingEntity thrower, ItemStack stack) {
        super(EntityType.field_203098_aL, thrower, world);
        this.thrown = stack.func_77946_l();
    }

    @Override
    protected ItemStack func_184550_j() {
        return thrown.func_77946_l();
    }

    /** Once it struck, it strikes nothing more. */
    @Override
    protected boolean canHit(Entity entity) {
        return !dealtDamage && super.canHit(entity);
    }

    @Override
    protected void onEntityHit(EntityRayTraceResult hit) {
        dealtDamage = true;
        hit.func_216348_a().func_70097_a(DamageSource.func_203096_a(this, func_234616_v_()), 8.0F);
        func_213317_d(func_213322_ci().func_216372_d(-0.01, -0.1, -0.01));
    }

    /** A trident anyone may pick up stays where it lies. */
    @Override
    protected boolean despawnsAfter(int ticksInGround) {
        return field_70251_a != PickupStatus.ALLOWED && super.despawnsAfter(ticksInGround);
    }
}
