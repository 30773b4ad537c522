// Stand-in for WorldEdit's Forge mod: its selection commands //pos1 and //pos2 for operators.
package com.sk89q.worldedit.forge;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Only the argument-free forms of //pos1 and //pos2 are registered here, while WorldEdit's
 * commands also accept coordinates to set the corner at.
 */
@Mod("worldedit")
public class ForgeWorldEdit {
    public ForgeWorldEdit() {
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSource> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.func_197057_a("/pos1").requires(source -> source.func_197034_c(2))
                .executes(context -> select(context, true)));
        dispatcher.register(Commands.func_197057_a("/pos2").requires(source -> source.func_197034_c(2))
                .executes(context -> select(context, false)));
    }

    // The corner is the block the player stands in; once both corners are set the volume is shown.
    private static int select(CommandContext<CommandSource> context, boolean first) throws CommandSyntaxException {
        ServerPlayerEntity player = context.getSource().func_197035_h();
        BlockPos at = player.func_233580_cy_();
        BlockVector3 position = BlockVector3.at(at.func_177958_n(), at.func_177956_o(), at.func_177952_p());
        com.sk89q.worldedit.world.World world = ForgeAdapter.adapt(player.field_70170_p);
        LocalSession session = WorldEdit.getInstance().getSessionManager().get(ForgeAdapter.adaptPlayer(player));
        session.selectCorner(first, world, position);
        String message = (first ? "First" : "Second") + " position set to " + position;
        try {
            Region region = session.getSelection(world);
            BlockVector3 size = region.getMaximumPoint().subtract(region.getMinimumPoint()).add(1, 1, 1);
            message += " (" + (long) size.getBlockX() * size.getBlockY() * size.getBlockZ() + ")";
        } catch (IncompleteRegionException incomplete) {
            // Only one corner so far.
        }
        context.getSource().func_197030_a(new StringTextComponent(message + "."), false);
        return 1;
    }
}
