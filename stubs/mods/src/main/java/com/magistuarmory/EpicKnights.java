// Stand-in for Epic Knights' mod: registers the entries talrara names, the longbow and heavy crossbow (shooting faster
// than the vanilla ones) and the laceration effect, and an iron longsword that lays laceration on what it hits.
package com.magistuarmory;

import net.minecraft.entity.LivingEntity;
import net.minecraft.item.BowItem;
import net.minecraft.item.CrossbowItem;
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
        event.getRegistry().register(new Longbow().setRegistryName("magistuarmory", "longbow"));
        event.getRegistry().register(new HeavyCrossbow().setRegistryName("magistuarmory", "heavy_crossbow"));
        event.getRegistry().register(new Longsword().setRegistryName("magistuarmory", "iron_longsword"));
    }

    private void registerEffects(RegistryEvent.Register<Effect> event) {
        event.getRegistry().register(LACERATION.setRegistryName("magistuarmory", "laceration"));
    }

    // A bow whose arrow flies at 4.2 blocks a tick at full draw.
    private static final class Longbow extends BowItem {
        Longbow() {
            super(new Item.Properties());
        }

        @Override
        protected float fullDrawSpeed() {
            return 4.2F;
        }
    }

    // A crossbow whose arrow flies at 4.3 blocks a tick.
    private static final class HeavyCrossbow extends CrossbowItem {
        HeavyCrossbow() {
            super(new Item.Properties());
        }

        @Override
        protected float shotSpeed() {
            return 4.3F;
        }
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
