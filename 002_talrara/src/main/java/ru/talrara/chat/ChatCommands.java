/*
 * Registers five commands on the Brigadier dispatcher, and each one forwards to a static method on
 * ChatManager. Every text argument is a greedy string, so the whole rest of the input becomes the
 * message. /cc with no text toggles a per-player clan mode and reports the new state; with text,
 * it sends one clan message. /r takes the last correspondent that ChatManager.sendPrivate
 * recorded, resolves it to an online player, and then sends.
 */
package ru.talrara.chat;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.arguments.EntityArgument;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.Util;

import ru.talrara.Messages;

/**
 * Регистрация команд чата: /g, /cc, /a, /msg, /r.
 */
public class ChatCommands {

    public static void register(CommandDispatcher<CommandSource> d) {
        d.register(Commands.func_197057_a("g")
                .then(Commands.func_197056_a("text", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            // The command returns 1 whether or not ChatManager delivers anything,
                            // because the send methods return void and report problems to the
                            // player themselves.
                            ChatManager.sendGlobal(ctx.getSource().func_197035_h(),
                                    StringArgumentType.getString(ctx, "text"));
                            return 1;
                        })));
        d.register(Commands.func_197057_a("cc")
                .executes(ctx -> {
                    ServerPlayerEntity p = ctx.getSource().func_197035_h();
                    // toggleClanMode returns the state after the toggle, so true means plain chat
                    // will now go to the clan, and the confirmation key is chosen from that.
                    boolean on = ChatManager.toggleClanMode(p);
                    p.func_145747_a(Messages.comp(on ? "chat_clanmode_on" : "chat_clanmode_off"), Util.field_240973_b_);
                    return 1;
                })
                .then(Commands.func_197056_a("text", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            ChatManager.sendClan(ctx.getSource().func_197035_h(),
                                    StringArgumentType.getString(ctx, "text"));
                            return 1;
                        })));
        d.register(Commands.func_197057_a("a")
                .then(Commands.func_197056_a("text", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            ChatManager.sendAdmin(ctx.getSource().func_197035_h(),
                                    StringArgumentType.getString(ctx, "text"));
                            return 1;
                        })));
        d.register(Commands.func_197057_a("msg")
                .then(Commands.func_197056_a("player", EntityArgument.func_197096_c())
                        .then(Commands.func_197056_a("text", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    // Both players come from Brigadier arguments. Messaging
                                    // yourself is rejected inside sendPrivate, not here.
                                    ChatManager.sendPrivate(ctx.getSource().func_197035_h(),
                                            EntityArgument.func_197089_d(ctx, "player"),
                                            StringArgumentType.getString(ctx, "text"));
                                    return 1;
                                }))));
        d.register(Commands.func_197057_a("r")
                .then(Commands.func_197056_a("text", StringArgumentType.greedyString())
                        .executes(ChatCommands::reply)));
    }

    /**
     * Returns 0 when there is no recorded correspondent or the correspondent is offline, and 1
     * after a send. Both failure cases also tell the sender why.
     */
    private static int reply(CommandContext<CommandSource> ctx) throws CommandSyntaxException {
        ServerPlayerEntity sender = ctx.getSource().func_197035_h();
        // sendPrivate records each exchange in both directions. For example, after A messages B, A
        // can reply to B with /r and B can reply to A with /r.
        UUID lastId = ChatManager.getLastCorrespondent(sender.func_110124_au());
        if (lastId == null) {
            sender.func_145747_a(Messages.comp("chat_reply_none"), Util.field_240973_b_);
            return 0;
        }
        // The stored value is only a UUID, so a correspondent who has left the server resolves to
        // null here instead of to a player.
        ServerPlayerEntity target = ctx.getSource().func_197028_i().func_184103_al().func_177451_a(lastId);
        if (target == null) {
            sender.func_145747_a(Messages.comp("chat_msg_offline"), Util.field_240973_b_);
            return 0;
        }
        ChatManager.sendPrivate(sender, target, StringArgumentType.getString(ctx, "text"));
        return 1;
    }
}
