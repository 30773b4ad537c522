/*
 * Implements the /clan command tree. register builds every subcommand on a Brigadier dispatcher
 * and binds each leaf to a static handler that reads the executing player and server from the
 * context. Handlers fetch per-server state objects (ClanManager, AuthData, TravelData, quest and
 * colony data) on each call instead of keeping them in fields. They gate access through
 * requireClan, requireLeader or requireRole, then change state and reply through ok or err.
 * Success gives the command result 1 and failure 0, except threatDeaths, which returns the number
 * of records printed.
 */
package ru.talrara.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.ISuggestionProvider;
import net.minecraft.command.arguments.EntityArgument;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.Util;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

import ru.talrara.Config;
import ru.talrara.Messages;
import ru.talrara.auth.AuthData;
import ru.talrara.auth.AuthManager;
import ru.talrara.clanquest.ClanQuestCatalog;
import ru.talrara.clanquest.ClanQuestData;
import ru.talrara.clanquest.ClanQuestService;
import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;
import ru.talrara.progression.MineColoniesInfluenceData;
import ru.talrara.progression.ProgressionRules;
import ru.talrara.raid.RaidManager;
import ru.talrara.travel.SafeTeleport;
import ru.talrara.travel.TravelData;
import ru.talrara.world.WorldThreatDeathTelemetry;

/**
 * /clan — full clan management, including raid initiation.
 */
public class ClanCommand {

    /**
     * Suggests the names of all clans in ClanManager at the moment the argument is typed, so new
     * or disbanded clans show up without re-registering. Used by the info and raid arguments.
     */
    private static final SuggestionProvider<CommandSource> CLAN_NAMES =
            (ctx, builder) -> ISuggestionProvider.func_197013_a(
                    ClanManager.get(ctx.getSource().func_197028_i()).getAllClans().values().stream().map(Clan::getName), builder);

    /**
     * Offers the four assignable roles. The owner role is absent here and role() also rejects it,
     * so leadership can only move through transfer.
     */
    private static final SuggestionProvider<CommandSource> CLAN_ROLES =
            (ctx, builder) -> ISuggestionProvider.func_197008_a(new String[]{
                    "recruit", "member", "officer", "deputy"
            }, builder);

    /**
     * Builds the whole literal tree in one call. Bare /clan runs help, and quest accept is a
     * separate branch from the top-level accept that answers invitations. The threat and reload
     * branches carry a requires predicate at level 2, so sources failing it cannot run them.
     * Optional numbers fall back to the top of their ranges: quest contribute uses 64 of 1..64,
     * and threat deaths uses 10 of 1..50.
     */
    public static void register(CommandDispatcher<CommandSource> dispatcher) {
        dispatcher.register(Commands.func_197057_a("clan")
                .executes(ClanCommand::help)
                .then(Commands.func_197057_a("create")
                        .then(Commands.func_197056_a("name", StringArgumentType.word())
                                .executes(ctx -> create(ctx, StringArgumentType.getString(ctx, "name")))))
                .then(Commands.func_197057_a("invite")
                        .then(Commands.func_197056_a("player", EntityArgument.func_197096_c())
                                .executes(ctx -> invite(ctx, EntityArgument.func_197089_d(ctx, "player")))))
                .then(Commands.func_197057_a("accept").executes(ClanCommand::accept))
                .then(Commands.func_197057_a("decline").executes(ClanCommand::decline))
                .then(Commands.func_197057_a("leave").executes(ClanCommand::leave))
                .then(Commands.func_197057_a("kick")
                        .then(Commands.func_197056_a("name", StringArgumentType.word())
                                .executes(ctx -> kick(ctx, StringArgumentType.getString(ctx, "name")))))
                .then(Commands.func_197057_a("transfer")
                        .then(Commands.func_197056_a("player", EntityArgument.func_197096_c())
                                .executes(ctx -> transfer(ctx, EntityArgument.func_197089_d(ctx, "player")))))
                .then(Commands.func_197057_a("role")
                        .then(Commands.func_197056_a("player", EntityArgument.func_197096_c())
                                .then(Commands.func_197056_a("role", StringArgumentType.word()).suggests(CLAN_ROLES)
                                        .executes(ctx -> role(ctx, EntityArgument.func_197089_d(ctx, "player"),
                                                StringArgumentType.getString(ctx, "role"))))))
                .then(Commands.func_197057_a("members").executes(ClanCommand::members))
                .then(Commands.func_197057_a("influence").executes(ClanCommand::influence))
                .then(Commands.func_197057_a("colony")
                        .executes(ClanCommand::colonyStatus)
                        .then(Commands.func_197057_a("bind").executes(ClanCommand::colonyBind))
                        .then(Commands.func_197057_a("unbind").executes(ClanCommand::colonyUnbind)))
                .then(Commands.func_197057_a("quest")
                        .then(Commands.func_197057_a("status").executes(ClanCommand::questStatus))
                        .then(Commands.func_197057_a("offers").executes(ClanCommand::questOffers))
                        .then(Commands.func_197057_a("accept")
                                .then(Commands.func_197056_a("id", StringArgumentType.word())
                                        .executes(ctx -> questAccept(ctx, StringArgumentType.getString(ctx, "id")))))
                        .then(Commands.func_197057_a("contribute")
                                .executes(ctx -> questContribute(ctx, 64))
                                .then(Commands.func_197056_a("amount", IntegerArgumentType.integer(1, 64))
                                        .executes(ctx -> questContribute(ctx, IntegerArgumentType.getInteger(ctx, "amount"))))))
                .then(Commands.func_197057_a("sethome").executes(ClanCommand::setClanHome))
                .then(Commands.func_197057_a("home").executes(ClanCommand::clanHome))
                .then(Commands.func_197057_a("claim").executes(ClanCommand::claim))
                .then(Commands.func_197057_a("unclaim").executes(ClanCommand::unclaim))
                .then(Commands.func_197057_a("claims")
                        .executes(ClanCommand::claimLimit)
                        .then(Commands.func_197057_a("buy").executes(ClanCommand::buyClaimSlot)))
                .then(Commands.func_197057_a("info")
                        .executes(ctx -> info(ctx, null))
                        .then(Commands.func_197056_a("clan", StringArgumentType.word()).suggests(CLAN_NAMES)
                                .executes(ctx -> info(ctx, StringArgumentType.getString(ctx, "clan")))))
                .then(Commands.func_197057_a("list").executes(ClanCommand::list))
                .then(Commands.func_197057_a("raid")
                        .then(Commands.func_197056_a("clan", StringArgumentType.word()).suggests(CLAN_NAMES)
                                .executes(ctx -> raid(ctx, StringArgumentType.getString(ctx, "clan")))))
                .then(Commands.func_197057_a("disband").executes(ClanCommand::disband))
                .then(Commands.func_197057_a("threat")
                        .requires(src -> src.func_197034_c(2))
                        .then(Commands.func_197057_a("deaths")
                                .executes(ctx -> threatDeaths(ctx, 10))
                                .then(Commands.func_197056_a("count", IntegerArgumentType.integer(1, 50))
                                        .executes(ctx -> threatDeaths(ctx, IntegerArgumentType.getInteger(ctx, "count"))))))
                .then(Commands.func_197057_a("reload")
                        .requires(src -> src.func_197034_c(2))
                        .executes(ClanCommand::reload)));
    }

    /**
     * Prints the localized keys help_1 through help_7 in order. Adding a help line means adding a
     * key and raising the bound 7.
     */
    private static int help(CommandContext<CommandSource> ctx) {
        for (int i = 1; i <= 7; i++) send(ctx, Messages.format("help_" + i));
        return 1;
    }

    /**
     * Charges 30 RAF Coins before creating the clan, and refunds them if createClan refuses, so a
     * failed creation leaves the balance unchanged.
     */
    private static int create(CommandContext<CommandSource> ctx, String name) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        ClanManager cm = ClanManager.get(ctx.getSource().func_197028_i());
        // A name must have 2 to 16 characters from the listed Latin and Cyrillic ranges, digits or
        // underscore. For example "Wolves_2" passes, while "A" and "my clan" fail. This check runs
        // before any money is taken, so an invalid name costs nothing.
        if (name.length() < 2 || name.length() > 16 || !name.matches("[A-Za-zА-Яа-я0-9_]+")) {
            return err(ctx, Messages.format("clan_name_invalid"));
        }
        if (cm.getClanOf(player.func_110124_au()) != null) return err(ctx, Messages.format("clan_already_in"));
        AuthData economy = AuthData.get(ctx.getSource().func_197028_i());
        // take returns false when the deduction does not happen, and the error then shows the
        // player's current balance.
        if (!economy.take(player.func_146103_bH().getName(), 30)) {
            return err(ctx, "Для создания клана требуется 30 RAF Coins. Баланс: "
                    + economy.getBalance(player.func_146103_bH().getName()) + ".");
        }
        // A false result, reported as clan_exists, triggers the refund of the same 30 coins taken
        // just above.
        if (!cm.createClan(name, player.func_110124_au())) {
            economy.add(player.func_146103_bH().getName(), 30);
            return err(ctx, Messages.format("clan_exists"));
        }
        return ok(ctx, Messages.format("clan_created", "clan", name));
    }

    /**
     * Needs officer rank or higher. An invitation for a player already in a clan is refused before
     * anything is recorded.
     */
    private static int invite(CommandContext<CommandSource> ctx, ServerPlayerEntity target) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        ClanManager cm = ClanManager.get(ctx.getSource().func_197028_i());
        Clan clan = requireRole(ctx, cm, player, Clan.Role.OFFICER);
        if (clan == null) return 0;
        if (cm.getClanOf(target.func_110124_au()) != null) return err(ctx, Messages.format("invite_target_in_clan"));
        cm.invite(target.func_110124_au(), clan);
        ok(ctx, Messages.format("invite_sent", "player", target.func_200200_C_().getString()));
        // The invitee also gets a message naming the inviting clan, sent to that player directly
        // rather than to the command source.
        target.func_145747_a(Messages.comp("invite_received", "clan", clan.getName()), Util.field_240973_b_);
        return 1;
    }

    /**
     * The clan check runs before takeInvite, so a player already in a clan never reaches that
     * call. Otherwise the invite is taken and the player joins its clan.
     */
    private static int accept(CommandContext<CommandSource> ctx) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        ClanManager cm = ClanManager.get(ctx.getSource().func_197028_i());
        if (cm.getClanOf(player.func_110124_au()) != null) return err(ctx, Messages.format("clan_already_in"));
        Clan clan = cm.takeInvite(player.func_110124_au());
        if (clan == null) return err(ctx, Messages.format("invite_none"));
        cm.joinClan(clan, player.func_110124_au());
        return ok(ctx, Messages.format("invite_accepted", "clan", clan.getName()));
    }

    private static int decline(CommandContext<CommandSource> ctx) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        ClanManager cm = ClanManager.get(ctx.getSource().func_197028_i());
        // declineInvite returning false means there was nothing to decline, shown as invite_none.
        if (!cm.declineInvite(player.func_110124_au())) return err(ctx, Messages.format("invite_none"));
        return ok(ctx, Messages.format("invite_declined"));
    }

    /**
     * The leader is refused here, so this path never leaves a clan without its leader. Leadership
     * must be moved with transfer, or the clan ended with disband.
     */
    private static int leave(CommandContext<CommandSource> ctx) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        ClanManager cm = ClanManager.get(ctx.getSource().func_197028_i());
        Clan clan = requireClan(ctx, cm, player);
        if (clan == null) return 0;
        if (clan.isLeader(player.func_110124_au())) return err(ctx, Messages.format("leave_leader"));
        cm.leaveClan(clan, player.func_110124_au());
        return ok(ctx, Messages.format("leave_done", "clan", clan.getName()));
    }

    /**
     * Needs deputy rank or higher. The target is given as a name rather than an online player, so
     * offline members can still be removed.
     */
    private static int kick(CommandContext<CommandSource> ctx, String name) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        MinecraftServer server = ctx.getSource().func_197028_i();
        ClanManager cm = ClanManager.get(server);
        Clan clan = requireRole(ctx, cm, player, Clan.Role.DEPUTY);
        if (clan == null) return 0;

        // Find the member by (possibly offline) name.
        UUID targetId = null;
        // Each member UUID is looked up in the server's profile cache and compared
        // case-insensitively; the first match wins. A member whose profile lookup returns null
        // cannot be matched by name.
        for (UUID m : clan.getMembers()) {
            GameProfile profile = server.func_152358_ax().func_152652_a(m);
            if (profile != null && name.equalsIgnoreCase(profile.getName())) { targetId = m; break; }
        }
        if (targetId == null) return err(ctx, Messages.format("kick_not_member"));
        // Kicking yourself is refused with its own message, before the rank check below would
        // refuse it as an equal rank.
        if (targetId.equals(player.func_110124_au())) return err(ctx, Messages.format("kick_self"));
        // The target's getRank must be strictly lower than the kicker's. Equal ranks are refused,
        // so two deputies cannot kick each other.
        if (clan.getRole(targetId).getRank() >= clan.getRole(player.func_110124_au()).getRank()) {
            return err(ctx, Messages.format("role_hierarchy"));
        }
        // Removal reuses leaveClan, the same call a voluntary leave makes.
        cm.leaveClan(clan, targetId);
        return ok(ctx, Messages.format("kick_done"));
    }

    /**
     * Only the leader can transfer, and the target must be an online player already in the clan. A
     * false result from transferLeadership is shown as transfer_failed.
     */
    private static int transfer(CommandContext<CommandSource> ctx, ServerPlayerEntity target) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        ClanManager cm = ClanManager.get(ctx.getSource().func_197028_i());
        Clan clan = requireLeader(ctx, cm, player);
        if (clan == null) return 0;
        if (!clan.isMember(target.func_110124_au())) return err(ctx, Messages.format("kick_not_member"));
        if (!cm.transferLeadership(clan, target.func_110124_au())) return err(ctx, Messages.format("transfer_failed"));
        return ok(ctx, Messages.format("transfer_done", "player", target.func_200200_C_().getString()));
    }

    /**
     * Leader-only role change. The text is parsed by Clan.Role.parse; unknown text (null) and
     * OWNER both give role_invalid.
     */
    private static int role(CommandContext<CommandSource> ctx, ServerPlayerEntity target, String roleName) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        ClanManager cm = ClanManager.get(ctx.getSource().func_197028_i());
        Clan clan = requireLeader(ctx, cm, player);
        if (clan == null) return 0;
        if (!clan.isMember(target.func_110124_au())) return err(ctx, Messages.format("kick_not_member"));
        Clan.Role role = Clan.Role.parse(roleName);
        if (role == null || role == Clan.Role.OWNER) return err(ctx, Messages.format("role_invalid"));
        // setRole can still refuse the change, which is reported as role_failed.
        if (!cm.setRole(clan, target.func_110124_au(), role)) return err(ctx, Messages.format("role_failed"));
        return ok(ctx, Messages.format("role_done", "player", target.func_200200_C_().getString(),
                "role", role.getDisplayName()));
    }

    /**
     * Lists each member with a name, role display name and presence. A member whose profile lookup
     * returns null is shown by its UUID string instead.
     */
    private static int members(CommandContext<CommandSource> ctx) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        MinecraftServer server = ctx.getSource().func_197028_i();
        Clan clan = requireClan(ctx, ClanManager.get(server), player);
        if (clan == null) return 0;
        send(ctx, Messages.format("members_header", "clan", clan.getName()));
        for (UUID member : clan.getMembers()) {
            GameProfile profile = server.func_152358_ax().func_152652_a(member);
            String name = profile == null ? member.toString() : profile.getName();
            // A member counts as online when the lookup by UUID on the server's player list
            // returns a non-null entry.
            boolean online = server.func_184103_al().func_177451_a(member) != null;
            send(ctx, Messages.format("members_entry", "player", name,
                    "role", clan.getRole(member).getDisplayName(), "online", online ? "в сети" : "не в сети"));
        }
        return 1;
    }

    /**
     * Officer rank or higher may set the home, and only while standing in a chunk owned by their
     * own clan.
     */
    private static int setClanHome(CommandContext<CommandSource> ctx) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        ClanManager cm = ClanManager.get(ctx.getSource().func_197028_i());
        Clan clan = requireRole(ctx, cm, player, Clan.Role.OFFICER);
        if (clan == null) return 0;
        // The claim owner is compared to the player's clan by reference, so both unclaimed land
        // (null) and another clan's land are rejected.
        if (cm.getClaimOwner(new ChunkPos(player.func_233580_cy_())) != clan) {
            return err(ctx, "Дом клана можно установить только внутри привата вашего клана.");
        }
        // Stores the dimension id as a string, plus the exact coordinates and two rotation values
        // that clanHome later passes back as yaw and pitch.
        clan.setHome(new Clan.Home(player.func_71121_q().func_234923_W_().func_240901_a_().toString(),
                player.func_226277_ct_(), player.func_226278_cu_(), player.func_226281_cx_(),
                player.field_70177_z, player.field_70125_A));
        // setHome changes the Clan object directly. This is the one handler in the class that then
        // calls this manager method before replying.
        cm.func_76185_a();
        return ok(ctx, "Дом клана установлен.");
    }

    /**
     * Teleports any member to the saved home. It fails with a message if no home is set, if the
     * stored dimension has no server world, or if SafeTeleport returns false.
     */
    private static int clanHome(CommandContext<CommandSource> ctx) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        Clan clan = requireClan(ctx, ClanManager.get(ctx.getSource().func_197028_i()), player);
        if (clan == null) return 0;
        Clan.Home home = clan.getHome();
        if (home == null) return err(ctx, "Дом клана ещё не установлен.");
        TravelData travel = TravelData.get(ctx.getSource().func_197028_i());
        // Sources that pass func_197034_c(2), the same check that guards threat and reload, skip
        // both the cooldown test and the cooldown start.
        if (!ctx.getSource().func_197034_c(2)) {
            // Remaining time is rounded up to whole minutes, so a positive wait never shows as 0.
            // 60,001 ms left gives (60,001 + 59,999) / 60,000 = 2, and 1 ms left gives 1.
            long remaining = travel.clanHomeCooldownUntil(player.func_110124_au()) - System.currentTimeMillis();
            if (remaining > 0) return err(ctx, "Телепорт домой клана будет доступен через "
                    + ((remaining + 59_999) / 60_000) + " мин.");
        }
        // The stored dimension string is rebuilt into a ResourceLocation and a registry key to
        // look up the target server world.
        RegistryKey<World> key = RegistryKey.func_240903_a_(Registry.field_239699_ae_, new ResourceLocation(home.dimension));
        ServerWorld world = ctx.getSource().func_197028_i().func_71218_a(key);
        if (world == null) return err(ctx, "Мир дома клана сейчас недоступен.");
        if (!SafeTeleport.teleport(player, world, home.x, home.y, home.z, home.yaw, home.pitch)) {
            return err(ctx, "Телепортация в этот мир запрещена.");
        }
        // The 15-minute cooldown (15 × 60,000 = 900,000 ms) starts only after a successful
        // teleport, so refused or failed attempts impose no wait.
        if (!ctx.getSource().func_197034_c(2)) {
            travel.startClanHomeCooldown(player.func_110124_au(), System.currentTimeMillis() + 15L * 60_000L);
        }
        return ok(ctx, "Вы телепортированы домой клана.");
    }

    /**
     * Officer rank or higher claims the chunk the player stands in. Checks run in this order:
     * claim limit, spawn distance, existing owner, then payment.
     */
    private static int claim(CommandContext<CommandSource> ctx) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        ClanManager cm = ClanManager.get(ctx.getSource().func_197028_i());
        Clan clan = requireRole(ctx, cm, player, Clan.Role.OFFICER);
        if (clan == null) return 0;
        // getClaimLimit receives the configured CLAN_CLAIM_LIMIT. A clan already at or above the
        // result is refused before any other check.
        int maxClaims = clan.getClaimLimit(Config.CLAN_CLAIM_LIMIT.get());
        if (clan.getClaims().size() >= maxClaims) {
            return err(ctx, Messages.format("claim_limit", "max", String.valueOf(maxClaims)));
        }
        ChunkPos pos = new ChunkPos(player.func_233580_cy_());
        // The 500-block rule applies only when the player's dimension key equals
        // World.field_234918_g_. The centre is the position from
        // func_241755_D_().func_241135_u_(), passed in as spawn.
        if (player.func_71121_q().func_234923_W_() == World.field_234918_g_
                && intersectsSpawnProtection(pos,
                        ctx.getSource().func_197028_i().func_241755_D_().func_241135_u_(),
                        500)) {
            return err(ctx, "Нельзя приватить землю ближе 500 блоков к мировому спавну.");
        }
        // A chunk that already has an owner is refused, with different messages for the player's
        // own clan and for another clan.
        Clan owner = cm.getClaimOwner(pos);
        if (owner != null) {
            return err(ctx, owner == clan
                    ? Messages.format("claim_owned_self")
                    : Messages.format("claim_owned_other", "clan", owner.getName()));
        }
        AuthData economy = AuthData.get(ctx.getSource().func_197028_i());
        // The first claim is free: while the clan has no claims the && short-circuits and take is
        // never called. Each later claim costs 5 coins from the claiming player's own balance.
        if (!clan.getClaims().isEmpty() && !economy.take(player.func_146103_bH().getName(), 5)) {
            return err(ctx, "Первый приват бесплатный. Каждый следующий стоит 5 RAF Coins. Баланс: "
                    + economy.getBalance(player.func_146103_bH().getName()) + ".");
        }
        // The reply shows the chunk coordinates and the claim count read after claimChunk, against
        // the same limit checked above.
        cm.claimChunk(clan, pos);
        return ok(ctx, Messages.format("claim_done", "x", String.valueOf(pos.field_77276_a), "z", String.valueOf(pos.field_77275_b),
                "count", String.valueOf(clan.getClaims().size()), "max", String.valueOf(maxClaims)));
    }

    /**
     * Any member can view the current claim count, the clan's limit and the configured price of
     * one more slot.
     */
    private static int claimLimit(CommandContext<CommandSource> ctx) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        Clan clan = requireClan(ctx, ClanManager.get(ctx.getSource().func_197028_i()), player);
        if (clan == null) return 0;
        return ok(ctx, Messages.format("claim_limit_status", "count", String.valueOf(clan.getClaims().size()),
                "max", String.valueOf(clan.getClaimLimit(Config.CLAN_CLAIM_LIMIT.get())),
                "cost", String.valueOf(Config.CLAIM_LIMIT_UPGRADE_COST.get())));
    }

    /**
     * Deputy rank or higher buys one extra claim slot for the clan. It is paid from the buyer's
     * own balance at the configured CLAIM_LIMIT_UPGRADE_COST.
     */
    private static int buyClaimSlot(CommandContext<CommandSource> ctx) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        ClanManager cm = ClanManager.get(ctx.getSource().func_197028_i());
        Clan clan = requireRole(ctx, cm, player, Clan.Role.DEPUTY);
        if (clan == null) return 0;
        int cost = Config.CLAIM_LIMIT_UPGRADE_COST.get();
        AuthData economy = AuthData.get(ctx.getSource().func_197028_i());
        String playerName = player.func_146103_bH().getName();
        // The money is taken before addPurchasedClaimSlot runs. A failed take stops the purchase
        // and shows both the cost and the current balance.
        if (!economy.take(playerName, cost)) {
            return err(ctx, Messages.format("claim_limit_balance", "cost", String.valueOf(cost),
                    "balance", String.valueOf(economy.getBalance(playerName))));
        }
        cm.addPurchasedClaimSlot(clan);
        // The limit and the balance are read again after the purchase, so the reply reflects the
        // values at that point.
        return ok(ctx, Messages.format("claim_limit_bought", "max",
                String.valueOf(clan.getClaimLimit(Config.CLAN_CLAIM_LIMIT.get())), "cost", String.valueOf(cost),
                "balance", String.valueOf(economy.getBalance(playerName))));
    }

    /**
     * Tests whether any block column of the chunk lies within radius blocks of spawn, using the
     * column of the chunk nearest to it. Shifting chunk coordinates left by 4 gives the first
     * block, so chunk -1 starts at -16, and the chunk spans to that value + 15.
     */
    static boolean intersectsSpawnProtection(ChunkPos chunk, BlockPos spawn, int radius) {
        int minX = chunk.field_77276_a << 4;
        int minZ = chunk.field_77275_b << 4;
        int maxX = minX + 15;
        int maxZ = minZ + 15;
        // Clamping spawn into the chunk's box gives the nearest column; if spawn lies inside the
        // chunk, dx and dz are both 0. Chunk (2, -1) covers x 32..47 and z -16..-1, so spawn (0,
        // 0) clamps to (32, -1): 32² + 1² = 1025 ≤ 250,000, which intersects. Chunk (32, 0) starts
        // at x 512: 512² = 262,144 > 250,000, which does not.
        int nearestX = Math.max(minX, Math.min(spawn.func_177958_n(), maxX));
        int nearestZ = Math.max(minZ, Math.min(spawn.func_177952_p(), maxZ));
        // Differences and squares are computed as long, so large coordinates cannot overflow int
        // before the comparison.
        long dx = (long) nearestX - spawn.func_177958_n();
        long dz = (long) nearestZ - spawn.func_177952_p();
        return dx * dx + dz * dz <= (long) radius * radius;
    }

    /**
     * Deputy rank or higher releases the chunk the player stands in. unclaimChunk returning false
     * is reported as the chunk not belonging to the clan.
     */
    private static int unclaim(CommandContext<CommandSource> ctx) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        ClanManager cm = ClanManager.get(ctx.getSource().func_197028_i());
        Clan clan = requireRole(ctx, cm, player, Clan.Role.DEPUTY);
        if (clan == null) return 0;
        ChunkPos pos = new ChunkPos(player.func_233580_cy_());
        if (!cm.unclaimChunk(clan, pos)) return err(ctx, Messages.format("unclaim_not_yours"));
        return ok(ctx, Messages.format("unclaim_done", "x", String.valueOf(pos.field_77276_a), "z", String.valueOf(pos.field_77275_b)));
    }

    /**
     * With a clan name, that clan is looked up; without one, only then is the executing player
     * read and their own clan shown. The output gives members with the online count, claims
     * against the limit, and a raid line only while RaidManager reports a raid.
     */
    private static int info(CommandContext<CommandSource> ctx, String clanName) throws CommandSyntaxException {
        MinecraftServer server = ctx.getSource().func_197028_i();
        ClanManager cm = ClanManager.get(server);
        Clan clan;
        if (clanName != null) {
            // A name with no matching clan gives clan_not_found.
            clan = cm.getClan(clanName);
            if (clan == null) return err(ctx, Messages.format("clan_not_found"));
        } else {
            clan = requireClan(ctx, cm, ctx.getSource().func_197035_h());
            if (clan == null) return 0;
        }
        int online = RaidManager.countOnline(server, clan);
        send(ctx, Messages.format("info_header", "clan", clan.getName()));
        send(ctx, Messages.format("info_members", "count", String.valueOf(clan.getMembers().size()),
                "online", String.valueOf(online)));
        send(ctx, Messages.format("info_claims", "count", String.valueOf(clan.getClaims().size()),
                "max", String.valueOf(clan.getClaimLimit(Config.CLAN_CLAIM_LIMIT.get()))));
        if (RaidManager.isUnderRaid(clan)) send(ctx, Messages.format("info_under_raid"));
        return 1;
    }

    /**
     * Shows influence, the level out of 20 that ProgressionRules derives from it, and the
     * influence still needed for the next level.
     */
    private static int influence(CommandContext<CommandSource> ctx) throws CommandSyntaxException {
        Clan clan = requireClan(ctx, ClanManager.get(ctx.getSource().func_197028_i()), ctx.getSource().func_197035_h());
        if (clan == null) return 0;
        long influence = clan.getInfluence();
        int level = ProgressionRules.clanLevel(influence);
        // Below level 20 the remainder is the threshold for level + 1 minus current influence. At
        // 20 a maximum-level note replaces it, so influenceForClanLevel is never asked for level
        // 21.
        String next = level == 20
                ? " Максимальный уровень."
                : " До следующего уровня: " + (ProgressionRules.influenceForClanLevel(level + 1) - influence) + ".";
        return ok(ctx, Messages.format("info_influence", "influence", String.valueOf(influence))
                + " Уровень клана: " + level + "/" + 20 + "." + next);
    }

    /**
     * Lists every clan with member count, online count, and a crossed-swords mark appended while
     * it is under raid. It never reads the executing player.
     */
    private static int list(CommandContext<CommandSource> ctx) {
        MinecraftServer server = ctx.getSource().func_197028_i();
        ClanManager cm = ClanManager.get(server);
        send(ctx, Messages.format("list_header"));
        for (Clan c : cm.getAllClans().values()) {
            int online = RaidManager.countOnline(server, c);
            send(ctx, Messages.format("list_entry", "clan", c.getName(),
                    "count", String.valueOf(c.getMembers().size()), "online", String.valueOf(online),
                    "raid", RaidManager.isUnderRaid(c) ? " ⚔" : ""));
        }
        return 1;
    }

    /**
     * Deputy rank or higher declares a raid on a named clan. The raid rules are in
     * RaidManager.tryDeclareRaid, which returns null on success or an error text.
     */
    private static int raid(CommandContext<CommandSource> ctx, String targetName) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        MinecraftServer server = ctx.getSource().func_197028_i();
        ClanManager cm = ClanManager.get(server);
        Clan clan = requireRole(ctx, cm, player, Clan.Role.DEPUTY);
        if (clan == null) return 0;
        Clan target = cm.getClan(targetName);
        if (target == null) return err(ctx, Messages.format("clan_not_found"));

        String error = RaidManager.tryDeclareRaid(server, player, clan, target);
        // On success this handler sends no reply of its own and returns 1.
        if (error != null) return err(ctx, error);
        return 1;
    }

    /**
     * Only the leader can disband, and never while RaidManager reports the clan under raid.
     */
    private static int disband(CommandContext<CommandSource> ctx) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        ClanManager cm = ClanManager.get(ctx.getSource().func_197028_i());
        Clan clan = requireLeader(ctx, cm, player);
        if (clan == null) return 0;
        if (RaidManager.isUnderRaid(clan)) return err(ctx, Messages.format("disband_during_raid"));
        // Quest data and the colony binding are cleared by clan id first, and the clan itself is
        // removed last.
        ClanQuestData.get(ctx.getSource().func_197028_i()).removeClan(clan.getClanId());
        MineColoniesInfluenceData.get(ctx.getSource().func_197028_i()).unbind(clan.getClanId());
        cm.disbandClan(clan);
        return ok(ctx, Messages.format("disband_done", "clan", clan.getName()));
    }

    /**
     * Config.reload returns null on success or an error text, which is shown through reload_error.
     */
    private static int reload(CommandContext<CommandSource> ctx) {
        String error = Config.reload();
        if (error != null) {
            return err(ctx, Messages.format("reload_error", "error", error));
        }
        return ok(ctx, Messages.format("reload_done"));
    }

    /**
     * Prints up to count recent PvE death records, newest first as the header says, and returns
     * the number printed as the command result. An empty list gives a plain reply with result 1.
     */
    private static int threatDeaths(CommandContext<CommandSource> ctx, int count) {
        List<String> records = WorldThreatDeathTelemetry.get(ctx.getSource().func_197028_i()).recent(count);
        if (records.isEmpty()) return ok(ctx, "Телеметрия PvE-смертей пока пуста.");
        send(ctx, "Последние PvE-смерти (новые сверху):");
        for (String record : records) send(ctx, record);
        return records.size();
    }

    /**
     * Any member can see the MineColonies binding's colony name and id, or a note when there is
     * none.
     */
    private static int colonyStatus(CommandContext<CommandSource> ctx) throws CommandSyntaxException {
        Clan clan = requireClan(ctx, ClanManager.get(ctx.getSource().func_197028_i()), ctx.getSource().func_197035_h());
        if (clan == null) return 0;
        MineColoniesInfluenceData.Binding binding = MineColoniesInfluenceData.get(ctx.getSource().func_197028_i())
                .binding(clan.getClanId());
        if (binding == null) return ok(ctx, "К клану не привязана колония MineColonies.");
        return ok(ctx, "Колония клана: " + binding.colonyName + " (#" + binding.colonyId + ").");
    }

    /**
     * Leader-only. bind receives the server, the clan, the leader's UUID and the dimension key of
     * the leader's current world, and returns null on success or an error text.
     */
    private static int colonyBind(CommandContext<CommandSource> ctx) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        Clan clan = requireLeader(ctx, ClanManager.get(ctx.getSource().func_197028_i()), player);
        if (clan == null) return 0;
        String error = MineColoniesInfluenceData.get(ctx.getSource().func_197028_i()).bind(ctx.getSource().func_197028_i(),
                clan, player.func_110124_au(), player.field_70170_p.func_234923_W_());
        return error == null ? ok(ctx, "Ваша колония MineColonies привязана к клану. Текущий прогресс принят как исходный.")
                : err(ctx, error);
    }

    /**
     * Leader-only. unbind is called whether or not a colony is bound, and the reply is always the
     * success text.
     */
    private static int colonyUnbind(CommandContext<CommandSource> ctx) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        Clan clan = requireLeader(ctx, ClanManager.get(ctx.getSource().func_197028_i()), player);
        if (clan == null) return 0;
        MineColoniesInfluenceData.get(ctx.getSource().func_197028_i()).unbind(clan.getClanId());
        return ok(ctx, "Колония отвязана от клана. Исторические рекорды развития сохранены против повторного фарма.");
    }

    /**
     * After the authentication and clan checks, lists this week's offers. state() is given the
     * current time, and its weekKey heads the list.
     */
    private static int questOffers(CommandContext<CommandSource> ctx) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        if (!AuthManager.isAuthenticated(player)) return err(ctx, "Сначала авторизуйтесь.");
        Clan clan = requireClan(ctx, ClanManager.get(ctx.getSource().func_197028_i()), player);
        if (clan == null) return 0;
        ClanQuestData.QuestState state = ClanQuestData.get(ctx.getSource().func_197028_i())
                .state(ctx.getSource().func_197028_i(), clan, System.currentTimeMillis());
        send(ctx, "Клановые заказы на " + state.weekKey() + ":");
        // Officer rank or higher decides whether accept buttons appear and which closing hint is
        // printed.
        boolean canAccept = clan.hasRole(player.func_110124_au(), Clan.Role.OFFICER);
        for (String id : state.offers()) {
            // Offer ids with no catalog definition are skipped silently, with no line at all.
            ClanQuestCatalog.Definition definition = ClanQuestCatalog.find(id);
            if (definition != null) {
                // Each line shows the influence reward scaled to the clan's current influence,
                // plus the per-member glory cap.
                StringTextComponent offer = new StringTextComponent("- " + definition.title + " ("
                        + ClanQuestCatalog.scaledInfluence(definition, clan.getInfluence()) + " Влияния, "
                        + definition.gloryCap + " Славы каждому участнику)");
                // The clickable [ПРИНЯТЬ] button appears only when the viewer may accept, no quest
                // is active and this week is not completed. Clicking runs /clan quest accept with
                // the offer id, which goes through questAccept's checks again.
                if (canAccept && state.active() == null && !state.completedWeekKey().equals(state.weekKey())) {
                    offer.func_230529_a_(new StringTextComponent("  [ПРИНЯТЬ]").func_240700_a_(style -> style
                            .func_240712_a_(TextFormatting.GREEN)
                            .func_240715_a_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                    "/clan quest accept " + definition.id))
                            .func_240716_a_(new HoverEvent(HoverEvent.Action.field_230550_a_,
                                    new StringTextComponent("Нажмите, чтобы принять этот общеклановый заказ")))));
                }
                send(ctx, offer);
                // The description line is left out when empty; the goal line built by
                // questOfferGoal always follows.
                if (!definition.description.isEmpty()) send(ctx, "  " + definition.description);
                send(ctx, "  Цель: " + questOfferGoal(definition, clan));
            }
        }
        // The completed notice takes priority, so in a completed week the rank hint is not
        // printed.
        if (state.completedWeekKey().equals(state.weekKey())) {
            send(ctx, "Заказ этой недели уже выполнен.");
        } else if (!canAccept) {
            send(ctx, "Принять заказ может только офицер, заместитель или глава клана.");
        }
        send(ctx, "Задания MineColonies появляются только у клана с корректно привязанной колонией.");
        return 1;
    }

    /**
     * Shows the active quest's progress to an authenticated clan member.
     */
    private static int questStatus(CommandContext<CommandSource> ctx) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        if (!AuthManager.isAuthenticated(player)) return err(ctx, "Сначала авторизуйтесь.");
        Clan clan = requireClan(ctx, ClanManager.get(ctx.getSource().func_197028_i()), player);
        if (clan == null) return 0;
        // resolveCompletion runs before state is read, so whatever it settles is already reflected
        // in what is displayed.
        ClanQuestService.resolveCompletion(ctx.getSource().func_197028_i(), clan);
        ClanQuestData.QuestState state = ClanQuestData.get(ctx.getSource().func_197028_i())
                .state(ctx.getSource().func_197028_i(), clan, System.currentTimeMillis());
        ClanQuestData.ActiveQuest active = state.active();
        // With no active quest, the reply tells a completed week apart from one where nothing has
        // been accepted yet.
        if (active == null) {
            return ok(ctx, state.completedWeekKey().equals(state.weekKey())
                    ? "Клановый заказ этой недели уже выполнен."
                    : "Активного кланового заказа нет. Используйте /clan quest offers.");
        }
        ClanQuestCatalog.Definition definition = ClanQuestCatalog.find(active.questId());
        // A quest id missing from the catalog is shown as the raw id instead of a title.
        send(ctx, "Активный заказ: " + (definition == null ? active.questId() : definition.title) + ".");
        for (Map.Entry<String, Integer> requirement : active.requirements().entrySet()) {
            // Keys starting with metric:, colony: or dungeon: go through metricLabel; any other
            // key is treated as an item id for itemLabel. For example, "metric:kills" gets the
            // kills label, and "minecraft:bread" becomes the bread label.
            String label = requirement.getKey().startsWith("metric:") || requirement.getKey().startsWith("colony:")
                    || requirement.getKey().startsWith("dungeon:")
                    ? metricLabel(requirement.getKey()) : itemLabel(requirement.getKey());
            // Each requirement prints delivered over required, for example 12 / 64.
            send(ctx, "- " + label + ": " + active.delivered(requirement.getKey())
                    + " / " + requirement.getValue());
        }
        send(ctx, "Награда: " + active.influenceReward() + " Влияния; "
                + active.gloryReward() + " Славы каждому участнику клана, даже офлайн. "
                + "Предметы не относятся на склад: держите нужный предмет в основной руке "
                + "и используйте /clan quest contribute [1..64] в любом месте.");
        return 1;
    }

    /**
     * Authenticated members of officer rank or higher accept an offered quest by id.
     * ClanQuestData.accept decides the outcome from the clan, the id and the current time.
     */
    private static int questAccept(CommandContext<CommandSource> ctx, String id) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        if (!AuthManager.isAuthenticated(player)) return err(ctx, "Сначала авторизуйтесь.");
        Clan clan = requireRole(ctx, ClanManager.get(ctx.getSource().func_197028_i()), player, Clan.Role.OFFICER);
        if (clan == null) return 0;
        ClanQuestData.AcceptResult result = ClanQuestData.get(ctx.getSource().func_197028_i())
                .accept(ctx.getSource().func_197028_i(), clan, id, System.currentTimeMillis());
        // Each named result maps to its own message. default covers any other result value with a
        // configuration-error message.
        switch (result) {
            case ACCEPTED:
                ClanQuestCatalog.Definition definition = ClanQuestCatalog.find(id);
                return ok(ctx, "Клан принял заказ «" + (definition == null ? id : definition.title)
                        + "». Все участники могут вносить вклад.");
            case ACTIVE_EXISTS:
                return err(ctx, "У клана уже есть активный заказ этой недели.");
            case ALREADY_COMPLETED:
                return err(ctx, "Клан уже выполнил заказ этой недели.");
            case NOT_OFFERED:
                return err(ctx, "Этот заказ не был предложен клану на текущей неделе.");
            case MISSING_COLONY:
                return err(ctx, "Для этого заказа сначала привяжите колонию MineColonies к клану.");
            case DUNGEON_UNAVAILABLE:
                return err(ctx, "Для этого заказа пока недостаточно опубликованных доступных данжей.");
            case UNKNOWN_QUEST:
                return err(ctx, "Такого кланового заказа больше нет. Обновите список командой /clan quest offers.");
            default:
                return err(ctx, "Этот заказ временно недоступен из-за ошибки его настройки.");
        }
    }

    /**
     * Checks such as authentication happen inside ClanQuestService.contributeHeld, which works
     * from the main-hand item. amount is 1..64 from the argument, or 64 when it is omitted.
     */
    private static int questContribute(CommandContext<CommandSource> ctx, int amount) throws CommandSyntaxException {
        ServerPlayerEntity player = ctx.getSource().func_197035_h();
        ClanQuestService.HeldContribution result = ClanQuestService.contributeHeld(player, amount);
        switch (result) {
            // ACCEPTED and COMPLETE both succeed. COMPLETE's message says this contribution
            // finished the quest and its rewards were processed.
            case ACCEPTED: return ok(ctx, "Вклад принят. Используйте /clan quest status для прогресса.");
            case COMPLETE: return ok(ctx, "Последний вклад принят. Награды кланового заказа обработаны.");
            case NO_ACTIVE: return err(ctx, "У вашего клана нет активного задания на предметы.");
            case NOT_AUTHENTICATED: return err(ctx, "Сначала авторизуйтесь.");
            case EMPTY_HAND: return err(ctx, "Возьмите требуемый предмет в основную руку.");
            case DAMAGED: return err(ctx, "Для задания нужен неповреждённый предмет.");
            case UNSUPPORTED_METADATA: return err(ctx, "Этот экземпляр содержит особые данные. Возьмите обычный предмет без названия, чар и других изменений.");
            // Every other result, per its message, means the item is not needed or its count is
            // already collected.
            default: return err(ctx, "Этот предмет не требуется активному заказу или нужное количество уже собрано. Проверьте /clan quest status.");
        }
    }

    /**
     * Maps known progress keys to Russian labels. An unknown key is returned unchanged, so new
     * keys still display.
     */
    private static String metricLabel(String key) {
        if ("metric:trade".equals(key)) return "медные денарии от продаж";
        if ("metric:purchase".equals(key)) return "предметы, купленные через торговую стойку";
        if ("metric:playtime".equals(key)) return "секунды активной игры";
        if ("metric:kills".equals(key)) return "побеждённые враждебные существа";
        if ("metric:craft".equals(key)) return "предметы выставки ремесленников";
        if ("colony:building_levels".equals(key)) return "прирост суммарных уровней зданий привязанной колонии";
        if ("colony:population".equals(key)) return "прирост максимума населения привязанной колонии";
        if ("dungeon:definitions".equals(key)) return "разные успешно зачищенные опубликованные данжи";
        return key;
    }

    /**
     * Describes an offer's goal before acceptance, with targets scaled through ClanQuestCatalog by
     * member count and clan influence. members is at least 1, so an empty clan still scales as one
     * member.
     */
    private static String questOfferGoal(ClanQuestCatalog.Definition definition, Clan clan) {
        int members = Math.max(1, clan.getMembers().size());
        long influence = clan.getInfluence();
        if (definition.tracking == ClanQuestCatalog.Tracking.ITEM_DELIVERY) {
            StringBuilder result = new StringBuilder("сдать ");
            for (int index = 0; index < definition.requirements.size(); index++) {
                ClanQuestCatalog.Requirement requirement = definition.requirements.get(index);
                // Items are joined as "A, B и C" for three requirements: index 1 of 3 gets ", "
                // and the last index gets " и ". Two requirements give "A и B".
                if (index > 0) result.append(index + 1 == definition.requirements.size() ? " и " : ", ");
                result.append(ClanQuestCatalog.scaledCount(requirement.baseCount, members, influence)).append(" ")
                        .append(itemLabel(requirement.item.toString()));
            }
            return result.toString() + ". Склад MineColonies не нужен: "
                    + "предметы сдаются из основной руки командой /clan quest contribute в любом месте.";
        }
        if (definition.tracking == ClanQuestCatalog.Tracking.TRADE) {
            return "успешно продать товары через торговую стойку на общую сумму "
                    + ClanQuestCatalog.scaledMetricTarget(definition, members, influence) + " медных денариев.";
        }
        if (definition.tracking == ClanQuestCatalog.Tracking.PURCHASE) {
            return "купить через торговую стойку " + ClanQuestCatalog.scaledMetricTarget(definition, members, influence)
                    + " предметов; прогресс начисляется автоматически после покупки.";
        }
        if (definition.tracking == ClanQuestCatalog.Tracking.PLAYTIME) {
            // The target is in seconds, matching the metric:playtime label, and integer division
            // by 60 gives whole minutes. 5400 shows as 90, and anything under 60 shows as 0.
            return "набрать кланом " + (ClanQuestCatalog.scaledMetricTarget(definition, members, influence) / 60)
                    + " минут активной игры; время без действий не учитывается.";
        }
        if (definition.tracking == ClanQuestCatalog.Tracking.KILLS) {
            return definition.description + " Цель клана: "
                    + ClanQuestCatalog.scaledMetricTarget(definition, members, influence) + ".";
        }
        if (definition.tracking == ClanQuestCatalog.Tracking.CRAFT) {
            return "изготовить после принятия задания " + ClanQuestCatalog.scaledMetricTarget(definition, members, influence)
                    + " требуемых предметов.";
        }
        // The dungeon target scales by member count only, not by influence.
        if (definition.tracking == ClanQuestCatalog.Tracking.DUNGEON) {
            return "успешно завершить " + ClanQuestCatalog.scaledDungeonTarget(members)
                    + " разных данжей группой минимум из двух соклановцев.";
        }
        if (definition.tracking == ClanQuestCatalog.Tracking.MINECOLONIES) {
            // Building-level and population targets are scaled separately, and a zero target is
            // left out of the sentence. If both are zero, the population sentence is still
            // returned with 0.
            int buildings = ClanQuestCatalog.scaledColonyTarget(definition.colonyBuildingGrowth, members, influence);
            int citizens = ClanQuestCatalog.scaledColonyTarget(definition.colonyPopulationGrowth, members, influence);
            if (buildings > 0 && citizens > 0) {
                return "повысить суммарный уровень зданий привязанной колонии на " + buildings
                        + " и увеличить максимальное население на " + citizens + ".";
            }
            if (buildings > 0) {
                return "повысить суммарный уровень зданий привязанной колонии на " + buildings + ".";
            }
            return "увеличить максимальное население привязанной колонии на " + citizens + ".";
        }
        // Any tracking type not matched above gets a generic note that details appear after
        // acceptance.
        return "условия будут показаны после принятия задания.";
    }

    /**
     * Turns an item id into the Russian plural form used after a count. The part before the first
     * colon is dropped, so "minecraft:iron_ingot" matches iron_ingot, while an id ending in a
     * colon keeps its full text. An unknown path returns the original full id, namespace included.
     */
    private static String itemLabel(String id) {
        String path = id;
        int separator = id.indexOf(':');
        if (separator >= 0 && separator + 1 < id.length()) path = id.substring(separator + 1);
        switch (path) {
            case "wheat": return "пшеницы";
            case "carrot": return "моркови";
            case "potato": return "картофеля";
            case "beetroot": return "свёклы";
            case "oak_log": return "дубовых брёвен";
            case "spruce_log": return "еловых брёвен";
            case "birch_log": return "берёзовых брёвен";
            case "dark_oak_log": return "брёвен тёмного дуба";
            case "stone": return "камня";
            case "cobblestone": return "булыжника";
            case "andesite": return "андезита";
            case "diorite": return "диорита";
            case "granite": return "гранита";
            case "glass": return "стекла";
            case "glass_pane": return "стеклянных панелей";
            case "iron_ingot": return "железных слитков";
            case "copper_ingot": return "медных слитков";
            case "iron_pickaxe": return "железных кирок";
            case "iron_axe": return "железных топоров";
            case "iron_shovel": return "железных лопат";
            case "iron_hoe": return "железных мотыг";
            case "bow": return "луков";
            case "arrow": return "стрел";
            case "glistering_melon_slice": return "сверкающих ломтиков арбуза";
            case "ghast_tear": return "слёз гаста";
            case "golden_carrot": return "золотой моркови";
            case "book": return "книг";
            case "bookshelf": return "книжных полок";
            case "lapis_lazuli": return "лазурита";
            case "cooked_beef": return "жареной говядины";
            case "cooked_porkchop": return "жареной свинины";
            case "baked_potato": return "печёного картофеля";
            case "bread": return "хлеба";
            case "quartz": return "кварца";
            case "glowstone_dust": return "светокаменной пыли";
            case "blaze_powder": return "огненного порошка";
            case "cooked_cod": return "жареной трески";
            case "cooked_salmon": return "жареного лосося";
            case "ink_sac": return "чернильных мешков";
            default: return id;
        }
    }

    // ------------------------------------------------------------------
    // Helpers.
    // ------------------------------------------------------------------

    private static Clan requireClan(CommandContext<CommandSource> ctx, ClanManager cm, ServerPlayerEntity player) {
        // Returns the player's clan, or null after sending clan_not_in. Callers return 0 on null
        // without adding a second error.
        Clan clan = cm.getClanOf(player.func_110124_au());
        if (clan == null) err(ctx, Messages.format("clan_not_in"));
        return clan;
    }

    /**
     * Builds on requireClan, so a player without a clan gets only clan_not_in. A member who is not
     * the leader gets clan_leader_only, and both cases return null.
     */
    private static Clan requireLeader(CommandContext<CommandSource> ctx, ClanManager cm, ServerPlayerEntity player) {
        Clan clan = requireClan(ctx, cm, player);
        if (clan == null) return null;
        if (!clan.isLeader(player.func_110124_au())) {
            err(ctx, Messages.format("clan_leader_only"));
            return null;
        }
        return clan;
    }

    /**
     * Like requireLeader, but accepts any member whose role meets minimum as judged by
     * Clan.hasRole. The refusal names the display name of the required role.
     */
    private static Clan requireRole(CommandContext<CommandSource> ctx, ClanManager cm,
                                    ServerPlayerEntity player, Clan.Role minimum) {
        Clan clan = requireClan(ctx, cm, player);
        if (clan == null) return null;
        if (!clan.hasRole(player.func_110124_au(), minimum)) {
            err(ctx, Messages.format("clan_role_required", "role", minimum.getDisplayName()));
            return null;
        }
        return clan;
    }

    /**
     * Sends feedback to the command source with false as the second argument. The overload below
     * does the same for prebuilt components such as clickable offers.
     */
    private static void send(CommandContext<CommandSource> ctx, String text) {
        ctx.getSource().func_197030_a(new StringTextComponent(text), false);
    }

    private static void send(CommandContext<CommandSource> ctx, ITextComponent text) {
        ctx.getSource().func_197030_a(text, false);
    }

    /**
     * Success reply that also yields command result 1, so handlers can end with return ok(...).
     */
    private static int ok(CommandContext<CommandSource> ctx, String text) {
        ctx.getSource().func_197030_a(new StringTextComponent(text), false);
        return 1;
    }

    /**
     * Failure reply through the source's other sending method, returning 0 so handlers can end
     * with return err(...).
     */
    private static int err(CommandContext<CommandSource> ctx, String text) {
        ctx.getSource().func_197021_a(new StringTextComponent(text));
        return 0;
    }
}
