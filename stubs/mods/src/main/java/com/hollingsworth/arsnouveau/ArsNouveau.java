// Stand-in for Ars Nouveau's mod: registers the novice spell book and the items its recipes (data/ars_nouveau/recipes)
// make, and works out each player's mana pool once a second.
package com.hollingsworth.arsnouveau;

import com.hollingsworth.arsnouveau.api.event.ManaRegenCalcEvent;
import com.hollingsworth.arsnouveau.api.event.MaxManaCalcEvent;
import com.hollingsworth.arsnouveau.api.mana.IMana;
import com.hollingsworth.arsnouveau.common.capability.ManaCapability;
import com.hollingsworth.arsnouveau.common.items.SpellBook;

import net.minecraft.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("ars_nouveau")
public class ArsNouveau {
    public ArsNouveau() {
        FMLJavaModLoadingContext.get().getModEventBus().addGenericListener(Item.class, this::registerSpellBook);
        FMLJavaModLoadingContext.get().getModEventBus().addGenericListener(Item.class, this::registerItems);
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void registerSpellBook(RegistryEvent.Register<Item> event) {
        event.getRegistry().register(new SpellBook(new Item.Properties().func_200917_a(1)).setRegistryName("ars_nouveau", "novice_spell_book"));
    }

    private void registerItems(RegistryEvent.Register<Item> event) {
        for (String name : new String[]{"worn_notebook", "ring_of_potential", "mana_gem"}) {
            event.getRegistry().register(new Item(new Item.Properties()).setRegistryName("ars_nouveau", name));
        }
    }

    // The maximum starts at 100 and the pool regains 10 a second, each as its event leaves it.
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.field_70170_p.field_72995_K || event.player.field_70173_aa % 20 != 0) return;
        IMana mana = ManaCapability.getMana(event.player).orElse(null);
        if (mana == null) return;
        MaxManaCalcEvent max = new MaxManaCalcEvent(event.player, 100);
        MinecraftForge.EVENT_BUS.post(max);
        mana.setMaxMana(max.getMax());
        ManaRegenCalcEvent regen = new ManaRegenCalcEvent(event.player, 10.0D);
        MinecraftForge.EVENT_BUS.post(regen);
        mana.addMana(regen.getRegen());
    }
}
