/*
 * Holds one trading offer in final fields and derives a sell price that shrinks as sales pile up
 * past the daily limit. The constructor clamps every price and counter to zero or above, so the
 * tier logic never sees negatives. currentSellPrice and TradingService.salePayout both go through
 * the static scaledSellPrice. nextSellPercent repeats the same tier thresholds but returns only
 * the percentage.
 */
package ru.talrara.trade;

import java.util.UUID;

import net.minecraft.item.ItemStack;

/**
 * Иммутабельная модель торгового предложения.
 */
public final class TradeOfferView {
    private final UUID id;
    private final ItemStack product;
    private final TradeCurrency currency;
    private final ItemStack paymentItem;
    private final int buyPrice;
    private final int sellPrice;
    private final int dailyLimit;
    private final int soldToday;

    /**
     * Negative prices or counts become 0. A sell price of 0 then makes scaledSellPrice return 0,
     * and TradingService treats selling as disabled.
     */
    public TradeOfferView(UUID id, ItemStack product, TradeCurrency currency, ItemStack paymentItem,
                          int buyPrice, int sellPrice, int dailyLimit, int soldToday) {
        this.id = id;
        this.product = product.func_77946_l();
        this.currency = currency;
        this.paymentItem = paymentItem.func_77946_l();
        this.buyPrice = Math.max(0, buyPrice);
        this.sellPrice = Math.max(0, sellPrice);
        this.dailyLimit = Math.max(0, dailyLimit);
        this.soldToday = Math.max(0, soldToday);
    }

    public UUID getId() { return id; }
    public ItemStack getProduct() { return product.func_77946_l(); }
    public TradeCurrency getCurrency() { return currency; }
    public ItemStack getPaymentItem() { return paymentItem.func_77946_l(); }
    public int getBuyPrice() { return buyPrice; }
    public int getSellPrice() { return sellPrice; }
    public int getDailyLimit() { return dailyLimit; }
    public int getSoldToday() { return soldToday; }

    /** Текущая цена продажи с учётом уже проданного за день количества. */
    public int currentSellPrice() {
        return scaledSellPrice(sellPrice, dailyLimit, soldToday);
    }

    /** Процент базовой цены, который применится к следующей единице товара. */
    public int nextSellPercent() {
        // A daily limit of 0 means no decay, so every unit stays at 100 percent.
        if (dailyLimit <= 0 || soldToday < dailyLimit) {
            return 100;
        }
        // The long multiplication keeps dailyLimit * 2 from overflowing int when the limit is very
        // large.
        if (soldToday < dailyLimit * 2L) {
            return 70;
        }
        if (soldToday < dailyLimit * 3L) {
            return 45;
        }
        return 20;
    }

    public static int scaledSellPrice(int basePrice, int dailyLimit, int soldToday) {
        if (basePrice <= 0) {
            return 0;
        }
        // Worked example: with limit 10 and 15 sold, the tier is 70 percent, so a base price of 3
        // gives 210 / 100 = 2. A base of 1 at the 20 percent tier gives 0, which the final line
        // raises to 1.
        final int percent;
        // The tier depends on soldToday: below the limit gives 100, below twice the limit 70,
        // below three times 45, and anything higher 20.
        if (dailyLimit <= 0 || soldToday < dailyLimit) {
            percent = 100;
        } else if (soldToday < dailyLimit * 2L) {
            percent = 70;
        } else if (soldToday < dailyLimit * 3L) {
            percent = 45;
        } else {
            percent = 20;
        }
        // Любой оплаченный товар должен оставаться платным: при достаточно низкой базовой
        // цене динамическое снижение не должно округляться до нуля.
        return Math.max(1, (int) ((long) basePrice * percent / 100L));
    }
}
