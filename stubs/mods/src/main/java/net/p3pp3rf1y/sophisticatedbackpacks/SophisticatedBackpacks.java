// Stand-in for Sophisticated Backpacks' mod: registers the backpack item.
package net.p3pp3rf1y.sophisticatedbackpacks;

import net.minecraft.item.Item;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("sophisticatedbackpacks")
public class SophisticatedBackpacks {
    public SophisticatedBackpacks() {
        FMLJavaModLoadingContext.get().getModEventBus().addGenericListener(Item.class, this::registerItems);
    }

    private void registerItems(RegistryEvent.Register<Item> event) {
        // One backpack item is registered here, whereas the mod registers one per backpack tier.
        event.getRegistry().register(new Item(new Item.Properties().func_200917_a(1)).setRegistryName("sophisticatedbackpacks", "backpack"));
    }
}
