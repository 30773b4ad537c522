/*
 * Registers /spawn, /sethome and /home with Brigadier and runs them for the calling player. Homes
 * and cooldown deadlines are kept in TravelData, and the player is moved through SafeTeleport.
 * Sources that pass func_197034_c(2) count as operators: they skip cooldowns, can use the name
 * argument, and have no limit on how many homes they keep. Other players get a thirty-minute
 * cooldown that starts only after a successful teleport. Home names are normalized before every
 * store and lookup, so the commands without an argument always use "home".
 */
package ru.talrara.travel;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

/** Команды /spawn, /sethome и /home с кулдауном для игроков без прав оператора. */
public final class TravelCommands {
    /**
     * 30 × 60 × 1000 = 1_800_000 milliseconds, which is thirty minutes.
     */
    private static final long COOLDOWN_MS = 30L * 60L * 1_000L;

    private TravelCommands() {}

    public static void register(CommandDispatcher<CommandSource> dispatcher) {
        dispatcher.register(Commands.func_197057_a("spawn").executes(TravelCommands::spawn));
        // The name argument is available only to sources that pass func_197034_c(2), so everyone
        // else can only set and use the home called "home".
        dispatcher.register(Commands.func_197057_a("sethome")
                .executes(context -> setHome(context, "home"))
                .then(Commands.func_197056_a("name", StringArgumentType.word())
                        .requires(source -> source.func_197034_c(2))
                        .executes(context -> setHome(context, StringArgumentType.getString(context, "name")))));
        dispatcher.register(Commands.func_197057_a("home")
                .executes(context -> home(context, "home"))
                .then(Commands.func_197056_a("name", StringArgumentType.word())
                        .requires(source -> source.func_197034_c(2))
                        .executes(context -> home(context, StringArgumentType.getString(context, "name")))));
    }

    /**
     * The player lands at the centre of the spawn block (+0.5 on x and z) and keeps their current
     * yaw and pitch. The cooldown is checked before anything else.
     */
    private static int spawn(CommandContext<CommandSource> context) throws CommandSyntaxException {
        ServerPlayerEntity player = context.getSource().func_197035_h();
        boolean operator = context.getSource().func_197034_c(2);
        TravelData data = TravelData.get(context.getSource().func_197028_i());
        if (!operator && !ready(context, data.spawnCooldownUntil(player.func_110124_au()))) return 0;

        ServerWorld world = context.getSource().func_197028_i().func_241755_D_();
        BlockPos spawn = world.func_241135_u_();
        if (!SafeTeleport.teleport(player, world, spawn.func_177958_n() + .5D, spawn.func_177956_o(),
                spawn.func_177952_p() + .5D, player.field_70177_z, player.field_70125_A)) {
            context.getSource().func_197021_a(new StringTextComponent("Телепортация на спавн сейчас недоступна."));
            return 0;
        }
        // The cooldown starts only after the teleport succeeds, so a failed attempt does not lock
        // the player out.
        if (!operator) data.startSpawnCooldown(player.func_110124_au(), System.currentTimeMillis() + COOLDOWN_MS);
        context.getSource().func_197030_a(new StringTextComponent("Вы телепортированы на спавн."), false);
        return 1;
    }

    /**
     * A non-operator may overwrite an existing home with the same name but cannot add a second
     * one. With homeCount 1 and a stored "home", /sethome overwrites it; if the single stored home
     * has another name, the command is refused.
     */
    private static int setHome(CommandContext<CommandSource> context, String requestedName)
            throws CommandSyntaxException {
        ServerPlayerEntity player = context.getSource().func_197035_h();
        boolean operator = context.getSource().func_197034_c(2);
        String name = normalizeHomeName(requestedName);
        TravelData data = TravelData.get(context.getSource().func_197028_i());
        if (!operator && data.getHome(player.func_110124_au(), name) == null
                && data.homeCount(player.func_110124_au()) >= 1) {
            context.getSource().func_197021_a(new StringTextComponent("Обычному игроку доступна только одна точка дома."));
            return 0;
        }
        // The world is stored as a string so that home() can turn it back into a registry key with
        // ResourceLocation.
        data.setHome(player.func_110124_au(), name, new TravelData.Home(
                player.func_71121_q().func_234923_W_().func_240901_a_().toString(),
                player.func_226277_ct_(), player.func_226278_cu_(), player.func_226281_cx_(),
                player.field_70177_z, player.field_70125_A));
        // The home's name appears in the message only when an operator sets a name other than the
        // default.
        context.getSource().func_197030_a(new StringTextComponent(
                operator && !"home".equals(name) ? "Точка дома «" + name + "» установлена."
                        : "Точка дома установлена."), false);
        return 1;
    }

    private static int home(CommandContext<CommandSource> context, String requestedName)
            throws CommandSyntaxException {
        ServerPlayerEntity player = context.getSource().func_197035_h();
        boolean operator = context.getSource().func_197034_c(2);
        TravelData data = TravelData.get(context.getSource().func_197028_i());
        // The cooldown is checked before the home is looked up, so a player who is still on
        // cooldown sees the cooldown message even if the home does not exist.
        if (!operator && !ready(context, data.homeCooldownUntil(player.func_110124_au()))) return 0;

        String name = normalizeHomeName(requestedName);
        TravelData.Home home = data.getHome(player.func_110124_au(), name);
        if (home == null) {
            context.getSource().func_197021_a(new StringTextComponent(
                    "Точка дома не установлена. Используйте /sethome."));
            return 0;
        }
        RegistryKey<World> key = RegistryKey.func_240903_a_(Registry.field_239699_ae_,
                new ResourceLocation(home.dimension));
        // The stored world may not be loaded on this server, in which case the lookup returns null
        // and the command stops with a message.
        ServerWorld world = context.getSource().func_197028_i().func_71218_a(key);
        if (world == null) {
            context.getSource().func_197021_a(new StringTextComponent("Мир точки дома сейчас недоступен."));
            return 0;
        }
        if (!SafeTeleport.teleport(player, world, home.x, home.y, home.z, home.yaw, home.pitch)) {
            context.getSource().func_197021_a(new StringTextComponent("Телепортация в этот мир запрещена."));
            return 0;
        }
        // As in spawn, the cooldown starts only after SafeTeleport reports that the player
        // arrived.
        if (!operator) data.startHomeCooldown(player.func_110124_au(), System.currentTimeMillis() + COOLDOWN_MS);
        context.getSource().func_197030_a(new StringTextComponent("Вы телепортированы домой."), false);
        return 1;
    }

    /**
     * A deadline of zero, or any deadline in the past, passes. Otherwise the remaining minutes are
     * rounded up: 60_001 ms gives 2, 60_000 ms gives 1, and 1 ms gives 1.
     */
    private static boolean ready(CommandContext<CommandSource> context, long until) {
        long remaining = until - System.currentTimeMillis();
        if (remaining <= 0L) return true;
        // Оставшееся время округляется вверх до целых минут.
        long minutes = (remaining + 59_999L) / 60_000L;
        context.getSource().func_197021_a(new StringTextComponent(
                "Команда будет доступна через " + minutes + " мин."));
        return false;
    }

    /**
     * Lowercasing with Locale.ROOT keeps the result independent of the server locale, so "Base"
     * and "base" address the same home. Names longer than 24 characters keep only their first 24.
     */
    private static String normalizeHomeName(String name) {
        String normalized = name.toLowerCase(Locale.ROOT);
        return normalized.length() > 24 ? normalized.substring(0, 24) : normalized;
    }
}
