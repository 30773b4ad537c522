// Stand-in for Forge's IForgeContainerType: container types whose client side is built from extra
// data sent by the server.
package net.minecraftforge.common.extensions;

import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.ContainerType;
import net.minecraft.network.PacketBuffer;

public interface IForgeContainerType<T> {
    static <T extends Container> ContainerType<T> create(IContainerFactory<T> factory) {
        return new ContainerType<>(factory);
    }

    T create(int windowId, PlayerInventory inventory, PacketBuffer extraData);

    /**
     * Forge keeps this factory in fml.network; no mod names it, so it sits here with the one
     * method that takes it.
     */
    @FunctionalInterface
    interface IContainerFactory<T extends Container> extends ContainerType.IFactory<T> {
        T create(int windowId, PlayerInventory inventory, PacketBuffer data);

        @Override
        default T create(int windowId, PlayerInventory inventory) {
            return create(windowId, inventory, null);
        }
    }
}
