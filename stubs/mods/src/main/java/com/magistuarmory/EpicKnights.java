// Stand-in for Epic Knights' mod: registers the entries talrara names, the longbow item and the laceration effect.
package com.magistuarmory;

import net.minecraft.item.BowItem;
import net.minecraft.item.Item;
import net.minecraft.potion.Effect;
import net.minecraft.potion.EffectType;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("magistuarmory")
public class EpicKnights {
    public EpicKnights() {
        FMLJavaModLoadingContext.get().getModEventBus().addGenericListener(Item.class, this::registerItems);
        FMLJavaModLoadingContext.get().getModEventBus().addGenericListener(Effect.class, this::registerEffects);
    }

    private void registerItems(RegistryEvent.Register<Item> event) {
        event.getRegistry().register(new BowItem(new Item.Properties()).setRegistryName("magistuarmory", "longbow"));
    }

    private void registerEffects(RegistryEvent.Register<Effect> event) {
        event.getRegistry().register(new LacerationEffect().setRegistryName("magistuarmory", "laceration"));
    }

    // Bleeding from a blade's cut.
    private static final class LacerationEffect extends Effect {
        LacerationEffect() {
            super(EffectType.HARMFUL);
        }
    }
}
