/*
 * Implements the /itemstats command, which needs permission level 2 and lists, sets or clears
 * global overrides of the balance stats of the item in the player's main hand. Every subcommand
 * starts from held, so an empty hand or a source that is not a player fails before anything else
 * runs. Set, reset and reset all follow one order: capture the runtime snapshot, change the saved
 * data, take its new snapshot, then pass both snapshots to GlobalItemBalanceRuntime.publishChange.
 * Reset and reset all skip the publish when nothing changed. Stat names go through
 * ItemBalanceStat, so only stats that apply to the held item are suggested or accepted.
 */
package ru.talrara.itembalance;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.ISuggestionProvider;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.item.ItemStack;
import net.minecraft.item.TridentItem;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemBalanceCommands {
    private static final SimpleCommandExceptionType EMPTY_HAND =
        new SimpleCommandExceptionType(new StringTextComponent("Возьмите броню или оружие в основную руку."));
    private static final SimpleCommandExceptionType UNSUPPORTED =
        new SimpleCommandExceptionType(new StringTextComponent("Этот показатель неприменим к предмету в руке."));

    private ItemBalanceCommands() { }

    public static void register(CommandDispatcher<CommandSource> dispatcher) {
        // The parser already limits the set value to -1024..1,000,000, which is wider than most
        // per-stat ranges; set narrows it further.
        dispatcher.register(Commands.func_197057_a("itemstats")
            .requires(source -> source.func_197034_c(2))
            .executes(ItemBalanceCommands::show)
            .then(Commands.func_197057_a("list").executes(ItemBalanceCommands::show))
            .then(Commands.func_197057_a("set")
                .then(Commands.func_197056_a("stat", StringArgumentType.word())
                    .suggests(ItemBalanceCommands::suggestStats)
                    .then(Commands.func_197056_a("value",
                        DoubleArgumentType.doubleArg(-1024.0, 1_000_000.0))
                        .executes(ItemBalanceCommands::set))))
            .then(Commands.func_197057_a("reset")
                .then(Commands.func_197057_a("all").executes(ItemBalanceCommands::resetAll))
                .then(Commands.func_197056_a("stat", StringArgumentType.word())
                    .suggests(ItemBalanceCommands::suggestStats)
                    .executes(ItemBalanceCommands::reset))));
    }

    /**
     * Each stat line shows the override from GlobalItemBalanceRuntime.rules if there is one,
     * otherwise originalValue. The result is the number of stat lines, for example 2 for a plain
     * sword showing attack_damage and attack_speed.
     */
    private static int show(CommandContext<CommandSource> context) throws CommandSyntaxException {
        ItemStack stack = held(context.getSource());
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.func_77973_b());
        Map<ItemBalanceStat, Double> overrides = GlobalItemBalanceRuntime.rules(id);

        context.getSource().func_197030_a(
            new StringTextComponent("Глобальные показатели " + id + ":"), false);
        int shown = 0;
        for (ItemBalanceStat stat : ItemBalanceStat.values()) {
            if (!stat.applies(stack)) continue;
            Double value = overrides.get(stat);
            String text = value == null
                ? stat.id + " = исходное значение "
                    + format(originalValue(stack, stat))
                : stat.id + " = " + format(value) + " (глобально переопределено)";
            context.getSource().func_197030_a(new StringTextComponent(text), false);
            ++shown;
        }
        // The header is sent before this check, so an item with no applicable stat shows the
        // header followed by the error.
        if (shown == 0) throw UNSUPPORTED.create();
        return shown;
    }

    private static int set(CommandContext<CommandSource> context) throws CommandSyntaxException {
        ItemStack stack = held(context.getSource());
        ItemBalanceStat stat = requiredStat(context, stack);
        double value = DoubleArgumentType.getDouble(context, "value");
        // This applies the stat's own range. For example, knockback_resistance 1.5 passes parsing
        // but is rejected here with the same error as an unsupported stat.
        if (!Double.isFinite(value) || value < stat.minimum || value > stat.maximum) {
            throw UNSUPPORTED.create();
        }

        ResourceLocation item = ForgeRegistries.ITEMS.getKey(stack.func_77973_b());
        // The previous snapshot has to be read from the runtime before data.set runs, so
        // publishChange receives the state from before and after this edit.
        Map<ResourceLocation, Map<ItemBalanceStat, Double>> previous =
            GlobalItemBalanceRuntime.snapshot();
        GlobalItemBalanceData data =
            GlobalItemBalanceData.get(context.getSource().func_197028_i());
        data.set(item, stat, value);
        Map<ResourceLocation, Map<ItemBalanceStat, Double>> next = data.snapshot();
        GlobalItemBalanceRuntime.publishChange(
            context.getSource().func_197028_i(), item, previous, next);
        context.getSource().func_197030_a(new StringTextComponent(
            "Для " + item + " установлено " + stat.id + " = " + format(value)
                + ". Изменение применено ко всему серверу."
        ), true);
        return 1;
    }

    private static int reset(CommandContext<CommandSource> context) throws CommandSyntaxException {
        ItemStack stack = held(context.getSource());
        ItemBalanceStat stat = requiredStat(context, stack);
        ResourceLocation item = ForgeRegistries.ITEMS.getKey(stack.func_77973_b());
        Map<ResourceLocation, Map<ItemBalanceStat, Double>> previous =
            GlobalItemBalanceRuntime.snapshot();
        GlobalItemBalanceData data =
            GlobalItemBalanceData.get(context.getSource().func_197028_i());
        // The boolean tells whether an override existed. When none was removed, nothing is
        // published and the command returns 0 while still reporting that there was nothing to
        // reset.
        boolean changed = data.reset(item, stat);
        Map<ResourceLocation, Map<ItemBalanceStat, Double>> next = data.snapshot();
        if (changed) {
            GlobalItemBalanceRuntime.publishChange(
                context.getSource().func_197028_i(), item, previous, next);
        }
        context.getSource().func_197030_a(new StringTextComponent(changed
            ? "Показатель " + stat.id + " для " + item
                + " возвращён к исходному значению."
            : "Для " + item + " не было переопределения " + stat.id + "."), true);
        return changed ? 1 : 0;
    }

    /**
     * Follows the same flow as reset, but takes no stat argument to validate, so it works on any
     * non-empty held item.
     */
    private static int resetAll(CommandContext<CommandSource> context)
        throws CommandSyntaxException {
        ItemStack stack = held(context.getSource());
        ResourceLocation item = ForgeRegistries.ITEMS.getKey(stack.func_77973_b());
        Map<ResourceLocation, Map<ItemBalanceStat, Double>> previous =
            GlobalItemBalanceRuntime.snapshot();
        GlobalItemBalanceData data =
            GlobalItemBalanceData.get(context.getSource().func_197028_i());
        boolean changed = data.resetAll(item);
        Map<ResourceLocation, Map<ItemBalanceStat, Double>> next = data.snapshot();
        if (changed) {
            GlobalItemBalanceRuntime.publishChange(
                context.getSource().func_197028_i(), item, previous, next);
        }
        context.getSource().func_197030_a(new StringTextComponent(changed
            ? "Все показатели " + item + " возвращены к исходным значениям."
            : "Для " + item + " нет глобальных переопределений."), true);
        return changed ? 1 : 0;
    }

    /**
     * Suggestions follow the held item, so a bow offers only projectile_damage. With an empty
     * hand, held throws the empty-hand error.
     */
    private static CompletableFuture<Suggestions> suggestStats(
        CommandContext<CommandSource> context, SuggestionsBuilder builder)
        throws CommandSyntaxException {
        ItemStack stack = held(context.getSource());
        List<String> values = new ArrayList<>();
        for (ItemBalanceStat stat : ItemBalanceStat.values()) {
            if (stat.applies(stack)) values.add(stat.id);
        }
        return ISuggestionProvider.func_197005_b(values, builder);
    }

    private static ItemBalanceStat requiredStat(CommandContext<CommandSource> context, ItemStack stack)
        throws CommandSyntaxException {
        // Lookup is case-insensitive through byId. An unknown name and a stat that does not fit
        // the held item both give UNSUPPORTED.
        ItemBalanceStat stat = ItemBalanceStat.byId(StringArgumentType.getString(context, "stat"));
        if (stat == null || !stat.applies(stack)) throw UNSUPPORTED.create();
        return stat;
    }

    private static ItemStack held(CommandSource source) throws CommandSyntaxException {
        // Resolving the player fails for a source that is not a player, such as the server
        // console, so every subcommand needs a player.
        ServerPlayerEntity player = source.func_197035_h();
        ItemStack stack = player.func_184614_ca();
        if (stack.func_190926_b()) throw EMPTY_HAND.create();
        return stack;
    }

    /**
     * Projectile damage comes from a fixed table here: 8 for tridents and 2 for everything else.
     * Attribute stats add up the amounts of the item's default modifiers for that attribute over
     * the slots that appliesInSlot allows.
     */
    private static double originalValue(ItemStack stack, ItemBalanceStat stat) {
        if (stat == ItemBalanceStat.PROJECTILE_DAMAGE) {
            return stack.func_77973_b() instanceof TridentItem ? 8.0 : 2.0;
        }
        double result = 0.0;
        // Only slots passing appliesInSlot are added. For example, a helmet whose head-slot
        // default modifiers give armor 2 yields 2, because the other slots are skipped.
        for (EquipmentSlotType slot : EquipmentSlotType.values()) {
            if (!stat.appliesInSlot(stack, slot)) continue;
            for (AttributeModifier modifier :
                stack.func_77973_b().func_111205_h(slot).get(stat.attribute)) {
                result += modifier.func_111164_d();
            }
        }
        return result;
    }

    /**
     * Formats with three decimals in the root locale, then strips trailing zeros and a bare
     * trailing point. 2.5 becomes "2.500" then "2.5", and 8.0 becomes "8.000", then "8." and
     * finally "8". Values are rounded, so 0.12345 shows as 0.123.
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.3f", value)
            .replaceAll("0+$", "").replaceAll("\\.$", "");
    }
}
