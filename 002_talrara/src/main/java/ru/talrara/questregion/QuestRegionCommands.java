/*
 * Registers the /questregion command tree and implements its four branches, each working on
 * QuestRegionData.get for the server. create turns the caller's WorldEdit selection into a new
 * region that denies every rule, delete removes a region by id, flag toggles a single rule, and
 * list prints every region. Ids are lowercased before use, so an id typed in any case reaches the
 * same stored region. Each handler returns 1 on success and 0 through fail, which sends the
 * message to the source as an error.
 */
package ru.talrara.questregion;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.forge.ForgeAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.StringTextComponent;

/**
 * Команды /questregion для создания, удаления, настройки и просмотра квест-регионов
 * по выделению WorldEdit.
 */
public final class QuestRegionCommands {

    private QuestRegionCommands() { }

    public static void register(CommandDispatcher<CommandSource> dispatcher) {
        // The whole tree needs permission level 3, and every argument is a single word, e.g.
        // /questregion flag tower pvp allow.
        dispatcher.register(Commands.func_197057_a("questregion")
                .requires(source -> source.func_197034_c(3))
                .then(Commands.func_197057_a("create")
                        .then(Commands.func_197056_a("id", StringArgumentType.word())
                                .executes(QuestRegionCommands::create)))
                .then(Commands.func_197057_a("delete")
                        .then(Commands.func_197056_a("id", StringArgumentType.word())
                                .executes(QuestRegionCommands::delete)))
                .then(Commands.func_197057_a("flag")
                        .then(Commands.func_197056_a("id", StringArgumentType.word())
                                .then(Commands.func_197056_a("rule", StringArgumentType.word())
                                        .then(Commands.func_197056_a("mode", StringArgumentType.word())
                                                .executes(QuestRegionCommands::flag)))))
                .then(Commands.func_197057_a("list")
                        .executes(QuestRegionCommands::list)));
    }

    private static int create(CommandContext<CommandSource> context) {
        try {
            // Anything that throws here lands in the catch below and is reported with the
            // exception message: a non-player source, an incomplete WorldEdit selection, or an id
            // or bounds rejected by the QuestRegion constructor.
            ServerPlayerEntity player = context.getSource().func_197035_h();
            String id = normalizedId(context);
            LocalSession session = WorldEdit.getInstance().getSessionManager()
                    .get(ForgeAdapter.adaptPlayer(player));
            Region selection = session.getSelection(ForgeAdapter.adapt(player.field_70170_p));
            // The selection's minimum and maximum become the inclusive block bounds, and the
            // dimension comes from the player's current world.
            BlockVector3 min = selection.getMinimumPoint();
            BlockVector3 max = selection.getMaximumPoint();
            ResourceLocation dimension = player.field_70170_p.func_234923_W_().func_240901_a_();
            QuestRegion region = new QuestRegion(id, dimension,
                    min.getBlockX(), min.getBlockY(), min.getBlockZ(),
                    max.getBlockX(), max.getBlockY(), max.getBlockZ(), QuestRegion.denyAll());

            QuestRegionData data = QuestRegionData.get(player.func_184102_h());
            // add refuses a duplicate id and leaves the existing region untouched.
            if (!data.add(region)) {
                return fail(context, "Регион с таким id уже существует.");
            }

            context.getSource().func_197030_a(new StringTextComponent(
                    "Квест-регион " + id + " создан по выделению WorldEdit. "
                            + "По умолчанию запрещены все защищаемые действия."), true);
            return 1;
        } catch (Exception error) {
            return fail(context, "Не удалось создать регион: проверьте полное выделение WorldEdit и id. "
                    + error.getMessage());
        }
    }

    private static int delete(CommandContext<CommandSource> context) {
        String id = normalizedId(context);
        // Takes the server from the source rather than from a player, so delete does not need a
        // player to run it.
        QuestRegionData data = QuestRegionData.get(context.getSource().func_197028_i());
        if (!data.remove(id)) {
            return fail(context, "Регион не найден.");
        }
        context.getSource().func_197030_a(new StringTextComponent("Квест-регион " + id + " удалён."), true);
        return 1;
    }

    private static int flag(CommandContext<CommandSource> context) {
        String id = normalizedId(context);
        QuestRegion.Rule rule;
        try {
            // The rule is validated before the mode, so a bad rule is reported even when the mode
            // is also wrong.
            rule = QuestRegion.Rule.parse(StringArgumentType.getString(context, "rule"));
        } catch (IllegalArgumentException error) {
            return fail(context, "Неизвестное правило. Доступно: " + availableRules());
        }
        String mode = StringArgumentType.getString(context, "mode").toLowerCase(Locale.ROOT);
        if (!"allow".equals(mode) && !"deny".equals(mode)) {
            return fail(context, "Режим должен быть allow или deny.");
        }

        QuestRegionData data = QuestRegionData.get(context.getSource().func_197028_i());
        QuestRegion current = data.find(id);
        if (current == null) {
            return fail(context, "Регион не найден.");
        }
        // withRule only returns a new region; replace is what stores it and marks the data
        // changed. 'deny' adds the rule and 'allow' removes it, so allowing pvp on a fresh region
        // leaves the other eight rules denied.
        data.replace(current.withRule(rule, "deny".equals(mode)));
        context.getSource().func_197030_a(new StringTextComponent(
                id + ": " + rule.name().toLowerCase(Locale.ROOT) + " = " + mode + "."), true);
        return 1;
    }

    private static int list(CommandContext<CommandSource> context) {
        QuestRegionData data = QuestRegionData.get(context.getSource().func_197028_i());
        // Entries appear in creation order as id[dimension], e.g. tower[minecraft:overworld],
        // joined by commas.
        String value = data.all().stream()
                .map(region -> region.id + "[" + region.dimension + "]")
                .collect(Collectors.joining(", "));
        context.getSource().func_197030_a(new StringTextComponent(
                value.isEmpty() ? "Квест-регионов нет." : value), false);
        return 1;
    }

    private static String normalizedId(CommandContext<CommandSource> context) {
        return StringArgumentType.getString(context, "id").toLowerCase(Locale.ROOT);
    }

    private static String availableRules() {
        // Produces the lowercase names that Rule.parse accepts, e.g. "break, place, block_use, …".
        return Arrays.stream(QuestRegion.Rule.values())
                .map(rule -> rule.name().toLowerCase(Locale.ROOT))
                .collect(Collectors.joining(", "));
    }

    private static int fail(CommandContext<CommandSource> context, String message) {
        context.getSource().func_197021_a(new StringTextComponent(message));
        return 0;
    }
}
