// Stand-in for Minecraft's TridentItem: the trident, thrown when the use button, held half a second or more,
// is let go.
package net.minecraft.item;

import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.projectile.TridentEntity;
import net.minecraft.util.ActionResult;
import net.minecraft.util.Hand;
import net.minecraft.world.World;

public class TridentItem extends Item {
    public TridentItem(Item.Properties properties) {
        super(properties);
    }

    /** Raised to throw, unless it is about to break. */
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, PlayerEntity player, Hand hand) {
        ItemStack stack = player.func_184586_b(hand);
        if (stack.func_77952_i() >= stack.func_77958_k() - 1) return ActionResult.func_226251_d_(stack);
        player.startUsing(hand);
        return ActionResult.func_226249_b_(stack);
    }

    /** Held until the use button is let go. */
    @Override
    public int getUseDuration(ItemStack stack) {
        return 72000;
    }

    /** Let go after ten ticks or more: it wears by one and is thrown at two and a half blocks a tick, then
     *  leaves the player's hand (not in creative). */
    @Override
    public void releaseUsing(ItemStack stack, World world, LivingEntity entity, int ticksLeft) {
        if (!(entity instanceof PlayerEntity) || world.field_72995_K || getUseDuration(stack) - ticksLeft < 10) return;
        PlayerEntity player = (PlayerEntity) entity;
        stack.func_222118_a(1, player, broken -> { });
        if (new TridentEntity(world, player, stack).shootFrom(player, 2.5F) && !player.func_184812_l_()) stack.func_190918_g(1);
    }
}
