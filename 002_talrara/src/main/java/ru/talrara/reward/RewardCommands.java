/*
 * Registers the /rewards command. Running it loads the server's RewardData and opens the reward
 * menu through a Provider whose RewardContainer shares that data. The command result is the
 * player's stored reward count from data.size.
 */
package ru.talrara.reward;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.INamedContainerProvider;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraftforge.fml.network.NetworkHooks;

/**
 * Opens the reward inbox through the /rewards command.
 */
public final class RewardCommands {
    private RewardCommands() {
    }

    public static void register(CommandDispatcher<CommandSource> dispatcher) {
        // The literal takes no arguments, so every call opens the caller's own inbox.
        dispatcher.register(Commands.func_197057_a("rewards")
                .executes(context -> open(context.getSource())));
    }

    private static int open(CommandSource source) throws CommandSyntaxException {
        ServerPlayerEntity player = source.func_197035_h();
        RewardData data = RewardData.get(source.func_197028_i());
        // The buffer writer writes nothing. On the client, the RewardContainer constructor that
        // takes a PacketBuffer therefore ignores it and builds its menu with null data.
        NetworkHooks.openGui(player, new Provider(data), buffer -> {});
        // Brigadier reports this count as the command's result value.
        return data.size(player.func_110124_au());
    }

    /**
     * Holds the same RewardData instance, so each menu it creates reads the server's live data.
     */
    private static final class Provider implements INamedContainerProvider {
        private final RewardData data;

        private Provider(RewardData data) {
            this.data = data;
        }

        @Override
        public ITextComponent func_145748_c_() {
            // The title is a translation key, so its text comes from the language files.
            return new TranslationTextComponent("screen.talrara.rewards");
        }

        @Override
        public Container createMenu(int windowId, PlayerInventory inventory, PlayerEntity player) {
            return new RewardContainer(windowId, inventory, data);
        }
    }
}
