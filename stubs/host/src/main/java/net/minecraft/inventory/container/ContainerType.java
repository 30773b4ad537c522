// Stand-in for Minecraft's ContainerType: the registered kind of a menu, which makes its container
// (on the client side from the extra data the server sent).
package net.minecraft.inventory.container;

import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.network.PacketBuffer;
import net.minecraftforge.common.extensions.IForgeContainerType;
import net.minecraftforge.registries.ForgeRegistryEntry;

public class ContainerType<T extends Container> extends ForgeRegistryEntry<ContainerType<?>> implements IForgeContainerType<T> {
    private final ContainerType.IFactory<T> factory;

    public ContainerType(ContainerType.IFactory<T> factory) {
        this.factory = factory;
    }

    public T func_221506_a(int windowId, PlayerInventory inventory) {
        return factory.create(windowId, inventory);
    }

    @Override
    public T create(int windowId, PlayerInventory inventory, PacketBuffer extraData) {
        if (factory instanceof IForgeContainerType.IContainerFactory<T> withData) {
            return withData.create(windowId, inventory, extraData);
        }
        return factory.create(windowId, inventory);
    }

    @Override
    public String toString() {
        return "ContainerType{" + getRegistryName() + "}";
    }

    public interface IFactory<T extends Container> {
        T create(int windowId, PlayerInventory inventory);
    }
}
