// Stand-in for Minecraft's WolfEntity: a neutral animal with its health and bite, that a player tames with bones.
package net.minecraft.entity.passive;

import java.util.Map;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.IAngerable;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.AnimalTameEvent;

public class WolfEntity extends TameableEntity implements IAngerable {
    public WolfEntity(EntityType<? extends WolfEntity> type, World world) {
        super(type, world);
    }

    @Override
    protected void defineAttributes(Map<Attribute, Double> attributes) {
        super.defineAttributes(attributes);
        attributes.put(Attributes.field_233818_a_, 8.0);
        attributes.put(Attributes.field_233823_f_, 2.0);
    }

    /** isBreedingItem: meat in the game, of which the stand-in has none. */
    @Override
    public boolean func_70877_b(ItemStack stack) {
        return false;
    }

    /**
     * A bone given to a wild wolf is eaten (one, not in creative) and tames it one time in three:
     * Forge's tame event (cancelled: not tamed), then the player is its owner.
     */
    @Override
    public ActionResultType func_184230_a(PlayerEntity player, Hand hand) {
        ItemStack stack = player.func_184586_b(hand);
        if (func_70909_n() || stack.func_77973_b() != Items.field_151103_aS) return super.func_184230_a(player, hand);
        if (!player.func_184812_l_()) stack.func_190918_g(1);
        if (func_70681_au().nextInt(3) == 0 && !MinecraftForge.EVENT_BUS.post(new AnimalTameEvent(this, player))) func_193101_c(player);
        return ActionResultType.func_233537_a_(field_70170_p.field_72995_K);
    }

    /** The stand-in's wolf is angry at no one. */
    @Override
    public boolean func_233680_b_(LivingEntity entity) {
        return false;
    }
}
