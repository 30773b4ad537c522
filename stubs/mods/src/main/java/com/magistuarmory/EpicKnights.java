// Stand-in for Epic Knights' mod: registers the entries talrara names, the longbow item and the laceration effect, and
// an iron longsword that lays laceration on what it hits.
package com.magistuarmory;

import net.minecraft.entity.LivingEntity;
import net.minecraft.item.BowItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Effect;
import net.minecraft.potion.EffectInstance;
import net.minecraft.potion.EffectType;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("magistuarmory")
public class EpicKnights {
    private static final Effect LACERATION = new LacerationEffect();

    public EpicKnights() {
        FMLJavaModLoadingContext.get().getModEventBus().addGenericListener(Item.class, this::registerItems);
        FMLJavaModLoadingContext.get().getModEventBus().addGenericListener(Effect.class, this::registerEffects);
    }

    private void registerItems(RegistryEvent.Register<Item> event) {
        event.getRegistry().register(new BowItem(new Item.Properties()).setRegistryName("magistuarmory", "longbow"));
        event.getRegistry().register(new Longsword().setRegistryName("magistuarmory", "iron_longsword"));
    }

    private void registerEffects(RegistryEvent.Register<Effect> event) {
        event.getRegistry().register(LACERATION.setRegistryName("magistuarmory", "laceration"));
    }

    // Its cut lays laceration on the target for five seconds.
    private static final class Longsword extends Item {
        Longsword() {
            super(new Item.Properties().func_200917_a(1));
        }

        @Override
        public boolean func_77644_a(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            target.func_195064_c(new EffectInstance(LACERATION, 100, 0));
            return true;
        }
    }

    // Bleeding from a blade's cut.
    private static final class LacerationEffect extends Effect {
        LacerationEffect() {
            super(EffectType.HARMFUL);
        }
    }
}
