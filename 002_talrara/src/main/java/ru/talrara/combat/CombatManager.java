/*
 * Tags players for PvP combat on the server and blocks configured commands while a tag is active.
 * When one player hurts another, both get a wall-clock expiry built from
 * Config.PVP_COMBAT_SECONDS, and AuthNetwork.sendCombat is told the duration for each. onCommand
 * cancels matching player commands while time remains and reports the rounded-up seconds. On death
 * the tag is cleared and 0 is sent; logout only drops the map entry. Expired entries are removed
 * lazily when they are checked.
 */
package ru.talrara.combat;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.command.CommandSource;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.talrara.Config;
import ru.talrara.Messages;
import ru.talrara.auth.AuthNetwork;

public final class CombatManager {
    private final Map<UUID, Long> combatUntil = new HashMap<>();
    /**
     * Runs at LOWEST priority, after other hurt listeners. Hurts from non-player sources and
     * self-inflicted hurts are ignored.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onPlayerHurt(LivingHurtEvent event) {
        if(!(event.getEntityLiving() instanceof ServerPlayerEntity)) return;
        Entity source = event.getSource().func_76346_g();
        if(!(source instanceof ServerPlayerEntity) || source == event.getEntityLiving()) return;
        // Converts seconds to milliseconds, e.g. 15 becomes 15000. A new tag replaces any earlier
        // expiry rather than extending it.
        long duration = ((Integer) Config.PVP_COMBAT_SECONDS.get()).intValue() * 1000L;
        tag((ServerPlayerEntity) source, duration);
        tag((ServerPlayerEntity) event.getEntityLiving(), duration);
    }
    @SubscribeEvent public void onCommand(CommandEvent event) {
        Entity entity = ((CommandSource) event.getParseResults().getContext().getSource()).func_197022_f();
        // Only commands issued by a player entity are checked.
        if(!(entity instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) entity;
        long remaining = remainingMillis(player.func_110124_au());
        if(remaining <= 0) return;
        String command = event.getParseResults().getReader().getString();
        if(!isBlocked(command)) return;
        event.setCanceled(true);
        // Rounds up, so 1500 ms shows as 2 seconds and 1 ms shows as 1.
        long seconds = (remaining + 999) / 1000;
        player.func_146105_b(Messages.comp("pvp_command_blocked", "seconds",
                String.valueOf(seconds)), true);
    }
    @SubscribeEvent public void onDeath(LivingDeathEvent event) {
        if(event.getEntityLiving() instanceof ServerPlayerEntity)
            clear((ServerPlayerEntity) event.getEntityLiving());
    }
    @SubscribeEvent public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // No packet is sent on logout; the entry is simply dropped.
        combatUntil.remove(event.getPlayer().func_110124_au());
    }
    private void tag(ServerPlayerEntity player, long duration) {
        // Uses wall-clock milliseconds rather than game ticks.
        combatUntil.put(player.func_110124_au(), System.currentTimeMillis() + duration);
        AuthNetwork.sendCombat(player, duration);
    }
    private void clear(ServerPlayerEntity player) {
        combatUntil.remove(player.func_110124_au());
        AuthNetwork.sendCombat(player, 0L);
    }
    /**
     * Returns 0 for untagged players and removes an entry once it has expired.
     */
    private long remainingMillis(UUID playerId) {
        Long end = combatUntil.get(playerId);
        if(end == null) return 0;
        long remaining = end - System.currentTimeMillis();
        if(remaining <= 0) combatUntil.remove(playerId);
        return Math.max(remaining, 0L);
    }
    private static boolean isBlocked(String raw) {
        // The typed command and every configured entry are trimmed, lower-cased in Locale.ROOT and
        // stripped of a leading slash, so "/Spawn home" matches "spawn" while "spawnpoint" does
        // not. Empty configured entries never match.
        String command = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        if(command.startsWith("/")) command = command.substring(1).trim();
        for(String configured : (List<String>) (List) Config.PVP_BLOCKED_COMMANDS.get()) {
            String blocked = configured == null ? "" : configured.trim().toLowerCase(Locale.ROOT);
            if(blocked.startsWith("/")) blocked = blocked.substring(1).trim();
            // Match the command itself or the command followed by arguments
            if(!blocked.isEmpty() && (command.equals(blocked) || command.startsWith(blocked + " ")))
                return true;
        }
        return false;
    }
}
