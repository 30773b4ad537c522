// Stand-in for Minecraft's TameableEntity: an animal a player can tame, and then owns.
package net.minecraft.entity.passive;

import java.util.UUID;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.world.World;

public abstract class TameableEntity extends AnimalEntity {
    private boolean tamed;
    private UUID owner;

    protected TameableEntity(EntityType<? extends TameableEntity> type, World world) {
        super(type, world);
    }

    public boolean func_70909_n() {
        return tamed;
    }

    /** setTamedBy: the animal is tamed, the player its owner. */
    public void func_193101_c(PlayerEntity player) {
        this.tamed = true;
        this.owner = player.func_110124_au();
    }

    /** getOwnerId */
    public UUID func_184753_b() {
        return owner;
    }
}
