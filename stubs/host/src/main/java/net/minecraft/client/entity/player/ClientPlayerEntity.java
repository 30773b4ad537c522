// Stand-in for Minecraft's ClientPlayerEntity: the local player on the client; a status message goes
// to the in-game overlay (action bar) or chat, and the sounds it plays for itself play nothing.
package net.minecraft.client.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.ITextComponent;

public class ClientPlayerEntity extends PlayerEntity {
    public ClientPlayerEntity(ClientWorld world, GameProfile profile) {
        super(world, profile);
    }

    @Override
    public void func_146105_b(ITextComponent message, boolean actionBar) {
        if (actionBar) {
            Minecraft.func_71410_x().field_71456_v.func_175188_a(message, false);
        } else {
            Minecraft.func_71410_x().field_71456_v.func_146158_b().func_146227_a(message);
        }
    }

    public void func_184185_a(SoundEvent sound, float volume, float pitch) {
    }
}
