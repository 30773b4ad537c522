// Stand-in for WorldEdit's ForgePlayer: a server player as the owner of a WorldEdit session.
package com.sk89q.worldedit.forge;

import com.sk89q.worldedit.session.SessionOwner;

import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;

public class ForgePlayer implements SessionOwner {
    private final ServerPlayerEntity player;

    ForgePlayer(ServerPlayerEntity player) {
        this.player = player;
    }

    @Override
    public UUID getUniqueId() {
        return player.func_110124_au();
    }
}
