/*
 * Declares the mod's server settings as one Forge config spec, built once in a static initializer
 * that groups keys into TOML tables and keeps a live handle for each setting in a public static
 * field; a setting is read by calling get() on its handle. Two string helpers turn '&' colour
 * codes into Minecraft's '§' formatting codes and strip '§' codes back out. reload re-reads this
 * spec's file and the messages spec's file from the config directory and reports the first failure
 * as text instead of throwing.
 */
package ru.talrara;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

public class Config {

    /**
     * Final and assigned only at the end of the static block, after every define has run, so it
     * covers all the handles below; reloadFile pairs it with the common TOML file.
     */
    public static final ForgeConfigSpec SPEC;

    // --- РЕЙДЫ И ПРИВАТЫ ---
    public static ForgeConfigSpec.ConfigValue<String> WEBHOOK_URL;
    /**
     * The handles are not final, but each is assigned exactly once, inside the static block,
     * before SPEC is built.
     */
    public static ForgeConfigSpec.BooleanValue RAIDS_ENABLED;
    public static ForgeConfigSpec.IntValue RAID_DURATION_MINUTES;
    public static ForgeConfigSpec.IntValue RAID_COOLDOWN_MINUTES;
    public static ForgeConfigSpec.DoubleValue ONLINE_FRACTION;
    public static ForgeConfigSpec.IntValue SMALL_CLAN_SIZE;
    public static ForgeConfigSpec.IntValue RAID_COST;
    public static ForgeConfigSpec.IntValue RAID_ATTACKER_COOLDOWN_MINUTES;
    public static ForgeConfigSpec.IntValue RAID_PAIR_PROTECTION_HOURS;
    public static ForgeConfigSpec.IntValue RAID_ACTIVE_DAYS;
    public static ForgeConfigSpec.IntValue RAID_ACTIVE_MINUTES;
    public static ForgeConfigSpec.IntValue RAID_AFK_MINUTES;
    public static ForgeConfigSpec.IntValue RAID_RESPAWN_PROTECTION_SECONDS;
    public static ForgeConfigSpec.ConfigValue<String> RAID_DAY_ANCHOR;
    public static ForgeConfigSpec.IntValue RAID_WINDOW_START_HOUR;
    public static ForgeConfigSpec.IntValue RAID_WINDOW_END_HOUR;
    public static ForgeConfigSpec.IntValue CLAN_CLAIM_LIMIT;
    public static ForgeConfigSpec.IntValue CLAIM_LIMIT_UPGRADE_COST;

    // --- БОКОВАЯ ПАНЕЛЬ (СКОРБОРД) ---
    public static ForgeConfigSpec.BooleanValue SIDEBAR_ENABLED;
    public static ForgeConfigSpec.IntValue SIDEBAR_UPDATE_TICKS;
    public static ForgeConfigSpec.ConfigValue<String> SIDEBAR_TITLE;
    public static ForgeConfigSpec.ConfigValue<String> SIDEBAR_NO_CLAN;
    public static ForgeConfigSpec.ConfigValue<String> SIDEBAR_RAID_FORMAT;
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> SIDEBAR_LINES;

    // --- ПРЕФИКС КЛАНА ---
    public static ForgeConfigSpec.BooleanValue PREFIX_ENABLED;
    public static ForgeConfigSpec.IntValue PREFIX_UPDATE_TICKS;
    public static ForgeConfigSpec.ConfigValue<String> PREFIX_FORMAT;

    // --- TAB ---
    public static ForgeConfigSpec.BooleanValue TAB_ENABLED;
    public static ForgeConfigSpec.IntValue TAB_UPDATE_TICKS;
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> TAB_HEADER;
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> TAB_FOOTER;

    // --- ЧАТ ---
    public static ForgeConfigSpec.BooleanValue CHAT_ENABLED;
    public static ForgeConfigSpec.IntValue LOCAL_RADIUS;
    public static ForgeConfigSpec.ConfigValue<String> FORMAT_LOCAL;
    public static ForgeConfigSpec.ConfigValue<String> FORMAT_GLOBAL;
    public static ForgeConfigSpec.ConfigValue<String> FORMAT_CLAN;
    public static ForgeConfigSpec.ConfigValue<String> FORMAT_ADMIN;
    public static ForgeConfigSpec.ConfigValue<String> FORMAT_MSG_TO;
    public static ForgeConfigSpec.ConfigValue<String> FORMAT_MSG_FROM;
    public static ForgeConfigSpec.ConfigValue<String> RAID_MARK;
    public static ForgeConfigSpec.IntValue CHAT_COOLDOWN_MS;
    public static ForgeConfigSpec.IntValue CAPS_MIN_LENGTH;
    public static ForgeConfigSpec.DoubleValue CAPS_THRESHOLD;
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> FILTER_WORDS;
    public static ForgeConfigSpec.BooleanValue MENTIONS_ENABLED;
    public static ForgeConfigSpec.BooleanValue DEATH_OVERRIDE;
    public static ForgeConfigSpec.ConfigValue<String> CHAT_WEBHOOK_URL;
    public static ForgeConfigSpec.ConfigValue<String> DISCORD_API_URL;
    public static ForgeConfigSpec.ConfigValue<String> DISCORD_BOT_TOKEN;
    public static ForgeConfigSpec.ConfigValue<String> DISCORD_CHANNEL_ID;
    public static ForgeConfigSpec.IntValue DISCORD_POLL_SECONDS;
    public static ForgeConfigSpec.ConfigValue<String> FORMAT_DISCORD;
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> PING_MOCK_PHRASES;

    // --- PVP-ЛОГГЕР ---
    public static ForgeConfigSpec.IntValue PVP_COMBAT_SECONDS;
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> PVP_BLOCKED_COMMANDS;

    // --- AntiCheat ---
    public static ForgeConfigSpec.BooleanValue MOD_CHECK_ENABLED;
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> BANNED_CLIENT_MODS;

    /**
     * These belong to the proceduralElites and worldThreat tables of the static block, not to the
     * AntiCheat group above; the two tables are defined before the raids table.
     */
    public static ForgeConfigSpec.BooleanValue PROCEDURAL_ELITES_ENABLED;
    public static ForgeConfigSpec.DoubleValue PROCEDURAL_ELITE_CHANCE;
    public static ForgeConfigSpec.DoubleValue PROCEDURAL_DEADLY_CHANCE;
    public static ForgeConfigSpec.IntValue WORLD_THREAT_CENTER_X;
    public static ForgeConfigSpec.IntValue WORLD_THREAT_CENTER_Z;
    public static ForgeConfigSpec.IntValue WORLD_THREAT_STARTER_RADIUS;
    public static ForgeConfigSpec.IntValue WORLD_THREAT_DANGEROUS_RADIUS;
    public static ForgeConfigSpec.IntValue WORLD_THREAT_ZONE_CHECK_TICKS;
    public static ForgeConfigSpec.IntValue WORLD_THREAT_STARTER_DANGEROUS_DIVISOR;
    /**
     * Basis-point values count in hundredths of a percent, so 10000 means 100% and the default
     * 8500 means 85%.
     */
    public static ForgeConfigSpec.IntValue WORLD_THREAT_STARTER_HOSTILE_ACCEPT_BPS;
    public static ForgeConfigSpec.IntValue WORLD_THREAT_NORMAL_HOSTILE_ACCEPT_BPS;
    public static ForgeConfigSpec.IntValue WORLD_THREAT_DANGEROUS_HOSTILE_ACCEPT_BPS;
    public static ForgeConfigSpec.IntValue WORLD_THREAT_STARTER_DANGEROUS_ACCEPT_BPS;
    public static ForgeConfigSpec.IntValue WORLD_THREAT_NORMAL_DANGEROUS_ACCEPT_BPS;
    public static ForgeConfigSpec.IntValue WORLD_THREAT_NORMAL_DEADLY_DIVISOR;
    public static ForgeConfigSpec.IntValue WORLD_THREAT_NORMAL_APEX_DIVISOR;
    public static ForgeConfigSpec.IntValue WORLD_THREAT_COLONY_INSIDE_ACCEPT_BPS;
    public static ForgeConfigSpec.IntValue WORLD_THREAT_COLONY_BELT_BLOCKS;
    public static ForgeConfigSpec.IntValue WORLD_THREAT_COLONY_EDGE_ACCEPT_BPS;
    public static ForgeConfigSpec.DoubleValue WORLD_THREAT_MAX_HEALTH_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue WORLD_THREAT_MAX_DAMAGE_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue WORLD_THREAT_MAX_ARMOR_BONUS;
    public static ForgeConfigSpec.IntValue WORLD_THREAT_NORMAL_REWARD_BPS;
    public static ForgeConfigSpec.IntValue WORLD_THREAT_DANGEROUS_REWARD_START_BPS;
    public static ForgeConfigSpec.IntValue WORLD_THREAT_DANGEROUS_REWARD_MAX_BPS;
    public static ForgeConfigSpec.IntValue WORLD_THREAT_NEWBIE_MAX_LEVEL;
    public static ForgeConfigSpec.DoubleValue WORLD_THREAT_NEWBIE_HIT_FRACTION;
    public static ForgeConfigSpec.IntValue WORLD_THREAT_TELEMETRY_SIZE;

    static {
        // Each push opens a named TOML table and the matching pop closes it; the key path of every
        // setting depends on this pairing, so a push without its pop would nest every later key
        // one level deeper.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.push("general");
        // The key lands in the general table; the empty default is what the comment treats as
        // switched off.
        WEBHOOK_URL = b.comment("URL вебхука Discord для объявлений о рейдах. Пусто = отключено.")
                .define("discordWebhookUrl", "");
        b.pop();

        b.push("proceduralElites");
        PROCEDURAL_ELITES_ENABLED = b
                .comment("Create new procedural elites from eligible natural hostile spawns.")
                .define("enabled", true);
        // Both chances are plain probabilities limited to the range 0.0 to 1.0.
        PROCEDURAL_ELITE_CHANCE = b
                .comment("Total chance that an eligible natural hostile becomes Elite or Deadly.")
                .defineInRange("eliteChance", 0.04D, 0.0D, 1.0D);
        PROCEDURAL_DEADLY_CHANCE = b
                .comment("Chance, within all eligible spawns, of the two-modifier Deadly tier.")
                .defineInRange("deadlyChance", 0.005D, 0.0D, 1.0D);
        b.pop();

        b.push("worldThreat");
        // Both centre coordinates are bounded to ±30,000,000, the vanilla world coordinate limit.
        WORLD_THREAT_CENTER_X = b
                .comment("Authoritative X coordinate at the centre of the square world-threat zones.")
                .defineInRange("centerX", 3602, -30_000_000, 30_000_000);
        WORLD_THREAT_CENTER_Z = b
                .comment("Authoritative Z coordinate at the centre of the square world-threat zones.")
                .defineInRange("centerZ", 721, -30_000_000, 30_000_000);
        // With the defaults, the square reaches 2000 blocks from the centre on each axis, so X
        // runs from 1602 to 5602 and Z from -1279 to 2721.
        WORLD_THREAT_STARTER_RADIUS = b
                .comment("Half-width of the square Faeron Source around the configured centre.")
                .defineInRange("starterRadius", 2000, 128, 10_000);
        WORLD_THREAT_DANGEROUS_RADIUS = b
                .comment("Square half-width where Chaos Lands begin; must exceed starterRadius.")
                .defineInRange("dangerousRadius", 6000, 256, 20_000);
        // The allowed range of 5 to 200 ticks is a quarter of a second up to ten seconds between
        // checks.
        WORLD_THREAT_ZONE_CHECK_TICKS = b
                .comment("How often player zone transitions are checked. 20 ticks = one second.")
                .defineInRange("zoneCheckTicks", 20, 5, 200);
        // The lower bound of 1 keeps this divisor from ever being zero; the default 4 means one
        // spawn in four.
        WORLD_THREAT_STARTER_DANGEROUS_DIVISOR = b
                .comment("One in N natural Dangerous spawns is accepted in the starter lands.")
                .defineInRange("starterDangerousAcceptanceDivisor", 4, 1, 100);

        WORLD_THREAT_STARTER_HOSTILE_ACCEPT_BPS = b
                .comment("Accepted natural hostile spawns in Faeron Source, in basis points.")
                .defineInRange("starterHostileAcceptanceBps", 8500, 0, 10000);
        // Same basis-point scale as the starter value: 8500 is 85% and 9000 below is 90%.
        WORLD_THREAT_NORMAL_HOSTILE_ACCEPT_BPS = b
                .comment("Accepted natural hostile spawns in Wild Lands, in basis points.")
                .defineInRange("normalHostileAcceptanceBps", 8500, 0, 10000);
        WORLD_THREAT_DANGEROUS_HOSTILE_ACCEPT_BPS = b
                .comment("Accepted natural hostile spawns in Chaos Lands, in basis points.")
                .defineInRange("dangerousHostileAcceptanceBps", 9000, 0, 10000);
        // The default 1750 is 17.5%, while the Wild Lands value below defaults to 9500, or 95%.
        WORLD_THREAT_STARTER_DANGEROUS_ACCEPT_BPS = b
                .comment("Accepted authored Dangerous spawns in Faeron Source after density filtering, in basis points.")
                .defineInRange("starterDangerousAcceptanceBps", 1750, 0, 10000);
        WORLD_THREAT_NORMAL_DANGEROUS_ACCEPT_BPS = b
                .comment("Accepted authored Dangerous spawns in Wild Lands after density filtering, in basis points.")
                .defineInRange("normalDangerousAcceptanceBps", 9500, 0, 10000);
        // Both divisors keep a minimum of 1; the defaults are one in five for Deadly and one in
        // twenty for Apex.
        WORLD_THREAT_NORMAL_DEADLY_DIVISOR = b
                .comment("One in N natural Deadly spawns is accepted in the normal world.")
                .defineInRange("normalDeadlyAcceptanceDivisor", 5, 1, 100);
        WORLD_THREAT_NORMAL_APEX_DIVISOR = b
                .comment("One in N natural Apex spawns is accepted in the normal world.")
                .defineInRange("normalApexAcceptanceDivisor", 20, 1, 500);
        // The default 0 bps is 0%, and the range still lets an admin store any value up to 10000.
        WORLD_THREAT_COLONY_INSIDE_ACCEPT_BPS = b
                .comment("Accepted natural hostile spawns inside a valid MineColonies town-hall colony, in basis points (runtime guarantees zero).")
                .defineInRange("colonyInsideAcceptanceBps", 0, 0, 10000);
        // The belt width is limited to 16 to 1024 blocks, with a default of 320.
        WORLD_THREAT_COLONY_BELT_BLOCKS = b
                .comment("Width of the smooth natural-hostile suppression belt outside real colony borders.")
                .defineInRange("colonyProtectionBeltBlocks", 320, 16, 1024);
        WORLD_THREAT_COLONY_EDGE_ACCEPT_BPS = b
                .comment("Accepted natural hostile spawns immediately outside a colony border, in basis points.")
                .defineInRange("colonyEdgeAcceptanceBps", 750, 0, 10000);
        // A lower bound of 1.0 on the health and damage multipliers means neither can be set to
        // weaken mobs; the armour bonus starts at 0.0 for the same reason.
        WORLD_THREAT_MAX_HEALTH_MULTIPLIER = b
                .comment("Maximum distance-only health multiplier at the far edge of Dangerous Lands.")
                .defineInRange("maximumDistanceHealthMultiplier", 6.0D, 1.0D, 8.0D);
        WORLD_THREAT_MAX_DAMAGE_MULTIPLIER = b
                .comment("Maximum distance-only outgoing damage multiplier.")
                .defineInRange("maximumDistanceDamageMultiplier", 2.5D, 1.0D, 4.0D);
        WORLD_THREAT_MAX_ARMOR_BONUS = b
                .comment("Maximum distance-only armor addition for eligible hostile mobs.")
                .defineInRange("maximumDistanceArmorBonus", 12.0D, 0.0D, 30.0D);
        // Reward multipliers use basis points too: the default 11000 is ×1.1, and the floor of
        // 10000 is ×1.0.
        WORLD_THREAT_NORMAL_REWARD_BPS = b
                .comment("Territorial Glory multiplier in the normal world, in basis points.")
                .defineInRange("normalRewardMultiplierBps", 11000, 10000, 20000);
        // The default 25000 is ×2.5 at the border; the maximum key below defaults to 40000, or
        // ×4.0.
        WORLD_THREAT_DANGEROUS_REWARD_START_BPS = b
                .comment("Territorial Glory multiplier at the Dangerous Lands border.")
                .defineInRange("dangerousRewardStartBps", 25000, 10000, 50000);
        WORLD_THREAT_DANGEROUS_REWARD_MAX_BPS = b
                .comment("Maximum territorial Glory multiplier at the far world edge.")
                .defineInRange("dangerousRewardMaximumBps", 40000, 10000, 60000);
        // Hero levels 1 to 20 fall under this protection by default; the bound allows up to 100.
        WORLD_THREAT_NEWBIE_MAX_LEVEL = b
                .comment("Last Hero level receiving open-world single-hit protection.")
                .defineInRange("newbieProtectionMaximumLevel", 20, 1, 100);
        // As a fraction of max health, the default 0.45 caps one hit at 9 points for a 20-point
        // maximum; the range keeps it between 0.20 and 0.95.
        WORLD_THREAT_NEWBIE_HIT_FRACTION = b
                .comment("Maximum max-health fraction of one ordinary PvE hit at Hero level 1 in starter lands.")
                .defineInRange("newbieMaximumHitFraction", 0.45D, 0.20D, 0.95D);
        // The buffer size stays between 16 and 2048 entries, with 256 by default.
        WORLD_THREAT_TELEMETRY_SIZE = b
                .comment("Maximum recent PvE death records kept in the bounded diagnostic ring.")
                .defineInRange("deathTelemetrySize", 256, 16, 2048);
        b.pop();

        b.push("raids");
        RAIDS_ENABLED = b
                .comment("Global raid switch. Enabled since the approved TalraRa 2.8.0 release.")
                .define("raidsEnabled", true);
        // Duration is bounded to 1 to 240 minutes, so a raid can never be configured to last zero
        // time.
        RAID_DURATION_MINUTES = b.comment("Длительность рейда в минутах.")
                .defineInRange("raidDurationMinutes", 20, 1, 240);
        // The upper bound of 10080 minutes equals seven days; the attacker cooldown below uses the
        // same cap.
        RAID_COOLDOWN_MINUTES = b.comment("Кулдаун (мин) на повторный рейд той же пары атакующий->обороняющийся.")
                .defineInRange("raidCooldownMinutes", 60, 0, 10080);
        // Stored as a fraction of the defending clan, from 0.01 to 1.0; the default 0.2 is one
        // fifth.
        ONLINE_FRACTION = b.comment("Доля онлайна обороняющихся, при которой (и ниже) рейд запрещён.")
                .defineInRange("onlineFraction", 0.2, 0.01, 1.0);
        SMALL_CLAN_SIZE = b.comment("Кланы такого размера и меньше можно рейдить при хотя бы 1 в сети.")
                .defineInRange("smallClanSize", 4, 1, 100);
        RAID_COST = b.comment("RAF Coins charged to the officer declaring a raid.")
                .defineInRange("raidCost", 15, 0, 1_000_000);
        RAID_ATTACKER_COOLDOWN_MINUTES = b.comment("Global cooldown for an attacking clan.")
                .defineInRange("attackerCooldownMinutes", 180, 0, 10080);
        RAID_PAIR_PROTECTION_HOURS = b.comment("Protection of a defender from the same attacker after a raid.")
                .defineInRange("pairProtectionHours", 72, 0, 720);
        // The default of 14 is also the maximum, so the window can only be shortened.
        RAID_ACTIVE_DAYS = b.comment("Rolling activity window used for defender roster size.")
                .defineInRange("activeDays", 14, 1, 14);
        RAID_ACTIVE_MINUTES = b.comment("Active playtime required inside the rolling window.")
                .defineInRange("activeMinutes", 120, 0, 20160);
        RAID_AFK_MINUTES = b.comment("No-input time after which a player is excluded from a raid roster.")
                .defineInRange("afkMinutes", 5, 1, 60);
        RAID_RESPAWN_PROTECTION_SECONDS = b.comment("Spawn-kill protection after respawn.")
                .defineInRange("respawnProtectionSeconds", 20, 0, 120);
        // Defined with define and no validator, so the spec accepts any string here and checks no
        // date format.
        RAID_DAY_ANCHOR = b.comment("Moscow calendar anchor for the every-other-day raid sequence.")
                .define("dayAnchor", "2026-08-10");
        // Both hours span 0 to 23; with the defaults 18 and an exclusive 23, the window covers the
        // hours 18 through 22.
        RAID_WINDOW_START_HOUR = b.comment("Start hour in Moscow time; equal start/end means all day.")
                .defineInRange("windowStartHour", 18, 0, 23);
        RAID_WINDOW_END_HOUR = b.comment("Exclusive end hour in Moscow time.")
                .defineInRange("windowEndHour", 23, 0, 23);
        b.pop();

        b.push("pvpCombat");
        PVP_COMBAT_SECONDS = b.comment("PvP combat time after the last player hit, in seconds.")
                .defineInRange("combatSeconds", 10, 1, 300);
        // Entries are matched as text without the slash, and multi-word entries such as "clan
        // home" name a subcommand; each entry must be a String to pass the element check.
        PVP_BLOCKED_COMMANDS = b
                .comment("Commands and subcommands blocked in PvP, without the leading slash.")
                .defineList("blockedCommands",
                        Arrays.asList("feed", "spawn", "home", "sethome", "clan home", "clan sethome"),
                        o -> o instanceof String);
        b.pop();

        b.push("claims");
        // Range 0 to 1000, default 12; the upgrade cost below is in RAF Coins per extra chunk.
        CLAN_CLAIM_LIMIT = b
                .comment("Базовый лимит приватов для каждого клана. Не зависит от числа участников.")
                .defineInRange("clanClaimLimit", 12, 0, 1000);
        CLAIM_LIMIT_UPGRADE_COST = b
                .comment("Цена постоянного увеличения лимита клана на один чанк, RAF Coins.")
                .defineInRange("claimLimitUpgradeCost", 2, 0, 1_000_000);
        b.pop();

        b.push("sidebar");
        // The sidebar, tab and several chat keys are defined without comment(), so their TOML
        // entries carry no explanatory text.
        SIDEBAR_ENABLED = b.define("sidebarEnabled", true);
        SIDEBAR_UPDATE_TICKS = b.defineInRange("sidebarUpdateTicks", 20, 1, 1200);
        SIDEBAR_TITLE = b.define("sidebarTitle", "&c&lRaf &f&lInc");
        SIDEBAR_NO_CLAN = b.define("sidebarNoClan", "&8нет");
        SIDEBAR_RAID_FORMAT = b.define("sidebarRaidFormat", "&4⚔ &c{attacker} &7({time})");
        // The default lines keep the same order as the placeholder list in the comment; "&r" alone
        // makes an empty-looking spacer line.
        SIDEBAR_LINES = b
                .comment("Плейсхолдеры: {name}, {clan}, {kills}, {deaths}, {clan_online}, {online}, {raid}.")
                .defineList("sidebarLines", Arrays.asList(
                        "&7Ник: &f{name}",
                        "&7Клан: &e{clan}",
                        "&7Онлайн клана: &f{clan_online}",
                        "&r",
                        "&7Убийств: &a{kills}",
                        "&7Смертей: &c{deaths}",
                        "{raid}"
                ), o -> o instanceof String);
        b.pop();

        b.push("prefix");
        PREFIX_ENABLED = b.comment("Префикс клана над головой и в таб-листе.")
                .define("prefixEnabled", true);
        PREFIX_UPDATE_TICKS = b.defineInRange("prefixUpdateTicks", 40, 1, 1200);
        PREFIX_FORMAT = b.comment("Формат префикса, {clan} — имя клана. Используется и в чате как {clan_prefix}.")
                .define("prefixFormat", "&8[&6{clan}&8] &r");
        b.pop();

        b.push("tab");
        TAB_ENABLED = b.define("tabEnabled", true);
        TAB_UPDATE_TICKS = b.defineInRange("tabUpdateTicks", 40, 1, 1200);
        // Header and footer are lists so that each element can become its own line; elements that
        // are not strings fail the check.
        TAB_HEADER = b.defineList("tabHeader", Arrays.asList(
                "&c&lRaf &f&lInc", "&7Кланвары на 1.16.5"
        ), o -> o instanceof String);
        TAB_FOOTER = b.defineList("tabFooter", Arrays.asList(
                "&7Онлайн: &f{online}&8/&f{max} &8• &7TPS: &a{tps}",
                "&7Твой клан: &e{clan}"
        ), o -> o instanceof String);
        b.pop();

        b.push("chat");
        CHAT_ENABLED = b
                .comment("Своя система чата: каналы, ЛС, муты, антиспам. false = ванильный чат.")
                .define("chatEnabled", true);
        LOCAL_RADIUS = b.comment("Радиус локального чата в блоках.")
                .defineInRange("localRadius", 75, 5, 100000);

        // Format strings use '&' codes, which color() turns into '§' codes; only the first format
        // carries the placeholder comment, though the others share the same scheme.
        FORMAT_LOCAL = b
                .comment("Форматы каналов. Плейсхолдеры: {clan_prefix}, {name}, {message}.")
                .define("formatLocal", "&7[L] {clan_prefix}&7{name}&8: &7{message}");
        FORMAT_GLOBAL = b.define("formatGlobal", "&f[G] {clan_prefix}&f{name}&8: &f{message}");
        FORMAT_CLAN = b.define("formatClan", "&a[K] {raid_mark}&a{name}&8: &a{message}");
        FORMAT_ADMIN = b.define("formatAdmin", "&5[A] &d{name}&8: &d{message}");
        FORMAT_MSG_TO = b.define("formatMsgTo", "&8[&7Я &8-> &7{name}&8] &f{message}");
        FORMAT_MSG_FROM = b.define("formatMsgFrom", "&8[&7{name} &8-> &7Я&8] &f{message}");
        RAID_MARK = b.comment("Метка в клановом чате, пока клан участвует в рейде ({raid_mark}).")
                .define("raidMark", "&4⚔ ");

        // 1500 ms by default; 0 is allowed and sets no minimum interval.
        CHAT_COOLDOWN_MS = b.comment("Минимальный интервал между сообщениями, мс. Операторов не касается.")
                .defineInRange("chatCooldownMs", 1500, 0, 60000);
        CAPS_MIN_LENGTH = b.comment("Анти-капс: минимальная длина сообщения для срабатывания.")
                .defineInRange("capsMinLength", 8, 1, 256);
        // A threshold between 0.1 and 1.0, default 0.7, meaning 70% of the letters.
        CAPS_THRESHOLD = b.comment("Анти-капс: доля заглавных, выше которой сообщение приводится к нижнему регистру.")
                .defineInRange("capsThreshold", 0.7, 0.1, 1.0);
        // The default is an empty list built from a zero-length array.
        FILTER_WORDS = b
                .comment("Слова для фильтра (заменяются на ***). Пусто = фильтр выключен.")
                .defineList("filterWords", Arrays.asList(new String[0]), o -> o instanceof String);
        MENTIONS_ENABLED = b.comment("Упоминания @ник в глобальном чате (звук адресату).")
                .define("mentionsEnabled", true);
        DEATH_OVERRIDE = b.comment("Свои сообщения о смертях с кланами (геймрул showDeathMessages выключается автоматически).")
                .define("deathMessagesOverride", true);
        CHAT_WEBHOOK_URL = b
                .comment("Вебхук Discord для зеркалирования ГЛОБАЛЬНОГО чата. Пусто = отключено.")
                .define("chatWebhookUrl", "");

        DISCORD_API_URL = b
                .comment("Базовый адрес HTTP API Discord для моста Discord -> игра.")
                .define("discordApiUrl", "https://discord.com/api/v10");
        // The token defaults to empty, which the comment treats as switching the bridge off.
        DISCORD_BOT_TOKEN = b
                .comment("Токен Discord-бота для моста Discord -> игра. Пусто = мост выключен. НИКОМУ НЕ ПОКАЗЫВАЙ ТОКЕН.")
                .define("discordBotToken", "");
        DISCORD_CHANNEL_ID = b
                .comment("ID канала Discord, из которого читать сообщения (тот же, куда пишет зеркало).")
                .define("discordChannelId", "");
        // The lower bound of 2 seconds enforces the minimum stated in the comment.
        DISCORD_POLL_SECONDS = b.comment("Период опроса канала в секундах (минимум 2).")
                .defineInRange("discordPollSeconds", 3, 2, 60);
        FORMAT_DISCORD = b
                .comment("Формат сообщений из Discord в игре. Плейсхолдеры: {name}, {message}.")
                .define("formatDiscord", "&f[&9Discord&f] &b{name}&8: &f{message}");
        // A list of alternative phrases, each element checked to be a String.
        PING_MOCK_PHRASES = b
                .comment("Фразы, отправляемые в вебхук ВМЕСТО сообщения, если игрок пытается пингануть @everyone/@here.")
                .defineList("pingMockPhrases", Arrays.asList(
                        "Че вы здесь исполняете?",
                        "Ты бредишь что ли?",
                        "Ты че, дурак?",
                        "Вы их че, в киосках заряжаете?",
                        "Ты кто такой, чтобы это делать?",
                        "Вы че, действительно идиоты?",
                        "Как карты в казино могут быть по-другому разложены?"
                ), o -> o instanceof String);
        b.pop();

        b.push("modcheck");
        MOD_CHECK_ENABLED = b
                .comment("Кикать игроков с запрещёнными клиентскими модами (по списку из Forge-хендшейка).")
                .define("modCheckEnabled", true);
        // Entries are mod ids as announced by the client, not jar file names.
        BANNED_CLIENT_MODS = b
                .comment("ID запрещённых модов (mod id, не название файла). Чит-клиенты себя не объявляют — детект ловит только честные Forge-моды.")
                .defineList("bannedClientMods", Arrays.asList(
                        "xaerominimap", "xaeroworldmap", "journeymap", "voxelmap"
                ), o -> o instanceof String);
        b.pop();

        // Built last, so every handle defined above is part of SPEC; a define added after this
        // call would not belong to it.
        SPEC = b.build();
    }

    /**
     * Replaces every '&' with '§', including one meant as a literal ampersand; for example
     * "&c&lRaf" becomes "§c§lRaf".
     */
    public static String color(String s) {
        return s.replace('&', '§');
    }

    /**
     * The regex removes '§' together with the one character after it, so "§c§lRaf" becomes "Raf";
     * a '§' at the very end has no following character and stays, and '&' codes are left alone.
     */
    public static String stripColor(String s) {
        return s.replaceAll("§.", "");
    }

    /** Перечитывает оба конфиг-файла с диска. Возвращает null или текст первой ошибки. */
    public static String reload() {
        // Both files are reloaded even when the first one fails, so one broken file does not stop
        // the other from being read.
        String e1 = reloadFile("talrara-common.toml", SPEC);
        String e2 = reloadFile("talrara-messages.toml", Messages.SPEC);
        // When both fail, only the common file's error is returned; null means both loads
        // succeeded.
        return e1 != null ? e1 : e2;
    }

    /**
     * Returns null on success or "fileName: reason" on any exception, so callers get a message
     * instead of an exception.
     */
    private static String reloadFile(String fileName, ForgeConfigSpec spec) {
        try {
            // The file name is resolved against the loader's config directory.
            Path path = FMLPaths.CONFIGDIR.get().resolve(fileName);
            // sync() makes loading and saving run on the calling thread, preserveInsertionOrder
            // keeps keys in file order, and WritingMode.REPLACE overwrites the whole file when it
            // is saved.
            CommentedFileConfig data =
                    CommentedFileConfig.builder(path)
                            .sync()
                            .preserveInsertionOrder()
                            .writingMode(WritingMode.REPLACE)
                            .build();
            // Reading or parsing errors thrown here go to the catch block before the spec is
            // touched, so a failed load leaves the spec on its previous data.
            data.load();
            // Hands the freshly loaded data to the spec, which the handles then read from.
            spec.setConfig(data);
            return null;
        } catch (Exception e) {
            // Some exceptions carry no message, so the class's simple name is used instead, e.g.
            // "talrara-common.toml: ParsingException".
            return fileName + ": "
                    + (e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
        }
    }
}
