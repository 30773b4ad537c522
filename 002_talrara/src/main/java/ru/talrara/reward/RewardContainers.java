/*
 * Holds a deferred registry under the talrara namespace for the reward menu type. register(bus)
 * must run during mod setup, or REWARDS.get() fails, and RewardContainer's constructor calls it.
 */
package ru.talrara.reward;

import net.minecraft.inventory.container.ContainerType;
import net.minecraftforge.common.extensions.IForgeContainerType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class RewardContainers {
    private static final DeferredRegister<ContainerType<?>> CONTAINERS =
            DeferredRegister.create(ForgeRegistries.CONTAINERS, "talrara");

    public static final RegistryObject<ContainerType<RewardContainer>> REWARDS =
            CONTAINERS.register("rewards", () -> IForgeContainerType.create(RewardContainer::new));

    private RewardContainers() {
    }

    public static void register(IEventBus bus) {
        CONTAINERS.register(bus);
    }
}
