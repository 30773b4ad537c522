package ru.talrara.example;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.NetworkManager;
import net.minecraft.util.math.BlockPos;

import ru.talrara.trade.TradeCurrency;
import ru.talrara.trade.TradeNetwork;
import ru.talrara.trade.TradeOfferView;
import ru.talrara.trade.TradingService;
import ru.talrara.trade.TradingStandContainer;
import ru.talrara.trade.TradingStandData;

/**
 * The trading stand's screen for the lines ".trade ...": what its buttons send, sent as the screen
 * sends it, through the mod's channel from the player's client. An offer is named by its number in
 * the stand's list, the order the screen's snapshot lists them in.
 */
final class StandScreen {
    static final String HELP = ".trade [buy|sell <n> [bulk] | add | remove <n> | buyprice|sellprice|limit <n> <delta> | currency <n> | payment <n>]";

    private StandScreen() {}

    static String run(ServerPlayerEntity player, String[] a) {
        if (!(player.field_71070_bA instanceof TradingStandContainer)) return "no trading stand open";
        BlockPos pos = ((TradingStandContainer) player.field_71070_bA).getPosition();
        String what = a.length > 1 ? a[1].toLowerCase(Locale.ROOT) : "";
        switch (what) {
            // The screen asks for the offers when it opens.
            case "" -> asClient(player, () -> TradeNetwork.request(pos));
            case "buy", "sell" -> asClient(player, () -> TradeNetwork.transact(pos, offer(player, pos, a[2]),
                    what.equals("buy") ? TradingService.Action.BUY : TradingService.Action.SELL, a.length > 3 && a[3].equals("bulk")));
            case "add" -> asClient(player, () -> TradeNetwork.admin(pos, null, TradingStandData.AdminOperation.ADD_HELD, 0));
            case "remove" -> admin(player, pos, a[2], TradingStandData.AdminOperation.REMOVE, 0);
            case "buyprice" -> admin(player, pos, a[2], TradingStandData.AdminOperation.BUY_PRICE, Integer.parseInt(a[3]));
            case "sellprice" -> admin(player, pos, a[2], TradingStandData.AdminOperation.SELL_PRICE, Integer.parseInt(a[3]));
            case "limit" -> admin(player, pos, a[2], TradingStandData.AdminOperation.DAILY_LIMIT, Integer.parseInt(a[3]));
            case "currency" -> admin(player, pos, a[2], TradingStandData.AdminOperation.CYCLE_CURRENCY, 0);
            case "payment" -> admin(player, pos, a[2], TradingStandData.AdminOperation.SET_PAYMENT_FROM_OFFHAND, 0);
            default -> {
                return HELP;
            }
        }
        return offers(player, pos);
    }

    private static void admin(ServerPlayerEntity player, BlockPos pos, String number, TradingStandData.AdminOperation operation, int delta) {
        UUID id = offer(player, pos, number);
        asClient(player, () -> TradeNetwork.admin(pos, id, operation, delta));
    }

    private static UUID offer(ServerPlayerEntity player, BlockPos pos, String number) {
        return TradingStandData.get(player.func_184102_h()).snapshot(player.field_70170_p, pos).get(Integer.parseInt(number) - 1).getId();
    }

    /** The stand's offers as the screen lists them. */
    private static String offers(ServerPlayerEntity player, BlockPos pos) {
        List<TradeOfferView> offers = TradingStandData.get(player.func_184102_h()).snapshot(player.field_70170_p, pos);
        StringBuilder text = new StringBuilder(offers.size() + " offers");
        for (int i = 0; i < offers.size(); i++) {
            TradeOfferView offer = offers.get(i);
            text.append("\n  ").append(i + 1).append(") ").append(offer.getProduct().func_77973_b().getRegistryName())
                    .append(": buy ").append(offer.getBuyPrice()).append(", sell ").append(offer.currentSellPrice())
                    .append(" ").append(offer.getCurrency());
            if (offer.getCurrency() == TradeCurrency.ITEM) {
                text.append(" ").append(offer.getPaymentItem().func_77973_b().getRegistryName());
            }
            text.append(", daily limit ").append(offer.getDailyLimit()).append(", sold today ").append(offer.getSoldToday());
        }
        return text.toString();
    }

    /** Sends as the player's client: while it sends, the client is attached to the player's connection and shows what it is sent. */
    private static void asClient(ServerPlayerEntity player, Runnable send) {
        NetworkManager connection = player.field_71135_a.field_147371_a;
        String name = player.func_146103_bH().getName();
        connection.setClientReceiver(packet -> Main.print(name, packet));
        try {
            send.run();
        } finally {
            connection.setClientReceiver(null);
        }
    }
}
