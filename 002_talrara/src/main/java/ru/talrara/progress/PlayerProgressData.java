/*
 * Keeps per-player glory, the mob-glory flag, daily activity seconds and award markers keyed by
 * operation id in world saved data, plus in-memory sessions used for AFK checks. Chat, commands,
 * right-clicks, attacks and movement refresh a session's lastActiveAt. A tick handler that runs
 * every 20 ticks credits 60 seconds once per 1200 ticks to each eligible player's bucket for the
 * current Moscow date. isActiveMember sums those buckets against config thresholds, while
 * applyGloryAward and reconcileGloryAward move glory through markers so a repeated operation id
 * changes nothing. Handlers reach state through get(server), so they act on the stored instance
 * whichever object is subscribed.
 */
package ru.talrara.progress;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.GameType;
import net.minecraft.world.storage.WorldSavedData;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import ru.talrara.Config;
import ru.talrara.auth.AuthManager;
import ru.talrara.progression.AppliedRewardMarker;
import ru.talrara.progression.RewardSourceType;

/**
 * Persistent per-player progress: glory, mob-glory setting, daily activity
 * seconds and applied glory awards.
 */
public final class PlayerProgressData extends WorldSavedData {
    /**
     * The same key is passed to the constructor and used by get(), so both must agree for loading
     * to find the saved data.
     */
    private static final String DATA_NAME = "talrara_progress";
    /**
     * Day buckets follow the Moscow calendar date, so they roll over at Moscow midnight whatever
     * the server's own zone is.
     */
    private static final ZoneId MOSCOW = ZoneId.of("Europe/Moscow");
    /**
     * Bounds both the activeSeconds window and pruning: with today D, buckets D-13 through D+1
     * survive.
     */
    private static final int KEEP_DAYS = 14;

    private static final class Progress {
        long glory;
        boolean mobGloryDisabled;
        final Map<Long, Integer> activeSecondsByDay = new HashMap<>();
        final Map<String, AppliedRewardMarker> appliedAwards = new HashMap<>();
    }

    /**
     * Sessions are not saved; they hold the last seen position and rotation so the tick handler
     * can detect movement, plus the last activity time in epoch milliseconds.
     */
    private static final class Session {
        Vector3d position;
        float yaw;
        float pitch;
        long lastActiveAt;

        Session(ServerPlayerEntity player, long now) {
            this.position = player.func_213303_ch();
            this.yaw = player.field_70177_z;
            this.pitch = player.field_70125_A;
            this.lastActiveAt = now;
        }
    }

    private final Map<UUID, Progress> progress = new HashMap<>();
    /**
     * Lost on restart and rebuilt on login or on the first tick that sees the player online.
     */
    private final Map<UUID, Session> sessions = new HashMap<>();
    private int ticks;

    public PlayerProgressData() { super(DATA_NAME); }

    /**
     * Looks up the shared instance under DATA_NAME, with the no-argument constructor as the
     * factory.
     */
    public static PlayerProgressData get(MinecraftServer server) {
        return server.func_241755_D_().func_217481_x()
                .func_215752_a(PlayerProgressData::new, DATA_NAME);
    }

    /**
     * An unknown player reads as zero glory without creating an entry.
     */
    public long getGlory(UUID player) { Progress p = progress.get(player); return p == null ? 0 : p.glory; }

    long addGlory(UUID player, long amount) {
        Progress p = progress.computeIfAbsent(player, id -> new Progress());
        // Negative amounts subtract down to zero at most, and positive ones saturate at
        // Long.MAX_VALUE; see clampNonNegative.
        p.glory = clampNonNegative(p.glory, amount);
        func_76185_a();
        return p.glory;
    }

    public boolean isMobGloryDisabled(UUID player) { Progress p = progress.get(player); return p != null && p.mobGloryDisabled; }
    public boolean setMobGloryDisabled(UUID player, boolean disabled) {
        // The entry is created before the equality check, so even a no-op call leaves an
        // (unsaved-until-next-write) Progress behind.
        Progress p = progress.computeIfAbsent(player, id -> new Progress());
        if (p.mobGloryDisabled == disabled) return false;
        p.mobGloryDisabled = disabled;
        func_76185_a();
        return true;
    }

    /**
     * Applies a glory reward at most once per operation id. Calculating the
     * amount is outside this class; this method only owns persistence and
     * idempotency. A duplicate operation cannot increase balance twice.
     */
    public AppliedRewardMarker applyGloryAward(UUID player, String operationId, long amount,
                                               long now, long retainUntil,
                                               RewardSourceType sourceType, String sourceId,
                                               String periodKey) {
        Progress p = progress.computeIfAbsent(player, id -> new Progress());
        // Expired markers are dropped before the lookup, so an operation id whose marker has
        // expired can be applied again.
        pruneExpiredAwards(p.appliedAwards, now);
        AppliedRewardMarker existing = p.appliedAwards.get(operationId);
        // A duplicate returns the first marker unchanged, which tells callers the award was
        // already applied.
        if (existing != null) return existing;

        long before = p.glory;
        // A negative amount is treated as zero here, while the marker still records the raw
        // amount. For example, amount -5 leaves glory unchanged and stores before equal to after.
        p.glory = clampNonNegative(before, Math.max(0L, amount));
        AppliedRewardMarker marker = new AppliedRewardMarker(operationId, before, p.glory, now,
                retainUntil, sourceType, sourceId, periodKey, amount);
        p.appliedAwards.put(operationId, marker);
        func_76185_a();
        return marker;
    }

    public AppliedRewardMarker findGloryAward(UUID player, String operationId) {
        Progress p = progress.get(player);
        return p == null ? null : p.appliedAwards.get(operationId);
    }

    /** Records an award marker that is not yet known here, raising glory to at least its balance. */
    public void reconcileGloryAward(UUID player, AppliedRewardMarker marker) {
        Progress p = progress.computeIfAbsent(player, id -> new Progress());
        boolean changed = false;
        if (!p.appliedAwards.containsKey(marker.operationId)) {
            // Never lower glory if another committed award already advanced it.
            p.glory = Math.max(p.glory, marker.balance);
            p.appliedAwards.put(marker.operationId, marker);
            changed = true;
        }
        if (changed) func_76185_a();
    }

    public int activeSeconds(UUID player, int days) {
        Progress p = progress.get(player);
        if (p == null) return 0;
        long today = today();
        // The window is clamped to 1..KEEP_DAYS days ending today. For days=7 and today D, first
        // is D-6 (seven buckets), and days=0 counts only today.
        long first = today - Math.max(1, Math.min(KEEP_DAYS, days)) + 1;
        long total = 0;
        for (Map.Entry<Long, Integer> e : p.activeSecondsByDay.entrySet()) {
            // The D+1 bucket that pruning tolerates is excluded, and negative stored values count
            // as zero.
            if (e.getKey() >= first && e.getKey() <= today) total += Math.max(0, e.getValue());
        }
        // Summed as a long, then capped so a large total cannot wrap when cast to int.
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    public boolean isActiveMember(UUID player) {
        return activeSeconds(player, Config.RAID_ACTIVE_DAYS.get()) >= Config.RAID_ACTIVE_MINUTES.get() * 60;
    }

    public boolean isEligibleNow(ServerPlayerEntity player) {
        // Differs from isGameplayRewardEligibleNow only by the func_211513_k(2) check.
        if (player == null || player.func_211513_k(2) || !AuthManager.isAuthenticated(player)) return false;
        if (player.field_71134_c.func_73081_b() == GameType.SPECTATOR) return false;
        Session session = sessions.get(player.func_110124_au());
        long afkMillis = Config.RAID_AFK_MINUTES.get() * 60_000L;
        // A player with no session is never eligible. With an AFK setting of 5, the allowed idle
        // span is 300000 ms.
        return session != null && System.currentTimeMillis() - session.lastActiveAt <= afkMillis;
    }

    /**
     * Same AFK check as {@link #isEligibleNow}, but operators are not excluded.
     */
    public boolean isGameplayRewardEligibleNow(ServerPlayerEntity player) {
        if (player == null || !AuthManager.isAuthenticated(player)) return false;
        if (player.field_71134_c.func_73081_b() == GameType.SPECTATOR) return false;
        Session session = sessions.get(player.func_110124_au());
        long afkMillis = Config.RAID_AFK_MINUTES.get() * 60_000L;
        return session != null && System.currentTimeMillis() - session.lastActiveAt <= afkMillis;
    }

    public void markActive(ServerPlayerEntity player) {
        if (player == null) return;
        long now = System.currentTimeMillis();
        Session s = sessions.get(player.func_110124_au());
        // An existing session only gets its timestamp updated, leaving the position snapshot for
        // the tick handler to compare.
        if (s == null) sessions.put(player.func_110124_au(), new Session(player, now));
        else s.lastActiveAt = now;
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getPlayer() instanceof ServerPlayerEntity) {
            ServerPlayerEntity sp = (ServerPlayerEntity) e.getPlayer();
            MinecraftServer server = sp.func_184102_h();
            // Login replaces any old session, so the player starts as active.
            if (server != null) get(server).sessions.put(sp.func_110124_au(), new Session(sp, System.currentTimeMillis()));
        }
    }
    @SubscribeEvent public void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // After logout both eligibility checks return false until a new session is created.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer(); if (server != null) get(server).sessions.remove(e.getPlayer().func_110124_au());
    }
    @SubscribeEvent(receiveCanceled = true) public void onChat(ServerChatEvent e) {
        // Cancelled chat still counts as activity. markActive is handed to the server's executor,
        // so the session map changes there.
        MinecraftServer server = e.getPlayer().func_184102_h(); if (server != null) server.execute(() -> get(server).markActive(e.getPlayer()));
    }
    @SubscribeEvent public void onCommand(CommandEvent e) {
        // Only commands whose source entity is a player count; other command sources are ignored.
        Entity source = e.getParseResults().getContext().getSource().func_197022_f();
        if (source instanceof ServerPlayerEntity) {
            ServerPlayerEntity p = (ServerPlayerEntity) source; MinecraftServer server = p.func_184102_h();
            if (server != null) get(server).markActive(p);
        }
    }
    @SubscribeEvent public void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        if (e.getPlayer() instanceof ServerPlayerEntity) {
            ServerPlayerEntity p = (ServerPlayerEntity) e.getPlayer(); MinecraftServer server = p.func_184102_h();
            if (server != null) get(server).markActive(p);
        }
    }
    @SubscribeEvent public void onRightClickItem(PlayerInteractEvent.RightClickItem e) {
        if (e.getPlayer() instanceof ServerPlayerEntity) {
            ServerPlayerEntity p = (ServerPlayerEntity) e.getPlayer(); MinecraftServer server = p.func_184102_h();
            if (server != null) get(server).markActive(p);
        }
    }
    @SubscribeEvent public void onAttack(LivingAttackEvent e) {
        Entity src = e.getSource().func_76346_g();
        // Activity is credited only when the damage source's entity is a player.
        if (src instanceof ServerPlayerEntity) {
            ServerPlayerEntity p = (ServerPlayerEntity) src; MinecraftServer server = p.func_184102_h();
            if (server != null) get(server).markActive(p);
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // The instance's own counter lets the body run once every 20 ticks.
        if (event.phase != TickEvent.Phase.END || ++ticks < 20) return;
        ticks = 0;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer(); if (server == null) return;
        PlayerProgressData data = get(server); long now = System.currentTimeMillis();
        // Activity minutes are credited once every 1200 ticks.
        boolean creditMinute = server.func_71259_af() % 1200 < 20; boolean changed = false;
        for (ServerPlayerEntity player : server.func_184103_al().func_181057_v()) {
            // A player without a session is given one stamped now, so they count as active on this
            // pass.
            Session session = data.sessions.computeIfAbsent(player.func_110124_au(), id -> new Session(player, now));
            Vector3d position = player.func_213303_ch();
            // Any movement or camera rotation counts as activity.
            if (position.func_72436_e(session.position) > 0.01
                    || Math.abs(player.field_70177_z - session.yaw) > 1.0F
                    || Math.abs(player.field_70125_A - session.pitch) > 1.0F) {
                session.position = position;
                session.yaw = player.field_70177_z;
                session.pitch = player.field_70125_A;
                session.lastActiveAt = now;
            }
            if (creditMinute && data.isEligibleNow(player)) {
                Progress p = data.progress.computeIfAbsent(player.func_110124_au(), id -> new Progress());
                long day = today();
                // A day's bucket is capped at 86400 seconds, and a stored negative value restarts
                // from zero.
                p.activeSecondsByDay.merge(day, 60, (left, right) -> Math.min(86400, Math.max(0, left) + right));
                prune(p, day);
                changed = true;
            }
        }
        if (changed) data.func_76185_a();
    }
    private static long today() { return LocalDate.now(MOSCOW).toEpochDay(); }
    private static void prune(Progress p, long today) {
        Iterator<Long> it = p.activeSecondsByDay.keySet().iterator();
        // Keeps today-13 through today+1. Everything else is removed, including buckets far in the
        // future.
        while (it.hasNext()) { long d = it.next(); if (d < today - KEEP_DAYS + 1 || d > today + 1) it.remove(); }
    }
    private static long clampNonNegative(long current, long delta) {
        // With current = Long.MAX_VALUE - 10 and delta 50, only 10 is added, giving
        // Long.MAX_VALUE.
        if (delta >= 0) return current + Math.min(delta, Long.MAX_VALUE - current);
        // With current 30 and delta -50, the delta is limited to -30, giving 0.
        return Math.max(0L, current + Math.max(delta, -current));
    }
    private static void pruneExpiredAwards(Map<String, AppliedRewardMarker> awards, long now) {
        Iterator<AppliedRewardMarker> it = awards.values().iterator();
        while (it.hasNext()) {
            AppliedRewardMarker marker = it.next();
            // A retainUntil of Long.MAX_VALUE marks a marker that never expires.
            if (marker.retainUntil != Long.MAX_VALUE && marker.retainUntil <= now) it.remove();
        }
    }

    @Override public void func_76184_a(CompoundNBT root) {
        // Replaces all in-memory progress. Entries without an id are skipped, negative glory
        // becomes 0, and out-of-window days are dropped with seconds clamped to 0..86400.
        progress.clear(); ListNBT players = root.func_150295_c("players", 10); long today = today();
        for (int i = 0; i < players.size(); i++) {
            CompoundNBT pt = players.func_150305_b(i); if (!pt.func_186855_b("id")) continue;
            Progress p = new Progress(); p.glory = Math.max(0, pt.func_74763_f("glory")); p.mobGloryDisabled = pt.func_74767_n("mobGloryDisabled");
            ListNBT arr = pt.func_150295_c("activity", 10);
            for (int j = 0; j < arr.size(); j++) { CompoundNBT d = arr.func_150305_b(j); long day = d.func_74763_f("day");
                if (day >= today - KEEP_DAYS + 1 && day <= today + 1) p.activeSecondsByDay.put(day, Math.max(0, Math.min(86400, d.func_74762_e("seconds")))); }
            ListNBT applied = pt.func_150295_c("appliedAwards", 10); long now = System.currentTimeMillis();
            for (int j = 0; j < applied.size(); j++) {
                AppliedRewardMarker marker = AppliedRewardMarker.read(applied.func_150305_b(j));
                // Expired or unreadable markers are discarded, and for a repeated operation id the
                // first marker read wins.
                if (marker != null && (marker.retainUntil == Long.MAX_VALUE || marker.retainUntil > now)) {
                    p.appliedAwards.putIfAbsent(marker.operationId, marker);
                }
            }
            progress.put(pt.func_186857_a("id"), p);
        }
    }
    /**
     * Writing prunes old days and expired markers in memory too, and sessions are never written.
     */
    @Override public CompoundNBT func_189551_b(CompoundNBT root) {
        ListNBT players = new ListNBT(); long today = today();
        for (Map.Entry<UUID, Progress> entry : progress.entrySet()) {
            Progress p = entry.getValue(); prune(p, today);
            pruneExpiredAwards(p.appliedAwards, System.currentTimeMillis());
            CompoundNBT pt = new CompoundNBT(); pt.func_186854_a("id", entry.getKey()); pt.func_74772_a("glory", p.glory); pt.func_74757_a("mobGloryDisabled", p.mobGloryDisabled);
            ListNBT arr = new ListNBT(); for (Map.Entry<Long, Integer> d : p.activeSecondsByDay.entrySet()) { CompoundNBT c = new CompoundNBT(); c.func_74772_a("day", d.getKey()); c.func_74768_a("seconds", d.getValue()); arr.add(c); }
            pt.func_218657_a("activity", arr);
            ListNBT applied = new ListNBT(); for (AppliedRewardMarker marker : p.appliedAwards.values()) applied.add(marker.write());
            pt.func_218657_a("appliedAwards", applied);
            players.add(pt);
        }
        root.func_218657_a("players", players); return root;
    }
}
