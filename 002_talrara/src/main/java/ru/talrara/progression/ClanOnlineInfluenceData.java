/*
 * Saved data on the overworld that turns clans' shared online time into Influence awards. A server
 * tick handler runs creditMinute once per 1200 ticks. creditMinute counts eligible online members
 * per clan, retries any pending award, and adds a minute to each qualifying clan until 60 minutes
 * make an award pending. settle sends that award to ClanProgressionService under an operation ID
 * built from the clan and a sequence number, and clears the pending state only when the result is
 * not rejected. Per-clan state lives in a map that is written to NBT, with days counted in Moscow
 * time.
 */
package ru.talrara.progression;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;
import ru.talrara.progress.PlayerProgressData;

public final class ClanOnlineInfluenceData extends WorldSavedData {
    private static final String DATA_NAME = "talrara_online_influence";
    private static final ZoneId MOSCOW = ZoneId.of("Europe/Moscow");

    /**
     * Per-clan progress: day is the Moscow epoch day that awardsToday belongs to, minutes runs
     * from 0 to 60, sequence is the number of the last settled award, and the pending fields hold
     * an award that was created but not yet accepted.
     */
    private static final class State {
        long day;
        int minutes;
        int awardsToday;
        long sequence;
        boolean pending;
        long pendingDay;
        long pendingSequence;
    }

    private final Map<UUID, State> states = new HashMap<>();
    /**
     * The tick counter is not saved, so a restart begins the minute again; it belongs to whichever
     * instance receives the event, while creditMinute runs on the instance fetched through get.
     */
    private int ticks;

    public ClanOnlineInfluenceData() { super(DATA_NAME); }

    public static ClanOnlineInfluenceData get(MinecraftServer server) {
        ServerWorld overworld = server.func_241755_D_();
        return overworld.func_217481_x().func_215752_a(ClanOnlineInfluenceData::new, DATA_NAME);
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per minute (1200 ticks).
        if (event.phase != TickEvent.Phase.END || ++ticks < 1200) {
            return;
        }
        ticks = 0;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // No credit happens while no server is running.
        if (server != null) get(server).creditMinute(server);
    }

    private void creditMinute(MinecraftServer server) {
        ClanManager clans = ClanManager.get(server);
        PlayerProgressData progress = PlayerProgressData.get(server);
        Map<UUID, Integer> activeByClan = new HashMap<>();
        // Only players who pass the progress eligibility check are counted, and players without a
        // clan are ignored.
        for (ServerPlayerEntity player : server.func_184103_al().func_181057_v()) {
            if (!progress.isEligibleNow(player)) continue;
            Clan clan = clans.getClanOf(player.func_110124_au());
            if (clan != null) activeByClan.merge(clan.getClanId(), 1, Integer::sum);
        }
        // Pending awards are retried every minute before new minutes are added, even for clans
        // with no one online; a clan that no longer exists stays pending, because settle returns
        // early for it.
        for (Map.Entry<UUID, State> entry : states.entrySet()) {
            if (entry.getValue().pending) settle(server, clans.getClan(entry.getKey()), entry.getValue());
        }
        // The day rolls over at midnight Moscow time, which resets awardsToday but keeps the
        // accumulated minutes.
        long today = LocalDate.now(MOSCOW).toEpochDay();
        for (Map.Entry<UUID, Integer> entry : activeByClan.entrySet()) {
            Clan clan = clans.getClan(entry.getKey());
            // A one-member clan needs that member online; a larger clan needs at least two active
            // members, so 2 of 5 qualifies while 1 of 5 does not.
            if (clan == null || !ClanOnlineInfluenceRules.qualifies(clan.getMembers().size(), entry.getValue())) continue;
            State state = states.computeIfAbsent(clan.getClanId(), ignored -> new State());
            if (state.day != today) {
                state.day = today;
                state.awardsToday = 0;
            }
            // No minutes accrue while an award is pending or after 8 awards today, so online time
            // above the cap is not stored.
            if (state.pending || state.awardsToday >= ClanOnlineInfluenceRules.DAILY_AWARD_CAP) continue;
            state.minutes = Math.min(ClanOnlineInfluenceRules.MINUTES_PER_AWARD, state.minutes + 1);
            // Reaching 60 minutes reserves sequence+1, so a new clan's first award uses operation
            // "online:<clanId>:1"; if it is not settled now, the next attempt reuses the same ID.
            if (state.minutes >= ClanOnlineInfluenceRules.MINUTES_PER_AWARD) {
                state.pending = true;
                state.pendingDay = today;
                state.pendingSequence = state.sequence + 1L;
            }
            func_76185_a();
            if (state.pending) settle(server, clan, state);
        }
    }

    private void settle(MinecraftServer server, Clan clan, State state) {
        if (clan == null) return;
        // The operation ID depends only on the clan and the reserved sequence, and the period key
        // is the day the award was reserved, so a retry on a later day still sends the same
        // request.
        String operation = "online:" + clan.getClanId() + ":" + state.pendingSequence;
        AwardResult result = ClanProgressionService.awardInfluence(server, new InfluenceAward(operation,
            clan.getClanId(), RewardSourceType.SYSTEM, "active_clan_hour", Long.toString(state.pendingDay),
            ClanOnlineInfluenceRules.INFLUENCE_PER_AWARD, RewardPeriod.DAILY));
        // A rejected award keeps the state pending for the next minute's retry; applied and
        // duplicate results both complete it.
        if (result.getStatus() == AwardResult.Status.REJECTED) return;
        state.minutes = Math.max(0, state.minutes - ClanOnlineInfluenceRules.MINUTES_PER_AWARD);
        state.sequence = Math.max(state.sequence, state.pendingSequence);
        // The award counts toward today's cap only when it was reserved on the current day, so a
        // retry settled after rollover does not use up the new day's cap.
        if (state.day == state.pendingDay) state.awardsToday++;
        state.pending = false;
        state.pendingDay = 0L;
        state.pendingSequence = 0L;
        func_76185_a();
        // Members are told only about an applied award, on the action bar, so a duplicate settles
        // silently.
        if (!result.isApplied()) return;
        ITextComponent message = new StringTextComponent("Совместная активность клана: +" + ClanOnlineInfluenceRules.INFLUENCE_PER_AWARD + " Влияние").func_240699_a_(TextFormatting.GOLD);
        for (ServerPlayerEntity player : server.func_184103_al().func_181057_v()) {
            if (clan.isMember(player.func_110124_au())) player.func_146105_b(message, true);
        }
    }

    @Override
    public void func_76184_a(CompoundNBT nbt) {
        // Entries without a UUID id are skipped, and minutes and awardsToday are clamped to 0..60
        // and 0..8, so stored values outside the rules are pulled back into range.
        states.clear();
        ListNBT entries = nbt.func_150295_c("clans", 10);
        for (int index = 0; index < entries.size(); index++) {
            CompoundNBT tag = entries.func_150305_b(index);
            if (!tag.func_186855_b("id")) continue;
            State state = new State();
            state.day = tag.func_74763_f("day");
            state.minutes = Math.max(0, Math.min(ClanOnlineInfluenceRules.MINUTES_PER_AWARD, tag.func_74762_e("minutes")));
            state.awardsToday = Math.max(0, Math.min(ClanOnlineInfluenceRules.DAILY_AWARD_CAP, tag.func_74762_e("awardsToday")));
            state.sequence = Math.max(0L, tag.func_74763_f("sequence"));
            state.pending = tag.func_74767_n("pending");
            state.pendingDay = tag.func_74763_f("pendingDay");
            state.pendingSequence = Math.max(0L, tag.func_74763_f("pendingSequence"));
            // A pending award whose sequence was already settled is stale.
            if (state.pending && state.pendingSequence <= state.sequence) state.pending = false;
            states.put(tag.func_186857_a("id"), state);
        }
    }

    @Override
    public CompoundNBT func_189551_b(CompoundNBT nbt) {
        // Every clan entry is written with the keys read expects; nothing is pruned, so clans that
        // stopped qualifying keep their entries.
        ListNBT entries = new ListNBT();
        for (Map.Entry<UUID, State> entry : states.entrySet()) {
            State state = entry.getValue();
            CompoundNBT tag = new CompoundNBT();
            tag.func_186854_a("id", entry.getKey());
            tag.func_74772_a("day", state.day);
            tag.func_74768_a("minutes", state.minutes);
            tag.func_74768_a("awardsToday", state.awardsToday);
            tag.func_74772_a("sequence", state.sequence);
            tag.func_74757_a("pending", state.pending);
            tag.func_74772_a("pendingDay", state.pendingDay);
            tag.func_74772_a("pendingSequence", state.pendingSequence);
            entries.add(tag);
        }
        nbt.func_218657_a("clans", entries);
        return nbt;
    }
}
