// Stand-in for Minecraft's PlayerEntity: a living entity with a game profile.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.LivingEntity;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;

public abstract class PlayerEntity extends LivingEntity {
    private final GameProfile gameProfile;

    public PlayerEntity(World world, GameProfile profile) {
        super(world);
        this.gameProfile = profile;
        this.field_96093_i = profile.getId();
    }

    public GameProfile func_146103_bH() {
        return gameProfile;
    }

    @Override
    public ITextComponent func_200200_C_() {
        return new StringTextComponent(gameProfile.getName());
    }
}
