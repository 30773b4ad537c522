// Stand-in for Forge's AnvilRepairEvent: a player takes the result out of an anvil.
package net.minecraftforge.event.entity.player;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;

/**
 * Forge's event also has a settable anvil break chance; this stub lacks it.
 */
public class AnvilRepairEvent extends PlayerEvent {
    private final ItemStack left;
    private final ItemStack right;
    private final ItemStack output;

    public AnvilRepairEvent(PlayerEntity player, ItemStack left, ItemStack right, ItemStack output) {
        super(player);
        this.left = left;
        this.right = right;
        this.output = output;
    }

    public ItemStack getItemInput() {
        return left;
    }

    public ItemStack getIngredientInput() {
        return right;
    }

    public ItemStack getItemResult() {
        return output;
    }
}
