// Stand-in for Minecraft's ItemEntity: an item stack lying in the world, picked up by a player who
// touches it.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.field_190927_a;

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

    /** onCollideWithPlayer: Forge's pickup event (cancel: the item stays), then as much of the stack as
     *  the inventory takes; an emptied item leaves the world. */
    public void func_70100_b_(PlayerEntity player) {
        if (field_70170_p.field_72995_K || MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player, this))) return;
        player.field_71071_by.func_70441_a(item);
        if (item.func_190926_b()) func_70106_y();
    }
}
