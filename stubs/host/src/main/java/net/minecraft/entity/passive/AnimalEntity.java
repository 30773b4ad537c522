// Stand-in for Minecraft's AnimalEntity: a creature that can be bred with its breeding item.
package net.minecraft.entity.passive;

import net.minecraft.entity.CreatureEntity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.world.World;

public abstract class AnimalEntity extends CreatureEntity {
    private int inLove;

    protected AnimalEntity(EntityType<? extends AnimalEntity> type, World world) {
        super(type, world);
    }

    /** An animal gives 1 to 3 experience. */
    @Override
    protected int getExperiencePoints(PlayerEntity killer) {
        return 1 + func_70681_au().nextInt(3);
    }

    /** isBreedingItem: wheat, unless an animal says otherwise. */
    public boolean func_70877_b(ItemStack stack) {
        return stack.func_77973_b() == Items.field_151015_O;
    }

    /** canFallInLove: not while already in love. */
    public boolean func_204701_dC() {
        return inLove <= 0;
    }
}
