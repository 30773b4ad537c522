/*
 * Keeps trade offers for each trading stand in one map keyed by world and block position, and
 * saves and loads them through the tag read and write methods at the end. get returns the instance
 * from the world that func_241755_D_ returns, and stands in any world share it because the key
 * includes the world. snapshot and find return TradeOfferView copies, while addHeld, edit,
 * recordSale and removeStand change the map. Every public instance method is synchronized on the
 * instance. Each offer's daily sales counter is reset only when it is next touched on a later
 * Moscow calendar day.
 */
package ru.talrara.trade;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;
import net.minecraftforge.common.util.Constants;

/** Предложения торговых стоек хранятся рядом с данными мира. */
public final class TradingStandData extends WorldSavedData {
    /**
     * The constructor and the lookup in get both use this name, so they refer to the same stored
     * data.
     */
    private static final String DATA_NAME = "rafinc_trading_stands";
    /**
     * Daily sales limits roll over at Moscow midnight, whatever the server's default zone is.
     */
    private static final ZoneId MOSCOW = ZoneId.of("Europe/Moscow");
    public static final int MAX_OFFERS = 64;
    /**
     * The same cap also bounds dailyLimit, both on edit and on load.
     */
    public static final int MAX_PRICE = 1_000_000;

    public enum AdminOperation {
        ADD_HELD, REMOVE, BUY_PRICE, SELL_PRICE, DAILY_LIMIT, CYCLE_CURRENCY, SET_PAYMENT_FROM_OFFHAND;

        /**
         * Any id outside 0..6, including a negative one, falls back to ADD_HELD instead of
         * throwing; for example, byId(7) and byId(-1) both return ADD_HELD.
         */
        public static AdminOperation byId(int id) {
            return id >= 0 && id < values().length ? values()[id] : ADD_HELD;
        }
    }

    /**
     * A mutable record that lives only inside offersByStand; code outside this class only ever
     * receives TradeOfferView copies of it.
     */
    private static final class Offer {
        private UUID id;
        private ItemStack product = ItemStack.field_190927_a;
        private TradeCurrency currency = TradeCurrency.SILVER_DENARIUS;
        private ItemStack paymentItem = ItemStack.field_190927_a;
        private int buyPrice = 10;
        private int sellPrice = 5;
        private int dailyLimit = 256;
        /**
         * soldToday counts sales on the epoch day held in volumeDay, and it stays stale until
         * normalizeDay sees a different day.
         */
        private int soldToday;
        private long volumeDay;

        /**
         * The day is normalized before the copy is made, so on a new day the view shows zero sold,
         * even though no sale has been recorded yet.
         */
        private TradeOfferView view(long today) {
            normalizeDay(today);
            return new TradeOfferView(id, product, currency, paymentItem, buyPrice, sellPrice, dailyLimit, soldToday);
        }

        /**
         * For example, volumeDay 19000 and today 19001 set volumeDay to 19001 and soldToday to 0;
         * calling it again on the same day changes nothing.
         */
        private void normalizeDay(long today) {
            if (volumeDay != today) {
                volumeDay = today;
                soldToday = 0;
            }
        }
    }

    /**
     * Keys come from key(). Each list keeps offers in the order they were added, and a stored list
     * is never empty: addHeld always adds to a list it creates, edit removes a list that becomes
     * empty, and the read method skips stands with no offers.
     */
    private final Map<String, List<Offer>> offersByStand = new HashMap<>();

    public TradingStandData() { super(DATA_NAME); }

    /**
     * The no-argument constructor is passed to the lookup for when no data is stored yet under
     * DATA_NAME.
     */
    public static TradingStandData get(MinecraftServer server) {
        ServerWorld world = server.func_241755_D_();
        return world.func_217481_x().func_215752_a(TradingStandData::new, DATA_NAME);
    }

    /**
     * Returns a new list of views, or the shared immutable empty list when the stand has no
     * offers, so callers must not add to the result.
     */
    public synchronized List<TradeOfferView> snapshot(World world, BlockPos position) {
        List<Offer> offers = offersByStand.get(key(world, position));
        if (offers == null || offers.isEmpty()) return Collections.emptyList();
        long today = today();
        List<TradeOfferView> result = new ArrayList<>(offers.size());
        for (Offer offer : offers) result.add(offer.view(today));
        return result;
    }

    /**
     * Returns false when func_190926_b is true for held, when its tag prints longer than 8192
     * characters, when the stand already has 64 offers, or when an offer for a matching item
     * exists. The offhand stack becomes the payment item even though the currency starts as
     * SILVER_DENARIUS.
     */
    public synchronized boolean addHeld(World world, BlockPos position, ItemStack held, ItemStack offhand) {
        if (held.func_190926_b()
                || (held.func_77978_p() != null && held.func_77978_p().toString().length() > 8_192)) return false;
        String key = key(world, position);
        // The list is created only after the tag checks pass, and a fresh empty list passes the
        // size and duplicate checks, so the new offer always lands in it.
        List<Offer> offers = offersByStand.computeIfAbsent(key, ignored -> new ArrayList<>());
        if (offers.size() >= MAX_OFFERS) return false;
        // sameItem needs both ItemStack static comparisons to agree, so at most one offer per
        // matching item exists on each stand.
        for (Offer offer : offers) if (sameItem(offer.product, held)) return false;

        Offer offer = new Offer();
        // A random id that edit, find and recordSale use to find this offer later.
        offer.id = UUID.randomUUID();
        offer.product = held.func_77946_l();
        offer.product.func_190920_e(1);
        offer.paymentItem = offhand.func_77946_l();
        // The payment stack may stay as it is when func_190926_b reports true for it; the read
        // method handles payment stacks the same way.
        if (!offer.paymentItem.func_190926_b()) offer.paymentItem.func_190920_e(1);
        // Starting the counter on today keeps the first view from running a needless reset.
        offer.volumeDay = today();
        offers.add(offer);
        func_76185_a();
        return true;
    }

    /**
     * Returns false for an unknown stand or id. The delta is added in long before clamping, so no
     * int overflow can occur: 999_990 + 50 is clamped to 1_000_000, and 5 - 20 to 0. ADD_HELD is
     * not handled here and reaches default.
     */
    public synchronized boolean edit(World world, BlockPos position, UUID id, AdminOperation operation, int delta,
                                     ItemStack offhand) {
        List<Offer> offers = offersByStand.get(key(world, position));
        if (offers == null) return false;
        Offer offer = find(offers, id);
        if (offer == null) return false;
        switch (operation) {
            // If this was the last offer, the list is dropped after the switch, so the map never
            // holds an empty list.
            case REMOVE -> offers.remove(offer);
            case BUY_PRICE -> offer.buyPrice = clamp((long) offer.buyPrice + delta, 0, MAX_PRICE);
            case SELL_PRICE -> offer.sellPrice = clamp((long) offer.sellPrice + delta, 0, MAX_PRICE);
            case DAILY_LIMIT -> offer.dailyLimit = clamp((long) offer.dailyLimit + delta, 0, MAX_PRICE);
            // If the next currency is ITEM but the offhand is empty, the offer keeps its previous
            // payment item, which may be an empty stack.
            case CYCLE_CURRENCY -> {
                offer.currency = offer.currency.next();
                if (offer.currency == TradeCurrency.ITEM && !offhand.func_190926_b()) {
                    offer.paymentItem = offhand.func_77946_l();
                    offer.paymentItem.func_190920_e(1);
                }
            }
            // Returns false without changing anything when the offhand is empty; otherwise the
            // currency is forced to ITEM.
            case SET_PAYMENT_FROM_OFFHAND -> {
                if (offhand.func_190926_b()) return false;
                offer.paymentItem = offhand.func_77946_l();
                offer.paymentItem.func_190920_e(1);
                offer.currency = TradeCurrency.ITEM;
            }
            // Returns before func_76185_a is called, so an operation that does nothing leaves the
            // data as it was.
            default -> { return false; }
        }
        if (offers.isEmpty()) offersByStand.remove(key(world, position));
        func_76185_a();
        return true;
    }

    /**
     * Returns null both for an unknown stand and for an unknown id, so callers cannot tell the two
     * apart.
     */
    public synchronized TradeOfferView find(World world, BlockPos position, UUID id) {
        List<Offer> offers = offersByStand.get(key(world, position));
        Offer offer = offers == null ? null : find(offers, id);
        return offer == null ? null : offer.view(today());
    }

    /**
     * Does nothing for an unknown offer or a non-positive amount. The count is not compared with
     * dailyLimit here, and it is clamped instead of wrapping: 2_147_483_000 + 1_000 gives
     * 2_147_483_647.
     */
    public synchronized void recordSale(World world, BlockPos position, UUID id, int amount) {
        List<Offer> offers = offersByStand.get(key(world, position));
        Offer offer = offers == null ? null : find(offers, id);
        if (offer == null || amount <= 0) return;
        // Normalizing first means the first sale on a new day counts from zero, not from
        // yesterday's total.
        offer.normalizeDay(today());
        offer.soldToday = clamp((long) offer.soldToday + amount, 0, Integer.MAX_VALUE);
        func_76185_a();
    }

    public synchronized void removeStand(World world, BlockPos position) {
        // func_76185_a is called only when a stand was actually removed.
        if (offersByStand.remove(key(world, position)) != null) func_76185_a();
    }

    /**
     * A linear search, which is cheap because a list holds at most MAX_OFFERS entries; a null id
     * matches nothing.
     */
    private static Offer find(List<Offer> offers, UUID id) {
        if (id == null) return null;
        for (Offer offer : offers) if (offer.id.equals(id)) return offer;
        return null;
    }

    private static boolean sameItem(ItemStack first, ItemStack second) {
        return ItemStack.func_179545_c(first, second) && ItemStack.func_77970_a(first, second);
    }

    /**
     * Takes a long so that the sum of two ints is bounded before the narrowing cast, and the
     * result always fits in an int because both bounds are ints.
     */
    private static int clamp(long value, int minimum, int maximum) {
        return (int) Math.max(minimum, Math.min(maximum, value));
    }

    private static long today() { return LocalDate.now(MOSCOW).toEpochDay(); }

    /**
     * The world part uses the same func_234923_W_().func_240901_a_() chain that TravelCommands
     * stores for homes, followed by "|" and the long from func_218275_a, so equal positions in
     * different worlds get different keys.
     */
    private static String key(World world, BlockPos position) {
        return world.func_234923_W_().func_240901_a_() + "|" + position.func_218275_a();
    }

    /**
     * Clears the map first, so a load replaces the current state instead of merging into it.
     * Stands with an empty key are skipped, offers past the 64th are dropped, and offers whose
     * product reads as empty are dropped. Numbers are clamped to the same ranges that edit
     * enforces.
     */
    @Override public synchronized void func_76184_a(CompoundNBT nbt) {
        offersByStand.clear();
        ListNBT stands = nbt.func_150295_c("stands", Constants.NBT.TAG_COMPOUND);
        for (int standIndex = 0; standIndex < stands.size(); standIndex++) {
            CompoundNBT standTag = stands.func_150305_b(standIndex);
            String standKey = standTag.func_74779_i("key");
            if (standKey.isEmpty()) continue;
            ListNBT list = standTag.func_150295_c("offers", Constants.NBT.TAG_COMPOUND);
            List<Offer> offers = new ArrayList<>();
            for (int index = 0; index < list.size() && offers.size() < MAX_OFFERS; index++) {
                CompoundNBT tag = list.func_150305_b(index);
                ItemStack product = ItemStack.func_199557_a(tag.func_74775_l("product"));
                if (product.func_190926_b()) continue;
                Offer offer = new Offer();
                // An id that cannot be parsed gets a fresh random UUID, so an offer saved with a
                // damaged id gets a new identity after loading.
                try { offer.id = UUID.fromString(tag.func_74779_i("id")); }
                catch (IllegalArgumentException ignored) { offer.id = UUID.randomUUID(); }
                offer.product = product;
                offer.product.func_190920_e(1);
                // The currency is stored by ordinal, so reordering the TradeCurrency constants
                // would change the meaning of saved offers.
                offer.currency = TradeCurrency.byId(tag.func_74762_e("currency"));
                offer.paymentItem = ItemStack.func_199557_a(tag.func_74775_l("payment"));
                if (!offer.paymentItem.func_190926_b()) offer.paymentItem.func_190920_e(1);
                offer.buyPrice = clamp(tag.func_74762_e("buyPrice"), 0, MAX_PRICE);
                offer.sellPrice = clamp(tag.func_74762_e("sellPrice"), 0, MAX_PRICE);
                offer.dailyLimit = clamp(tag.func_74762_e("dailyLimit"), 0, MAX_PRICE);
                offer.soldToday = Math.max(0, tag.func_74762_e("soldToday"));
                // volumeDay is loaded unchecked; a value from another day simply makes
                // normalizeDay reset the counter the next time the offer is touched.
                offer.volumeDay = tag.func_74763_f("volumeDay");
                offers.add(offer);
            }
            if (!offers.isEmpty()) offersByStand.put(standKey, offers);
        }
    }

    /**
     * Writes one compound per stand, with its key and its offers under the same field names the
     * read method expects; stands come out in HashMap iteration order.
     */
    @Override public synchronized CompoundNBT func_189551_b(CompoundNBT nbt) {
        ListNBT stands = new ListNBT();
        for (Map.Entry<String, List<Offer>> entry : offersByStand.entrySet()) {
            CompoundNBT standTag = new CompoundNBT();
            standTag.func_74778_a("key", entry.getKey());
            ListNBT offersTag = new ListNBT();
            for (Offer offer : entry.getValue()) {
                CompoundNBT tag = new CompoundNBT();
                tag.func_74778_a("id", offer.id.toString());
                tag.func_218657_a("product", offer.product.func_77955_b(new CompoundNBT()));
                tag.func_74768_a("currency", offer.currency.ordinal());
                tag.func_218657_a("payment", offer.paymentItem.func_77955_b(new CompoundNBT()));
                tag.func_74768_a("buyPrice", offer.buyPrice);
                tag.func_74768_a("sellPrice", offer.sellPrice);
                tag.func_74768_a("dailyLimit", offer.dailyLimit);
                tag.func_74768_a("soldToday", offer.soldToday);
                tag.func_74772_a("volumeDay", offer.volumeDay);
                offersTag.add(tag);
            }
            standTag.func_218657_a("offers", offersTag);
            stands.add(standTag);
        }
        nbt.func_218657_a("stands", stands);
        return nbt;
    }
}
