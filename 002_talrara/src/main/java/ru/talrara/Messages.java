/*
 * Keeps every user-facing mod text as a string entry with a default in a Forge config spec, under
 * the "messages" section, and formats them on request. At class load the static block calls def
 * for each key, which records the returned handle in an ordered map; SPEC is built once after the
 * last definition. format reads the current value for a key, passes it through Config.color, and
 * then fills {name} placeholders from name/value pairs. comp wraps that formatted string in a chat
 * text component.
 */
package ru.talrara;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Все сообщения мода, подставляемые по ключу.
 * Цвета задаются &-кодами, значения подставляются вместо {name}.
 */
public class Messages {

    /**
     * Assigned only at the end of the static block, after every def call, so the built spec holds
     * every key defined there.
     */
    public static final ForgeConfigSpec SPEC;
    /**
     * Maps each message key to its config handle, in definition order. Only def writes to it, and
     * only during class initialisation; a repeated key would replace the earlier handle in the
     * map.
     */
    private static final Map<String, ForgeConfigSpec.ConfigValue<String>> VALUES = new LinkedHashMap<>();

    /**
     * Defines the key at the builder's current path, which is inside "messages" because of the
     * push, and keeps the handle so format can read the live value later.
     */
    private static void def(ForgeConfigSpec.Builder b, String key, String def) {
        VALUES.put(key, b.define(key, def));
    }

    /** Получить сообщение (уже с преобразованными цветами) и подставить {name} значения. */
    public static String format(String key, String... pairs) {
        // An unregistered key gives null here rather than an exception.
        ForgeConfigSpec.ConfigValue<String> v = VALUES.get(key);
        // An unknown key falls back to the key text itself, without Config.color, so
        // format("no_such") returns "no_such". Color conversion runs before substitution, so
        // values inserted below are never passed through Config.color.
        String s = v == null ? key : Config.color(v.get());
        // pairs alternate name, value; the i + 1 < length test drops a trailing unpaired element,
        // so ("clan", "Wolves", "x") replaces only {clan}. With no pairs the loop is skipped and
        // the colored template is returned.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // String.replace changes every occurrence of the placeholder. A placeholder with no
            // pair stays literal, e.g. "{max}". Pairs are applied in order, so a value that itself
            // contains "{role}" is altered by a later "role" pair. Example: claim_done with x=3,
            // z=-5, count=2, max=10 yields "Чанк [3, -5] заприватен (2/10)." after the color
            // prefix.
            s = s.replace("{" + pairs[i] + "}", pairs[i + 1]);
        }
        return s;
    }

    /** Компонент с готовым отформатированным сообщением. */
    public static StringTextComponent comp(String key, String... pairs) {
        // Same substitution as format; only the wrapping differs, so callers sending chat use this
        // and callers needing a plain string use format.
        return new StringTextComponent(format(key, pairs));
    }

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Every key defined until the matching pop lands in the "messages" section; pop must come
        // before build so the nesting is closed.
        b.push("messages");

        // --- Кланы ---
        def(b, "clan_created", "&aКлан «{clan}» создан. Вы — лидер. Приватьте чанки: /clan claim");
        // Text only; this class does not check names itself, so the rule described here has to
        // match whatever check produces this key.
        def(b, "clan_name_invalid", "&cНазвание: 2–16 символов, буквы/цифры/подчёркивание.");
        def(b, "clan_already_in", "&cВы уже состоите в клане.");
        def(b, "clan_exists", "&cКлан с таким названием уже существует.");
        def(b, "clan_not_in", "&cВы не состоите в клане. Создайте: /clan create <имя>");
        def(b, "clan_leader_only", "&cЭто может делать только лидер клана.");
        def(b, "clan_not_found", "&cКлан не найден.");
        def(b, "invite_sent", "&aПриглашение отправлено игроку {player}.");
        def(b, "invite_received", "&bВас пригласили в клан «{clan}». Принять: /clan accept");
        def(b, "invite_target_in_clan", "&cИгрок уже в клане.");
        def(b, "invite_none", "&cУ вас нет активных приглашений.");
        def(b, "invite_accepted", "&aВы вступили в клан «{clan}».");
        def(b, "invite_declined", "&7Приглашение отклонено.");
        def(b, "leave_leader", "&cЛидер не может покинуть клан. Распустите его: /clan disband");
        def(b, "leave_done", "&aВы покинули клан «{clan}».");
        def(b, "kick_not_member", "&cТакого участника нет в клане.");
        def(b, "kick_self", "&cСебя кикнуть нельзя.");
        def(b, "kick_done", "&aИгрок исключён из клана.");
        def(b, "role_hierarchy", "&cНельзя управлять участником с равной или более высокой ролью.");
        // Lists the role words a user may type; the accepted values are decided outside this
        // class, so this text must stay in step with them.
        def(b, "role_invalid", "&cРоль: recruit, member, officer или deputy.");
        def(b, "role_failed", "&cНе удалось изменить роль.");
        def(b, "role_done", "&aИгроку {player} назначена роль: {role}.");
        def(b, "transfer_failed", "&cНе удалось передать лидерство.");
        def(b, "transfer_done", "&aИгрок {player} теперь владелец клана. Вы стали заместителем.");
        def(b, "members_header", "&6=== Участники клана «{clan}» ===");
        // {online} is filled by the caller with whatever status text it passes; no value is
        // computed here.
        def(b, "members_entry", "&e{player} &7— {role}, {online}");
        def(b, "clan_role_required", "&cДля этого действия нужна роль не ниже: {role}.");

        // --- Приваты ---
        def(b, "claim_limit", "&cЛимит приватов исчерпан ({max}). Увеличить его: /clan claims buy");
        // Uses {count}, {max} and {cost} together; the caller must supply all three or the
        // unmatched placeholders stay visible.
        def(b, "claim_limit_status", "&eПриваты клана: {count}/{max}. Ещё один слот стоит {cost} RAF Coins: /clan claims buy");
        def(b, "claim_limit_balance", "&cДля увеличения лимита нужно {cost} RAF Coins. Ваш баланс: {balance}.");
        def(b, "claim_limit_bought", "&aЛимит клана увеличен до {max} чанков за {cost} RAF Coins. Ваш баланс: {balance}.");
        def(b, "claim_owned_self", "&cЭтот чанк уже ваш.");
        def(b, "claim_owned_other", "&cЧанк занят кланом «{clan}».");
        def(b, "claim_done", "&aЧанк [{x}, {z}] заприватен ({count}/{max}).");
        def(b, "unclaim_not_yours", "&cЭтот чанк не принадлежит вашему клану.");
        def(b, "unclaim_done", "&aПриват с чанка [{x}, {z}] снят.");

        // --- Инфо и списки ---
        def(b, "info_header", "&6=== Клан «{clan}» ===");
        def(b, "info_members", "&eУчастников: {count} (в сети: {online})");
        def(b, "info_claims", "&eПриватов: {count}/{max}");
        def(b, "info_influence", "&eВлияние клана: {influence}");
        def(b, "info_under_raid", "&c⚔ Клан сейчас ПОД РЕЙДОМ!");
        def(b, "list_header", "&6=== Кланы сервера ===");
        def(b, "list_entry", "&e• {clan} — {count} уч., в сети {online}{raid}");
        def(b, "disband_during_raid", "&cНельзя распустить клан во время рейда.");
        def(b, "disband_done", "&aКлан «{clan}» распущен.");
        def(b, "reload_done", "&aКонфиги TalraRa перезагружены.");
        def(b, "reload_error", "&cОшибка перезагрузки: {error}");

        // --- Рейды и защита ---
        def(b, "raid_disabled", "&cРейды временно отключены до завершения переработки TalraRa.");
        def(b, "raid_deny_internal", "&cRaid could not be prepared. Check the server log.");
        def(b, "raid_deny_schedule", "&cRaids are unavailable at this Moscow date or time.");
        def(b, "raid_deny_global_cooldown", "&cYour clan can declare another raid in {min} min.");
        def(b, "raid_deny_pair_protection", "&cThis clan is protected from your clan for {hours} more hours.");
        def(b, "raid_deny_initiator", "&cThe initiator must be authenticated, active, non-AFK and not an operator.");
        def(b, "raid_deny_balance", "&cA raid costs {cost} RAF Coins. Your balance: {balance}.");
        def(b, "raid_not_participant", "&cYou are not in the fixed roster of this raid.");
        def(b, "raid_spawn_protected", "&eThis player has temporary respawn protection.");
        def(b, "raid_spawn_shield", "&aRespawn protection: {seconds} sec. It ends if you attack, loot or leave the spawn area.");
        def(b, "raid_ended_score", "&6Raid {attacker} against {defender} ended {attacker_score}:{defender_score}. Winner: {winner}.");
        def(b, "raid_deny_self", "&cНельзя рейдить собственный клан.");
        def(b, "raid_deny_under_raid", "&cЭтот клан уже находится под рейдом.");
        def(b, "raid_deny_attacking", "&cВаш клан уже ведёт рейд.");
        def(b, "raid_deny_defending", "&cВаш клан сам под рейдом — обороняйтесь!");
        def(b, "raid_deny_cooldown", "&cПовторный рейд на этот клан будет доступен через {min} мин.");
        // Needs four values: clan, online, required and size.
        def(b, "raid_deny_offline", "&cУ клана «{clan}» недостаточно активных защитников: {online} в сети, требуется {required}, активный состав {size}.");
        def(b, "raid_started", "&c&l⚔ КЛАН {attacker} НАЧАЛ РЕЙД НА КЛАН {defender}! ({min} минут)");
        def(b, "raid_ended", "&6&l🛡 Рейд клана {attacker} на клан {defender} завершён. Приваты снова активны.");
        // No & codes here, but the text still goes through Config.color in format like every other
        // entry.
        def(b, "raid_webhook_started", "⚔ КЛАН {attacker} НАЧАЛ РЕЙД НА КЛАН {defender}!");
        def(b, "pvp_command_blocked", "&cЭта команда недоступна в PvP ещё {seconds} сек.");
        def(b, "raid_webhook_ended", "🛡 Рейд клана {attacker} на клан {defender} завершён.");
        def(b, "protect_deny", "&cТерритория клана «{clan}» защищена. Рейд не разрешает разрушение блоков.");

        // --- Чат ---
        def(b, "chat_muted", "&cВы в муте ещё {min} мин. Причина: {reason}");
        def(b, "chat_cooldown", "&cНе так быстро.");
        def(b, "chat_repeat", "&cНе повторяйтесь.");
        def(b, "chat_msg_self", "&cНельзя писать самому себе.");
        def(b, "chat_msg_offline", "&cИгрок не в сети.");
        def(b, "chat_reply_none", "&cВам ещё никто не писал.");
        def(b, "chat_clanmode_on", "&aКлановый режим чата включён. Повторите /cc для выключения.");
        def(b, "chat_clanmode_off", "&7Клановый режим чата выключен.");
        def(b, "chat_admin_only", "&cКанал доступен только операторам.");
        // The \n escapes put real line breaks into the stored default, so the hover text spans
        // three lines.
        def(b, "chat_hover", "&6Клан: &e{clan}\n&aУбийств: {kills} &7/ &cСмертей: {deaths}\n&8Клик — написать в ЛС");
        def(b, "death_pvp", "&7⚔ &f{killer} &8[&6{kclan}&8] &7убил &f{victim} &8[&6{vclan}&8]");
        def(b, "death_no_clan", "—");

        // --- Наказания ---
        def(b, "punish_unknown_player", "&cИгрок неизвестен серверу.");
        def(b, "punish_time_perm", "навсегда");
        // Contains its own {min} placeholder, so it must be formatted with a "min" pair like any
        // full message.
        def(b, "punish_time_min", "{min} мин.");
        def(b, "punish_no_reason", "не указана");
        // Multi-line default; reason and time are inserted as given, after coloring.
        def(b, "ban_kick", "&cВы забанены на Raf Inc.\n&fПричина: &e{reason}\n&fСрок: &e{time}");
        def(b, "ban_done", "&aИгрок {player} забанен ({time}). Причина: {reason}");
        def(b, "ban_already", "&cИгрок уже забанен.");
        def(b, "unban_done", "&aИгрок {player} разбанен.");
        def(b, "unban_not_banned", "&cИгрок не забанен.");
        def(b, "mute_done", "&aИгрок {player} замьючен ({time}). Причина: {reason}");
        def(b, "unmute_done", "&aИгрок {player} размьючен.");
        def(b, "unmute_not_muted", "&cИгрок не в муте.");
        def(b, "banlist_header", "&6=== Активные баны ===");
        def(b, "banlist_entry", "&e• {player} &7— {time}, причина: {reason}");
        def(b, "banlist_empty", "&7Банов нет.");

        // --- Античит ---
        def(b, "modcheck_kick", "&cОбнаружен запрещённый мод: &e{mod}\n&fУдали его и заходи снова.\n&7Правила: п. 1.2");
        def(b, "modpack_kick", "&cСборка модов не совпадает с серверной.\n&fПереустанови сборку и заходи снова.");

        // --- Help ---
        def(b, "help_1", "&6=== TalraRa ===");
        // Help text is split across separate keys help_1 to help_7, one per line, so each line can
        // be edited on its own in the config.
        def(b, "help_2", "&e/clan create <имя> — создать клан");
        def(b, "help_3", "&e/clan invite <ник> | accept | decline | leave | kick <ник>");
        def(b, "help_4", "&e/clan claim | unclaim | claims [buy] — приваты и покупка лимита");
        def(b, "help_5", "&e/clan info [клан] | influence | members | role | transfer | raid | disband");
        def(b, "help_6", "&eЧат: !текст — глобальный, #текст — клановый, /msg /r — ЛС");
        def(b, "help_7", "&7Операторам: /ban /unban /mute /unmute /banlist, /clan reload");

        // Closes the "messages" section opened by push; builder paths stay unbalanced without it.
        b.pop();
        // Built last so SPEC contains every definition above; VALUES holds the handles for the
        // same entries.
        SPEC = b.build();
    }
}
