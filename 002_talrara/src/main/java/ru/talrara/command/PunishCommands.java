/*
 * Registers the ban, unban, mute, unmute and banlist commands on a Brigadier dispatcher, each root
 * behind the same requires predicate, and implements their handlers. Each handler resolves the
 * typed name to a GameProfile, delegates the stored change to PunishManager.get(server), and
 * answers the source through ok or err. Those return 1 or 0, which become the command result. All
 * text comes from Messages keys with named placeholders.
 */
package ru.talrara.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Map;
import java.util.UUID;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.StringTextComponent;

import ru.talrara.Messages;
import ru.talrara.punish.PunishManager;

public class PunishCommands {

    public static void register(CommandDispatcher<CommandSource> dispatcher) {
        // ban accepts three shapes: a name alone runs with 0 minutes, then name with minutes, then
        // name, minutes and reason. The greedy reason takes the rest of the line including spaces,
        // so it must stay the last node. Minutes are parsed with a floor of 0.
        dispatcher.register(Commands.func_197057_a("ban").requires(cs -> cs.func_197034_c(2))
                .then(Commands.func_197056_a("name", StringArgumentType.word())
                        .executes(c -> ban(c, StringArgumentType.getString(c, "name"), 0, null))
                        .then(Commands.func_197056_a("minutes", IntegerArgumentType.integer(0))
                                .executes(c -> ban(c, StringArgumentType.getString(c, "name"),
                                        IntegerArgumentType.getInteger(c, "minutes"), null))
                                .then(Commands.func_197056_a("reason", StringArgumentType.greedyString())
                                        .executes(c -> ban(c, StringArgumentType.getString(c, "name"),
                                                IntegerArgumentType.getInteger(c, "minutes"),
                                                StringArgumentType.getString(c, "reason")))))));

        dispatcher.register(Commands.func_197057_a("unban").requires(cs -> cs.func_197034_c(2))
                .then(Commands.func_197056_a("name", StringArgumentType.word())
                        .executes(c -> unban(c, StringArgumentType.getString(c, "name")))));

        // Unlike ban, the bare name node has no executes, so mute requires a duration and a name
        // alone fails to parse.
        dispatcher.register(Commands.func_197057_a("mute").requires(cs -> cs.func_197034_c(2))
                .then(Commands.func_197056_a("name", StringArgumentType.word())
                        .then(Commands.func_197056_a("minutes", IntegerArgumentType.integer(0))
                                .executes(c -> mute(c, StringArgumentType.getString(c, "name"),
                                        IntegerArgumentType.getInteger(c, "minutes"), null))
                                .then(Commands.func_197056_a("reason", StringArgumentType.greedyString())
                                        .executes(c -> mute(c, StringArgumentType.getString(c, "name"),
                                                IntegerArgumentType.getInteger(c, "minutes"),
                                                StringArgumentType.getString(c, "reason")))))));

        dispatcher.register(Commands.func_197057_a("unmute").requires(cs -> cs.func_197034_c(2))
                .then(Commands.func_197056_a("name", StringArgumentType.word())
                        .executes(c -> unmute(c, StringArgumentType.getString(c, "name")))));

        dispatcher.register(Commands.func_197057_a("banlist").requires(cs -> cs.func_197034_c(2))
                .executes(PunishCommands::banlist));
    }

    /**
     * Returns 0 without touching PunishManager when the name does not resolve. It also stops
     * before any kick when pm.ban returns false, reporting ban_already.
     */
    private static int ban(CommandContext<CommandSource> ctx, String name, int minutes, String reason) {
        MinecraftServer server = ctx.getSource().func_197028_i();
        GameProfile profile = server.func_152358_ax().func_152655_a(name);
        if (profile == null) return err(ctx, Messages.format("punish_unknown_player"));
        if (reason == null) reason = Messages.format("punish_no_reason");

        PunishManager pm = PunishManager.get(server);
        if (!pm.ban(profile.getId(), profile.getName(), minutes, reason)) {
            return err(ctx, Messages.format("ban_already"));
        }
        // Because the parser floors minutes at 0 and the short form passes 0, only 0 reaches the
        // punish_time_perm branch. A value of 30 fills punish_time_min with min = 30.
        String time = minutes <= 0 ? Messages.format("punish_time_perm") : Messages.format("punish_time_min", "min", String.valueOf(minutes));
        // Если онлайн — кикнуть сразу.
        ServerPlayerEntity online = server.func_184103_al().func_177451_a(profile.getId());
        if (online != null) {
            // The kick text reuses the same reason and time strings that are then shown to the
            // issuer.
            online.field_71135_a.func_194028_b(Messages.comp("ban_kick", "reason", reason, "time", time));
        }
        return ok(ctx, Messages.format("ban_done", "player", profile.getName(), "time", time, "reason", reason));
    }

    private static int unban(CommandContext<CommandSource> ctx, String name) {
        MinecraftServer server = ctx.getSource().func_197028_i();
        GameProfile profile = server.func_152358_ax().func_152655_a(name);
        if (profile == null) return err(ctx, Messages.format("punish_unknown_player"));
        if (!PunishManager.get(server).unban(profile.getId())) {
            return err(ctx, Messages.format("unban_not_banned"));
        }
        return ok(ctx, Messages.format("unban_done", "player", profile.getName()));
    }

    private static int mute(CommandContext<CommandSource> ctx, String name, int minutes, String reason) {
        MinecraftServer server = ctx.getSource().func_197028_i();
        GameProfile profile = server.func_152358_ax().func_152655_a(name);
        if (profile == null) return err(ctx, Messages.format("punish_unknown_player"));
        if (reason == null) reason = Messages.format("punish_no_reason");
        // Any result of mute is ignored, so once the name resolves the command always reports
        // mute_done. Unlike ban, nothing is sent to an online player.
        PunishManager.get(server).mute(profile.getId(), profile.getName(), minutes, reason);
        String time = minutes <= 0 ? Messages.format("punish_time_perm") : Messages.format("punish_time_min", "min", String.valueOf(minutes));
        return ok(ctx, Messages.format("mute_done", "player", profile.getName(), "time", time, "reason", reason));
    }

    private static int unmute(CommandContext<CommandSource> ctx, String name) {
        MinecraftServer server = ctx.getSource().func_197028_i();
        GameProfile profile = server.func_152358_ax().func_152655_a(name);
        if (profile == null) return err(ctx, Messages.format("punish_unknown_player"));
        // Fails with unmute_not_muted when PunishManager returns false, mirroring unban.
        if (!PunishManager.get(server).unmute(profile.getId())) {
            return err(ctx, Messages.format("unmute_not_muted"));
        }
        return ok(ctx, Messages.format("unmute_done", "player", profile.getName()));
    }

    private static int banlist(CommandContext<CommandSource> ctx) {
        PunishManager pm = PunishManager.get(ctx.getSource().func_197028_i());
        // Only the map values are printed, in the map's iteration order. Each line takes its name,
        // reason and timeLeft() from the stored entry.
        Map<UUID, PunishManager.Entry> bans = pm.getBans();
        // An empty list still counts as success and returns 1 after a single message.
        if (bans.isEmpty()) { send(ctx, Messages.format("banlist_empty")); return 1; }
        send(ctx, Messages.format("banlist_header"));
        for (PunishManager.Entry e : bans.values()) {
            send(ctx, Messages.format("banlist_entry", "player", e.name, "time", e.timeLeft(), "reason", e.reason));
        }
        return 1;
    }

    /**
     * send and ok make the same feedback call with false as the second argument. ok also returns 1
     * for use as a command result.
     */
    private static void send(CommandContext<CommandSource> ctx, String text) {
        ctx.getSource().func_197030_a(new StringTextComponent(text), false);
    }

    private static int ok(CommandContext<CommandSource> ctx, String text) {
        ctx.getSource().func_197030_a(new StringTextComponent(text), false);
        return 1;
    }

    /**
     * Uses the source's separate output call and returns 0, so the command's result reports
     * failure to anything reading it.
     */
    private static int err(CommandContext<CommandSource> ctx, String text) {
        ctx.getSource().func_197021_a(new StringTextComponent(text));
        return 0;
    }
}
