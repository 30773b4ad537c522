// Stand-in for Minecraft's ClientPlayerEntity: the local player on the client; the sounds it plays
// for itself play nothing.
package net.minecraft.client.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.SoundEvent;

public class ClientPlayerEntity extends PlayerEntity {
    public ClientPlayerEntity(ClientWorld world, GameProfile profile) {
        super(world, profile);
    }

    public void func_184185_a(SoundEvent sound, float volume, float pitch) {
    }
}
