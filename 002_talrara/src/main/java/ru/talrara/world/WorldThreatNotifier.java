/*
 * Tracks the last threat zone of each server player by UUID and, when a periodic check finds a
 * different zone, sends a title, a subtitle and the horn packet. The first check after login only
 * records the zone, since there is no previous one to compare with. Logout removes the entry.
 */
package ru.talrara.world;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.play.server.STitlePacket;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.talrara.Config;

/** Shows a title only when a player crosses into a different threat zone. */
public final class WorldThreatNotifier {
    /**
     * One zone per online player, filled by onPlayerTick and cleared by onLogout.
     */
    private final Map<UUID, WorldThreatZone> playerZones = new HashMap<>();

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acts only in the END phase and on ServerPlayerEntity instances where field_72995_K is
        // not set.
        if (event.phase != TickEvent.Phase.END || event.player.field_70170_p.field_72995_K
                || !(event.player instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.player;
        // The interval is never below 5. Players are spread across ticks by their func_145782_y:
        // with a step of 20 and func_145782_y of 47, the check runs when field_70173_aa % 20
        // equals 7.
        int step = Math.max(5, Config.WORLD_THREAT_ZONE_CHECK_TICKS.get());
        if (player.field_70173_aa % step != Math.floorMod(player.func_145782_y(), step)) return;
        // In other dimensions the stored zone is left as it is, so on return the player's zone is
        // compared with the one from before leaving.
        if (!World.field_234918_g_.equals(player.func_71121_q().func_234923_W_())) return;
        // Uses raw coordinates and the configured centre without the block-centre offset used for
        // mobs.
        double distance = WorldThreatRules.squareDistance(
                player.func_226277_ct_(), player.func_226281_cx_(),
                Config.WORLD_THREAT_CENTER_X.get(), Config.WORLD_THREAT_CENTER_Z.get());
        WorldThreatZone previous = playerZones.get(player.func_110124_au());
        WorldThreatZone current = WorldThreatRules.zoneWithHysteresis(distance,
                Config.WORLD_THREAT_STARTER_RADIUS.get(), Config.WORLD_THREAT_DANGEROUS_RADIUS.get(),
                previous);
        playerZones.put(player.func_110124_au(), current);
        // Announces only an actual change.
        if (previous != null && previous != current) announce(player, current);
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        playerZones.remove(event.getPlayer().func_110124_au());
    }

    private static void announce(ServerPlayerEntity player, WorldThreatZone zone) {
        // The timing packet (10, 55, 20) is sent first, so the subtitle and title that follow use
        // it.
        player.field_71135_a.func_147359_a(new STitlePacket(10, 55, 20));
        player.field_71135_a.func_147359_a(new STitlePacket(STitlePacket.Type.SUBTITLE,
                new StringTextComponent(zone.subtitle).func_240699_a_(TextFormatting.GRAY)));
        player.field_71135_a.func_147359_a(new STitlePacket(STitlePacket.Type.TITLE,
                new StringTextComponent(zone.title).func_240701_a_(zone.color, TextFormatting.BOLD)));
        WorldThreatNetwork.playFollowingHorn(player);
    }
}
