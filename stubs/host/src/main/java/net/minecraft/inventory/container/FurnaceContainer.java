// Stand-in for Minecraft's FurnaceContainer: a furnace's menu, its input (slot 0), fuel (1) and output (2)
// followed by the player's inventory (menu slots 3 to 29) and hotbar (30 to 38).
package net.minecraft.inventory.container;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.FurnaceTileEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class FurnaceContainer extends Container {
    private final FurnaceTileEntity furnace;

    public FurnaceContainer(int windowId, PlayerInventory player, FurnaceTileEntity furnace) {
        super(ContainerType.FURNACE, windowId);
        this.furnace = furnace;
        func_75146_a(new Slot(furnace, 0, 56, 17));
        func_75146_a(new Slot(furnace, 1, 56, 53) {
            @Override
            public boolean func_75214_a(ItemStack stack) {
                return FurnaceTileEntity.burnTime(stack) > 0;
            }
        });
        func_75146_a(new Slot(furnace, 2, 116, 35) {
            @Override
            public boolean func_75214_a(ItemStack stack) {
                return false;
            }

            /** Taking the output: the experience of what was smelted, then Forge's smelted event. */
            @Override
            public ItemStack func_190901_a(PlayerEntity taker, ItemStack stack) {
                if (!taker.field_70170_p.field_72995_K) furnace.grantExperience(taker);
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemSmeltedEvent(taker, stack));
                return super.func_190901_a(taker, stack);
            }
        });
        addInventorySlots(player);
    }

    /** The ticks of fuel left burning and of the input cooked, which the screen's flame and arrow show. */
    public int burnTime() {
        return furnace.burnTime();
    }

    public int cookTime() {
        return furnace.cookTime();
    }

    @Override
    public boolean func_75145_c(PlayerEntity player) {
        return furnace.func_70300_a(player);
    }

    /** Shift-click on the output takes it into the inventory; other slots move nothing. */
    @Override
    public ItemStack func_82846_b(PlayerEntity player, int index) {
        return index == 2 ? takeResult(player, func_75139_a(2)) : super.func_82846_b(player, index);
    }
}
