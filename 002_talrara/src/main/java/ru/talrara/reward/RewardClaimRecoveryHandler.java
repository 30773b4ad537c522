/*
 * Listens for player logins and, for server players only, runs RewardInbox.recover to settle
 * claims that were interrupted before completion.
 */
package ru.talrara.reward;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class RewardClaimRecoveryHandler {
    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getPlayer() instanceof ServerPlayerEntity) {
            RewardInbox.recover((ServerPlayerEntity) event.getPlayer());
        }
    }
}
