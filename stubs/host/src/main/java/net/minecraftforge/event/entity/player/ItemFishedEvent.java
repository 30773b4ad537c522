// Stand-in for Forge's ItemFishedEvent: a player reels in a catch; cancelling drops it.
// Takes the angler directly, as the stand-in has no fishing hook entity.
package net.minecraftforge.event.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ItemFishedEvent extends PlayerEvent {
    private final List<ItemStack> stacks;
    private final int rodDamage;

    public ItemFishedEvent(List<ItemStack> stacks, int rodDamage, PlayerEntity angler) {
        super(angler);
        this.stacks = new ArrayList<>(stacks);
        this.rodDamage = rodDamage;
    }

    public List<ItemStack> getDrops() {
        return stacks;
    }

    public int getRodDamage() {
        return rodDamage;
    }
}
