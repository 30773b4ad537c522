/*
 * Routes server chat. It cancels the normal chat event, checks mutes, cooldowns and repeats, masks
 * filtered words, then sends the text to a local, global, clan or admin audience. It also sends
 * private messages. Per-player state lives in static UUID-keyed maps and a set, shared by every
 * instance and by the static send methods that ChatCommands calls. Local, global, clan and admin
 * lines are built by buildChannelMessage, which fills the format placeholders and turns {name}
 * into a hoverable, clickable part. Global text is also forwarded to a Discord webhook, and with
 * death override on, this class builds and broadcasts death messages.
 */
package ru.talrara.chat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvents;
import net.minecraft.util.Util;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.Style;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;
import net.minecraft.world.GameRules;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.server.FMLServerStartedEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import ru.talrara.Config;
import ru.talrara.Messages;
import ru.talrara.auth.AuthManager;
import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;
import ru.talrara.punish.PunishManager;
import ru.talrara.raid.RaidManager;
import ru.talrara.stats.StatsManager;
import ru.talrara.util.DiscordWebhook;

/**
 * Каналы чата: локальный (радиус), /g (!), /cc (#) или /cc + переключатель, /a, /msg, /r.
 * Фильтр мата, кулдаун, дубль подряд, упоминания, webhook Discord, кастомные смерти.
 */
public class ChatManager {

    /**
     * Written only in passesFilters, and only for players who are not exempt and whose message was
     * accepted. Rejected messages leave both maps unchanged, so the cooldown counts from the last
     * accepted message.
     */
    private static final Map<UUID, Long> lastMessageTime = new HashMap<>();
    private static final Map<UUID, String> lastMessageText = new HashMap<>();
    /**
     * Maps each player to the UUID of the other side of their latest private message, and is
     * filled both ways by sendPrivate.
     */
    private static final Map<UUID, UUID> lastCorrespondent = new HashMap<>();
    /**
     * Holds the UUIDs of players whose unprefixed chat goes to their clan instead of local chat.
     * Only toggleClanMode changes it.
     */
    private static final Set<UUID> clanChatMode = new HashSet<>();

    /**
     * The handler runs at HIGHEST priority. Players who fail the authentication check have their
     * message cancelled even when the custom chat is disabled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onChat(ServerChatEvent event) {
        if (!AuthManager.isAuthenticated(event.getPlayer())) {
            event.setCanceled(true);
            return;
        }
        // When chat is disabled the event is left uncancelled, so the game delivers the message
        // itself.
        if (!Config.CHAT_ENABLED.get()) {
            return; // ванильный чат
        }
        // The event is cancelled before the filters run, so a rejected message is not broadcast by
        // the game either.
        event.setCanceled(true);
        ServerPlayerEntity player = event.getPlayer();
        String raw = event.getMessage();

        if (!passesFilters(player, raw)) {
            return;
        }
        // Masking happens after the filters, so the repeat check compares the unmasked, trimmed
        // text.
        raw = normalize(raw);

        // A prefix wins over clan mode. For example, "!hi" goes global as "hi". A lone "!" has
        // length 1, so it falls through to clan or local chat. "! " passes the length check but
        // trims to empty, and sendGlobal then drops it.
        if (raw.startsWith("!") && raw.length() > 1) {
            sendGlobal(player, raw.substring(1).trim());
        } else if (raw.startsWith("#") && raw.length() > 1) {
            sendClan(player, raw.substring(1).trim());
        } else if (clanChatMode.contains(player.func_110124_au())) {
            sendClan(player, raw);
        } else {
            sendLocal(player, raw);
        }
    }

    private static boolean passesFilters(ServerPlayerEntity player, String raw) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no server the message is dropped silently, because the event was already cancelled.
        if (server == null) {
            return false;
        }
        PunishManager.Entry mute = PunishManager.get(server).getMute(player.func_110124_au());
        if (mute != null) {
            // until == 0 means a permanent mute. Otherwise the remaining minutes are rounded down
            // but never shown as less than 1. For example, 90 s left gives 90000/60000 = 1, and 30
            // s left gives 0, which is raised to 1.
            String min = mute.until == 0L ? "∞"
                    : String.valueOf(Math.max(1, (mute.until - System.currentTimeMillis()) / 60_000L));
            player.func_145747_a(Messages.comp("chat_muted", "min", min, "reason", mute.reason), Util.field_240973_b_);
            return false;
        }
        // These players also skip the map updates below, so nothing is recorded for them.
        if (player.func_211513_k(2)) {
            return true; // модераторы без кулдаунов
        }
        long now = System.currentTimeMillis();
        Long last = lastMessageTime.get(player.func_110124_au());
        // Example: with a 2000 ms cooldown and the last accepted message at 10000, a message at
        // 11500 differs by 1500, which is under 2000, so it is rejected.
        if (last != null && now - last < Config.CHAT_COOLDOWN_MS.get()) {
            player.func_145747_a(Messages.comp("chat_cooldown"), Util.field_240973_b_);
            return false;
        }
        String prev = lastMessageText.get(player.func_110124_au());
        // The comparison ignores case and surrounding spaces. For example, "Hi " followed by "hi"
        // is refused as a repeat.
        if (prev != null && prev.equalsIgnoreCase(raw.trim())) {
            player.func_145747_a(Messages.comp("chat_repeat"), Util.field_240973_b_);
            return false;
        }
        lastMessageTime.put(player.func_110124_au(), now);
        lastMessageText.put(player.func_110124_au(), raw.trim());
        return true;
    }

    private static String normalize(String raw) {
        String s = raw;
        for (String word : Config.FILTER_WORDS.get()) {
            if (word.isEmpty()) {
                continue;
            }
            // Pattern.quote makes each configured word match literally, and (?iu) makes the match
            // case-insensitive for Unicode. Every occurrence is replaced, including inside longer
            // words: "bad" turns "Badly" into "***ly". Empty entries are skipped above.
            s = s.replaceAll("(?iu)" + Pattern.quote(word), "***");
        }
        s = s.replace('§', '&'); // запрет вставки цветовых кодов
        return s;
    }

    // ===================== Отправка =====================

    public static void sendLocal(ServerPlayerEntity sender, String message) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || message.isEmpty()) {
            return;
        }
        ITextComponent comp = buildChannelMessage(server, sender, Config.FORMAT_LOCAL.get(), message);
        int r = Config.LOCAL_RADIUS.get();
        // The radius is squared in long arithmetic, so a radius of 100 becomes 10000. It is
        // compared with the value from func_70068_e. Only players whose field_70170_p is the same
        // object as the sender's are considered, and that includes the sender.
        long r2 = (long) r * (long) r;
        for (ServerPlayerEntity p : server.func_184103_al().func_181057_v()) {
            if (p.field_70170_p == sender.field_70170_p && p.func_70068_e(sender) <= r2) {
                p.func_145747_a(comp, Util.field_240973_b_);
            }
        }
    }

    public static void sendGlobal(ServerPlayerEntity sender, String message) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || message.isEmpty()) {
            return;
        }
        ITextComponent comp = buildChannelMessage(server, sender, Config.FORMAT_GLOBAL.get(), message);
        for (ServerPlayerEntity p : server.func_184103_al().func_181057_v()) {
            p.func_145747_a(comp, Util.field_240973_b_);
            // A mention matches "@" plus the player's display name anywhere in the message,
            // ignoring case; for example, "hi @steve" reaches a player named Steve. The sender is
            // never pinged for their own message, and the sound plays after the text is delivered.
            if (Config.MENTIONS_ENABLED.get() && p != sender
                    && message.toLowerCase(Locale.ROOT).contains("@" + p.func_200200_C_().getString().toLowerCase(Locale.ROOT))) {
                p.func_213823_a(SoundEvents.field_189107_dL, SoundCategory.PLAYERS, 1f, 1.5f);
            }
        }
        String url = Config.CHAT_WEBHOOK_URL.get();
        if (!url.isEmpty()) {
            String lower = message.toLowerCase(Locale.ROOT);
            if (lower.contains("@everyone") || lower.contains("@here")) { // вместо массового пинга в Discord уходит фраза-заглушка
                List<? extends String> phrases = Config.PING_MOCK_PHRASES.get();
                // Picks a random phrase from the configured list, or "..." when the list is empty.
                String phrase = phrases.isEmpty() ? "..."
                        : phrases.get(ThreadLocalRandom.current().nextInt(phrases.size()));
                DiscordWebhook.sendAsync(url, phrase);
            } else {
                // Normal messages are posted as the sender's name in bold followed by the text
                // with its colour stripped.
                DiscordWebhook.sendAsync(url, "**" + sender.func_200200_C_().getString() + "**: "
                        + Config.stripColor(message));
            }
        }
    }

    public static void sendClan(ServerPlayerEntity sender, String message) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        ClanManager cm = ClanManager.get(server);
        Clan clan = cm.getClanOf(sender.func_110124_au());
        // The not-in-clan notice comes before the empty-message check, so it is shown even when
        // there is nothing to send.
        if (clan == null) {
            sender.func_145747_a(Messages.comp("clan_not_in"), Util.field_240973_b_);
            return;
        }
        if (message.isEmpty()) {
            return;
        }
        boolean fighting = RaidManager.isUnderRaid(clan) || RaidManager.isAttacking(clan);
        // {raid_mark} is substituted before buildChannelMessage runs Config.color on the format,
        // so any colour codes in the mark are processed along with the format.
        String format = Config.FORMAT_CLAN.get().replace("{raid_mark}", fighting ? Config.RAID_MARK.get() : "");
        ITextComponent comp = buildChannelMessage(server, sender, format, message);
        // Members who are offline resolve to null and are skipped, so only online clan members
        // receive the line.
        for (UUID m : clan.getMembers()) {
            ServerPlayerEntity p = server.func_184103_al().func_177451_a(m);
            if (p != null) {
                p.func_145747_a(comp, Util.field_240973_b_);
            }
        }
    }

    public static void sendAdmin(ServerPlayerEntity sender, String message) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || message.isEmpty()) {
            return;
        }
        // The sender must pass the same check used to pick the recipients, so only players who
        // could read admin chat can write to it.
        if (!sender.func_211513_k(2)) {
            sender.func_145747_a(Messages.comp("chat_admin_only"), Util.field_240973_b_);
            return;
        }
        ITextComponent comp = buildChannelMessage(server, sender, Config.FORMAT_ADMIN.get(), message);
        for (ServerPlayerEntity p : server.func_184103_al().func_181057_v()) {
            if (p.func_211513_k(2)) {
                p.func_145747_a(comp, Util.field_240973_b_);
            }
        }
    }

    public static void sendPrivate(ServerPlayerEntity sender, ServerPlayerEntity target, String message) {
        if (message.isEmpty()) {
            return;
        }
        // Compares object identity: the player resolved as the target is the same object as the
        // sender.
        if (target == sender) {
            sender.func_145747_a(Messages.comp("chat_msg_self"), Util.field_240973_b_);
            return;
        }
        // Config.color runs on the format before the name and message are inserted, so the
        // player's text does not go through it.
        String to = Config.color(Config.FORMAT_MSG_TO.get())
                .replace("{name}", target.func_200200_C_().getString()).replace("{message}", message);
        String from = Config.color(Config.FORMAT_MSG_FROM.get())
                .replace("{name}", sender.func_200200_C_().getString()).replace("{message}", message);
        sender.func_145747_a(new StringTextComponent(to), Util.field_240973_b_);
        target.func_145747_a(new StringTextComponent(from), Util.field_240973_b_);
        target.func_213823_a(SoundEvents.field_189107_dL, SoundCategory.PLAYERS, 0.7f, 2.0f);
        // Recorded in both directions so that either player can answer with /r.
        lastCorrespondent.put(target.func_110124_au(), sender.func_110124_au());
        lastCorrespondent.put(sender.func_110124_au(), target.func_110124_au());
    }

    public static UUID getLastCorrespondent(UUID player) {
        return lastCorrespondent.get(player);
    }

    /** Переключает режим чата кланов. Возвращает новое состояние. */
    public static boolean toggleClanMode(ServerPlayerEntity player) {
        // Adds or removes the UUID and returns true only when the player is now in clan mode.
        UUID id = player.func_110124_au();
        if (clanChatMode.contains(id)) {
            clanChatMode.remove(id);
            return false;
        }
        clanChatMode.add(id);
        return true;
    }

    /** Собирает строку канала: префикс + формат + сообщение, с интерактивным ником. */
    private static ITextComponent buildChannelMessage(MinecraftServer server, ServerPlayerEntity sender,
                                                      String format, String message) {
        ClanManager cm = ClanManager.get(server);
        Clan clan = cm.getClanOf(sender.func_110124_au());
        String clanPrefix = clan != null
                ? Config.color(Config.PREFIX_FORMAT.get()).replace("{clan}", clan.getName()) : "";
        String name = sender.func_200200_C_().getString();
        // The format is coloured first and only then filled in. The clan prefix is coloured on its
        // own above, and the message is inserted raw. {name} is left for the split below.
        String full = Config.color(format)
                .replace("{clan_prefix}", clanPrefix)
                .replace("{message}", message);
        // Only the first {name} becomes the interactive part. Any later occurrence stays as
        // literal text in the tail.
        int idx = full.indexOf("{name}");
        // Without a {name} placeholder the line is returned as plain text, and stats are not
        // looked up.
        if (idx < 0) {
            return new StringTextComponent(full.replace("{name}", name));
        }
        StatsManager.Stats stats = StatsManager.get(server).getStats(sender.func_110124_au());
        String hover = Messages.format("chat_hover", "clan",
                clan != null ? clan.getName() : Messages.format("death_no_clan"),
                "kills", String.valueOf(stats.kills), "deaths", String.valueOf(stats.deaths));
        Style nameStyle = Style.field_240709_b_
                .func_240716_a_(new HoverEvent(HoverEvent.Action.field_230550_a_, new StringTextComponent(hover)))
                .func_240715_a_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/msg " + name + " "));
        // Example: for "[G] {name}: hi" idx is 4, so the result is "[G] " followed by the styled
        // name and then ": hi".
        StringTextComponent result = new StringTextComponent(full.substring(0, idx));
        StringTextComponent nameComp = new StringTextComponent(name);
        nameComp.func_230530_a_(nameStyle);
        result.func_230529_a_(nameComp);
        result.func_230529_a_(new StringTextComponent(full.substring(idx + "{name}".length())));
        return result;
    }

    // ===================== Кастомные сообщения о смерти =====================

    @SubscribeEvent
    public void onServerStarted(FMLServerStartedEvent event) {
        // The game rule field_223609_l is turned off once, at server start, when both options are
        // on. onDeath then does its own broadcast.
        if (Config.CHAT_ENABLED.get() && Config.DEATH_OVERRIDE.get()) {
            MinecraftServer server = event.getServer();
            server.func_200252_aR().func_223585_a(GameRules.field_223609_l).func_223570_a(false, server);
        }
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!Config.CHAT_ENABLED.get() || !Config.DEATH_OVERRIDE.get()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayerEntity)) {
            return;
        }
        ServerPlayerEntity victim = (ServerPlayerEntity) event.getEntity();
        // Skips worlds where func_201670_d is true, so only the server builds and sends the
        // message.
        if (victim.field_70170_p.func_201670_d()) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        ClanManager cm = ClanManager.get(server);
        ITextComponent msg;
        // The PvP format is used only when the source's entity is a different ServerPlayerEntity.
        // Self-inflicted and non-player deaths use the victim's func_110142_aN().func_151521_b()
        // message instead.
        if (event.getSource() != null && event.getSource().func_76346_g() instanceof ServerPlayerEntity
                && event.getSource().func_76346_g() != victim) {
            ServerPlayerEntity killer = (ServerPlayerEntity) event.getSource().func_76346_g();
            Clan kc = cm.getClanOf(killer.func_110124_au());
            Clan vc = cm.getClanOf(victim.func_110124_au());
            String noClan = Messages.format("death_no_clan");
            msg = Messages.comp("death_pvp", "killer", killer.func_200200_C_().getString(),
                    "victim", victim.func_200200_C_().getString(),
                    "kclan", kc != null ? kc.getName() : noClan,
                    "vclan", vc != null ? vc.getName() : noClan);
        } else {
            msg = victim.func_110142_aN().func_151521_b();
        }
        // Every online player receives the death message, wherever they are.
        for (ServerPlayerEntity p : server.func_184103_al().func_181057_v()) {
            p.func_145747_a(msg, Util.field_240973_b_);
        }
    }
}
