/*
 * Registers a vfxpreview command that spawns ability effect previews for the calling player. The
 * page branch lays out sixteen ActiveMasteryDefinition constants in a 4×4 grid in front of the
 * player. For each grid cell it passes a start point, an end point and a sideways direction to
 * preview, which picks one ProgressionNetwork call per ability. The aegis branch shows a single
 * large Aegis dome centred on the player. Both handlers report back to the command source with one
 * chat line.
 */
package ru.talrara.progression.passive;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.StringTextComponent;

public final class VfxPreviewCommands {
    private VfxPreviewCommands() {}

    public static void register(CommandDispatcher<CommandSource> dispatcher) {
        // The integer argument limits page to 1–3, so the grid lookup reaches at most index 47 of
        // the constant list.
        dispatcher.register((LiteralArgumentBuilder<CommandSource>) Commands.func_197057_a("vfxpreview")
                .requires(source -> !source.func_197028_i().func_71262_S() || source.func_197034_c(4))
                .then(Commands.func_197056_a("page", IntegerArgumentType.integer(1, 3)).executes(VfxPreviewCommands::page))
                .then(Commands.func_197057_a("aegis").executes(VfxPreviewCommands::aegis)));
    }

    private static int page(CommandContext<CommandSource> context) throws CommandSyntaxException {
        ServerPlayerEntity player = context.getSource().func_197035_h();
        int page = IntegerArgumentType.getInteger(context, "page");
        // Zeroing the vertical part of the look vector keeps the grid level. When the player looks
        // almost straight up or down, what is left is nearly zero and can't be normalised, so a
        // fixed +Z direction is used instead.
        Vector3d forward = player.func_70040_Z().func_216372_d(1, 0, 1);
        if (forward.func_189985_c() < 0.0001D) {
            forward = new Vector3d(0, 0, 1);
        } else {
            forward = forward.func_72432_b();
        }
        // Turning the horizontal forward vector a quarter turn gives a sideways unit vector; for
        // example, forward (0,0,1) gives right (-1,0,0).
        Vector3d right = new Vector3d(-forward.field_72449_c, 0, forward.field_72450_a);
        Vector3d origin = player.func_213303_ch().func_178787_e(forward.func_186678_a(4D));
        // Each page covers sixteen consecutive constants: page 2 starts at 16 and its chat line
        // reports 16–31. The values() lookup throws if fewer than first + 16 constants exist.
        int first = (page - 1) * 16;
        for (int local = 0; local < 16; local++) {
            // The low two bits pick the column and the remaining bits pick the row. For example,
            // local 6 gives column 2 and row 1. That cell sits 1.35 to the right ((2 - 1.5) × 2.7)
            // and 2.7 further ahead of the origin, which is itself 4 blocks ahead of the player.
            int column = local & 3;
            int row = local >> 2;
            ActiveMasteryDefinition ability = ActiveMasteryDefinition.values()[first + local];
            Vector3d from = origin
                    .func_178787_e(right.func_186678_a((column - 1.5D) * 2.7D))
                    .func_178787_e(forward.func_186678_a(row * 2.7D));
            preview(player, ability, from, from.func_178787_e(forward.func_186678_a(1.8D)), right);
        }
        context.getSource().func_197030_a(new StringTextComponent(
                "VFX: показаны приёмы " + first + "–" + (first + 15) + "."), false);
        return 16;
    }

    private static void preview(ServerPlayerEntity player, ActiveMasteryDefinition ability,
                                Vector3d from, Vector3d to, Vector3d tangent) {
        // The seed mixes the player's UUID with the ability's networkId, so the same player and
        // ability always give the same value and the value changes with the ability.
        long seed = player.func_110124_au().getLeastSignificantBits()
                ^ (ability.networkId * -7046029254386353131L);
        switch (ability) {
            case ARCANE_STEP -> ProgressionNetwork.showArcaneStep(
                    player.func_71121_q(), from, to);
            // Walls are raised 1.15 above the cell and laid along the sideways tangent. The
            // boolean selects fire for FIRE_WALL and ice for ICE_WALL.
            case FIRE_WALL, ICE_WALL -> ProgressionNetwork.showElementalWall(
                    player.func_71121_q(), from.func_72441_c(0, 1.15D, 0),
                    tangent, 1.15D, ability == ActiveMasteryDefinition.FIRE_WALL, 2_200L);
            case EXECUTION_CHAIN -> ProgressionNetwork.showTechniqueVfx(
                    player.func_71121_q(), TechniqueVfxKind.EXECUTION_CHAIN,
                    from.func_72441_c(0, 0.75D, 0), to.func_72441_c(0, 0.75D, 0), 1_100L, seed);
            case AEGIS_DOME -> ProgressionNetwork.showTechniqueVfx(
                    player.func_71121_q(), TechniqueVfxKind.AEGIS_DOME, from, from,
                    2_200L, seed, 1.25D, 0L, -1);
            case BLOOD_PACT -> ProgressionNetwork.showTechniqueVfx(
                    player.func_71121_q(), TechniqueVfxKind.BLOOD_PACT, from, from, 2_200L, seed);
            case EARTHSPLITTER -> ProgressionNetwork.showTechniqueVfx(
                    player.func_71121_q(), TechniqueVfxKind.EARTHSPLITTER, from, to, 900L, seed);
            case TIME_FRACTURE -> ProgressionNetwork.showTechniqueVfx(
                    player.func_71121_q(), TechniqueVfxKind.TIME_RIFT, from, from,
                    2_200L, seed, 1.25D, 0L, -1);
            // Abilities without their own case go through showAbilityVfx, using the cell's start
            // and end points.
            default -> ProgressionNetwork.showAbilityVfx(
                    player.func_71121_q(), ability, from, to, 2_200L, 1.25D, -1, seed);
        }
    }

    private static int aegis(CommandContext<CommandSource> context) throws CommandSyntaxException {
        ServerPlayerEntity player = context.getSource().func_197035_h();
        Vector3d center = player.func_213303_ch();
        // Uses the player's position as both points, a longer duration of 8_000 and a seed from
        // the other half of the UUID. The last argument is the player's func_145782_y value, where
        // the grid cells pass -1.
        ProgressionNetwork.showTechniqueVfx(player.func_71121_q(), TechniqueVfxKind.AEGIS_DOME,
                center, center, 8_000L, player.func_110124_au().getMostSignificantBits(),
                4.8D, 0L, player.func_145782_y());
        context.getSource().func_197030_a(
                new StringTextComponent("VFX: купол и внутренняя частица Эгиды."), false);
        return 1;
    }
}
