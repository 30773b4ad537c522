// Stand-in for Minecraft's BowItem: the bow, drawn while the use button is held and loosed when it is let go.
package net.minecraft.item;

import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.enchantment.Enchantments;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.projectile.ArrowEntity;
import net.minecraft.util.ActionResult;
import net.minecraft.util.Hand;
import net.minecraft.world.World;

public class BowItem extends ShootableItem {
    public BowItem(Item.Properties properties) {
        super(properties);
    }

    /** The speed of an arrow loosed at full draw, in blocks a tick. */
    protected float fullDrawSpeed() {
        return 3.0F;
    }

    /** getArrowVelocity: the draw's power after the ticks held, full after a second. */
    public static float func_185059_b(int ticks) {
        float seconds = ticks / 20.0F;
        return Math.min(1.0F, (seconds * seconds + seconds * 2.0F) / 3.0F);
    }

    /** The bow is drawn when the player has an arrow to shoot (in creative always). */
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, PlayerEntity player, Hand hand) {
        ItemStack stack = player.func_184586_b(hand);
        if (ammo(player).func_190926_b()) return ActionResult.func_226251_d_(stack);
        player.startUsing(hand);
        return ActionResult.func_226249_b_(stack);
    }

    /**
     * Let go at a tenth of the power or more: an arrow is loosed at the power's share of the full speed,
     * critical at full power, the Power enchantment adding to its damage; the bow wears by one and the arrow
     * is taken (not in creative).
     */
    @Override
    public void releaseUsing(ItemStack stack, World world, LivingEntity entity, int ticksLeft) {
        float power = func_185059_b(getUseDuration(stack) - ticksLeft);
        if (!(entity instanceof PlayerEntity) || world.field_72995_K || power < 0.1F) return;
        PlayerEntity player = (PlayerEntity) entity;
        ItemStack ammo = ammo(player);
        if (ammo.func_190926_b()) return;
        ArrowEntity arrow = new ArrowEntity(world, player);
        arrow.func_70243_d(power == 1.0F);
        int powerLevel = EnchantmentHelper.func_77506_a(Enchantments.field_185309_u, stack);
        if (powerLevel > 0) arrow.func_70239_b(arrow.func_70242_d() + powerLevel * 0.5 + 0.5);
        stack.func_222118_a(1, player, broken -> { });
        if (arrow.shootFrom(player, power * fullDrawSpeed())) takeAmmo(player, ammo);
    }
}
