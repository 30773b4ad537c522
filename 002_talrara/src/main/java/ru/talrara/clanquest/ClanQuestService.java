/*
 * Collects progress on weekly clan quests and settles them once complete. Forge event handlers and
 * static entry points turn kills, crafts, trade sales and purchases, playtime, held-item
 * deliveries, dungeon runs and colony snapshots into progress in ClanQuestData for the
 * contributor's clan. Every path that gets a COMPLETE status calls resolveCompletion, which awards
 * clan influence and per-member glory, marks the quest completed and messages online members.
 * Held-item deliveries go through ClanQuestContributionJournal: a ticket is opened and a receipt
 * written before the stack shrinks, then the ticket is committed, and each login runs the
 * journal's recovery for that player.
 */
package ru.talrara.clanquest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.Util;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import ru.talrara.auth.AuthManager;
import ru.talrara.daily.DailyQuestService;
import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;
import ru.talrara.progress.PlayerProgressData;
import ru.talrara.progression.AwardResult;
import ru.talrara.progression.ClanProgressionService;
import ru.talrara.progression.GloryAward;
import ru.talrara.progression.InfluenceAward;
import ru.talrara.progression.MineColoniesInfluenceData;
import ru.talrara.progression.ProgressionService;
import ru.talrara.progression.RewardPeriod;
import ru.talrara.progression.RewardSourceType;
import ru.talrara.world.WorldThreatEntityData;

/** Сервис еженедельных клановых квестов. */
public final class ClanQuestService
{
	/**
	 * Counts END-phase server ticks and is reset to zero on reaching 20, so playtime is credited
	 * once per 20 ticks.
	 */
	private int ticks;

	/**
	 * Result of contributeHeld; COMPLETE means this delivery finished the quest and
	 * resolveCompletion already ran, while WRONG_ITEM also covers a non-positive amount, an
	 * unregistered item and a failed ticket or commit.
	 */
	public static enum HeldContribution
	{
		ACCEPTED,
		COMPLETE,
		NO_ACTIVE,
		EMPTY_HAND,
		WRONG_ITEM,
		UNSUPPORTED_METADATA,
		DAMAGED,
		NOT_AUTHENTICATED
	}

	/**
	 * Принимает только обычный предмет из основной руки.  Пустая рука, урон и NBT считаются
	 * неподдерживаемыми; количество клиента не доверяется, а зачисляется только фактически
	 * присутствующий запас.
	 */
	public static HeldContribution contributeHeld(ServerPlayerEntity player, int requestedAmount)
	{
		// Authentication is checked before the hand, clan or quest data are touched, so an
		// unauthenticated call changes nothing.
		if(player == null || player.func_184102_h() == null || !AuthManager.isAuthenticated(player))
			return HeldContribution.NOT_AUTHENTICATED;
		ItemStack held = player.func_184614_ca();
		if(held.func_190926_b()) return HeldContribution.EMPTY_HAND;
		if(held.func_77951_h()) return HeldContribution.DAMAGED;
		if(hasMeaningfulMetadata(held)) return HeldContribution.UNSUPPORTED_METADATA;
		ResourceLocation itemId = Registry.field_212630_s.func_177774_c(held.func_77973_b());
		if(itemId == null || requestedAmount <= 0) return HeldContribution.WRONG_ITEM;
		Clan clan = ClanManager.get(player.func_184102_h()).getClanOf(player.func_110124_au());
		if(clan == null) return HeldContribution.NO_ACTIVE;
		// The client's amount is capped by the real stack size: asking for 64 while holding 10
		// gives 10.
		int requested = Math.min(requestedAmount, held.func_190916_E());
		ClanQuestData data = ClanQuestData.get(player.func_184102_h());
		ClanQuestData.ActiveQuest active =
			data.state(player.func_184102_h(), clan, System.currentTimeMillis()).active();
		// Quest state is read for the current time; zero remaining for this item id means the
		// active quest does not want it or is already filled.
		if(active == null || active.remaining(itemId.toString()) <= 0) return HeldContribution.WRONG_ITEM;
		// Clamped a second time to what the quest still needs: 10 held and 4 remaining gives 4
		// accepted, leaving 6 in the hand.
		int accepted = Math.min(requested, active.remaining(itemId.toString()));
		ClanQuestContributionJournal journal =
			ClanQuestContributionJournal.get(player.func_184102_h());
		// The ticket records the selected slot and the stack count before removal; a null ticket
		// returns before anything is taken.
		ClanQuestContributionJournal.ContributionTicket ticket = journal.beginTicket(
			clan, player.func_110124_au(), active, itemId.toString(),
			accepted, player.field_71071_by.field_70461_c, held.func_190916_E());
		if(ticket == null) return HeldContribution.WRONG_ITEM;
		// Order matters here: receipt first, then shrink the stack and mark the inventory changed,
		// then commit, so the journal knows of the removal before progress is applied.
		journal.writeReceipt(player, ticket);
		held.func_190918_g(accepted);
		player.field_71071_by.func_70296_d();
		if(!journal.commit(player.func_184102_h(), ticket)) return HeldContribution.WRONG_ITEM;
		// State is read again because the commit is what moves the quest's progress.
		ClanQuestData.ActiveQuest updated =
			data.state(player.func_184102_h(), clan, System.currentTimeMillis()).active();
		if(updated != null && updated.isComplete())
		{
			resolveCompletion(player.func_184102_h(), clan);
			return HeldContribution.COMPLETE;
		}
		return HeldContribution.ACCEPTED;
	}

	/**
	 * Any non-empty tag counts as metadata, while a null or empty tag passes; a null stack gives
	 * false.
	 */
	static boolean hasMeaningfulMetadata(ItemStack stack)
	{
		return stack != null && stack.func_77978_p() != null && !stack.func_77978_p().isEmpty();
	}

	public static void recordTradeSale(ServerPlayerEntity player, int copperValue)
	{
		// Only a positive copper value from an authenticated player counts; it is added to the
		// TRADE metric as is.
		if(player == null || player.func_184102_h() == null || copperValue <= 0
			|| !AuthManager.isAuthenticated(player)) return;
		advance(player.func_184102_h(), player.func_110124_au(),
			ClanQuestCatalog.Tracking.TRADE, copperValue);
	}

	public static void recordTradePurchase(ServerPlayerEntity player, int itemCount)
	{
		// Purchases count by item count toward the PURCHASE metric, with the same guards as sales.
		if(player == null || player.func_184102_h() == null || itemCount <= 0
			|| !AuthManager.isAuthenticated(player)) return;
		advance(player.func_184102_h(), player.func_110124_au(),
			ClanQuestCatalog.Tracking.PURCHASE, itemCount);
	}

	/** Зачитывает завершение подземелья в еженедельное задание клана. */
	public static void recordDungeonCompletion(MinecraftServer server, Clan clan, UUID dungeonRun,
		String archetypeId, Collection<UUID> participants)
	{
		// Nothing is recorded unless func_213162_bc() holds on the server and the run, clan and
		// archetype are all present.
		if(server == null || clan == null || dungeonRun == null || archetypeId == null
			|| !server.func_213162_bc()) return;
		ClanQuestData.Contribution contribution = ClanQuestData.get(server)
			.advanceDungeon(clan, participants, dungeonRun, archetypeId,
				System.currentTimeMillis());
		if(contribution.status == ClanQuestData.ContributionStatus.COMPLETE)
			resolveCompletion(server, clan);
	}

	/**
	 * Зачитывает снимок MineColonies.  Участниками считаются подходящие онлайн-члены клана,
	 * а если таких нет, то владелец колонии, если он состоит в клане.
	 */
	public static void recordMineColoniesSnapshot(MinecraftServer server, Clan clan,
		MineColoniesInfluenceData.QuestSnapshot snapshot)
	{
		if(server == null || clan == null || snapshot == null || !server.func_213162_bc()) return;
		// Only online members that PlayerProgressData deems eligible right now count as present.
		List<UUID> present = new ArrayList<>();
		PlayerProgressData progress = PlayerProgressData.get(server);
		for(UUID member : clan.getMembers())
		{
			ServerPlayerEntity online = server.func_184103_al().func_177451_a(member);
			if(online != null && progress.isEligibleNow(online)) present.add(member);
		}
		// The colony owner is a fallback only when no eligible member is online, and only if still
		// in the clan.
		if(present.isEmpty() && clan.isMember(snapshot.owner)) present.add(snapshot.owner);
		ClanQuestData.Contribution contribution = ClanQuestData.get(server).advanceMineColonies(
			clan, present, snapshot, System.currentTimeMillis());
		if(contribution.status == ClanQuestData.ContributionStatus.COMPLETE)
			resolveCompletion(server, clan);
	}

	@SubscribeEvent
	public void onDeath(LivingDeathEvent event)
	{
		Entity attacker = event.getSource().func_76346_g();
		// A kill counts only when the source's attacker is a server player and the dead entity is
		// hostile by WorldThreatEntityData.
		if(!(attacker instanceof ServerPlayerEntity) || !WorldThreatEntityData.isHostile(event.getEntityLiving()))
			return;
		ServerPlayerEntity player = (ServerPlayerEntity) attacker;
		if(player.func_184102_h() == null || !AuthManager.isAuthenticated(player)) return;
		Clan clan = ClanManager.get(player.func_184102_h()).getClanOf(player.func_110124_au());
		if(clan == null) return;
		ClanQuestData.ActiveQuest active =
			ClanQuestData.get(player.func_184102_h()).state(
				player.func_184102_h(), clan, System.currentTimeMillis()).active();
		ClanQuestCatalog.Definition definition =
			active == null ? null : ClanQuestCatalog.find(active.questId());
		// Each kill adds 1 only if the active quest's definition accepts the victim's threat tier
		// and zone; with no active quest or unknown definition nothing is added.
		if(definition != null && definition.matchesKill(
			WorldThreatEntityData.tier(event.getEntityLiving()),
			WorldThreatEntityData.zoneAt(event.getEntityLiving())))
			advance(player.func_184102_h(), player.func_110124_au(),
				ClanQuestCatalog.Tracking.KILLS, 1);
	}


	@SubscribeEvent
	public void onLogin(PlayerEvent.PlayerLoggedInEvent event)
	{
		// Runs journal recovery for the joining player so tickets left open by an interrupted
		// delivery can be settled.
		if(event.getPlayer() instanceof ServerPlayerEntity)
			ClanQuestContributionJournal.get(((ServerPlayerEntity) event.getPlayer()).func_184102_h())
				.recover((ServerPlayerEntity) event.getPlayer());
	}

	@SubscribeEvent
	public void onCraft(PlayerEvent.ItemCraftedEvent event)
	{
		if(!(event.getPlayer() instanceof ServerPlayerEntity)) return;
		ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
		if(player.func_184102_h() == null || !AuthManager.isAuthenticated(player)
			|| event.getCrafting().func_190926_b()) return;
		ResourceLocation output = Registry.field_212630_s.func_177774_c(event.getCrafting().func_77973_b());
		// Only outputs in CRAFT_EXHIBITION_OUTPUTS count, compared by registry id string.
		if(output == null || !CRAFT_EXHIBITION_OUTPUTS.contains(output.toString())) return;
		// The amount is the crafted stack size, never less than 1.
		advance(player.func_184102_h(), player.func_110124_au(),
			ClanQuestCatalog.Tracking.CRAFT, Math.max(1, event.getCrafting().func_190916_E()));
	}

	@SubscribeEvent
	public void onServerTick(TickEvent.ServerTickEvent event)
	{
		// Pre-increment means the 20th END tick passes the check; START-phase ticks are ignored
		// entirely.
		if(event.phase != TickEvent.Phase.END || ++ticks < 20) return;
		ticks = 0;
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if(server == null) return;
		PlayerProgressData progress = PlayerProgressData.get(server);
		// Every eligible online player adds 1 to PLAYTIME per 20-tick cycle; players without a
		// clan are dropped inside advance.
		for(ServerPlayerEntity player : server.func_184103_al().func_181057_v())
			if(progress.isEligibleNow(player)) advance(server, player.func_110124_au(),
				ClanQuestCatalog.Tracking.PLAYTIME, 1);
	}

	/** Предметы, создание которых засчитывается в задание на крафт. */
	private static final Set<String> CRAFT_EXHIBITION_OUTPUTS = new HashSet<String>(
		Arrays.asList("minecraft:iron_pickaxe", "minecraft:iron_axe", "minecraft:iron_chestplate",
			"minecraft:crossbow", "minecraft:bookshelf", "minecraft:blast_furnace"));

	/** Выдаёт награды за выполненное задание клана и отмечает его завершённым. */
	public static boolean resolveCompletion(MinecraftServer server, Clan clan)
	{
		if(server == null || clan == null || !server.func_213162_bc()) return false;
		ClanQuestData data = ClanQuestData.get(server);
		// Returns the quest waiting for settlement; null or an incomplete quest stops here without
		// awarding anything.
		ClanQuestData.ActiveQuest completing =
			data.completionForSettlement(server, clan, System.currentTimeMillis());
		if(completing == null || !completing.isComplete()) return false;
		ClanQuestCatalog.Definition def = ClanQuestCatalog.find(completing.questId());
		if(def == null) return false;
		// Influence operation id, for example "clanquest:<clanId>:<weekKey>:<questId>:influence",
		// so one clan, week and quest map to one id.
		String base = "clanquest:" + clan.getClanId() + ":" + completing.weekKey()
			+ ":" + completing.questId();
		AwardResult influence = ClanProgressionService.awardInfluence(server,
			new InfluenceAward(base + ":influence", clan.getClanId(), RewardSourceType.WEEKLY,
				completing.questId(), completing.weekKey(), completing.influenceReward(),
				RewardPeriod.WEEKLY));
		// A rejected influence award returns before any glory is given and before markCompleted,
		// leaving the quest unsettled.
		if(influence.getStatus() == AwardResult.Status.REJECTED) return false;
		// Glory goes to every current member, online or offline, not only contributors; a rejected
		// glory award does not stop the loop.
		for(UUID member : gloryRecipients(clan))
		{
			AwardResult glory = ProgressionService.awardGlory(server, new GloryAward(
				weeklyGloryOperationId(member, completing.weekKey()), member, RewardSourceType.WEEKLY,
				completing.questId(), completing.weekKey(), completing.gloryReward(),
				RewardPeriod.WEEKLY));
			if(glory.getStatus() == AwardResult.Status.REJECTED)
			{
			}
		}
		// Marked completed only after the awards have been attempted.
		data.markCompleted(clan, System.currentTimeMillis());
		// Daily quest credit reaches only contributors who are online at settlement.
		for(UUID member : completing.contributors().keySet())
		{
			ServerPlayerEntity contributor = server.func_184103_al().func_177451_a(member);
			if(contributor != null)
				DailyQuestService.recordClanQuest(contributor);
		}
		broadcast(clan, server, "Клановое задание «" + def.title + "» выполнено: +"
			+ completing.influenceReward() + " Влияния и +" + completing.gloryReward()
			+ " Славы каждому участнику клана, включая оффлайн-игроков.");
		return true;
	}

	static Set<UUID> gloryRecipients(Clan clan)
	{
		// Copies the members into a new set, so duplicates collapse; a null clan gives an empty
		// set.
		return clan == null ? Collections.<UUID>emptySet() : new HashSet<>(clan.getMembers());
	}

	private static void advance(MinecraftServer server, UUID contributor,
		ClanQuestCatalog.Tracking tracking, int amount)
	{
		// A contributor without a clan is ignored, so no progress is stored for them.
		Clan clan = ClanManager.get(server).getClanOf(contributor);
		if(clan == null) return;
		ClanQuestData.Contribution contribution =
			ClanQuestData.get(server).advanceMetric(server, clan, contributor, tracking, amount,
				System.currentTimeMillis());
		if(contribution.status == ClanQuestData.ContributionStatus.COMPLETE)
			resolveCompletion(server, clan);
	}

	static String weeklyGloryOperationId(UUID recipient, String weekKey)
	{
		// Yields "clanquest:glory:<uuid>:<weekKey>", one id per recipient and week whatever the
		// quest.
		return "clanquest:glory:" + recipient + ":" + weekKey;
	}

	private static void broadcast(Clan clan, MinecraftServer server, String text)
	{
		for(UUID uuid : clan.getMembers())
		{
			// Offline members get no message.
			ServerPlayerEntity player = server.func_184103_al().func_177451_a(uuid);
			if(player != null)
				player.func_145747_a(new StringTextComponent(text), Util.field_240973_b_);
		}
	}
}
