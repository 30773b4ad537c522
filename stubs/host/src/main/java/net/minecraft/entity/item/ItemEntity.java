// Stand-in for Minecraft's ItemEntity: an item stack lying in the world, picked up by a player who
// touches it once its pickup delay is over; a thrown one flies until it comes down.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.field_190927_a;
    private int pickupDelay;
    /** The level a thrown item comes down to; NaN once it lies still. */
    private double groundY = Double.NaN;

    public ItemEntity(EntityType<? extends ItemEntity> type, World world) {
        super(type, world);
    }

    public ItemEntity(World world, double x, double y, double z, ItemStack stack) {
        this(EntityType.field_200765_E, world);
        func_70107_b(x, y, z);
        this.item = stack;
    }

    public ItemStack func_92059_d() {
        return item;
    }

    /** Thrown with the motion, out of anyone's reach for the game's 40 ticks; it comes down on the ground at
     *  groundY (the stand-in's world keeps no ground of its own, so a thrower gives the level of its feet). */
    public void thrown(Vector3d motion, double groundY) {
        func_213317_d(motion);
        this.groundY = groundY;
        this.pickupDelay = 40;
    }

    /** Each tick the pickup delay runs down, and a flying item moves with its motion, which the game's
     *  gravity (0.04 a tick) and air drag (2%) change, until it is down. */
    @Override
    public void tick() {
        if (pickupDelay > 0) pickupDelay--;
        if (Double.isNaN(groundY)) return;
        Vector3d motion = func_213322_ci();
        double y = Math.max(groundY, func_226278_cu_() + motion.field_72448_b);
        func_70107_b(func_226277_ct_() + motion.field_72450_a, y, func_226281_cx_() + motion.field_72449_c);
        func_213317_d(new Vector3d(motion.field_72450_a * 0.98, (motion.field_72448_b - 0.04) * 0.98, motion.field_72449_c * 0.98));
        if (y > groundY) return;
        groundY = Double.NaN;
        func_213317_d(Vector3d.field_186680_a);
    }

    /** onCollideWithPlayer: after the pickup delay, Forge's pickup event (cancel: the item stays), then as
     *  much of the stack as the inventory takes; an emptied item leaves the world. */
    @Override
    public void func_70100_b_(PlayerEntity player) {
        if (field_70170_p.field_72995_K || pickupDelay > 0 || MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player, this))) return;
        player.field_71071_by.func_70441_a(item);
        if (item.func_190926_b()) func_70106_y();
    }
}
