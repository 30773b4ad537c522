/*
 * Carries out a player's buy or sell request at a trading stand on the server. transact checks
 * access through canUse, looks the offer up in TradingStandData, picks a quantity, then hands off
 * to buy or sell. After a completed trade it notifies the daily and clan quest services, calls
 * func_75142_b on the open container and plays a sound. Buying takes payment before handing out
 * items, while selling removes items, credits the player and records the sale so later units fall
 * into lower price tiers. Payment is either a RAF_COIN balance kept in AuthData under the player's
 * name, or physical items counted across two inventory lists.
 */
package ru.talrara.trade;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvents;
import net.minecraft.util.Util;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.items.ItemHandlerHelper;

import ru.talrara.auth.AuthData;
import ru.talrara.auth.AuthManager;
import ru.talrara.block.ModBlocks;
import ru.talrara.clanquest.ClanQuestService;
import ru.talrara.daily.DailyQuestService;
import ru.talrara.item.ModItems;

/**
 * Серверная проверка, перенос ресурсов и регистрация дневного расхода.
 */
public final class TradingService {
    public enum Action {
        BUY, SELL;

        /**
         * Only id 1 maps to SELL; every other id, including unknown ones, falls back to BUY.
         */
        public static Action byId(int id) {
            return id == 1 ? SELL : BUY;
        }
    }

    private TradingService() {}

    /**
     * Requires a server, a TRADING_STAND block at the position and an authenticated player. It
     * also requires that func_70092_e to the block centre (each coordinate plus 0.5) is at most
     * 64.0.
     */
    public static boolean canUse(ServerPlayerEntity player, BlockPos position) {
        return player != null
                && player.func_184102_h() != null
                && player.field_70170_p.func_180495_p(position)
                .func_203425_a(ModBlocks.TRADING_STAND.get())
                && player.func_70092_e(
                position.func_177958_n() + 0.5D,
                position.func_177956_o() + 0.5D,
                position.func_177952_p() + 0.5D) <= 64.0D
                && AuthManager.isAuthenticated(player);
    }

    public static void transact(ServerPlayerEntity player, BlockPos position,
                                UUID offerId, Action action, boolean bulk) {
        if (!canUse(player, position)) {
            message(player, "Торговая стойка недоступна.");
            return;
        }
        TradingStandData data = TradingStandData.get(player.func_184102_h());
        // find receives the world and position as well as the id, so the offer is looked up at
        // this stand. A null result means the offer is gone, and the client gets a fresh snapshot
        // without it.
        TradeOfferView offer = data.find(player.field_70170_p, position, offerId);
        if (offer == null) {
            message(player, "Этот товар больше не продаётся.");
            TradeNetwork.sendSnapshot(player, position, false);
            return;
        }

        // A bulk buy takes as many units as the balance covers, up to the product's func_77976_d
        // value. A bulk sell requests that value (at least 1), and sell later trims it to what the
        // player holds. Otherwise the amount is one unit.
        final int amount = bulk && action == Action.BUY
                ? affordablePurchaseAmount(player, offer)
                : bulk
                ? Math.max(1, offer.getProduct().func_77976_d())
                : 1;
        final boolean completed = action == Action.BUY
                ? buy(player, offer, amount)
                : sell(player, offer, amount, data, position);

        if (completed) {
            // Quest progress uses the requested amount; for a bulk sell this can exceed the units
            // sell actually removed.
            DailyQuestService.recordTrade(player, action == Action.BUY, amount);
            if (action == Action.BUY) {
                ClanQuestService.recordTradePurchase(player, amount);
            }
            player.field_71070_bA.func_75142_b();
            // The pitch is 1.35 for a buy and 1.1 for a sell.
            player.func_213823_a(SoundEvents.field_187604_bf, SoundCategory.PLAYERS,
                    0.55F, action == Action.BUY ? 1.35F : 1.1F);
        }

        // Свежий снимок отправляется всегда; режим администратора — при уровне прав 2 и приседании.
        TradeNetwork.sendSnapshot(player, position, player.func_211513_k(2) && player.func_225608_bj_());
    }

    private static boolean buy(ServerPlayerEntity player, TradeOfferView offer, int amount) {
        if (offer.getBuyPrice() <= 0) {
            message(player, "Покупка этого товара отключена.");
            return false;
        }
        // An amount of 0 arrives here when a bulk buy finds the balance below one unit price,
        // which is why the funds message is shown.
        if (amount <= 0) {
            message(player, "Недостаточно средств для покупки.");
            return false;
        }
        // The cost is computed in long, and anything above Integer.MAX_VALUE is refused before the
        // int cast could wrap.
        final long totalCost = (long) offer.getBuyPrice() * amount;
        if (totalCost > Integer.MAX_VALUE || !takePayment(player, offer, (int) totalCost)) {
            message(player, "Недостаточно средств для покупки.");
            return false;
        }

        // Payment has already been taken at this point. The product is handed out in chunks capped
        // by its func_77976_d value; for example, 100 units with a value of 64 go out as 64, then
        // 36.
        ItemStack product = offer.getProduct();
        int remaining = amount;
        while (remaining > 0) {
            ItemStack copy = product.func_77946_l();
            int count = Math.min(copy.func_77976_d(), remaining);
            copy.func_190920_e(count);
            ItemHandlerHelper.giveItemToPlayer(player, copy);
            remaining -= count;
        }
        message(player, "Куплено: " + product.func_200301_q().getString() + " x" + amount + ".");
        return true;
    }

    private static int affordablePurchaseAmount(ServerPlayerEntity player, TradeOfferView offer) {
        int price = offer.getBuyPrice();
        if (price <= 0) {
            return 0;
        }
        // For item currencies, the balance is the number of matching payment items across both
        // inventory lists.
        int balance = offer.getCurrency() == TradeCurrency.RAF_COIN
                ? AuthData.get(player.func_184102_h()).getBalance(player.func_146103_bH().getName())
                : countMatching(player, paymentStack(offer));
        return bulkPurchaseAmount(balance, price, Math.max(1, offer.getProduct().func_77976_d()));
    }

    /**
     * Worked example: a balance of 50, a price of 3 and a max stack of 64 give min(64, 16) = 16. A
     * balance of 2 gives 0.
     */
    static int bulkPurchaseAmount(int availableCurrency, int unitPrice, int maxStackSize) {
        if (availableCurrency <= 0 || unitPrice <= 0 || maxStackSize <= 0) {
            return 0;
        }
        return Math.min(maxStackSize, availableCurrency / unitPrice);
    }

    private static boolean sell(ServerPlayerEntity player, TradeOfferView offer, int requested,
                                TradingStandData data, BlockPos position) {
        if (offer.getSellPrice() <= 0) {
            message(player, "Скупка этого товара отключена.");
            return false;
        }
        // The request is cut to what the player holds, so a bulk sell of 64 with 10 in inventory
        // sells 10.
        int available = countMatching(player, offer.getProduct());
        int amount = Math.min(requested, available);
        if (amount <= 0) {
            message(player, "У вас нет этого товара.");
            return false;
        }
        // The payout is computed before the items are removed or the sale is recorded, so it
        // starts from the soldToday value before this sale.
        int payout = salePayout(offer, amount);

        // Items are removed first, and the player is credited only if that succeeds.
        // removeMatching checks the total in advance, so a shortfall removes nothing.
        if (!removeMatching(player, offer.getProduct(), amount)) {
            return false;
        }
        credit(player, offer, payout);
        // Recording the sale raises soldToday for the offer, which lowers later payouts through
        // scaledSellPrice.
        data.recordSale(player.field_70170_p, position, offer.getId(), amount);
        ClanQuestService.recordTradeSale(player, payout);
        message(player, "Продано: " + offer.getProduct().func_200301_q().getString()
                + " x" + amount + ". Получено: " + payout + " " + currencyName(offer) + ".");
        return true;
    }

    /**
     * Суммирует динамическую цену единица за единицей, учитывая уже совершённые продажи
     * внутри текущей операции. Это не позволяет обойти порог скидки крупным стаком.
     */
    static int salePayout(TradeOfferView offer, int amount) {
        // Worked example: sell price 10, limit 2, 1 sold today and 3 units. The counts 1, 2 and 3
        // give 10 + 7 + 7 = 24. Summing in long and capping at Integer.MAX_VALUE keeps large
        // totals from wrapping.
        long total = 0L;
        for (int index = 0; index < amount; index++) {
            total += TradeOfferView.scaledSellPrice(offer.getSellPrice(), offer.getDailyLimit(),
                    offer.getSoldToday() + index);
        }
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    private static boolean takePayment(ServerPlayerEntity player, TradeOfferView offer, int amount) {
        if (offer.getCurrency() == TradeCurrency.RAF_COIN) {
            // The result of take on the balance alone decides whether the payment succeeded.
            return AuthData.get(player.func_184102_h()).take(player.func_146103_bH().getName(), amount);
        }
        ItemStack payment = paymentStack(offer);
        // Fails without touching the inventory when func_190926_b holds for the payment stack.
        return !payment.func_190926_b() && removeMatching(player, payment, amount);
    }

    /**
     * Credits the same source that payments come from. RAF_COIN is added to the AuthData balance,
     * while item currencies are handed out in chunks as in buy. An empty payment stack gives
     * nothing.
     */
    private static void credit(ServerPlayerEntity player, TradeOfferView offer, int amount) {
        if (offer.getCurrency() == TradeCurrency.RAF_COIN) {
            AuthData.get(player.func_184102_h()).add(player.func_146103_bH().getName(), amount);
            return;
        }
        ItemStack payment = paymentStack(offer);
        if (payment.func_190926_b()) {
            return;
        }
        int remaining = amount;
        while (remaining > 0) {
            ItemStack copy = payment.func_77946_l();
            int count = Math.min(copy.func_77976_d(), remaining);
            copy.func_190920_e(count);
            ItemHandlerHelper.giveItemToPlayer(player, copy);
            remaining -= count;
        }
    }

    private static ItemStack paymentStack(TradeOfferView offer) {
        // The denarius currencies map to fixed mod items and ITEM maps to the offer's own payment
        // item. Any other currency, including RAF_COIN, gets field_190927_a.
        switch (offer.getCurrency()) {
            case COPPER_DENARIUS: return new ItemStack(ModItems.COPPER_DENARIUS.get());
            case SILVER_DENARIUS: return new ItemStack(ModItems.SILVER_DENARIUS.get());
            case ITEM: return offer.getPaymentItem();
            default: return ItemStack.field_190927_a;
        }
    }

    private static String currencyName(TradeOfferView offer) {
        switch (offer.getCurrency()) {
            case COPPER_DENARIUS: return "медных денариев";
            case SILVER_DENARIUS: return "серебряных денариев";
            case ITEM: return offer.getPaymentItem().func_190926_b()
                    ? "ресурсов" : offer.getPaymentItem().func_200301_q().getString();
            case RAF_COIN: return "RAF Coins";
            default: return "единиц";
        }
    }

    /**
     * Sums stack sizes over field_70462_a and then field_184439_c, as collected by
     * allInventoryStacks.
     */
    private static int countMatching(ServerPlayerEntity player, ItemStack target) {
        int count = 0;
        for (ItemStack stack : allInventoryStacks(player)) {
            if (sameItem(stack, target)) {
                count += stack.func_190916_E();
            }
        }
        return count;
    }

    private static boolean removeMatching(ServerPlayerEntity player, ItemStack target, int amount) {
        // Counting up front ensures no stack is shrunk unless the full amount is present.
        if (amount <= 0 || countMatching(player, target) < amount) {
            return false;
        }
        int remaining = amount;
        // The list holds the inventory's own stack references, so func_190918_g on them changes
        // the inventory. Stacks are drained in list order, main list first.
        for (ItemStack stack : allInventoryStacks(player)) {
            if (remaining <= 0) {
                break;
            }
            if (!sameItem(stack, target)) {
                continue;
            }
            int removed = Math.min(stack.func_190916_E(), remaining);
            stack.func_190918_g(removed);
            remaining -= removed;
        }
        return remaining == 0;
    }

    private static List<ItemStack> allInventoryStacks(ServerPlayerEntity player) {
        List<ItemStack> stacks = new ArrayList<>(
                player.field_71071_by.field_70462_a.size() + player.field_71071_by.field_184439_c.size());
        stacks.addAll(player.field_71071_by.field_70462_a);
        stacks.addAll(player.field_71071_by.field_184439_c);
        return stacks;
    }

    /**
     * Empty stacks never match, and both ItemStack comparisons must pass for two stacks to count
     * as the same item.
     */
    private static boolean sameItem(ItemStack first, ItemStack second) {
        return !first.func_190926_b() && !second.func_190926_b()
                && ItemStack.func_179545_c(first, second) && ItemStack.func_77970_a(first, second);
    }

    private static void message(ServerPlayerEntity player, String text) {
        player.func_145747_a(new StringTextComponent(text), Util.field_240973_b_);
    }
}
