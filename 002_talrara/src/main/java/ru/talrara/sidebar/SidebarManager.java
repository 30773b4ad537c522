/*
 * Shows each player a private sidebar by sending objective and score packets straight to their
 * connection, without registering anything on the server scoreboard. Boards are created at login,
 * or lazily on a throttled server tick, and are kept in a UUID-keyed map until logout. Each
 * refresh rebuilds the row texts from config templates and from clan, raid, stats, daily quest and
 * clan quest data. It then sends removals only for rows that vanished, plus a score update for
 * every current row.
 */
package ru.talrara.sidebar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.play.server.SDisplayObjectivePacket;
import net.minecraft.network.play.server.SScoreboardObjectivePacket;
import net.minecraft.network.play.server.SUpdateScorePacket;
import net.minecraft.scoreboard.ScoreCriteria;
import net.minecraft.scoreboard.ScoreObjective;
import net.minecraft.scoreboard.Scoreboard;
import net.minecraft.scoreboard.ServerScoreboard;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import ru.talrara.Config;
import ru.talrara.clanquest.ClanQuestCatalog;
import ru.talrara.clanquest.ClanQuestData;
import ru.talrara.daily.DailyQuestCatalog;
import ru.talrara.daily.DailyQuestData;
import ru.talrara.daily.DailyQuestService;
import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;
import ru.talrara.raid.RaidManager;
import ru.talrara.stats.StatsManager;

/**
 * Sends one private sidebar objective per player via packets, without touching the server scoreboard.
 */
public class SidebarManager {

    private static final String OBJECTIVE_NAME = "talrara_sb";
    private static final int    SIDEBAR_SLOT   = 1;
    /**
     * This is the hard row cap. buildLines reserves part of it for the separator, daily quest and
     * clan quest rows that are added after the templates.
     */
    private static final int    MAX_LINES      = 15;

    /**
     * Holds the packet-only objective and the exact row strings last sent, which updateBoard
     * compares against to decide what to remove.
     */
    private static class PlayerBoard {
        ScoreObjective objective;
        List<String>   lastLines = new ArrayList<>();
    }

    private final Map<UUID, PlayerBoard> boards = new HashMap<>();
    /**
     * One counter is shared by all players, so every board is rebuilt on the same tick.
     */
    private int tickCounter = 0;

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity)) return;
        MinecraftServer server = event.getPlayer().func_184102_h();
        // The login and tick handlers both stop unless the server exists and func_71262_S returns
        // true.
        if (server == null || !server.func_71262_S()) return;
        if (!Config.SIDEBAR_ENABLED.get()) return;
        createBoard((ServerPlayerEntity) event.getPlayer());
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only local state is dropped and no packet is sent. A later login builds a fresh board
        // and sends the objective again.
        boards.remove(event.getPlayer().func_110124_au());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!Config.SIDEBAR_ENABLED.get()) return;
        // With SIDEBAR_UPDATE_TICKS at 20, the counter reaches 20 on the twentieth END tick, then
        // resets and refreshes. A value of 1 or less refreshes on every tick.
        if (++tickCounter < Config.SIDEBAR_UPDATE_TICKS.get()) return;
        tickCounter = 0;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || !server.func_71262_S()) return;

        for (ServerPlayerEntity player : server.func_184103_al().func_181057_v()) {
            PlayerBoard pb = boards.get(player.func_110124_au());
            // Players who logged in while SIDEBAR_ENABLED was off have no board yet and get one
            // here before their first update.
            if (pb == null) {
                createBoard(player);
                pb = boards.get(player.func_110124_au());
            }
            updateBoard(server, player, pb);
        }
    }

    private void createBoard(ServerPlayerEntity player) {
        PlayerBoard pb = new PlayerBoard();
        // The objective sits on a new, unused Scoreboard, so it exists only in this player's
        // packets. Its title is read from config once, at creation.
        pb.objective = new ScoreObjective(
            new Scoreboard(), OBJECTIVE_NAME, ScoreCriteria.field_96641_b,
            new StringTextComponent(Config.color(Config.SIDEBAR_TITLE.get())),
            ScoreCriteria.RenderType.INTEGER
        );
        boards.put(player.func_110124_au(), pb);

        // Create this objective only for this player, then show it only to the same player.
        player.field_71135_a.func_147359_a(new SScoreboardObjectivePacket(pb.objective, 0));
        player.field_71135_a.func_147359_a(new SDisplayObjectivePacket(SIDEBAR_SLOT, pb.objective));
    }

    private void updateBoard(MinecraftServer server, ServerPlayerEntity player, PlayerBoard pb) {
        List<String> lines = buildLines(server, player);
        if (lines.equals(pb.lastLines)) return;   // no changes — skip

        // Remove old line entries that are no longer present
        Set<String> newSet = new HashSet<>(lines);
        // Row texts are the score entry names, so a row whose text changed needs its old entry
        // removed explicitly.
        for (String old : pb.lastLines) {
            if (!newSet.contains(old))
                player.field_71135_a.func_147359_a(
                    new SUpdateScorePacket(ServerScoreboard.Action.REMOVE, OBJECTIVE_NAME, old, 0));
        }

        // Add / update all lines. Top rows receive larger scores so they are shown first.
        int scoreValue = lines.size();
        // Scores count down from the row count, so three rows get 3, 2 and 1. Unchanged rows are
        // sent again because their score may have shifted.
        for (String line : lines) {
            player.field_71135_a.func_147359_a(
                new SUpdateScorePacket(ServerScoreboard.Action.CHANGE, OBJECTIVE_NAME, line, scoreValue--));
        }

        // The first update after createBoard compares against the initial empty list, so nothing
        // is removed and every row is added.
        pb.lastLines = lines;
    }

    private List<String> buildLines(MinecraftServer server, ServerPlayerEntity player) {
        ClanManager    cm    = ClanManager.get(server);
        Clan           clan  = cm.getClanOf(player.func_110124_au());
        StatsManager.Stats stats = StatsManager.get(server).getStats(player.func_110124_au());

        // Pre-compute replacement values
        String clanName   = clan != null ? clan.getName() : Config.color(Config.SIDEBAR_NO_CLAN.get());
        String clanOnline = clan != null
            ? RaidManager.countOnline(server, clan) + "/" + clan.getMembers().size() : "-";
        String raidLine   = "";
        if (clan != null) {
            RaidManager.Raid raid = RaidManager.getRaidOn(clan);
            if (raid != null) {
                // The time is found by integer division, then clamped. For example, 95,000 ms left
                // gives 95 s, shown as 1:35, and an expired raid shows 0:00.
                long secLeft = Math.max(0, (raid.endTimeMs - System.currentTimeMillis()) / 1000);
                Clan atk = cm.getClan(raid.attacker);
                String atkName = atk != null ? atk.getName() : raid.attacker;
                raidLine = Config.color(Config.SIDEBAR_RAID_FORMAT.get())
                    .replace("{attacker}", atkName)
                    .replace("{time}", String.format("%d:%02d", secLeft / 60, secLeft % 60));
            }
        }

        List<String> result = new ArrayList<>();
        Set<String> used = new HashSet<>();
        ClanQuestData.ActiveQuest activeClanQuest = clan == null ? null
            : ClanQuestData.get(server).state(server, clan, System.currentTimeMillis()).active();
        // Templates may fill 11 rows, or 8 while a clan quest is active. If there are many daily
        // rows, addUnique's 15-row cap drops the trailing rows, clan quest rows first.
        int baseLimit = MAX_LINES - 4 - (activeClanQuest == null ? 0 : 3);
        for (String tmpl : Config.SIDEBAR_LINES.get()) {
            if (result.size() >= baseLimit) break;
            String line = Config.color(tmpl)
                .replace("{name}",        player.func_200200_C_().getString())
                .replace("{clan}",        clanName)
                .replace("{kills}",       String.valueOf(stats.kills))
                .replace("{deaths}",      String.valueOf(stats.deaths))
                .replace("{clan_online}", clanOnline)
                .replace("{online}",      String.valueOf(server.func_71233_x()))
                .replace("{raid}",        raidLine);
            // The raw template is tested, so any template containing {raid} is skipped entirely
            // while the clan has no raid.
            if (tmpl.contains("{raid}") && raidLine.isEmpty()) continue;
            // Keep sidebar score entries unique and within safe scoreboard text length.
            if (line.length() > 40) line = line.substring(0, 40);
            // Equal strings would share one score entry, so §r is appended until the text is
            // unique. Past 40 characters the first two are cut, so a 40-character duplicate
            // becomes its last 38 characters plus §r.
            while (used.contains(line)) {
                line += "§r";
                if (line.length() > 40) line = line.substring(2);
            }
            used.add(line);
            result.add(line);
        }

        addUnique(result, used, "§8§m--------------------");
        // Entries whose id DailyQuestCatalog does not know are skipped. Completed entries get a
        // green check and the completed text; the rest show progress over the goal.
        for (DailyQuestData.Entry entry : DailyQuestService.entries(player)) {
            DailyQuestCatalog.Definition q = DailyQuestCatalog.get(entry.questId);
            if (q == null) continue;
            String mark = entry.completed() ? "§a✓ " : "§6— ";
            String text = mark + "§f" + q.sidebarTitle + " " + (entry.completed()
                ? "§aготово" : "§7" + entry.progress() + "/" + q.goal);
            addUnique(result, used, text);
        }

        if (activeClanQuest != null) {
            ClanQuestCatalog.Definition d = ClanQuestCatalog.find(activeClanQuest.questId());
            // When the catalog has no definition, the title falls back to the raw quest id.
            String title = d == null ? activeClanQuest.questId() : d.title;
            addUnique(result, used, "§8§m--------------------");
            addUnique(result, used, "§6Заказ: §f" + compact(title, 25));
            addUnique(result, used, "§7Прогресс: §f"
                + activeClanQuest.totalDelivered() + "/" + activeClanQuest.totalRequired());
        }
        return result;
    }

    /**
     * Values of up to maxLength characters are returned unchanged. Longer ones keep maxLength-1
     * characters plus an ellipsis, so 30 characters with a limit of 25 become 24 plus "…". Null
     * gives an empty string.
     */
    private static String compact(String value, int maxLength) {
        if (value == null) return "";
        if (value.length() <= maxLength) return value;
        return value.substring(0, Math.max(1, maxLength - 1)) + "…";
    }

    /**
     * Uses the same 40-character cut and §r suffixing as the template loop, but is bounded by
     * MAX_LINES, so once 15 rows exist any further text is dropped.
     */
    private static void addUnique(List<String> result, Set<String> used, String text) {
        if (result.size() >= MAX_LINES) return;
        if (text.length() > 40) text = text.substring(0, 40);
        while (used.contains(text)) {
            text += "§r";
            if (text.length() > 40) text = text.substring(2);
        }
        used.add(text);
        result.add(text);
    }
}
