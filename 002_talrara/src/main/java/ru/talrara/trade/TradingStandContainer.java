/*
 * Menu for one trading stand that carries only a block position and an admin flag and has no
 * slots. The PacketBuffer constructor reads the position and then the boolean, so whatever writes
 * the buffer must use that order. Validity depends on the block still being a TRADING_STAND and on
 * distance to its centre.
 */
package ru.talrara.trade;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.container.Container;
import net.minecraft.item.ItemStack;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.math.BlockPos;

import ru.talrara.block.ModBlocks;

/**
 * Состояние меню привязано к одной конкретной позиции блока. Само меню не хранит
 * изменяемых ссылок на инвентарь игрока.
 */
public final class TradingStandContainer extends Container {
    private final BlockPos position;
    private final boolean admin;

    public TradingStandContainer(int windowId, PlayerInventory inventory, PacketBuffer buffer) {
        this(windowId, inventory, buffer.func_179259_c(), buffer.readBoolean());
    }

    public TradingStandContainer(int windowId, PlayerInventory inventory, BlockPos position, boolean admin) {
        super(ModContainers.TRADING_STAND.get(), windowId);
        // Stores the result of func_185334_h on the given position rather than the argument
        // itself.
        this.position = position.func_185334_h();
        this.admin = admin;
    }

    public BlockPos getPosition() { return position; }
    public boolean isAdmin() { return admin; }

    @Override
    public boolean func_75145_c(PlayerEntity player) {
        // Runs the same block and distance test as TradingService.canUse, but without its server
        // and authentication checks.
        return player.field_70170_p.func_180495_p(position)
                .func_203425_a(ModBlocks.TRADING_STAND.get())
                && player.func_70092_e(
                position.func_177958_n() + 0.5D,
                position.func_177956_o() + 0.5D,
                position.func_177952_p() + 0.5D) <= 64.0D;
    }

    /** Слотов нет, поэтому перемещать по Shift-клику нечего. */
    @Override
    public ItemStack func_82846_b(PlayerEntity player, int index) {
        return ItemStack.field_190927_a;
    }
}
