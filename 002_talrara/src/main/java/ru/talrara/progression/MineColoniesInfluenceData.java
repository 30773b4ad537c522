/*
 * Persists clan-to-colony bindings and pays clans Influence as their bound MineColonies colony
 * grows. bind() stores one binding per clan, seeded from the colony's current counts and from
 * colonyHighWater, which outlives unbinding. onServerTick() runs checkGrowth() every CHECK_TICKS
 * end-phase ticks. checkGrowth() compares a fresh colony snapshot with the binding's high-water
 * marks, asks MineColoniesInfluenceRules for a capped reward, raises the marks, feeds
 * ClanQuestService and sends the award through ClanProgressionService. State lives in the
 * overworld's saved data under DATA_NAME: func_76184_a rebuilds both maps from NBT, func_189551_b
 * writes them back, and each change is followed by func_76185_a.
 */
package ru.talrara.progression;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import ru.talrara.clanquest.ClanQuestService;
import ru.talrara.compat.MineColoniesRatingCompat;
import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;

/**
 * Server-side binding of clans to MineColonies colonies; colony growth is periodically
 * rewarded with clan Influence.
 */
public final class MineColoniesInfluenceData extends WorldSavedData {
    private static final String DATA_NAME = "talrara_minecolonies_influence";
    /**
     * Calendar days for the daily cap are counted in this zone, so the cap resets at midnight
     * there.
     */
    private static final ZoneId MOSCOW = ZoneId.of("Europe/Moscow");
    private static final int CHECK_TICKS = 20 * 300; // every five minutes

    /**
     * Per-clan link to one colony. maxCitizens and maxBuildingLevels are high-water marks that
     * checkGrowth only raises. day is the epoch day that awardedToday belongs to, and sequence
     * counts accepted awards and numbers their operation ids.
     */
    public static final class Binding {
        public final UUID clanId;
        public final int colonyId;
        public final String colonyName;
        public final RegistryKey<World> dimension;
        public final UUID owner;
        int maxCitizens;
        int maxBuildingLevels;
        long day;
        int awardedToday;
        long sequence;

        /**
         * Seeds the marks from the colony's current counts, so growth made before binding is not
         * rewarded.
         */
        private Binding(UUID clan, MineColoniesRatingCompat.Snapshot snapshot, UUID owner) {
            clanId = clan;
            colonyId = snapshot.colonyId;
            colonyName = snapshot.name;
            dimension = snapshot.dimension;
            this.owner = owner;
            maxCitizens = snapshot.citizens;
            maxBuildingLevels = snapshot.buildingLevels;
        }

        private Binding(UUID clan, int colonyId, String name, RegistryKey<World> dimension, UUID owner) {
            clanId = clan;
            this.colonyId = colonyId;
            colonyName = name;
            this.dimension = dimension;
            this.owner = owner;
        }
    }

    /** Colony state passed to the clan quest system. */
    public static final class QuestSnapshot {
        public final int colonyId;
        public final String dimension;
        public final UUID owner;
        public final int citizens;
        public final int buildingLevels;

        public QuestSnapshot(int colonyId, String dimension, UUID owner, int citizens, int buildingLevels) {
            this.colonyId = colonyId;
            this.dimension = dimension == null ? "" : dimension;
            this.owner = owner;
            this.citizens = Math.max(0, citizens);
            this.buildingLevels = Math.max(0, buildingLevels);
        }
    }

    /**
     * Keyed by clan id, so a clan has at most one colony, and binding again replaces the old
     * entry.
     */
    private final Map<UUID, Binding> bindings = new HashMap<>();
    /**
     * Key comes from colonyKey(); the value is {citizens, building levels}. unbind() leaves
     * entries in place, so unbinding and rebinding a colony cannot earn the same growth twice.
     */
    private final Map<String, int[]> colonyHighWater = new HashMap<>();
    /**
     * Not saved, so a restart starts the five-minute count again.
     */
    private int ticks;

    public MineColoniesInfluenceData() {
        super(DATA_NAME);
    }

    public static MineColoniesInfluenceData get(MinecraftServer server) {
        ServerWorld overworld = server.func_241755_D_();
        return overworld.func_217481_x().func_215752_a(MineColoniesInfluenceData::new, DATA_NAME);
    }

    @Nullable
    public Binding binding(UUID clanId) {
        return bindings.get(clanId);
    }

    /**
     * Returns null unless the binding owner is still a clan member and the bound colony is
     * still found for that owner.
     */
    @Nullable
    public QuestSnapshot questSnapshot(MinecraftServer server, Clan clan) {
        if (server == null || clan == null) {
            return null;
        }
        Binding binding = bindings.get(clan.getClanId());
        if (binding == null || !clan.isMember(binding.owner)) {
            return null;
        }
        // Reports the better of the stored high-water marks and the live counts, so quests see a
        // colony's best values even after it shrinks. The owner must still be a clan member.
        MineColoniesRatingCompat.Snapshot snapshot = MineColoniesRatingCompat.boundColony(
                server, binding.dimension, binding.colonyId, binding.owner);
        if (snapshot == null) {
            return null;
        }
        return new QuestSnapshot(binding.colonyId, binding.dimension.func_240901_a_().toString(),
                binding.owner, Math.max(binding.maxCitizens, snapshot.citizens),
                Math.max(binding.maxBuildingLevels, snapshot.buildingLevels));
    }

    /** Returns null if bound, otherwise a Russian denial message. */
    public String bind(MinecraftServer server, Clan clan, UUID player, RegistryKey<World> dimension) {
        MineColoniesRatingCompat.Snapshot snapshot = MineColoniesRatingCompat.ownedColony(server, dimension, player);
        if (snapshot == null) {
            return "В этом измерении не найдена принадлежащая вам колония MineColonies.";
        }
        // A colony already bound to another clan is refused; the same clan may bind again,
        // replacing its entry.
        for (Binding existing : bindings.values()) {
            if (existing.colonyId == snapshot.colonyId && existing.dimension.equals(snapshot.dimension)
                    && !existing.clanId.equals(clan.getClanId())) {
                return "Эта колония уже привязана к другому клану.";
            }
        }
        Binding binding = new Binding(clan.getClanId(), snapshot, player);
        // Raising the new marks to the colony's history means a colony that shrank, for example
        // from 12 citizens to 8, pays nothing for citizens until it passes 12 again.
        int[] historical = colonyHighWater.get(colonyKey(snapshot.dimension, snapshot.colonyId));
        if (historical != null) {
            binding.maxCitizens = Math.max(binding.maxCitizens, historical[0]);
            binding.maxBuildingLevels = Math.max(binding.maxBuildingLevels, historical[1]);
        }
        colonyHighWater.put(colonyKey(snapshot.dimension, snapshot.colonyId), new int[] {
                binding.maxCitizens, binding.maxBuildingLevels
        });
        bindings.put(clan.getClanId(), binding);
        func_76185_a();
        return null;
    }

    public void unbind(UUID clanId) {
        // Only an actual removal calls func_76185_a; colonyHighWater keeps the colony's marks.
        if (bindings.remove(clanId) != null) {
            func_76185_a();
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts. The increment happens before the comparison, so the check
        // runs on every 6,000th such tick.
        if (event.phase != TickEvent.Phase.END || ++ticks < CHECK_TICKS) return;
        ticks = 0;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            get(server).checkGrowth(server);
        }
    }

    private void checkGrowth(MinecraftServer server) {
        ClanManager clans = ClanManager.get(server);
        long today = LocalDate.now(MOSCOW).toEpochDay();
        for (Binding binding : bindings.values()) {
            Clan clan = clans.getClan(binding.clanId);
            // Bindings whose clan is gone or whose owner has left it are skipped but kept.
            if (clan == null || !clan.isMember(binding.owner)) {
                continue;
            }
            MineColoniesRatingCompat.Snapshot fresh = MineColoniesRatingCompat.boundColony(
                    server, binding.dimension, binding.colonyId, binding.owner);
            // If the colony is not found, the binding is left unchanged for this pass.
            if (fresh == null) continue;
            if (binding.day != today) {
                binding.day = today;
                binding.awardedToday = 0;
            }
            // Computed before the marks are raised, so growth is measured from the previous marks.
            // Example: marks of 10 citizens and 5 levels, fresh counts of 13 and 6, and 25 already
            // awarded today give raw 3 + 3 = 6, of which 5 is paid.
            int reward = MineColoniesInfluenceRules.reward(binding.maxCitizens, binding.maxBuildingLevels,
                    fresh.citizens, fresh.buildingLevels, binding.awardedToday);
            // The marks rise even when the reward was capped or is later rejected, so growth
            // beyond the day's cap is not paid later.
            binding.maxCitizens = Math.max(binding.maxCitizens, fresh.citizens);
            binding.maxBuildingLevels = Math.max(binding.maxBuildingLevels, fresh.buildingLevels);
            colonyHighWater.put(colonyKey(binding.dimension, binding.colonyId), new int[] {
                    binding.maxCitizens, binding.maxBuildingLevels
            });
            // Quests receive the live counts here, not the high-water marks that questSnapshot()
            // reports.
            ClanQuestService.recordMineColoniesSnapshot(server, clan, new QuestSnapshot(binding.colonyId,
                    binding.dimension.func_240901_a_().toString(), binding.owner,
                    fresh.citizens, fresh.buildingLevels));
            if (reward > 0) {
                // The operation id uses the next sequence number, and the period key is today's
                // epoch day.
                long sequence = binding.sequence + 1L;
                AwardResult result = ClanProgressionService.awardInfluence(server, new InfluenceAward(
                        "minecolonies:" + binding.clanId + ":" + sequence, binding.clanId,
                        RewardSourceType.MINECOLONIES, Integer.toString(binding.colonyId),
                        Long.toString(today), reward, RewardPeriod.DAILY));
                // Any status other than REJECTED consumes the sequence number and counts toward
                // today's cap. After a rejection, the next award reuses the same id.
                if (result.getStatus() != AwardResult.Status.REJECTED) {
                    binding.sequence = sequence;
                    binding.awardedToday += reward;
                }
            }
            // Called for every binding that reached this point, whether paid or not.
            func_76185_a();
        }
    }

    @Override
    public void func_76184_a(CompoundNBT nbt) {
        // Rebuilds both maps from scratch. Entries that fail the clan/owner check, or whose
        // dimension string does not parse, are skipped.
        bindings.clear();
        colonyHighWater.clear();
        ListNBT list = nbt.func_150295_c("bindings", Constants.NBT.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundNBT tag = list.func_150305_b(i);
            if (!tag.func_186855_b("clan") || !tag.func_186855_b("owner")) continue;
            ResourceLocation dimId = ResourceLocation.func_208304_a(tag.func_74779_i("dimension"));
            if (dimId == null) continue;
            Binding binding = new Binding(tag.func_186857_a("clan"), tag.func_74762_e("colony"),
                    tag.func_74779_i("name"), RegistryKey.func_240903_a_(Registry.field_239699_ae_, dimId),
                    tag.func_186857_a("owner"));
            binding.maxCitizens = Math.max(0, tag.func_74762_e("maxCitizens"));
            binding.maxBuildingLevels = Math.max(0, tag.func_74762_e("maxBuildingLevels"));
            binding.day = tag.func_74763_f("day");
            // Saved counters are clamped: the marks and sequence to at least 0, and awardedToday
            // to [0, DAILY_CAP].
            binding.awardedToday = Math.max(0, Math.min(MineColoniesInfluenceRules.DAILY_CAP,
                    tag.func_74762_e("awardedToday")));
            binding.sequence = Math.max(0L, tag.func_74763_f("sequence"));
            bindings.put(binding.clanId, binding);
            // Each binding's marks also feed colonyHighWater, so the history is no lower than any
            // loaded binding.
            int[] historical = colonyHighWater.computeIfAbsent(
                    colonyKey(binding.dimension, binding.colonyId), unused -> new int[2]);
            historical[0] = Math.max(historical[0], binding.maxCitizens);
            historical[1] = Math.max(historical[1], binding.maxBuildingLevels);
        }
        ListNBT history = nbt.func_150295_c("colonyHighWater", Constants.NBT.TAG_COMPOUND);
        for (int i = 0; i < history.size(); i++) {
            CompoundNBT tag = history.func_150305_b(i);
            String key = tag.func_74779_i("key");
            // Records with an empty key are ignored; the rest merge by maximum with what the
            // bindings supplied.
            if (key.isEmpty()) continue;
            int[] historical = colonyHighWater.computeIfAbsent(key, unused -> new int[2]);
            historical[0] = Math.max(historical[0], Math.max(0, tag.func_74762_e("citizens")));
            historical[1] = Math.max(historical[1], Math.max(0, tag.func_74762_e("buildings")));
        }
    }

    @Override
    public CompoundNBT func_189551_b(CompoundNBT nbt) {
        // Writes every binding with its counters, then the whole high-water map, under the same
        // keys func_76184_a reads.
        ListNBT list = new ListNBT();
        for (Binding binding : bindings.values()) {
            CompoundNBT tag = new CompoundNBT();
            tag.func_186854_a("clan", binding.clanId);
            tag.func_74768_a("colony", binding.colonyId);
            tag.func_74778_a("name", binding.colonyName);
            tag.func_74778_a("dimension", binding.dimension.func_240901_a_().toString());
            tag.func_186854_a("owner", binding.owner);
            tag.func_74768_a("maxCitizens", binding.maxCitizens);
            tag.func_74768_a("maxBuildingLevels", binding.maxBuildingLevels);
            tag.func_74772_a("day", binding.day);
            tag.func_74768_a("awardedToday", binding.awardedToday);
            tag.func_74772_a("sequence", binding.sequence);
            list.add(tag);
        }
        nbt.func_218657_a("bindings", list);
        ListNBT history = new ListNBT();
        for (Map.Entry<String, int[]> entry : colonyHighWater.entrySet()) {
            CompoundNBT tag = new CompoundNBT();
            tag.func_74778_a("key", entry.getKey());
            tag.func_74768_a("citizens", entry.getValue()[0]);
            tag.func_74768_a("buildings", entry.getValue()[1]);
            history.add(tag);
        }
        nbt.func_218657_a("colonyHighWater", history);
        return nbt;
    }

    /**
     * The format is the dimension id, a colon, then the colony number. It is also the saved
     * history key, so changing it would detach existing history from its colonies.
     */
    private static String colonyKey(RegistryKey<World> dimension, int colonyId) {
        return dimension.func_240901_a_() + ":" + colonyId;
    }
}
