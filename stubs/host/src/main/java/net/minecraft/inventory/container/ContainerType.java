// Stand-in for Minecraft's ContainerType: the registered kind of a menu, which makes its container
// (on the client side from the extra data the server sent).
package net.minecraft.inventory.container;

import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.Inventory;
import net.minecraft.network.PacketBuffer;
import net.minecraft.tileentity.FurnaceTileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.extensions.IForgeContainerType;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistryEntry;

public class ContainerType<T extends Container> extends ForgeRegistryEntry<ContainerType<?>> implements IForgeContainerType<T> {
    public static final ContainerType<ChestContainer> field_221509_c = register("generic_9x3",
            (windowId, inventory) -> ChestContainer.func_216992_a(windowId, inventory, new Inventory(27)));
    public static final ContainerType<FurnaceContainer> FURNACE = register("furnace",
            (windowId, inventory) -> new FurnaceContainer(windowId, inventory, new FurnaceTileEntity()));
    public static final ContainerType<RepairContainer> ANVIL = register("anvil", RepairContainer::new);
    private final ContainerType.IFactory<T> factory;

    public ContainerType(ContainerType.IFactory<T> factory) {
        this.factory = factory;
    }

    private static <T extends Container> ContainerType<T> register(String name, ContainerType.IFactory<T> factory) {
        ContainerType<T> type = new ContainerType<>(factory);
        type.setRegistryName(new ResourceLocation(name));
        ForgeRegistries.CONTAINERS.register(type);
        return type;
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
        // The game's ContainerType keeps Object's toString; here it shows the registry name.
        return "ContainerType{" + getRegistryName() + "}";
    }

    public interface IFactory<T extends Container> {
        T create(int windowId, PlayerInventory inventory);
    }
}
