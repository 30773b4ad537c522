/*
 * Wires up the client side of technique VFX: register() adds a factory-registration listener to
 * the mod event bus and three VFX client objects to the Forge event bus. When the mod bus posts
 * ParticleFactoryRegisterEvent, registerFactories() binds each of ten particle types to an
 * ActiveVfxParticle factory with its own scale and lifetime. The listener is only called if
 * register() ran before that event was posted.
 */
package ru.talrara.client.vfx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleManager;
import net.minecraft.particles.BasicParticleType;
import net.minecraft.particles.ParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ParticleFactoryRegisterEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import ru.talrara.particle.ModParticles;

/**
 * Registers the active-technique particle factories and world VFX event handlers.
 */
@OnlyIn(Dist.CLIENT)
public final class ActiveVfxClient {
    private ActiveVfxClient() {}

    public static void register() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(ActiveVfxClient::registerFactories);
        MinecraftForge.EVENT_BUS.register(new ElementalWallVfxClient());
        MinecraftForge.EVENT_BUS.register(new ArcaneStepVfxClient());
        MinecraftForge.EVENT_BUS.register(new TechniqueBurstVfxClient());
    }

    private static void registerFactories(ParticleFactoryRegisterEvent event) {
        // Each call pairs a particle type with a scale and a lifetime that every particle of that
        // type receives from its factory; fire wall, for example, gets particles of scale 0.34
        // with lifetime 10.
        registerAnimated(ModParticles.FIRE_WALL, 0.34F, 10);
        registerAnimated(ModParticles.ICE_WALL, 0.40F, 12);
        registerAnimated(ModParticles.PLACE_SWAP, 0.80F, 16);
        registerAnimated(ModParticles.BLOOD_PACT, 0.90F, 16);
        registerAnimated(ModParticles.TIME_FRACTURE, 1.05F, 18);
        registerAnimated(ModParticles.EXECUTION_CHAIN, 1.24F, 14);
        registerAnimated(ModParticles.AEGIS_DOME, 1.35F, 18);
        registerAnimated(ModParticles.SHADOW_HUNT, 0.88F, 14);
        registerAnimated(ModParticles.SIEGE_CHARGE, 1.10F, 16);
        registerAnimated(ModParticles.RESCUE_BEACON, 1.08F, 18);
    }

    private static void registerAnimated(RegistryObject<BasicParticleType> type, float scale, int lifetime) {
        ParticleManager manager = Minecraft.func_71410_x().field_71452_i;
        // The lambda receives the type's animated sprite set and builds one Factory that holds it
        // together with the given scale and lifetime; the cast hands the registry's
        // BasicParticleType object over as the ParticleType parameter.
        manager.func_215234_a((ParticleType<BasicParticleType>) type.get(),
                sprites -> new ActiveVfxParticle.Factory(sprites, scale, lifetime));
    }
}
