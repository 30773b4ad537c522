/*
 * Runs timed, party-based dungeon attempts on the server. A contract holder's warmup leads to a
 * start that moves the party into the dungeon dimension; while the run lasts, containment and
 * reconnect checks apply; the finish pays rewards, sets cooldowns and resets the slot. The static
 * maps hold all live state and are plain HashMaps with no locking, shared by the static entry
 * points and the instance event handlers. beginWarmup queues a Warmup, onServerTick turns it into
 * start after ten seconds, and deaths, timeouts, expired reconnects and boss kills all converge on
 * finish, which removes the run first so it acts only once. A participant's death keeps their
 * inventory through a DeathSnapshot, which onClone writes back after respawn.
 */
package ru.talrara.dungeon;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.ai.attributes.ModifiableAttributeInstance;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.NonNullList;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.Util;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.GameType;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import ru.talrara.clanquest.ClanQuestService;
import ru.talrara.daily.DailyQuestService;
import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;
import ru.talrara.item.DungeonContractItem;
import ru.talrara.progress.PlayerProgressData;
import ru.talrara.progression.GloryAward;
import ru.talrara.progression.ProgressionRewardRules;
import ru.talrara.progression.ProgressionRules;
import ru.talrara.progression.ProgressionService;
import ru.talrara.progression.RewardPeriod;
import ru.talrara.progression.RewardSourceType;
import ru.talrara.progression.passive.PassiveTreeData;

public final class DungeonRunManager {
    /**
     * Time between beginWarmup and start, 10,000 ms; warmups are checked only every fifth server
     * tick, so a start can land up to four ticks late.
     */
    private static final long WARMUP_MS = 10_000L;
    /**
     * Per-player cooldown on this dungeon after a cleared run: 60 × 60 × 1,000 = 3,600,000 ms.
     */
    private static final long SUCCESS_COOLDOWN_MS = 60L * 60L * 1_000L;
    /**
     * Cooldown after a failed run: 10 × 60 × 1,000 = 600,000 ms.
     */
    private static final long FAILURE_COOLDOWN_MS = 10L * 60L * 1_000L;
    /**
     * How long a logged-out participant keeps a place in the run before onServerTick drops them.
     */
    private static final long RECONNECT_GRACE_MS = 120_000L;
    /**
     * Zone for the calendar date attached to each dungeon glory award in finish.
     */
    private static final ZoneId MOSCOW = ZoneId.of("Europe/Moscow");
    /**
     * Fixed modifier ids let each scaling pass remove the earlier modifier before adding a new
     * one, so re-scaling an entity replaces rather than stacks.
     */
    private static final UUID BOSS_HEALTH = UUID.fromString("e1444897-e510-4670-b04d-d23665e995f1");
    private static final UUID BOSS_DAMAGE = UUID.fromString("ceab4ca5-8c88-45b6-8fca-0ac83561492d");
    private static final UUID MOB_HEALTH = UUID.fromString("13e9371f-77b5-46d1-a873-edcf553e783f");
    private static final UUID MOB_DAMAGE = UUID.fromString("fdb47243-c2f5-4311-82a2-3079dcbb544e");
    /**
     * Persistent-data key whose value is the dungeon id of a bound boss; an empty value means the
     * entity is not bound.
     */
    private static final String BOSS_TAG = "TalraRaDungeonBoss";

    /**
     * Pending warmups keyed by leader id; an entry leaves on start, damage, death, logout,
     * dimension change or moving away.
     */
    private static final Map<UUID, Warmup> WARMUPS = new HashMap<>();
    /**
     * Live runs by run id; insertion order means onEntityJoined tests runs in the order they
     * started.
     */
    private static final Map<UUID, Run> RUNS = new LinkedHashMap<>();
    /**
     * Dungeon id to the run using it; together with RESETTING it decides isOccupied.
     */
    private static final Map<String, UUID> OCCUPIED = new HashMap<>();
    /**
     * Participant id to run id; cleared in finish or when a reconnect deadline passes, while
     * Run.players keeps the full roster.
     */
    private static final Map<UUID, UUID> RUN_BY_PLAYER = new HashMap<>();
    /**
     * Snapshots of participants who died, kept from onDeath until onClone writes them back after
     * respawn.
     */
    private static final Map<UUID, DeathSnapshot> DEATHS = new HashMap<>();
    /**
     * Dungeon id to the epoch millisecond at which the slot reopens; Long.MAX_VALUE keeps it
     * closed until a callback or resetComplete removes the entry.
     */
    private static final Map<String, Long> RESETTING = new HashMap<>();
    /**
     * Counts server ticks so the heavier work in onServerTick runs on every fifth tick.
     */
    private int ticks;

    /**
     * Checks stop at the first failure with a message: the contract exists, belongs to the leader
     * and is still available; the dungeon is published; the leader stands near the issuing point;
     * the leader is not a follower in another party; the party passes validateParty; the slot is
     * free. Success only records a Warmup; nothing is consumed until start.
     */
    public static void beginWarmup(ServerPlayerEntity leader, @Nullable UUID contractId) {
        // A null leader gets no message, since message ignores null.
        if (leader == null || leader.func_184102_h() == null || contractId == null) {
            message(leader, "Этот лист не является действующим контрактом.");
            return;
        }
        DungeonData data = DungeonData.get(leader.func_184102_h());
        DungeonData.Contract contract = data.contract(contractId);
        if (contract == null || !contract.owner.equals(leader.func_110124_au())
                || contract.state() != DungeonData.ContractState.AVAILABLE) {
            message(leader, "Контракт недействителен, уже использован или принадлежит другому игроку.");
            return;
        }
        DungeonDefinition definition = data.find(contract.dungeonId);
        if (definition == null || !definition.published) {
            message(leader, "Этот данж пока не опубликован.");
            return;
        }
        // The leader must be in the contract's origin dimension and within 144 of its origin as
        // measured by func_177951_i.
        if (!leader.field_70170_p.func_234923_W_().func_240901_a_().equals(contract.originDimension)
                || leader.func_233580_cy_().func_177951_i(contract.origin) > 144D) {
            message(leader, "Используйте контракт рядом с квестером, который его выдал.");
            return;
        }
        // A non-null leaderOf means this player follows another leader, so only party leaders and
        // solo players pass.
        if (DungeonPartyService.leaderOf(leader.func_110124_au()) != null) {
            message(leader, "Начать данж может только лидер группы.");
            return;
        }
        // Up to five online members are checked; validateParty requires the list to begin with the
        // leader.
        String denied = validateParty(leader, definition, DungeonPartyService.onlineParty(leader, 5));
        if (denied != null) {
            message(leader, denied);
            return;
        }
        if (isOccupied(definition.id)) {
            message(leader, "Этот данж сейчас занят другой группой или восстанавливается.");
            return;
        }
        // A second call by the same leader replaces the earlier warmup and restarts its ten
        // seconds from the new position.
        WARMUPS.put(leader.func_110124_au(), new Warmup(contractId, leader));
        message(leader, "Подготовка к походу началась. Не двигайтесь и не получайте урон: вход через 10 секунд.");
    }

    /**
     * Returns the first reason the party may not enter, or null. The party must be non-empty and
     * begin with this leader, be no larger than maxParty, and each member must not already be in a
     * run, must reach minLevel from their glory, hold the required seal and have no cooldown left.
     */
    private static String validateParty(ServerPlayerEntity leader,
            DungeonDefinition definition, List<ServerPlayerEntity> party) {
        DungeonData data = DungeonData.get(leader.func_184102_h());
        long now = System.currentTimeMillis();
        if (party.isEmpty() || !party.get(0).func_110124_au().equals(leader.func_110124_au())) {
            return "Только лидер группы может начать данж.";
        }
        if (party.size() > definition.maxParty) {
            return "Этот данж допускает не больше " + definition.maxParty + " игроков.";
        }
        for (ServerPlayerEntity member : party) {
            if (RUN_BY_PLAYER.containsKey(member.func_110124_au())) {
                return member.func_200200_C_().getString() + " уже находится в данже.";
            }
            int level = ProgressionRules.playerLevel(
                    PlayerProgressData.get(leader.func_184102_h()).getGlory(member.func_110124_au()));
            if (level < definition.minLevel) {
                return member.func_200200_C_().getString() + ": нужен уровень " + definition.minLevel + ".";
            }
            if (!data.hasSeal(member.func_110124_au(), definition.requiredSeal)) {
                return member.func_200200_C_().getString() + ": нет требуемой печати-допуска.";
            }
            long remaining = data.cooldownRemaining(
                    member.func_110124_au(), definition.id, now);
            // Remaining minutes are floored but shown as at least 1: 30,000 ms shows 1, 150,000 ms
            // shows 2.
            if (remaining > 0)
                return member.func_200200_C_().getString() + ": восстановление ещё "
                        + Math.max(1, remaining / 60_000L) + " мин.";
        }
        return null;
    }

    /**
     * Called from onServerTick when a warmup matures. It re-reads the contract and repeats every
     * check, because the party, levels, cooldowns and occupancy may have changed during the ten
     * seconds.
     */
    private static void start(ServerPlayerEntity leader, Warmup warmup) {
        DungeonData data = DungeonData.get(leader.func_184102_h());
        DungeonData.Contract contract = data.contract(warmup.contractId);
        DungeonDefinition definition = contract == null ? null : data.find(contract.dungeonId);
        // The party is fetched again here, so the members entering can differ from those present
        // at beginWarmup.
        List<ServerPlayerEntity> party = definition == null ? Collections.emptyList() : DungeonPartyService
                .onlineParty(leader, 5);
        String denied = definition == null || !definition.published ? "Данж недоступен."
                : validateParty(leader, definition, party);
        // With a null definition, denied is already set, so the empty id only keeps the isOccupied
        // call valid.
        if (denied != null || isOccupied(definition == null ? "" : definition.id)) {
            message(leader, denied != null ? denied
                    : "Данж уже занят или восстанавливается.");
            return;
        }

        ServerWorld world = DungeonDimension.world(leader.func_184102_h());
        if (world == null) {
            message(leader, "Измерение данжей не загружено.");
            return;
        }
        // Run records return points and scaling before anyone is moved, so returns hold each
        // member's position outside the dungeon.
        Run run = new Run(warmup.contractId, definition, party);
        // The run is written to DungeonData before any in-memory map changes, so a failure here
        // leaves nothing to undo.
        if (!data.beginRun(run.id, run.contractId, leader.func_110124_au(),
                definition.id, run.players)) {
            message(leader, "Не удалось создать долговечный журнал попытки.");
            return;
        }
        // From here the slot is occupied, so a second warmup for this dungeon maturing later in
        // the same pass sees it taken.
        RUNS.put(run.id, run);
        OCCUPIED.put(definition.id, run.id);
        // Tracks who has already been mapped and moved, so a failure partway through undoes only
        // those members.
        List<ServerPlayerEntity> moved = new ArrayList<>();
        try {
            // Loot is filled with the run's seed, which Run derives from the run id.
            DungeonLootConfig.fill(
                    leader.func_184102_h(), definition, run.id, run.seed);
            for (ServerPlayerEntity member : party) {
                RUN_BY_PLAYER.put(member.func_110124_au(), run.id);
                moved.add(member);
                // Each member is set to survival and sent to the entry block, centred with +0.5 on
                // x and z and +0.1 on y, keeping their own rotation.
                member.func_71033_a(GameType.SURVIVAL);
                member.func_200619_a(world, definition.entry.func_177958_n() + 0.5,
                        definition.entry.func_177956_o() + 0.1, definition.entry.func_177952_p() + 0.5,
                        member.field_70177_z, member.field_70125_A);
                member.field_70143_R = 0F;
                message(member, "Поход начался. Время: " + definition.timeMinutes
                        + " мин. Одна попытка на всю группу.");
            }
        } catch (RuntimeException error) {
            // Rollback reverses the steps above: unmap and return the moved players, free the run
            // and the slot, then call data.abortRun.
            for (ServerPlayerEntity member : moved) {
                RUN_BY_PLAYER.remove(member.func_110124_au());
                returnPlayer(member, run.returns.get(member.func_110124_au()));
            }
            RUNS.remove(run.id);
            OCCUPIED.remove(definition.id);
            data.abortRun(run.id);
            message(leader, "Запуск отменён без расхода контракта: "
                    + error.getClass().getSimpleName());
            return;
        }
        // One is added to each boundary maximum so the box reaches the far face of the last block.
        AxisAlignedBB box = new AxisAlignedBB(
                definition.boundary.minX, definition.boundary.minY, definition.boundary.minZ,
                definition.boundary.maxX + 1D, definition.boundary.maxY + 1D,
                definition.boundary.maxZ + 1D);
        // Scales every non-player living entity already inside the bounds; entities appearing
        // later are handled by onEntityJoined.
        for (LivingEntity entity : world.func_175647_a(
                LivingEntity.class, box, living -> !(living instanceof PlayerEntity)))
            applyEncounterScaling(entity, run.scaling);
        // The party is cleared only after a successful start, so a failed start leaves it intact.
        DungeonPartyService.clearParty(leader.func_110124_au());
    }

    /**
     * Tags a boss for a dungeon when it is in the dungeon dimension and inside that dungeon's
     * bounds, returning false otherwise. If a run already holds the slot the boss is scaled at
     * once; otherwise start scales it later through applyEncounterScaling.
     */
    public static boolean bindBoss(MinecraftServer server, String dungeonId, LivingEntity boss) {
        if (server == null || boss == null
                || !((Object) boss.field_70170_p.func_234923_W_()).equals(DungeonDimension.KEY)) return false;
        DungeonDefinition definition = DungeonData.get(server).find(dungeonId);
        if (definition == null || !definition.contains(
                boss.func_226277_ct_(), boss.func_226278_cu_(), boss.func_226281_cx_())) return false;
        // The tag, not an entity reference, is what onDeath reads to end the occupying run as a
        // success.
        boss.getPersistentData().func_74778_a(BOSS_TAG, definition.id);
        UUID runId = OCCUPIED.get(definition.id);
        Run run = runId == null ? null : RUNS.get(runId);
        if (run != null) applyBossScaling(boss, run.scaling);
        return true;
    }

    /**
     * A boss counts as bound when BOSS_TAG holds any non-empty string.
     */
    public static boolean isBoundBoss(LivingEntity entity) {
        return entity != null && !entity.getPersistentData().func_74779_i(BOSS_TAG).isEmpty();
    }

    /**
     * Expired RESETTING entries are dropped lazily on this read; Long.MAX_VALUE entries never
     * expire here.
     */
    public static boolean isOccupied(String dungeonId) {
        Long until = RESETTING.get(dungeonId);
        if (until != null && until <= System.currentTimeMillis()) RESETTING.remove(dungeonId);
        return OCCUPIED.containsKey(dungeonId) || RESETTING.containsKey(dungeonId);
    }
    /**
     * True while a player is mapped to a run; false after finish or an expired reconnect deadline
     * removes the mapping.
     */
    public static boolean isActiveParticipant(UUID playerId) {
        return RUN_BY_PLAYER.containsKey(playerId);
    }

    /**
     * True for players outside any run; participants may only move to points inside their
     * dungeon's bounds.
     */
    public static boolean allowsMovementDestination(
            UUID playerId, double x, double y, double z) {
        Run run = runFor(playerId);
        return run == null || run.definition.contains(x, y, z);
    }

    /**
     * Closes a free slot indefinitely for maintenance and returns false if a run or reset already
     * holds it; resetComplete reopens it.
     */
    public static boolean beginMaintenance(String dungeonId) {
        if (isOccupied(dungeonId)) return false;
        RESETTING.put(dungeonId, Long.MAX_VALUE);
        return true;
    }

    /**
     * Reopens the slot at once, whichever reset or maintenance closed it.
     */
    public static void resetComplete(String dungeonId) {
        RESETTING.remove(dungeonId);
    }

    /**
     * Turns interrupted persisted runs into slot resets. Each published dungeon named by one is
     * either unpublished when its template is invalid, or closed with Long.MAX_VALUE while
     * restoreIncremental works, reopening only on the success callback.
     */
    public static void recoverAbandoned(MinecraftServer server) {
        if (server == null) return;
        DungeonData data = DungeonData.get(server);
        Collection<DungeonData.ActiveRunRecord> interrupted = data.interruptRuns();
        Set<String> dirty = new HashSet<>();
        for (DungeonData.ActiveRunRecord run : interrupted) dirty.add(run.dungeonId);
        for (DungeonDefinition definition : DungeonData.get(server).all()) {
            if (!dirty.contains(definition.id) || !definition.published) continue;
            if (!DungeonTemplateService.valid(definition)) {
                data.replace(definition.withPublished(false));
                System.err.println("[TalraRa] Dungeon " + definition.id
                        + " was disabled: recovery template is missing or invalid.");
                continue;
            }
            RESETTING.put(definition.id, Long.MAX_VALUE);
            DungeonTemplateService.restoreIncremental(server, definition,
                    () -> RESETTING.remove(definition.id),
                    error -> {
                        // On failure the slot stays closed indefinitely rather than reopening.
                        RESETTING.put(definition.id, Long.MAX_VALUE);
                        System.err.println("[TalraRa] Failed to recover dungeon "
                                + definition.id + ": " + error.getMessage());
                    });
        }
    }

    /**
     * Reason this player cannot be issued a contract for the dungeon, or null: slot busy, level
     * below minLevel, missing seal, or cooldown running. It checks only the one player, unlike
     * validateParty.
     */
    @Nullable
    public static String issueDenied(ServerPlayerEntity player, DungeonDefinition definition) {
        if (isOccupied(definition.id))
            return "Этот данж сейчас занят другой группой или восстанавливается.";
        DungeonData data = DungeonData.get(player.func_184102_h());
        int level = ProgressionRules.playerLevel(
                PlayerProgressData.get(player.func_184102_h()).getGlory(player.func_110124_au()));
        if (level < definition.minLevel) return "Для контракта нужен уровень " + definition.minLevel + ".";
        if (!data.hasSeal(player.func_110124_au(), definition.requiredSeal))
            return "Нет постоянной печати-допуска.";
        long remaining = data.cooldownRemaining(
                player.func_110124_au(), definition.id, System.currentTimeMillis());
        return remaining <= 0L ? null : "Данж восстанавливается ещё "
                + Math.max(1, remaining / 60_000L) + " мин.";
    }

    /**
     * MULTIPLY_TOTAL applies a factor of 1 + amount, so amount is multiplier − 1: a
     * healthMultiplier of 1.5 gives 0.5 and a final ×1.5, while 1.0 gives 0 and no change.
     * Removing by the fixed id first makes repeated calls replace the modifier.
     */
    private static void applyBossScaling(LivingEntity boss,
            DungeonBossScaling.Snapshot scaling) {
        ModifiableAttributeInstance health = boss.func_110148_a(Attributes.field_233818_a_);
        if (health != null) {
            health.func_188479_b(BOSS_HEALTH);
            health.func_233769_c_(new AttributeModifier(BOSS_HEALTH,
                    "Dungeon party scaling", scaling.healthMultiplier - 1D,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
            // After the maximum is raised, health is set to it so the boss starts at full scaled
            // health.
            boss.func_70606_j(boss.func_110138_aP());
        }
        ModifiableAttributeInstance damage = boss.func_110148_a(Attributes.field_233823_f_);
        if (damage != null) {
            damage.func_188479_b(BOSS_DAMAGE);
            damage.func_233769_c_(new AttributeModifier(BOSS_DAMAGE,
                    "Dungeon party scaling", scaling.damageMultiplier - 1D,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /**
     * Bound bosses take the boss multipliers; any other entity is scaled only when it has the
     * damage attribute, and its health is then refilled to the new maximum.
     */
    private static void applyEncounterScaling(LivingEntity entity,
            DungeonBossScaling.Snapshot scaling) {
        if (isBoundBoss(entity)) {
            applyBossScaling(entity, scaling);
            return;
        }
        ModifiableAttributeInstance damage = entity.func_110148_a(Attributes.field_233823_f_);
        // Entities without a damage attribute keep all their stats, health included.
        if (damage == null) return;
        ModifiableAttributeInstance health = entity.func_110148_a(Attributes.field_233818_a_);
        if (health != null) {
            health.func_188479_b(MOB_HEALTH);
            health.func_233769_c_(new AttributeModifier(MOB_HEALTH,
                    "Dungeon encounter scaling", scaling.mobHealthMultiplier() - 1D,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
            entity.func_70606_j(entity.func_110138_aP());
        }
        damage.func_188479_b(MOB_DAMAGE);
        damage.func_233769_c_(new AttributeModifier(MOB_DAMAGE,
                "Dungeon encounter scaling", scaling.mobDamageMultiplier() - 1D,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    /**
     * Scales living non-players that appear in the dungeon dimension, using the first live run
     * whose bounds contain the spawn point; entities outside every run's bounds are left as they
     * are.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public void onEntityJoined(EntityJoinWorldEvent event) {
        if (!(event.getWorld() instanceof ServerWorld)
                || !(event.getEntity() instanceof LivingEntity)
                || event.getEntity() instanceof PlayerEntity
                || !((Object) event.getWorld().func_234923_W_()).equals(DungeonDimension.KEY)) return;
        LivingEntity entity = (LivingEntity) event.getEntity();
        for (Run run : RUNS.values()) {
            if (run.definition.contains(entity.func_226277_ct_(), entity.func_226278_cu_(),
                    entity.func_226281_cx_())) {
                applyEncounterScaling(entity, run.scaling);
                break;
            }
        }
    }

    /**
     * Any attack event on a warming-up leader cancels the warmup, even if another handler later
     * cancels the damage itself.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onAttacked(LivingAttackEvent event) {
        if (!(event.getEntityLiving() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getEntityLiving();
        if (WARMUPS.remove(player.func_110124_au()) != null) {
            message(player, "Подготовка отменена: вы получили урон.");
        }
    }

    /**
     * A participant's death snapshots inventory and return point, removes them from alive, and
     * fails the run when nobody is left alive. The death of an entity carrying BOSS_TAG ends the
     * occupying run for that dungeon as a success; a tagged boss dying while no run holds the slot
     * changes nothing.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onDeath(LivingDeathEvent event) {
        if (event.getEntityLiving() instanceof ServerPlayerEntity) {
            ServerPlayerEntity player = (ServerPlayerEntity) event.getEntityLiving();
            Run run = runFor(player.func_110124_au());
            if (run != null) {
                // The snapshot is taken here, at HIGHEST priority in the death event, before
                // onDrops empties the drop list.
                DEATHS.put(player.func_110124_au(),
                        new DeathSnapshot(player, run.returns.get(player.func_110124_au())));
                run.alive.remove(player.func_110124_au());
                if (run.alive.isEmpty())
                    finish(player.func_184102_h(), run, false, "Вся группа погибла.");
            }
            // Dying also cancels any pending warmup without a message.
            WARMUPS.remove(player.func_110124_au());
            return;
        }
        String dungeonId = event.getEntityLiving().getPersistentData().func_74779_i(BOSS_TAG);
        if (!dungeonId.isEmpty()) {
            UUID runId = OCCUPIED.get(dungeonId);
            Run run = runId == null ? null : RUNS.get(runId);
            if (run != null) finish(event.getEntityLiving().func_184102_h(),
                    run, true, "Босс повержен.");
        }
    }

    /**
     * Participants and anyone with a pending snapshot drop nothing; their items come back from the
     * DeathSnapshot in onClone.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onDrops(LivingDropsEvent event) {
        if (event.getEntityLiving() instanceof ServerPlayerEntity
                && (RUN_BY_PLAYER.containsKey(event.getEntityLiving().func_110124_au())
                || DEATHS.containsKey(event.getEntityLiving().func_110124_au()))) {
            event.getDrops().clear();
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onExperienceDrop(LivingExperienceDropEvent event) {
        // Experience is restored from the snapshot, so no orbs are dropped.
        if (event.getEntityLiving() instanceof ServerPlayerEntity
                && DEATHS.containsKey(event.getEntityLiving().func_110124_au())) {
            event.setCanceled(true);
        }
    }

    /**
     * On respawn after death the snapshot is written back. If the run is still live the player is
     * confined within the boundary at the spectator point; if it ended while they were dead, the
     * contract item is removed and they go back to their return point.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onClone(PlayerEvent.Clone event) {
        if (!event.isWasDeath()
                || !(event.getPlayer() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        DeathSnapshot snapshot = DEATHS.remove(player.func_110124_au());
        if (snapshot != null) snapshot.restore(player);
        Run run = runFor(player.func_110124_au());
        // runFor already looked the run up in RUNS, so this branch means the run is still live.
        if (run != null && RUNS.containsKey(run.id)) {
            DungeonSpectatorGuard.confine(player, run.definition.boundary,
                    run.definition.spectator.func_177958_n() + 0.5,
                    run.definition.spectator.func_177956_o() + 0.1,
                    run.definition.spectator.func_177952_p() + 0.5);
        } else if (snapshot != null && snapshot.runFinished) {
            removeContractItem(player, snapshot.contractToRemove);
            player.func_71033_a(GameType.SURVIVAL);
            returnPlayer(player, snapshot.returnPoint);
        }
    }

    /**
     * Logout cancels a warmup and, for participants, opens the 120-second reconnect window that
     * onServerTick enforces.
     */
    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        WARMUPS.remove(event.getPlayer().func_110124_au());
        Run run = runFor(event.getPlayer().func_110124_au());
        if (run != null) run.reconnectDeadlines.put(event.getPlayer().func_110124_au(),
                System.currentTimeMillis() + RECONNECT_GRACE_MS);
    }

    /**
     * Only warmups are cancelled here; participants leaving the dungeon dimension are pulled back
     * by the containment step in onServerTick.
     */
    @SubscribeEvent
    public void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (WARMUPS.remove(event.getPlayer().func_110124_au()) != null
                && event.getPlayer() instanceof ServerPlayerEntity)
            message((ServerPlayerEntity) event.getPlayer(), "Подготовка отменена: сменилось измерение.");
    }

    /**
     * Login first reconciles the inventory against stored contract states and run outcomes. A
     * returning participant loses their reconnect deadline and, if no longer alive in the run, is
     * confined at the spectator point. Anyone in the dungeon dimension who is not in a run is sent
     * to spawn.
     */
    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        reconcileInventory(player);
        Run active = runFor(player.func_110124_au());
        if (active != null) {
            active.reconnectDeadlines.remove(player.func_110124_au());
            if (!active.alive.contains(player.func_110124_au())) {
                DungeonSpectatorGuard.confine(player, active.definition.boundary,
                        active.definition.spectator.func_177958_n() + 0.5,
                        active.definition.spectator.func_177956_o() + 0.1,
                        active.definition.spectator.func_177952_p() + 0.5);
            }
        }
        if (((Object) player.field_70170_p.func_234923_W_()).equals(DungeonDimension.KEY)
                && !RUN_BY_PLAYER.containsKey(player.func_110124_au())) {
            evacuateToSpawn(player);
        }
    }

    /**
     * Template work advances every tick; the rest runs every fifth tick in this order: mature or
     * cancel warmups, fail runs past endsAt, drop participants whose reconnect deadline passed and
     * fail runs left with nobody alive, then pull any participant outside their bounds or
     * dimension back to the entry.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        DungeonTemplateService.tick(server);
        if (++ticks < 5) return;
        ticks = 0;
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<UUID, Warmup>> iterator = WARMUPS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Warmup> entry = iterator.next();
            ServerPlayerEntity player = server.func_184103_al().func_177451_a(entry.getKey());
            Warmup warmup = entry.getValue();
            // A warmup is cancelled if the player went offline, changed dimension, or is more than
            // 2.25 from the start point as measured by func_70092_e.
            if (player == null || !player.field_70170_p.func_234923_W_().func_240901_a_().equals(warmup.dimension)
                    || player.func_70092_e(warmup.x, warmup.y, warmup.z) > 2.25D) {
                iterator.remove();
                if (player != null) message(player, "Подготовка отменена: вы покинули точку ожидания.");
                continue;
            }
            if (now >= warmup.readyAt) {
                iterator.remove();
                // The entry is removed before start, so a refused start is not retried on the next
                // pass.
                start(player, warmup);
            }
        }
        // Iterates a copy because finish removes entries from RUNS.
        for (Run run : new ArrayList<>(RUNS.values()))
            if (now >= run.endsAt) finish(server, run, false, "Время на прохождение истекло.");
        for (Run run : new ArrayList<>(RUNS.values())) {
            // Each expired deadline frees the player from the run; Run.players still lists them,
            // so finish still sets their cooldown.
            for (Map.Entry<UUID, Long> reconnect : new ArrayList<>(run.reconnectDeadlines.entrySet())) {
                if (reconnect.getValue() > now) continue;
                UUID id = reconnect.getKey();
                run.reconnectDeadlines.remove(id);
                run.alive.remove(id);
                RUN_BY_PLAYER.remove(id);
            }
            // A run continues while someone is still alive; it fails once alive is empty,
            // including after the last disconnected member's deadline passes.
            if (!run.players.isEmpty() && !run.alive.isEmpty()) continue;
            finish(server, run, false, "Группа не вернулась в данж за две минуты.");
        }
        // Containment: offline players and mappings to finished runs are skipped; anyone else
        // outside the dungeon dimension or bounds is sent to the entry with motion zeroed and
        // field_70143_R reset.
        for (Map.Entry<UUID, UUID> entry : new ArrayList<>(RUN_BY_PLAYER.entrySet())) {
            Run run = RUNS.get(entry.getValue());
            ServerPlayerEntity player = server.func_184103_al().func_177451_a(entry.getKey());
            if (run == null || player == null) continue;
            if (!((Object) player.field_70170_p.func_234923_W_()).equals(DungeonDimension.KEY)
                    || !run.definition.contains(player.func_226277_ct_(), player.func_226278_cu_(),
                    player.func_226281_cx_())) {
                player.func_200619_a(DungeonDimension.world(server), run.definition.entry.func_177958_n() + 0.5,
                        run.definition.entry.func_177956_o() + 0.1, run.definition.entry.func_177952_p() + 0.5,
                        player.field_70177_z, player.field_70125_A);
                player.func_213293_j(0.0, 0.0, 0.0);
                player.field_70143_R = 0F;
            }
        }
    }

    /**
     * Items bearing any run marker cannot be thrown out, whether or not the player is in a run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onToss(ItemTossEvent event) {
        if (DungeonLootConfig.hasRunMarker(event.getEntityItem().func_92059_d()))
            event.setCanceled(true);
    }

    /**
     * Marked items can be picked up only by a participant whose run id matches every marker on the
     * stack; players outside a run are always refused.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPickup(EntityItemPickupEvent event) {
        Set<UUID> markers = DungeonLootConfig.runMarkers(event.getItem().func_92059_d());
        if (markers.isEmpty()) return;
        Run run = runFor(event.getPlayer().func_110124_au());
        if (run == null || markers.stream().anyMatch(id -> !id.equals(run.id)))
            event.setCanceled(true);
    }

    /**
     * Ends a run once: removing it from RUNS first makes later calls for the same run return at
     * once, for example when the last death and the timeout fall in one pass. It frees the slot,
     * records the outcome, sets cooldowns, pays success rewards, settles inventories, returns live
     * players, credits the clan, then closes the slot for the template reset.
     */
    private static void finish(MinecraftServer server, Run run,
            boolean success, String reason) {
        if (server == null || RUNS.remove(run.id) == null) return;
        OCCUPIED.remove(run.definition.id);
        DungeonData data = DungeonData.get(server);
        data.completeRun(run.id, success);
        long cooldown = success ? SUCCESS_COOLDOWN_MS : FAILURE_COOLDOWN_MS;
        // On success this is replaced, per player, by the count returned from
        // recordDailyCompletion and passed to the reward rules.
        int dailyNumber = success ? 0 : Integer.MAX_VALUE;
        for (UUID id : run.players) {
            data.setCooldown(id, run.definition.id, cooldown);
            ServerPlayerEntity player = server.func_184103_al().func_177451_a(id);
            if (success) {
                dailyNumber = data.recordDailyCompletion(id, run.definition.id);
                int level = ProgressionRules.playerLevel(
                        PlayerProgressData.get(server).getGlory(id));
                // The level range passed is minLevel to minLevel + 100, capped at 1000: minLevel
                // 40 gives 140, minLevel 950 gives 1000.
                long reward = ProgressionRewardRules.award(level,
                        run.definition.gloryReward, run.definition.minLevel,
                        Math.min(1000, run.definition.minLevel + 100),
                        ProgressionRewardRules.Source.DUNGEON, dailyNumber,
                        10_000, false);
                // The award key joins the run id and the player id, and the award is dated in the
                // Moscow zone.
                if (reward > 0)
                    ProgressionService.awardGlory(server, new GloryAward("dungeon:"
                                    + run.id + ":" + id, id, RewardSourceType.DUNGEON,
                            run.definition.id, LocalDate.now(MOSCOW).toString(), reward,
                            RewardPeriod.DAILY));
                data.grantSeal(id, run.definition.grantedSeal);
                if (player != null) DailyQuestService.recordDungeon(player);
            }
            RUN_BY_PLAYER.remove(id);
            // Dead players keep their snapshot: settle adjusts the saved stacks and onClone
            // completes their exit, so they are not teleported here.
            DeathSnapshot snapshot = DEATHS.get(id);
            if (snapshot != null) snapshot.settle(run.id, success, run.contractId);
            if (player != null) {
                if (snapshot == null) {
                    settleLiveInventory(player, run.id, success);
                    removeContractItem(player, run.contractId);
                    DungeonSpectatorGuard.release(player);
                    player.func_71033_a(GameType.SURVIVAL);
                    returnPlayer(player, run.returns.get(id));
                }
                message(player, reason + (success
                        ? " Награда начислена; повторная награда сегодня уменьшена по шкале 100/35/15%." : " Попытка завершена."));
            }
        }
        // Clan credit needs a success and a clanId, which Run sets only when every member belonged
        // to the same clan.
        if (success && run.clanId != null) {
            Clan clan = ClanManager.get(server).getClan(run.clanId);
            if (clan != null) {
                ClanQuestService.recordDungeonCompletion(server, clan, run.id,
                        run.definition.id, run.players);
                int influence = ClanDungeonInfluenceData.get(server)
                        .award(server, clan, run.definition, run.id);
                if (influence > 0) {
                    for (UUID id : run.players) {
                        ServerPlayerEntity player = server.func_184103_al().func_177451_a(id);
                        if (player != null) message(player, "Клан получил " + influence
                                + " Влияния за зачистку данжа.");
                    }
                }
            }
        }
        // The slot stays closed for up to 180,000 ms from now; the success callback reopens it
        // sooner, and isOccupied reopens it after that window even if no callback arrives.
        RESETTING.put(run.definition.id, System.currentTimeMillis() + 180_000L);
        DungeonTemplateService.restoreIncremental(server, run.definition,
                () -> RESETTING.remove(run.definition.id), error -> {
                    // Keep the slot closed rather than expose a partially restored
                    // instance.
                    RESETTING.put(run.definition.id, Long.MAX_VALUE);
                    System.err.println("[TalraRa] Dungeon slot reset failed for "
                            + run.definition.id + ": " + error.getMessage());
                });
    }

    /**
     * Clears only the first main-inventory stack carrying this contract id; armor and offhand are
     * not searched.
     */
    private static void removeContractItem(ServerPlayerEntity player, UUID contractId) {
        for (int i = 0; i < player.field_71071_by.field_70462_a.size(); i++) {
            ItemStack stack = player.field_71071_by.field_70462_a.get(i);
            if (!contractId.equals(DungeonContractItem.contractId(stack))) continue;
            player.field_71071_by.field_70462_a.set(i, ItemStack.field_190927_a);
            player.field_71071_by.func_70296_d();
            return;
        }
    }

    private static void settleLiveInventory(ServerPlayerEntity player,
            UUID runId, boolean success) {
        DungeonLootConfig.settleInventory(inventoryView(player), runId, success);
    }

    /**
     * On login, contract items whose contract is unknown or consumed are cleared from the main
     * inventory, then run-marked loot across main, armor and offhand is reconciled against
     * data::outcome.
     */
    private static void reconcileInventory(ServerPlayerEntity player) {
        DungeonData data = DungeonData.get(player.func_184102_h());
        for (int slot = 0; slot < player.field_71071_by.field_70462_a.size(); slot++) {
            ItemStack stack = player.field_71071_by.field_70462_a.get(slot);
            UUID contractId = DungeonContractItem.contractId(stack);
            if (contractId == null) continue;
            DungeonData.Contract contract = data.contract(contractId);
            if (contract == null || contract.state() == DungeonData.ContractState.CONSUMED)
                player.field_71071_by.field_70462_a.set(slot, ItemStack.field_190927_a);
        }
        DungeonLootConfig.reconcileInventory(inventoryView(player), data::outcome);
    }

    /**
     * Exposes main, armor and offhand as one index range in that order. With 36, 4 and 1 stacks,
     * slot 38 maps to armor 2 and slot 40 to the offhand; any index past armor falls through to
     * the offhand list.
     */
    private static DungeonLootConfig.ServerPlayerEntityView inventoryView(
            ServerPlayerEntity player) {
        return new DungeonLootConfig.ServerPlayerEntityView() {
            public int size() {
                return player.field_71071_by.field_70462_a.size()
                        + player.field_71071_by.field_70460_b.size()
                        + player.field_71071_by.field_184439_c.size();
            }
            public ItemStack get(int slot) {
                if (slot < player.field_71071_by.field_70462_a.size())
                    return player.field_71071_by.field_70462_a.get(slot);
                slot -= player.field_71071_by.field_70462_a.size();
                if (slot < player.field_71071_by.field_70460_b.size())
                    return player.field_71071_by.field_70460_b.get(slot);
                return player.field_71071_by.field_184439_c.get(
                        slot - player.field_71071_by.field_70460_b.size());
            }
            public void set(int slot, ItemStack value) {
                if (slot < player.field_71071_by.field_70462_a.size()) {
                    player.field_71071_by.field_70462_a.set(slot, value);
                    return;
                }
                slot -= player.field_71071_by.field_70462_a.size();
                if (slot < player.field_71071_by.field_70460_b.size()) {
                    player.field_71071_by.field_70460_b.set(slot, value);
                } else {
                    player.field_71071_by.field_184439_c.set(
                            slot - player.field_71071_by.field_70460_b.size(), value);
                }
            }
            // Marks the inventory changed after DungeonLootConfig edits it through this view.
            public void changed() { player.field_71071_by.func_70296_d(); }
        };
    }

    /**
     * Returns the UUID stored under TalraRaDungeonRun when the stack has a tag and func_186855_b
     * finds that key, else null.
     */
    @Nullable
    private static UUID taggedRun(ItemStack stack) {
        return stack.func_77942_o() && stack.func_77978_p().func_186855_b("TalraRaDungeonRun")
                ? stack.func_77978_p().func_186857_a("TalraRaDungeonRun") : null;
    }

    /**
     * Falls back to world spawn when there is no return point, its dimension is not loaded, or it
     * lies in the dungeon dimension, so nobody is returned into a dungeon.
     */
    private static void returnPlayer(ServerPlayerEntity player, @Nullable ReturnPoint point) {
        if (point == null) {
            evacuateToSpawn(player);
            return;
        }
        ServerWorld world = player.func_184102_h().func_71218_a(point.dimension);
        if (world == null || ((Object) world.func_234923_W_()).equals(DungeonDimension.KEY)) {
            evacuateToSpawn(player);
            return;
        }
        player.func_200619_a(world, point.x, point.y, point.z, point.yaw, point.pitch);
        player.field_70143_R = 0F;
    }

    /**
     * Sends the player to the spawn of the world from func_241755_D_, centred on the block and one
     * above it, then releases the spectator guard and sets survival.
     */
    private static void evacuateToSpawn(ServerPlayerEntity player) {
        ServerWorld world = player.func_184102_h().func_241755_D_();
        BlockPos spawn = world.func_241135_u_();
        player.func_200619_a(world, spawn.func_177958_n() + 0.5, spawn.func_177956_o() + 1D,
                spawn.func_177952_p() + 0.5, 0F, 0F);
        DungeonSpectatorGuard.release(player);
        player.func_71033_a(GameType.SURVIVAL);
        player.field_70143_R = 0F;
    }

    /**
     * Null when the player has no mapping or the mapped run has already finished.
     */
    @Nullable
    private static Run runFor(UUID player) {
        UUID id = RUN_BY_PLAYER.get(player);
        return id == null ? null : RUNS.get(id);
    }

    private static void message(@Nullable ServerPlayerEntity player, String value) {
        if (player != null) player.func_145747_a(new StringTextComponent(value), Util.field_240973_b_);
    }

    /**
     * Anchor for a warmup: the dimension and position at beginWarmup plus the time after which it
     * may start.
     */
    private static final class Warmup {
        final UUID contractId;
        final ResourceLocation dimension;
        final double x, y, z;
        final long readyAt;

        Warmup(UUID contractId, ServerPlayerEntity player) {
            this.contractId = contractId;
            this.dimension = player.field_70170_p.func_234923_W_().func_240901_a_();
            this.x = player.func_226277_ct_();
            this.y = player.func_226278_cu_();
            this.z = player.func_226281_cx_();
            this.readyAt = System.currentTimeMillis() + WARMUP_MS;
        }
    }

    /**
     * Where a member stood when the Run was built, before being moved into the dungeon.
     */
    private static final class ReturnPoint {
        final RegistryKey<World> dimension;
        final double x, y, z;
        final float yaw, pitch;

        ReturnPoint(ServerPlayerEntity player) {
            this.dimension = player.field_70170_p.func_234923_W_();
            this.x = player.func_226277_ct_();
            this.y = player.func_226278_cu_();
            this.z = player.func_226281_cx_();
            this.yaw = player.field_70177_z;
            this.pitch = player.field_70125_A;
        }
    }

    /**
     * State of one attempt. players is the fixed roster; alive shrinks on death or expired
     * reconnects; returns, scaling and clanId are fixed at construction.
     */
    private static final class Run {
        final UUID id = UUID.randomUUID();
        final UUID contractId;
        final DungeonDefinition definition;
        final LinkedHashSet<UUID> players = new LinkedHashSet<>();
        final Set<UUID> alive = new HashSet<>();
        final Map<UUID, ReturnPoint> returns = new HashMap<>();
        final long startedAt, endsAt;
        final Map<UUID, Long> reconnectDeadlines = new HashMap<>();
        final DungeonBossScaling.Snapshot scaling;
        final long seed;
        /**
         * The clan shared by the whole party, or null when any member is clanless or in a
         * different clan.
         */
        @Nullable
        final UUID clanId;

        Run(UUID contractId, DungeonDefinition definition, List<ServerPlayerEntity> party) {
            this.contractId = contractId;
            this.definition = definition;
            this.startedAt = System.currentTimeMillis();
            // The duration is multiplied in long: timeMinutes 15 gives 900,000 ms.
            this.endsAt = startedAt + definition.timeMinutes * 60_000L;
            // XORs the two halves of the random run id into the loot seed.
            this.seed = id.getMostSignificantBits() ^ id.getLeastSignificantBits();
            int totalLevel = 0;
            // Starts at 1, so a party whose levels are all 0 still passes maximum level 1.
            int maximumLevel = 1;
            int totalBuildCells = 0;
            for (ServerPlayerEntity member : party) {
                players.add(member.func_110124_au());
                alive.add(member.func_110124_au());
                returns.put(member.func_110124_au(), new ReturnPoint(member));
                int level = ProgressionRules.playerLevel(PlayerProgressData.get(
                        member.func_184102_h()).getGlory(member.func_110124_au()));
                totalLevel += level;
                maximumLevel = Math.max(maximumLevel, level);
                totalBuildCells += PassiveTreeData.get(member.func_184102_h())
                        .allocated(member.func_110124_au()).size();
            }
            // Guards the divisions below; the party is non-empty here because validateParty
            // rejects an empty one before any Run is built.
            int partySize = Math.max(1, party.size());
            // The clan only counts when every member belongs to the same one.
            Clan sharedClan = ClanManager.get(party.get(0).func_184102_h())
                    .getClanOf(party.get(0).func_110124_au());
            UUID sharedClanId = sharedClan == null ? null : sharedClan.getClanId();
            for (ServerPlayerEntity player : party) {
                Clan memberClan = ClanManager.get(player.func_184102_h())
                        .getClanOf(player.func_110124_au());
                if (memberClan == null || sharedClanId == null
                        || !sharedClanId.equals(memberClan.getClanId())) {
                    sharedClanId = null;
                    break;
                }
            }
            this.clanId = sharedClanId;
            // Fraction of 150 passive cells per member, capped at 1: two members with 120 and 60
            // cells give 180 / 300 = 0.6.
            double buildRating = Math.min(1D,
                    totalBuildCells / (partySize * 150D));
            // The average level uses integer division: levels 30 and 45 give 75 / 2 = 37.
            this.scaling = DungeonBossScaling.forParty(party.size(),
                    totalLevel / partySize, maximumLevel, definition.minLevel,
                    Math.min(1000, definition.minLevel + 100), buildRating);
        }
    }

    /**
     * Inventory and experience at the moment of death, plus the return point. finish sets
     * runFinished and the contract to remove when the run ends before the player respawns.
     */
    private static final class DeathSnapshot {
        /**
         * Fixed at 36 main and 4 armor slots; longer player lists are read and written only up to
         * these sizes.
         */
        final NonNullList<ItemStack> items =
                NonNullList.func_191197_a(36, ItemStack.field_190927_a);
        final NonNullList<ItemStack> armor =
                NonNullList.func_191197_a(4, ItemStack.field_190927_a);
        final ItemStack offhand;
        final int experienceLevel;
        final int totalExperience;
        final float experienceProgress;
        final ReturnPoint returnPoint;
        boolean runFinished;
        UUID contractToRemove;

        DeathSnapshot(ServerPlayerEntity player, ReturnPoint returnPoint) {
            this.returnPoint = returnPoint;
            for (int i = 0; i < Math.min(items.size(),
                    player.field_71071_by.field_70462_a.size()); i++)
                items.set(i, player.field_71071_by.field_70462_a.get(i).func_77946_l());
            for (int i = 0; i < Math.min(armor.size(),
                    player.field_71071_by.field_70460_b.size()); i++)
                armor.set(i, player.field_71071_by.field_70460_b.get(i).func_77946_l());
            offhand = player.field_71071_by.field_184439_c.get(0).func_77946_l();
            experienceLevel = player.field_71068_ca;
            totalExperience = player.field_71067_cb;
            experienceProgress = player.field_71106_cc;
        }

        void restore(ServerPlayerEntity player) {
            // The respawned inventory is cleared first so that only the saved stacks remain.
            player.field_71071_by.func_174888_l();
            for (int i = 0; i < Math.min(items.size(),
                    player.field_71071_by.field_70462_a.size()); i++)
                player.field_71071_by.field_70462_a.set(i, items.get(i).func_77946_l());
            for (int i = 0; i < Math.min(armor.size(),
                    player.field_71071_by.field_70460_b.size()); i++)
                player.field_71071_by.field_70460_b.set(i, armor.get(i).func_77946_l());
            player.field_71071_by.field_184439_c.set(0, offhand.func_77946_l());
            player.field_71068_ca = experienceLevel;
            player.field_71067_cb = totalExperience;
            player.field_71106_cc = experienceProgress;
            player.field_71071_by.func_70296_d();
        }

        /**
         * Applies run settlement to the saved stacks: a main or armor stack for which settleStack
         * returns false is emptied, and the offhand stack is passed to settleStack as well.
         */
        void settle(UUID runId, boolean success, UUID contractId) {
            settleList(items, runId, success);
            settleList(armor, runId, success);
            DungeonLootConfig.settleStack(offhand, runId, success);
            runFinished = true;
            contractToRemove = contractId;
        }

        private static void settleList(List<ItemStack> stacks,
                UUID runId, boolean success) {
            for (int i = 0; i < stacks.size(); i++) {
                ItemStack stack = stacks.get(i);
                if (!DungeonLootConfig.settleStack(stack, runId, success))
                    stacks.set(i, ItemStack.field_190927_a);
            }
        }
    }
}
