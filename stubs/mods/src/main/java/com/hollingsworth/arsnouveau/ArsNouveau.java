// Stand-in for Ars Nouveau's mod: registers the items its recipes (data/ars_nouveau/recipes) make.
package com.hollingsworth.arsnouveau;

import net.minecraft.item.Item;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("ars_nouveau")
public class ArsNouveau {
    public ArsNouveau() {
        FMLJavaModLoadingContext.get().getModEventBus().addGenericListener(Item.class, this::registerItems);
    }

    private void registerItems(RegistryEvent.Register<Item> event) {
        for (String name : new String[]{"worn_notebook", "ring_of_potential", "mana_gem"}) {
            event.getRegistry().register(new Item(new Item.Properties()).setRegistryName("ars_nouveau", name));
        }
    }
}
