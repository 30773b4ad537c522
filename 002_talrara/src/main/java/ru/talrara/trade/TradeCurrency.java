/*
 * Four payment kinds for trade offers; next() cycles in declaration order, wrapping from ITEM to
 * COPPER_DENARIUS, and byId maps any out-of-range id to SILVER_DENARIUS.
 */
package ru.talrara.trade;

public enum TradeCurrency {
    COPPER_DENARIUS,
    SILVER_DENARIUS,
    RAF_COIN,
    ITEM;

    public TradeCurrency next() {
        return values()[(ordinal() + 1) % values().length];
    }

    public static TradeCurrency byId(int id) {
        return id >= 0 && id < values().length ? values()[id] : SILVER_DENARIUS;
    }
}
