package ru.talrara.tab;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.play.server.SPlayerListHeaderFooterPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import ru.talrara.Config;
import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;

/** Обновляет Tab-лист каждый N тиков. */
public class TabManager {

    private int tickCounter = 0;
    /** Последние отправленные (header\u0000footer) — чтобы не слать пакеты впустую. */
    private final Map<UUID, String> lastSent = new HashMap<>();

    /** Кэш поля ITextComponent в SPlayerListHeaderFooterPacket (найдено рефлексией). */
    private static Field headerField, footerField;
    static {
        try {
            for (Field f : SPlayerListHeaderFooterPacket.class.getDeclaredFields()) {
                if (f.getType() == ITextComponent.class) {
                    f.setAccessible(true);
                    if (headerField == null) headerField = f; else if (footerField == null) footerField = f;
                }
            }
        } catch (Exception e) {
            System.err.println("[TalraRa] Tab reflection init error: " + e.getMessage());
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        lastSent.remove(event.getPlayer().func_110124_au());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!Config.TAB_ENABLED.get()) return;
        if (headerField == null || footerField == null) return;
        if (++tickCounter < Config.TAB_UPDATE_TICKS.get()) return;
        tickCounter = 0;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        double meanTickMs = server.func_211149_aT();
        double tps = Math.min(20.0, 1000.0 / Math.max(meanTickMs, 0.0001));
        String tpsStr = String.format("%.1f", tps);
        String online = String.valueOf(server.func_71233_x());
        String max = String.valueOf(server.func_71275_y());

        String headerBase = Config.color(join(Config.TAB_HEADER.get()));
        String footerBase = Config.color(join(Config.TAB_FOOTER.get()));
        ClanManager cm = ClanManager.get(server);

        for (ServerPlayerEntity player : server.func_184103_al().func_181057_v()) {
            Clan clan = cm.getClanOf(player.func_110124_au());
            String clanName = clan != null ? clan.getName() : Config.color(Config.SIDEBAR_NO_CLAN.get());
            String header = fill(headerBase, online, max, tpsStr, player.func_200200_C_().getString(), clanName);
            String footer = fill(footerBase, online, max, tpsStr, player.func_200200_C_().getString(), clanName);
            String combined = header + "\u0000" + footer;
            if (combined.equals(lastSent.get(player.func_110124_au()))) continue;
            lastSent.put(player.func_110124_au(), combined);
            try {
                SPlayerListHeaderFooterPacket packet = new SPlayerListHeaderFooterPacket();
                headerField.set(packet, new StringTextComponent(header));
                footerField.set(packet, new StringTextComponent(footer));
                player.field_71135_a.func_147359_a(packet);
            } catch (Exception e) {
                System.err.println("[TalraRa] Tab packet error: " + e.getMessage());
            }
        }
    }

    private static String join(java.util.List<? extends String> lines) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) sb.append('\n');
            sb.append(lines.get(i));
        }
        return sb.toString();
    }

    private static String fill(String s, String online, String max, String tps, String name, String clan) {
        return s.replace("{online}", online).replace("{max}", max).replace("{tps}", tps)
                .replace("{name}", name).replace("{clan}", clan);
    }
}
