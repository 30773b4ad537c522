/*
 * Turns held coin stacks into account balance. On the server, a right-click by an authenticated
 * player whose name is registered in AuthData adds the stack count to that player's balance. Only
 * the amount actually credited is taken from the stack.
 */
package ru.talrara.item;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemGroup;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.Hand;
import net.minecraft.util.Util;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;

import ru.talrara.auth.AuthData;
import ru.talrara.auth.AuthManager;

/** Жетон RAF Coins: правый клик зачисляет стак на баланс игрока. */
public final class RafCoinItem extends Item {

    public RafCoinItem() {
        super(new Item.Properties()
            .func_200916_a(ItemGroup.field_78026_f)
            .func_200917_a(64));
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, PlayerEntity player, Hand hand) {
        ItemStack stack = player.func_184586_b(hand);
        if (!world.field_72995_K && player instanceof ServerPlayerEntity) {
            ServerPlayerEntity serverPlayer = (ServerPlayerEntity) player;
            // Unauthenticated or unregistered players get a fail result and keep their coins.
            if (!AuthManager.isAuthenticated(serverPlayer)) {
                return ActionResult.func_226251_d_(stack);
            }
            AuthData data = AuthData.get(serverPlayer.func_184102_h());
            String name = serverPlayer.func_146103_bH().getName();
            if (!data.isRegistered(name)) {
                return ActionResult.func_226251_d_(stack);
            }
            int requested = stack.func_190916_E();
            int before = data.getBalance(name);
            int balance = data.add(name, requested);
            // The credit is measured from the balance change rather than the stack size. For
            // example, with 100 before and a stack of 64, a return of 164 credits 64, but a return
            // of 130 credits 30 and leaves 34 coins.
            int credited = balance - before;
            // When nothing was credited, the stack is left as it was and the use fails.
            if (credited <= 0) {
                return ActionResult.func_226251_d_(stack);
            }
            stack.func_190918_g(credited);
            serverPlayer.func_145747_a(new StringTextComponent(
                "Зачислено RAF Coins: " + credited + ". Новый баланс: " + balance + "."),
                Util.field_240973_b_);
        }
        return ActionResult.func_233538_a_(stack, world.func_201670_d());
    }
}
