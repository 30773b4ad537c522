/*
 * Keeps, per clan, a daily record of dungeon completions and the influence granted for them, and
 * turns each new completion into an influence award. The day is the calendar date in the Moscow
 * time zone, and a new date resets the clan's counters. award reads the per-dungeon repeat count
 * and the daily total, asks DungeonInfluenceRules for an amount, and passes it to
 * ClanProgressionService. The states map is saved to and loaded from NBT as a list of clan
 * compounds.
 */
package ru.talrara.dungeon;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;

import ru.talrara.data.Clan;
import ru.talrara.progression.AwardResult;
import ru.talrara.progression.ClanProgressionService;
import ru.talrara.progression.InfluenceAward;
import ru.talrara.progression.RewardPeriod;
import ru.talrara.progression.RewardSourceType;

public final class ClanDungeonInfluenceData extends WorldSavedData {
    private static final String DATA_NAME = "talrara_dungeon_influence";
    private static final ZoneId MOSCOW = ZoneId.of("Europe/Moscow");
    /**
     * day is an epoch-day number; awarded is the influence granted that day, kept within 0 to 80;
     * completions counts runs per dungeon id on that day.
     */
    private static final class State {
        long day;
        int awarded;
        final Map<String, Integer> completions = new HashMap<String, Integer>();
    }
    private final Map<UUID, State> states = new HashMap<UUID, State>();

    public ClanDungeonInfluenceData() { super(DATA_NAME); }

    /**
     * Returns the instance stored under DATA_NAME in the world's saved data, creating an empty one
     * on first use.
     */
    public static ClanDungeonInfluenceData get(MinecraftServer server) {
        ServerWorld world = server.func_241755_D_();
        return world.func_217481_x().func_215752_a(ClanDungeonInfluenceData::new, DATA_NAME);
    }

    public int award(MinecraftServer server, Clan clan, DungeonDefinition dungeon, java.util.UUID runId) {
        long today = LocalDate.now(MOSCOW).toEpochDay();
        State state = states.computeIfAbsent(clan.getClanId(), ignored -> new State());
        // A state from an earlier day, or a new state whose day is still 0, is reset first, so
        // repeats and the total never carry across dates.
        if (state.day != today) {
            state.day = today;
            state.awarded = 0;
            state.completions.clear();
        }
        int repetitions = state.completions.getOrDefault(dungeon.id, 0);
        int requested = DungeonInfluenceRules.reward(dungeon.minLevel, repetitions, state.awarded);
        // A zero or negative amount still counts the run, so later repeats of this dungeon see a
        // higher repetition number, but nothing is sent.
        if (requested <= 0) {
            state.completions.put(dungeon.id, repetitions + 1);
            this.func_76185_a();
            return 0;
        }
        // The award id carries the run id, and the period key is today's epoch day as text.
        AwardResult result = ClanProgressionService.awardInfluence(server, new InfluenceAward("dungeon-clan:" + runId,
                clan.getClanId(), RewardSourceType.DUNGEON, dungeon.id,
                Long.toString(today), requested, RewardPeriod.DAILY));
        // A rejected award leaves the run uncounted and the total unchanged.
        if (result.getStatus() == AwardResult.Status.REJECTED) return 0;
        state.completions.put(dungeon.id, repetitions + 1);
        // With 70 already awarded and 15 requested, 80 is stored, not 85.
        state.awarded = Math.min(80, state.awarded + requested);
        this.func_76185_a();
        // A result that is neither rejected nor applied still counts the run and adds to the
        // total, yet the caller gets 0.
        return result.isApplied() ? requested : 0;
    }

    /**
     * Replaces all states from the clans list; 10 is the NBT compound type, and entries without an
     * id are skipped.
     */
    @Override public void func_76184_a(CompoundNBT nbt) {
        states.clear();
        ListNBT clans = nbt.func_150295_c("clans", 10);
        for (int i = 0; i < clans.size(); i++) {
            CompoundNBT tag = clans.func_150305_b(i);
            if (!tag.func_186855_b("id")) continue;
            State state = new State();
            state.day = tag.func_74763_f("day");
            // Stored totals are clamped into 0 to 80, negative dungeon counts become 0, and empty
            // dungeon ids are dropped.
            state.awarded = Math.max(0, Math.min(80, tag.func_74762_e("awarded")));
            ListNBT dungeons = tag.func_150295_c("dungeons", 10);
            for (int j = 0; j < dungeons.size(); j++) {
                CompoundNBT item = dungeons.func_150305_b(j);
                String id = item.func_74779_i("id");
                if (!id.isEmpty()) state.completions.put(id, Math.max(0, item.func_74762_e("count")));
            }
            states.put(tag.func_186857_a("id"), state);
        }
    }

    @Override public CompoundNBT func_189551_b(CompoundNBT nbt) {
        ListNBT clans = new ListNBT();
        for (Map.Entry<UUID, State> clanEntry : states.entrySet()) {
            CompoundNBT tag = new CompoundNBT();
            tag.func_186854_a("id", clanEntry.getKey());
            tag.func_74772_a("day", clanEntry.getValue().day);
            tag.func_74768_a("awarded", clanEntry.getValue().awarded);
            ListNBT dungeons = new ListNBT();
            for (Map.Entry<String, Integer> dungeon : clanEntry.getValue().completions.entrySet()) {
                CompoundNBT item = new CompoundNBT();
                item.func_74778_a("id", dungeon.getKey());
                item.func_74768_a("count", dungeon.getValue());
                dungeons.add(item);
            }
            tag.func_218657_a("dungeons", dungeons);
            clans.add(tag);
        }
        nbt.func_218657_a("clans", clans);
        return nbt;
    }
}
