// Stand-in for Minecraft's CrossbowItem: the crossbow, loaded by holding the use button for its charge time
// and letting go, then shot by the next use.
package net.minecraft.item;

import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.projectile.ArrowEntity;
import net.minecraft.util.ActionResult;
import net.minecraft.util.Hand;
import net.minecraft.world.World;

public class CrossbowItem extends ShootableItem {
    /** The ticks the use button is held to load it. */
    private static final int CHARGE_TICKS = 25;

    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }

    /** The speed of its arrow, in blocks a tick. */
    protected float shotSpeed() {
        return 3.15F;
    }

    /** Loaded, it shoots a critical arrow and wears by one; else it starts loading when the player has an
     *  arrow (in creative always). */
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, PlayerEntity player, Hand hand) {
        ItemStack stack = player.func_184586_b(hand);
        if (stack.func_77942_o() && stack.func_77978_p().func_74767_n("Charged")) {
            ArrowEntity arrow = new ArrowEntity(world, player);
            arrow.func_70243_d(true);
            stack.func_196082_o().func_74757_a("Charged", false);
            stack.func_222118_a(1, player, broken -> { });
            arrow.shootFrom(player, shotSpeed());
            return ActionResult.func_226249_b_(stack);
        }
        if (ammo(player).func_190926_b()) return ActionResult.func_226251_d_(stack);
        player.startUsing(hand);
        return ActionResult.func_226249_b_(stack);
    }

    /** Let go after the charge time: an arrow is taken (not in creative) and the crossbow is loaded. */
    @Override
    public void releaseUsing(ItemStack stack, World world, LivingEntity entity, int ticksLeft) {
        if (!(entity instanceof PlayerEntity) || getUseDuration(stack) - ticksLeft < CHARGE_TICKS) return;
        ItemStack ammo = ammo((PlayerEntity) entity);
        if (ammo.func_190926_b()) return;
        takeAmmo((PlayerEntity) entity, ammo);
        stack.func_196082_o().func_74757_a("Charged", true);
    }
}
