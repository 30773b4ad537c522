// Stand-in for Minecraft's LightningBoltEntity: a bolt with the player who called it and an effect-only flag.
package net.minecraft.entity.effect;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.world.World;

public class LightningBoltEntity extends Entity {
    private ServerPlayerEntity caster;
    private boolean effectOnly;

    public LightningBoltEntity(EntityType<? extends LightningBoltEntity> type, World world) {
        super(type, world);
    }

    public void func_204809_d(ServerPlayerEntity caster) {
        this.caster = caster;
    }

    public void func_233623_a_(boolean effectOnly) {
        this.effectOnly = effectOnly;
    }
}
