/*
 * Runs raids between two clans on the server side: declaring them, limiting PvP to their fixed
 * sides, keeping spawn shields, ending them on a timer and paying out rewards. tryDeclareRaid runs
 * its checks, fixes both rosters, charges the initiator and stores a RaidState in RaidData. The
 * hurt and death handlers then add engagement and score to that state. Once per second
 * onServerTick drops stale spawn shields, retries pending completions and passes expired raids to
 * finish. finish queues a completion, and settleCompletion pays it out, retrying until no award is
 * rejected. The static query methods let other code check raid status against the same RaidData.
 */
package ru.talrara.raid;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Util;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.GameType;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import ru.talrara.Config;
import ru.talrara.Messages;
import ru.talrara.auth.AuthData;
import ru.talrara.compat.MineColoniesRatingCompat;
import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;
import ru.talrara.progress.PlayerProgressData;
import ru.talrara.progression.AwardResult;
import ru.talrara.progression.ClanProgressionService;
import ru.talrara.progression.GloryAward;
import ru.talrara.progression.InfluenceAward;
import ru.talrara.progression.ProgressionService;
import ru.talrara.progression.RewardPeriod;
import ru.talrara.progression.RewardSourceType;
import ru.talrara.util.DiscordWebhook;

/**
 * Управляет рейдами: объявление, PvP между зафиксированными сторонами,
 * щиты спавна, завершение по таймеру и выдача наград.
 *
 * Имена кланов в данных — ВСЕГДА в нижнем регистре (см. {@link #key}).
 */
public final class RaidManager {

    /** Часовой пояс расписания рейдов. */
    private static final ZoneId MOSCOW = ZoneId.of("Europe/Moscow");

    /**
     * Counts END-phase server ticks so that the body of onServerTick runs only on every 20th tick,
     * then resets to 0.
     */
    private int ticks;

    // ------------------------------------------------------------------
    // Объявление рейда
    // ------------------------------------------------------------------

    /**
     * Попытаться объявить рейд. Возвращает null при успехе или причину отказа.
     * Составы сторон фиксируются при объявлении из подходящих онлайн-участников.
     */
    @Nullable
    public static String tryDeclareRaid(MinecraftServer server, ServerPlayerEntity initiator,
                                        Clan attacker, Clan defender) {
        // The checks run from cheapest to costliest, and the initiator is charged only after every
        // refusal check has passed, so a refused declaration never takes money.
        if (!Config.RAIDS_ENABLED.get()) return Messages.format("raid_disabled");
        if (server == null || initiator == null) return Messages.format("raid_deny_internal");

        final String attackingClan = key(attacker.getName());
        final String defendingClan = key(defender.getName());
        if (attackingClan.equals(defendingClan)) return Messages.format("raid_deny_self");

        if (!isRaidWindowOpen()) return Messages.format("raid_deny_schedule");

        RaidData data = RaidData.get(server);
        long now = System.currentTimeMillis();
        // Expired entries are pruned first, so a finished raid or lapsed cooldown does not block
        // the findForClan and cooldown lookups below.
        data.prune(now);
        if (data.findForClan(attackingClan) != null)
            return Messages.format("raid_deny_attacking");
        if (data.findForClan(defendingClan) != null)
            return Messages.format("raid_deny_under_raid");

        // This attacker cooldown is per attacking clan, while the pair protection below is per
        // attacker/defender pair and is measured in hours.
        long attackerCd = data.attackerCooldownUntil(attackingClan);
        if (attackerCd > now)
            return Messages.format("raid_deny_global_cooldown", "min", minutesLeft(attackerCd, now));
        long protection = data.pairProtectionUntil(attackingClan, defendingClan);
        if (protection > now)
            return Messages.format("raid_deny_pair_protection", "hours", hoursLeft(protection, now));

        // Минимум защитников считается от числа активных участников клана.
        PlayerProgressData progress = PlayerProgressData.get(server);
        // Active members are counted from all clan members, whether online or not, and that count
        // sets the minimum number of defenders required to be online.
        int activeDefenders = 0;
        for (UUID member : defender.getMembers()) {
            if (progress.isActiveMember(member)) activeDefenders++;
        }
        int needed = RaidRules.minimumDefenders(activeDefenders);
        // The defenders are fixed here as every eligible online member with active history, not
        // capped, and their count then limits how many attackers are allowed.
        List<ServerPlayerEntity> fixedDefenders = eligibleOnline(server, defender, progress, true);
        if (fixedDefenders.size() < needed)
            return Messages.format("raid_deny_offline",
                    "clan", defender.getName(), "online", String.valueOf(fixedDefenders.size()),
                    "size", String.valueOf(activeDefenders), "required", String.valueOf(needed));

        // The initiator must be eligible and active. This check runs after the defender check, so
        // a shortage of defenders is reported first.
        if (!progress.isEligibleNow(initiator) || !progress.isActiveMember(initiator.func_110124_au()))
            return Messages.format("raid_deny_initiator");

        // Инициатор всегда первый, остальные по имени, в пределах лимита атакующих.
        int attackerLimit = RaidRules.attackerLimit(fixedDefenders.size());
        List<ServerPlayerEntity> fixedAttackers = eligibleOnline(server, attacker, progress, true);
        // The initiator is removed and then put back at index 0, so the initiator appears only
        // once and survives the truncation to attackerLimit.
        fixedAttackers.removeIf(other -> other.func_110124_au().equals(initiator.func_110124_au()));
        fixedAttackers.sort(Comparator.comparing(other -> other.func_146103_bH().getName()
                .toLowerCase(Locale.ROOT)));
        fixedAttackers.add(0, initiator);
        if (fixedAttackers.size() > attackerLimit) {
            // subList is only a view, so it is copied into a new list that can be used on its own.
            fixedAttackers = new ArrayList<>(fixedAttackers.subList(0, attackerLimit));
        }

        int cost = Config.RAID_COST.get();
        AuthData economy = AuthData.get(server);
        String payer = initiator.func_146103_bH().getName();
        // take is assumed to return false without charging when the balance is too low. The
        // balance is then read again for the refusal message.
        if (!economy.take(payer, cost))
            return Messages.format("raid_deny_balance",
                    "cost", String.valueOf(cost), "balance", String.valueOf(economy.getBalance(payer)));

        RaidData.RaidState raid = new RaidData.RaidState();
        raid.attacker = attackingClan;
        raid.defender = defendingClan;
        raid.startedAt = now;
        // The duration comes from config in minutes. For example, 30 minutes gives endsAt = now +
        // 1_800_000 ms.
        raid.endsAt = now + Config.RAID_DURATION_MINUTES.get() * 60_000L;
        for (ServerPlayerEntity player : fixedAttackers) {
            raid.attackers.add(player.func_110124_au());
        }
        for (ServerPlayerEntity player : fixedDefenders) {
            raid.defenders.add(player.func_110124_au());
        }
        // The raid is stored first, and the attacker cooldown is set right after it with the same
        // now timestamp.
        data.start(raid);
        data.setAttackerCooldown(attackingClan,
                now + Config.RAID_ATTACKER_COOLDOWN_MINUTES.get() * 60_000L);

        // Clan names are shown in upper case in the broadcast, but the webhook gets them in their
        // stored case.
        broadcast(server, Messages.format("raid_started",
                "attacker", attacker.getName().toUpperCase(Locale.ROOT),
                "defender", defender.getName().toUpperCase(Locale.ROOT),
                "min", String.valueOf(Config.RAID_DURATION_MINUTES.get()),
                "attackers", String.valueOf(raid.attackers.size()),
                "defenders", String.valueOf(raid.defenders.size())));
        DiscordWebhook.sendAsync(Messages.format("raid_webhook_started",
                "attacker", attacker.getName(), "defender", defender.getName()));
        // A null return means success. Every other path returns a formatted reason for the
        // refusal.
        return null;
    }

    /** Онлайн-участники клана, которые могут участвовать в рейде, по имени. */
    private static List<ServerPlayerEntity> eligibleOnline(MinecraftServer server, Clan clan,
                                                           PlayerProgressData progress,
                                                           boolean requireActiveHistory) {
        // A player qualifies by being a clan member, being eligible now, not being a spectator
        // and, if requireActiveHistory is set, being an active member. The list is sorted by
        // lower-cased profile name.
        List<ServerPlayerEntity> result = new ArrayList<>();
        for (ServerPlayerEntity p : server.func_184103_al().func_181057_v()) {
            if (clan.isMember(p.func_110124_au()) && progress.isEligibleNow(p)
                    && p.field_71134_c.func_73081_b() != GameType.SPECTATOR
                    && (!requireActiveHistory || progress.isActiveMember(p.func_110124_au()))) {
                result.add(p);
            }
        }
        result.sort(Comparator.comparing(p -> p.func_146103_bH().getName().toLowerCase(Locale.ROOT)));
        return result;
    }

    // ------------------------------------------------------------------
    // Завершение
    // ------------------------------------------------------------------

    /** Рейд завершён по таймеру: победа по очкам, влияние победителю с поправкой на рейтинги. */
    private static void finish(MinecraftServer server, RaidData data, RaidData.RaidState raid, long now) {
        // The clans are looked up again by their lower-cased keys. Either one may be null if the
        // clan no longer exists.
        ClanManager cm = ClanManager.get(server);
        Clan attacker = cm.getClan(raid.attacker);
        Clan defender = cm.getClan(raid.defender);

        // The comparison is strict, so a tie goes to the defender. For example, 3:3 means the
        // defender wins.
        boolean attackerWon = raid.attackerScore > raid.defenderScore;
        Clan winner = attackerWon ? attacker : defender;
        Clan loser = attackerWon ? defender : attacker;

        UUID winnerClanId = null;
        long winnerInfluence = 0L;
        // Influence is computed only when both clans still exist. Otherwise winnerClanId stays
        // null and settleCompletion skips the influence award.
        if (winner != null && loser != null) {
            int ownRating = rating(server, winner);
            int enemyRating = rating(server, loser);
            int adjustment = RaidRules.difficultyAdjustment(ownRating, enemyRating);
            winnerClanId = winner.getClanId();
            winnerInfluence = RaidRules.winnerInfluence(attackerWon, adjustment);
        }
        // Pair protection is counted in hours from the finish time. For example, 24 hours gives
        // now + 86_400_000 ms.
        RaidData.CompletionState completion = data.queueCompletion(raid,
                now + Config.RAID_PAIR_PROTECTION_HOURS.get() * 3_600_000L,
                winnerClanId, winnerInfluence);
        // The first attempt at payout happens right away. If it is rejected, onServerTick retries
        // it through pendingCompletions.
        settleCompletion(server, data, completion);
    }

    /**
     * Выдать награды завершённого рейда. Если какая-то награда отклонена,
     * завершение остаётся в очереди и повторяется на следующих тиках.
     */
    private static void settleCompletion(MinecraftServer server, RaidData data,
                                         RaidData.CompletionState completion) {
        RaidData.RaidState raid = completion.raid;
        // The winner is found again from the stored scores with the same strict rule as in finish,
        // so retries reach the same result.
        boolean attackerWon = raid.attackerScore > raid.defenderScore;
        boolean rewardRejected = false;

        if (completion.winnerClanId != null && completion.winnerInfluence > 0L) {
            // The operation id is built only from the raid's start time, its clans and the reward
            // target, so each retry presents the same id for this award.
            AwardResult influenceResult = ClanProgressionService.awardInfluence(server,
                    new InfluenceAward(raidOperationId(raid, "influence:" + completion.winnerClanId),
                            completion.winnerClanId, RewardSourceType.RAID, "raid_result",
                            String.valueOf(raid.startedAt), completion.winnerInfluence, RewardPeriod.WEEKLY));
            rewardRejected = influenceResult.getStatus() == AwardResult.Status.REJECTED;
        }
        // Only players who dealt or took opposing damage, or who took part in a qualifying kill,
        // are in engaged. Fixed participants who never fought get no glory.
        for (UUID player : raid.engaged) {
            boolean won = attackerWon ? raid.isAttacker(player) : raid.isDefender(player);
            int kills = raid.scoredKills.getOrDefault(player, 0);
            // The last argument is true only when both sides scored at least once.
            long glory = RaidRules.participantGlory(won, raid.isAttacker(player), kills,
                    raid.attackerScore > 0 && raid.defenderScore > 0);
            AwardResult gloryResult = ProgressionService.awardGlory(server,
                    new GloryAward(raidOperationId(raid, "glory:" + player), player, RewardSourceType.RAID,
                            "raid_participation", String.valueOf(raid.startedAt), glory, RewardPeriod.WEEKLY));
            // The flag is OR-ed, so a single rejected award anywhere keeps the whole completion
            // pending.
            rewardRejected |= gloryResult.getStatus() == AwardResult.Status.REJECTED;
        }
        // Pair protection and the settled mark are held back until every award is accepted.
        if (rewardRejected) return;

        data.setPairProtection(raid.attacker, raid.defender, completion.pairProtectionUntil);
        data.markCompletionSettled(completion);
        // The announced flag keeps a later pass from broadcasting the result a second time.
        if (completion.announced) return;

        ClanManager cm = ClanManager.get(server);
        Clan attacker = cm.getClan(raid.attacker);
        Clan defender = cm.getClan(raid.defender);
        Clan winner = attackerWon ? attacker : defender;
        // If the winning clan is gone, its stored lower-case key is shown in place of its display
        // name.
        String winnerName = winner != null ? winner.getName()
                : (attackerWon ? raid.attacker : raid.defender);

        broadcast(server, Messages.format("raid_ended_score",
                "attacker", attacker != null ? attacker.getName() : raid.attacker,
                "defender", defender != null ? defender.getName() : raid.defender,
                "attacker_score", String.valueOf(raid.attackerScore),
                "defender_score", String.valueOf(raid.defenderScore),
                "winner", winnerName));
        DiscordWebhook.sendAsync(Messages.format("raid_webhook_ended",
                "attacker", raid.attacker, "defender", raid.defender));
        data.markCompletionAnnounced(completion);
    }

    // ------------------------------------------------------------------
    // Тики: щиты спавна, отложенные награды, таймеры
    // ------------------------------------------------------------------

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Work happens only in the END phase, and only once every 20 of those ticks.
        if (event.phase != TickEvent.Phase.END) return;
        if (++ticks < 20) return;
        ticks = 0;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        long now = System.currentTimeMillis();
        // Щит спавна живёт до конца таймера или выхода игрока за радиус.
        spawnShields.entrySet().removeIf(en -> {
            if (en.getValue().until <= now) return true;
            ServerPlayerEntity p = server.func_184103_al().func_177451_a(en.getKey());
            return p == null || p.func_213303_ch().func_72436_e(en.getValue().origin) > 256.0;
        });

        RaidData data = RaidData.get(server);
        // Pending completions are retried even when raids are turned off in config, so rewards
        // already owed are still paid out.
        for (RaidData.CompletionState completion : data.pendingCompletions()) {
            settleCompletion(server, data, completion);
        }

        // Raids are not timed out while raids are turned off in config.
        if (!Config.RAIDS_ENABLED.get()) return;

        // --- Завершение по таймеру ---
        List<RaidData.RaidState> ended = new ArrayList<>();
        // Expired raids are collected into a separate list first, so that finish, which queues
        // completions into data, does not run while activeRaids is being iterated.
        for (RaidData.RaidState raid : data.activeRaids()) {
            if (raid.endsAt <= now) ended.add(raid);
        }
        for (RaidData.RaidState raid : ended) {
            finish(server, data, raid, now);
        }
    }

    // ------------------------------------------------------------------
    // Дуэли
    // ------------------------------------------------------------------

    /** Урон между кланами рейда: только между зафиксированными сторонами и не по щиту спавна. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onPlayerHurt(LivingHurtEvent event) {
        // Only player-on-player damage is handled, and self-inflicted damage is ignored. This
        // handler runs at HIGH priority.
        if (!(event.getEntityLiving() instanceof ServerPlayerEntity)) return;
        Entity source = event.getSource().func_76346_g();
        if (!(source instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity victim = (ServerPlayerEntity) event.getEntityLiving();
        ServerPlayerEntity attacker = (ServerPlayerEntity) source;
        if (attacker.func_110124_au().equals(victim.func_110124_au())) return;
        MinecraftServer server = victim.func_184102_h();
        if (server == null || !Config.RAIDS_ENABLED.get()) return;

        // Damage between players whose clans are not the two sides of one raid is left alone here.
        RaidData.RaidState raid = opposingRaid(server, attacker, victim);
        if (raid == null) return;

        // Inside a raid pair, members who were not fixed at declaration cannot hurt the other side
        // and cannot be hurt by it.
        if (!oppositeFixedSides(raid, attacker.func_110124_au(), victim.func_110124_au())) {
            event.setCanceled(true);
            attacker.func_146105_b(Messages.comp("raid_not_participant"), true);
            return;
        }
        // The victim's shield is checked after the side check, so a shield only blocks damage from
        // the fixed opposing side.
        if (hasSpawnShield(victim)) {
            event.setCanceled(true);
            attacker.func_146105_b(Messages.comp("raid_spawn_protected"), true);
            return;
        }
        // Атака снимает собственный щит спавна.
        spawnShields.remove(attacker.func_110124_au());
        // Both players are marked as engaged, which makes them eligible for glory, and changed()
        // marks the raid data for saving.
        raid.engaged.add(attacker.func_110124_au());
        raid.engaged.add(victim.func_110124_au());
        RaidData.get(server).changed();
    }

    /** Убийство между сторонами рейда: очки стороне убийцы, не чаще раза в 3 минуты за одну жертву. */
    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntityLiving() instanceof ServerPlayerEntity)) return;
        Entity source = event.getSource().func_76346_g();
        if (!(source instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity victim = (ServerPlayerEntity) event.getEntityLiving();
        ServerPlayerEntity killer = (ServerPlayerEntity) source;
        MinecraftServer server = victim.func_184102_h();
        if (server == null || !Config.RAIDS_ENABLED.get()) return;

        RaidData.RaidState raid = opposingRaid(server, killer, victim);
        // A death scores only when the killer and victim are on opposite fixed sides. Other deaths
        // inside a raid pair are ignored.
        if (raid == null || !oppositeFixedSides(raid, killer.func_110124_au(), victim.func_110124_au())) return;

        long now = System.currentTimeMillis();
        raid.engaged.add(killer.func_110124_au());
        raid.engaged.add(victim.func_110124_au());
        // A victim is worth 3 points at most once every 180_000 ms (3 minutes). For example,
        // deaths at t and at t+120 s score only once, though both players stay engaged.
        if (raid.victimScoreBlockedUntil.getOrDefault(victim.func_110124_au(), 0L) <= now) {
            // oppositeFixedSides has already passed, so a killer who is not an attacker must be a
            // fixed defender.
            if (raid.isAttacker(killer.func_110124_au())) {
                raid.attackerScore += 3;
            } else {
                raid.defenderScore += 3;
            }
            raid.scoredKills.merge(killer.func_110124_au(), 1, Integer::sum);
            raid.victimScoreBlockedUntil.put(victim.func_110124_au(), now + 180_000L);
        }
        RaidData.get(server).changed();
    }

    // ------------------------------------------------------------------
    // Защита от спавн-кемпинга
    // ------------------------------------------------------------------

    /** Щиты спавна участников рейда после респавна. */
    private static final Map<UUID, SpawnShield> spawnShields = new HashMap<>();

    /** Враждебное действие снимает щит спавна. */
    public static void onHostileInteraction(ServerPlayerEntity player) {
        spawnShields.remove(player.func_110124_au());
    }

    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Only players who are fixed participants in some active raid get a shield when they
        // respawn.
        if (!(event.getPlayer() instanceof ServerPlayerEntity) || !Config.RAIDS_ENABLED.get()) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        MinecraftServer server = player.func_184102_h();
        if (server == null) return;
        if (RaidData.get(server).findForParticipant(player.func_110124_au()) == null) return;
        long until = System.currentTimeMillis()
                + Config.RAID_RESPAWN_PROTECTION_SECONDS.get() * 1000L;
        // The respawn position is stored so that moving away from it can end the shield early.
        spawnShields.put(player.func_110124_au(), new SpawnShield(until, player.func_213303_ch()));
        player.func_146105_b(Messages.comp("raid_spawn_shield",
                "seconds", String.valueOf(Config.RAID_RESPAWN_PROTECTION_SECONDS.get())), true);
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The shield is dropped on logout so that an entry does not outlive the player's session.
        spawnShields.remove(event.getPlayer().func_110124_au());
    }

    // ------------------------------------------------------------------
    // Запросы для других модулей
    // ------------------------------------------------------------------

    public static boolean isUnderRaid(Clan clan) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // findForClan would also match the attacking side, so getRaidOn is used here, which looks
        // up the raid whose target is this clan.
        return Config.RAIDS_ENABLED.get() && server != null && clan != null
                && RaidData.get(server).getRaidOn(clan.getName()) != null;
    }

    public static boolean isAttacking(Clan clan) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (!Config.RAIDS_ENABLED.get() || server == null || clan == null) return false;
        RaidData.RaidState raid = RaidData.get(server).findForClan(clan.getName());
        // findForClan matches either side, so the stored attacker key is compared with this clan's
        // lower-cased name.
        return raid != null && raid.attacker.equals(key(clan.getName()));
    }

    /**
     * Может ли игрок взаимодействовать с территорией {@code ownerClan} во время рейда:
     * только зафиксированный атакующий рейда на этот клан.
     */
    public static boolean canRaidInteract(net.minecraft.entity.player.ServerPlayerEntity player,
                                          Clan ownerClan) {
        // Only players fixed as attackers of a raid on ownerClan are allowed. Ordinary members of
        // the attacking clan who were not fixed are refused.
        if (!Config.RAIDS_ENABLED.get() || player == null || ownerClan == null) return false;
        net.minecraft.server.MinecraftServer server = player.func_184102_h();
        if (server == null) return false;
        RaidData.RaidState raid = RaidData.get(server).getRaidOn(ownerClan.getName());
        if (raid == null) return false;
        return raid.isAttacker(player.func_110124_au());
    }

    public static boolean canRaidBreak(@Nullable Clan playerClan, Clan ownerClan) {
        return false;
    }

    public static boolean isDestructionOpen(Clan ownerClan) {
        return false;
    }

    /**
     * Можно ли атаковать сущность на территории {@code ownerClan}: своим и
     * операторам — да; атакующему рейда — кроме игроков вне защищающейся стороны.
     */
    public static boolean canAttackClaimEntity(ServerPlayerEntity attacker, Entity target, Clan ownerClan) {
        if (attacker == null || target == null || ownerClan == null) return false;
        // Members of the owning clan and players who pass the level-2 permission check are always
        // allowed, even when no raid is running.
        if (ownerClan.isMember(attacker.func_110124_au()) || attacker.func_211513_k(2)) return true;
        MinecraftServer server = attacker.func_184102_h();
        if (server == null || !Config.RAIDS_ENABLED.get()) return false;
        RaidData.RaidState raid = RaidData.get(server).getRaidOn(ownerClan.getName());
        if (raid == null || !raid.isAttacker(attacker.func_110124_au())) return false;
        // A fixed attacker may hit any non-player entity on the claim, but may hit players only if
        // they are fixed defenders.
        return !(target instanceof ServerPlayerEntity)
                || raid.isDefender(((ServerPlayerEntity) target).func_110124_au());
    }

    /** Снимок рейда на клан или null. */
    @Nullable
    public static Raid getRaidOn(Clan clan) {
        // Unlike the other queries, this one does not check RAIDS_ENABLED.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || clan == null) return null;
        RaidData.RaidState raid = RaidData.get(server).getRaidOn(clan.getName());
        // A copy is made so callers get values that do not change as the live state changes.
        return raid == null ? null : new Raid(raid);
    }

    // ------------------------------------------------------------------
    // Утилиты
    // ------------------------------------------------------------------

    /** Сид спавн-иммунита. */
    private static final class SpawnShield {
        /**
         * This is an absolute time in epoch milliseconds, compared with System.currentTimeMillis.
         */
        final long until;
        final Vector3d origin;

        SpawnShield(long until, Vector3d origin) {
            this.until = until;
            this.origin = origin;
        }
    }

    public static int countOnline(MinecraftServer server, Clan clan) {
        // Online non-spectators are counted without the eligibility and activity checks that
        // eligibleOnline applies.
        int count = 0;
        for (UUID m : clan.getMembers()) {
            ServerPlayerEntity p = server.func_184103_al().func_177451_a(m);
            if (p != null && p.field_71134_c.func_73081_b() != GameType.SPECTATOR) count++;
        }
        return count;
    }

    /** Рейд между кланами двух игроков, если эти кланы — его противоборствующие стороны. */
    @Nullable
    private static RaidData.RaidState opposingRaid(MinecraftServer server, ServerPlayerEntity first,
                                                   ServerPlayerEntity second) {
        // The two clans are compared by reference, so the same Clan object for both players means
        // there is no opposing raid.
        ClanManager cm = ClanManager.get(server);
        Clan cf = cm.getClanOf(first.func_110124_au());
        Clan cs = cm.getClanOf(second.func_110124_au());
        if (cf == null || cs == null || cf == cs) return null;
        // The raid is found through the first player's clan, and the pair is then checked in both
        // orders, so the order of the arguments does not matter.
        RaidData.RaidState raid = RaidData.get(server).findForClan(cf.getName());
        if (raid == null) return null;
        String kf = key(cf.getName());
        String ks = key(cs.getName());
        if ((raid.attacker.equals(kf) && raid.defender.equals(ks))
                || (raid.attacker.equals(ks) && raid.defender.equals(kf))) return raid;
        return null;
    }

    /**
     * Both players must be fixed participants on different sides, so players added to a clan after
     * declaration never count.
     */
    private static boolean oppositeFixedSides(RaidData.RaidState raid, UUID first, UUID second) {
        return (raid.isAttacker(first) && raid.isDefender(second))
                || (raid.isDefender(first) && raid.isAttacker(second));
    }

    private static boolean hasSpawnShield(ServerPlayerEntity player) {
        SpawnShield shield = spawnShields.get(player.func_110124_au());
        if (shield == null) return false;
        // The same expiry and distance test as the tick cleanup is applied right away, so a shield
        // that has lapsed between sweeps cannot block damage.
        if (shield.until > System.currentTimeMillis()
                && !(player.func_213303_ch().func_72436_e(shield.origin) > 256.0)) return true;
        spawnShields.remove(player.func_110124_au());
        return false;
    }

    /** Разрешённый день (от опорной даты) и час по московскому времени. */
    private static boolean isRaidWindowOpen() {
        // The window is read in Moscow time whatever the server's own time zone is. An anchor date
        // that cannot be parsed closes the window, because its parse exception is a
        // DateTimeException.
        try {
            ZonedDateTime now = ZonedDateTime.now(MOSCOW);
            LocalDate anchor = LocalDate.parse(Config.RAID_DAY_ANCHOR.get());
            if (!RaidRules.isAllowedDate(anchor, now.toLocalDate())) return false;
            int hour = now.getHour();
            int start = Config.RAID_WINDOW_START_HOUR.get();
            int end = Config.RAID_WINDOW_END_HOUR.get();
            return RaidRules.isAllowedHour(hour, start, end);
        } catch (DateTimeException error) {
            return false;
        }
    }

    /**
     * Locale.ROOT keeps lower-casing the same on every server locale, which clan keys stored in
     * RaidData rely on.
     */
    private static String key(String name) { return name.toLowerCase(Locale.ROOT); }

    /** Остаток в минутах с округлением вверх, не меньше 1. */
    private static String minutesLeft(long until, long now) {
        // Rounds up to whole minutes. For example, 60_001 ms left gives (60_001 + 59_999) / 60_000
        // = 2, and 1 ms gives 1.
        return String.valueOf(Math.max(1L, (until - now + 59_999L) / 60_000L));
    }

    /** Остаток в часах с округлением вверх, не меньше 1. */
    private static String hoursLeft(long until, long now) {
        // Rounds up to whole hours. For example, 3_600_001 ms left gives 2, and exactly 3_600_000
        // ms gives 1.
        return String.valueOf(Math.max(1L, (until - now + 3_599_999L) / 3_600_000L));
    }

    private static String raidOperationId(RaidData.RaidState raid, String reward) {
        // For example, a raid started at 1000 between "a" and "b" gives
        // "raid:1000:a:b:glory:<uuid>". This is stable across retries of the same completion.
        return "raid:" + raid.startedAt + ":" + raid.attacker + ":" + raid.defender + ":" + reward;
    }

    private static void broadcast(MinecraftServer server, String text) {
        // A single component is built and sent to every online player.
        StringTextComponent msg = new StringTextComponent(text);
        for (ServerPlayerEntity p : server.func_184103_al().func_181057_v()) {
            p.func_145747_a(msg, Util.field_240973_b_);
        }
    }

    /**
     * This is a read-only snapshot. attacker and defender are the lower-cased clan keys, not
     * display names.
     */
    public static final class Raid {
        public final String attacker;
        public final String defender;
        public final long endTimeMs;
        public final int attackerScore;
        public final int defenderScore;

        private Raid(RaidData.RaidState s) {
            this.attacker = s.attacker;
            this.defender = s.defender;
            this.endTimeMs = s.endsAt;
            this.attackerScore = s.attackerScore;
            this.defenderScore = s.defenderScore;
        }
    }

    /**
     * The rating is active members, plus influence/10 capped at 40, plus the colony rating of the
     * leader. For example, 5 active members and influence 250 give 5 + 25 + colony; influence 1000
     * is capped at 40.
     */
    private static int rating(MinecraftServer server, Clan clan) {
        int activeMembers = 0;
        PlayerProgressData progress = PlayerProgressData.get(server);
        for (UUID member : clan.getMembers()) {
            if (progress.isActiveMember(member)) activeMembers++;
        }
        int influenceScore = (int) Math.min(40L, clan.getInfluence() / 10L);
        int colonyRating = MineColoniesRatingCompat.rating(server, clan.getLeader());
        return activeMembers + influenceScore + colonyRating;
    }
}
