/*
 * Registers chat commands for player progression and routes them to the progression services.
 * /glory and bare /level both call show, which reports the caller's Glory, level out of 1000,
 * Glory still needed for the next level and active minutes over 14 days. Under /level, the
 * veterans branch previews or applies veteran level grants, antifarm reset clears a target
 * player's kill anti-farm window, and test add awards admin Glory to the caller. These three
 * branches need the source to pass a level check, 4 for veterans and 2 for the others, and each
 * handler returns an int that becomes the command result.
 */
package ru.talrara.progress;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.arguments.EntityArgument;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.text.StringTextComponent;

import ru.talrara.progression.AwardResult;
import ru.talrara.progression.GloryAward;
import ru.talrara.progression.HostileKillProgression;
import ru.talrara.progression.ProgressionRules;
import ru.talrara.progression.ProgressionService;
import ru.talrara.progression.RewardSourceType;
import ru.talrara.progression.VeteranLevelGrantService;

public final class ProgressCommands {
    private ProgressCommands() {}

    /**
     * The requires checks sit on the sub-branches only, so any player can still run plain /level
     * and get the same output as /glory.
     */
    public static void register(CommandDispatcher<CommandSource> dispatcher) {
        dispatcher.register(Commands.func_197057_a("glory")
            .executes(context -> show(context.getSource())));
        // The test amount argument is bounded to 1..250000 by its argument type, so testAdd never
        // receives zero or a negative value.
        dispatcher.register(Commands.func_197057_a("level")
            .executes(context -> show(context.getSource()))
            .then(Commands.func_197057_a("veterans")
                .requires(source -> source.func_197034_c(4))
                .then(Commands.func_197057_a("preview")
                    .executes(context -> VeteranLevelGrantService.start(context.getSource(), false)))
                .then(Commands.func_197057_a("apply")
                    .executes(context -> VeteranLevelGrantService.start(context.getSource(), true))))
            .then(Commands.func_197057_a("antifarm")
                .requires(source -> source.func_197034_c(2))
                .then(Commands.func_197057_a("reset")
                    .then(Commands.func_197056_a("player", EntityArgument.func_197096_c())
                        .executes(context -> resetAntiFarm(context.getSource(),
                            EntityArgument.func_197089_d(context, "player"))))))
            .then(Commands.func_197057_a("test")
                .requires(source -> source.func_197034_c(2))
                .then(Commands.func_197057_a("add")
                    .then(Commands.func_197056_a("amount", IntegerArgumentType.integer(1, 250000))
                        .executes(context -> testAdd(context.getSource(),
                            IntegerArgumentType.getInteger(context, "amount")))))));
    }

    /**
     * Throws when the source is not a player, because it needs the caller's UUID; the saved
     * progress data is fetched from the server on each call.
     */
    private static int show(CommandSource source) throws CommandSyntaxException {
        ServerPlayerEntity player = source.func_197035_h();
        PlayerProgressData progress = PlayerProgressData.get(source.func_197028_i());
        long glory = progress.getGlory(player.func_110124_au());
        int level = ProgressionRules.playerLevel(glory);
        // Active seconds over the 14-day window are floored to whole minutes, so 119 seconds shows
        // as 1 minute.
        int activeMinutes = progress.activeSeconds(player.func_110124_au(), 14) / 60;
        // At level 1000 the remaining-Glory text is replaced, since there is no next level to
        // reach.
        String next = level == 1000
            ? "Максимальный уровень."
            : "До следующего уровня: " + ProgressionRules.gloryToNextLevel(glory) + ".";
        source.func_197030_a(new StringTextComponent(
            "Слава: " + glory + ". Уровень: " + level + "/" + 1000 + ". "
            + next + " Активное время за 14 дней: "
            + activeMinutes + " мин."), false);
        // Glory is a long but command results are ints, so it is clamped: 3,000,000,000 Glory
        // returns Integer.MAX_VALUE.
        return glory > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) glory;
    }

    private static int resetAntiFarm(CommandSource source, ServerPlayerEntity target) {
        boolean changed = HostileKillProgression.get(source.func_197028_i())
            .resetAntiFarm(target.func_110124_au());
        // The feedback flag is true here, unlike in show, so the reset message also goes to other
        // operators and the log.
        source.func_197030_a(new StringTextComponent(changed
            ? "Антифарм для " + target.func_146103_bH().getName() + " сброшен."
            : "У " + target.func_146103_bH().getName()
            + " нет активного антифарма или накопленного окна."), true);
        // Returns 1 only when the anti-farm store reported that something was cleared.
        return changed ? 1 : 0;
    }

    private static int testAdd(CommandSource source, int amount) throws CommandSyntaxException {
        ServerPlayerEntity player = source.func_197035_h();
        // A fresh random UUID makes every test operation ID unique, so the ledger never treats a
        // repeated test command as a duplicate; the same string also serves as the period key.
        String operation = "admin:test:" + player.func_110124_au() + ":" + UUID.randomUUID();
        AwardResult result = ProgressionService.awardGlory(source.func_197028_i(), new GloryAward(operation,
            player.func_110124_au(), RewardSourceType.ADMIN, "progression_test", operation, amount));
        // Any status other than APPLIED, including DUPLICATE with its empty reason, is reported as
        // a rejection and returns 0.
        if (!result.isApplied()) {
            source.func_197021_a(new StringTextComponent("Тестовая Слава отклонена: "
                + result.getRejectionReason()));
            return 0;
        }
        source.func_197030_a(new StringTextComponent("Добавлено " + amount + " тестовой Славы. Уровень: "
            + result.getLevel() + ", до следующего: "
            + ProgressionRules.gloryToNextLevel(result.getBalance()) + "."), false);
        // On success the new level is the command result, and the remaining Glory is computed from
        // the post-award balance.
        return result.getLevel();
    }
}
