package ru.talrara.trade;

import net.minecraft.inventory.container.ContainerType;
import net.minecraftforge.common.extensions.IForgeContainerType;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Entries resolve only after CONTAINERS is registered on the mod event bus; the id is
 * "talrara:trading_stand".
 */
public final class ModContainers {
    public static final DeferredRegister<ContainerType<?>> CONTAINERS =
            DeferredRegister.create(ForgeRegistries.CONTAINERS, "talrara");

    public static final RegistryObject<ContainerType<TradingStandContainer>> TRADING_STAND =
            CONTAINERS.register("trading_stand", () -> IForgeContainerType.create(TradingStandContainer::new));

    private ModContainers() {
    }
}
