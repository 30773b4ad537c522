/*
 * Entry point of the talrara mod, which Forge constructs once at load. The constructor does all
 * wiring up front: deferred registries go on the mod event bus, two common config files and five
 * network channels are registered, client-only setup runs only on the client, and a long list of
 * handler objects joins the Forge event bus, some only when a given mod id is present. The
 * instance itself then follows the server lifecycle. It starts services once the server is up,
 * stops them on shutdown, clears per-player rate-limit state at logout and adds every command tree
 * when the dispatcher is built.
 */
package ru.talrara;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.server.FMLServerAboutToStartEvent;
import net.minecraftforge.fml.event.server.FMLServerStartedEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppingEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import ru.talrara.auth.AuthHttpService;
import ru.talrara.auth.AuthManager;
import ru.talrara.auth.AuthNetwork;
import ru.talrara.block.ModBlocks;
import ru.talrara.chat.ChatCommands;
import ru.talrara.chat.ChatManager;
import ru.talrara.chat.DiscordBridge;
import ru.talrara.check.ClientModCheck;
import ru.talrara.check.ModpackVerifier;
import ru.talrara.clanquest.ClanQuestService;
import ru.talrara.client.ClientAuthState;
import ru.talrara.client.ClientCombatState;
import ru.talrara.client.TradingClientSetup;
import ru.talrara.client.progression.ProgressionClientSetup;
import ru.talrara.client.vfx.ActiveVfxClient;
import ru.talrara.client.world.ChaosAtmosphereClient;
import ru.talrara.combat.CombatManager;
import ru.talrara.combat.ModMobDifficulty;
import ru.talrara.combat.elite.ProceduralEliteManager;
import ru.talrara.command.ClanCommand;
import ru.talrara.command.PunishCommands;
import ru.talrara.compat.EpicKnightsCompat;
import ru.talrara.compat.IceAndFireCompat;
import ru.talrara.compat.MineColoniesGuardScalingCompat;
import ru.talrara.compat.customnpc.CustomNpcQuestBridge;
import ru.talrara.crafting.ModRecipeSerializers;
import ru.talrara.daily.DailyQuestService;
import ru.talrara.dungeon.DungeonArsBridge;
import ru.talrara.dungeon.DungeonCommands;
import ru.talrara.dungeon.DungeonGravestoneBridge;
import ru.talrara.dungeon.DungeonLootConfig;
import ru.talrara.dungeon.DungeonProtection;
import ru.talrara.dungeon.DungeonRunManager;
import ru.talrara.dungeon.DungeonSpectatorGuard;
import ru.talrara.dungeon.DungeonTemplateService;
import ru.talrara.handler.ForbiddenEntityGuard;
import ru.talrara.handler.ProtectionHandler;
import ru.talrara.item.ModItems;
import ru.talrara.itembalance.GlobalItemBalanceRuntime;
import ru.talrara.itembalance.ItemBalanceCommands;
import ru.talrara.itembalance.ItemBalanceNetwork;
import ru.talrara.particle.ModParticles;
import ru.talrara.prefix.PrefixManager;
import ru.talrara.progress.PlayerProgressData;
import ru.talrara.progress.ProgressCommands;
import ru.talrara.progression.ClanOnlineInfluenceData;
import ru.talrara.progression.HeroLevelPowerRuntime;
import ru.talrara.progression.HostileKillProgression;
import ru.talrara.progression.MineColoniesInfluenceData;
import ru.talrara.progression.RewardRecoveryHandler;
import ru.talrara.progression.passive.ActiveMasteryRuntime;
import ru.talrara.progression.passive.AdvancedActiveRuntime;
import ru.talrara.progression.passive.ArsNouveauProgressionBridge;
import ru.talrara.progression.passive.BloodMagicProgressionBridge;
import ru.talrara.progression.passive.MasteryLawEffects;
import ru.talrara.progression.passive.MasteryProgressionCommands;
import ru.talrara.progression.passive.PassiveMechanicsEffects;
import ru.talrara.progression.passive.PassiveTreeEffects;
import ru.talrara.progression.passive.ProgressionClock;
import ru.talrara.progression.passive.ProgressionNetwork;
import ru.talrara.progression.passive.SettlementTalentRuntime;
import ru.talrara.progression.passive.TalentClusterEffects;
import ru.talrara.progression.passive.VfxPreviewCommands;
import ru.talrara.punish.PunishManager;
import ru.talrara.questregion.QuestRegionArsBridge;
import ru.talrara.questregion.QuestRegionCommands;
import ru.talrara.questregion.QuestRegionProtection;
import ru.talrara.raid.RaidManager;
import ru.talrara.reward.RewardClaimRecoveryHandler;
import ru.talrara.reward.RewardCommands;
import ru.talrara.reward.RewardContainers;
import ru.talrara.reward.client.RewardClientSetup;
import ru.talrara.sidebar.SidebarManager;
import ru.talrara.stats.StatsManager;
import ru.talrara.tab.TabManager;
import ru.talrara.trade.ModContainers;
import ru.talrara.trade.TradeNetwork;
import ru.talrara.travel.TravelCommands;
import ru.talrara.world.WorldThreatDeathTelemetry;
import ru.talrara.world.WorldThreatNetwork;
import ru.talrara.world.WorldThreatNotifier;
import ru.talrara.world.WorldThreatRuntime;

@Mod("talrara")
public class TalraRaMod {

    public static final String MODID   = "talrara";
    /**
     * The startup message below spells the version as literal text instead of reading this
     * constant, so the two are edited separately.
     */
    public static final String VERSION = "2.9.2";

    /**
     * All registration must happen here, before Forge fires its registry and setup events;
     * anything registered later would miss them.
     */
    public TalraRaMod() {
        // Блоки, предметы, контейнеры и рецепты регистрируются в FML mod bus.
        ModBlocks.BLOCKS.register(FMLJavaModLoadingContext.get().getModEventBus());
        ModItems.ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        ModContainers.CONTAINERS.register(FMLJavaModLoadingContext.get().getModEventBus());
        // Unlike its neighbours, reward containers are handed the bus through a method rather than
        // through a public register field.
        RewardContainers.register(FMLJavaModLoadingContext.get().getModEventBus());
        ModRecipeSerializers.SERIALIZERS.register(FMLJavaModLoadingContext.get().getModEventBus());
        ModParticles.PARTICLES.register(FMLJavaModLoadingContext.get().getModEventBus());

        // Goes straight to standard output, not through a logger, so it is not filtered by log
        // configuration.
        System.out.println("[TalraRa] Версия 2.9.2 загружается: кланы, рейды, торговля, чат и Discord-мост.");

        // Both configs are COMMON. The second gets an explicit file name so the two specs do not
        // share the default common config file.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Messages.SPEC, "talrara-messages.toml");
        // Channels are set up in the constructor so that they exist on both client and server
        // before any connection sends packets.
        AuthNetwork.register();
        TradeNetwork.register();
        ProgressionNetwork.register();
        WorldThreatNetwork.register();
        ItemBalanceNetwork.register();

        // DistExecutor.safeRunWhenOn runs each register method only on the physical client. The
        // supplier-of-reference form keeps client-only classes from being loaded on a dedicated
        // server.
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> ClientAuthState::register);
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> ClientCombatState::register);
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> TradingClientSetup::register);
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> RewardClientSetup::register);
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> ProgressionClientSetup::register);
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> ActiveVfxClient::register);
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> ChaosAtmosphereClient::register);

        // Subscribes this instance, so its @SubscribeEvent methods below receive lifecycle, logout
        // and command events from the Forge bus.
        MinecraftForge.EVENT_BUS.register(this);
        // Each handler is a fresh instance registered once. Its @SubscribeEvent instance methods
        // become listeners, and any state it keeps lives in that single object.
        MinecraftForge.EVENT_BUS.register(new ProtectionHandler());
        MinecraftForge.EVENT_BUS.register(new ForbiddenEntityGuard());
        MinecraftForge.EVENT_BUS.register(new CombatManager());
        MinecraftForge.EVENT_BUS.register(new WorldThreatRuntime());
        MinecraftForge.EVENT_BUS.register(new WorldThreatDeathTelemetry());
        MinecraftForge.EVENT_BUS.register(new GlobalItemBalanceRuntime());
        MinecraftForge.EVENT_BUS.register(new ModMobDifficulty());
        MinecraftForge.EVENT_BUS.register(new ProceduralEliteManager());
        // Compat handlers are created only when the named mod id is in the loaded mod list;
        // otherwise they are never instantiated and their listeners never run.
        if (net.minecraftforge.fml.ModList.get().isLoaded("minecolonies")) {
            MinecraftForge.EVENT_BUS.register(new MineColoniesGuardScalingCompat());
        }
        if (net.minecraftforge.fml.ModList.get().isLoaded("magistuarmory")) {
            MinecraftForge.EVENT_BUS.register(new EpicKnightsCompat());
        }
        MinecraftForge.EVENT_BUS.register(new RaidManager());
        MinecraftForge.EVENT_BUS.register(new RewardRecoveryHandler());
        MinecraftForge.EVENT_BUS.register(new HeroLevelPowerRuntime());
        MinecraftForge.EVENT_BUS.register(new HostileKillProgression());
        MinecraftForge.EVENT_BUS.register(new WorldThreatNotifier());
        MinecraftForge.EVENT_BUS.register(new ClanOnlineInfluenceData());
        MinecraftForge.EVENT_BUS.register(new MineColoniesInfluenceData());
        MinecraftForge.EVENT_BUS.register(new PassiveTreeEffects());
        MinecraftForge.EVENT_BUS.register(new ProgressionClock());
        MinecraftForge.EVENT_BUS.register(new PassiveMechanicsEffects());
        MinecraftForge.EVENT_BUS.register(new ActiveMasteryRuntime());
        MinecraftForge.EVENT_BUS.register(new AdvancedActiveRuntime());
        MinecraftForge.EVENT_BUS.register(new TalentClusterEffects());
        MinecraftForge.EVENT_BUS.register(new MasteryLawEffects());
        MinecraftForge.EVENT_BUS.register(new SettlementTalentRuntime());
        MinecraftForge.EVENT_BUS.register(new RewardClaimRecoveryHandler());
        MinecraftForge.EVENT_BUS.register(new ClanQuestService());
        MinecraftForge.EVENT_BUS.register(new DungeonSpectatorGuard());
        MinecraftForge.EVENT_BUS.register(new DungeonProtection());
        MinecraftForge.EVENT_BUS.register(new DungeonRunManager());
        // The grave bridge for dungeons exists only with the gravestone mod id present.
        if (net.minecraftforge.fml.ModList.get().isLoaded("gravestone")) {
            MinecraftForge.EVENT_BUS.register(new DungeonGravestoneBridge());
        }
        MinecraftForge.EVENT_BUS.register(new QuestRegionProtection());
        // One mod id check gates three bridges at once: quest regions, dungeons and progression
        // all hook into ars_nouveau together.
        if (net.minecraftforge.fml.ModList.get().isLoaded("ars_nouveau")) {
            MinecraftForge.EVENT_BUS.register(new QuestRegionArsBridge());
            MinecraftForge.EVENT_BUS.register(new DungeonArsBridge());
            MinecraftForge.EVENT_BUS.register(new ArsNouveauProgressionBridge());
        }
        if (net.minecraftforge.fml.ModList.get().isLoaded("bloodmagic")) {
            MinecraftForge.EVENT_BUS.register(new BloodMagicProgressionBridge());
        }
        // Player data, stats, daily quests and the display managers (sidebar, prefix, tab, chat)
        // are registered unconditionally, as are the auth and mod checks after them.
        MinecraftForge.EVENT_BUS.register(new PlayerProgressData());
        MinecraftForge.EVENT_BUS.register(new StatsManager());
        MinecraftForge.EVENT_BUS.register(new DailyQuestService());
        MinecraftForge.EVENT_BUS.register(new SidebarManager());
        MinecraftForge.EVENT_BUS.register(new PrefixManager());
        MinecraftForge.EVENT_BUS.register(new TabManager());
        MinecraftForge.EVENT_BUS.register(new ChatManager());
        MinecraftForge.EVENT_BUS.register(new PunishManager());
        MinecraftForge.EVENT_BUS.register(new DiscordBridge());
        MinecraftForge.EVENT_BUS.register(new ClientModCheck());
        MinecraftForge.EVENT_BUS.register(new ModpackVerifier());
        MinecraftForge.EVENT_BUS.register(new AuthManager());
    }

    /**
     * Runs before the server loads worlds, the earliest server-side point this class uses; the Ice
     * and Fire compat is set up here rather than in the constructor.
     */
    @SubscribeEvent
    public void onServerAboutToStart(FMLServerAboutToStartEvent event) {
        IceAndFireCompat.init();
    }

    /**
     * Runs once the server is fully started, so the server object passed to each call has its
     * worlds loaded. Loot config is reloaded first, then item balance is activated, abandoned
     * dungeon runs are recovered and the auth HTTP service is started.
     */
    @SubscribeEvent
    public void onServerStarted(FMLServerStartedEvent event) {
        DungeonLootConfig.reload();
        GlobalItemBalanceRuntime.activate(event.getServer());
        DungeonRunManager.recoverAbandoned(event.getServer());
        AuthHttpService.start(event.getServer());
    }

    /**
     * Shutdown counterpart to onServerStarted: pending dungeon template work is cancelled and the
     * HTTP service started there is stopped.
     */
    @SubscribeEvent
    public void onServerStopping(FMLServerStoppingEvent event) {
        DungeonTemplateService.cancelAll();
        AuthHttpService.stop();
    }

    /**
     * Drops per-player rate-limit entries in the trade and progression channels, keyed by the
     * player's func_110124_au() value. A player who logs back in starts with no limit carried over
     * from the previous session.
     */
    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        TradeNetwork.clearRateLimit(event.getPlayer().func_110124_au());
        ProgressionNetwork.clearRateLimit(event.getPlayer().func_110124_au());
    }

    /**
     * Fires whenever the server builds its command dispatcher, including on data reload, so every
     * command tree is re-added to the new dispatcher each time. The auth commands come from
     * AuthManager itself, and the CustomNpc quest bridge also adds its commands here.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        ClanCommand.register(event.getDispatcher());
        ChatCommands.register(event.getDispatcher());
        PunishCommands.register(event.getDispatcher());
        AuthManager.registerCommands(event.getDispatcher());
        TravelCommands.register(event.getDispatcher());
        ProgressCommands.register(event.getDispatcher());
        MasteryProgressionCommands.register(event.getDispatcher());
        VfxPreviewCommands.register(event.getDispatcher());
        RewardCommands.register(event.getDispatcher());
        CustomNpcQuestBridge.register(event.getDispatcher());
        DungeonCommands.register(event.getDispatcher());
        QuestRegionCommands.register(event.getDispatcher());
        ItemBalanceCommands.register(event.getDispatcher());
    }
}
