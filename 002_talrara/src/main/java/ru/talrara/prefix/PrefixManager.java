package ru.talrara.prefix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.scoreboard.ScorePlayerTeam;
import net.minecraft.scoreboard.ServerScoreboard;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import ru.talrara.Config;
import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;

/**
 * Per-player prefix injection via vanilla teams.
 *
 * For each clan, we create (or reuse) a scoreboard team named "cw_<clan>" with
 * the prefix set as the team's prefix. Every online member is added to the matching
 * team. Client renders team.prefix in front of the player name in the tab list
 * and above the name in-world.
 *
 * Event handlers run on the server thread, so no synchronisation is needed.
 */
public class PrefixManager {

    private static final String TEAM_PREFIX = "cw_";

    private int tickCounter = 0;

    /** Track last prefix we actually applied to the scoreboard team, so we do not touch it every update. */
    private final Map<String, String> appliedPrefix = new HashMap<>();

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!Config.PREFIX_ENABLED.get()) return;
        // With PREFIX_UPDATE_TICKS of 1 or less, the sync runs on every tick.
        if (++tickCounter < Config.PREFIX_UPDATE_TICKS.get()) return;
        tickCounter = 0;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        ServerScoreboard scoreboard = server.func_241755_D_().func_96441_U();

        ClanManager cm = ClanManager.get(server);
        Set<String> validTeams = new HashSet<>();

        for (Clan clan : cm.getAllClans().values()) {
            String teamName = teamName(clan);
            validTeams.add(teamName);

            ScorePlayerTeam team = scoreboard.func_96508_e(teamName);
            if (team == null) {
                team = scoreboard.func_96527_f(teamName);
            }

            // Apply prefix if changed
            String prefix = Config.color(Config.PREFIX_FORMAT.get())
                    .replace("{clan}", clan.getName());
            // The cache starts empty, so after a restart every team prefix is written once even if
            // it did not change.
            if (!prefix.equals(appliedPrefix.get(teamName))) {
                team.func_207408_a(new StringTextComponent(prefix));
                appliedPrefix.put(teamName, prefix);
            }

            // Membership sync: build what the team should contain, then diff.
            java.util.Set<String> shouldBe = new java.util.HashSet<>();
            for (UUID m : clan.getMembers()) {
                // Offline members are left out here, so the removal pass below takes them off the
                // team.
                ServerPlayerEntity p = server.func_184103_al().func_177451_a(m);
                if (p == null) continue;
                shouldBe.add(p.func_200200_C_().getString());
            }

            // Remove entries that are not online members of this clan.
            for (String name : new java.util.ArrayList<>(team.func_96670_d())) {
                if (!shouldBe.contains(name)) {
                    scoreboard.func_96512_b(name, team);
                }
            }
            // Add missing members of this clan
            for (String name : shouldBe) {
                if (!team.func_96670_d().contains(name)) {
                    scoreboard.func_197901_a(name, team);
                }
            }
        }

        // Clean up teams for clans that no longer exist.
        List<ScorePlayerTeam> stale = new ArrayList<>();
        // Collect first and remove afterwards so the scoreboard's team collection is not changed
        // while it is being iterated. Any team starting with "cw_" that matches no current clan is
        // removed.
        for (ScorePlayerTeam t : scoreboard.func_96525_g()) {
            if (t.func_96661_b().startsWith(TEAM_PREFIX) && !validTeams.contains(t.func_96661_b())) {
                stale.add(t);
            }
        }
        for (ScorePlayerTeam t : stale) {
            scoreboard.func_96511_d(t);
            // Dropping the cache entry makes a team recreated later under this name get its prefix
            // written again.
            appliedPrefix.remove(t.func_96661_b());
        }
    }

    private static String teamName(Clan clan) {
        // Example: "cw_" + "dragonslayersguild" is 21 characters, so it becomes "cw_drag#" followed by
        // eight hex digits of the clan name's hash, keeping long names apart.
        String n = TEAM_PREFIX + clan.getName().toLowerCase();
        // Max vanilla team name length is 16.
        return n.length() > 16 ? n.substring(0, 7) + "#" + String.format("%08x", clan.getName().hashCode()) : n;
    }
}
