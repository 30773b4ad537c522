/*
 * Registers an operator command tree, clanwarsprogression, that grants mastery progress by hand
 * through three subcommands: schoolxp, schooltrial and greattrial. Each subcommand takes a player
 * UUID as a single word, numeric arguments whose ranges Brigadier checks, and a proof id. Each
 * executor turns the UUID text into a UUID with player(). It then calls the matching
 * MasteryProgressionService method and passes the returned Result to report(), which picks the
 * message and the command's return value.
 */
package ru.talrara.progression.passive;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.UUID;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.util.text.StringTextComponent;

public final class MasteryProgressionCommands {
    private MasteryProgressionCommands() {}

    /**
     * Brigadier rejects out-of-range input before an executor runs, so the service only sees
     * school 0–5, amount 1–1000 and tier or trial 1–4. The playerUuid argument is only checked as
     * a word here, so UUID validation happens later in player(). The root node is gated by
     * func_197034_c(2) on the source.
     */
    public static void register(CommandDispatcher<CommandSource> dispatcher) {
        dispatcher.register(Commands.func_197057_a("clanwarsprogression")
                .requires(source -> source.func_197034_c(2))
                .then(Commands.func_197057_a("schoolxp")
                        .then(Commands.func_197056_a("playerUuid", StringArgumentType.word())
                                .then(Commands.func_197056_a("school", IntegerArgumentType.integer(0, 5))
                                        .then(Commands.func_197056_a("amount", IntegerArgumentType.integer(1, 1_000))
                                                .then(Commands.func_197056_a("proofId", StringArgumentType.word())
                                                        .executes(MasteryProgressionCommands::schoolXp))))))
                .then(Commands.func_197057_a("schooltrial")
                        .then(Commands.func_197056_a("playerUuid", StringArgumentType.word())
                                .then(Commands.func_197056_a("school", IntegerArgumentType.integer(0, 5))
                                        .then(Commands.func_197056_a("tier", IntegerArgumentType.integer(1, 4))
                                                .then(Commands.func_197056_a("proofId", StringArgumentType.word())
                                                        .executes(MasteryProgressionCommands::schoolTrial))))))
                .then(Commands.func_197057_a("greattrial")
                        .then(Commands.func_197056_a("playerUuid", StringArgumentType.word())
                                .then(Commands.func_197056_a("trial", IntegerArgumentType.integer(1, 4))
                                        .then(Commands.func_197056_a("proofId", StringArgumentType.word())
                                                .executes(MasteryProgressionCommands::greatTrial))))));
    }

    /**
     * A malformed UUID returns 0 at once, and player() has already sent the error. Otherwise the
     * MinecraftServer taken from the source and the three parsed arguments go to awardSchoolXp
     * unchanged.
     */
    private static int schoolXp(CommandContext<CommandSource> context) {
        UUID player = player(context);
        if (player == null) return 0;
        MasteryProgressData.Result result = MasteryProgressionService.awardSchoolXp(
                context.getSource().func_197028_i(),
                player,
                IntegerArgumentType.getInteger(context, "school"),
                IntegerArgumentType.getInteger(context, "amount"),
                StringArgumentType.getString(context, "proofId"));
        return report(context, result);
    }

    /**
     * Follows the same flow as schoolXp. The service can also answer LOCKED when the hero level is
     * below the tier's required level, and report() shows that as a rejection.
     */
    private static int schoolTrial(CommandContext<CommandSource> context) {
        UUID player = player(context);
        if (player == null) return 0;
        MasteryProgressData.Result result = MasteryProgressionService.completeSchoolTrial(
                context.getSource().func_197028_i(),
                player,
                IntegerArgumentType.getInteger(context, "school"),
                IntegerArgumentType.getInteger(context, "tier"),
                StringArgumentType.getString(context, "proofId"));
        return report(context, result);
    }

    /**
     * Takes no school argument, because great trials are keyed only by trial number 1–4.
     */
    private static int greatTrial(CommandContext<CommandSource> context) {
        UUID player = player(context);
        if (player == null) return 0;
        MasteryProgressData.Result result = MasteryProgressionService.completeGreatTrial(
                context.getSource().func_197028_i(),
                player,
                IntegerArgumentType.getInteger(context, "trial"),
                StringArgumentType.getString(context, "proofId"));
        return report(context, result);
    }

    /**
     * UUID.fromString throws IllegalArgumentException for text such as "abc". The exception is
     * caught, an error line goes to the source, and null comes back. Every executor checks for
     * null before calling the service.
     */
    private static UUID player(CommandContext<CommandSource> context) {
        try {
            return UUID.fromString(StringArgumentType.getString(context, "playerUuid"));
        } catch (IllegalArgumentException invalid) {
            context.getSource().func_197021_a(new StringTextComponent("Некорректный UUID игрока."));
            return null;
        }
    }

    /**
     * Both APPLIED and DUPLICATE return 1, so re-running a command with a proof id already used
     * counts as success and is told apart only by its message. Any other result, such as INVALID
     * or LOCKED, is reported as a failure with result.name() appended and returns 0.
     */
    private static int report(CommandContext<CommandSource> context, MasteryProgressData.Result result) {
        if (result == MasteryProgressData.Result.APPLIED) {
            context.getSource().func_197030_a(new StringTextComponent("Прогресс мастерства применён."), false);
            return 1;
        }
        if (result == MasteryProgressData.Result.DUPLICATE) {
            context.getSource().func_197030_a(new StringTextComponent(
                    "Это доказательство уже было применено; повтор ничего не изменил."), false);
            return 1;
        }
        context.getSource().func_197021_a(new StringTextComponent(
                "Прогресс мастерства отклонён: " + result.name()));
        return 0;
    }
}
