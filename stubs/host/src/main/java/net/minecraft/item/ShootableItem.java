// Stand-in for Minecraft's ShootableItem: a ranged weapon that shoots ammunition.
package net.minecraft.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.PlayerEntity;

public class ShootableItem extends Item {
    public ShootableItem(Item.Properties properties) {
        super(properties);
    }

    /** Held until the use button is let go. */
    @Override
    public int getUseDuration(ItemStack stack) {
        return 72000;
    }

    /** findAmmo: the arrows in the offhand, else in the main hand, else the first in the inventory; a creative
     *  player who has none shoots a new one. */
    protected static ItemStack ammo(PlayerEntity player) {
        List<ItemStack> places = new ArrayList<>(List.of(player.func_184592_cb(), player.func_184614_ca()));
        places.addAll(player.field_71071_by.field_70462_a);
        for (ItemStack stack : places) {
            if (!stack.func_190926_b() && stack.func_77973_b() == Items.field_151032_g) return stack;
        }
        return player.func_184812_l_() ? new ItemStack(Items.field_151032_g) : ItemStack.field_190927_a;
    }

    /** An arrow shot takes one from the player's arrows, not in creative. */
    protected static void takeAmmo(PlayerEntity player, ItemStack ammo) {
        if (!player.func_184812_l_()) ammo.func_190918_g(1);
    }
}
